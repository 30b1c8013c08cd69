package com.solreren.funcontrol.overlay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.Events;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.manager.JGManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import standin.Projector;

import static com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.freshLink;
import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.screencast.CastTestSupport.connectControlLink;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three nested shadows are registered here for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OverlayMainActivityTest.Screen.class, OverlayMainActivityTest.Camera.class, OverlayMainActivityTest.Photo.class})
public class OverlayMainActivityTest {

    // The window's surface, as the system gives a SurfaceView once it is shown.
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        /**
         * Backed by a SurfaceTexture so the surface can actually be drawn on, as the camera shadow
         * does to its targets.
         */
        private final Surface surface = new Surface(new SurfaceTexture(0));
        /**
         * Only getSurface is overridden; the rest of FakeSurfaceHolder stays as it is.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        /**
         * Every caller gets the same holder, so the preview always targets this one surface.
         */
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    // The camera: a still capture request fills its target surfaces with a frame.
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Camera extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Locking and posting a canvas on each target, the ImageReader's surface included, is
            // what makes a frame arrive there. Without it the photo callback would never run.
            for (Surface target : request.getTargets()) {
                Canvas canvas = target.lockCanvas(null);
                target.unlockCanvasAndPost(canvas);
            }
            // Stands for the capture's sequence id; the value is not checked by anything shown.
            return 1;
        }
    }

    // The frame the camera delivered: one plane holding the JPEG of the photo.
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Photo extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        Object image;

        /**
         * Replaces native plane creation. A blank 192x108 RGB image is encoded as JPEG, and its
         * bytes become the buffer of the only plane.
         */
        @Implementation
        protected Object nativeCreatePlanes(int planes, int format, long usage) throws Exception {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(192, 108, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            // SurfacePlane is a private inner class, so it is built by reflection. Its constructor
            // takes the enclosing image first, and both int arguments are given as 0.
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> make = plane.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            make.setAccessible(true);
            // The caller expects a typed SurfacePlane array, not Object[], so the array is created
            // with one slot of that type.
            Object all = Array.newInstance(plane, 1);
            Array.set(all, 0, make.newInstance(image, 0, 0, ByteBuffer.wrap(jpeg.toByteArray())));
            return all;
        }
    }

    // Polls for up to 8 s, putting each newly started intent in found[0] until one names the given
    // activity. Any intent for another activity on the way is passed over.
    private static Intent next(Class<?> activity) {
        Intent[] found = new Intent[1];
        waitUntil(activity.getSimpleName(), 8000, () -> (found[0] = nextStarted()) != null && found[0].getComponent() != null
                && activity.getName().equals(found[0].getComponent().getClassName()));
        return found[0];
    }

    // The match is by prefix, so the expected text can end before a parameter the test does not
    // fix.
    private static void waitFor(Projector p, String line) {
        waitUntil(line, 8000, () -> p.received().stream().anyMatch(l -> l.startsWith(line)));
    }

    // Connected to the stand-in, the overlay screen lists the second projector and connects to it.
    private static OverlayMainActivity pickSecond() throws Exception {
        // Starts again from a new control link, so devices and lines from an earlier test are not
        // seen.
        freshLink();
        Context app = RuntimeEnvironment.getApplication();
        // The phone's Wi-Fi (127.0.0.1/30) broadcasts to 127.0.0.3, where a projector of the same model is.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFCFFFFFF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The camera screen later in the flow needs both the permission and a back-facing camera
        // with id "0".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // The home screen is set up before the control link is connected.
        Robolectric.buildActivity(HomeDeviceActivity.class).setup();
        connectControlLink();
        // Waits until the linked projector's model is known, since the overlay list is matched
        // against it.
        waitUntil("the projector's model", 8000, () -> "P100".equals(JGManager.getInstance().getProductDevice()));

        OverlayMainActivity main = Robolectric.buildActivity(OverlayMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_device_list);
        waitUntil("the second projector listed", 8000, () -> list.getAdapter().getItemCount() == 1
                && "127.0.0.3".equals(((com.solreren.bean.RemoteDevice) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(0)).address));
        // A RecyclerView creates no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return main;
    }

    private static void disconnect(Projector second) {
        second.stop();
        DeviceManager.getInstance().disConnect(false);
        DeviceManager.getInstance().setCurConnectIp("");
        JGManager.getInstance().clearDevicesInfor();
    }

    @Test
    public void secondProjectorOverlaysThePhotoAndALostLinkFails() throws Exception {
        // A projector of the same model, with a name of its own.
        Projector second = Projector.start("127.0.0.3").named("Living Room");
        try {
            OverlayMainActivity main = pickSecond();
            // Both the support flag and the visible host panel are needed before the next-step
            // button leads into the guide.
            waitUntil("overlay support", 8000, () -> main.isOverlaySupport() && main.findViewById(R.id.host_device).getVisibility() == View.VISIBLE);
            waitUntil("the host bound", 8000, () -> "Living Room".equals(((TextView) main.findViewById(R.id.host_device).findViewById(R.id.device_name)).getText().toString()));
            main.findViewById(R.id.btn_next_step).performClick();
            waitFor(second, "data image_overlay {\"cmd\":\"server_ip\",\"param\":\"127.0.0.1\"}");

            FragmentActivity guide = Robolectric.buildActivity(OverlayGuideActivity.class, next(OverlayGuideActivity.class)).setup().get();
            // The guide has four pages, each with a confirm button. The idle after each click lets
            // the next page's fragment be attached.
            for (int page = 0; page < 4; page++) {
                guide.getSupportFragmentManager().findFragmentById(R.id.content).requireView().findViewById(R.id.confirm_button).performClick();
                idle(100);
            }
            waitFor(second, "data image_overlay {\"cmd\":\"show_server_pattern\"");
            waitFor(second, "data image_overlay {\"cmd\":\"reset_screen\"");

            // Kept so the camera screen can be built a second time from the same intent.
            Intent record = next(RecordScreenActivity.class);
            ActivityController<RecordScreenActivity> camera = Robolectric.buildActivity(RecordScreenActivity.class, record).setup();
            camera.get().findViewById(R.id.take_photo).performClick();
            waitFor(second, "data image_overlay {\"cmd\":\"start\"");
            // Moves the clock past the countdown that follows start, so the capture line is sent.
            idle(3000);
            waitFor(second, "data image_overlay {\"cmd\":\"capture\",\"param\":\"");
            OverlayResultActivity result = Robolectric.buildActivity(OverlayResultActivity.class, next(OverlayResultActivity.class)).setup().get();
            // On success the success group is shown, the fail layout is gone, and the camera
            // screen has finished itself.
            assertEquals(View.VISIBLE, result.findViewById(R.id.success_group).getVisibility());
            assertEquals(View.GONE, result.findViewById(R.id.fail_layout).getVisibility());
            assertTrue(camera.get().isFinishing());
            camera.destroy();

            // Once more, and the second projector leaves the network during the countdown.
            camera = Robolectric.buildActivity(RecordScreenActivity.class, record).setup();
            camera.get().findViewById(R.id.take_photo).performClick();
            // Stopping the projector before the countdown ends turns the result screen into the
            // network-error failure.
            second.stop();
            result = Robolectric.buildActivity(OverlayResultActivity.class, next(OverlayResultActivity.class)).setup().get();
            assertEquals(View.VISIBLE, result.findViewById(R.id.fail_layout).getVisibility());
            assertEquals(result.getString(R.string.dewarping_net_error), ((TextView) result.findViewById(R.id.tv_fail)).getText().toString());
        } finally {
            disconnect(second);
        }
    }

    @Test
    public void aProjectorWithoutTheOverlayPropertyIsRefused() throws Exception {
        // A null value for the overlay property means the second projector answers without overlay
        // support.
        Projector second = Projector.start("127.0.0.3").named("Den").prop(JGStringConfig.SCREEN_OVERLAY_PROP, null);
        try {
            OverlayMainActivity main = pickSecond();
            // Registered after the screen, so its main-thread delivery is queued when this one sees the answer.
            Events events = new Events();
            waitUntil("the overlay property answered", 8000, () -> events.got.stream().anyMatch(e -> e.getEventName().equals(JGStringConfig.MSG_DOMAIN_PROP)
                    && String.valueOf(e.getData()).contains(JGStringConfig.SCREEN_OVERLAY_PROP)));
            // After the listener stops, the idle runs the screen's queued delivery of the same
            // answer, and only then is the flag read.
            events.stop();
            idle(100);
            assertFalse(main.isOverlaySupport());
            main.findViewById(R.id.btn_next_step).performClick();
            idle(100);
            // The refusal toast appears, and the projector receives no image_overlay line at all.
            assertEquals("当前设备不支持屏幕叠投", ShadowToast.getTextOfLatestToast());
            assertTrue(second.received().stream().noneMatch(l -> l.startsWith("data image_overlay")));
        } finally {
            disconnect(second);
        }
    }

    @Test
    public void theSystemBackDuringACaptureCancelsItOnTheProjector() throws Exception {
        Projector projector = freshLink();
        connectControlLink();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        ActivityController<RecordScreenActivity> camera = Robolectric.buildActivity(RecordScreenActivity.class).setup();
        // Lines before this mark are ignored, so a start or cancel left over from earlier cannot
        // satisfy the waits.
        int mark = projector.received().size();
        camera.get().findViewById(R.id.take_photo).performClick();
        waitUntil("the start", 8000, () -> projector.received().stream().skip(mark).anyMatch(l -> l.startsWith("data image_overlay {\"cmd\":\"start\"")));
        camera.get().getOnBackPressedDispatcher().onBackPressed();
        // The screen's full teardown after back must still send cancel to the projector.
        camera.pause().stop().destroy();
        waitUntil("the cancel", 8000, () -> projector.received().stream().skip(mark).anyMatch(l -> l.startsWith("data image_overlay {\"cmd\":\"cancel\"")));
    }
}
