// Stand-in for the GoldenEye camera library (co.infinum.goldeneye), which no registry serves. The
// camera is a device: this plain stand-in lists the cameras CameraManager reports and, once opened
// on a TextureView, takes a picture as the frame that view shows (a blank frame of its size when it
// shows none).
package co.infinum.goldeneye;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.TextureView;

import co.infinum.goldeneye.models.CameraInfo;
import co.infinum.goldeneye.models.Facing;

import java.util.ArrayList;
import java.util.List;

public class GoldenEye {
    private final Activity activity;
    private TextureView textureView;

    private GoldenEye(Activity activity) {
        this.activity = activity;
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public GoldenEye build() {
            return new GoldenEye(activity);
        }
    }

    public List<CameraInfo> getAvailableCameras() {
        List<CameraInfo> cameras = new ArrayList<>();
        try {
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                cameras.add(new CameraInfo(id, facing == null ? Facing.EXTERNAL
                        : facing == CameraCharacteristics.LENS_FACING_BACK ? Facing.BACK
                        : facing == CameraCharacteristics.LENS_FACING_FRONT ? Facing.FRONT : Facing.EXTERNAL));
            }
        } catch (Exception ignored) {
        }
        return cameras;
    }

    public void open(TextureView textureView, CameraInfo cameraInfo, InitCallback callback) {
        if (textureView == null || cameraInfo == null) {
            callback.onError(new IllegalArgumentException("no view or camera to open"));
            return;
        }
        // On success open only keeps the view and calls no callback, unlike GoldenEye, which
        // reports through InitCallback once the camera is ready.
        this.textureView = textureView;
    }

    public void takePicture(PictureCallback callback) {
        TextureView view = textureView;
        if (view == null) {
            callback.onError(new IllegalStateException("camera not open"));
            return;
        }
        Bitmap frame = view.isAvailable() ? view.getBitmap() : null;
        if (frame == null) {
            frame = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        }
        callback.onPictureTaken(frame);
    }

    public void release() {
        // Here release only forgets the view instead of closing a camera, so a later takePicture
        // gets the "camera not open" error.
        textureView = null;
    }
}
