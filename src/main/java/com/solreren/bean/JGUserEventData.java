/*
 * Describes one user analytics event: an event code and name, a timestamp, six string slots and
 * five number slots whose meaning depends on the event. The event crosses a process boundary
 * through writeToBundle on the sender and readFromBundle on the receiver, and both use the same
 * keys, each equal to its field name. toString prints every field for logging.
 */
package com.solreren.bean;

import android.os.Bundle;

/**
 * 一条用户行为统计事件：事件码、名称、时间（秒）及附加字段
 */
public class JGUserEventData {
    private int event_code;
    private String event_name;
    /**
     * An int, so it fits seconds; a millisecond value such as 1700000000000 is far beyond the int
     * limit of 2147483647.
     */
    private int its;
    private String vstr1;
    private String vstr2;
    private String vstr3;
    private String vstr4;
    private String vstr5;
    private String vstr6;
    /**
     * vint1 is the only long slot; the other four are int.
     */
    private long vint1;
    private int vint2;
    private int vint3;
    private int vint4;
    private int vint5;

    public int getEvent_code() {
        return event_code;
    }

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

    // 跨进程传给 JGMessengerService：字段按名字放进 Bundle
    public void writeToBundle(Bundle bundle) {
        // Each key matches a key in readFromBundle, so renaming it on one side only silently drops
        // that field.
        bundle.putInt("event_code", event_code);
        bundle.putString("event_name", event_name);
        bundle.putInt("its", its);
        bundle.putString("vstr1", vstr1);
        bundle.putString("vstr2", vstr2);
        bundle.putString("vstr3", vstr3);
        bundle.putString("vstr4", vstr4);
        bundle.putString("vstr5", vstr5);
        bundle.putString("vstr6", vstr6);
        // vint1 goes in with putLong; reading it back with getInt would hit a type mismatch and
        // yield 0.
        bundle.putLong("vint1", vint1);
        bundle.putInt("vint2", vint2);
        bundle.putInt("vint3", vint3);
        bundle.putInt("vint4", vint4);
        bundle.putInt("vint5", vint5);
    }

    /**
     * Overwrites every field from the bundle. A missing key gives 0 for numbers and null for
     * strings, so a bundle not built by writeToBundle leaves fields at those defaults.
     */
    public void readFromBundle(Bundle bundle) {
        event_code = bundle.getInt("event_code");
        event_name = bundle.getString("event_name");
        its = bundle.getInt("its");
        vstr1 = bundle.getString("vstr1");
        vstr2 = bundle.getString("vstr2");
        vstr3 = bundle.getString("vstr3");
        vstr4 = bundle.getString("vstr4");
        vstr5 = bundle.getString("vstr5");
        vstr6 = bundle.getString("vstr6");
        vint1 = bundle.getLong("vint1");
        vint2 = bundle.getInt("vint2");
        vint3 = bundle.getInt("vint3");
        vint4 = bundle.getInt("vint4");
        vint5 = bundle.getInt("vint5");
    }

    @Override
    public String toString() {
        // A null string prints as 'null' inside its quotes, so a null field and the text null look
        // the same here.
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
