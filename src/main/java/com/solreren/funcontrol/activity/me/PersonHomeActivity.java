/*
 * Shows the signed-in user's profile page in a BridgeWebView. The page address comes from a stored
 * profile template plus the saved user id, or from a fixed test address when test mode is on. Bus
 * events keep the page in step with the app: token changes and logouts are passed to the page, and
 * an address change rebuilds and reloads it. Nothing loads while the address is empty.
 */
package com.solreren.funcontrol.activity.me;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.web.JmGoWebBase;
import com.solreren.funcontrol.web.JmGoWebBaseActivity;
import com.solreren.manager.JGMeManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonHomeActivity extends JmGoWebBaseActivity {
    private JmGoWebBase jmGoWebBase;

    /**
     * The web helper is created here, so it already exists before onCreate and before any bus
     * event arrives.
     */
    public PersonHomeActivity() {
        jmGoWebBase = new JmGoWebBase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_home);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initPermissionForCamera();
        initView();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2F).init();
        //设置标题
        setTitleBarViewTitle(getResources().getString(R.string.person_home));
        // token and url are fields inherited from JmGoWebBaseActivity. initUrl fills them before
        // the page is loaded.
        initUrl();
        //进度条
        jmGoWebBase.setActivity(this, (ProgressBar) findViewById(R.id.progressBar));
        //webView 设置
        webView = (BridgeWebView) findViewById(R.id.person_home);
        //设置页面
        setLoadUrl();
    }

    private void initUrl() {
        token = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "");
        int USid = (int) SPUtils.get(JGStringConfig.MSG_BBS_BBSID, 0);
        String personHomeUrl = JGMeManager.getInstance().getProfile();
        if (personHomeUrl != null) {
            // The {userId} placeholder is removed and the id is appended at the end. For example,
            // "profile?userId={userId}" with id 42 becomes "profile?userId=42". A null profile
            // gives "" and so no load.
            personHomeUrl = personHomeUrl.replace("{userId}", "");
        } else {
            personHomeUrl = "";
        }
        url = personHomeUrl.isEmpty() ? "" : personHomeUrl + USid;
        // In test mode this address replaces the computed one, even when the profile is missing.
        if (JGDebugManager.getInstance().isFcTest()) {
            url = JGMeManager.getInstance().fanchenIp + "/pages/profile/index?userId=" + USid + "&refer=app";
        }
    }

    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        if (JGStringConfig.MSG_BBS_TOKEN.equals(event.getEventName())) {
            jmGoWebBase.appCallWebLoginChange(webView);
        } else if (JGStringConfig.MSG_LOGOUT.equals(event.getEventName())) {
            jmGoWebBase.appCallH5LoginOut(webView);
        } else if (JGStringConfig.MSG_BBS_URL.equals(event.getEventName())) {
            //网络环境改变，链接修改了,设置页面
            initUrl();
            // Repeats both steps so the page loads the rebuilt address. If the new address is
            // empty, the page already shown stays as it is.
            setLoadUrl();
        }
    }

    /**
     * 加载页面
     */
    private void setLoadUrl() {
        if (!"".equals(url)) {
            jmGoWebBase.setWebConfig(webView);
            jmGoWebBase.setLoadUrl(webView, url, "from " + String.valueOf(getClass()));
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
