/*
 * Opens the camera when the view's surface appears, previews into it, and releases the camera when
 * the surface goes away. The view registers itself as its own surface listener, so the camera
 * lives only as long as the surface texture. Callers use take for a still, startPreview to resume
 * afterwards, and onSensorChanged to ask for a refocus. Every camera call goes through mCamera,
 * which is null before the surface exists and after it is destroyed.
 */
package com.solreren.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.List;

// 后置摄像头预览 + 拍照，拍到的图片按竖屏方向旋转后交给 FileSaverLintener
public class MyTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * One value both turns the preview and rotates captured images, so the saved picture has the
     * same orientation as the preview.
     */
    private static final int ROTATION = 90;
    private Camera mCamera;
    private FileSaverLintener mFileSaverLintener;
    private boolean mFocusing = false;

    public interface FileSaverLintener {
        void saver(Bitmap picBitmap);
    }

    public MyTextureView(Context context) {
        this(context, null);
    }

    public MyTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setFileSaverLintener(FileSaverLintener lintener) {
        mFileSaverLintener = lintener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // Camera.open with no id opens the first back-facing camera and returns null when
            // there is none.
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            if (sizes != null && !sizes.isEmpty()) {
                // Keeps the size with the largest pixel area: given 1920x1080 and 4000x3000, it
                // picks 4000x3000.
                Camera.Size max = sizes.get(0);
                for (Camera.Size size : sizes) {
                    if (size.width * size.height > max.width * max.height) {
                        max = size;
                    }
                }
                parameters.setPictureSize(max.width, max.height);
            }
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(ROTATION);
            mCamera.setPreviewTexture(surface);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Returning true lets the view release the surface texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void startPreview() {
        // Needed after take, because the camera stops its preview once a picture is taken.
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    // 手机转动后重新对焦
    public void onSensorChanged() {
        if (mCamera == null || mFocusing) {
            return;
        }
        try {
            // The flag is set before autoFocus and cleared in its callback or on failure, so
            // repeated sensor events never start a second focus while one is running.
            mFocusing = true;
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    mFocusing = false;
                }
            });
        } catch (Exception e) {
            mFocusing = false;
        }
    }

    public void take() {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                // Rotates the decoded image by 90 degrees, so a 4000x3000 shot becomes 3000x4000
                // before it reaches the listener.
                matrix.postRotate(ROTATION);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (mFileSaverLintener != null) {
                    mFileSaverLintener.saver(rotated);
                }
            }
        });
    }
}
