// Stand-in for the Tencent X5 (TBS) WebChromeClient. The X5 engine maps onto the system WebView here:
// this is a system WebChromeClient that hands the system callbacks (file chooser, permission request,
// progress) on to the X5-typed methods an app overrides.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;

public class WebChromeClient extends android.webkit.WebChromeClient {

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    public void onPermissionRequest(PermissionRequest request) {
        request.deny();
    }

    public void onProgressChanged(WebView webView, int newProgress) {
    }

    @Override
    public final boolean onShowFileChooser(android.webkit.WebView webView,
                                           android.webkit.ValueCallback<Uri[]> filePathCallback,
                                           android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        if (!(webView instanceof WebView)) {
            return false;
        }
        FileChooserParams params = fileChooserParams == null ? null : new FileChooserParams() {
            @Override
            public String[] getAcceptTypes() {
                return fileChooserParams.getAcceptTypes();
            }
        };
        return onShowFileChooser((WebView) webView, filePathCallback::onReceiveValue, params);
    }

    @Override
    public final void onPermissionRequest(android.webkit.PermissionRequest request) {
        onPermissionRequest(new PermissionRequest() {
            @Override
            public String[] getResources() {
                return request.getResources();
            }

            @Override
            public void grant(String[] resources) {
                request.grant(resources);
            }

            @Override
            public void deny() {
                request.deny();
            }
        });
    }

    @Override
    public final void onProgressChanged(android.webkit.WebView webView, int newProgress) {
        if (webView instanceof WebView) {
            onProgressChanged((WebView) webView, newProgress);
        }
    }

    public abstract static class FileChooserParams {
        public abstract String[] getAcceptTypes();
    }
}
