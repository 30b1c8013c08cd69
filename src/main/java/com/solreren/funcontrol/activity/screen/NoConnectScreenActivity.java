/*
 * Mirrors the phone screen to a receiver chosen by tapping an NFC tag. Discovery results are
 * merged into JGKongGlobal's shared device map, keyed by uid. onNewIntent reads a uid from the tag
 * and looks it up in that map. If the device is there, mirroring starts at once. Otherwise a
 * handler retries every 500 ms, and a second handler loop redraws the connected or disconnected
 * layout every 2 s. An empty tag or uid, an empty discovery result, or the add button opens a
 * bottom dialog that hands the chosen device to WriteNfcInfoActivity.
 */
package com.solreren.funcontrol.activity.screen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.MyGridLayoutManager;
import com.solreren.funcontrol.activity.adapter.NfcInfoAdapter;
import com.solreren.funcontrol.activity.base.BaseNfcActivity;
import com.solreren.funcontrol.activity.global.JGKongGlobal;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.happysdk.JGHpplayManager;
import com.solreren.manager.JGEventManager;
import com.solreren.uicommon.utils.AnimationsContainer;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.NfcUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoConnectScreenActivity extends BaseNfcActivity implements View.OnClickListener,
        JGHpplayManager.HappyDelegate,
        Drawable.Callback{
    /**
     * Shown while not mirroring. out_layout is its opposite; showConnect and showDisConnect always
     * flip the two together.
     */
    private LinearLayout tip_layout;
    private LinearLayout out_layout;
    private LinearLayout add_layout;
    private ImageView nfc_screening_bg;
    private WifiBroadh wifiReceiver;
    /**
     * Uid taken from the last tag that was read, compared by connect() with the keys of the shared
     * device map. It is reset to empty on every new tag, so an unreadable tag never reuses the
     * previous target.
     */
    private String uid = "";
    private NfcInfoAdapter nfcInfoAdapter;
    private AnimationDrawable mAnimationDrawable=null;
    /**
     * Frame animation drawn into nfc_bg; it is started in onCreate and onRestart and stopped in
     * onStop.
     */
    private AnimationsContainer.FramesSequenceAnimation anim;
    private ImageView nfc_bg;

    /**
     * Copy of the shared device map's values, rebuilt by initList. It also backs the dialog
     * adapter, so an adapter position indexes straight into this list.
     */
    private List<LelinkServiceInfo> listdata = new ArrayList<>();
    /**
     * Counts failed lookups in the retry loop; it runs from 0 up to MAX_TRY_NUM, then goes back to
     * 0.
     */
    private int countNum = 0;

    /**
     * Message code and period, in ms, of the loop that redraws the layout from the manager's
     * connection flag.
     */
    private static final int CONNECT_STATUS_FRESH = 2;
    private static final int CONNECT_STATUS_FRESH_TIME = 2000;

    /**
     * Message code and period, in ms, of the loop that retries connect() until the tag's uid shows
     * up.
     */
    private static final int CONNECT_WAIT_MSG = 1;
    private static final int CONNECT_WAIT_MSG_TIME = 500;

    /**
     * With the 500 ms retry period, countNum climbs 0 to 6 and the toast fires on the 7th failed
     * lookup, so about every 3.5 s while the device stays missing.
     */
    private static int MAX_TRY_NUM = 6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connect_screen);
        // nfc_bg must be looked up before initView, because freshStatusConnect called from there
        // toggles its visibility.
        nfc_bg = findViewById(R.id.nfc_bg);
        anim  = AnimationsContainer.getInstance(R.array.loading_anim, 60).createProgressDialogAnim(NoConnectScreenActivity.this,nfc_bg);
        anim.start();

        initView();
    }

    //NFC进入该界面条用该方法进行连接屏幕
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            //获取tag
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // A failure anywhere in reading or parsing is caught below and only logged, so a bad
            // tag leaves the screen as it was.
            Ndef ndef = Ndef.get(tag);
            //获取内存内容
            String resultStr = NfcUtil.readNfcTag(intent);
            JGEventManager.getInstance().setSendUserEvent1028();
            uid = "";
            // Drops any retry left from a previous tag, so only the new uid is polled for.
            mHandler.removeMessages(CONNECT_WAIT_MSG);
            // Empty tag: logs the event with 2 and opens the device chooser, so the user can link
            // this tag.
            if (resultStr == null||"".equals(resultStr)) {
                JGEventManager.getInstance().setSendUserEvent1030(2);
                getrelation();
            } else {
                // The tag is expected to hold the uid followed by a space, the form
                // WriteNfcInfoActivity writes. For example, "abc123   " gives i = 6 and uid
                // "abc123".
                int i = resultStr.indexOf(" ");
                if (i != -1) {
                    uid = resultStr.substring(0, i);
                    if(!"".equals(uid)) {
                        // Re-registers both SDK listeners and restarts browsing, since an earlier
                        // connectDevices call stopped it.
                        startScan();
                        countNum = 0;
                        ToastUtils.showShort(getString(R.string.find_obj));

                        int num = 0;
                        // First lookup is immediate; connectDevices also cancels the retry
                        // message.
                        for (Map.Entry<String, LelinkServiceInfo> entry : JGKongGlobal.getLeboDevices().entrySet()) {
                            String key = entry.getKey();
                            LelinkServiceInfo value = entry.getValue();
                            if(uid.equals(key)){
                                connectDevices(value);
                                num = 1;
                                break;
                            }
                        }
                        // Not yet discovered: the first retry is scheduled 500 ms later, and the
                        // handler keeps rescheduling until connect() succeeds.
                        if(num == 0){
                            mHandler.removeMessages(CONNECT_WAIT_MSG);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT_WAIT_MSG),CONNECT_WAIT_MSG_TIME);
                        }
                        //设备状态刷新
                        LelinkSourceSDK.getInstance().startBrowse();
                        // Removing before sending keeps a single 2 s refresh loop, however many
                        // tags are read.
                        mHandler.removeMessages(CONNECT_STATUS_FRESH);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT_STATUS_FRESH),CONNECT_STATUS_FRESH_TIME);

                    }else {
                        // Reached when the text starts with a space, which leaves the uid empty;
                        // the user gets the chooser instead.
                        getrelation();
                    }

                } else {
                    // Text without any space is not in the written format, so only a warning toast
                    // appears.
                    ToastUtils.showShort(getString(R.string.error_write_waring));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onShowConnect() {
        // Manager callbacks go through runOnUiThread, so views are changed on the main thread
        // whichever thread the callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
             showConnect();
            }
        });
    }

    @Override
    public void onShowDisConnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDisConnect();
            }
        });
    }

    private void initView(){
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f) //原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
                .init();
        setTitleBarViewTitle(R.string.touch_same_screen);
        add_layout = findViewById(R.id.add_layout);
        add_layout.setOnClickListener(this);

        // Registered here and unregistered first in onDestroy; the two calls must stay paired.
        wifiReceiver = new WifiBroadh();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);

        nfc_screening_bg = findViewById(R.id.nfc_screening_bg);
        tip_layout = findViewById(R.id.tip_layout);
        ImageView add_img = findViewById(R.id.add_img);
        add_img.setVisibility(View.VISIBLE);
        out_layout = findViewById(R.id.out_layout);
        TextView out_nfcing = findViewById(R.id.out_nfcing);
        out_nfcing.setOnClickListener(this);

        // Needs tip_layout, out_layout and nfc_screening_bg, which are all looked up above it.
        freshStatusConnect();
        initList();
        startScan();
        // Delegate set here is cleared in onDestroy, so the shared manager stops calling into a
        // destroyed screen.
        JGHpplayManager.getInstance().setDelegate(this);
        JGHpplayManager.getInstance().initPlayerListener();
    }
    private IBrowseListener browserListener = new IBrowseListener() {
        @Override
        public void onBrowse(int type, List<LelinkServiceInfo> lelinkServiceInfos) {
            // Type -1 and type 3 only show error toasts, type 1 carries results, and any other
            // type is ignored.
            switch (type) {
                case -1:
                    ToastUtils.showShort(getBaseContext().getString(R.string.search_error_sign));
                    break;
                case 3:
                    ToastUtils.showShort(getBaseContext().getString(R.string.search_error_net));
                    break;
                case 1:
                    // Each device with a non-empty uid is stored under that uid, replacing an
                    // older entry. The map only grows here; devices are never removed.
                    if (lelinkServiceInfos.size() > 0) {
                        //得到设备列表
                        for (int i = 0; i < lelinkServiceInfos.size(); i++) {
                            LelinkServiceInfo s = lelinkServiceInfos.get(i);
                            if (!"".equals(s.getUid())) {
                                if(JGKongGlobal.getLeboDevices().containsKey(s.getUid())){
                                    JGKongGlobal.getLeboDevices().replace(s.getUid(),s);
                                }else{
                                    JGKongGlobal.getLeboDevices().put(s.getUid(), s);
                                }
                            }
                        }

                    } else {
                        // An empty result shows the screening image and opens the chooser, so the
                        // user still gets the list of devices seen earlier.
                        if(mAnimationDrawable!=null)
                        mAnimationDrawable.stop();
                        nfc_screening_bg.setVisibility(View.VISIBLE);
                        getrelation();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    //列表刷新
    private void initList(){
        // Clearing first keeps listdata an exact copy of the map, with no duplicates across
        // repeated calls.
        listdata.clear();
        for (Map.Entry<String, LelinkServiceInfo> entry : JGKongGlobal.getLeboDevices().entrySet()) {
            String key = entry.getKey();
            LelinkServiceInfo value = entry.getValue();
            listdata.add(value);
        }

    }

    private void startScan(){
        // Both listeners are set again before every browse, because onDestroy sets them to null on
        // the shared SDK instance.
        LelinkSourceSDK.getInstance().setBrowseResultListener(browserListener);
        LelinkSourceSDK.getInstance().setConnectListener(connectListener);
        LelinkSourceSDK.getInstance().startBrowse();
    }

    private void connectDevices(LelinkServiceInfo info){
        // Browsing stops before connecting; startScan restarts it on the next tag or when the
        // chooser opens.
        LelinkSourceSDK.getInstance().stopBrowse();
        LelinkSourceSDK.getInstance().connect(info);

        LelinkPlayerInfo playerInfo = new LelinkPlayerInfo();
        playerInfo.setAutoBitrate(true); //自适应调节投放码率
        playerInfo.setLelinkServiceInfo(info);
        playerInfo.setBitRateLevel(5);
        playerInfo.setResolutionLevel(2);
        playerInfo.setMirrorAudioType(2);
        playerInfo.setFullScreen(0);
        LelinkSourceSDK.getInstance().disableExternalAudio();
        LelinkSourceSDK.getInstance().startMirror(playerInfo);

        // Stops the retry loop so a found device is not connected a second time.
        mHandler.removeMessages(CONNECT_WAIT_MSG);
        JGEventManager.getInstance().setSendUserEvent1029();
    }

    /**
     * Returns true only when a discovered uid equals the tag's uid; on false, the handler
     * schedules another try.
     */
    private boolean connect(){
        boolean isfound =false;
        for (Map.Entry<String, LelinkServiceInfo> entry : JGKongGlobal.getLeboDevices().entrySet()) {
            String key = entry.getKey();
            LelinkServiceInfo value = entry.getValue();
            if(uid.equals(key)){
                isfound=true;
                ToastUtils.showShort(getString(R.string.find_devices));
                connectDevices(value);
                break;
            }
        }
        return isfound;
    }

    //状态刷新
    private void freshStatusConnect(){
        // Runs once in initView and then every 2 s from the refresh loop.
        if(JGHpplayManager.getInstance().isbConnect()){
            showConnect();
        }else{
            showDisConnect();
        }
    }
    private void showConnect(){
        tip_layout.setVisibility(View.GONE);
        out_layout.setVisibility(View.VISIBLE);
        if(mAnimationDrawable!=null)
            mAnimationDrawable.stop();
        nfc_bg.setVisibility(View.GONE);
        nfc_screening_bg.setVisibility(View.VISIBLE);
    }

    private void showDisConnect(){
        tip_layout.setVisibility(View.VISIBLE);
        out_layout.setVisibility(View.GONE);
        nfc_bg.setVisibility(View.VISIBLE);
        nfc_screening_bg.setVisibility(View.GONE);
        if(mAnimationDrawable!=null)
            mAnimationDrawable.start();
    }

    /**
     * Bound to the main looper, so both loops run on the UI thread and may touch views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == CONNECT_WAIT_MSG) {
                if (!connect()) {
                    if (countNum >= MAX_TRY_NUM) {
                        NoConnectScreenActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtils.showShort(getString(R.string.find_obj));
                            }
                        });
                        countNum = 0;
                    } else {
                        countNum++;
                    }
                    // Removing before sending keeps exactly one retry pending.
                    mHandler.removeMessages(CONNECT_WAIT_MSG);
                    Message message = mHandler.obtainMessage(CONNECT_WAIT_MSG);
                    mHandler.sendMessageDelayed(message, CONNECT_WAIT_MSG_TIME);
                }
            }else if(msg.what == CONNECT_STATUS_FRESH){
                // The refresh loop re-arms itself until the out_nfcing click or onDestroy removes
                // its message.
                freshStatusConnect();
                mHandler.removeMessages(CONNECT_STATUS_FRESH);
                Message message = mHandler.obtainMessage(CONNECT_STATUS_FRESH);
                mHandler.sendMessageDelayed(message, CONNECT_STATUS_FRESH_TIME);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.add_layout://切换到其他设备连接nfc
                if(mAnimationDrawable!=null)
                    mAnimationDrawable.stop();
                getrelation();
                break;
            case R.id.out_nfcing://退出nfc投屏
                // Disconnects every receiver the SDK reports as connected, then stops playback.
                List<LelinkServiceInfo> infos = LelinkSourceSDK.getInstance().getConnectInfos();
                if (infos != null && infos.size() > 0) {
                    for (int i = 0; i < infos.size(); i++) {
                        LelinkSourceSDK.getInstance().disconnect(infos.get(i));
                    }
                }
                LelinkSourceSDK.getInstance().stopPlay();
                // Ends the refresh loop; it restarts only when a tag with a uid is read.
                mHandler.removeMessages(CONNECT_STATUS_FRESH);

                showDisConnect();
                break;
        }
    }

    /**
     * Only the network-state branch acts. When the Wi-Fi network reports DISCONNECTED, playback
     * stops and the app goes to HomeDeviceActivity.
     */
    public class WifiBroadh extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.getState() != null) {
                    if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        LelinkSourceSDK.getInstance().stopPlay();
                        IntentUtils.getInstence().intent(HomeDeviceActivity.class);

                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);

                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                }
            }
        }
    }

    //连接切换
    private void getrelation() {
        // Scanning and initList run before the dialog is built, so the list shows the devices
        // known now. Later discoveries reach listdata only on the next initList call.
        try {
            startScan();
            initList();
            final Dialog localdialog = new Dialog(NoConnectScreenActivity.this, R.style.DialogTheme);
            final View myview = View.inflate(NoConnectScreenActivity.this, R.layout.dialog_nfc_relation, null);
            localdialog.setContentView(myview);
            Window window = localdialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            localdialog.show();
            localdialog.setCanceledOnTouchOutside(true);

            // Tapping the empty area of the sheet dismisses it without choosing.
            View emptyView = localdialog.findViewById(R.id.ncf_empty);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    localdialog.dismiss();

                }
            });
            TextView nfc_name=localdialog.findViewById(R.id.nfc_name);
            // The pair saved by the item click below is offered as a history row. The row is
            // hidden when no name has been saved.
            final String devicename = (String) SPUtils.get(JGStringConfig.MSG_NFC_DEVICENAME, "");
            final String deviceuid = (String) SPUtils.get(JGStringConfig.MSG_NFC_DEVICEUID, "");
            if(TextUtils.isEmpty(devicename)){
                localdialog.findViewById(R.id.his_layout).setVisibility(View.GONE);
            }else{
                nfc_name.setText(devicename);
                localdialog.findViewById(R.id.his_layout).setVisibility(View.VISIBLE);
                localdialog.findViewById(R.id.his_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(NoConnectScreenActivity.this, WriteNfcInfoActivity.class);
                        intent.putExtra("nfcName", devicename);
                        intent.putExtra("nfcUid",deviceuid);
                        startActivity(intent);

                        // Reuses the saved pair, logs the event with 1, and finishes, so
                        // WriteNfcInfoActivity brings this screen back after writing.
                        JGEventManager.getInstance().setSendUserEvent1030(1);
                        localdialog.dismiss();
                        finish();
                    }
                });
            }

            RecyclerView recyclerView = localdialog.findViewById(R.id.nfc_device);
            recyclerView.setLayoutManager(new MyGridLayoutManager(NoConnectScreenActivity.this, 1) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            });
            // The adapter shares listdata, so position in the click handler is an index into that
            // same list.
            nfcInfoAdapter = new NfcInfoAdapter(listdata);
            recyclerView.setAdapter(nfcInfoAdapter);
            nfcInfoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(getBaseContext(), WriteNfcInfoActivity.class);
                    intent.putExtra("nfcName", listdata.get(position).getName());
                    intent.putExtra("nfcUid",listdata.get(position).getUid());

                    // Saving the choice makes it the history row the next time the dialog opens.
                    SPUtils.put(JGStringConfig.MSG_NFC_DEVICENAME, listdata.get(position).getName());
                    SPUtils.put(JGStringConfig.MSG_NFC_DEVICEUID, listdata.get(position).getUid());
                    startActivity(intent);
                    localdialog.dismiss();
                    finish();
                }
            });

        } catch (Exception e) {
            // Any failure while building the dialog is only logged, and no dialog appears.
            e.printStackTrace();

        }
    }


    /**
     * Connection success is left to the delegate and the refresh loop; only disconnects are
     * handled here.
     */
    IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo info, int type) {

        }

        @Override
        public void onDisconnect(final LelinkServiceInfo info, int what, int extra) {
            // Default text, used when what matches none of the codes below. For listed codes, the
            // device name is put in front of the chosen text, and unlisted extra values fall to
            // the generic message of their group.
            String content = getString(R.string.error_nfc_disconnect);
            if (what == 212012) {
                //被对端强制断开
                content = info.getName() + getString(R.string.error_nfc_user);
            } else if (what == 212000) { //本端错误引起断开
                switch (extra){
                    case 212013:
                        content = info.getName() + getString(R.string.error_nfc_refuse);
                        break;
                    case 212014:
                        content = info.getName() + getString(R.string.error_nfc_time_long);
                        break;
                    case 212015:
                        content = info.getName() + getString(R.string.error_nfc_black);
                        break;
                    default:
                        content = info.getName() + getString(R.string.error_nfc_error_dis);
                        break;
                }

            } else if (what == 212010) {
                switch (extra){
                    case 212018:
                        content = info.getName() + getString(R.string.error_nfc_no_online);
                        break;
                    default:
                        content = info.getName() + getString(R.string.error_nfc_connect_error);
                        break;
                }
            }
            final String message = content;
            // Called from the SDK, so the toast and the layout switch are posted to the UI thread.
            NoConnectScreenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(message);
                    showDisConnect();
                }
            });
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        if(anim !=null)
            anim.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(anim !=null)
            anim.stop();
        // Pairs with onRestart, which starts anim again.
        System.gc();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initView.
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
        // The manager and the SDK are shared instances, so every listener pointing at this
        // activity is cleared and browsing is stopped.
        JGHpplayManager.getInstance().setDelegate(null);
        LelinkSourceSDK.getInstance().setBrowseResultListener(null);
        LelinkSourceSDK.getInstance().setConnectListener(null);
        LelinkSourceSDK.getInstance().stopBrowse();
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable.setCallback(null);
            mAnimationDrawable = null;
        }

        if(mHandler!=null){
            mHandler.removeMessages(CONNECT_WAIT_MSG);
            mHandler.removeMessages(CONNECT_STATUS_FRESH);
            // Drops every pending message, which ends both the retry loop and the refresh loop.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Drawable.Callback methods do nothing here.
     */
    @Override
    public void invalidateDrawable(Drawable who) {

    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {

    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {

    }
}
