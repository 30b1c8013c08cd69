/*
 * Start screen that shows the SSID of the current WiFi and a hint chosen by whether any location
 * provider is on. The connect button opens ConnectDeviceActivity.
 */
package com.solreren.funcontrol.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solreren.funcontrol.R;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView wifi_name;
    private TextView wifi_tips;
    private TextView connect_device; //连接设备按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();

    }

    private void initView() {
        wifi_name = (TextView) findViewById(R.id.wifi_name);
        wifi_tips = (TextView) findViewById(R.id.wifi_tips);
        connect_device = (TextView) findViewById(R.id.connect_device);
        connect_device.setOnClickListener(this);
        getCurWIFIName(this);

        // The same-WiFi hint is shown when GPS or network location is on; otherwise the user is
        // asked to turn on location.
        if (isLocServiceEnable(HomeActivity.this)) {
            wifi_tips.setText(R.string.same_wifi);
        } else {
            wifi_tips.setText(R.string.open_gps);
        }
    }

    /**
     * 获取当前wifiName
     *
     * @param context
     * @return
     */
    public String getCurWIFIName(Context context) {
        // Writes the result into wifi_name as well as returning it, so it needs initView to have
        // bound that view first.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int w = wm.getWifiState();
        // Any state other than enabled, including enabling or unknown, counts as no WiFi.
        if (w != WifiManager.WIFI_STATE_ENABLED) {
            wifi_name.setText(R.string.no_conect_wifi);
            return null;
        }
        String wifiId = null;
        WifiInfo info = wm.getConnectionInfo();
        if (info != null) {
            // Removes the double quotes around the SSID, so a reported "MyWifi" becomes MyWifi.
            wifiId = info.getSSID().replace("\"", "");
        }
        int rssi = info.getRssi();
        Log.e("MainActivity", "rssi:" + rssi + "---wifiId:" + wifiId);

        // The placeholder "<unknown ssid>" and an RSSI of -127 are both treated as having no
        // connected network.
        if (wifiId == null || wifiId.equals("<unknown ssid>") || rssi == -127) {
            wifiId = null;
        }

        if (wifiId == null) {
            wifi_name.setText(R.string.no_conect_wifi);
        } else {
            wifi_name.setText(wifiId);
        }

        return wifiId;
    }

    /**
     * 检测GPS、位置权限是否开启
     *
     * @param context
     * @return true 表示开启
     */
    public static boolean isLocServiceEnable(Context context) {
        // Returns true if either provider is enabled; this reports whether the providers are on,
        // not whether the app holds the location permission.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER); // gps定位
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); // 网络定位

        return gps || network;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_device: //连接设备
                Intent intent = new Intent(HomeActivity.this, ConnectDeviceActivity.class);
                startActivity(intent);
                break;
        }
    }
}
