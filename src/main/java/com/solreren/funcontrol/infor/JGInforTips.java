/*
 * Collects app-wide helpers behind one lazily created singleton: connection checks that gate
 * features and show toasts or dialogs, navigation into native and Flutter pages, QR scan parsing,
 * WeChat sharing, sequential image upload and a Bluetooth remote-control path. A scan runs through
 * parseScanCode, which decodes and repairs the text, parses jkparam, stores the result in beanData
 * and routes through tryConnectIp or jumpPage; jumpPage and getTemplateCode read that same
 * beanData later. The Bluetooth path needs initBluetooth first, to create connectManager and the
 * scan manager. mainPageStartBle or the connect-state listener then connects,
 * startFlutterBleControl installs the GATT callback that reads device info and opens the control
 * page, and sendBleKey feeds a one-at-a-time write queue guarded by a generation counter and a
 * timeout. A main-looper Handler drives the delayed connect retries, the periodic device-scan
 * check, the permission-dialog auto-dismiss and the delayed device-page event.
 */
package com.solreren.funcontrol.infor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.bertsir.zbar.QrConfig;

import com.blakequ.bluetooth_manager_lib.BleManager;
import com.blakequ.bluetooth_manager_lib.connect.BluetoothConnectManager;
import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.blakequ.bluetooth_manager_lib.connect.ConnectStateListener;
import com.blakequ.bluetooth_manager_lib.scan.BluetoothScanManager;
import com.blakequ.bluetooth_manager_lib.scan.ScanOverListener;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanFilterCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.norbelor.jgupload.OOSUpload;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.bean.RemoteDevice;
import com.solreren.bean.ScanCodeBean;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.devicecontrol.devicemanager.JGFlutterIotMsg;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.arwen.ArwenChanPagerActivity;
import com.solreren.funcontrol.activity.arwen.ArwenThemeActivity;
import com.solreren.funcontrol.activity.arwen.JGDrawingBoardActivity;
import com.solreren.funcontrol.activity.base.BaseFlutterBoostActivity;
import com.solreren.funcontrol.activity.base.DiyFlutterBoostActivity;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.funcontrol.activity.oss.JGUploadDialog;
import com.solreren.funcontrol.activity.ui.ConnectDeviceActivity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.activity.ui.JGScanLogin;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.funcontrol.flutter.EventChannelManager;
import com.solreren.funcontrol.overlay.OverlayMainActivity;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.net.NetWorkMonitorManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.BtnUtils;
import com.solreren.uicommon.utils.DialogPermissionDesc;
import com.solreren.uicommon.utils.DialogUtil;
import com.solreren.uicommon.utils.FileUtil;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.LogUtil;
import com.solreren.uicommon.view.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wlf.mediapick.entity.MediaEntity;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance, so every field below is state shared across the app; only the
 * BLE write-queue methods take a lock.
 */
public class  JGInforTips {

    private static long MAX_RECORD_TIME = 5000L;
    /**
     * Age limit for entries in bleDevicesList: cleanTimeOutBleDevices drops a device whose
     * recordTime is more than 30 000 ms before the current time.
     */
    private static long MAX_TIME_OUT_DEVICES = 30*1000L;
    /**
     * Receives the finished upload list; uploadPicture2OOS calls it once, after the last item of
     * localList is handled, and nothing is reported if it is still null then.
     */
    private JGUploadDialog.listCallBack callback;
    /**
     * Stack of open web pages in the order they were added; getTopJump treats the last element as
     * the top, and addJump keeps each activity at most once by equals.
     */
    private ArrayList<WebJumpActivity> jumpList = new ArrayList<>();
    /**
     * The one loading dialog that showLoading and dismissLoading manage; it is null whenever
     * nothing is showing through this helper.
     */
    private LoadingDialog mLoadingDialog=null;
    private static final int MAX_ACT_NUM = 6;



    private boolean funtip=false;//红点主界面功能提示标志
    private boolean commentClick=false;//消息点评论点击标志
    private boolean thumbs=false;//消息点赞点击标志
    private boolean privateMsg=false;//消息私信点击标志
    private boolean activityNotifi=false;//消息活动通知点击标志


    /**
     * Returns the instance created when SingletonHolder is first loaded; the JVM's
     * class-initialization rules make that creation happen once, even if several threads make the
     * first call together.
     */
    public static JGInforTips getInstance() {
        return JGInforTips.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final JGInforTips instance = new JGInforTips();
    }


    public void setCallback(JGUploadDialog.listCallBack pCallback){
        callback=pCallback;
    }

    /**
     * uploadList collects the remote paths returned by successful uploads, localList is the copied
     * queue of picked media, and curProcessNum is the index of the next item; setLocalUpload
     * resets all three and the upload callbacks advance them.
     */
    private ArrayList<String> uploadList=new ArrayList<>();
    private ArrayList<MediaEntity> localList=new ArrayList<>();
    private int curProcessNum=0;

    public boolean isFuntip() {
        return funtip;
    }

    public void setFuntip(boolean funtip) {
        this.funtip = funtip;
    }

    public boolean isCommentClick() {
        return commentClick;
    }

    public void setCommentClick(boolean commentClick) {
        this.commentClick = commentClick;
    }

    public boolean isThumbs() {
        return thumbs;
    }

    public void setThumbs(boolean thumbs) {
        this.thumbs = thumbs;
    }

    public boolean isPrivateMsg() {
        return privateMsg;
    }

    public void setPrivateMsg(boolean privateMsg) {
        this.privateMsg = privateMsg;
    }

    public boolean isActivityNotifi() {
        return activityNotifi;
    }

    public void setActivityNotifi(boolean activityNotifi) {
        this.activityNotifi = activityNotifi;
    }

    private static final String HTTP_LAND_URL = "http://landing.example/wx/jumpToApp.html";
    private static final String HTTPS_LAND_URL = "https://landing.example/wx/jumpToApp.html";

    /**
     * Splits a '#'-separated scan string and returns the first part; a string with no '#' comes
     * back unchanged. For "AB12#TV#Hall" the result is "AB12".
     */
    public String getSnTool(String content){
        if(content.indexOf("#")==-1){
            return content;
        }

        String[] valueses = content.split("#");
        if (valueses!=null && valueses.length>=1){
            return valueses[0];
        }
        return content;
    }
    /**
     * Returns the second '#'-separated part and falls back to the whole string. "AB12#TV#Hall"
     * gives "TV", while "AB12#" gives "AB12#": String.split drops the trailing empty part, which
     * leaves one element.
     */
    public String getDevice(String content){
        if(content.indexOf("#")==-1){
            return content;
        }

        String[] valueses = content.split("#");
        if (valueses!=null && valueses.length>=2){
            return valueses[1];
        }
        return content;
    }

    /**
     * Returns the third '#'-separated part or an empty string, whereas the two helpers above fall
     * back to the input. "AB12#TV" has only two parts, so the result is "".
     */
    public String getCustomName(String content){
        if(content.indexOf("#")==-1){
            return "";
        }

        String[] valueses = content.split("#");
        if (valueses!=null && valueses.length>=3){
            return valueses[2];
        }
        return "";
    }

    /**
     * Pushes a web page onto jumpList unless an equal instance is already there, so registering
     * the same activity again does not move it in the stack.
     */
    public void addJump(WebJumpActivity pTop){

        int size=jumpList.size();

        for (int i = 0; i < jumpList.size(); i++) {
            if(pTop.equals(jumpList.get(i))){
                return;
            }
        }
        jumpList.add(pTop);
    }

    /**
     * Returns the page added most recently, or null when the list is empty; any exception from the
     * list is printed and also yields null.
     */
    public WebJumpActivity getTopJump(){

        try {
            if(jumpList.size()>0) {
                return jumpList.get(jumpList.size() - 1);
            }
        }catch (Exception ex){
            ex.printStackTrace();;
        }

        return null;
    }

    public int getCurSize(){
        return jumpList.size();
    }
    /**
     * Removes the given page from jumpList by equals and ignores null. Because addJump never
     * stores duplicates, at most one entry matches.
     */
    public void removeJump(WebJumpActivity pTop){

        if(pTop==null){
            return;
        }
        for (int i = 0; i < jumpList.size(); i++) {
            if(pTop.equals(jumpList.get(i))){
                jumpList.remove(i);
            }
        }
    }

