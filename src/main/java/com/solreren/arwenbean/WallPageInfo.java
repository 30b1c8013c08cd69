/*
 * WallPageInfo holds one desktop page's settings in public fields with matching accessors.
 * copyData copies every field from one instance onto another and gives the target its own
 * child-page list. toArwenJson turns the fields into a JSON string with org.json and, unless asked
 * for a partial result, appends the child pages after running each one through Gson. toString
 * gives a readable dump that leaves out pageId, autoSwitch and the child pages.
 */
package com.solreren.arwenbean;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : arwen 模式桌面类
 */
public class WallPageInfo {
    //            "type": "HOME",
    public String type;
    //            "name","Home",
    public String name;
    //            "isHide": false
    public boolean isHide;
    //            "greetings": "早安，日月清明",
    public String greetings;
    //            "wish": ""
    public String wish = "";
    //            "musicEffect" : 10,
    public int musicEffect;

    /**
     * These fields have no JSON sample. Like the fields above, they are public, so callers can
     * bypass the accessors. The ints default to 0 and the strings to null when never set.
     */
    public int cityId;
    public String cityName;
    public boolean isSoundEnabled;
    public long manaId;//favorites of mana
    public String manaBorder;
    public int pageId;
    public int autoSwitch;
    /**
     * Starts as an empty list, so getChildPages returns non-null until setChildPages(null) is
     * called. The getter hands out this same list, so edits through it change this page.
     */
    private List<JmgoDiyPage> childPages = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public String getWish() {
        return wish;
    }

    public void setWish(String wish) {
        this.wish = wish;
    }

    public int getMusicEffect() {
        return musicEffect;
    }

    public void setMusicEffect(int musicEffect) {
        this.musicEffect = musicEffect;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isSoundEnabled() {
        return isSoundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        isSoundEnabled = soundEnabled;
    }

    public long getManaId() {
        return manaId;
    }

    public void setManaId(long manaId) {
        this.manaId = manaId;
    }

    public String getManaBorder() {
        return manaBorder;
    }

    public void setManaBorder(String manaBorder) {
        this.manaBorder = manaBorder;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getAutoSwitch() {
        return autoSwitch;
    }

    public void setAutoSwitch(int autoSwitch) {
        this.autoSwitch = autoSwitch;
    }

    public List<JmgoDiyPage> getChildPages() {
        return childPages;
    }

    /**
     * Stores the given reference as is, null included. copyData and toArwenJson both tolerate a
     * null list.
     */
    public void setChildPages(List<JmgoDiyPage> childPages) {
        this.childPages = childPages;
    }

    // 复制 src 到 dst，子页面列表复制为新列表
    public void copyData(WallPageInfo src, WallPageInfo dst) {
        // Reads only the two arguments and never touches this instance. Passing null for either
        // argument throws NullPointerException on the first access.
        dst.type = src.type;
        dst.name = src.name;
        dst.isHide = src.isHide;
        dst.greetings = src.greetings;
        dst.wish = src.wish;
        dst.musicEffect = src.musicEffect;
        dst.cityId = src.cityId;
        dst.cityName = src.cityName;
        dst.isSoundEnabled = src.isSoundEnabled;
        dst.manaId = src.manaId;
        dst.manaBorder = src.manaBorder;
        dst.pageId = src.pageId;
        dst.autoSwitch = src.autoSwitch;
        // The list itself is new, but it holds the same JmgoDiyPage objects, so changing a child
        // through dst also changes it in src. A null source list becomes an empty list, so dst
        // never ends up with null here.
        dst.childPages = src.childPages == null ? new ArrayList<>() : new ArrayList<>(src.childPages);
    }

    // 设备端的页面格式；partial 时只带可改动的属性，不带子页面。无法生成时返回 ""
    public String toArwenJson(boolean partial) {
        // org.json's put(String, Object) removes the key when the value is null. For example, a
        // page whose name is null produces JSON with no "name" key at all, rather than
        // "name":null.
        try {
            JSONObject object = new JSONObject();
            object.put("pageId", pageId);
            object.put("type", type);
            object.put("name", name);
            object.put("isHide", isHide);
            object.put("greetings", greetings);
            object.put("wish", wish);
            object.put("musicEffect", musicEffect);
            object.put("cityId", cityId);
            object.put("cityName", cityName);
            object.put("isSoundEnabled", isSoundEnabled);
            object.put("manaId", manaId);
            object.put("manaBorder", manaBorder);
            object.put("autoSwitch", autoSwitch);
            // With partial true the "childPages" key is never written, even when children exist. A
            // null list also leaves the key out.
            if (!partial && childPages != null) {
                Gson gson = new Gson();
                JSONArray children = new JSONArray();
                for (JmgoDiyPage child : childPages) {
                    // Gson produces text, which is parsed back into a JSONObject so the child
                    // nests as an object rather than as an escaped string. A null element
                    // serializes as "null", which the JSONObject constructor rejects, so the whole
                    // call falls into the catch and returns "".
                    children.put(new JSONObject(gson.toJson(child)));
                }
                object.put("childPages", children);
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure discards the object built so far. Callers get "" rather than null,
            // so they should test for emptiness.
            return "";
        }
    }

    /**
     * Prints every field, with strings in quotes. A null string prints as null inside the quotes.
     */
    @Override
    public String toString() {
        // pageId, autoSwitch and childPages are not printed, so two pages that differ only in
        // those fields print the same.
        return "WallPageInfo{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", isHide=" + isHide +
                ", greetings='" + greetings + '\'' +
                ", wish='" + wish + '\'' +
                ", musicEffect=" + musicEffect +
                ", cityId=" + cityId +
                ", cityName='" + cityName + '\'' +
                ", isSoundEnabled=" + isSoundEnabled +
                ", manaId=" + manaId +
                ", manaBorder='" + manaBorder + '\'' +
                '}';
    }
}
