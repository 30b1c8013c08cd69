/*
 * Asks the server whether a newer app build exists as soon as the screen is created and, if one is
 * reported, starts downloading it. The request URL is built from the installed version code. The
 * response leads to a download, a "no update" toast or nothing.
 */
package com.solreren.funcontrol.activity.me;

import android.os.Bundle;
import android.view.View;

import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.config.JGNetAddress;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.AppInnerDownLoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_setting);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initImmersionBar();
        setTitleBarViewTitle(getString(R.string.setting));
        getUpdateApp();//检测升级

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_layout_icon) {
            finish();
        }
    }

    /**
     * 获取应用更新版本
     */
    private void getUpdateApp() {
        // Drops a still-pending update check carrying this tag before a new one starts.
        JGHttpRequest.getInstance().cancelTag("getUpdateApp");
        String version = Utils.getAppVersionCode(UpdateActivity.this);
        // The version code is appended directly: for example, a code of 42 gives HOST_APP_UPDATE
        // followed by "42".
        String url = JGNetAddress.HOST_APP_UPDATE + version;
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String tag, String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // Only code 0 is acted on. Non-null data means an update exists, and its
                    // lastVersion field is used as the download address; null data shows the
                    // no-update toast. Any other code, a parse error or a request failure leaves
                    // the screen silent.
                    if (object.getInt("code") == 0) {
                        if (!object.isNull("data")) {
                            JSONObject data = object.getJSONObject("data");
                            String downloadUrl = data.getString("lastVersion");
                            // The download helper is started on the UI thread because this network
                            // callback is not guaranteed to run there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppInnerDownLoder.downLoadApk(UpdateActivity.this, downloadUrl, "jmgoapp");
                                }
                            });
                        } else {
                            ToastUtils.showShort(getResources().getString(R.string.no_version_update));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String tag, JGHttpRequest.FailMessage failMessage) {
            }
        });
    }

}
