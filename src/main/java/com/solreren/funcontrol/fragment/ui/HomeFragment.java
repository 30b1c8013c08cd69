/*
 * Drives the home screen: it builds the view, shows the current device's name and connection state
 * in the header, and sends each tile tap to another screen. On creation it reads the connected IP
 * from DeviceManager. When that IP matches the one JGManager has stored, it parses the stored
 * device info JSON and records the joystick and arwen support flags. While registered on the
 * default EventBus, JGKongData events refresh the info, the name, the state and the flags.
 * Registration starts in onCreateView and ends in onDestroy, and while the fragment is resumed the
 * back key opens the device connection screen.
 */
package com.solreren.funcontrol.fragment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solreren.funcontrol.R;
import com.solreren.bean.ListDataSave;
import com.solreren.bean.RemoteDevice;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.activity.me.SetRemoteActivity;
import com.solreren.funcontrol.activity.screen.NoConnectScreenActivity;
import com.solreren.funcontrol.activity.ui.ConnectDeviceActivity;
import com.solreren.funcontrol.activity.ui.DeviceInfoActivity;
import com.solreren.funcontrol.activity.ui.GameHandleActivity;
import com.solreren.funcontrol.activity.ui.RemoteControlActivity;
import com.solreren.funcontrol.picturecorrection.TakePhotoActivity;
import com.solreren.manager.JGManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
  /**
   * Root view created in onCreateView; initView finds every widget in it, so initView can only run
   * after inflation.
   */
  private View view = null;
  private TextView wifi_name;
  private TextView wifi_tips;
  private LinearLayout device_test_layout;
  private LinearLayout device_info_layout;
  private LinearLayout wifi_layout;
  private LinearLayout touch_same_scteen;
  private LinearLayout remote_layout;
  private LinearLayout plane_correction_layout;
  private LinearLayout game_handle_layput;
  private ImageView back_btn;
  private TextView remote_set_btn;
  /**
   * Latest device info JSON text. It starts empty, is replaced by initView or by a config event,
   * and is passed to the device info screen when that tile is tapped.
   */
  private String deviceInfo = "";
  private List<RemoteDevice> listBean = new ArrayList<>();
  private ListDataSave dataSave;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = LayoutInflater.from(getActivity()).inflate(
        R.layout.fragment_app_home, container, false);
    // Widgets are bound before EventBus registration, so no event can arrive while the text views
    // are still null.
    initView();
    // The isRegistered check stops a repeated onCreateView, such as one after the view is rebuilt,
    // from registering twice, which EventBus rejects with an exception.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    return view;
  }

  private void initView() {
    remote_set_btn = view.findViewById(R.id.remote_set_btn);
    remote_set_btn.setOnClickListener(this);

    device_test_layout = (LinearLayout) view.findViewById(R.id.device_test_layout);
    device_test_layout.setOnClickListener(this);
    device_info_layout = (LinearLayout) view.findViewById(R.id.device_info_layout);
    wifi_layout = (LinearLayout) view.findViewById(R.id.wifi_layout);
    wifi_layout.setOnClickListener(this);
    device_info_layout.setOnClickListener(this);
    game_handle_layput = (LinearLayout) view.findViewById(R.id.game_handle_layput);
    game_handle_layput.setOnClickListener(this);
    plane_correction_layout = (LinearLayout) view.findViewById(R.id.plane_correction_layout);
    plane_correction_layout.setOnClickListener(this);
    touch_same_scteen = (LinearLayout) view.findViewById(R.id.touch_same_scteen);
    touch_same_scteen.setOnClickListener(this);
    remote_layout = (LinearLayout) view.findViewById(R.id.remote_layout);
    remote_layout.setOnClickListener(this);

    wifi_name = (TextView) view.findViewById(R.id.wifi_name);
    wifi_tips = (TextView) view.findViewById(R.id.wifi_tips);

    ImageView menu_btn = (ImageView) view.findViewById(R.id.menu_btn);
    menu_btn.setOnClickListener(this);
    back_btn = (ImageView) view.findViewById(cn.bertsir.zbar.R.id.back_btn);
    back_btn.setOnClickListener(this);

    // The header has three cases. An empty IP shows the disconnected label. An IP equal to the
    // stored one shows the parsed name and state. Any other IP shows its name with a suffix and a
    // blank state line.
    String curConnectIp = DeviceManager.getInstance().getCurConnectIp();
    if (!"".equals(curConnectIp)) {
      String savedIp = JGManager.getInstance().getDataBaseIp();
      if (curConnectIp.equals(savedIp)) {
        //设备信息
        deviceInfo = JGManager.getInstance().getDevicesInfor();
        // If parsing fails, the error is only printed, and the flags and header text stay as they
        // were.
        try {
          JSONObject data = new JSONObject(deviceInfo);
          // A missing or null key counts as unsupported, because isNull is true for both and the
          // flag stays false. For example, {"arwen":true} sets joystick to false and arwen to
          // true.
          boolean isJoySupport = false;
          if (!data.isNull("joystick")) {
            isJoySupport = data.getBoolean("joystick");
          }
          JGManager.getInstance().setJoySupport(isJoySupport);
          //arwen桌面支持查询
          boolean isArwenSupport = false;
          if (!data.isNull("arwen")) {
            isArwenSupport = data.getBoolean("arwen");
          }
          JGManager.getInstance().setArwenSupport(isArwenSupport);

          String deviceName = JGManager.getInstance().ipNameMsg(curConnectIp);
          wifi_name.setText(deviceName);
          DeviceManager.ConnectState connectState = DeviceManager.getInstance().getConnectState();
          String connectStr = getConnectStatusName(connectState);
          wifi_tips.setText(connectStr);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        String hisDevice = JGManager.getInstance().ipNameMsg(curConnectIp);
        wifi_name.setText(hisDevice + getResources().getString(R.string.his_jmgo));
        wifi_tips.setText("");
      }
    } else {
      wifi_name.setText(getResources().getText(R.string.jmgo_disconnect));
      wifi_tips.setText("");
    }
  }

  /**
   * Priority 100 puts this subscriber ahead of lower-priority subscribers for the same event. MAIN
   * mode runs the call on the UI thread, so it can update the text views directly.
   */
  @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
  public void onJGKongEventGet(JGKongData data) {
    // Three event names are handled; any other event is ignored.
    if (JGStringConfig.MSG_TYPE_CONFIG.equals(data.getEventName())) {
      Object object = data.getData();
      // Null or non-string payloads are skipped, so the previous info stays in place.
      if (object != null && object instanceof String) {
        deviceInfo = (String) object;
        // The new info is saved through JGManager before parsing, so it is kept even if the JSON
        // is invalid.
        JGManager.getInstance().setDevicesInfor(deviceInfo, false, true);
        //设备信息
        try {
          JSONObject data1 = new JSONObject(deviceInfo);
          //手柄支持查询
          boolean isJoySupport = false;
          if (!data1.isNull("joystick")) {
            isJoySupport = data1.getBoolean("joystick");
          }
          JGManager.getInstance().setJoySupport(isJoySupport);
          //arwen桌面支持查询
          boolean isArwenSupport = false;
          if (!data1.isNull("arwen")) {
            isArwenSupport = data1.getBoolean("arwen");
          }
          JGManager.getInstance().setArwenSupport(isArwenSupport);

          // Only the state line is refreshed here; the device name shown is left unchanged.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              DeviceManager.ConnectState connectState = DeviceManager.getInstance().getConnectState();
              String connectStr = getConnectStatusName(connectState);
              wifi_tips.setText(connectStr);
            }
          });
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } else if (JGStringConfig.MSG_DEVICE_SIMPLE_NAME.equals(data.getEventName())) {
      Object object = data.getData();
      if (object != null && object instanceof String) {
        String eventString = (String) object;
        // Shows the name from the event with the same suffix that initView uses for an IP that
        // does not match the stored one.
        wifi_name.setText(eventString + getResources().getString(R.string.his_jmgo));
        DeviceManager.ConnectState connectState = DeviceManager.getInstance().getConnectState();
        String connectStr = getConnectStatusName(connectState);
        wifi_tips.setText(connectStr);
      }
    } else if (JGStringConfig.DEVICE_MSG_CONNECT.equals(data.getEventName())) {
      DeviceManager.ConnectState connectState = DeviceManager.getInstance().getConnectState();
      String connectStr = getConnectStatusName(connectState);
      wifi_tips.setText(connectStr);
      // The name is looked up again from the current IP rather than taken from the event payload.
      String curConnectIp = DeviceManager.getInstance().getCurConnectIp();
      String deviceName = JGManager.getInstance().ipNameMsg(curConnectIp);
      wifi_name.setText(deviceName);
      // After a connect event both support flags are reset to false, and they stay false until a
      // later config event reports them.
      JGManager.getInstance().setJoySupport(false);
      JGManager.getInstance().setArwenSupport(false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Focus in touch mode lets the root view receive key events; the listener below needs that to
    // see the back key.
    getView().setFocusableInTouchMode(true);
    getView().requestFocus();
    getView().setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down event of back is consumed. The key-up event and every other key return
        // false and go on to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {//监听返回键
            //back
            Intent intent = new Intent(getActivity(), ConnectDeviceActivity.class);
            startActivity(intent);

            return true;
          }
        }

        return false;
      }
    });
  }

  @Override
  public void onClick(View view) {
    // Any exception thrown while starting a screen is printed instead of propagating out of the
    // click handler.
    try {
      switch (view.getId()) {
        case R.id.remote_set_btn://遥控设置
          // Each tile hides the settings button, which only the menu button can show again.
          remote_set_btn.setVisibility(View.INVISIBLE);
          startActivity(new Intent(getActivity(), SetRemoteActivity.class));
          break;
        // Device test and plane correction both open the same photo screen.
        case R.id.device_test_layout://轻触屏幕
          startActivity(new Intent(getActivity(), TakePhotoActivity.class));
          remote_set_btn.setVisibility(View.INVISIBLE);
          break;
        case R.id.device_info_layout://设备信息
          Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
          // Passes the current info text, which may still be the empty string if no info has been
          // loaded.
          intent.putExtra("deviceInfo", deviceInfo);
          startActivity(intent);
          remote_set_btn.setVisibility(View.INVISIBLE);
          break;
        case R.id.wifi_layout://已配对设备
          remote_set_btn.setVisibility(View.INVISIBLE);
          startActivity(new Intent(getActivity(), ConnectDeviceActivity.class));
          break;
        case R.id.game_handle_layput://游戏手柄
          startActivity(new Intent(getActivity(), GameHandleActivity.class));
          remote_set_btn.setVisibility(View.INVISIBLE);
          break;
        case R.id.touch_same_scteen://手机投屏
          startActivity(new Intent(getActivity(), NoConnectScreenActivity.class));
          remote_set_btn.setVisibility(View.INVISIBLE);
          break;
        case R.id.remote_layout://遥控
          startActivity(new Intent(getActivity(), RemoteControlActivity.class));
          remote_set_btn.setVisibility(View.INVISIBLE);
          break;
        case R.id.plane_correction_layout://平面矫正
          startActivity(new Intent(getActivity(), TakePhotoActivity.class));
          remote_set_btn.setVisibility(View.INVISIBLE);
          break;
        case R.id.menu_btn://菜单
          // View.VISIBLE is 0, so the menu button switches between visible and invisible. A GONE
          // state would also take the else branch and become visible.
          if (remote_set_btn.getVisibility() == 0) {
            remote_set_btn.setVisibility(View.INVISIBLE);
          } else {
            remote_set_btn.setVisibility(View.VISIBLE);
          }
          break;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Maps a connection state to a label string. Any state not listed here returns the empty string,
   * which clears the state line.
   */
  private String getConnectStatusName(DeviceManager.ConnectState connectState) {
    String connectResult = "";
    switch (connectState) {
      case CONNECTED:
        //连接中
        connectResult = getResources().getString(R.string.state_connect);
        break;
      case CONNECT_ERROR:
        //未连接
        connectResult = getResources().getString(R.string.state_disconnect);
        break;
      case DISCONNECTED:
        //连接异常
        connectResult = getResources().getString(R.string.state_error);
        break;
      default:
        break;
    }
    return connectResult;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    remote_set_btn.setVisibility(View.INVISIBLE);
    // Undoes the registration made in onCreateView, so no events are delivered to this fragment
    // after it is destroyed.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

}
