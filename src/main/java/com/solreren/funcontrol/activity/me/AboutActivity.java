/*
 * Shows the about screen: a toolbar with a back action, the app version, links to the agreement
 * and privacy pages, and a hidden log-capture control. Tapping the icon counts taps. On the third
 * tap, with storage permission held, it starts log capture, or if capture is already running it
 * uploads the captured log. Upload progress and results come back through a callback and are
 * posted to the UI thread before they update the log text view, which becomes visible on the first
 * toggle. Without permission it shows an explanation popup and requests storage access with
 * request code 11.
 */
package com.solreren.funcontrol.activity.me;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.ui.PrivacyShowActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.logcat.ReportLogManager;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.manager.JGPermissionManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_BackArrow;
    private TextView tv_Title;

    private LinearLayout back_layout;
    /**
     * Both titles are resolved in onCreate before initView, so the click handler can pass them as
     * the title extra.
     */
    private String JGKONGUSERAGREE = "";
    private String JGKONGHIDE = "";
    /**
     * The log view stays hidden until the tap counter reaches its limit with permission held.
     */
    private TextView logContent = null;
    private final int MAX_NUM = 3;
    /**
     * Counts taps on the icon and is reset to zero only when a toggle actually happens.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_about);
        JGKONGUSERAGREE = getBaseContext().getString(R.string.user_agree);
        JGKONGHIDE = getBaseContext().getString(R.string.user_hide);
        initView();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        tv_Title = findViewById(R.id.tv_Title);
        tv_Title.setText(getString(R.string.about_title));
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) tv_Title.getLayoutParams();
        // Adds left gravity to the bits already set, keeping any others from the layout.
        layoutParams.gravity |= Gravity.LEFT;
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        back_layout = (LinearLayout) findViewById(R.id.back_layout_icon);
        back_layout.setOnClickListener(this);
        // Push the toolbar below the status bar
        try {
            ViewGroup tb_Toolbar = (ViewGroup) findViewById(R.id.tb_Toolbar_icon);
            LinearLayout.LayoutParams linearLp = (LinearLayout.LayoutParams) tb_Toolbar.getLayoutParams();
            // The top margin is dp_15 in pixels plus the status bar height; for example, 45 px
            // plus 72 px gives a margin of 117 px.
            linearLp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            tb_Toolbar.setLayoutParams(linearLp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageButton icon = (ImageButton) findViewById(R.id.icon_click);
        icon.setOnClickListener(this);
        logContent = (TextView) findViewById(R.id.logtext);
        TextView versionTv = findViewById(R.id.version_tv);
        String versionName = Utils.getAppVersionName(AboutActivity.this);
        // The version label is a localised prefix followed directly by the app version name.
        versionTv.setText(getString(R.string.new_version_name) + versionName);
        ///用户协议
        LinearLayout user_agree_layout = (LinearLayout) findViewById(R.id.user_agree_layout);
        user_agree_layout.setOnClickListener(this);

        ///隐私政策
        LinearLayout hide_agree_layout = (LinearLayout) findViewById(R.id.hide_agree_layout);
        hide_agree_layout.setOnClickListener(this);
        LinearLayout evaluate_layout = findViewById(R.id.evaluate_layout);
        evaluate_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_layout_icon) {
            finish();
        } else if (view.getId() == R.id.user_agree_layout) {
            // Both links open the same page activity; only the title extra differs.
            Intent intent = new Intent(this, PrivacyShowActivity.class);
            intent.putExtra("title", JGKONGUSERAGREE);
            startActivity(intent);
        } else if (view.getId() == R.id.hide_agree_layout) {
            Intent intent = new Intent(this, PrivacyShowActivity.class);
            intent.putExtra("title", JGKONGHIDE);
            startActivity(intent);
        } else if (view.getId() == R.id.icon_click) {
            // Log capture toggles after MAX_NUM taps on the icon
            ++count;
            // Taps one and two return early; with MAX_NUM at 3, the third tap acts.
            if (count < MAX_NUM) return;
            if (JGPermissionManager.getInstance().hasThisPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                logContent.setVisibility(View.VISIBLE);
                // Resetting here means the next toggle again needs three taps.
                count = 0;
                // If capture is already running, this tap uploads; otherwise it starts capture.
                if (ReportLogManager.getInstance().isCatching()) {
                    ToastUtils.showShort(getString(R.string.logstart));
                    logContent.setText(getString(R.string.logtextshow) + getString(R.string.logstart));
                    sendLog();
                } else {
                    ToastUtils.showShort(getString(R.string.logend));
                    logContent.setText(getString(R.string.logtextshow) + getString(R.string.logend));
                    JGDebugManager.getInstance().debugLog("catchLog....");
                    ReportLogManager.getInstance().catchLog();
                }
            } else {
                // The count is not reset on this branch, so after a denial every further tap comes
                // straight back here.
                JGInforTips.getInstance().popPermissionDesc(AboutActivity.this,
                        getResources().getString(R.string.permission_desc_title),
                        getResources().getString(R.string.permission_desc_camera));
                // Request code 11 identifies this storage request.
                JGPermissionManager.getInstance().applyPermission(AboutActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 11);
            }
        }
    }

    private void sendLog() {
        ReportLogManager.getInstance().reqUpload(getBaseContext(), new ReportLogManager.IReqCallback() {
            @Override
            public void onUpdate(boolean ret, String offset, String specify) {

            }

            @Override
            public void onProgress(final int progress) {
                // Integer division scales the reported value down by ten, so a progress of 537
                // shows as 53%.
                final int realProg = progress / 10;
                JGDebugManager.getInstance().debugLog("getlog realProg=" + realProg + "%");
                // Posted to the UI thread so the text view is only touched there; any exception
                // while setting the text is printed and ignored.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logContent.setText(getString(R.string.logtextshow) + getString(R.string.upprocess) + realProg + "%");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResult(boolean result, final String id) {
                // The result is likewise posted to the UI thread before the toast and text view
                // are touched.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An id of "-1" is reported as the log-count limit. Any other id from a
                            // successful upload is shown to the user as the upload id.
                            if ("-1".equals(id)) {
                                ToastUtils.showShort(getString(R.string.max_log_count));
                                logContent.setText(getString(R.string.logtextshow) + getString(R.string.max_log_count));
                            } else if (result) {
                                ToastUtils.showShort(getString(R.string.upsuc));
                                logContent.setText(getString(R.string.logtextshow) + getString(R.string.upsuc) + "：id=" + id
                                        + getString(R.string.picforjmgo));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
