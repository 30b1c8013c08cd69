/*
 * Drives the older device screens directly with Robolectric and checks what each one shows and
 * what it starts or hands back. Every test starts StandIns and drops any projector link both
 * before and after it runs, so a link made in one test cannot reach the next. Location and Wi-Fi
 * state are set through Robolectric shadows before a screen is built. Screens started by a click
 * are read back with nextStarted().
 */
package com.solreren.funcontrol.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.picturecorrection.TakePhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.OldCopiesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The older device screens, each started by intent as the system would start it.
@RunWith(RobolectricTestRunner.class)
public class OldDeviceScreensTest {

    @Before
    public void standIns() {
        // This sits in @Before, not @BeforeClass, so StandIns is started again for every test.
        startStandIns();
        disconnect(); // no link left from an earlier test
    }

    @After
    public void unlink() {
        // Only the input test makes a link, and dropping it here lets the next test start offline.
        disconnect();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * GPS is always switched off, so the flag alone decides: false leaves no location provider
     * enabled, and true leaves only the network provider.
     */
    private static void location(boolean network) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    @Test
    public void homeTellsWhatDiscoveryNeedsAndConnectOpensTheConnectScreen() {
        location(false);
        // The screen is built again after each change of state, and its texts are read once setup
        // has run.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With both location providers off, the tip asks for location to be turned on before it
        // says anything about Wi-Fi.
        assertEquals(home.getString(R.string.open_gps), text(home, R.id.wifi_tips));

        location(true);
        onWifi();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(SSID, text(home, R.id.wifi_name));
        // Once network location and Wi-Fi are both on, the tip turns into the same-network hint.
        assertEquals(home.getString(R.string.same_wifi), text(home, R.id.wifi_tips));
        home.findViewById(R.id.connect_device).performClick();
        assertEquals(ConnectDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void inputSendsTheTypedTextToTheProjectorOnlyOverTheLink() {
        DeviceInputActivity input = Robolectric.buildActivity(DeviceInputActivity.class).setup().get();
        EditText field = input.findViewById(R.id.input_ev);
        // This text is typed and sent before any link exists. The check after linking shows it was
        // not held back and sent later.
        field.setText("  offline ");
        input.findViewById(R.id.send_btn).performClick();

        connectProjector();
        field.setText("  hello projector ");
        input.findViewById(R.id.send_btn).performClick();
        // The spaces around the text are dropped: "  hello projector " reaches the projector as
        // "fling hello projector".
        waitUntil("the text reaches the projector", 5000,
                () -> StandIns.projector().received().contains("fling hello projector"));
        assertFalse(StandIns.projector().received().contains("fling offline"));

        input.findViewById(R.id.picture_correction_btn).performClick();
        assertEquals(TakePhotoActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The back control finishes the input screen itself.
        input.findViewById(R.id.setting_back_btn).performClick();
        assertTrue(input.isFinishing());
    }

    @Test
    public void renameShowsTheNameAndHandsBackTheEditedOne() {
        // The current name arrives in the "devicename" extra and fills the field.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DeviceReNameActivity.class).putExtra("devicename", "Living room");
        DeviceReNameActivity rename = Robolectric.buildActivity(DeviceReNameActivity.class, start).setup().get();
        EditText name = rename.findViewById(R.id.et_name);
        assertEquals("Living room", name.getText().toString());
        rename.findViewById(R.id.clear_name).performClick();
        assertEquals("", name.getText().toString());
        name.setText("Bedroom");
        // Saving finishes the screen with result code 3 and puts the edited name in the "result"
        // extra.
        rename.findViewById(R.id.save_btn).performClick();
        assertTrue(rename.isFinishing());
        assertEquals(3, shadowOf(rename).getResultCode());
        assertEquals("Bedroom", shadowOf(rename).getResultIntent().getStringExtra("result"));

        // A second screen built from the same intent is left through the back control. It finishes
        // without setting a result, so the code stays RESULT_CANCELED.
        rename = Robolectric.buildActivity(DeviceReNameActivity.class, start).setup().get();
        rename.findViewById(R.id.back_layout).performClick();
        assertTrue(rename.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rename).getResultCode());
    }

    @Test
    public void scanConnectOpensWithItsTitle() {
        ZxingConActivity scan = Robolectric.buildActivity(ZxingConActivity.class).setup().get();
        // Only the title of ZxingConActivity is checked, and it is compared exactly as written.
        assertEquals("扫码", text(scan, R.id.title_tv));
    }
}
