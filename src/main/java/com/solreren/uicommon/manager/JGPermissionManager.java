/*
 * An eager singleton that checks one permission against the application context from JGNetGlobal
 * and asks for one through ActivityCompat.
 */
package com.solreren.uicommon.manager;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solreren.config.JGNetGlobal;

public class JGPermissionManager {
    private static final JGPermissionManager INSTANCE = new JGPermissionManager();

    public static JGPermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasThisPermission(String permission) {
        // True only for PERMISSION_GRANTED; needs no Activity because it uses the application
        // context.
        return ContextCompat.checkSelfPermission(JGNetGlobal.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    // 结果回到 activity 的 onRequestPermissionsResult(requestCode, ...)
    public void applyPermission(Activity activity, String permission, int requestCode) {
        // The single permission goes in a one-element array.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
