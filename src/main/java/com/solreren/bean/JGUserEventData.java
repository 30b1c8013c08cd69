package com.solreren.bean;

/**
 * 一条用户行为统计事件：事件码、名称、时间（秒）及附加字段
 */
public class JGUserEventData {
    private int event_code;
    private String event_name;
    private int its;
    private String vstr1;
    private String vstr2;
    private String vstr3;
    private String vstr4;
    private String vstr5;
    private String vstr6;
    private long vint1;
    private int vint2;
    private int vint3;
    private int vint4;
    private int vint5;

    public void setEvent_code(int event_code) {
        this.event_code = event_code;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public void setIts(int its) {
        this.its = its;
    }

    public void setVstr1(String vstr1) {
        this.vstr1 = vstr1;
    }

    public void setVstr2(String vstr2) {
        this.vstr2 = vstr2;
    }

    public void setVstr3(String vstr3) {
        this.vstr3 = vstr3;
    }

    public void setVstr4(String vstr4) {
        this.vstr4 = vstr4;
    }

    public void setVstr5(String vstr5) {
        this.vstr5 = vstr5;
    }

    public void setVstr6(String vstr6) {
        this.vstr6 = vstr6;
    }

    public void setVint1(long vint1) {
        this.vint1 = vint1;
    }

    public void setVint2(int vint2) {
        this.vint2 = vint2;
    }

    public void setVint3(int vint3) {
        this.vint3 = vint3;
    }

    public void setVint4(int vint4) {
        this.vint4 = vint4;
    }

    public void setVint5(int vint5) {
        this.vint5 = vint5;
    }

    @Override
    public String toString() {
        return "JGUserEventData{" +
                "event_code=" + event_code +
                ", event_name='" + event_name + '\'' +
                ", its=" + its +
                ", vstr1='" + vstr1 + '\'' +
                ", vstr2='" + vstr2 + '\'' +
                ", vstr3='" + vstr3 + '\'' +
                ", vstr4='" + vstr4 + '\'' +
                ", vstr5='" + vstr5 + '\'' +
                ", vstr6='" + vstr6 + '\'' +
                ", vint1=" + vint1 +
                ", vint2=" + vint2 +
                ", vint3=" + vint3 +
                ", vint4=" + vint4 +
                ", vint5=" + vint5 +
                '}';
    }
}
