/*
 * Implements IScreenCapture by passing most settings and queries to a CaptureController. Once the
 * controller is gone, those calls do nothing or return false, 0 or null. Starting a capture
 * happens in two stages. First startCapture starts and binds ScreenCaptureService, and only when
 * the binding connects does ServiceConnectionHandler give the service the notification settings
 * from init and the saved Intent. isBind and mCastService are shared between those callbacks and
 * stopCapture. stopCapture releases the service, unbinds and drops the controller, so init must
 * run again before another capture.
 */
package com.hpplay.component.screencapture;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.hpplay.component.common.ParamsMap;
import com.hpplay.component.common.screencupture.IScreenCapture;
import com.hpplay.component.common.screencupture.IScreenCaptureCallbackListener;
import com.hpplay.component.common.utils.CLog;

public class ScreenCaptureImpl extends IScreenCapture {
    private static String TAG = "ScreenCaptureImpl";
    /**
     * True from onServiceConnected until onServiceDisconnected or a successful unbind in
     * stopCapture; stopCapture does nothing while it is false.
     */
    private boolean isBind;
    private IScreenCaptureCallbackListener mCallbackListener;
    /**
     * Notification settings read in init, handed to the service when it connects and cleared by
     * stopCapture.
     */
    private Object mChannel;
    private Object mNotification;
    private int mPid;
    /**
     * Sent to the service as the boolean extra under the key "notification_channel", not as the
     * channel object.
     */
    private boolean isUseDefaultNotification;
    /**
     * Passed to the service's startCapture once the binding connects.
     */
    private boolean rotationMonitor;
    private Context mContext;
    /**
     * Replaced on every startCapture that reaches the service stage; it carries that call's
     * Intent.
     */
    private ServiceConnectionHandler serviceConn;
    /**
     * Null after stopCapture; each forwarding method checks for that.
     */
    private CaptureController mController;
    private ScreenCaptureService mCastService;

    public ScreenCaptureImpl() {
        // These defaults match the fallbacks init uses when the params are missing.
        isUseDefaultNotification = false;
        rotationMonitor = true;
        mController = new CaptureController();
    }

    @Override
    public void init(Context context, ParamsMap paramsMap) {
        mNotification = paramsMap.get("notification");
        // Notification channels exist only from API 26; below that, or when no channel is passed,
        // mChannel keeps its previous value.
        if (Build.VERSION.SDK_INT >= 26 && paramsMap.get("notification_channel") != null) {
            mChannel = paramsMap.get("notification_channel");
        }

        // The value is read as text and parsed, so "12" gives 12, a missing key gives 0, and
        // non-numeric text throws NumberFormatException.
        mPid = Integer.parseInt(paramsMap.getParam("notification_pid", 0).toString());
        // Boolean.parseBoolean returns true only for "true", ignoring case; any other text gives
        // false.
        isUseDefaultNotification = Boolean.parseBoolean(paramsMap.getParam("use_default_notification", false).toString());

        rotationMonitor = Boolean.parseBoolean(paramsMap.getParam("rotation_monitor", true).toString());

        mContext = context;
        // After stopCapture the controller is null, so it is rebuilt here and given the listener
        // saved earlier by setFrameCallbackListener.
        if (mController == null) {
            mController = new CaptureController();
            //初始化需要设置监听
            mController.setFrameCallbackListener(mCallbackListener);
        }
        // Runs on every init, whether the controller is new or existing.
        mController.init(context, paramsMap);
    }

    @Override
    public void setFrameInterval(int millisecond) {
        if (mController != null) {
            mController.setFrameInterval(millisecond);
        }
    }

    @Override
    public void setResolution(int width, int height, boolean landscape) {
        if (mController != null) {
            mController.setResolution(width, height, landscape);
        }
    }

    @Override
    public void setBitRate(int bitRate) {
        if (mController != null) {
            mController.setBitRate(bitRate);
        }
    }

    @Override
    public void setAudioSwitch(int bit, int source, boolean switchOn, boolean internal) {
        if (mController != null) {
            mController.setAudioSwitch(bit, source, switchOn, internal);
        }
    }

    @Override
    public void setFrameRate(int frameRate) {
        if (mController != null) {
            mController.setFrameRate(frameRate);
        }
    }

    @Override
    public void screenShot(String filePath, int type) {
        if (mController != null) {
            mController.screenShot(filePath, type);
        }
    }

