/*
 * Drives the "Me" tab: it shows the profile header from stored preferences, routes each menu tap
 * to a login screen or a feature screen, launches QR scanning, and shows forum counters and
 * red-dot tips. The token field is the shared login state. initView and reqRedDotInfo refresh it
 * from preferences, and click handling reads it. EventBus events on login, logout, profile and
 * update changes re-run initView, freshRedPoint or reqRedDotInfo. onResume also re-fetches the
 * counters. Registration on the event bus happens in onCreateView and is undone in onDestroy.
 */
package com.solreren.funcontrol.fragment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.bertsir.zbar.QRActivity;
import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;
import cn.bertsir.zbar.utils.PermissionUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.bean.ScanCodeBean;
import com.solreren.bean.UserRedDotBean;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.me.AboutActivity;
import com.solreren.funcontrol.activity.me.FruitCircleOtherH5Activity;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.funcontrol.activity.me.PersonHomeActivity;
import com.solreren.funcontrol.activity.me.PersonInfoActivity;
import com.solreren.funcontrol.activity.me.SettingActivity;
import com.solreren.funcontrol.activity.ui.HelperActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.utils.ScanCastConnectHelper;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGHttpManager;
import com.solreren.manager.JGManager;
import com.solreren.manager.JGMeManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.RedTipImageView;
import com.solreren.uicommon.view.RedTipTextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * @file 我的
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, assigned in onCreateView. It stays null until then, so onResume
     * checks it before touching any views.
     */
    private View view = null;
    /**
     * Cached access token, where empty means logged out. It is re-read from preferences in
     * initView and reqRedDotInfo, and onClick and openWebViewActivity use it to choose between the
     * login screen and the target screen.
     */
    private String token = "";

    /**
     * When true, getNumStr swaps in sample counts and updateRedDotAndNum forces every tip on.
     */
    private boolean debug = false;

    private boolean bSetDialog = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_app_me, container, false);
        initView();
        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // for the same fragment instance when its view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Rebuilds the header from preferences. Event handlers call it repeatedly, and repeating it
     * only resets texts, images and listeners.
     */
    private void initView() {
        ImmersionBar.with(getActivity()).statusBarDarkFont(true, 0.2f).init();

        // Re-read here so that taps after a login or logout event see the current session.
        token = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "");
        String phoneNumber = (String) SPUtils.get(JGStringConfig.MSG_ACCOUNT, "");

        String nike = (String) SPUtils.get(JGStringConfig.MSG_NIKENAME, "");
        ImageView headIv = view.findViewById(R.id.me_iv_head);
        JGTextBoldView tv = view.findViewById(R.id.jmgo_tv);
        // The header counts as logged in only when both the account and the token are non-empty.
        // Otherwise it shows the login prompt and the default avatar.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(token)) {
            tv.setText(nike);
            setHeadImage(headIv);
        } else {
            tv.setText(R.string.click_login);
            ImageUtil.loadSrc(headIv, R.mipmap.unlogin);
        }
        freshRedPoint();
        setOnClickListener();
        updatePageUI();
    }

    /**
     * The update dot mirrors the JGMeManager flag. It is also re-run on MSG_ME_APP_UPDATE_STATE,
     * so the dot follows update checks made elsewhere.
     */
    private void freshRedPoint() {
        ImageView updateTipIv = view.findViewById(R.id.update_tip);
        if (JGMeManager.getInstance().isIsUpdate()) {
            updateTipIv.setVisibility(View.VISIBLE);
        } else {
            updateTipIv.setVisibility(View.GONE);
        }
    }


    /**
     * All tappable areas share this fragment as their listener, and onClick tells them apart by
     * view id.
     */
    private void setOnClickListener() {
        view.findViewById(R.id.setting_layout).setOnClickListener(this);
        view.findViewById(R.id.version_layout).setOnClickListener(this);
        view.findViewById(R.id.login_hot_zone).setOnClickListener(this);
        view.findViewById(R.id.customer_service_layout).setOnClickListener(this);
        view.findViewById(R.id.about_layout).setOnClickListener(this);
        view.findViewById(R.id.release_ll).setOnClickListener(this);
        view.findViewById(R.id.collection_layout).setOnClickListener(this);
        view.findViewById(R.id.follow_ll).setOnClickListener(this);
        view.findViewById(R.id.fans_ll).setOnClickListener(this);
        view.findViewById(R.id.comment_ll).setOnClickListener(this);
        view.findViewById(R.id.thumbs_up_ll).setOnClickListener(this);
        view.findViewById(R.id.private_msg_ll).setOnClickListener(this);
        view.findViewById(R.id.activity_notifi_ll).setOnClickListener(this);
        view.findViewById(R.id.personal_home_page_fl).setOnClickListener(this);
        view.findViewById(R.id.jk_scan).setOnClickListener(this);
    }

    /**
     * Runs on the main thread, so the handlers can touch views directly. Priority 100 puts this
     * subscriber ahead of lower-priority subscribers for the same event.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        if (JGStringConfig.MSG_LOGOUT.equals(event.getEventName())) {
            // initView runs first so that it re-reads the now-empty token, and then reset clears
            // the counters and tip flags.
            initView();
            reset();
        } else if (JGStringConfig.MSG_ISLOGIN.equals(event.getEventName())) {
            // After login it asks for forum info, then redraws the header with the new account
            // data.
            JGHttpManager.getInstance().getBBSInfo();
            initView();
        } else if (JGStringConfig.MSG_ME_UPDATEPERSON_INFO.equals(event.getEventName())) {
            initView();
        } else if (JGStringConfig.MSG_ME_HEAD.equals(event.getEventName())) {
            initView();
        } else if (JGStringConfig.MSG_ME_APP_UPDATE_STATE.equals(event.getEventName())) {
            freshRedPoint();
        } else if (JGStringConfig.MSG_BBS_TOKEN.equals(event.getEventName())) {
            // Red-dot data needs the forum token, so it is requested once that token is reported.
            reqRedDotInfo();
        } else if (JGStringConfig.MSG_GOOD_RED.equals(event.getEventName())) {
            reqRedDotInfo();
        } else if (JGStringConfig.MSG_TYPE_CONFIG.equals(event.getEventName())) {
            // Acts only on a connection started from a scan, which connectScanIp flags. Clearing
            // the flag first keeps later config events from jumping again.
            if (JGManager.getInstance().isScanConnect()) {
                JGManager.getInstance().setScanConnect(false);
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SCAN_FINISH));
                JGInforTips.getInstance().jumpPage("device");
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_hot_zone:
                // An empty token sends the user to login and records event 1023 with the screen
                // name as the source.
                if (TextUtils.isEmpty(token)) {
                    JGEventManager.getInstance().setSendUserEvent1023(getString(R.string.head_tv));
                    IntentUtils.getInstence().intent(LoginActivity.class);
                } else {
                    IntentUtils.getInstence().intent(PersonInfoActivity.class);
                }
                // Event 1047 is sent whichever branch ran.
                JGEventManager.getInstance().setSendUserEvent1047("pic", 0, false);
                break;
            case R.id.setting_layout:
                if (TextUtils.isEmpty(token)) {
                    JGEventManager.getInstance().setSendUserEvent1023(getString(R.string.me_pager));
                    IntentUtils.getInstence().intent(LoginActivity.class);
                } else {
                    IntentUtils.getInstence().intent(SettingActivity.class);
                }
                JGEventManager.getInstance().setSendUserEvent1047("setting", 0, false);
                break;
            case R.id.jk_scan:
                JGEventManager.getInstance().setSendUserEvent1050(getString(R.string.mine_source));
                start();
                break;
            case R.id.version_layout:
                // Without network it returns early, so neither the update check nor event 1047
                // happens.
                if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                    return;
                }
                JGHttpManager.getInstance().getUpdateApp(getActivity(), "ME");
                ImageView updateTipIv = view.findViewById(R.id.update_tip);
                // Reports 1 when the update dot was visible at tap time, and 0 otherwise.
                boolean isUpdate = (updateTipIv != null && updateTipIv.getVisibility() == View.VISIBLE);
                JGEventManager.getInstance().setSendUserEvent1047("update", isUpdate ? 1 : 0, true);
                break;
            case R.id.customer_service_layout:
                openWebViewActivity("customerService", getString(R.string.service_expert));
                JGEventManager.getInstance().setSendUserEvent1047("service", 0, false);
                break;
            case R.id.about_layout:
                IntentUtils.getInstence().intent(AboutActivity.class);
                JGEventManager.getInstance().setSendUserEvent1047("about", 0, true);
                break;
            // Release and personal home share one path. Only the analytics name sent afterwards
            // depends on which one was tapped.
            case R.id.release_ll://发布
            case R.id.personal_home_page_fl:
                if (TextUtils.isEmpty(token)) {
                    JGEventManager.getInstance().setSendUserEvent1023(getString(R.string.me_pager));
                    IntentUtils.getInstence().intent(LoginActivity.class);
                } else {
                    // The network check applies only to logged-in users, because logged-out users
                    // go to login without it.
                    if (JGManager.getInstance().isConnectInternet()) {
                        IntentUtils.getInstence().intent(PersonHomeActivity.class);
                    } else {
                        ToastUtils.showShort(getString(R.string.please_look_net_status));
                    }
                }
                if (v.getId() == R.id.personal_home_page_fl) {
                    JGEventManager.getInstance().setSendUserEvent1047("me", 0, false);
                } else {
                    JGEventManager.getInstance().setSendUserEvent1047("pulish", 0, false);
                }
                break;
            case R.id.collection_layout://收藏
                openWebViewActivity("cllection", "");
                JGEventManager.getInstance().setSendUserEvent1047("collect", 0, false);
                break;
            case R.id.follow_ll://关注
                openWebViewActivity("following", "");
                JGEventManager.getInstance().setSendUserEvent1047("mark", 0, false);
                break;
            case R.id.fans_ll://粉丝
                openWebViewActivity("followers", "");
                // The second argument reports whether the matching tip was on. updateRedDotAndNum
                // sets these flags and reset clears them.
                JGEventManager.getInstance().setSendUserEvent1047("fans", JGInforTips.getInstance().isFuntip() ? 1 : 0, false);
                break;
            case R.id.comment_ll://评论
                openWebViewActivity("comment", "");
                JGEventManager.getInstance().setSendUserEvent1047("reply", JGInforTips.getInstance().isCommentClick() ? 1 : 0, false);
                break;
            case R.id.thumbs_up_ll://赞
                openWebViewActivity("favorite", "");
                JGEventManager.getInstance().setSendUserEvent1047("like", JGInforTips.getInstance().isThumbs() ? 1 : 0, false);
                break;
            case R.id.private_msg_ll://私信
                openWebViewActivity("communication", "");
                JGEventManager.getInstance().setSendUserEvent1047("message", JGInforTips.getInstance().isPrivateMsg() ? 1 : 0, false);
                break;
            case R.id.activity_notifi_ll://活动通知
                openWebViewActivity("notify", "");
                JGEventManager.getInstance().setSendUserEvent1047("push", JGInforTips.getInstance().isActivityNotifi() ? 1 : 0, false);
                break;
        }

    }

    /**
     * Shows a camera explanation dialog if permission is missing, then requests the permission.
     * Once it is granted, it dismisses that dialog and opens QRActivity with the shared config. In
     * the same call, QrManager is set up with that config and a callback that handles scan
     * results, wifi and wait messages, and the help tap.
     */
    public void start() {
        QrConfig qrCfg = JGInforTips.getInstance().getCommonCfg();

        // The explanation dialog appears only when permission is not yet granted. Both onGranted
        // and onDenied dismiss it.
        if (!PermissionUtils.isGranted(getActivity(), android.Manifest.permission.CAMERA)) {
            JGInforTips.getInstance().popPermissionDesc(getActivity(),
                    getResources().getString(R.string.permission_desc_title),
                    getResources().getString(R.string.permission_desc_camera));
        }

        PermissionUtils.permission(android.Manifest.permission.CAMERA).rationale(new PermissionUtils.OnRationaleListener() {
            @Override
            public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                // again(true) repeats the request after the rationale instead of abandoning it.
                shouldRequest.again(true);
            }
        }).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                JGInforTips.getInstance().disMissPermissionDescDialog();
                Intent intent = new Intent(getContext(), QRActivity.class);
                // The same config object that QrManager is initialised with below is passed to
                // QRActivity as an extra.
                intent.putExtra("extra_this_config", qrCfg);
                startActivity(intent);

            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                JGInforTips.getInstance().disMissPermissionDescDialog();
            }
        }).request();
        QrManager.getInstance().init(qrCfg).startScan(getActivity(), new QrManager.OnScanResultCallback() {
            @Override
            public ScanCodeBean onScanSuccess(ScanResult result, View view) {

                String resultStr = result.getContent();
                // Parsing produces retType, which alone picks the branch below. The parsed bean is
                // returned in every case.
                ScanCodeBean scanCodeBean = JGInforTips.getInstance().parseScanCode(resultStr);
                String nowip = scanCodeBean.getIp();
                String sn = scanCodeBean.getSn();
                scanCodeBean.getType();
                String jump = scanCodeBean.getJump();

                int retType = scanCodeBean.getRetType();
                if (retType == JGStringConfig.TYPE_RET_NET_NONE
                        || retType == JGStringConfig.TYPE_RET_LOGIN
                        || retType == JGStringConfig.TYPE_RET_TOASET) {
                    // nothing to do for these results
                } else if (retType == JGStringConfig.TYPE_RET_IP_CONNECT) {
                    // A "cast" jump posts a device-page event and connects through the cast helper
                    // with both IP and serial. Any other jump goes through connectScanIp, which
                    // marks the connection as scan-initiated.
                    if (TextUtils.equals("cast", jump)) {
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_JUMP_DEVICE));
                        ScanCastConnectHelper.getInstance().connect(nowip, sn);
                    } else {
                        connectScanIp(nowip);
                    }
                } else if (retType == JGStringConfig.TYPE_RET_WARPING_WIFI) {
                    // The scanner's view supplies the context for the wifi dialog.
                    JGInforTips.getInstance().showLocalWifiNeed(view.getContext());
                } else if (retType == JGStringConfig.TYPE_OPEN_WEBVIEW) {
                    // Uses the same "h5_type" key as openWebViewActivity, but here it holds a full
                    // URL, together with a proxy flag, and the target is WebJumpActivity.
                    Bundle b1 = new Bundle();
                    b1.putString("h5_type", scanCodeBean.getFullUrl());
                    b1.putBoolean("local_proxy", scanCodeBean.isEnableProxy());
                    IntentUtils.getInstence().intent(WebJumpActivity.class, b1);
                }
                return scanCodeBean;
            }

            @Override
            public void onViewMsg(View view, int type) {
                // The loading indicator is dismissed before the wifi dialog so that the two are
                // not left showing together.
                if (JGStringConfig.TYPE_WARING_WIFI == type) {
                    JGInforTips.getInstance().dismissLoading();
                    JGInforTips.getInstance().showLocalWifiNeed(view.getContext());
                } else if (JGStringConfig.TYPE_WARING_WAIT == type) {
                    JGInforTips.getInstance().showLoading(view.getContext(), getString(R.string.connectting), true);
                }
            }


            @Override
            public void onClick() {
                // A help tap from the scanner opens the helper screen.
                IntentUtils.getInstence().intent(HelperActivity.class);
            }
        });
    }

    /**
     * Turns on the failure toast and connects only when the IP differs from the current one. The
     * scan flag is set even when the device is already connected, so the next MSG_TYPE_CONFIG
     * still jumps to the device page. The caller label is built from getClass(), which gives for
     * example "class com.solreren.funcontrol.fragment.ui.MeFragment start()".
     */
    public void connectScanIp(String ip) {
        JGManager.getInstance().setConnectFailToast(true);
        if (!DeviceManager.getInstance().getCurConnectIp().equals(ip)) {
            DeviceManager.getInstance().userClickDeviceConnect(ip, getClass() + " start()", "");
        }
        JGManager.getInstance().setScanConnect(true);
    }

    /**
     * 功能描述: <打开H5网页>
     */
    private void openWebViewActivity(String data, String bundle) {
        // Unlike the other logged-out paths in onClick, this one sends no event 1023. When logged
        // in and online, it passes the page key as h5_type and the title, which is empty for most
        // entries, as act_title.
        if (TextUtils.isEmpty(token)) {
            IntentUtils.getInstence().intent(LoginActivity.class);
        } else {
            if (JGManager.getInstance().isConnectInternet()) {
                Bundle b1 = new Bundle();
                b1.putString("h5_type", data);
                b1.putString("act_title", bundle);
                IntentUtils.getInstence().intent(FruitCircleOtherH5Activity.class, b1);
            } else {
                ToastUtils.showShort(getString(R.string.please_look_net_status));
            }
        }
    }

    // Clears red dots and counters after logout
    private void reset() {
        ((RedTipImageView) view.findViewById(R.id.comment_iv)).setVisibility(false);
        ((RedTipImageView) view.findViewById(R.id.thumbs_up_iv)).setVisibility(false);
        ((RedTipImageView) view.findViewById(R.id.private_msg_iv)).setVisibility(false);
        ((RedTipImageView) view.findViewById(R.id.activity_notifi_iv)).setVisibility(false);
        ((TextView) view.findViewById(R.id.release_num)).setText("0");
        ((TextView) view.findViewById(R.id.collection_num)).setText("0");
        ((TextView) view.findViewById(R.id.follow_num)).setText("0");
        // Only this view is null-checked before use. It is a RedTipTextView, so its tip is turned
        // off and its count reset together.
        RedTipTextView fansNumTv = view.findViewById(R.id.fans_num);
        if (fansNumTv != null) {
            fansNumTv.setVisibility(false);
            fansNumTv.setText("0");
        }
        // Clearing the tip flags makes later taps report 0 in their analytics events.
        JGInforTips.getInstance().setCommentClick(false);
        JGInforTips.getInstance().setThumbs(false);
        JGInforTips.getInstance().setPrivateMsg(false);
        JGInforTips.getInstance().setActivityNotifi(false);
        JGInforTips.getInstance().setFuntip(false);
    }

    /**
     * Returns early if the host activity is already destroyed or the view was never created.
     * Otherwise every resume re-fetches the counters and tips.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ImageUtil.isDestroy(getActivity())) {
            return;
        }
        if (view == null) {
            return;
        }

        reqRedDotInfo();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // The guard mirrors the one in onCreateView, so unregistering never runs for a fragment
        // that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    /**
     * <设置个人头像>
     * <p>
     * MethodName: setHeadImage
     *
     * @return void
     */
    private void setHeadImage(ImageView iconIv) {
        // Falls back to the MSG_WXHEADURL preference when MSG_AVATAR is empty.
        String headUrl = (String) SPUtils.get(JGStringConfig.MSG_AVATAR, "");
        if (TextUtils.isEmpty(headUrl)) {
            headUrl = (String) SPUtils.get(JGStringConfig.MSG_WXHEADURL, "");
        }

        // Glide.with(this) ties the load to the fragment lifecycle. The unlogin image shows while
        // loading and on failure, and DiskCacheStrategy.ALL caches both the source and the resized
        // image.
        Glide.with(this)
                .load(headUrl)
                .placeholder(R.mipmap.unlogin)
                .error(R.mipmap.unlogin)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iconIv);
    }

    /**
     * The login hint is shown only while the token is empty.
     */
    private void updatePageUI() {
        if (TextUtils.isEmpty(token)) {
            view.findViewById(R.id.login_des).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.login_des).setVisibility(View.GONE);
        }
    }

    /**
     * Both the forum token and the access token must be present, otherwise it only logs and
     * returns. The access token is refreshed here as a side effect. The response is handled on the
     * UI thread after a 10 ms delay. Parse errors are only printed and failures are ignored, so
     * the counters keep their previous values.
     */
    private void reqRedDotInfo() {
        String bbsToken = (String) SPUtils.get(JGStringConfig.MSG_BBS_ACCESSTOKEN, "");
        token = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "");
        if (TextUtils.isEmpty(bbsToken) || TextUtils.isEmpty(token)) {
            JGDebugManager.getInstance().debugFlutterMsg("redpoint bbsToken=" + bbsToken + ",token=" + token);
            return;
        }

        // Cancels any earlier request with the same tag, so only the latest response updates the
        // page.
        JGHttpRequest.getInstance().cancelTag("reqRedDotInfo");
        // Copies the global headers and adds a Bearer Authorization header with the forum token.
        Headers headers = JGNetGlobal.getHttpHeaders().newBuilder().add("Authorization", "Bearer " + bbsToken).build();
        JGHttpRequest.getInstance().requestGet(JGNetAddress.HOST_RED_DOT_INFO, "reqRedDotInfo", new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String tag, String jsonStr) {
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JGDebugManager.getInstance().debugFlutterMsg("redpoint jsonStr=" + jsonStr);
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            // org.json getString returns the "data" value's text form, which Gson
                            // then maps onto UserRedDotBean.
                            String data = jsonObj.getString("data");
                            Gson gson = new Gson();
                            UserRedDotBean bean = gson.fromJson(data, UserRedDotBean.class);
                            updateRedDotAndNum(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 10);

            }

            @Override
            public void onFailure(String tag, JGHttpRequest.FailMessage failMessage) {
            }
        }, headers);
    }


    /**
     * Debug counter position: each debug call advances it, giving 999, 9999, 99999, 999999 before
     * wrapping back to 0.
     */
    private int debugNumStep = 0;

    /**
     * Formats a count for a label. 999 or less is shown as is. From 1000 to 9999 it is truncated
     * to one decimal with "k", for example 1234 → "1.2k" and 9999 → "9.9k". Above that it shows
     * whole thousands, for example 12345 → "12k". An exception yields an empty string.
     */
    private String getNumStr(int num) {
        if (debug) {
            if (debugNumStep == 0) {
                debugNumStep++;
                num = 999;
            } else if (debugNumStep == 1) {
                debugNumStep++;
                num = 9999;
            } else if (debugNumStep == 2) {
                num = 99999;
                debugNumStep++;
            } else if (debugNumStep == 3) {
                num = 999999;
                debugNumStep++;
                // The increment is immediately overwritten, so after step 3 the counter wraps to
                // 0.
                debugNumStep = 0;
            }
        }
        try {
            if (num <= 999) {            //1000以下的 直接显示
                return String.valueOf(num);
            } else if (num >= 1000 && num <= 9999) {
                // RoundingMode.DOWN truncates, so 1999 → 1.999 → "1.9k" rather than "2.0k". An
                // exact 1000 shows "1.0k".
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                float thousands = num * 1.0f / 1000;
                String res = decimalFormat.format(thousands);
                return res + "k";
            } else {                //10000以上的
                // Integer division drops the remainder, for example 99999 / 1000 → 99 → "99k".
                return String.format("%dk", num / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Fills the four counters, then sets each tip view and stores the same flag in JGInforTips.
     * onClick reads those flags when sending its analytics events.
     */
    private void updateRedDotAndNum(UserRedDotBean bean) {
        //主题数
        ((TextView) view.findViewById(R.id.release_num)).setText(getNumStr(bean.getThreadCount()));
        //收藏数
        ((TextView) view.findViewById(R.id.collection_num)).setText(getNumStr(bean.getFavoriteCount()));
        //关注数
        ((TextView) view.findViewById(R.id.follow_num)).setText(getNumStr(bean.getFollowCount()));
        //粉丝数
        RedTipTextView fansNumTv = view.findViewById(R.id.fans_num);
        // Unlike reset, no null check is made here, so the fans view must exist in the layout.
        fansNumTv.setText(getNumStr(bean.getFansCount()));
        //红点提示
        if (debug) {
            bean.setReviewTip(true);
            bean.setLikeTip(true);
            bean.setDialogTip(true);
            bean.setNotifyTip(true);
            bean.setFanTip(true);
        }
        // The fans tip is drawn on the count text itself, not on a separate icon.
        fansNumTv.setVisibility(bean.isFanTip());
        JGInforTips.getInstance().setFuntip(bean.isFanTip());

        ((RedTipImageView) view.findViewById(R.id.comment_iv)).setVisibility(bean.isReviewTip());
        JGInforTips.getInstance().setCommentClick(bean.isReviewTip());
        ((RedTipImageView) view.findViewById(R.id.thumbs_up_iv)).setVisibility(bean.isLikeTip());
        JGInforTips.getInstance().setThumbs(bean.isLikeTip());
        ((RedTipImageView) view.findViewById(R.id.private_msg_iv)).setVisibility(bean.isDialogTip());
        JGInforTips.getInstance().setPrivateMsg(bean.isDialogTip());
        ((RedTipImageView) view.findViewById(R.id.activity_notifi_iv)).setVisibility(bean.isNotifyTip());
        JGInforTips.getInstance().setActivityNotifi(bean.isNotifyTip());

    }
}
