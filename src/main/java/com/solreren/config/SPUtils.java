/*
 * Stores and reads values in one private SharedPreferences file, picking the typed call from the
 * runtime class of the value or of the default. The file is opened through the context that
 * JGNetGlobal.init stores, so init must run first.
 */
package com.solreren.config;

import android.content.Context;
import android.content.SharedPreferences;

// SharedPreferences 存取，值的类型由传入的对象决定
public class SPUtils {
    private static final String FILE_NAME = "jmgo_share_data";

    private static SharedPreferences getSp() {
        return JGNetGlobal.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        // Integer, Boolean, Float and Long keep their types; any other object, Double included, is
        // saved as its toString text, and null deletes the key. apply writes to disk in the
        // background, but later reads see the change at once.
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A String or null default reads a string; a default of any other type fails this cast,
        // and a key stored under another type throws in its typed getter.
        return sp.getString(key, (String) defaultObject);
    }
}
