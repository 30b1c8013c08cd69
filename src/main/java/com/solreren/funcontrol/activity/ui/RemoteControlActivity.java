/*
 * Turns button taps and swipe gestures into integer key codes and sends each one either through
 * PluginBridging or, when the activity is opened with the BLE jump type, as a text command written
 * to a GATT control characteristic on every connected device. Every send goes through sendKey,
 * which throttles presses using the shared disTime timestamp. In BLE mode a GATT callback reads a
 * device-info characteristic after service discovery, parses its "key:value" text and switches
 * between the four-button and five-button rows. Key mode and touch mode share the same send path,
 * and hide() closes whichever video or focus popup row belongs to the layout that is currently
 * visible.
 */
package com.solreren.funcontrol.activity.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blakequ.bluetooth_manager_lib.BleManager;
import com.blakequ.bluetooth_manager_lib.connect.BluetoothConnectManager;
import com.solreren.base.JGTextBoldView;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.devicecontrol.devicemanager.CallbackContext;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.devicecontrol.devicemanager.PluginBridging;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.BtnUtils;
import com.solreren.uicommon.utils.LogUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Registered as the click listener for every button, so one onClick decides the action from the
 * view id.
 */
public class RemoteControlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by every PluginBridging send, both the press and the release.
     */
    private final CallbackContext callbackContext = new CallbackContext("sendKey");
    private LinearLayout remote_bg;
    private ImageView remote_back;
    private ImageView remote_focus;
    private TextView key_video_dov;
    private TextView key_video_add;
    private TextView key_touch_video_dov, key_focus_dov;
    private TextView key_touch_video_add, key_focus_add;
    /**
     * posX and posY hold the ACTION_DOWN point of the touch pad; every ACTION_MOVE is measured
     * against this point, not against the previous move.
     */
    private float posX;
    /**
     * Set when a swipe has already sent a direction key, so that releasing the finger does not
     * also send code 23.
     */
    private boolean ismove = false;
    private float posY;
    private float curPosX;
    private float curPosY;
    private ImageView remote_video;
    private LinearLayout remote_video_layout, remote_focus_layout, remote_touch_video_layout, remote_touch_focus_layout;
    private TextView keyUp, keyLeft, keyRight, keyDown;
    private TextView key_touch_focus_dov;
    private TextView key_touch_focus_add;
    /**
     * Throttle windows in milliseconds. With disTime at 1000, a non-BLE press at 1150 is dropped
     * because 150 is not greater than 150, and a press at 1151 is sent.
     */
    private static final int TIME_LIMIT = 150;
    private static final int TIME_LIMIT_BLE = 200;//ble遥控时间间隔
    /**
     * Last accepted send time, shared by both paths. It starts at construction time, so a press
     * within the first window after creation is dropped.
     */
    private long disTime = System.currentTimeMillis();
    private RelativeLayout remote_key_bg;
    final int GOTO_READ = 0x00;
    private RelativeLayout remote_key_model;
    private RelativeLayout remote_touch_model;
    private LinearLayout back_layout;
    private ImageView change_layout;
    private TextView title_name;
    private TextView title_tv;
    private JGTextBoldView tvTitle;
    /**
     * startTime is reset in onResume, and duration is computed in onPause as the foreground time
     * since then.
     */
    private long startTime = System.currentTimeMillis();
    private long duration = 0;
    private ImageView remoteAccompany;
    String typeControl = "";
    /**
     * Set only in initView when the jump type is BLE. It routes sendKey to the GATT path and
     * blocks mode switching.
     */
    private boolean isBleControl = false;
    /**
     * Stays null unless the activity was opened for BLE, which is why onDestroy checks it.
     */
    private BluetoothConnectManager connectManager = null;
    /**
     * An empty callback swapped in on destroy, so the application-scoped connect manager stops
     * calling the callback installed by readCfgEvent, which reconnects and touches this activity's
     * views.
     */
    private static final BluetoothGattCallback IDLE_GATT_CALLBACK = new BluetoothGattCallback() {
    };
    /**
     * Comes from the intent extras. When it is empty, reconnectBle does nothing.
     */
    private String bleMAc = "";
    /**
     * Taken from the N field each time the device-info characteristic is read.
     */
    private boolean isNewKey = false;

    /**
     * Splits the text on commas, then splits each entry on colons. Only entries with exactly two
     * parts are used, keys and values are trimmed, and unknown keys are ignored. For example,
     * "A:1, N:0, V:7, R:2.1" gives isArwen true, native keycode false, volume 7 and version "2.1".
     * An entry such as "R:1:2" splits into three parts and is skipped. A V value that is not an
     * integer throws NumberFormatException out of this method. Fields that are missing keep the
     * defaults set in the DeviceInfo constructor.
     */
    public DeviceInfo parseDeviceInfo(String deviceData) {
        DeviceInfo deviceInfo = new DeviceInfo();

        String[] entries = deviceData.split(",");
        for (String entry : entries) {
            String[] keyValue = entry.split(":");
            if (keyValue.length == 2) {
                String key = keyValue[0].trim();
                String value = keyValue[1].trim();
                switch (key) {
                    // Only the exact value "1" counts as true; any other value, including "true",
                    // gives false.
                    case "A":
                        boolean isArwen = value.equals("1");
                        deviceInfo.setArwen(isArwen);
                        break;
                    case "R":
                        String reversedValue = value;
                        deviceInfo.setRemoteVersion(reversedValue);
                        break;
                    case "N":
                        boolean useNativeKeycode = value.equals("1");
                        deviceInfo.setUseNativeKeycode(useNativeKeycode);
                        break;
                    case "V":
                        int volume = Integer.parseInt(value);
                        deviceInfo.setVolume(volume);
                        break;
                }
            }
        }

        return deviceInfo;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops any music started through BtnUtils, then detaches this activity's GATT callback
        // from the shared manager.
        super.onDestroy();
        BtnUtils.stopMusic();
        if (connectManager != null) {
            connectManager.setBluetoothGattCallback(IDLE_GATT_CALLBACK);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Light status-bar icons over the activity's background.
        ImmersionBar.with(this).statusBarDarkFont(false, 0f).init();
        ImageView iv_BackArrow = (ImageView) findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setBackgroundResource(R.mipmap.arrow_left_white);
        LinearLayout changbtn = (LinearLayout) findViewById(R.id.change_layout_btn);
        changbtn.setOnClickListener(this);
        tvTitle = (JGTextBoldView) findViewById(R.id.tv_Title);
        tvTitle.setText(getResources().getString(R.string.gesture_mode));
        iv_BackArrow.setOnClickListener(this);

        // Binds the four-button row and its listeners up front, so the buttons work before any
        // device info arrives. The BLE read may later switch to the five-button row.
        setArwenShow(false);
        // Pushes the toolbar below the status bar by dp_15 plus the status bar height. Any
        // failure, such as layout params that are not LinearLayout params, is only logged, and the
        // toolbar keeps its XML margins.
        try {
            ViewGroup toolbar = (ViewGroup) findViewById(R.id.tb_Toolbar_remote);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            toolbar.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The last chosen mode is restored from preferences, with the key_mode string as the
        // default.
        String mode = (String) SPUtils.get(JGStringConfig.MSG_KEY_MODEL, getResources().getString(R.string.key_mode));
        title_tv = (TextView) findViewById(R.id.title_tv);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            typeControl = bundle.getString("TYPE_JUMP_CONTROL");
            bleMAc = bundle.getString("TYPE_BLE_MAC");
            // BLE control forces key mode and hides the mode switch. The manager is taken from the
            // application context, so it outlives this activity.
            if (typeControl.equals("DEF_JUMP_TYPE_BLE")) {//ble遥控
                changbtn.setVisibility(View.INVISIBLE);
                isBleControl = true;
                tvTitle.setText(getResources().getString(R.string.key_mode));
                mode = getResources().getString(R.string.key_mode);
                connectManager = BleManager.getConnectManager(JGNetGlobal.getApplicationContext());
                // Installs the GATT callback before the views below are bound. The read result
                // later reaches setArwenShow through runOnUiThread.
                readCfgEvent();
            }
        }

        //keymode
        keyUp = (TextView) findViewById(R.id.key_up);
        key_ok = (Button) findViewById(R.id.key_ok);
        key_ok.setOnClickListener(this);
        keyLeft = (TextView) findViewById(R.id.key_left);
        keyRight = (TextView) findViewById(R.id.key_right);
        keyDown = (TextView) findViewById(R.id.key_down);
        remote_video = (ImageView) findViewById(R.id.remote_video);
        remote_video.setOnClickListener(this);
        remote_video_layout = (LinearLayout) findViewById(R.id.remote_video_layout);
        remote_focus_layout = (LinearLayout) findViewById(R.id.remote_focus_layout);
        remote_focus = (ImageView) findViewById(R.id.remote_focus);
        remote_focus.setOnClickListener(this);
        remote_bg = (LinearLayout) findViewById(R.id.remote_bg);
        remote_bg.setOnClickListener(this);
        remote_back = (ImageView) findViewById(R.id.remote_back);
        remote_back.setOnClickListener(this);

        key_video_dov = (TextView) findViewById(R.id.key_video_dov);
        key_video_dov.setOnClickListener(this);
        key_touch_video_dov = (TextView) findViewById(R.id.key_touch_video_dov);
        key_touch_video_dov.setOnClickListener(this);
        key_touch_video_add = (TextView) findViewById(R.id.key_touch_video_add);
        key_touch_video_add.setOnClickListener(this);
        key_focus_dov = (TextView) findViewById(R.id.key_focus_dov);
        key_focus_dov.setOnClickListener(this);
        key_focus_add = (TextView) findViewById(R.id.key_focus_add);
        key_focus_add.setOnClickListener(this);
        key_touch_focus_dov = (TextView) findViewById(R.id.key_touch_focus_dov);
        key_touch_focus_dov.setOnClickListener(this);
        key_touch_focus_add = (TextView) findViewById(R.id.key_touch_focus_add);
        key_touch_focus_add.setOnClickListener(this);
        remote_key_bg = (RelativeLayout) findViewById(R.id.remote_key_bg);
        key_video_add = (TextView) findViewById(R.id.key_video_add);
        key_video_add.setOnClickListener(this);
        remote_key_model = (RelativeLayout) findViewById(R.id.remote_key_model);
        remote_touch_model = (RelativeLayout) findViewById(R.id.remote_touch_model);
        tvTitle.setText(mode);
        // Only a stored value equal to the key_mode or handle_model string changes visibility; any
        // other value leaves both layouts as the layout file sets them.
        if (getResources().getString(R.string.key_mode).equals(mode)) {
            remote_key_model.setVisibility(View.VISIBLE);
            remote_touch_model.setVisibility(View.GONE);
        } else if (getResources().getString(R.string.handle_model).equals(mode)) {
            remote_key_model.setVisibility(View.GONE);
            remote_touch_model.setVisibility(View.VISIBLE);
        }
        remote_touch_video_layout = (LinearLayout) findViewById(R.id.remote_touch_video_layout);
        remote_touch_focus_layout = (LinearLayout) findViewById(R.id.remote_touch_focus_layout);
        // Each direction key sends its code once on ACTION_DOWN and shows a pressed background
        // until ACTION_UP. Holding the key sends nothing more. Returning true consumes the event,
        // so these views do not also produce clicks.
        keyUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        hide();
                        sendKey(19);
                        remote_key_bg.setBackground(getResources().getDrawable(R.mipmap.remote_key_up_bg));
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:
                        remote_key_bg.setBackground(getResources().getDrawable(R.mipmap.remote_comtrol_bg));
                        break;

                    default:
                        break;
                }

                return true;
            }
        });
        keyLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        hide();
                        sendKey(21);
                        remote_key_bg.setBackground(getResources().getDrawable(R.mipmap.remote_key_left_bg));
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:
                        remote_key_bg.setBackground(getResources().getDrawable(R.mipmap.remote_comtrol_bg));
                        break;

                    default:
                        break;
                }

                return true;
            }
        });

        keyRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        hide();
                        sendKey(22);
                        remote_key_bg.setBackground(getResources().getDrawable(R.mipmap.remote_key_right_bg));
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:
                        remote_key_bg.setBackground(getResources().getDrawable(R.mipmap.remote_comtrol_bg));
                        break;

                    default:
                        break;
                }

                return true;
            }
        });

        keyDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        hide();
                        sendKey(20);
                        remote_key_bg.setBackground(getResources().getDrawable(R.mipmap.remote_key_down_bg));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        remote_key_bg.setBackground(getResources().getDrawable(R.mipmap.remote_comtrol_bg));
                        break;

                    default:
                        break;
                }

                return true;

            }
        });

        // touchmode
        remote_touch_model.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ismove = false;
                        posX = motionEvent.getX();
                        posY = motionEvent.getY();
                        hide();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        curPosX = motionEvent.getX();
                        curPosY = motionEvent.getY();
                        // posX and posY are not moved forward, so a drag that stays past the
                        // threshold sends the same direction again on every move that the throttle
                        // lets through.
                        if ((curPosX - posX) > 0 && Math.abs(curPosX - posX) > 25) {
                            sendKey(22);
                            ismove = true;
                        } else if ((curPosX - posX) < 0 && Math.abs(curPosX - posX) > 25) {
                            sendKey(21);
                            ismove = true;
                        } else if ((curPosY - posY) > 0 && Math.abs(curPosY - posY) > 25) {
                            sendKey(20);
                            ismove = true;
                        } else if ((curPosY - posY) < 0 && Math.abs(curPosY - posY) > 25) {
                            sendKey(19);
                            ismove = true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // A release with no swipe counts as a tap and sends code 23.
                        if (!ismove) {
                            sendKey(23);
                            ismove = false;
                        }
                        try {
                            // Pauses the calling thread for 300 ms after each release. For touch
                            // events this is the UI thread.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;

                }

                return true;
            }
        });


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_BackArrow) {
            hide();
            finish();
        } else if (view.getId() == R.id.change_layout_btn) {//切换遥控模式
            // In BLE mode the layout stays fixed in key mode.
            if (isBleControl)
                return;
            // Toggles between the two layouts, updates the title, and saves the new mode string so
            // the next launch restores it.
            if (remote_key_model.getVisibility() == View.VISIBLE) {
                remote_key_model.setVisibility(View.GONE);
                remote_touch_model.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.gesture_mode));
                SPUtils.put(JGStringConfig.MSG_KEY_MODEL, getResources().getString(R.string.gesture_mode));
            } else {
                remote_key_model.setVisibility(View.VISIBLE);
                remote_touch_model.setVisibility(View.GONE);
                tvTitle.setText(getResources().getString(R.string.key_mode));
                SPUtils.put(JGStringConfig.MSG_KEY_MODEL, getResources().getString(R.string.key_mode));
            }
            hide();
            return;
        } else if (view.getId() == R.id.key_touch_video_dov) {
            sendKey(24);
            return;
        } else if (view.getId() == R.id.key_touch_video_add) {
            sendKey(25);
            return;
        } else if (view.getId() == R.id.key_video_dov) {
            sendKey(24);
            return;
        } else if (view.getId() == R.id.key_video_add) {
            sendKey(25);
            return;
        } else if (view.getId() == R.id.key_touch_focus_dov) {
            sendKey(601);
            return;
        } else if (view.getId() == R.id.key_touch_focus_add) {
            sendKey(602);
            return;
        } else if (view.getId() == R.id.key_focus_dov) {
            sendKey(601);
            return;
        } else if (view.getId() == R.id.key_focus_add) {
            sendKey(602);
            return;
        } else if (view.getId() == R.id.remote_power || view.getId() == R.id.remote_power_new) {
            if (JGArwenManager.getInstance().isbPowerNew()) {
                sendKey(2011);
            } else {
                if (JGManager.getInstance().isArwenSupport()) {
                    sendKey(705);
                } else {
                    sendKey(26);
                }
            }
            hide();
            return;
        } else if (view.getId() == R.id.remote_accompany) {
            // This button is bound only in the five-button row. It sends 706 over BLE and 26
            // otherwise.
            if (isBleControl)
                sendKey(706);
            else
                sendKey(26);
            hide();
        } else if (view.getId() == R.id.remote_back) {
            sendKey(4);
            hide();
            return;
        } else if (view.getId() == R.id.remote_light || view.getId() == R.id.remote_light_new) {
            hide();
            sendKey(605);
            return;
        } else if (view.getId() == R.id.remote_menu || view.getId() == R.id.remote_menu_new) {
            sendKey(82);
            hide();
            return;
        } else if (view.getId() == R.id.remote_home || view.getId() == R.id.remote_home_new) {
            sendKey(3);
            hide();
            return;
        } else if (view.getId() == R.id.key_ok) {
            sendKey(23);
            hide();
            return;
        } else if (view.getId() == R.id.remote_video) {
            BtnUtils.getVibrator(getApplicationContext());
            if (remote_key_model.getVisibility() == View.VISIBLE) {
                remote_video_layout.setVisibility(View.VISIBLE);
                if (remote_focus_layout.getVisibility() == View.VISIBLE) {
                    remote_focus_layout.setVisibility(View.GONE);
                }
            } else {
                remote_touch_video_layout.setVisibility(View.VISIBLE);
                if (remote_touch_focus_layout.getVisibility() == View.VISIBLE) {
                    remote_touch_focus_layout.setVisibility(View.GONE);
                }
            }

            return;
        } else if (view.getId() == R.id.remote_focus) {
            BtnUtils.getVibrator(getApplicationContext());
            if (remote_key_model.getVisibility() == View.VISIBLE) {
                remote_focus_layout.setVisibility(View.VISIBLE);
                if (remote_video_layout.getVisibility() == View.VISIBLE) {
                    remote_video_layout.setVisibility(View.GONE);
                }
            } else {
                remote_touch_focus_layout.setVisibility(View.VISIBLE);
                if (remote_touch_video_layout.getVisibility() == View.VISIBLE) {
                    remote_touch_video_layout.setVisibility(View.GONE);
                }
            }
            return;
        } else if (view.getId() == R.id.remote_bg) {
            hide();
            return;
        }
    }

    /**
     * Drops any press that comes within the window of the last accepted one; a dropped press
     * neither vibrates nor sends. The BLE path hands off to sendBleKey. The plugin path sends the
     * code with value 1, then the same code with value 0 about 100 ms later on the UI thread.
     */
    private void sendKey(int kegcode) {
        if (isBleControl) {//ble遥控盒
            long timeMillis = System.currentTimeMillis();
            if (timeMillis - disTime > TIME_LIMIT_BLE) {
                // disTime advances only when a send is accepted, so a burst of quick presses sends
                // one key per window instead of being pushed back indefinitely.
                disTime = timeMillis;
                sendBleKey(kegcode);
            }
        } else {
            long timeMillis = System.currentTimeMillis();
            if (timeMillis - disTime > TIME_LIMIT) {
                disTime = timeMillis;
                BtnUtils.getVibrator(getApplicationContext());
                PluginBridging.getInstance().sendCommandToDevice(callbackContext, kegcode, 1);
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PluginBridging.getInstance().sendCommandToDevice(callbackContext, kegcode, 0);
                    }
                }, 100);
            }
        }
    }

    /**
     * Checks only the popup rows of the layout that is currently visible. Rows in the hidden
     * layout keep their state until that layout is shown again and hide() runs.
     */
    private void hide() {
        if (remote_key_model.getVisibility() == View.VISIBLE) {
            if (remote_video_layout.getVisibility() == View.VISIBLE) {
                remote_video_layout.setVisibility(View.GONE);
            }
            if (remote_focus_layout.getVisibility() == View.VISIBLE) {
                remote_focus_layout.setVisibility(View.GONE);
            }
        } else {
            if (remote_touch_video_layout.getVisibility() == View.VISIBLE) {
                remote_touch_video_layout.setVisibility(View.GONE);
            }
            if (remote_touch_focus_layout.getVisibility() == View.VISIBLE) {
                remote_touch_focus_layout.setVisibility(View.GONE);
            }
        }

    }



    @Override
    public void onResume() {
        startTime = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    public void onPause() {
        duration = System.currentTimeMillis() - startTime;
        super.onPause();
    }


    private Button key_ok;

    /**
     * Inflates close_dialog into a BottomDialog-styled dialog that has a transparent background
     * and is stretched to the full display width. Cancel vibrates and dismisses. Close sends code
     * 26 through sendKey, where it is subject to the same throttle, and then dismisses.
     */
    public void showRenameDialog() {
// 实例化Dialog界面
        View dialogView = LayoutInflater.from(RemoteControlActivity.this).inflate(R.layout.close_dialog, null);
// 获取Dialog的View,当然你也可以不获取 findViewById
        LinearLayout call_cancel = (LinearLayout) dialogView.findViewById(R.id.call_cancel);
        LinearLayout call_close = (LinearLayout) dialogView.findViewById(R.id.call_close);
//1、使用Dialog、设置style
        Dialog dialog = new Dialog(RemoteControlActivity.this, R.style.BottomDialog);

//2、设置布局
        dialog.setContentView(dialogView);
        // Clears the window background so only the inflated layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Display display = getWindowManager().getDefaultDisplay();    //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Sets the dialog width to the full display width; the attributes must be set back on the
        // window for the change to apply.
        p.width = display.getWidth();
        dialog.getWindow().setAttributes(p);     //设置生效
        dialog.show();

        call_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BtnUtils.getVibrator(getApplicationContext());
            }
        });

        call_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(26);
                dialog.dismiss();
            }
        });

    }


    /**
     * Replaces the manager's GATT callback. Any state other than connected triggers a reconnect to
     * bleMAc. After a successful service discovery it requests one read of the device-info
     * characteristic, and the result is handled in onCharacteristicRead.
     */
    private void readCfgEvent() {
        connectManager.setBluetoothGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState != BluetoothGatt.STATE_CONNECTED) {
                    connectManager.connect(bleMAc);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                LogUtil.d("bledebug  success.. readCfgEvent=" );
                if (BluetoothGatt.GATT_SUCCESS == status) {
                    // Stops at the first service with the matching UUID, even when that service
                    // lacks the device-info characteristic.
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (service.getUuid().equals(ParcelUuid.fromString(JGStringConfig.BLE_SERVICE_UUID).getUuid())) {
                            BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(ParcelUuid.fromString(JGStringConfig.DEVICE_INFO_CHARACTER_UUID).getUuid());
                            if (gattCharacteristic != null) {
                                // readCharacteristic returning false means the read was not
                                // started, and no result callback follows.
                                if (gatt.readCharacteristic(gattCharacteristic)) {
                                    LogUtil.d("bledebug  success.. readCfgEvent=" );
                                } else {
                                    LogUtil.d("bledebug . FALE. readCfgEvent=" );
                                }
                            }
                            return;
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // GATT callbacks arrive off the UI thread, so only the view change is posted to
                // the UI thread. isNewKey is assigned directly on the callback thread.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    UUID uuid = characteristic.getUuid();
                    if (uuid.equals(UUID.fromString(JGStringConfig.DEVICE_INFO_CHARACTER_UUID))) {
                        // Process data from Device Info characteristic
                        byte[] data = characteristic.getValue();
                        // The characteristic bytes are decoded as UTF-8 text before being parsed
                        // as comma-separated pairs.
                        String str = new String(data, StandardCharsets.UTF_8);
                        DeviceInfo deviceInfo = parseDeviceInfo(str);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setArwenShow(deviceInfo.isArwen);
                            }
                        });
                        isNewKey = deviceInfo.isUseNativeKeycode();
                        Log.d("bledebug", "Read device info data: " + str);
                    } else {
                        Log.w("bledebug", "Unknown characteristic UUID: " + uuid);
                    }
                } else {
                    Log.e("bledebug", "Characteristic read failed with status: " + status);
                }
            }
        });
    }

    /**
     * Vibrates on every call that gets past the throttle. When no device is connected, it starts a
     * reconnect and the loop runs zero times, so that key is not sent. Otherwise each connected
     * device receives the key-down.
     */
    private void sendBleKey(int kegcode) {
        BtnUtils.getVibrator(getApplicationContext());
        List<BluetoothDevice> list = connectManager.getConnectedDevice();
        if (list.size() == 0) {//不在连接中
            reconnectBle();
        }
        for (int i = 0; i < list.size(); i++) {
            BluetoothDevice device = list.get(i);
            String mac = device.getAddress();
            LogUtil.d("bledebug  sendBleKey mac=" + mac);
            sendBleKeyDown(mac, kegcode);
        }
    }

    /**
     * Gets the manager again from the application context; it is skipped when the MAC is empty.
     */
    private void reconnectBle() {
        if (!TextUtils.isEmpty(bleMAc)) {
            BluetoothConnectManager bluetoothConnectManager = BleManager.getConnectManager(JGNetGlobal.getApplicationContext());
            bluetoothConnectManager.connect(bleMAc);
        }
    }

    /**
     * Writes "K:<code>,A:1", for example "K:19,A:1" for code 19, and then schedules two key-up
     * writes, at 150 ms and at 500 ms. It returns without writing when the gatt, service or
     * control characteristic is missing.
     */
    private void sendBleKeyDown(String mac, int kegcode) {
        BluetoothGatt gatt = connectManager.getBluetoothGatt(mac);
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(ParcelUuid.fromString(JGStringConfig.BLE_SERVICE_UUID).getUuid());
            if (service != null) {
                BluetoothGattCharacteristic characteristic = getControlCharacteristic(gatt);
                if (characteristic == null) {
                    return;
                }
                String cmd = "K:" + kegcode + ",A:1";
                writeCharacteristic(gatt, characteristic, cmd);
                // 延迟发送按键抬起
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBleKeyUp(mac, kegcode);
                    }
                }, 150);
                // 延迟发送按键抬起
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBleKeyUp(mac, kegcode);
                    }
                }, 500);
            }
        }
    }

    /**
     * Writes "K:<code>,A:0". If the write is refused, it reschedules itself every 300 ms until a
     * write is accepted or the gatt or service can no longer be found.
     */
    private void sendBleKeyUp(String mac, int kegcode) {
        BluetoothGatt gatt = connectManager.getBluetoothGatt(mac);
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(ParcelUuid.fromString(JGStringConfig.BLE_SERVICE_UUID).getUuid());
            if (service != null) {
                BluetoothGattCharacteristic characteristic = getControlCharacteristic(gatt);
                if (characteristic == null) {
                    return;
                }
                String cmd = "K:" + kegcode + ",A:0";
                boolean isSuccess = writeCharacteristic(gatt, characteristic, cmd);
                if (!isSuccess) {
                    // 写入失败，延迟重发按键抬起
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendBleKeyUp(mac, kegcode);
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Callers check that the service exists before calling this, because service is dereferenced
     * here without a null check.
     */
    private BluetoothGattCharacteristic getControlCharacteristic(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(ParcelUuid.fromString(JGStringConfig.BLE_SERVICE_UUID).getUuid());
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ParcelUuid.fromString(JGStringConfig.CONTROL_CHARACTER_UUID).getUuid());
        return characteristic;
    }

    /**
     * Sets the UTF-8 bytes of the command string and queues the write. A false return means the
     * write was not started, and that triggers reconnectBle; the caller uses the result to decide
     * whether to retry.
     */
    private boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String value) {
        characteristic.setValue(value.getBytes(StandardCharsets.UTF_8));
        boolean isOk = gatt.writeCharacteristic(characteristic);
        if (isOk) {
            LogUtil.d("bledebug  success.. sendBleKey=" + value);
        } else {
            reconnectBle();
            LogUtil.d("bledebug . FALE. sendBleKey=" + value);
        }
        return isOk;
    }

    /**
     * An inner class holding the parsed device info. Its constructor defaults are false, false, 0
     * and "" for any field the text leaves out.
     */
    public class DeviceInfo {
        private boolean isArwen;
        private boolean useNativeKeycode;
        private int volume;
        private String remoteVersion;

        public DeviceInfo() {
            this.isArwen = false;
            this.useNativeKeycode = false;
            this.volume = 0;
            this.remoteVersion = "";
        }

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
     * Rebound by setArwenShow to the buttons of whichever row is currently shown.
     */
    private ImageView remotePower, remoteLight, remoteMenu, remoteHome;

    /**
     * Shows one of the two button rows and attaches this activity as click listener to that row's
     * power, light, menu and home buttons, plus the accompany button in the five-button row.
     * onClick treats each old and new id pair the same way. It runs with false during initView and
     * again on the UI thread after each device-info read.
     */
    private void setArwenShow(boolean isArwenShow) {
        if (isArwenShow) {
            findViewById(R.id.remote_4btns).setVisibility(View.GONE);
            findViewById(R.id.remote_5btns).setVisibility(View.VISIBLE);
            remoteAccompany = (ImageView) findViewById(R.id.remote_accompany);
            remoteAccompany.setOnClickListener(this);
            remotePower = (ImageView) findViewById(R.id.remote_power_new);
            remoteLight = (ImageView) findViewById(R.id.remote_light_new);
            remoteMenu = (ImageView) findViewById(R.id.remote_menu_new);
            remoteHome = (ImageView) findViewById(R.id.remote_home_new);
        } else {
            findViewById(R.id.remote_4btns).setVisibility(View.VISIBLE);
            findViewById(R.id.remote_5btns).setVisibility(View.GONE);
            remotePower = (ImageView) findViewById(R.id.remote_power);
            remoteLight = (ImageView) findViewById(R.id.remote_light);
            remoteMenu = (ImageView) findViewById(R.id.remote_menu);
            remoteHome = (ImageView) findViewById(R.id.remote_home);
        }
        remotePower.setOnClickListener(this);
        remoteLight.setOnClickListener(this);
        remoteMenu.setOnClickListener(this);
        remoteHome.setOnClickListener(this);

    }

}
