/*
 * Reproduces a RecyclerView case in DeviceAdapter. A list of eight devices is scrolled to its end,
 * then replaced by two devices and scrolled again before the next layout pass. The layout that
 * follows must show exactly the two new rows and none left over from the old list.
 */
package com.solreren.funcontrol.fragment.adapter;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.bean.RemoteDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterTest {

    private static ConcurrentHashMap<String, RemoteDevice> devices(int count) {
        ConcurrentHashMap<String, RemoteDevice> map = new ConcurrentHashMap<>();
        for (int i = 0; i < count; i++) {
            RemoteDevice device = new RemoteDevice();
            device.address = "192.168.1." + (10 + i);
            map.put(device.address, device);
        }
        return map;
    }

    /**
     * Forces a measure and layout pass at a fixed 720 by 400 pixels, since the test does not wait
     * for the window to lay the list out.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 400);
    }

    @Test
    public void aShorterDeviceListScrolledBeforeItsNextLayoutShowsOnlyItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // Without an item animator, removed rows are not kept as disappearing children, so the
        // child count equals the rows actually bound.
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        DeviceAdapter adapter = new DeviceAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setFreshData(devices(8));
        layout(list);
        // A large scroll leaves the list pinned at its last rows.
        list.scrollBy(0, 10000);
        layout(list);

        adapter.setFreshData(devices(2));
        // The scroll comes after the data change but before layout, which is the order under test.
        list.scrollBy(0, -100);
        layout(list);
        assertEquals(2, list.getChildCount());
    }
}
