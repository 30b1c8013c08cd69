/*
 * Shows a screen asking the user to connect to Wi-Fi. When the view is created it sets dark
 * status-bar text, checks whether any location provider is on before filling the tip label, and
 * wires a button that opens the system Wi-Fi settings.
 */
package com.solreren.funcontrol.fragment.ui;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solreren.funcontrol.R;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class NoWifiFragment extends Fragment implements View.OnClickListener{
    private View view = null;
    private TextView wifi_tips, wifi_name, connect_device;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_no_wifi, container, false);
        initView();
        return view;
    }

    private void initView() {
        ImmersionBar.with(getActivity()).statusBarDarkFont(true, 0.2f).init();

        wifi_name = view.findViewById(R.id.wifi_name);
        wifi_tips = view.findViewById(R.id.wifi_tips);
        connect_device = view.findViewById(R.id.connect_device);
        connect_device.setOnClickListener(this);

        boolean open_loc = isLocServiceEnable(getActivity());
        if (open_loc) {
            wifi_tips.setText(R.string.open_gps);
        } else {
            wifi_tips.setText(R.string.open_gps);
        }
    }
    /**
     * Returns true when either the GPS or the network location provider is enabled, so one active
     * provider is enough; for example, GPS off with network on still returns true.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (gps || network);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.connect_device) {
            // Starting the settings screen is wrapped so that a device with no activity for this
            // action only logs the exception instead of crashing.
            try {
                Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
