/*
 * downLoadApk enqueues a DownloadManager request into the app's external Downloads folder and
 * registers a completion receiver on the application context, so the receiver outlives the calling
 * Activity. The receiver waits for its own download id, unregisters itself and opens the installer
 * on the downloaded file's content Uri.
 */
package com.solreren.uicommon.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

// 应用内升级：系统下载器下载安装包，完成后打开安装界面
public class AppInnerDownLoder {
    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static void downLoadApk(Activity activity, String url, String appName) {
        final Context context = activity.getApplicationContext();
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(appName);
        request.setMimeType(APK_MIME);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Named appName plus .apk, e.g. jmgoapp.apk when UpdateManager calls it.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
        final long downloadId = manager.enqueue(request);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Completion is broadcast for every download; others are ignored and the receiver
                // stays registered.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                context.unregisterReceiver(this);
                Uri apkUri = manager.getUriForDownloadedFile(downloadId);
                // Null when the download did not succeed; then no installer opens.
                if (apkUri == null) {
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apkUri, APK_MIME);
                // NEW_TASK because the start comes from a non-Activity context; the read grant
                // lets the installer open the Uri.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The flag argument exists from Android 13 (API 33); older versions use the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
