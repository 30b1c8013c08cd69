// Stand-in for the Tencent X5 (TBS) ValueCallback. The X5 engine maps onto the system WebView here, so
// its callback is the system one.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
