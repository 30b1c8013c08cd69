package com.solreren.funcontrol.activity.takephone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.TextureView;

import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.manager.JGManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import standin.Projector;
import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.freshEventBus;
import static com.solreren.funcontrol.AppTestSupport.nextStarted;
import static com.solreren.funcontrol.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

// Steps of the picture-correction tests: the phone on Wi-Fi with the projector stand-in connected,
// the camera's preview surface, the camera permission answered, and what the projector took in.
public final class CorrectionTestSupport {
    private CorrectionTestSupport() {
    }

    public static Projector projector() {
        return StandIns.projector();
    }

    // The phone on Wi-Fi, the camera granted, and the control link to the projector stand-in up
    // with its configuration read.
    public static void connect() {
        connect(3);
    }

    // As connect(), with the projector reporting this dewarping version (below 3 the phone
    // corrects the picture itself).
    public static void connect(int dewarpingVersion) {
        freshEventBus();
        projector().setVanished(false);
        projector().setDewarpingVersion(dewarpingVersion);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        if (DeviceManager.getInstance().isLocalConnect() && JGManager.getInstance().getDewarpingCfg() != dewarpingVersion) {
            DeviceManager.getInstance().disConnect(true);
        }
        if (!DeviceManager.getInstance().isLocalConnect()) {
            DeviceManager.getInstance().userClickDeviceConnect("127.0.0.1", "test", "");
        }
        waitUntil("the projector link", 10000, () -> DeviceManager.getInstance().isLocalConnect()
                && JGManager.getInstance().getDewarpingCfg() == dewarpingVersion);
    }


    // Robolectric's bitmaps lose their pixels when turned, as the camera screen turns its photo: the
    // correction then gets a photo of the same size with its pixels, as a test supplies it.
    public static Bitmap photo(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    // The preview surface appears, as the system reports it to the texture view.
    public static void surfaceReady(TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
    }

    public static int mark() {
        return projector().received().size();
    }

    // Lines the projector logged since the mark.
    public static List<String> since(int mark) {
        List<String> all = projector().received();
        return all.subList(Math.min(mark, all.size()), all.size());
    }

    public static boolean got(int mark, String line) {
        return since(mark).contains(line);
    }

    // The next activity started of this class, skipping others.
    public static Intent started(Class<?> cls) {
        Intent i;
        while ((i = nextStarted()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    // The user grants the camera permission the activity asked for.
    public static void grantCamera(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    public static int count(int mark, String prefix) {
        int n = 0;
        for (String line : since(mark)) {
            n += line.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }
}