    /**
     * Reports whether any network is available; a type code of 0 means no connection, the same
     * code getNetType maps to "no". With pToast true, a short toast is shown in the 0 case before
     * false is returned.
     */
    public boolean toastNetIsConnect(boolean pToast){
        int type = NetWorkMonitorManager.getAPNType(JGNetGlobal.getApplicationContext());
        if(pToast && type == 0) {
            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.net_none));
        }
        return type == 0 ? false :true;
    }
    /**
     * Does nothing while the IoT link is up; otherwise it shows a route-check toast. pType selects
     * among branches that all load the same string resource.
     */
    public void showConnectError(int pType){
        if(JGFlutterIotMsg.getInstance().getIotConnectState()){
            return;
        }
        String tips=JGNetGlobal.getApplicationContext().getString(R.string.check_route);
        if(1==pType) {
            tips = JGNetGlobal.getApplicationContext().getString(R.string.check_route);
        }else if(2==pType){
            tips = JGNetGlobal.getApplicationContext().getString(R.string.check_route);
        }
        ToastUtils.showShort(tips);
    }
    /**
     * Posts an update-hint dialog to the UI thread, so any thread may call it. Only the right
     * button acts, opening the help-center Flutter page through openHelpUpdate. Errors while
     * building the dialog, for example from a finished context, are printed and no dialog appears.
     */
    public void showDialogUpdate(Context pasCont){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogUtil dialogUtil = new DialogUtil(pasCont,R.style.DialogTheme);
                    String message = pasCont.getResources().getString(R.string.os_update_tips);
                    String left_btn = pasCont.getResources().getString(R.string.iknow);
                    String right_btn = pasCont.getResources().getString(R.string.how_update);
                    dialogUtil.setMessage(message);
                    dialogUtil.setLeft_btn(left_btn);
                    dialogUtil.setRight_btn(right_btn);
                    dialogUtil.setRight_btnColor(R.color.black);
                    dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
                        @Override
                        public void leftBtnClick() {
                        }

                        @Override
                        public void rightBtnClick() {
                            openHelpUpdate(pasCont);
                        }
                    });

                    dialogUtil.show();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Posts a dialog asking the user to join the same Wi-Fi as the device. Cancel posts
     * MSG_SCAN_WARINGDIALOG_EXIT on EventBus so a waiting scan screen can leave; the right button
     * opens the system Wi-Fi settings screen.
     */
    public void showLocalWifiNeed(Context pasCont){

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    DialogUtil dialogUtil = new DialogUtil(pasCont,R.style.DialogTheme);
                    String message = pasCont.getString(R.string.same_wifi);

                    String left_btn = pasCont.getResources().getString(R.string.cancel);
                    String right_btn = pasCont.getString(R.string.setwifi);
                    dialogUtil.setMessage(message);
                    dialogUtil.setLeft_btn(left_btn);
                    dialogUtil.setRight_btn(right_btn);
                    dialogUtil.setRight_btnColor(R.color.black);
                    dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
                        @Override
                        public void leftBtnClick() {
                            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SCAN_WARINGDIALOG_EXIT));
                        }

                        @Override
                        public void rightBtnClick() {
                            pasCont.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
                    // Dismissal posts the same exit event, so listeners receive it however the
                    // dialog is closed, including without pressing Cancel.
                    dialogUtil.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SCAN_WARINGDIALOG_EXIT));
                        }
                    });
                    dialogUtil.show();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

    }
    /**
     * Closes any previous dialog first, and dismissLoading resets the field to null, so every call
     * builds a new LoadingDialog with this call's message. flage decides whether the user can
     * cancel it. Failures such as a finishing context are printed rather than thrown.
     */
    public void showLoading(Context pasCont,String pMsg,boolean flage){


        try {

            dismissLoading();

            if (mLoadingDialog == null) {

                mLoadingDialog=new LoadingDialog(pasCont,pMsg);
                mLoadingDialog.setCancelable(flage);
            }

            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Dismisses and forgets the current loading dialog; it does nothing when none is showing, and
     * exceptions from dismiss are printed.
     */
    public void dismissLoading() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when there is no network at all; otherwise it returns true only if the device
     * is reachable, either on the local network or through the IoT link.
     */
    public boolean isConnectNone(){
        int type = NetWorkMonitorManager.getAPNType(JGNetGlobal.getApplicationContext());

        if(type ==0){
            return false;
        }else{
            return DeviceManager.getInstance().isLocalConnect() || JGFlutterIotMsg.getInstance().getIotConnectState();
        }
    }

    /**
     * Gates entry to the feature chosen by preferMode and returns true only when the caller may go
     * on; most refusals first show a toast, a dialog or a page. With no device connected it checks
     * login, network and the device list, then returns false on every path, choosing only which
     * guidance to show. With a device connected it requires feature support, a login token, a
     * positive extension version and, for mode 2 or an IoT-only link, further version checks. An
     * exception in any check is printed and the method returns true.
     */
    public boolean canRunArwen(Context pscont,String atips,int preferMode) {
        try {
        boolean isSupportArwen = JGManager.getInstance().isArwenSupport();
        if (!isSupportArwen) {
            // Mode 10 passes even without general support when the dewarping config value is zero
            // or more.
            if (preferMode == 10 && JGManager.getInstance().getDewarpingCfg() >= 0) {
                isSupportArwen = true;
            }
        }
        if (!DeviceManager.getInstance().isConnect()) {
            String token = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "");

            // A missing token here clears stored login data, broadcasts logout and opens the login
            // page; the connected branch below only opens the login page.
            if (TextUtils.isEmpty(token)) {
                JGManager.getInstance().clearLoginData("JGInforTips canRunArwen");
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
                IntentUtils.getInstence().intent(LoginActivity.class);
                return false;
            }

            int netType = NetWorkMonitorManager.getAPNType(JGNetGlobal.getApplicationContext());
            if (netType == 0) {
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.net_none));
                return false;
            }

            // No device bound to the account: offer the add-device dialog instead.
            if (!JGManager.getInstance().getAllDevicesHave()) {
                showNotConnectDevicesDialog(pscont);
                return false;
            } else {
                // On Wi-Fi but not connected: modes 1, 2 and 10 get a network-check toast, and any
                // other mode is sent to the connect-device page.
                if(JGManager.getInstance().isWifiConnected()){
                    if(preferMode == 1 || preferMode == 2 || preferMode == 10) {
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.check_jmgo_net));
                    }else {
                        IntentUtils.getInstence().intent(ConnectDeviceActivity.class);
                    }
                    return false;
                }else{
                    // Off Wi-Fi, modes 1 and 2 need the IoT link. An offline device gets a toast;
                    // otherwise the same-Wi-Fi dialog is shown.
                    if(!JGFlutterIotMsg.getInstance().getIotConnectState() && (preferMode == 1 || preferMode == 2)) {
                        if(JGFlutterIotMsg.getInstance().isIotOffline()){
                            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.check_jmgo_net));
                        }else{
                            showLocalWifiNeed(pscont);
                        }
                        return false;
                    }
                    // getNetType maps a netType above 1 to a non-Wi-Fi link. On such a link, an
                    // unsupported device, or a supported one without the IoT link, leads to the
                    // same-Wi-Fi dialog.
                    if(!isSupportArwen && (netType > 1) ){
                        showLocalWifiNeed(pscont);
                        return false;
                    }
                    if(isSupportArwen){
                        if(!JGFlutterIotMsg.getInstance().getIotConnectState() && (netType > 1) ) {
                            showLocalWifiNeed(pscont);
                            return false;
                        }
                    }
                    // For mode 2 on a supported device, an update dialog appears when the IoT-side
                    // object or the command set lacks support. These checks only pick the message,
                    // because this branch ends in false anyway.
                    if(isSupportArwen) {
                        if (preferMode == 2) {
                            if (JGFlutterIotMsg.getInstance().getIotConnectState() && !JGArwenManager.getInstance().isIotObjArwen() ){
                                showDialogUpdate(pscont);
                                return false;
                            }
                            if(!JGArwenManager.getInstance().isNewOrderArwen() ){
                                showDialogUpdate(pscont);
                                return false;
                            }

                        }
                    }
                }
            }
            // 未连接设备时不进入
            return false;
        } else {
            // Connected but unsupported: a non-empty atips replaces the default toast text.
            if (!isSupportArwen) {
                if(!"".equals(atips)){
                    ToastUtils.showShort(atips);
                }else {
                    ToastUtils.showShort(pscont.getString(R.string.no_support_arwen_connect_tips));
                }
                return false;
            }
            String token = (String)SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN,"");
            if(TextUtils.isEmpty(token)){
                IntentUtils.getInstence().intent(LoginActivity.class);
                return false;
            }else {
                //确保extversion 为有效值 >0
                if (JGArwenManager.getInstance().getExtVersionCode() <= 0) {
                    // This check runs before the mode checks, so a device without a valid version
                    // sees the update dialog whatever preferMode is.
                    showDialogUpdate(pscont);
                    return false;
                }

                if (preferMode == 2) {
                    if (JGFlutterIotMsg.getInstance().getIotConnectState() && !JGArwenManager.getInstance().isIotObjArwen() ){
                        showDialogUpdate(pscont);
                        return false;
                    }

                    if(!JGArwenManager.getInstance().isNewOrderArwen() ){
                        showDialogUpdate(pscont);
                        return false;
                    }
                }

                //仅外网连接时 如果不是 梦幻墙 则提示需要同一wifi
                if(JGFlutterIotMsg.getInstance().getIotConnectState() && !DeviceManager.getInstance().isLocalConnect() ) {
                    // Connected only through the IoT link, with no local connection: the method
                    // proceeds only if the IoT-side object supports the feature; otherwise it asks
                    // for the same Wi-Fi.
                    if (!JGArwenManager.getInstance().isIotObjArwen()) {
                        showLocalWifiNeed(pscont);
                        return false;
                    }
                }
            }
        }
    }catch (Exception ex){
        // Falls through to the final return, so a thrown exception counts as permission to
        // proceed.
        ex.printStackTrace();;
    }
        return true;
    }

    /**
     * Returns true, after a toast, when the network type is 0, meaning no connection is available;
     * no other setting is checked.
     */
    public boolean isFlyMode(){

        int type = NetWorkMonitorManager.getAPNType(JGNetGlobal.getApplicationContext());
        if(type ==0){
            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.net_none));
            return true;
        }else {
            return false;
        }
    }

    /**
     * Posts a dialog for an account with no device. The right button opens the add-device guide
     * when not on Wi-Fi and the connect-device page when on Wi-Fi; the left button only closes the
     * dialog.
     */
    private void showNotConnectDevicesDialog(Context pasCont){

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogUtil dialogUtil = new DialogUtil(pasCont,R.style.DialogTheme);
                    String message = pasCont.getResources().getString(R.string.connect_jmgo);

                    String left_btn = pasCont.getResources().getString(R.string.cancel);
                    String right_btn = pasCont.getResources().getString(R.string.adddevices);
                    dialogUtil.setMessage(message);
                    dialogUtil.setLeft_btn(left_btn);
                    dialogUtil.setRight_btn(right_btn);
                    dialogUtil.setRight_btnColor(R.color.black);
                    dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
                        @Override
                        public void leftBtnClick() {
                        }

                        @Override
                        public void rightBtnClick() {
                            if(!JGManager.getInstance().isWifiConnected()){
                                openAccountGuide(pasCont);
                            }else{
                                IntentUtils.getInstence().intent(ConnectDeviceActivity.class);
                            }
                        }
                    });

                    dialogUtil.show();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens the help-center Flutter route with source "home"; the help, panorama and scan openers
     * differ only in the route name.
     */
    public void openHelpUpdate(Context pascont){

        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("source","home");
        openFlutter(pascont, dataMap,"helpCenter", FlutterActivityLaunchConfigs.BackgroundMode.opaque);
    }

    public void openPanorama(Context pascont){

        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("source","home");
        openFlutter(pascont, dataMap,"panoramaHomePage", FlutterActivityLaunchConfigs.BackgroundMode.opaque);
    }

    public void openScan(Context pascont) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("source", "home");
        openFlutter(pascont, dataMap, "scanQRCode", FlutterActivityLaunchConfigs.BackgroundMode.opaque);
    }

    /*
    跳转模板广场
     */
    public void launchSquare(String type){
        // Uses the application context, which is why openFlutter adds FLAG_ACTIVITY_NEW_TASK; type
        // is passed on as the source parameter.
        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("source",type);

        openFlutter(JGNetGlobal.getApplicationContext(), dataMap,"templateSquarePage", FlutterActivityLaunchConfigs.BackgroundMode.opaque);
    }

    /*
    跳转情景模式主页
     */
    public void jumpScene(String type,int index){
        // Passes type as source and index as tabIndex to the scene home route; jumpPage calls it
        // with index 0.
        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("source",type);
        dataMap.put("tabIndex",index);
        openFlutter(JGNetGlobal.getApplicationContext(), dataMap,"sceneHomePage", FlutterActivityLaunchConfigs.BackgroundMode.opaque);
    }

    /*
    跳转指定的flutter页面
     */
    public void jumpAnyScene(String type,String tabType){
        // tabType is used directly as the Flutter route name, so any registered route can be
        // opened this way; jumpPage uses it for the dream route.
        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("source",type);

        openFlutter(JGNetGlobal.getApplicationContext(), dataMap, tabType, FlutterActivityLaunchConfigs.BackgroundMode.opaque);
    }

    /**
     * Builds a FlutterBoost intent on the cached engine and starts BaseFlutterBoostActivity with
     * the given route and parameters. destroyEngineWithActivity(false) keeps the shared engine
     * alive after this page closes, so later pages reuse it. Start failures are printed, not
     * thrown.
     */
    private void openFlutter(Context pascont, HashMap<String,Object> dataMap,String pflutterUrl,FlutterActivityLaunchConfigs.BackgroundMode pMode){
        Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(BaseFlutterBoostActivity.class)
                .backgroundMode(pMode)
                .destroyEngineWithActivity(false)
                .url(pflutterUrl)
                .urlParams(dataMap)
                .build(pascont);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context, and several callers pass the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            pascont.startActivity(intent);
        }catch (Exception aex){
            aex.printStackTrace();
        }
    }

    /**
     * Result of the latest parseScanCode call; jumpPage and getTemplateCode read it later, so a
     * new scan replaces what they see.
     */
    ScanCodeBean beanData=null;

    /**
     * Routes a jump keyword to its page. When beanData holds a jump, that jump replaces a "device"
     * request, so a scanned target wins. Unknown keywords do nothing.
     */
    public void jumpPage(String pType){
        if(beanData!=null && !"".equals(beanData.getJump()) && "device".equals(pType)){
            pType=beanData.getJump();
        }
        if("device".equals(pType)){
            // Removing pending messages first makes several "device" jumps within a second
            // collapse into one MSG_TYPE_JUMP_DEVICE event, posted 1000 ms after the last call.
            handler.removeMessages(MSG_CONNECT_DEVICE);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CONNECT_DEVICE),MSG_CONNECT_DEVICE_TIME);

        }else if("arwen".equals(pType)){
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_JUMP_ARWEN));
        }else if("theme_square".equals(pType)){
            IntentUtils.getInstence().intent(ArwenThemeActivity.class);
        }else if("mana_square".equals(pType)){
            JGArwenManager.getInstance().setManaType(JGStringConfig.MSG_TYPE_MORE_MANA);
            IntentUtils.getInstence().intent(ArwenChanPagerActivity.class);
        }else if("template_square".equals(pType)){
            JGInforTips.getInstance().launchSquare("扫码跳转页");
        } else if ("scene_square".equals(pType)){
            JGInforTips.getInstance().jumpScene("扫码跳转页",0);
        }else if ("workzonediy".equals(pType)){
            // Both workzone cases need beanData for the page id; without a scan result they do
            // nothing.
            if(beanData!=null) {
                Bundle bu = new Bundle();
                bu.putInt("childPageId", beanData.getId());
                bu.putBoolean("autoprew", true);
                IntentUtils.getInstence().intent(JGDrawingBoardActivity.class, bu);
            }
        }else if ("workzonetemp".equals(pType)){
            if(beanData!=null){
                getTemplateCode();
            }
        }else if ("pattern".equals(pType)){
            EventBus.getDefault().post(new JGKongData("FLUTTER_DEWARPING",true));
        }else if ("fitting".equals(pType)){
            EventBus.getDefault().post(new JGKongData("FLUTTER_FITTING",true));
        }else if("panoramic".equals(pType)){
            openPanorama(JGNetGlobal.getApplicationContext());
        }else if ("dream".equals(pType)){
            // Opens the device home page first and, 50 ms later on the main looper, the dream
            // Flutter route, so the Flutter page starts after the native one.
            IntentUtils.getInstence().intent(HomeDeviceActivity.class);
            final Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JGInforTips.getInstance().jumpAnyScene("扫码跳转页","dreamHomePage");
                }
            }, 50);
        }else if ("overlay".equals(pType)){
            Log.e("HomeScan","open overlay page ");
            IntentUtils.getInstence().intent(OverlayMainActivity.class);
        }
    }

    /**
     * Builds a drawing-board page from fetched JSON. With a positive template id, the "content"
     * field holds an inner JSON string that JGArwenManager parses, and summary, nickname, avatar
     * and brief are copied from the outer object when present. Otherwise Gson reads the whole
     * text. An empty netData opens the board with a null page, and on a JSON error the exception
     * is printed and nothing opens.
     */
    private void addNewDiy(String netData,int pTemplatId,String source){
        try{
            Bundle bu = new Bundle();
            DiyChlidPage chlidPage=null;
            if(!"".equals(netData)){

                if(pTemplatId>0){
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(netData);
                    if (!jsonObject.isNull("content")) {
                        String dewarpData_default = jsonObject.getString("content");

                        JSONObject myJsonObject = new JSONObject(dewarpData_default);
                        chlidPage = JGArwenManager.getInstance().praseChildPage(myJsonObject);

                        if(chlidPage!=null){
                            chlidPage.setTemplateId(pTemplatId);
                        }
                    }
                    if(chlidPage!=null){
                        chlidPage.setTitle(chlidPage.getTitle());
                        if (!jsonObject.isNull("summary")) {
                            chlidPage.setSummary(jsonObject.getString("summary"));
                        }
                        if (!jsonObject.isNull("nickname")) {
                            chlidPage.setNickname(jsonObject.getString("nickname"));
                        }
                        if (!jsonObject.isNull("avatar")) {
                            chlidPage.setAvatar(jsonObject.getString("avatar"));
                        }
                        if (!jsonObject.isNull("brief")) {
                            chlidPage.setBrief(jsonObject.getString("brief"));
                        }
                    }
                }else{
                    Gson gson = new Gson();
                    chlidPage = gson.fromJson(netData,DiyChlidPage.class);
                    chlidPage.setTemplateId(pTemplatId);
                }


            }

            bu.putSerializable("data", chlidPage);
            // Sent as text, so a template id of 42 reaches the page as "42"; source tells the page
            // which entry point asked for it.
            bu.putString("templateId",pTemplatId+"");
            bu.putString("source",source);
            bu.putBoolean("autoprew", true);
            IntentUtils.getInstence().intent(JGDrawingBoardActivity.class, bu);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Fetches template data for beanData's id and opens it through addNewDiy. Failures and
     * non-zero codes are ignored without a message.
     */
    private void getTemplateCode(){


        JGHttpRequest.getInstance().cancelTag("getTemplateCode");
        String url = JGNetAddress.HOST_TEMPLATE_ALL+ beanData.getId();
        JGHttpRequest.getInstance().requestGet(url, null,new JGHttpRequest.RequestStringCallback() {

            @Override
            public void onSuccess(String url, String responseData) {
                try {
                    JSONObject jsonObj = new JSONObject(responseData);
                    int code=jsonObj.getInt("code");

                    if(code==0){
                        if (!jsonObj.has("data"))
                            return;
                        JSONObject msg = jsonObj.getJSONObject(("data"));
                        // beanData is read again here, when the response arrives, so the id passed
                        // on is the one stored at that moment.
                        addNewDiy(msg.toString(),beanData.getId(),"scan");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
            }
        });

    }

    /**
     * Decides whether the scanned sn belongs to a device the app already reaches. Without the IoT
     * link it needs a local connection and a match with the local machine SN ignoring case, so
     * "ab12" matches "AB12"; with the IoT link it asks the account's device list.
     */
    public boolean ipConnectJumpDevices(String pSn){

        if(!JGFlutterIotMsg.getInstance().getIotConnectState()){
          return DeviceManager.getInstance().isLocalConnect() && pSn.toLowerCase().equals(JGNetGlobal.getMachineSN().toLowerCase());
        }
        else {
            return JGManager.getInstance().isSnInSide(pSn);
        }
    }


    /**
     * Repairs a jkparam JSON value cut short in a scanned URL. The pattern takes everything from
     * "jkparam={" up to the next '&' or '#'. If that text lacks a closing brace, a quote is added
     * when the quote count is odd, then '}'. For a?jkparam={"sn":"A1 the three quotes give
     * {"sn":"A1"}. URLs without jkparam, or without '{' after it, come back unchanged.
     */
    public String fixJkparamJson(String url) {
        if (url == null || !url.contains("jkparam=")) return url;

        // 匹配jkparam=后的所有非&和#字符（包括可能不完整的json）
        Matcher matcher = Pattern.compile("jkparam=\\{[^#&]*").matcher(url);
        if (!matcher.find()) return url;

        String match = matcher.group();
        // 8 is the length of "jkparam=", so the remaining JSON text starts at '{'.
        String json = match.substring(8); // 去掉"jkparam="

        // 修复JSON
        if (!json.endsWith("}")) {
            // 确保引号闭合
            long quotes = json.chars().filter(ch -> ch == '"').count();
            if (quotes % 2 != 0) json += "\"";
            json += "}";
        }

        // 替换原URL中的jkparam部分
        String fixed = "jkparam=" + json;
        // Pattern.quote and Matcher.quoteReplacement stop braces, quotes and '$' in the JSON from
        // being read as regex syntax; only the first occurrence is replaced.
        return url.replaceFirst(Pattern.quote(match), Matcher.quoteReplacement(fixed));
    }


    /**
     * Turns a scanned code into a ScanCodeBean whose retType tells the caller what to do, and
     * carries out some navigation itself. Landing-page links carry Base64 JSON; other http links
     * without jkparam open in the webview; jkparam JSON drives url, login, connect and jump
     * handling; codes without jkparam are tried as plain JSON with an ip. Anything unmatched ends
     * with a toast and TYPE_RET_TOASET.
     */
    public ScanCodeBean parseScanCode(String rawCode) {
        Log.d("HomeScan", "JGInforTips.parseScanCode start raw=" + rawCode);
        // Every scan replaces the shared bean with a fresh one, so jumpPage and getTemplateCode
        // see only this scan's data.
        beanData = new ScanCodeBean();
        // 针对部分jkparam json 写法存在问题做下纠正
        String fixedUrl = JGInforTips.getInstance().fixJkparamJson(JGInforTips.toURLEncoded(rawCode));
        // The map comes from the URL-decoded, repaired text, and URLRequest lower-cases it, so
        // keys and values in the map are lower case while rawCode keeps its case.
        Map<String, String> map = JGInforTips.getInstance().URLRequest(fixedUrl);
        JGEventManager.getInstance().setSendUserEvent1051(fixedUrl);
        boolean hasJkparam = map.containsKey("jkparam");
        Log.d("HomeScan", "JGInforTips.parseScanCode fixedUrl=" + fixedUrl + ", hasJkparam=" + hasJkparam);

        // url 形式的跳转 jkparam 为 base64 包装的 json
        boolean isHttpStart = rawCode.startsWith("http://") || rawCode.startsWith("https://");
        // Only rawCode decides whether this is a web link; decoding and repair do not change that.
        if (isHttpStart) {
            try {
                // For landing links, jkparam is read through Uri, which keeps letter case, rather
                // than from the lower-cased map; Base64 text is case-sensitive.
                boolean isLandingJump = rawCode.startsWith(HTTPS_LAND_URL) || rawCode.startsWith(HTTP_LAND_URL);
                if (isLandingJump) {
                    String jkParam = Uri.parse(fixedUrl).getQueryParameter("jkparam");
                    Log.d("HomeScan", "base64 = " + jkParam);
                    // A missing parameter is decoded as an empty string. Bad Base64 throws
                    // IllegalArgumentException and bad JSON throws JSONException; both are caught
                    // below, and processing then continues with the jkparam branch.
                    String realValue = new String(Base64.decode(jkParam == null ? "" : jkParam, Base64.NO_WRAP), StandardCharsets.UTF_8);
                    Log.d("HomeScan", "realValue = " + realValue);
                    JSONObject object = new JSONObject(realValue);
                    String type = object.getString("type");
                    String jump = object.getString("jump");
                    // 仅处理 url 类型
                    if (TextUtils.equals(type, "url") && !TextUtils.isEmpty(jump)) {
                        // getString throws when proxy is missing, which also lands in the catch;
                        // only the value "1" turns the proxy on.
                        String proxy = object.getString("proxy");
                        boolean enableProxy = TextUtils.equals(proxy, "1");
                        beanData.setFullUrl(jump);
                        beanData.setEnableProxy(enableProxy);
                        beanData.setRetType(JGStringConfig.TYPE_OPEN_WEBVIEW);
                        return beanData;
                    }
                } else if (!hasJkparam) {
                    //无jkparam的http/https链接直接在应用内部webview打开
                    beanData.setFullUrl(rawCode);
                    beanData.setEnableProxy(false);
                    beanData.setRetType(JGStringConfig.TYPE_OPEN_WEBVIEW);
                    return beanData;
                }
            } catch (JSONException | IllegalArgumentException e) {
                // Parsing errors are only logged. The scan continues with the same map, so a
                // landing link with a bad payload still reaches the jkparam branch.
                Log.e("HomeScan", "JGInforTips.parseScanCode parse json error = " + e);
                e.printStackTrace();
            }
        }
        // 增加jkparam逻辑处理
        if (hasJkparam) {
            // 获取Jkparam对象
            String subparam = map.get("jkparam");
            Log.d("HomeScan", "JGInforTips.parseScanCode jkparam=" + subparam);
            if (!TextUtils.isEmpty(subparam)) {
                // Without any network the bean is returned with its retType untouched, after the
                // no-network toast.
                if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                    return beanData;
                }
                try {
                    // Fields missing from the JSON become "" or -1. An id that is present but not
                    // numeric, or an append that is not boolean, throws JSONException, which the
                    // catch below handles.
                    JSONObject json = new JSONObject(subparam);
                    // 扫到的ip，用于和机器进行连接
                    String ip = json.has("ip") ? json.getString("ip") : "";
                    // 扫到的sn，用于判断要连接的设备sn是否相同
                    String sn = json.has("sn") ? json.getString("sn") : "";
                    // 扫到后的跳转页面
                    String jump = json.has("jump") ? json.getString("jump") : "";
                    int id = json.has("id") ? json.getInt("id") : -1;
                    boolean append = json.has("append") && json.getBoolean("append");
                    beanData.setSn(sn);
                    beanData.setJump(jump);
                    beanData.setIp(ip);
                    beanData.setId(id);
                    Log.d("HomeScan", "JGInforTips.parseScanCode jsonFields ip=" + ip + ", sn=" + sn + ", jump=" + jump + ", id=" + id);
                    if (json.has("type")) {
                        String type = json.getString("type");
                        beanData.setType(type);

                        // url type: opens the full repaired URL in WebJumpActivity, with a source
                        // parameter appended when append is true, and tells the scan screen to
                        // finish. retType is left as it was.
                        if ("url".equals(type)) {
                            Bundle bu = new Bundle();
                            if (append) {
                                fixedUrl += "&source=jmgoapp";
                            }
                            bu.putString("h5_type", fixedUrl);
                            IntentUtils.getInstence().intent(WebJumpActivity.class, bu);
                            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SCAN_FINISH));
                            return beanData;
                        } else if ("login".equals(type)) {
                            // login type: hands the jump and the original raw code to the
                            // scan-login page.
                            beanData.setRetType(JGStringConfig.TYPE_RET_LOGIN);

                            Bundle bu = new Bundle();
                            bu.putString("SCAN_PARAM_JUMP", jump);
                            bu.putString("SCAN_PARAM_LOGIN", rawCode);
                            IntentUtils.getInstence().intent(JGScanLogin.class, bu);
                            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SCAN_FINISH));
                            return beanData;
                        } else if ("connect".equals(type)) {
                            // connect type with a valid ip: "cast" returns TYPE_RET_IP_CONNECT
                            // without navigating, and any other jump goes through tryConnectIp. An
                            // invalid ip falls through to the generic jump handling.
                            boolean isIp = Utils.isCorrectIp(ip);
                            Log.d("HomeScan", "JGInforTips.parseScanCode type=connect, isIp=" + isIp + ", ip=" + ip + ", sn=" + sn + ", jump=" + jump);
                            if (isIp) {
                                if (TextUtils.equals("cast", jump)) {
                                    beanData.setRetType(JGStringConfig.TYPE_RET_IP_CONNECT);
                                } else {
                                    tryConnectIp(beanData, ip, sn, jump);
                                    Log.d("HomeScan", "JGInforTips.parseScanCode after tryConnectIp retType=" + beanData.getRetType());
                                }
                                return beanData;
                            }
                        }
                    }
                    // Reached for jump-only codes and for types not handled above. A jump other
                    // than "device" opens at once. An empty or "device" jump is left to the
                    // caller, which can later call jumpPage("device") and pick up beanData's jump.
                    beanData.setRetType(JGStringConfig.TYPE_JUMP);
                    Log.d("HomeScan", "JGInforTips.parseScanCode set TYPE_JUMP jump=" + jump);
                    if (!"".equals(jump) && !"device".equals(jump)) {
                        JGInforTips.getInstance().jumpPage(jump);
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SCAN_FINISH));
                    }
                    return beanData;
                } catch (JSONException e) {
                    Log.e("HomeScan", "JGInforTips.parseScanCode jkparam json error", e);
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("HomeScan", "JGInforTips.parseScanCode no jkparam, try old json");
            // 旧逻辑
            try {
                JSONObject json = new JSONObject(rawCode);
                if (json.has("ip")) {
                    String ip = json.getString("ip");
                    if (Utils.isCorrectIp(ip)) {
                        tryConnectIp(beanData, ip, "nullsn", "");
                        return beanData;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Every path that did not return above ends here, including JSON errors and unknown
        // formats.
        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.please_qv));
        beanData.setRetType(JGStringConfig.TYPE_RET_TOASET);
        return beanData;
    }

    /**
     * Stores the ip and sets TYPE_RET_IP_CONNECT on both paths; the caller uses that ip to
     * connect. Only when ipConnectJumpDevices reports the sn as already reachable does it also
     * navigate, to the overlay page when jump is "overlay" and to the device page otherwise, and
     * finish the scan screen.
     */
    private void tryConnectIp(ScanCodeBean beanData, String ip, String sn,String jump) {
        Log.d("HomeScan", "JGInforTips.tryConnectIp enter ip=" + ip + " ,sn=" + sn+ " ,jump=" + jump);
        beanData.setIp(ip);
        boolean inside = JGInforTips.getInstance().ipConnectJumpDevices(sn);
        Log.d("HomeScan", "JGInforTips.tryConnectIp ipConnectJumpDevices=" + inside);
        if (inside) {
            beanData.setRetType(JGStringConfig.TYPE_RET_IP_CONNECT);
            Log.d("HomeScan", "JGInforTips.tryConnectIp retType=TYPE_RET_IP_CONNECT and jumpPage device");
            if (TextUtils.equals("overlay", jump)) {
                JGInforTips.getInstance().jumpPage("overlay");
            } else {
                JGInforTips.getInstance().jumpPage("device");
            }

            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SCAN_FINISH));
        } else {
            beanData.setRetType(JGStringConfig.TYPE_RET_IP_CONNECT);
            Log.d("HomeScan", "JGInforTips.tryConnectIp retType=TYPE_RET_IP_CONNECT only connect, jump=" + jump);
        }
    }

    /**
     * Builds the scanner configuration used by scan entry points; each call returns a new
     * QrConfig.
     */
    public QrConfig getCommonCfg() {


        QrConfig qrConfig = new QrConfig.Builder()
                .setCornerColor(Color.parseColor("#E42E30"))     //设置扫描框颜色
                .setLineColor(Color.parseColor("#E42E30"))            //设置扫描线颜色
                .setLineSpeed(2000)                       //设置扫描线速度
                .setScanType(1)                           //设置扫码类型
                .setScanViewType(0)                       //设置扫描框类型
                .setCustombarcodeformat(57)               //自定义条码格式
                .setIsOnlyCenter(false)                    //是否识别框中央的码（只对识别二维码有效）
                .setTitleBackgroudColor(Color.parseColor("#262020"))  //设置标题栏背景颜色
                .setTitleTextColor(Color.WHITE)           //设置标题栏字体颜色
                .setShowZoom(true)                        //是否开启系统缩放
                .setAutoZoom(true)                        //是否自动调整缩放
                .setFingerZoom(true)                      //是否开启双指缩放功能
                .setDoubleEngine(true)                   //是否开启双引擎识别
                .setScreenOrientation(1)                  // 设置扫码界面横屏或者竖屏
                .setLooperScan(false)                      // 设置连扫
                .setScanLineStyle(3)                      //设置扫描线样式
                .setAutoLight(true)                       //是否开启自动光线感应，自动开关闪光灯
                .setShowVibrator(true)                     //设置识别成功是否震动
                .create();
        return qrConfig;
    }

    /**
     * URL-decodes the text as UTF-8, so "a%3D1" becomes "a=1" and each '+' becomes a space. Null
     * or empty input, and any decoding failure, give an empty string.
     */
    public static String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            return "";
        }else {

            try {
                String str = new String(paramString);
                return URLDecoder.decode(str, "UTF-8");
            } catch (Exception localException) {
                localException.printStackTrace();
            }

            return "";
        }
    }
    private static String TruncateUrlPage(String strURL)
    {
        String strAllParam = null;
        String[] arrTemp = null;
        strURL = strURL.trim().toLowerCase();
        arrTemp = strURL.split("[?]");
        if (strURL.length() > 1 && arrTemp!=null && arrTemp.length>1)
        {
            if (arrTemp[1] != null)
            {
                strAllParam = arrTemp[1];
            }
        }

        return strAllParam;
    }

    /**
     * Parses the query string into a map, one entry per '&' piece. Each value is only the text
     * between the first and second '=': "jkparam=abc=" stores "abc" and "k=a=b" stores "a". A
     * piece with no '=' maps to "", and a later duplicate key overwrites an earlier one.
     */
    public Map<String, String> URLRequest(String URL)
    {
        Map<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit = null;

        String strUrlParam = TruncateUrlPage(URL);

        if (strUrlParam == null)
        {
            return mapRequest;
        }

        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit)
        {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            if (arrSplitEqual.length > 1)
            {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            }
            else
            {
                if (arrSplitEqual[0] != "")
                {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Opens the add-device guide Flutter route. Unlike openFlutter, it adds no NEW_TASK flag and
     * catches nothing, so the given context must be able to start activities directly.
     */
    public void openAccountGuide(Context context) {
        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("source","home");
        Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(BaseFlutterBoostActivity.class)
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                .destroyEngineWithActivity(false)
                .url("addDeviceGuide")
                .urlParams(dataMap)
                .build(context);
        context.startActivity(intent);
    }
    /**
     * Opens a URL in WebJumpActivity through the same h5_type extra that parseScanCode uses.
     */
    public void openWeb(String url) {

        Bundle bu = new Bundle();
        bu.putString("h5_type", url);
        IntentUtils.getInstence().intent(WebJumpActivity.class,bu);
    }

    /**
     * Writes the bytes to a .jpg named by timestamp under the app's external files folder, inserts
     * that file into MediaStore images, then asks the media scanner to index it. Errors from the
     * write or the insert are only printed, and the later steps still run. When external storage
     * is not mounted, a toast is shown and nothing is written.
     */
    public void saveImageToGallery(Context context, byte[] bmp) {

        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            ToastUtils.showShort(context.getResources().getString(R.string.needopen));
            return;
        }

        // 首先保存图片
        File mediaStorageDir = new File(context.getExternalFilesDir(null), "BarcodeBitmap");
        //没有文件夹就新建一个
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        // Milliseconds since the epoch keep names distinct for saves at least 1 ms apart.
        String fileName = System.currentTimeMillis() + ".jpg";
        File mediaFile = new File(mediaStorageDir, fileName);

        try (FileOutputStream outputStream = new FileOutputStream(mediaFile)) {
            outputStream.write(bmp, 0, bmp.length);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        //保存图片到相册
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), mediaFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //在相册文件夹显示最新图片
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
    }

    /**
     * Message codes for handler below; MSG_MAX_TRY_TIME is a retry count and MSG_DELAY_TIME a
     * delay in ms, not message codes.
     */
    private static final int MSG_CONNECT_BLE = 1;
    private static final int MSG_SCAN_DEVICE = 2;           // 扫描指定蓝牙设备
    private static final int MSG_MAX_TRY_TIME = 4;       // 最大尝试次数
    private static final int MSG_DELAY_TIME = 1000 * 5; //延迟时间   5秒

    private static final int MSG_DISMISS_DIALOG_PERMISSION = 3;
    /**
     * Auto-dismiss delays for the permission dialog: 300 000 ms after it is shown, or 1000 ms
     * after disMissPermissionDescDialog.
     */
    private static final int MSG_DISMISS_DIALOG_PERMISSION_DEFAULT_TIME = 5*60*1000; //销毁时间   5分钟
    private static final int MSG_DISMISS_DIALOG_PERMISSION_QUICK_TIME = 1000; //销毁时间   1秒


    private static final int MSG_CONNECT_DEVICE = 6;
    private static final int MSG_CONNECT_DEVICE_TIME = 1000;
    private static final int MSG_SCAN_DEVICE_TIME = 2000;

    private static final int MSG_WAIT_TYPE_TIME = 15000;
    /**
     * Window in ms within which a repeated press of the same key is not sent again; see
     * sendBleKey.
     */
    private static final int TIME_LIMIT_BLE = 80;//同一按键重复发送的最小间隔
    /**
     * Edge length in pixels of the square thumbnail sent with WeChat image shares.
     */
    private static final int THUMB_SIZE = 75;
    /**
     * Set true on CONNECTED and false on NORMAL by the connect-state listener.
     */
    private boolean isBleConnect = false;
    /**
     * Connect manager from BleManager, assigned in initBluetooth. sendBleKey, the write queue and
     * readCfgEvent dereference it, so initBluetooth must run first.
     */
    private BluetoothConnectManager connectManager=null;
    /**
     * MAC of the remote used for reconnects; startFlutterBleControl loads it from SPUtils after a
     * connection has stored it.
     */
    private String bleMAc="";
    /**
     * Loads the image with Glide asynchronously and shares it to WeChat once ready. setSceneType 1
     * targets a chat and 2 the timeline; any other value leaves the request's scene unset. The app
     * logo is scaled to a THUMB_SIZE square for the thumbnail, and the unscaled copy is recycled.
     */
    @SuppressLint("NewApi")
    public void sendImgWx(Context context,int setSceneType,String url){

        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // resource 是加载完成后的 Bitmap 对象
                //启动微信
                if (resource != null) {
                    try {
                        // The WeChat API object is created and registered on every share; a
                        // failure anywhere in this block is printed and nothing is sent.
                        IWXAPI wxApi = WXAPIFactory.createWXAPI(Objects.requireNonNull(context), "WX_APP_ID_PLACEHOLDER", true);
                        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
                        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.jmgo_logo);

                        WXImageObject wxImageObject = new WXImageObject(resource);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = wxImageObject;

                        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                        thumb.recycle();
                        msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);  // 设置缩略图

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = Utils.buildTransaction("img");
                        req.message = msg;

                        if (setSceneType == 1) {
                            //好友会话
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else if (setSceneType == 2) {
                            //朋友圈
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        wxApi.sendReq(req);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Shares a web-link card to WeChat with a title, a description and the app logo as thumbnail.
     * Scene values follow sendImgWx: 1 for a chat, 2 for the timeline. Unlike sendImgWx, nothing
     * here is caught, and the logo is used without scaling.
     */
    public void sendWx(Context context, int setSceneType,String url,String title,String content){

        IWXAPI wxApi = WXAPIFactory.createWXAPI(Objects.requireNonNull(context), "WX_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;// 给分享卡片加上标题
        msg.description = content;// 给分享卡片加上简介

        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.jmgo_logo);
        if (thumb != null) {
            // 把Bitmap转换为byte[]
            msg.thumbData = Utils.bmpToByteArray(thumb, true);  // 设置缩略图
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "jmgo";
        req.message = msg;
        // 设置场景，转发到朋友圈：WXSceneTimeline，转发给朋友：WXSceneSession
        if (setSceneType == 1) {
            //好友会话
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (setSceneType == 2) {
            //朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        wxApi.sendReq(req);
    }

    public void flutterDialog(HashMap<String,String> dialogCfg,MethodChannel.Result result ) {
        DialogUtil dialogUtil = new DialogUtil(FlutterBoost.instance().currentActivity(), R.style.DialogTheme);
        dialogUtil.setRight_btnColor(R.color.black);
        dialogUtil.setCanceledOnTouchOutside(false);
        String message="";

        if(dialogCfg.containsKey("title")){
            message = dialogCfg.get("title");
        }
        dialogUtil.setMessage(message);
        dialogUtil.setMessageTextSize(JGNetGlobal.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.sp_17));
        String left_btn = message;
        if(dialogCfg.containsKey("leftString")){
            left_btn = dialogCfg.get("leftString");
        }
        dialogUtil.setLeft_btn(left_btn);
        String right_btn;
        if(dialogCfg.containsKey("rightString")){
            right_btn = dialogCfg.get("rightString");
        }else{
            right_btn = left_btn;
        }
        dialogUtil.setRight_btn(right_btn);
        dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
            @Override
            public void leftBtnClick() {
                if (result != null) {
                    result.success("@left@");
                }
            }

            @Override
            public void rightBtnClick() {
                if (result != null) {
                    result.success("@right@");
                }

            }
        });

        dialogUtil.show();
    }

    /**
     * Returns true only when a context is given and the WeChat app reports being installed; any
     * exception counts as not installed.
     */
    public boolean isWeixinAvilible(Context context) {
        if (context == null){
            return false;
        }

        try {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
            if (wxApi != null && wxApi.isWXAppInstalled()) {
                        return true;
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps the network type code to the string sent to Flutter: 0 gives "no", 1 gives "wifi", and
     * every other value gives "wwan".
     */
    public String getNetType(int pnetType){
        String netType="wwan";
        switch (pnetType) {
            case 0:
                netType="no";
                break;
            case 1:
                netType="wifi";
                break;
            default:
                break;
        }
        JGDebugManager.getInstance().debugFlutterMsg("netStatetype getNetType="+ netType+"，netType="+pnetType);
        return netType;
    }

    /**
     * Starts a sequential upload of the picked media. The list is copied element by element, so
     * later changes by the caller do not affect the run, and the results of a previous run are
     * cleared. An empty list uploads nothing and never calls the callback.
     */
    public void setLocalUpload(List<MediaEntity> list) {
        uploadList.clear();
        localList.clear();
        for (int i = 0; i < list.size(); i++) {
            localList.add(list.get(i));
        }
        curProcessNum = 0;
        if (localList != null && localList.size() > 0) {
            Uri uri = localList.get(0).getUri();
            uploadPicture2OOS(uri);
        }
    }

    /**
     * Uploads one picture and chains the next one from the result callback, so uploads run one at
     * a time in list order. Success and failure both advance curProcessNum, but a failure adds
     * nothing to uploadList. With three items where the second fails, the callback gets a list of
     * two paths. The next step is posted to the main handler, so it runs on the main thread.
     */
    private void uploadPicture2OOS(Uri uri) {

        // The Uri is resolved to a file path, decoded to a Bitmap and turned into bytes by
        // Utils.bitMap2Byte before the upload.
        Bitmap pictureBitmap = BitmapFactory.decodeFile(FileUtil.getRealFilePathFromUri(JGNetGlobal.getApplicationContext(), uri));
        OOSUpload oosUpload = new OOSUpload();
        byte[] bmpData = Utils.bitMap2Byte(pictureBitmap);
        oosUpload.uploadData(JGNetGlobal.getApplicationContext(), bmpData, JGNetAddress.HOST_GET_ARWEN_OSS + "picture", "jmgoapp/wall/diy/picture/", false, new OOSUpload.UploadCallback() {
            @Override
            public void onSuccess(String paramString) {
                 ++ curProcessNum;
                uploadList.add(paramString);
                JGDebugManager.getInstance().debugFlutterMsg("uploadPicture2OOS onSuccess curProcessNum="+curProcessNum+",uploadList="+uploadList.toString());
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void run() {
                        // Once curProcessNum reaches the list size, the collected paths are
                        // delivered to the callback.
                        if(localList!=null && curProcessNum < localList.size()) {
                            Uri uri = localList.get(curProcessNum).getUri();
                            uploadPicture2OOS(uri);
                        }else{
                            if(callback!=null){
                                callback.onGetList(uploadList);
                            }
                        }
                    }
                });
            }
            @Override
            public void onFailure(String paramString) {
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.net_exception));
                ++ curProcessNum;
                JGDebugManager.getInstance().debugFlutterMsg("uploadPicture2OOS onFailure curProcessNum="+curProcessNum+",uploadList="+uploadList.toString());
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void run() {
                        if(localList!=null && curProcessNum < localList.size()) {
                            Uri uri = localList.get(curProcessNum).getUri();
                            uploadPicture2OOS(uri);
                        }else{
                            if(callback!=null){
                                callback.onGetList(uploadList);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the media list for a mana id and adds each usable entry to JGArwenManager; an entry
     * counts when its videoId is non-zero or it has a wall image URL. Missing fields default to 0
     * or "", and non-zero codes and failures are ignored.
     */
    public void getManaArwenInfo(String pManaId) {


        JGHttpRequest.getInstance().cancelTag("getManaArwenInfo");
        String url = JGNetAddress.HOST_MANA_INFO_LIST+pManaId;
        JGHttpRequest.getInstance().requestGet(url, null,new JGHttpRequest.RequestStringCallback() {

            @Override
            public void onSuccess(String url, String responseData) {
                try {
                    JSONObject jsonObj = new JSONObject(responseData);
                    int code = jsonObj.getInt("code");
                    if (code == 0) {
                        if (!jsonObj.isNull("data")) {
                            JSONArray arr = jsonObj.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject msg = arr.getJSONObject(i);

                                msg.optString("artistAvatar");
                                int videoId = 0;
                                int hasAudio=0;
                                String wallImageUrl = "";
                                String name = "";
                                String videoSmallImage="";

                                if (!msg.isNull("videoId")) {
                                    videoId = msg.getInt("videoId");
                                }
                                if (!msg.isNull("hasAudio")) {
                                    hasAudio = msg.getInt("hasAudio");
                                }
                                if (!msg.isNull("wallImageUrl")) {
                                    wallImageUrl = msg.getString("wallImageUrl");
                                }
                                if (!msg.isNull("name")) {
                                    name = msg.getString("name");
                                }
                                if (!msg.isNull("videoSmallImage")) {
                                    videoSmallImage = msg.getString("videoSmallImage");
                                }
                                if (videoId != 0 || !TextUtils.isEmpty(wallImageUrl)) {
                                    JGArwenManager.getInstance().addManaData(name, videoId, wallImageUrl,videoSmallImage,hasAudio);
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
            }
        });
    }

    //进入前的判断
    public boolean dewarpingRun(boolean isEdge,Context context) {

        // Returns true only when every check passes. Edge mode needs Wi-Fi and then a local
        // connection: without Wi-Fi the same-Wi-Fi dialog is shown, and without the connection the
        // connect page opens.
        if(isEdge){
            if (!JGManager.getInstance().isWifiConnected()) {
                JGInforTips.getInstance().showLocalWifiNeed(context);
                return false;
            } else {
                if (!DeviceManager.getInstance().isLocalConnect()) {
                    IntentUtils.getInstence().intent(ConnectDeviceActivity.class);
                    return false;
                }
            }
        }else{
            // When the dewarping command runs locally, both network and Wi-Fi are required first;
            // every non-edge case also requires a local connection.
            boolean localRun = JGArwenManager.getInstance().isDewarpingCmd();
            if(localRun){
                if (NetWorkMonitorManager.getAPNType(JGNetGlobal.getApplicationContext()) == 0
                        || !JGManager.getInstance().isWifiConnected()) {
                    JGInforTips.getInstance().showLocalWifiNeed(context);
                    return false;
                }
            }
            if (!DeviceManager.getInstance().isLocalConnect()) {
                IntentUtils.getInstence().intent(ConnectDeviceActivity.class);
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the process with killProcess on its own pid, then System.exit(0); context is not used.
     */
    public void exitApp(Context context,String flag){
        int i = android.os.Process.myPid();
        Log.d("jmgoexitapp",flag+" killProcess..");
        android.os.Process.killProcess(i);
        System.exit(0);
        Log.d("jmgoexitapp",""+flag+" end...");
    }
    /**
     * Reads a stored boolean, false when it was never written.
     */
    public boolean isAgreePrivacy(){
        SharedPreferences pref = JGNetGlobal.getApplicationContext().getSharedPreferences("isJmgoFirst", 0);
        boolean isUserAgreePrivacy = pref.getBoolean("isFirst", false);
        return isUserAgreePrivacy;
    }
    /**
     * Lets onCharacteristicRead open the control page only once per startFlutterBleControl call.
     */
    private boolean openFlutterControl=false;
    /**
     * Prepares the control page for the next device-info read: resets the once-only flag, reloads
     * the stored MAC and installs the GATT callback. The CONNECTED handler stores the MAC just
     * before calling this, so the reload picks up the new address.
     */
    public void startFlutterBleControl(){
        openFlutterControl=false;
        bleMAc = (String)SPUtils.get("TYPE_BLE_RANDOM_MAC","");
        readCfgEvent();;
    }



    /*
* 识别的数据
* K=键值为数字
* A=为1是按下 为0是抬起
* N=1 使用原生键值 不需要转换成数字
* */
    private int lastKeyCode=-1;
    /**
     * lastKeyCode and disTime remember the last sent press for the repeat filter in sendBleKey;
     * releases do not update them.
     */
    private long disTime = System.currentTimeMillis();
    /**
     * Time allowed for onCharacteristicWrite to arrive after a write is submitted; past it, the
     * queue is dropped and the connection reset.
     */
    private static final long BLE_WRITE_TIMEOUT_MS = 1000L;
    /**
     * Pending key writes in arrival order. An Android GATT client handles one write at a time, so
     * each write waits here until the previous one is confirmed.
     */
    private final ArrayDeque<BleKeyWrite> bleWriteQueue = new ArrayDeque<>();
    /**
     * Main-looper handler for write timeouts and the delayed reconnect.
     */
    private final Handler bleWriteHandler = new Handler(Looper.getMainLooper());
    /**
     * True from a submitted write until its callback, timeout or failure; read and written under
     * the instance lock.
     */
    private boolean bleWriteInProgress = false;
    /**
     * Raised on every submit, success, timeout and clear; a timeout acts only if the generation
     * still equals the one recorded when it was scheduled. A write submitted at generation 5
     * schedules a timeout for 5; its success raises the value to 6, so that timeout returns
     * without effect.
     */
    private long bleWriteGeneration = 0L;

    /**
     * One queued write: the target device address and the text payload.
     */
    private static final class BleKeyWrite {
        final String mac;
        final String data;

        BleKeyWrite(String mac, String data) {
            this.mac = mac;
            this.data = data;
        }
    }

    /**
     * Values the remote reports in its device-info characteristic; parseDeviceInfo fills it and
     * onCharacteristicRead passes the values to the control page.
     */
    public class DeviceInfo {
        private boolean isArwen = false;
        private boolean useNativeKeycode=false;
        private int volume=0;
        private String remoteVersion="";

        public boolean isArwen() {
            return isArwen;
        }

        public void setArwen(boolean arwen) {
            isArwen = arwen;
        }

        public boolean isUseNativeKeycode() {
            return useNativeKeycode;
        }

        public void setUseNativeKeycode(boolean useNativeKeycode) {
            this.useNativeKeycode = useNativeKeycode;
        }

        public int getVolume() {
            return volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        public String getRemoteVersion() {
            return remoteVersion;
        }

        public void setRemoteVersion(String remoteVersion) {
            this.remoteVersion = remoteVersion;
        }
    }

    /**
     * Address and name of the device the user last tapped. While a tap is pending, the
     * connect-state listener ignores CONNECTED events for other addresses. Both are cleared when
     * the control page opens or when mainPageStartBle runs.
     */
    private String pendingBleClickMac = "";
    private String pendingBleClickName = "";

    /**
     * Null becomes "", so the listener's emptiness checks treat it as no pending tap.
     */
    public void recordBleClickTrace(String name, String mac) {
        pendingBleClickName = name == null ? "" : name;
        pendingBleClickMac = mac == null ? "" : mac;
    }
    /**
     * Parses comma-separated key:value pairs. "A:1,N:0,R:300,V:8" gives arwen true, native
     * keycodes false, remote version "300" and volume 8. Pieces without exactly one ':' and
     * unknown keys are skipped. A non-numeric V throws NumberFormatException out of the method.
     */
    public DeviceInfo parseDeviceInfo(String deviceInfoStr) {
        DeviceInfo deviceInfo = new DeviceInfo();

        String[] attributes = deviceInfoStr.split(",");
        for (String attribute : attributes) {
            String[] keyValue = attribute.split(":");
            if (keyValue.length == 2) {
                String key = keyValue[0].trim();
                String value = keyValue[1].trim();

                switch (key) {
                    case "A":
                        deviceInfo.setArwen("1".equals(value));
                        break;
                    case "N":
                        deviceInfo.setUseNativeKeycode("1".equals(value));
                        break;
                    case "R":
                        deviceInfo.setRemoteVersion(value);
                        break;
                    case "V":
                        deviceInfo.setVolume(Integer.parseInt(value));
                        break;
                }
            }
        }

        return deviceInfo;
    }

    /**
     * Sends a key press (1) or release (0) to every connected remote and returns whether the key
     * was accepted. With nothing connected it starts a reconnect to the stored MAC and returns
     * false; any other action value also returns false. initBluetooth must have set connectManager
     * first.
     */
    public boolean sendBleKey(int keyCode,int keyAction){
        BtnUtils.getVibrator(JGNetGlobal.getApplicationContext());



        //连接中断时重新连接
        List<BluetoothDevice> connectedDevices = connectManager.getConnectedDevice();
        if(connectedDevices.size() == 0){
            reconnectBle();
            return false;
        }

        if(keyAction != 0 && keyAction != 1) {
            return false;
        }


        long nowTime = System.currentTimeMillis();
        // A press of the same key within 80 ms of the last recorded press is dropped but still
        // reports true. Key 19 pressed at 1000 ms and again at 1050 ms is skipped (50 ≤ 80);
        // pressed again at 1090 ms it is sent. Releases always pass.
        if(keyAction != 0 && (nowTime-disTime <= TIME_LIMIT_BLE && lastKeyCode == keyCode)) {
            //同一按键短时间内重复按下不再发送
            return true;
        }

        if(keyAction == 1) {
            lastKeyCode=keyCode;
            disTime=nowTime;
        }
        // Queues one write per connected device; the shared queue sends them one after another.
        for(int i = 0; i<connectedDevices.size();i++) {
            BluetoothDevice device = connectedDevices.get(i);
            String address = device.getAddress();
            LogUtil.d("bledebug  sendBleKey mac=" + address);
            enqueueBleWrite(address, keyCode, keyAction);
        }
        return true;
    }

    /**
     * Does nothing until a MAC has been stored.
     */
    private void reconnectBle() {
        if(!TextUtils.isEmpty(bleMAc)) {
            BleManager.getConnectManager(JGNetGlobal.getApplicationContext()).connect(bleMAc);
        }
    }

    /**
     * The payload is plain text; key 19 pressed becomes "K:19,A:1".
     */
    private synchronized void enqueueBleWrite(String mac, int keyCode, int keyAction) {
        bleWriteQueue.offer(new BleKeyWrite(mac, "K:" + keyCode + ",A:" + keyAction));
        writeNextBleCharacteristic();
    }

    /**
     * Submits the head of the queue unless a write is still waiting for its callback. A missing
     * GATT, service or characteristic, or a refused write, drops the whole queue and resets the
     * connection rather than trying the next item. A submitted write starts the timeout.
     */
    private synchronized void writeNextBleCharacteristic() {
        if (bleWriteInProgress) {
            return;
        }

        BleKeyWrite pendingWrite = bleWriteQueue.poll();
        if (pendingWrite == null) {
            return;
        }

        // The GATT is looked up by the queued address, while resetBleConnection acts on the stored
        // MAC.
        BluetoothGatt gatt = connectManager.getBluetoothGatt(pendingWrite.mac);
        if (gatt == null || gatt.getService(ParcelUuid.fromString(JGStringConfig.BLE_SERVICE_UUID).getUuid()) == null) {
            handleBleWriteFailure("gatt or service unavailable");
            return;
        }

        BluetoothGattCharacteristic controlCharacter = getControlCharacteristic(gatt);
        if (controlCharacter == null) {
            handleBleWriteFailure("control characteristic unavailable");
            return;
        }

        String currentKey = pendingWrite.data;
        controlCharacter.setValue(currentKey.getBytes(StandardCharsets.UTF_8));
        boolean writeSubmitted = gatt.writeCharacteristic(controlCharacter);
        if (!writeSubmitted) {
            handleBleWriteFailure("writeCharacteristic returned false");
            return;
        }

        bleWriteInProgress = true;
        // The generation captured here identifies this write for its timeout.
        long generation = ++bleWriteGeneration;
        LogUtil.d("bledebug queued sendBleKey=" + currentKey);
        bleWriteHandler.postDelayed(() -> handleBleWriteTimeout(generation), BLE_WRITE_TIMEOUT_MS);
    }

    /**
     * Called from the write callback: clears the in-progress mark and sends the next queued write;
     * a success with nothing in progress is ignored.
     */
    private synchronized void handleBleWriteSuccess() {
        if (!bleWriteInProgress) {
            return;
        }

        bleWriteInProgress = false;
        // Raising the generation makes the pending timeout of the finished write do nothing.
        bleWriteGeneration++;
        writeNextBleCharacteristic();
    }

    /**
     * Acts only if the timed-out write is still the current one; the queue is cleared under the
     * lock, and the reconnect runs after the lock is released.
     */
    private void handleBleWriteTimeout(long generation) {
        synchronized (this) {
            if (!bleWriteInProgress || generation != bleWriteGeneration) {
                return;
            }

            bleWriteInProgress = false;
            bleWriteGeneration++;
            bleWriteQueue.clear();
        }

        LogUtil.d("bledebug sendBleKey failed: write callback timeout");
        resetBleConnection();
    }

    /**
     * Called from writeNextBleCharacteristic and from a failed write callback; it clears the queue
     * and state, then resets the connection.
     */
    private void handleBleWriteFailure(String reason) {
        clearBleWriteState();
        LogUtil.d("bledebug sendBleKey failed: " + reason);
        resetBleConnection();
    }

    private synchronized void clearBleWriteState() {
        bleWriteInProgress = false;
        bleWriteGeneration++;
        bleWriteQueue.clear();
    }

    /**
     * Disconnects the stored MAC and reconnects 300 ms later on the main looper; with no stored
     * MAC it does nothing.
     */
    private void resetBleConnection() {
        if (TextUtils.isEmpty(bleMAc)) {
            return;
        }

        connectManager.disconnect(bleMAc);
        bleWriteHandler.postDelayed(() -> connectManager.connect(bleMAc), 300L);
    }

    /**
     * Its only caller checks first that the service exists; without the service this chain would
     * throw NullPointerException.
     */
    private BluetoothGattCharacteristic getControlCharacteristic(BluetoothGatt gatt) {
        return gatt
                .getService(ParcelUuid.fromString(JGStringConfig.BLE_SERVICE_UUID).getUuid())
                .getCharacteristic(ParcelUuid.fromString(JGStringConfig.CONTROL_CHARACTER_UUID).getUuid());
    }
    /**
     * Counts how many times addBleLister has run.
     */
    private int bleListenerAddCount=0;
    private ConnectStateListener bleConnectStateListener=null;
    /**
     * Replaces the connect-state listener, removing the previous one first so repeated calls keep
     * only one listener registered.
     */
    public void addBleLister(){

        //移除旧的listener
        BluetoothConnectManager connectManger = BleManager.getConnectManager(JGNetGlobal.getApplicationContext());
        if (bleConnectStateListener!=null){
            connectManger.removeConnectStateListener(bleConnectStateListener);
        }
        bleListenerAddCount++;
        bleConnectStateListener = new ConnectStateListener() {
            @Override
            public void onConnectStateChanged(String address, ConnectState state) {
                switch (state) {
                    case CONNECTING:
                        JGDebugManager.getInstance().debugLog("bledebug addBleLister connectble CONNECTING address="+address);
                        break;
                    case CONNECTED:
                        JGDebugManager.getInstance().debugLog("bledebug addBleLister connectble CONNECTED address="+address);

                        // 忽略旧连接的回调
                        if (TextUtils.isEmpty(objDeviceName)&& !TextUtils.isEmpty(pendingBleClickMac) && !TextUtils.equals(pendingBleClickMac, address)) {
                            // Skipped when connecting by tap rather than by name and the event is
                            // for an address other than the tapped one, so a late callback from an
                            // older connection does not take over.
                            Log.w("TestBle", "ignore connected callback, callbackAddress=" + address + ", pendingBleClickMac=" + pendingBleClickMac);
                            break;
                        }
                        // Stops the MSG_CONNECT_BLE retries and the scan before marking the device
                        // connected.
                        handler.removeMessages(MSG_CONNECT_BLE);
                        JGInforTips.getInstance().stopScanBle();
                        setBleDevicesConnect(true);
                        JGInforTips.getInstance().dismissLoading();
                        //mac 存在这里 并且 打开控制页面
                        SPUtils.put("TYPE_BLE_RANDOM_MAC", address);
                        // The MAC must be stored before this call because startFlutterBleControl
                        // reads it back from SPUtils.
                        JGInforTips.getInstance().startFlutterBleControl();
                        EventChannelManager.syscfgChange();
                        break;
                    case NORMAL:
                        JGDebugManager.getInstance().debugLog("bledebug addBleLister connectble NORMAL address="+address);

                        // Marks the device disconnected for name-based connects, when no tap is
                        // pending, or when the tapped address itself disconnects; events for other
                        // addresses are ignored.
                        if ( !TextUtils.isEmpty(objDeviceName) ||
                                TextUtils.isEmpty(pendingBleClickMac) ||
                                TextUtils.equals(pendingBleClickMac, address)
                        ) {
                            setBleDevicesConnect(false);
                            EventChannelManager.syscfgChange();
                        }

                        break;
                }
            }
        };
        connectManger.addConnectStateListener(bleConnectStateListener);

    }

    /**
     * Installs the GATT callback. On disconnect it clears the write queue and reconnects the
     * stored MAC; after service discovery it reads the device-info characteristic; that read opens
     * the control page; write callbacks drive the key queue.
     */
    private void readCfgEvent(){
        connectManager.setBluetoothGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                String gattAddress = (gatt != null && gatt.getDevice() != null) ? gatt.getDevice().getAddress() : "null";
                Log.d("TestBle", "readCfgEvent onConnectionStateChange, status=" + status + ", newState=" + newState + ", gattAddress=" + gattAddress + ", bleMAc=" + bleMAc + ", pendingBleClickMac=" + pendingBleClickMac);
                // 2 is BluetoothProfile.STATE_CONNECTED, so any other state triggers a reconnect
                // to bleMAc.
                if (newState != 2 ) {
                    clearBleWriteState();
                    Log.d("TestBle", "readCfgEvent reconnect, targetBleMac=" + bleMAc + ", gattAddress=" + gattAddress);
                    connectManager.connect(bleMAc);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                String gattAddress = (gatt != null && gatt.getDevice() != null) ? gatt.getDevice().getAddress() : "null";
                Log.d("TestBle", "onServicesDiscovered, status=" + status + ", gattAddress=" + gattAddress + ", bleMAc=" + bleMAc + ", pendingBleClickMac=" + pendingBleClickMac);
                // Searches only the first service with the expected UUID and requests a single
                // read; the result arrives in onCharacteristicRead.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (service.getUuid().equals(ParcelUuid.fromString(JGStringConfig.BLE_SERVICE_UUID).getUuid())) {
                            BluetoothGattCharacteristic deviceInfoCharacter = service.getCharacteristic(ParcelUuid.fromString(JGStringConfig.DEVICE_INFO_CHARACTER_UUID).getUuid());

                            if (deviceInfoCharacter != null) {
                                Log.d("TestBle", "found device info characteristic, gattAddress=" + gattAddress);
                                boolean readSubmitted = gatt.readCharacteristic(deviceInfoCharacter);
                                if(readSubmitted) {
                                    LogUtil.d("TestBle  success.. readCfgEvent=");
                                }else{
                                    LogUtil.d("TestBle . FALE. readCfgEvent=" );
                                }
                            } else {
                                Log.w("TestBle", "device info characteristic missing, gattAddress=" + gattAddress);
                            }
                            return;
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                String gattAddress = (gatt != null && gatt.getDevice() != null) ? gatt.getDevice().getAddress() : "null";
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    UUID uuid = characteristic.getUuid();
                    if (uuid.equals(UUID.fromString(JGStringConfig.DEVICE_INFO_CHARACTER_UUID))) {
                        byte[] keyValue = characteristic.getValue();
                        String value = new String(keyValue, StandardCharsets.UTF_8);
                        DeviceInfo deviceInfo = JGInforTips.getInstance().parseDeviceInfo(value);
                        Log.d("TestBle", "characteristic belongs to gattAddress=" + gattAddress + ", pendingBleClickMac=" + pendingBleClickMac + ", bleMAc=" + bleMAc);
                        // Stops repeated reads, for example after a reconnect, from opening the
                        // page again until startFlutterBleControl resets the flag.
                        if (!openFlutterControl) {
                            openFlutterControl = true;
                            HashMap<String, Object> dataMap = new HashMap<>();
                            dataMap.put("supportArwen", deviceInfo.isArwen);
                            // Fallback version used when remoteVersion is empty or not numeric.
                            int version = 265;
                            try {
                                version = Integer.parseInt(deviceInfo.remoteVersion);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            dataMap.put("remoteVersion", version);
                            dataMap.put("volume", deviceInfo.getVolume());
                            Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(DiyFlutterBoostActivity.class)
                                    .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                                    .destroyEngineWithActivity(false)
                                    .url("bluetoothControlPage")
                                    .urlParams(dataMap)
                                    .build(JGNetGlobal.getApplicationContext());
                            // The application context is not an activity, so NEW_TASK is required
                            // to start the page.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            JGNetGlobal.getApplicationContext().startActivity(intent);
                            // Clearing the tap trace lets later CONNECTED and NORMAL events from
                            // any address be handled again.
                            pendingBleClickMac = "";
                            pendingBleClickName = "";
                        }
                        Log.d("TestBle", "Read device info data: " + value);
                    } else {
                        Log.w("TestBle", "Unknown characteristic UUID: " + uuid);
                    }
                } else {
                    Log.e("TestBle", "Characteristic read failed with status: " + status);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Only control-characteristic writes belong to the key queue; other writes are
                // ignored.
                if (!characteristic.getUuid().equals(UUID.fromString(JGStringConfig.CONTROL_CHARACTER_UUID))) {
                    return;
                }

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    JGInforTips.getInstance().handleBleWriteSuccess();
                } else {
                    JGInforTips.getInstance().handleBleWriteFailure("onCharacteristicWrite status=" + status);
                }
            }
        });
    }
    //检测蓝牙连接
    public int isBleDevicesConnect(){
        //蓝牙是否连接

        if(DeviceManager.getInstance().isLocalConnect() || JGFlutterIotMsg.getInstance().getIotConnectState()){
            // Returns 0 when Wi-Fi or IoT already reaches a device, -1 before initBluetooth, 1
            // when the periodic scan check last found the target, and -1 otherwise; isBleConnect
            // is not consulted.
            JGDebugManager.getInstance().debugLog("bledebug flushble isLocalConnect=true getIotConnectState=true");
            return 0;
        }
        if(connectManager==null){
            JGDebugManager.getInstance().debugLog("bledebug flushble connectManager==null");
            return  -1;
        }
        if(bFind){
            JGDebugManager.getInstance().debugLog("bledebug flushble bFind="+bFind);
            return 1;
        }


        JGDebugManager.getInstance().debugLog("bledebug flushble final -1");
        return  -1;

    }
    public void setBleDevicesConnect(boolean pboolean){
        this.isBleConnect = pboolean;
    }



    /**
     * startScanBle and stopScanBle do nothing until initBluetooth has created the scan manager.
     */
    public void startScanBle(){
        if(localScanManager==null){
            return ;
        }
        localScanManager.startScanNow();
    }


    public void stopScanBle(){
        if(localScanManager==null){
            return ;
        }
        localScanManager.stopCycleScan();
    }

    public BluetoothScanManager getBleScanManager(){
        return localScanManager;
    }


    private BluetoothScanManager localScanManager=null;
    /**
     * Must run before any BLE control. The scan manager is created once, with a filter on the
     * service UUID; the listener is re-added and a scan is started on every call.
     */
    public void initBluetooth(){


        //初始化
        connectManager = BleManager.getConnectManager(JGNetGlobal.getApplicationContext());
        if(localScanManager==null){
            localScanManager = BleManager.getScanManager(JGNetGlobal.getApplicationContext());
            //设置扫描过滤器
            localScanManager.addScanFilterCompats(new ScanFilterCompat.Builder().setServiceUuid(ParcelUuid.fromString(JGStringConfig.BLE_SERVICE_UUID)).build());
            localScanManager.setScanOverListener(new ScanOverListener() {
                @Override
                public void onScanOver() {

                    LogUtil.d("bledebug .. onScanOver");

                }
            });
        }


        BleManager.getConnectManager(JGNetGlobal.getApplicationContext()).setServiceUUID(JGStringConfig.BLE_SERVICE_UUID);

        addBleLister();
        startScanBle();

    }


    /**
     * Drops the first byte and decodes the rest as UTF-8; null data or data of one byte gives "".
     * Bytes {0x01,'T','V'} give "TV".
     */
    private String parseManufacturerData(byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length <= 1) {
            return "";
        }

        String manufacturerDataValue = new String(Arrays.copyOfRange(manufacturerData, 1, manufacturerData.length), StandardCharsets.UTF_8);
        Log.d("ManufacturerData", "Parsed Data: " + manufacturerDataValue);
        return manufacturerDataValue;
    }
    private static final int MANUFACTURER_SPECIFIC_DATA_PREFIX = 0x88;//厂商数据的厂商ID

    /**
     * Looks up manufacturer data under the ID in MANUFACTURER_SPECIFIC_DATA_PREFIX and decodes it
     * with parseManufacturerData.
     */
    public String parseScanRecord(ScanResultCompat result){
        byte[] manufacturerData = result.getScanRecord().getManufacturerSpecificData(MANUFACTURER_SPECIFIC_DATA_PREFIX);
        return parseManufacturerData(manufacturerData);
    }

    public static ConcurrentHashMap<String, RemoteDevice> getBleDevicesList() {
        return bleDevicesList;
    }

    /**
     * Devices seen while scanning, keyed by MAC. ConcurrentHashMap lets scan callbacks write while
     * the handler iterates and removes entries.
     */
    private static ConcurrentHashMap<String, RemoteDevice> bleDevicesList = new ConcurrentHashMap<>();


    /**
     * Inserts or replaces the entry for rd.mac, which together act as one put, then purges stale
     * entries.
     */
    public void checkBleDeviceTimeOut(RemoteDevice rd){
        if(getBleDevicesList().containsKey(rd.mac)){
            getBleDevicesList().replace(rd.mac,rd);
        }else {
            getBleDevicesList().put(rd.mac,rd);
        }
        cleanTimeOutBleDevices();
    }
    /**
     * Removes devices whose recordTime is more than MAX_TIME_OUT_DEVICES old. With now at 32000
     * ms, a device recorded at 1000 ms (31000 ms old) is removed, and one recorded at 2000 ms
     * (exactly 30000 ms old) stays.
     */
    public void cleanTimeOutBleDevices() {
        long nowTime = System.currentTimeMillis();
        Iterator<Map.Entry<String, RemoteDevice>> iterator = getBleDevicesList().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, RemoteDevice> entry = iterator.next();
            RemoteDevice rd = entry.getValue();
            if (nowTime - rd.recordTime > MAX_TIME_OUT_DEVICES) {
                iterator.remove();
                Log.d("bledebug", "delTimeOutBleDevices: " + rd.mac);
            }
        }
    }

    /**
     * Target name for a connect started from mainPageStartBle. A non-empty value marks a
     * name-based connect, which changes how the connect-state listener filters events.
     */
    private String objDeviceName="";
    /**
     * Begins a name-based connect: clears the tap trace and the retry count, shows a cancelable
     * loading dialog on the current Flutter activity, scans, closes all current connections and
     * re-adds the listener. The first connect attempt runs from the handler 5 s later.
     */
    public void mainPageStartBle(String deviceName){
        JGDebugManager.getInstance().debugLog("bledebug mainPageStartBle connectble deviceName="+deviceName);
        pendingBleClickMac = "";
        pendingBleClickName = "";
        curTryTime=0;
        showLoading(FlutterBoost.instance().currentActivity(),JGNetGlobal.getApplicationContext().getString(R.string.connectting),true);
        JGInforTips.getInstance().startScanBle();
        BleManager.getConnectManager(JGNetGlobal.getApplicationContext()).closeAll();
        JGInforTips.getInstance().addBleLister();
        JGInforTips.getInstance().objDeviceName=deviceName;
        handler.removeMessages(MSG_CONNECT_BLE);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CONNECT_BLE), MSG_DELAY_TIME);
    }



    /**
     * Number of MSG_CONNECT_BLE rounds in the current connect attempt.
     */
    private int curTryTime=0;


    /**
     * Runs on the main looper, so the retry counter, bFind and the dialogs it touches all change
     * on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CONNECT_BLE) {
                // Allows up to MSG_MAX_TRY_TIME rounds, 5 s apart, each calling connectDeviceName.
                // Started at t=0, tries run at 5, 10, 15 and 20 s; at 25 s the count reaches 5,
                // the loading dialog closes and the loop stops. A CONNECTED event removes the
                // message earlier.
                curTryTime++;
                if (curTryTime > MSG_MAX_TRY_TIME) {
                    dismissLoading();
                    //移除循环监听
                    handler.removeMessages(MSG_CONNECT_BLE);
                    curTryTime = 0;
                } else {
                    connectDeviceName();
                    handler.removeMessages(MSG_CONNECT_BLE);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_CONNECT_BLE), MSG_DELAY_TIME);
                }
            } else if (msg.what == MSG_SCAN_DEVICE) {
                // Periodic check every 5 s: purges stale devices, then sets bFind from whether a
                // device matching scanDeviceName is listed and notifies Flutter. If none matches,
                // bFind is cleared only while no BLE or local connection exists. The message
                // reschedules itself, so the check keeps running once started.
                cleanTimeOutBleDevices();
                lastFindTime = 0;
                boolean bListContainDevice = false;
                for (Map.Entry<String, RemoteDevice> entry : getBleDevicesList().entrySet()) {
                    RemoteDevice d = entry.getValue();
                    // A listed name matches when it equals the target or is contained in it, so
                    // target "Room-TV-01" matches device "Room-TV". An empty device name matches
                    // any target, since every string contains "".
                    if (d.name.equals(scanDeviceName) || scanDeviceName.contains(d.name)) {//模糊匹配  或者 局部包含 全称...
                        bFind = true;
                        lastFindTime = System.currentTimeMillis();
                        bListContainDevice = true;
                        if(!DeviceManager.getInstance().isLocalConnect()) {
                            EventChannelManager.syscfgChange();
                        }
                        break;
                    }
                }
                if (!bListContainDevice) {
                    if (connectManager != null) {
                        if (!connectManager.isAlreadyConnect()) {
                            if (!DeviceManager.getInstance().isLocalConnect()) {
                                bFind = false;
                                EventChannelManager.syscfgChange();
                            }
                        }
                    }
                }
                handler.removeMessages(MSG_SCAN_DEVICE);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_SCAN_DEVICE), MSG_DELAY_TIME);
            } else if (msg.what == MSG_DISMISS_DIALOG_PERMISSION){
                handler.removeMessages(MSG_DISMISS_DIALOG_PERMISSION);
                disMissDescDialog();
            } else if(msg.what == MSG_CONNECT_DEVICE){
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_JUMP_DEVICE));
            }
        }
    };

    //连接指定名字的蓝牙
    private boolean connectDeviceName(){
        // Connects to the first listed device whose name matches objDeviceName by the same rule as
        // the scan check; with several matches, map iteration order decides which one. Returns
        // whether a match was found.
        boolean isContain = false;
        for (Map.Entry<String, RemoteDevice> entry : getBleDevicesList().entrySet()) {
            RemoteDevice d = entry.getValue();
            if (d.name.equals(objDeviceName) || objDeviceName.contains(d.name)) {//模糊匹配  或者 局部包含 全称...
                JGDebugManager.getInstance().debugLog("bledebug connectDeviceName connectble objDeviceName="+objDeviceName);
                BleManager.getConnectManager(JGNetGlobal.getApplicationContext()).connect(d.mac);
                isContain=true;
                break;
            }
        }
        return isContain;
    }


    /*
* 指定搜索的设备名称
* */
    private String scanDeviceName="";

    /**
     * Whether the periodic scan check last found the target; isBleDevicesConnect reads it.
     */
    private boolean bFind=false;

    /**
     * Time of the last match in the scan check; it is reset to 0 at the start of each check.
     */
    private long lastFindTime=0;
    private long maxFindTime=10*1000;

    /**
     * Sets the name the periodic check looks for and starts the check after 5 s, replacing any run
     * already scheduled.
     */
    public void startBleDeviceConnectScan(String deviceName){

        lastFindTime=System.currentTimeMillis();
        scanDeviceName = deviceName;
        handler.removeMessages(MSG_SCAN_DEVICE);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SCAN_DEVICE),MSG_DELAY_TIME);
    }



    private String curConnectIp="";

    public String getCurConnectIp() {
        return curConnectIp;
    }

    public void setCurConnectIp(String curConnectIp) {
        this.curConnectIp = curConnectIp;
    }

    /**
     * Returns the scan target name set by startBleDeviceConnectScan.
     */
    public String getCurObjDevices(){
        return scanDeviceName;
    }

    DialogPermissionDesc dialogPermissionUtil=null;

    /**
     * Shows a permission explanation dialog, closing any earlier one, and schedules its automatic
     * dismissal 5 minutes later.
     */
    public void popPermissionDesc(Context pascont, String pTitle, String pMessage) {



        handler.removeMessages(MSG_DISMISS_DIALOG_PERMISSION);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_DISMISS_DIALOG_PERMISSION), MSG_DISMISS_DIALOG_PERMISSION_DEFAULT_TIME);
        disMissDescDialog();
        dialogPermissionUtil = new DialogPermissionDesc(pascont, R.style.DialogTheme);
        dialogPermissionUtil.setTitle(pTitle);
        dialogPermissionUtil.setMessage(pMessage);

        dialogPermissionUtil.show();
    }

    /**
     * Closes the dialog after 1 s rather than at once, replacing the 5-minute timer.
     */
    public void disMissPermissionDescDialog() {
        handler.removeMessages(MSG_DISMISS_DIALOG_PERMISSION);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_DISMISS_DIALOG_PERMISSION), MSG_DISMISS_DIALOG_PERMISSION_QUICK_TIME);
    }


    /**
     * Dismisses the dialog if it is showing. The finally block drops the reference even when
     * dismiss throws, so the next popPermissionDesc starts fresh.
     */
    public void disMissDescDialog() {
        if (dialogPermissionUtil != null) {

            try {
                if (dialogPermissionUtil.isShowing()) {
                    dialogPermissionUtil.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                dialogPermissionUtil = null;
            }
        }
    }

}
