// Stand-in for the JsBridge library's BridgeUtil (X5 flavour). initX5 prepares the web engine before the
// first page: the X5 core maps onto the system WebView here, so it loads the system WebView provider
// (which fails quietly where the device has none, as X5 falls back when its core is missing).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.webkit.WebSettings;

public class BridgeUtil {
    public static void initX5(Context context) {
        try {
            WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
