package com.solreren.funcontrol.fragment.bean;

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
    public String wish;
    //            "musicEffect" : 10,
    public int musicEffect;

    /**
     * These fields have no JSON sample. Like the fields above, they are public, so callers can
     * bypass the accessors. The ints default to 0 and the strings to null when never set.
     */
    public int cityId;
    public String cityName;
    public boolean isSoundEnabled;
    public int manaId;//favorites of mana
    public String manaBorder;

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

    public int getManaId() {
        return manaId;
    }

    public void setManaId(int manaId) {
        this.manaId = manaId;
    }

    public String getManaBorder() {
        return manaBorder;
    }

    public void setManaBorder(String manaBorder) {
        this.manaBorder = manaBorder;
    }

    /**
     * Prints every field, with strings in quotes. A null string prints as null inside the quotes.
     */
    @Override
    public String toString() {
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
