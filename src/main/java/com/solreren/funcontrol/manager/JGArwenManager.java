/*
 * Keeps one process-wide map of WallPageInfo entries keyed by string. The holder class builds the
 * single instance on the first getInstance call. getWallPageInfo hands the live map to callers to
 * read and change.
 */
package com.solreren.funcontrol.manager;

import com.solreren.funcontrol.fragment.bean.WallPageInfo;

import java.util.concurrent.ConcurrentHashMap;

public class JGArwenManager {
    private ConcurrentHashMap<String, WallPageInfo> wallPageInfo = new ConcurrentHashMap();
    public static JGArwenManager getInstance()
    {
        return JGArwenManager.SingletonHolder.instance;
    }

    private static class SingletonHolder
    {
        private static final JGArwenManager instance = new JGArwenManager();
    }

    private JGArwenManager(){ }

    public ConcurrentHashMap<String, WallPageInfo> getWallPageInfo() {
        return wallPageInfo;
    }

}