    @Override
    public void setExpansionScreenInfo(Activity expansionActivity, View expansionSurfaceView) {
        if (mController != null) {
            mController.setExpansionScreenInfo(expansionActivity, expansionSurfaceView);
        }
    }

    @Override
    public void switchExpansionScreen(boolean switchOn) {
        if (mController != null) {
            mController.switchExpansionScreen(switchOn);
        }
    }

    @Override
    public void setFullScreenMode(boolean fullMode) {
        if (mController != null) {
            mController.setFullScreenMode(fullMode);
        }
    }

    @Override
    public void setMirrorMode(String mirrorMode) {
        if (mController != null) {
            mController.setMirrorMode(mirrorMode);
        }
    }

    @Override
    public void screenRecord(String filePath) {
        if (mController != null) {
            mController.screenRecord(filePath);
        }
    }

    @Override
    public void setFrameCallbackListener(IScreenCaptureCallbackListener mListener) {
        // Kept in a field so that a controller created later in init can receive it too.
        this.mCallbackListener = mListener;
        if (mController != null) {
            mController.setFrameCallbackListener(this.mCallbackListener);
        }
    }

    @Override
    public void pauseEncoder(boolean pause) {
        if (mController != null) {
            mController.pauseEncoder(pause);
        }
    }

    @Override
    public boolean isSupportEncodeType(String encodeType) {
        if (mController != null) {
            return mController.isSupportEncodeType(encodeType);
        }
        return false;
    }

    @Override
    public void setVideoEncodeType(String encodeType) {
        // A null or empty type is ignored.
        if (!TextUtils.isEmpty(encodeType)) {
            if (mController != null) {
                mController.setVideoEncodeType(encodeType);
            }
        }
    }

    @Override
    public void setCaptureSource(int source) {
        // Zero or negative sources are ignored; the same rule applies to the dpi below.
        if (mController != null && source > 0) {
            mController.setCaptureSource(source);
        }
    }

    @Override
    public void setDisplayDpi(int displayDpi) {
        if (mController != null && displayDpi > 0) {
            mController.setDisplayDpi(displayDpi);
        }
    }

    @Override
    public void setSampleRate(int sampleRate) {
        if (mController != null) {
            mController.setSampleRate(sampleRate);
        }
    }

    @Override
    public void setChannelMode(int aChannels) {
        if (mController != null) {
            mController.setChannelMode(aChannels);
        }
    }

    @Override
    public void setEncodeFormat(int aFormat) {
        if (mController != null) {
            mController.setEncodeFormat(aFormat);
        }
    }

    @Override
    public void resumeEncoder() {
        if (mController != null) {
            mController.resumeEncoder();
        }
    }

    @Override
    public void resetEncoder() {
        if (mController != null) {
            mController.resetEncoder();
        }
    }

    @Override
    public void resize(boolean landscape) {
        if (mController != null) {
            mController.resize(landscape);
        }
    }

    @Override
    public void updatePCMData(int source, int type, int length, byte[] pcmData, int offset, int sampleRate) {

        if (mController != null) {
            mController.updatePCMData(source, type, length, pcmData, offset, sampleRate);
        }
    }

    @Override
    public void updateVideoData(byte[] data, int offset, int length) {
        if (mController != null) {
            mController.updateVideoData(data, offset, length);
        }
    }

    @Override
    public boolean startCapture(Intent intent) {
        // After stopCapture this returns false until init creates a new controller.
        if (mController == null) {
            return false;
        }
        // While a capture is already running, the controller is called again with a null Intent
        // and the service is left as it is.
        if (mController.isCapturing()) {
            return mController.startCapture(null);
        }
        Intent castIntent = new Intent(mContext, ScreenCaptureService.class);

        // A connection from an earlier start that never connected is unbound before it is
        // replaced; unbindService throws if the connection is not registered, and that case is
        // only logged.
        if (serviceConn != null && !isBind) {
            try {
                mContext.unbindService(serviceConn);
            } catch (Exception e) {
                CLog.w(TAG, e);
            }
        }
        serviceConn = new ServiceConnectionHandler(intent);
        castIntent.putExtra("notification_channel", isUseDefaultNotification);
        // From API 26 a started service must use startForegroundService, and the platform then
        // expects it to enter the foreground.
        if (Build.VERSION.SDK_INT >= 26) {
            mContext.startForegroundService(castIntent);
        } else {
            mContext.startService(castIntent);
        }
        // Returning true means the service was requested; capture only begins once
        // onServiceConnected runs.
        mContext.bindService(castIntent, serviceConn, Context.BIND_AUTO_CREATE);
        return true;
    }

