/*
 * One music effect from the effects list: its id and small and large image addresses, set only by
 * JSON parsing since there are no setters.
 */
package com.solreren.bean;

/**
 * 音乐特效（HOST_EFFECT 的 data 项）：特效 id 与大、小图地址
 */
public class EffectBean {
    private int specialEffectId;
    private String smallBgUrl;
    private String bigBgUrl;

    public int getSpecialEffectId() {
        return specialEffectId;
    }

    public String getSmallBgUrl() {
        return smallBgUrl;
    }

    public String getBigBgUrl() {
        return bigBgUrl;
    }
}
