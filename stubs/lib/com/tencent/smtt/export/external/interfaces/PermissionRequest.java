// Stand-in for the Tencent X5 (TBS) PermissionRequest: a page's request for media capture resources,
// which the app grants or denies (here wrapping the system WebView's request).
package com.tencent.smtt.export.external.interfaces;

public interface PermissionRequest {
    String[] getResources();

    void grant(String[] resources);

    void deny();
}
