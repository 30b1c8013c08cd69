/*
 * Shows an H5 page in a bridge WebView, taking the address from the "h5_type" extra. When the
 * "local_proxy" extra is true, it starts a LocalWebProxy and loads the local URL that start
 * returns instead of the original. Login and logout events received over EventBus are passed on to
 * the page through JmGoWebBase. onDestroy tears down the WebView, stops the proxy and unregisters
 * from EventBus.
 */
package com.solreren.funcontrol.activity.webJump;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.solreren.config.JGStringConfig;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.JGDebugView;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.web.JmGoWebBase;
import com.solreren.funcontrol.web.JmGoWebBaseActivity;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebJumpActivity extends JmGoWebBaseActivity {

    private JmGoWebBase jmGoWebBase = new JmGoWebBase();
    private LocalWebProxy localWebProxy;
    /**
     * Stays false when the intent has no extras, so the page then loads directly.
     */
    private boolean enableProxy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_home);
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        JGInforTips.getInstance().addJump(this);
        // Guarded so that registering twice does not throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        jmGoWebBase.setActivity(this, (ProgressBar) findViewById(R.id.progressBar));
        initView();

        //是否开启fps性能测试界面
        if (JGDebugManager.getInstance().isFpsTest()) {
            JGDebugView.showDebugView(this);
        }
    }


    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        setTitleBarViewTitle("");
        // Reset to "" so setLoadUrl loads nothing when there are no extras. A missing "h5_type"
        // key leaves url as null instead.
        url = "";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("h5_type");
            enableProxy = bundle.getBoolean("local_proxy");
            Log.e("jdoe","enableProxy="+enableProxy);
        }

        // Hides the progress bar after one second, whatever the load state.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {

                if (findViewById(R.id.progressBar) != null) {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            }
        }, 1000);

        webView = (BridgeWebView) findViewById(R.id.person_home);
        setLoadUrl();
    }

    public String getCurUrl(){
        return url;
    }

    /**
     * Priority 100 delivers the event here ahead of lower-priority subscribers, on the main
     * thread.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData aEvent) {
        if (JGStringConfig.MSG_BBS_TOKEN.equals(aEvent.getEventName())) {
            jmGoWebBase.appCallWebLoginChange(webView);
        } else if (JGStringConfig.MSG_LOGOUT.equals(aEvent.getEventName())) {
            jmGoWebBase.appCallH5LoginOut(webView);
        }
    }

    private void setLoadUrl() {
        if (!"".equals(url)) {
            jmGoWebBase.setWebConfig(webView);
            String loadUrl = url;
            // The null check keeps a missing address from reaching the proxy; start also returns
            // the original URL on failure, so the page still loads directly.
            if (url != null && enableProxy) {
                localWebProxy = new LocalWebProxy();
                loadUrl = localWebProxy.start(url);
            }
            jmGoWebBase.setLoadUrl(webView, loadUrl, "from " + getClass() + "");
        }
    }

    @Override
    public void onDestroy() {
        JGInforTips.getInstance().removeJump(this);
        if (webView != null) {
            webView.onPause(); // 暂停网页
            webView.stopLoading(); // 停止加载
            webView.removeAllViews(); // 移除WebView中所有的View
            (webView).destroy(); // 销毁WebView
            webView = null;
        }
        if (localWebProxy != null) {
            // Stops the proxy so its fixed port is released and another instance can bind it.
            localWebProxy.stop();
            localWebProxy = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

}