    @Override
    public boolean stopCapture() {
        // Without a live binding nothing is released, and the controller stays available.
        if (!isBind) {
            return false;
        }
        // The service is released first, then the controller is stopped.
        if (mCastService != null) {
            mCastService.release();
            mCastService = null;
        }

        if (mController != null) {
            mController.stopCapture();
        }

        // If unbinding throws, isBind and the notification settings keep their values, but the
        // controller is still dropped below.
        try {
            if (isBind) {
                mContext.unbindService(serviceConn);
            }
            isBind = false;
            mNotification = null;
            mChannel = null;
            mPid = 0;
        } catch (Exception e) {
            CLog.w(TAG, e);
        }
        // From here on, every forwarding call does nothing until init runs again.
        mController = null;
        return true;
    }

    @Override
    public int getFps() {
        // Getters return 0 or null when there is no controller.
        if (mController != null) {
            return mController.getFps();
        }
        return 0;
    }

    @Override
    public int getBitrate() {
        if (mController != null) {
            return mController.getBitrate();
        }
        return 0;
    }

    @Override
    public String getMirrorMode() {
        if (mController != null) {
            return mController.getMirrorMode();
        }
        return null;
    }

    @Override
    public String getResolution() {
        if (mController != null) {
            return mController.getResolution();
        }
        return null;
    }

    @Override
    public boolean isRunning() {
        // Reports false when there is no controller.
        if (mController == null) return false;
        return mController.isRunning();
    }

    @Override
    public void setMirrorType(int mirrorType) {
        if (mController != null) {
            mController.setMirrorType(mirrorType);
        }
    }

    @Override
    public void requestKeyFrame() {
        if (mController != null) {
            mController.requestKeyFrame();
        }
    }

    @Override
    public void setSecondMirrorView(View view) {
        if (mController != null) {
            mController.setSecondMirrorView(view);
        }
    }

    @Override
    public void setWatermarkInfo(Bitmap alphaBitmap, Rect imgRect, float offset_X, float offset_Y, int mDirection) {
        if (mController != null) {
            mController.setWatermarkInfo(alphaBitmap, imgRect, offset_X, offset_Y, mDirection);
        }
    }

    @Override
    public void watermarkInvisible() {
        if (mController != null) {
            mController.watermarkInvisible();
        }
    }

    @Override
    public void watermarkVisible() {
        if (mController != null) {
            mController.watermarkVisible();
        }
    }

    @Override
    public void hideMirrorScreen(Bitmap bitmap, Bitmap bitmap1) {
        if (mController != null) {
            mController.hideMirrorScreen(bitmap, bitmap1);
        }
    }

    @Override
    public void showMirrorScreen() {
        if (mController != null) {
            mController.showMirrorScreen();
        }
    }

    @Override
    public void setRotation(int rotation, boolean changeConfig) {
        if (mController != null) {
            mController.setRotation(rotation, changeConfig);
        }
    }

    @Override
    public VirtualDisplay getVirtualDisplay() {
        if (mController != null) {
            return mController.getVirtualDisplay();
        }
        return null;
    }


    /**
     * Hands the capture Intent to the controller's startCapture; returns false when there is no
     * controller.
     */
    public boolean serviceStart(Intent tData) {
        if (mController == null) {
            return false;
        }
        return mController.startCapture(tData);
    }

    /**
     * 需要等服务绑定成功后才开始
     */
    private class ServiceConnectionHandler implements ServiceConnection {
        /**
         * The Intent given to startCapture, held until the service connects.
         */
        private Intent intent;

        public ServiceConnectionHandler(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            CLog.i(TAG, "--------- screen capture ServiceConnected");
            // The binder is cast to the service's LocalBinder so the service object can be reached
            // directly.
            mCastService = ((ScreenCaptureService.LocalBinder) iBinder).getService();
            if (mCastService != null) {
                // The notification settings are given to the service before it is asked to start
                // capturing with the saved Intent.
                mCastService.setNotification(mNotification, mChannel, mPid);
                mCastService.startCapture(intent, rotationMonitor);
            }
            // Set even when getService returned null, so stopCapture will still unbind.
            isBind = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            CLog.i(TAG, "---------screen capture  onServiceDisconnected");
            // Clearing these makes a later stopCapture return false without unbinding.
            mCastService = null;
            isBind = false;
        }
    }
}
