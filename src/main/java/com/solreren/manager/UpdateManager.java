/*
 * A lazily made singleton that remembers the Activity last passed to getInstance, so
 * getInstance(activity) must come before checkUpdate. checkUpdate builds a DialogUtil with the
 * version and notes, and the confirm button hands downloadUrl to AppInnerDownLoder.
 */
package com.solreren.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.solreren.devicecontrol.R;
import com.solreren.uicommon.utils.AppInnerDownLoder;
import com.solreren.uicommon.utils.DialogUtil;

/**
 * 升级提示：弹出新版本号和更新说明，确认后下载安装包并打开安装界面。
 * 强制升级时没有取消按钮，弹窗也不能关闭。
 */
public class UpdateManager {
    private static UpdateManager instance;
    private Activity mActivity;

    public static UpdateManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new UpdateManager();
        }
        // Each call replaces the Activity, so the dialog appears on the latest caller.
        instance.mActivity = activity;
        return instance;
    }

    // widthScale: 弹窗宽度占屏幕宽度的比例
    public void checkUpdate(String md5, String appVersion, String content, float widthScale, final String downloadUrl, boolean force) {
        // No dialog on a missing or finishing Activity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        final Activity activity = mActivity;
        DialogUtil dialog = new DialogUtil(activity, R.style.DialogTheme);
        dialog.setTitle(activity.getString(R.string.new_version_name) + appVersion);
        dialog.setMessage(content);
        // Forced updates get no left button; the left callback does nothing either way.
        if (!force) {
            dialog.setLeft_btn(activity.getString(R.string.cancel));
        }
        dialog.setRight_btn(activity.getString(R.string.commit));
        dialog.setCancelable(!force);
        dialog.setCanceledOnTouchOutside(!force);
        dialog.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
            @Override
            public void leftBtnClick() {
            }

            @Override
            public void rightBtnClick() {
                AppInnerDownLoder.downLoadApk(activity, downloadUrl, "jmgoapp");
            }
        });
        dialog.show();
        // Applied after show(); e.g. a 1080 px wide screen and widthScale 0.8 give 864 px.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * widthScale);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
