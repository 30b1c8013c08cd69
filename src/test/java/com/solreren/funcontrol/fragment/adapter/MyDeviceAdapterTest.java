/*
 * Binds one remembered device to a MyDeviceAdapter row twice, first connected and then not. The
 * same holder's status text and color must follow the flag each time it is rebound.
 */
package com.solreren.funcontrol.fragment.adapter;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solreren.bean.MyDeviceInfo;
import com.solreren.funcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyDeviceAdapterTest {

    @Test
    public void aRememberedDeviceThatDisconnectsShowsAsWaitingAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyDeviceAdapter adapter = new MyDeviceAdapter();
        // The holder is made once from a bare FrameLayout parent and rebound below, as a recycled
        // row would be.
        MyDeviceAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        TextView status = holder.itemView.findViewById(R.id.status_tv);

        MyDeviceInfo device = new MyDeviceInfo("192.168.1.20", "P100", "", true);
        adapter.setNewData(Collections.singletonList(device));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(activity.getString(R.string.realconnect), status.getText().toString());

        // The flag is changed on the same object without calling setNewData, so the binding must
        // read the current state.
        device.setConnect(false);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(activity.getString(R.string.wait_connect), status.getText().toString());
        // The waiting state also sets the text color to black_60.
        assertEquals(activity.getColor(R.color.black_60), status.getCurrentTextColor());
    }
}
