/*
 * Presents an on-screen gamepad whose buttons and two rockers send input events to the connected
 * device through PluginBridging. onCreate registers for EventBus and requests a joystick
 * connection. The device id then arrives as a GAMEDEVICES_ID event and is stored in curDevicesId,
 * and until then sendKey drops all input. Button taps become single-key keyboard events, and
 * rocker moves become two-axis joystick events, rate-limited and built into a JSON text message.
 * onDestroy disconnects the joystick and unregisters from EventBus.
 */
package com.solreren.funcontrol.activity.ui;

import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solreren.base.ToastUtils;
import com.solreren.bean.JoystickEvent;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.CallbackContext;
import com.solreren.devicecontrol.devicemanager.PluginBridging;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.MyRockerView;
import com.solreren.uicommon.view.RockerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameHandleActivity extends BaseActivity implements View.OnClickListener {
    private MyRockerView rockerView_big;
    private MyRockerView rockerView_small;
    /**
     * Sentinel meaning no device id has been received, and the reason sendKey drops input.
     */
    private static final int DISCONNECT = -1;

    private int curDevicesId = DISCONNECT;
    /**
     * One event object and one key list are reused and overwritten by every send, so each call to
     * sendKey replaces the previous payload.
     */
    private final JoystickEvent joystickEvent = new JoystickEvent();
    private final ArrayList<JoystickEvent.KeysBean> listPreface = new ArrayList<>();
    private final CallbackContext callbackContext = new CallbackContext("sendKey");
    private static final String noneDevices = "-1";
    /**
     * Minimum gap in milliseconds between rocker sends. disTime is shared by both rockers, so a
     * move on either within 30 ms of the last send by either is dropped.
     */
    private static final int TIME_LIMIT = 30;
    private long disTime = System.currentTimeMillis();
    private long startTime = System.currentTimeMillis();
    private long duration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_handle);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    /**
     * Shows a toast when JGManager reports joystick support as off and returns the flag.
     * connectJoy ignores the return value and connects either way.
     */
    private boolean waringJoyEnable() {
        boolean joySupport = JGManager.getInstance().isJoySupport();
        if (!joySupport) {
            ToastUtils.showShort(getResources().getString(R.string.joy_support_update));
        }
        return joySupport;
    }

    /**
     * Runs on the main thread with priority 100. A "-1" payload asks for a new connection, and a
     * numeric string becomes the current device id. A non-numeric string is logged and leaves
     * curDevicesId unchanged.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData jgKongData) {
        if ("GAMEDEVICES_ID".equals(jgKongData.getEventName())) {
            Object data = jgKongData.getData();
            if (data != null && data instanceof String) {
                String devicesId = (String) data;
                if (noneDevices.equals(devicesId)) {
                    connectJoy();
                } else {
                    try {
                        curDevicesId = Integer.parseInt(devicesId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void connectJoy() {
        // 有限制
        waringJoyEnable();
        PluginBridging.getInstance().connectJoystick();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        Button key_b = (Button) findViewById(R.id.key_b);
        Button key_x = (Button) findViewById(R.id.key_x);
        Button key_a = (Button) findViewById(R.id.key_a);
        Button key_y = (Button) findViewById(R.id.key_y);
        ImageView rb_btn = (ImageView) findViewById(R.id.rb_btn);
        ImageView rt_btn = (ImageView) findViewById(R.id.rt_btn);
        Button key_right = (Button) findViewById(R.id.key_right);
        Button key_left = (Button) findViewById(R.id.key_left);
        Button key_down = (Button) findViewById(R.id.key_down);
        Button key_up = (Button) findViewById(R.id.key_up);
        ImageView btn_lt = (ImageView) findViewById(R.id.btn_lt);
        ImageView btn_lb = (ImageView) findViewById(R.id.btn_lb);
        ImageView game_back_btn = (ImageView) findViewById(R.id.game_back_btn);
        ImageView select_btn = (ImageView) findViewById(R.id.select_btn);
        ImageView start_btn = (ImageView) findViewById(R.id.start_btn);
        key_b.setOnClickListener(this);
        key_x.setOnClickListener(this);
        key_a.setOnClickListener(this);
        key_y.setOnClickListener(this);
        rb_btn.setOnClickListener(this);
        rt_btn.setOnClickListener(this);
        key_right.setOnClickListener(this);
        key_left.setOnClickListener(this);
        key_down.setOnClickListener(this);
        key_up.setOnClickListener(this);
        btn_lt.setOnClickListener(this);
        btn_lb.setOnClickListener(this);
        game_back_btn.setOnClickListener(this);
        select_btn.setOnClickListener(this);
        start_btn.setOnClickListener(this);
        rockerView_big = (MyRockerView) findViewById(R.id.rocker_big);
        rockerView_small = (MyRockerView) findViewById(R.id.rocker_small);

        rockerView_big.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        rockerView_small.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);

        // listenDir runs before connectJoy, so the rockers already have listeners while the
        // connection is being made.
        listenDir();
        connectJoy();
    }

    //摇杆监听事件
    private void listenDir() {
        rockerView_big.setOnXYmoveListener(RockerView.DirectionMode.DIRECTION_8, new RockerView.OnXYListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void xy(float moveX, float moveY) {
                // For example, with the last send at 1000 ms, a move at 1020 returns early and a
                // move at 1030 is sent and becomes the new disTime.
                long c_time = System.currentTimeMillis();
                if (c_time - disTime < TIME_LIMIT) {
                    return;
                }
                disTime = c_time;
                sendKeyJoy(MotionEvent.AXIS_X, moveX, MotionEvent.AXIS_Y, moveY);
            }

            @Override
            public void onFinish() {
                // The release always sends zero on both axes, without the throttle check, so the
                // device sees the stick centred even after a dropped move.
                long c_time = System.currentTimeMillis();
                disTime = c_time;
                sendKeyJoy(MotionEvent.AXIS_X, 0, MotionEvent.AXIS_Y, 0);
            }
        });

        rockerView_small.setOnXYmoveListener(RockerView.DirectionMode.DIRECTION_8, new RockerView.OnXYListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void xy(float moveX, float moveY) {
                long c_time = System.currentTimeMillis();
                if (c_time - disTime < TIME_LIMIT) {
                    return;
                }
                disTime = c_time;
                sendKeyJoy(MotionEvent.AXIS_Z, moveX, MotionEvent.AXIS_RZ, moveY);
            }

            @Override
            public void onFinish() {
                long c_time = System.currentTimeMillis();
                disTime = c_time;
                sendKeyJoy(MotionEvent.AXIS_Z, 0, MotionEvent.AXIS_RZ, 0);
            }
        });
    }

    /**
     * The key is sent before the connection check, so while disconnected this tap is dropped and
     * only triggers a reconnect attempt.
     */
    private void sendKeyBoard(int keyCode) {
        sendKey(0, keyCode, 0, 0, 0);
        if (curDevicesId == DISCONNECT) {
            connectJoy();
        }
    }

    private void sendKeyJoy(int leftKeyCode, float leftValue, int rightKeyCode, float rightValue) {
        sendKey(1, leftKeyCode, leftValue, rightKeyCode, rightValue);
    }

    /**
     * Type 0 builds a keyboard event with one key whose value is leftValue, and the right code and
     * value are ignored. Type 1 builds a joystick event with two axis entries. The message is the
     * joystick header constant followed by the event serialized with Gson, sent with the
     * game-handle message type.
     */
    private void sendKey(int type, int leftKeyCode, float leftValue, int rightKeyCode, float rightValue) {
        if (curDevicesId == DISCONNECT) {
            return;
        }
        // The shared callback context is reset before each send.
        callbackContext.clearFinished();
        joystickEvent.setDeviceId(curDevicesId);
        joystickEvent.setInputType(type);
        if (type == 0) {
            //按键
            joystickEvent.setInputType(0);
            joystickEvent.setSource(InputDevice.SOURCE_KEYBOARD);
        } else {
            joystickEvent.setInputType(1);
            joystickEvent.setSource(InputDevice.SOURCE_JOYSTICK);
        }
        JoystickEvent.KeysBean leftBean = new JoystickEvent.KeysBean();
        leftBean.setCode(leftKeyCode);
        leftBean.setValue(leftValue);
        listPreface.clear();
        listPreface.add(leftBean);
        if (type == 1) {
            JoystickEvent.KeysBean rightBean = new JoystickEvent.KeysBean();
            rightBean.setCode(rightKeyCode);
            rightBean.setValue(rightValue);
            listPreface.add(rightBean);
            joystickEvent.setKeys(listPreface);
        } else {
            joystickEvent.setKeys(listPreface);
        }
        StringBuilder requestJson = new StringBuilder(JGStringConfig.JMGO_CONTROLLER_JOYSTICK_HEAD);
        requestJson.append(GsonUtils.toJson(joystickEvent));
        PluginBridging.getInstance().sendTextToDevice(callbackContext, requestJson.toString(), JGStringConfig.MSG_TYPE_GAMEHANDLE);
        if (!callbackContext.isFinished()) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_back_btn:
                //退出手柄页面
                finish();
                break;
            case R.id.key_b:
                sendKeyBoard(KeyEvent.KEYCODE_BUTTON_B);
                break;
            case R.id.key_x:
                sendKeyBoard(KeyEvent.KEYCODE_BUTTON_X);
                break;
            case R.id.key_a:
                sendKeyBoard(KeyEvent.KEYCODE_BUTTON_A);
                break;
            case R.id.key_y:
                sendKeyBoard(KeyEvent.KEYCODE_BUTTON_Y);
                break;
            case R.id.key_up:
                sendKeyBoard(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case R.id.key_down:
                sendKeyBoard(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case R.id.key_left:
                sendKeyBoard(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case R.id.key_right:
                sendKeyBoard(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case R.id.rb_btn:
                sendKeyBoard(KeyEvent.KEYCODE_BUTTON_R1);
                break;
            case R.id.rt_btn:
                sendKeyBoard(KeyEvent.KEYCODE_BUTTON_R2);
                break;
            case R.id.btn_lb:
                sendKeyBoard(KeyEvent.KEYCODE_BUTTON_L1);
                break;
            case R.id.btn_lt:
                sendKeyBoard(KeyEvent.KEYCODE_BUTTON_L2);
                break;
            case R.id.start_btn:
                sendKeyBoard(KeyEvent.KEYCODE_BUTTON_START);
                break;
            case R.id.select_btn:
                sendKeyBoard(KeyEvent.KEYCODE_BUTTON_SELECT);
                break;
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消手柄连接
        PluginBridging.getInstance().disconnectJoystick();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
