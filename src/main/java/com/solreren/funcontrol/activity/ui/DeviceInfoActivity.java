/*
 * Shows a device-information screen filled from a JSON string that JGManager.getDevicesInfor
 * returns. onCreate inflates the layout and initView binds the toolbar and rows, then passes
 * non-empty text to todevice. todevice parses the fields and publishes the serial number and the
 * joystick and arwen flags to shared singletons. It then picks a display name and shows each row
 * only when its value is non-empty. The copy button puts the current serial on the clipboard, and
 * a rename result (request 1, result 3) replaces the name shown.
 */
package com.solreren.funcontrol.activity.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.bean.DeviceImgUrlBean;
import com.solreren.config.JGNetGlobal;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parsed values start as "", so a key missing from the payload leaves its row hidden by the
     * equals("") checks in todevice.
     */
    private String device_name = "";

    private String sn = "";

    private String storage = "";
    private String system_version = "";
    private String ui_version = "";
    private String memory = "";
    private String product_model = "";
    private RelativeLayout device_name_layout;
    private RelativeLayout sn_layout;
    private RelativeLayout store_info_layout;
    private RelativeLayout memory_info_layout;
    private RelativeLayout ui_version_layout;
    private RelativeLayout firm_version_layou;
    private RelativeLayout model_layout;
    private TextView device_name_tv;
    private TextView sn_tv;
    private TextView store_info_tv;
    private TextView memory_info_tv;
    private TextView ui_version_tv;
    private TextView firm_version_tv;
    private TextView model_tv;
    private LinearLayout back_layout;
    private ImageView iv_BackArrow;
    private JGTextBoldView tv_Title;

    /**
     * startTime is reset in onResume, and onPause stores the length of the last visible period, in
     * milliseconds, in duration.
     */
    private long startTime = System.currentTimeMillis();
    private long duration = 0;

    /**
     * A LinkedHashMap keeps insertion order, so getDeviceName tests the prefixes in the order they
     * are put below and the first match wins.
     */
    private static final Map<String, String> DEVICE_MAP = new LinkedHashMap<>();

    static {
        // 按型号前缀映射设备显示名
        DEVICE_MAP.put("K311CV", "N1 4K");
        DEVICE_MAP.put("K341CV", "N1 4K");
        DEVICE_MAP.put("K631CX", "X5 超亮版");
        DEVICE_MAP.put("K975CX", "X5 4K");
        DEVICE_MAP.put("K973CX", "X5 4K");
        DEVICE_MAP.put("K981CX", "X5 Plus");
        DEVICE_MAP.put("K931CX", "X5 Max");
        DEVICE_MAP.put("T810CX", "O3 Pro");
        DEVICE_MAP.put("K631CO", "X3 Air超亮版");
    }

    /**
     * Maps a model string to a display name by prefix. For example, "K975CX01" starts with
     * "K975CX" and returns the name stored under that key. A null, empty or unmatched model
     * returns "".
     */
    public static String getDeviceName(String model) {
        if (model == null || model.isEmpty()) return "";

        for (Map.Entry<String, String> entry : DEVICE_MAP.entrySet()) {
            if (model.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        initView();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        iv_BackArrow = (ImageView) findViewById(R.id.iv_BackArrow);
        tv_Title = (JGTextBoldView) findViewById(R.id.tv_Title);
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) tv_Title.getLayoutParams();
        // ORs LEFT into the title's existing gravity bits rather than replacing them, so any
        // vertical gravity already set is kept.
        layoutParams.gravity |= Gravity.LEFT;
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        back_layout = (LinearLayout) findViewById(R.id.back_layout_center);
        back_layout.setOnClickListener(this);
        try {
            // The toolbar is pushed down by dp_15 plus the status bar height so it clears the
            // immersive status bar. A failed cast or lookup is caught and logged, and the layout's
            // default margin stays.
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.tb_Toolbar_center);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            viewGroup.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_Title.setText(getString(R.string.device_info));

        // When this text is empty todevice is not called, so every row keeps the visibility set in
        // the layout file.
        String text = JGManager.getInstance().getDevicesInfor();
        device_name_layout = (RelativeLayout) findViewById(R.id.device_name_layout);
        model_layout = (RelativeLayout) findViewById(R.id.model_layout);
        ui_version_layout = (RelativeLayout) findViewById(R.id.ui_version_layout);
        firm_version_layou = (RelativeLayout) findViewById(R.id.firm_version_layou);
        store_info_layout = (RelativeLayout) findViewById(R.id.store_info_layout);
        memory_info_layout = (RelativeLayout) findViewById(R.id.memory_info_layout);
        sn_layout = (RelativeLayout) findViewById(R.id.sn_layout);
        device_name_tv = (TextView) findViewById(R.id.device_name_tv);
        device_name_tv.setOnClickListener(this);
        model_tv = (TextView) findViewById(R.id.model_tv);
        ui_version_tv = (TextView) findViewById(R.id.ui_version_tv);
        firm_version_tv = (TextView) findViewById(R.id.firm_version_tv);
        store_info_tv = (TextView) findViewById(R.id.store_info_tv);
        memory_info_tv = (TextView) findViewById(R.id.memory_info_tv);
        sn_tv = (TextView) findViewById(R.id.sn_tv);
        TextView sn_copy = (TextView) findViewById(R.id.sn_copy);
        sn_copy.setOnClickListener(this);
        if (!TextUtils.isEmpty(text)) {
            todevice(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout_center:
                finish();
                break;
            case R.id.sn_copy://复制sn号
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies whatever sn holds at tap time, which is "" if no payload with an "sn" key
                // was parsed.
                ClipData clip = ClipData.newPlainText("simple text", sn);
                clipboard.setPrimaryClip(clip);
                ToastUtils.showShort(getString(R.string.copyed_sn));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches DeviceReNameActivity, which finishes with result code 3 and the edited name
        // under the "result" extra.
        if (requestCode == 1 && resultCode == 3) {
            String result = data.getStringExtra("result");
            device_name_tv.setText(result);
        }
    }

    /**
     * Parses the device payload and updates both the shared state and the rows. Any JSONException
     * jumps to the catch, which skips every later step, including the row visibility updates. A
     * null or empty argument hides all seven rows.
     */
    public void todevice(String jsondata) {
        if (jsondata != null && !jsondata.isEmpty()) {
            try {
                JSONObject jo = new JSONObject(jsondata);
                // A field is overwritten only when its key is present and non-null, so a second
                // call keeps earlier values for keys it lacks.
                if (!jo.isNull("memory")) {
                    memory = jo.getString("memory");
                }
                if (!jo.isNull("ui_version")) {
                    ui_version = jo.getString("ui_version");
                }
                if (!jo.isNull("system_version")) {
                    system_version = jo.getString("system_version");
                }
                if (!jo.isNull("storage")) {
                    storage = jo.getString("storage");
                }
                // The global serial is cleared first, so a payload without "sn" leaves it empty
                // even though the sn field keeps any earlier value.
                JGNetGlobal.setMachineSN("");
                if (!jo.isNull("sn")) {
                    sn = jo.getString("sn");
                    JGNetGlobal.setMachineSN(sn);
                }
                // The name comes first from the device record that JGManager returns for this
                // serial. If that gives nothing, the same nickname, customName and deviceName
                // lookup runs on the payload itself. Non-JSON text here throws into the catch
                // below.
                String flutterDevice = JGManager.getInstance().getFlutterDeviceInfor(sn);
                device_name = getDeviceShowName(TextUtils.isEmpty(flutterDevice) ? null : new JSONObject(flutterDevice));
                if (TextUtils.isEmpty(device_name)) {
                    device_name = getDeviceShowName(jo);
                }
                // Missing or null flags count as unsupported. GameHandleActivity reads the
                // joystick flag through isJoySupport.
                if (!jo.isNull("joystick")) {
                    boolean joystick = jo.getBoolean("joystick");
                    JGManager.getInstance().setJoySupport(joystick);
                } else {
                    JGManager.getInstance().setJoySupport(false);
                }
                if (!jo.isNull("arwen")) {
                    boolean arwen = jo.getBoolean("arwen");
                    JGManager.getInstance().setArwenSupport(arwen);
                } else {
                    JGManager.getInstance().setArwenSupport(false);
                }
                if (TextUtils.isEmpty(device_name)) {
                    device_name_layout.setVisibility(View.GONE);
                } else {
                    device_name_layout.setVisibility(View.VISIBLE);
                    device_name_tv.setText(device_name);
                }
                if (memory.equals("")) {
                    memory_info_layout.setVisibility(View.GONE);
                } else {
                    memory_info_layout.setVisibility(View.VISIBLE);
                    memory_info_tv.setText(memory);
                }
                // The model row is hidden whatever the payload holds.
                model_layout.setVisibility(View.GONE);
                if (ui_version.equals("")) {
                    ui_version_layout.setVisibility(View.GONE);
                } else {
                    ui_version_layout.setVisibility(View.VISIBLE);
                    ui_version_tv.setText(ui_version);
                }
                if (system_version.equals("")) {
                    firm_version_layou.setVisibility(View.GONE);
                } else {
                    firm_version_layou.setVisibility(View.VISIBLE);
                    firm_version_tv.setText(system_version);
                }
                if (storage.equals("")) {
                    store_info_layout.setVisibility(View.GONE);
                } else {
                    store_info_layout.setVisibility(View.VISIBLE);
                    store_info_tv.setText(storage);
                }
                if (sn.equals("")) {
                    sn_layout.setVisibility(View.GONE);
                } else {
                    sn_layout.setVisibility(View.VISIBLE);
                    sn_tv.setText(sn);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            device_name_layout.setVisibility(View.GONE);
            memory_info_layout.setVisibility(View.GONE);
            model_layout.setVisibility(View.GONE);
            ui_version_layout.setVisibility(View.GONE);
            firm_version_layou.setVisibility(View.GONE);
            store_info_layout.setVisibility(View.GONE);
            sn_layout.setVisibility(View.GONE);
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

    /**
     * Picks the first non-empty value among nickname, customName and deviceName. optString gives
     * "" for a missing key, so this returns "" when none is set or when dev is null.
     */
    private String getDeviceShowName(JSONObject dev) {
        if (dev == null) {
            return "";
        }
        String nickName = dev.optString("nickname");
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        nickName = dev.optString("customName");
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        return dev.optString("deviceName");
    }

    /**
     * Uses the bean's sales name when it is non-empty. Otherwise, including for a null bean, it
     * uses the device_default_name string.
     */
    private String getDevSalesName(DeviceImgUrlBean bean) {
        if (bean != null) {
            return TextUtils.isEmpty(bean.getSalesName()) ? getResources().getString(R.string.device_default_name) : bean.getSalesName();
        } else {
            return getResources().getString(R.string.device_default_name);
        }
    }
}
