/*
 * Holds the address list that Gson parses from address.json in the app's assets. init must run
 * before addressBens is read, or readers see the initial empty list.
 */
package com.solreren.uicommon.utils;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreren.funcontrol.bean.AddressBean;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// 应用启动时读取省市区数据（assets/address.json）
public class MyHelper {
    private static final String ADDRESS_FILE = "address.json";
    private static final MyHelper INSTANCE = new MyHelper();
    /**
     * Starts empty rather than null and is replaced only by a non-null parse result, so a missing
     * or malformed file leaves the previous list in place.
     */
    public List<AddressBean> addressBens = new ArrayList<>();

    public static MyHelper getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // try-with-resources closes the asset stream. The TypeToken subclass keeps the
        // List<AddressBean> element type that erasure would otherwise lose.
        try (Reader reader = new InputStreamReader(application.getAssets().open(ADDRESS_FILE), StandardCharsets.UTF_8)) {
            List<AddressBean> list = new Gson().fromJson(reader, new TypeToken<List<AddressBean>>() {
            }.getType());
            if (list != null) {
                addressBens = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
