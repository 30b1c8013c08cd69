/*
 * Robolectric tests of the BLE calls the home screen answers on its DEVICE channel. One path finds
 * a remote by scan, links to it over GATT and sends it keys. The other is sendBluetoothLaunch,
 * which sends a key to a linked projector and otherwise advertises repeatedly. Before each test,
 * the Bluetooth and location permissions are granted, the shadow adapter is switched on, and
 * HomeDeviceActivity is started. Afterwards the projector link is dropped, every GATT connection
 * is closed and the activity is destroyed.
 */
package com.solreren.funcontrol.activity.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.provider.Settings;

import com.blakequ.bluetooth_manager_lib.BleManager;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.infor.JGInforTips;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.ui.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The BLE remote as the home shell drives it: the radio is Robolectric's Bluetooth shadows.
@RunWith(RobolectricTestRunner.class)
public class HomeBluetoothTest {
    /**
     * The remote's MAC, used both in the scan result and to look up its GATT link.
     */
    private static final String REMOTE = "AA:BB:CC:DD:EE:01";
    private ActivityController<HomeDeviceActivity> controller;
    private BluetoothAdapter adapter;

    @Before
    public void start() {
        startStandIns();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        controller = startHome();
    }

    @After
    public void stop() {
        // Ends the projector link and all BLE connections so neither carries into the next test.
        DeviceManager.getInstance().userDisconnect("test");
        BleManager.getConnectManager(RuntimeEnvironment.getApplication()).closeAll();
        controller.pause().stop().destroy();
    }

    @Test
    public void remoteIsFoundConnectedAndTakesKeys() {
        // initBluetooth followed by a pause and resume must leave a LE scan running; the test
        // takes that scan's first callback from the shadow scanner.
        JGInforTips.getInstance().initBluetooth();
        controller.pause().resume();
        ScanCallback radio = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // A hand-made advertisement record is parsed by the hidden ScanRecord.parseFromBytes and
        // passed to the callback as one result at RSSI -50. The app then lists the remote under
        // its MAC with the name RC1.
        byte[] record = {7, (byte) 0xFF, (byte) 0x88, 0, 1, 'R', 'C', '1'};
        ScanRecord parsed = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record));
        radio.onScanResult(1, new ScanResult(adapter.getRemoteDevice(REMOTE), parsed, -50, 0));
        assertEquals("RC1", JGInforTips.getBleDevicesList().get(REMOTE).name);

        // With no GATT link yet, sending a key returns false.
        assertEquals(false, call(DEVICE, "sendBluetoothMessage", args("keycode", 19, "action", 1)).value);
        assertEquals(true, call(DEVICE, "openBluetoothControl", args("deviceName", "RC1")).value);
        // A one-element array lets the lambda hand the found BluetoothGatt out of the wait.
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        waitUntil("a GATT link to the remote", 8000, () ->
                (gatt[0] = BleManager.getConnectManager(RuntimeEnvironment.getApplication()).getBluetoothGatt(REMOTE)) != null);
        // The service and its writable control characteristic are added to the shadow GATT before
        // notifyConnection reports the link.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(JGStringConfig.BLE_SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(JGStringConfig.CONTROL_CHARACTER_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt[0]).addDiscoverableService(service);
        shadowOf(gatt[0]).notifyConnection(REMOTE);
        idle(100);

        assertEquals(true, call(DEVICE, "sendBluetoothMessage", args("keycode", 19, "action", 1)).value);
        // A key is written as UTF-8 text: keycode 19 with action 1 becomes K:19,A:1.
        assertEquals("K:19,A:1", new String(shadowOf(gatt[0]).getLatestWrittenBytes(), StandardCharsets.UTF_8));
        // Action 5 and a missing keycode are refused with false.
        assertEquals("an unknown action", false, call(DEVICE, "sendBluetoothMessage", args("keycode", 19, "action", 5)).value);
        assertEquals("no key code", false, call(DEVICE, "sendBluetoothMessage", args("action", 0)).value);
    }

    @Test
    public void wakeSendsTheKeyThenAdvertisesTheMacUntilTheProjectorAnswers() {
        // With the projector linked, the wake goes out as key 707, and 3 s later no advertisement
        // has been requested.
        connectProjector();
        assertEquals(true, call(DEVICE, "sendBluetoothLaunch", args("bluetoothAddress", "11:22:33:44:55:66")).value);
        waitUntil("key 707 on the projector", 5000, () -> StandIns.projector().received().contains("key 707 UP"));
        idle(3000);
        assertEquals("a connected projector needs no advertisement", 0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());

        // Once the link has dropped, the same call advertises instead, and the first advertisement
        // is readable after 600 ms.
        DeviceManager.getInstance().userDisconnect("test");
        waitUntil("the link to drop", 5000, () -> !DeviceManager.getInstance().isLocalConnect());
        assertEquals(true, call(DEVICE, "sendBluetoothLaunch", args("bluetoothAddress", "11:22:33:44:55:66")).value);
        idle(600);
        AdvertiseData data = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        // The manufacturer data under ID 0x46 is compared from its second byte onward, 15 bytes,
        // against the expected bytes.
        byte[] payload = data.getManufacturerSpecificData().get(0x46);
        assertArrayEquals(new byte[]{0x66, 0x55, 0x44, 0x33, 0x22, 0x11, -1, -1, -1, -1, 'C', 'R', 'K', 'T', 'M'},
                Arrays.copyOfRange(payload, 1, 16));
        // After another 30 s, exactly nine advertisements have been requested, so the repetition
        // stops on its own.
        idle(30000);
        assertEquals("nine advertisements, then it stops", 9, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());

        // With the adapter off, the call opens the system Bluetooth settings. Earlier started
        // intents are skipped until that action appears.
        shadowOf(adapter).setEnabled(false);
        call(DEVICE, "sendBluetoothLaunch", args("bluetoothAddress", "11:22:33:44:55:66"));
        Intent settings;
        do {
            settings = nextStarted();
        } while (settings != null && !Settings.ACTION_BLUETOOTH_SETTINGS.equals(settings.getAction()));
        assertNotNull("Bluetooth off opens its settings", settings);
    }
}
