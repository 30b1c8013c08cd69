/*
 * Stores a list as one JSON string under a tag in a private SharedPreferences file and reads that
 * string back; the Gson conversion happens only when saving, and reading returns the raw JSON.
 */
package com.solreren.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solreren.uicommon.utils.LogUtil;

import java.util.List;

public class ListDataSave{

    /**
     * The editor is created once in the constructor and reused by every save.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public ListDataSave(Context mContext, String preferenceName) {
        preferences=mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor=preferences.edit();
    }

    public <T> void setDataList(String tag, List<T> list) {
        // A null or empty list returns before anything is written, so the stored value stays as it
        // was.
        if (null == list || list.size() <= 0){
            return;
        }
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(list);
        LogUtil.e("save" +"============="+ strJson);
        // Clearing the editor wipes every key in this preferences file on commit, so only the tag
        // written last survives.
        editor.clear();
        editor.putString(tag, strJson);
        editor.commit();

    }

    public String getDataList(String tag){
        // Returns the stored JSON text, or an empty string when nothing was saved under the tag.
        return preferences.getString(tag, "");
    }

}
