/*
 * Wraps one shared Gson instance to convert objects to and from JSON, and checks whether a piece
 * of text parses as a JSON object or array.
 */
package com.solreren.config;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class GsonUtils {
    /**
     * Gson is thread-safe, so a single static instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    // JSON 对象或数组
    public static boolean isJson(String content) {
        if (content == null) {
            return false;
        }
        // Tries an object first and falls back to an array; empty or plain text fails both and
        // returns false.
        try {
            new JSONObject(content);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(content);
                return true;
            } catch (JSONException ex) {
                return false;
            }
        }
    }
}
