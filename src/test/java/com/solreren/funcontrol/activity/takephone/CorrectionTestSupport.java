package com.solreren.funcontrol.activity.takephone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.TextureView;

import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.manager.JGManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Projector;

import static com.solreren.funcontrol.AppTestSupport.nextStarted;
import static com.solreren.funcontrol.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

// Steps of the picture-correction tests: the phone on Wi-Fi with the projector stand-in connected,
// the camera handing over a photo, the camera permission answered, and what the projector took in.
public final class CorrectionTestSupport {
    private CorrectionTestSupport() {
    }

    // These tests take real photos (native graphics), which gives them a Robolectric sandbox of
    // their own: their projector stand-in listens on a loopback address apart from StandIns' one.
    public static final String HOST = "127.0.0.2";
    private static Projector projector;

    public static synchronized Projector projector() {
        if (projector == null) {
            projector = Projector.start(HOST);
        }
        return projector;
    }

    // The camera is a device: its JPEG callback gets the photo a test puts here.
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        public static byte[] photo;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(photo, null);
        }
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
            DeviceManager.getInstance().userClickDeviceConnect(HOST, "test", "");
        }
        waitUntil("the projector link", 10000, () -> DeviceManager.getInstance().isLocalConnect()
                && JGManager.getInstance().getDewarpingCfg() == dewarpingVersion);
    }

    // EventBus outlives a test, its activities and the main looper's queue do not: the screens of
    // earlier tests leave it, and a main-thread delivery still pending when the last test ended
    // must not hold back every later one.
    @SuppressWarnings("unchecked")
    public static void freshEventBus() {
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object s : new ArrayList<>(((Map<Object, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                if (s instanceof Activity) {
                    EventBus.getDefault().unregister(s);
                }
            }
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Object handler = poster.get(EventBus.getDefault());
            Field active = handler.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            synchronized (handler) {
                active.setBoolean(handler, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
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

    // The user answers the camera permission request the activity made.
    public static void answerCamera(Activity activity, boolean grant) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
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
