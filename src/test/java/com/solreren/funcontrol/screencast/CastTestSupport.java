/*
 * Helpers the cast tests share to stand in for the system around casting under Robolectric.
 * installSystemParts must run before a cast screen binds the record service or asks for capture.
 * grantCapture answers a capture request the activity has already started. nsdFound needs the
 * app's discovery listener to be registered first. The dialog helpers read and tap the newest cast
 * dialog's receiver list.
 */
package com.solreren.funcontrol.screencast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Binder;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsaria.castscreen.RecordScreenService;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.screencast.bean.ScreenDevice;
import com.solreren.funcontrol.screencast.helper.ScreenCastHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;


import static com.solreren.funcontrol.AppTestSupport.freshEventBus;
import static com.solreren.funcontrol.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

// The phone's side of casting under Robolectric: the record service the system binds, the screen
// capture consent the system shows, NSD results as Android delivers them, the control link.
public final class CastTestSupport {
    /**
     * The NSD service type the app discovers under; nsdFound finds the app's listeners by it.
     */
    public static final String CAST_TYPE = "_db_cast_screen._tcp";

    private CastTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // A clean start: no cast up, no control link, no EventBus delivery left from an earlier test.
    public static void reset() {
        // The EventBus is reset first, so events posted by the disconnect calls below go to the
        // fresh bus.
        freshEventBus();
        ScreenCastHelper.getInstance().setCastConnected(false);
        DeviceManager.getInstance().disConnect(false);
        DeviceManager.getInstance().setCurConnectIp("");
    }

    // The system creates the record service when the app binds it; the consent screen is installed;
    // drawing over other apps is allowed (the home screen's checks before casting asked for it).
    public static RecordScreenService installSystemParts() {
        ShadowSettings.setCanDrawOverlays(true);
        // The returned service is the same instance the app binds, so tests can check its
        // recording state and notification.
        RecordScreenService service = Robolectric.setupService(RecordScreenService.class);
        // Makes bindService for RecordScreenService connect to this instance's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RecordScreenService.class), service.onBind(null));
        MediaProjectionManager mpm = (MediaProjectionManager) app().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The capture consent activity is registered, so the app's startActivityForResult
        // resolves.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mpm.createScreenCaptureIntent().getComponent());
        return service;
    }

    // The user grants the screen capture the activity asked for: the system answers with its token.
    public static void grantCapture(Activity activity) {
        // Takes the capture request the activity has already started for a result; there must be
        // one.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Binder binder = new Binder();
        IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
        // A proxy for the projection interface: asBinder gives the shared Binder, start stores the
        // app's callback, and stop calls its onStop. Any other method returns true for boolean, 0
        // for int and null otherwise.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "start":
                            callback[0] = (IMediaProjectionCallback) args[0];
                            return null;
                        case "stop":
                            callback[0].onStop();
                            return null;
                        default:
                            Class<?> t = method.getReturnType();
                            return t == boolean.class ? Boolean.TRUE : t == int.class ? (Object) 0 : null;
                    }
                });
        // Attaching the proxy lets the binder resolve to it locally, so the app uses it without
        // IPC.
        binder.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        // The result goes back to the original request with RESULT_OK and the binder in the
        // projection extra.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    // NSD finds a cast receiver and resolves it, as Android delivers both to the app's listeners.
    public static void nsdFound(String name, String host, int port, String... txt) throws Exception {
        NsdManager nsd = (NsdManager) app().getSystemService(Context.NSD_SERVICE);
        ShadowNsdManager shadow = shadowOf(nsd);
        // The app must have started discovery for CAST_TYPE. Up to 3 s is allowed for its listener
        // to appear.
        waitUntil("NSD discovery", 3000, () -> !shadow.getDiscoveryListeners(CAST_TYPE).isEmpty());
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType(CAST_TYPE);
        // Only the first discovery listener is told about the service.
        shadow.getDiscoveryListeners(CAST_TYPE).get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(name);
        resolved.setServiceType(CAST_TYPE);
        resolved.setHost(InetAddress.getByName(host));
        resolved.setPort(port);
        // txt is read as key, value pairs, so it must have an even length. For example "nc","1"
        // sets attribute nc to 1.
        for (int i = 0; i < txt.length; i += 2) {
            resolved.setAttribute(txt[i], txt[i + 1]);
        }
        // The app must have asked to resolve this same found info while handling onServiceFound,
        // or there is no listener here.
        shadow.getResolveListeners(found).get(0).onServiceResolved(resolved);
    }

    // The phone on Wi-Fi, its control link to the projector stand-in up.
    public static void connectControlLink() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected Wi-Fi, so the app does not treat the phone
        // as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DeviceManager.getInstance().userClickDeviceConnect("127.0.0.1", "test", "");
        waitUntil("the control link", 8000, () -> DeviceManager.getInstance().isLocalConnect());
    }

    public static ProjectionScreenDialog castDialog() {
        // Of all the shown dialogs, the last ProjectionScreenDialog is returned, so a reopened
        // screen's dialog replaces the earlier one. It is null if none has been shown.
        return (ProjectionScreenDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProjectionScreenDialog).reduce((a, b) -> b).orElse(null);
    }

    // Names of the receivers the cast dialog lists.
    public static List<String> listed(Dialog dialog) {
        // The names are read from the adapter in order, so tests can check the order rows are
        // listed in.
        RecyclerView list = dialog.findViewById(R.id.dev_rel);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((ScreenDevice) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(i)).getName());
        }
        return names;
    }

    public static void tapRow(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.dev_rel);
        // Measured 720 wide and at most 1280 high, then laid out, so the row's view holder exists
        // before it is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static boolean visible(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
