// Stand-in for the Tencent X5 (TBS) WebView. No X5 core is loaded here: the X5 web view is the system
// WebView (android.webkit), which WebChromeClient below adapts to the X5 callback types.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
