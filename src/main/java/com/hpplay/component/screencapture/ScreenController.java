/*
 * Drives Android screen mirroring: it sizes a virtual display from the device screen, feeds it
 * through a GL frame-draw thread into a video encoder built by CodecUtils, and runs an optional
 * audio encoder beside it. In external-video mode it skips projection entirely and forwards pushed
 * frames to an ExternalVideoDataEncoder. startCapture must follow init and
 * setFrameCallbackListener. It computes the size, creates the codec, then starts the draw thread,
 * whose EGL-ready callback creates the MediaProjection and VirtualDisplay. Every size or rotation
 * change goes through MSG_RESET_ENCODER on the main-looper handler, which tears down and rebuilds
 * the codec, draw task and display in that order.
 */
package com.hpplay.component.screencapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.hpplay.component.common.ParamsMap;
import com.hpplay.component.common.screencupture.IScreenCapture;
import com.hpplay.component.common.screencupture.IScreenCaptureCallbackListener;
import com.hpplay.component.common.utils.CLog;
import com.hpplay.component.modulelinker.api.ModuleLinker;
import com.hpplay.component.screencapture.encode.AudioEncoder;
import com.hpplay.component.screencapture.encode.AudioPcmEncoder;
import com.hpplay.component.screencapture.encode.AudioRecordEncoder;
import com.hpplay.component.screencapture.encode.CodecUtils;
import com.hpplay.component.screencapture.encode.ExternalVideoDataEncoder;
import com.hpplay.component.screencapture.encode.FrameDrawTask;
import com.hpplay.component.screencapture.encode.MediaEncoder;
import com.hpplay.component.screencapture.encode.MyImageAvailableListener;
import com.hpplay.component.screencapture.encode.VideoCallbackEncoder;
import com.hpplay.component.screencapture.encode.VideoEncoder;
import com.hpplay.component.screencapture.expansion.ScreenCastDisplayListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the capture state for one session: the size fields, encoders, projection and draw thread
 * are shared by the public setters, the main-thread handler and the projection callbacks.
 */
public class ScreenController extends IScreenCapture {
    private static final String TAG = "ScreenController";
    /**
     * When true, setResolution writes the encode size directly and calcuDirectionSize only swaps
     * or rescales it. When false, setResolution sets the source size and the encode size is
     * derived from it.
     */
    private boolean isDirectly;
    private boolean isExpansionScreen;
    private boolean isVerticalScreen;
    private DisplayMetrics mMetrics = new DisplayMetrics();
    private Context mContext;
    private Intent mMediaProjectionIntent;
    private VirtualDisplay mVirtualDisplay;
    private FrameDrawTask mDrawTask;
    private Thread mDrawTaskThread;
    public static final int MSG_ON_STOP_CALLBACK = 100;
    public static final int MSG_RESET_ENCODER = 101;
    private MediaProjectionCallback mMediaProjectionCallback;
    private VirtualDisplayCallback mVirtualDisplayCallback;
    private int mWidth = 1920;//生成图像的宽，即虚拟显示的大小。
    private int mHeight = 1080;//生成图像的高，即虚拟显示的大小。
    private int STANDARD_WIDTH;//接收端解码支持的最大分辨率
    private int STANDARD_HEIGHT;//同上


    private int mBitRate = 7340032;
    private int mFrameRate = 60;
    private int mFrameInterval = 5;
    /**
     * Set by the reset message and cleared at the end of createCaptureDisplay. While set,
     * stopEncoder calls resetEncoder on the old encoder and the onStart callback is suppressed for
     * normal mirroring.
     */
    private AtomicBoolean isReStartEncoder = new AtomicBoolean();

    private boolean isSubmix;
    private MediaProjection mMediaProjection;
    private MediaEncoder mMediaEncoder;
    private CodecUtils mCodecUtils;
    private AudioEncoder mAudioEncoder;

    private int mSourceWidth;
    private int mSourceHeight;

    private IScreenCaptureCallbackListener mCallbackListener;
    private boolean isUseGlSurface = true;
    /**
     * Passed unchanged as the flags argument of createVirtualDisplay. setExpansionScreenInfo
     * switches it to the presentation flag.
     */
    private int mSourceFlag = 1;
    private int mDisplayDpi = 0;//0 : metrics.densityDpi
    private String mEncodeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    private boolean isExternalVideo = false;
    private boolean isFullScreen = false;

    private ExternalVideoDataEncoder mExternalDataEncoder;
    private MyImageAvailableListener mImageAvailableListener;

    private String mMirrorMode = "game";

    /**
     * Aspect factors used to derive the portrait width. They start at 16:9 and are recomputed only
     * in init, as source over standard scaled by 16 and 9.
     */
    private float wPercent = 16;
    private float hPercent = 9;

    public DisplayManager mDisplayManager;
    public boolean mVdIsPause;
    private ScreenCastDisplayListener screenCastDisplayListener;

    /**
     * Reads the external-video flag first, because the external path needs only the context and
     * projection callback and skips codec, display and size setup.
     */
    @Override
    public void init(Context context, ParamsMap paramsMap) {
        isExternalVideo = Boolean.valueOf((paramsMap.getParam(KEY_EXTERNAL_VIDEO, false).toString()));
        mContext = context;
        mMediaProjectionCallback = new MediaProjectionCallback(this);
        if (isExternalVideo) {
            return;
        }
        mCodecUtils = new CodecUtils();
        isSubmix = Boolean.valueOf(paramsMap.getParam(KEY_SUBMIX_AUTH, false).toString());
        screenCastDisplayListener = new ScreenCastDisplayListener(this);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        wm.getDefaultDisplay().getMetrics(mMetrics);

        try {
            // The returned pair is ordered so the larger value becomes mSourceWidth, making the
            // source size landscape whatever the current rotation. Any failure here is logged and
            // leaves the 16:9 defaults.
            int[] screenSize = (int[]) ModuleLinker.getInstance().callMethod("EF9BCB2ED01D523E8A05045BE0B51103", context);
            boolean isHorizontal = screenSize[0] > screenSize[1];
            mSourceWidth = isHorizontal ? screenSize[0] : screenSize[1];
            mSourceHeight = isHorizontal ? screenSize[1] : screenSize[0];
            adjustStandradSize();
            // Example: screen 2400x1080 gives standard 1920x1080, wPercent = 2400/1920*16 = 20 and
            // hPercent = 1080/1080*9 = 9.
            wPercent = mSourceWidth / (float) STANDARD_WIDTH * 16;
            hPercent = mSourceHeight / (float) STANDARD_HEIGHT * 9;
            CLog.w(TAG, "w=========" + screenSize[0] + "h==========" + screenSize[1] + "  wPercent " + wPercent + " hPercent " + hPercent);
        } catch (Exception e) {
            CLog.w(TAG, e);
        }


    }

    @Override
    public void setFrameInterval(int frameInterval) {
        this.mFrameInterval = frameInterval;
    }

    /**
     * The isDirectly flag chosen here decides which branch calcuDirectionSize takes on every later
     * size calculation.
     */
    @Override
    public void setResolution(int w, int h, boolean isDirectly) {
        this.isDirectly = isDirectly;
        if (isDirectly) {
            mWidth = w;
            mHeight = h;
        } else {
            mSourceWidth = w;
            mSourceHeight = h;
        }
    }

    public boolean isExternalVideo() {
        return isExternalVideo;
    }

    /**
     * Ignored in full-screen and expansion modes. It also does nothing when no draw task exists or
     * encoding is paused; otherwise it recomputes the size and queues a full encoder reset.
     */
    @Override
    public  void resize(boolean isVerticalScreen) {
        if (isFullScreen || isExpansionScreen) {
            return;
        }
        CLog.i(TAG, "resize  w and h " + mWidth + " " + mHeight);
        if (mDrawTask == null || mDrawTask.isPauseEncoder()) {
            return;
        }
        calcuDirectionSize(isVerticalScreen);
        resetEncoder();
    }

    /**
     * Picks the receiver-side cap. Widths of at least 1920, or heights over 1080, cap at
     * 1920x1080, and exactly 1280 wide caps at 1280x720. Anything else uses the source size
     * itself, e.g. 1600x900 stays 1600x900.
     */
    private void adjustStandradSize() {
        if (mSourceWidth >= 1920) {
            STANDARD_WIDTH = 1920;
            STANDARD_HEIGHT = 1080;
        } else if (mSourceWidth == 1280) {
            STANDARD_WIDTH = 1280;
            STANDARD_HEIGHT = 720;
        } else if (mSourceHeight > 1080) {
            STANDARD_WIDTH = 1920;
            STANDARD_HEIGHT = 1080;
        } else {
            STANDARD_WIDTH = mSourceWidth;
            STANDARD_HEIGHT = mSourceHeight;
        }
        CLog.i(TAG, "standard size ==> " + STANDARD_WIDTH + "  " + STANDARD_HEIGHT);
    }

    /**
     * Sets mWidth and mHeight for the given orientation. All derived values are floored to a
     * multiple of 16.
     */
    private void calcuDirectionSize(boolean isVerticalScreen) {
        if (isDirectly) {
            if (isVerticalScreen) {
                if (mHeight < mWidth) {
                    int tmp = mHeight;
                    mHeight = mWidth;
                    mWidth = tmp;
                    // After the swap, the width is rebuilt from the new height. Example: 1920x1080
                    // with wPercent 20 and hPercent 9 swaps to height 1920, then width =
                    // (1920/20*9)/16 = 54, times 16 = 864, giving 864x1920. A size that is already
                    // portrait is left as is.
                    mWidth = (int) ((mHeight / wPercent * hPercent) / 16) * 16;
                }

            } else {
                if (mHeight > mWidth) {
                    int tmp = mHeight;
                    mHeight = mWidth;
                    mWidth = tmp;
                }
            }
        } else {
            if (isVerticalScreen) {
                mHeight = STANDARD_HEIGHT;
                // Portrait uses the standard height. Example: height 1080, wPercent 20, hPercent 9
                // gives 1080/20*9 = 486, and 486/16 floors to 30, so width 480.
                mWidth = (int) ((mHeight / wPercent * hPercent) / 16) * 16;
            } else {
                // A source within the cap keeps 1920x1080 or 1280x720 exactly; other sizes are
                // floored to multiples of 16, e.g. 1600x900 becomes 1600x896. A source over the
                // cap takes the standard size.
                if (mSourceWidth <= STANDARD_WIDTH && mSourceHeight <= STANDARD_HEIGHT) {
                    if (mSourceHeight == 1080 && mSourceWidth == 1920) {
                        mWidth = mSourceWidth;
                        mHeight = mSourceHeight;
                    } else if (mSourceHeight == 720 && mSourceWidth == 1280) {
                        mWidth = mSourceWidth;
                        mHeight = mSourceHeight;
                    } else {
                        mHeight = (int) (((float) mSourceHeight / 16)) * 16;
                        mWidth = (int) (((float) mSourceWidth / 16)) * 16;
                    }

                } else {
                    mWidth = STANDARD_WIDTH;
                    mHeight = STANDARD_HEIGHT;
                }
            }
        }
        CLog.i("ScreenController rls", " in run  w " + mWidth + " h  " + mHeight);
    }

    /**
     * The new bitrate is stored at once but reaches the codec only after a 600 ms delay on the
     * main thread, and only if a CodecUtils exists then.
     */
    @Override
    public void setBitRate(int bitRate) {
        CLog.i(TAG, "setBitRate " + bitRate);
        this.mBitRate = bitRate;
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCodecUtils != null) {
                        mCodecUtils.setBitrateValue(mBitRate);
                    }
                }
            }, 600);

        }

    }

    /**
     * Always stops any existing audio encoder first, even when the switch type is unknown and no
     * replacement is made. The replacement starts right away only if video capture is already
     * running; otherwise startCapture starts it.
     */
    @Override
    public void setAudioSwitch(int switchType, int dataType) {
        if (mAudioEncoder != null) {
            mAudioEncoder.stopTask();
        }
        if (switchType == IScreenCapture.SWITCH_TYPE_EXTERNAL_AUDIO) {
            mAudioEncoder = new AudioPcmEncoder();
        } else if (switchType == IScreenCapture.SWITCH_TYPE_CAPTURE_AUDIO) {
            mAudioEncoder = new AudioRecordEncoder(mContext, isSubmix);
        } else {
            return;
        }
        mAudioEncoder.setAudioCallbackListener(mCallbackListener);
        mAudioEncoder.setAudioDataType(dataType);
        if (isRunning()) {
            mAudioEncoder.start();
        }
    }

    /**
     * Returns without storing the rate when there is no handler. Otherwise the draw task receives
     * the value 300 ms later.
     */
    @Override
    public void setFrameRate(final int frameRate) {
        CLog.i(TAG, "setFrameRate " + frameRate);
        if (mHandler == null) {
            return;
        }
        mFrameRate = frameRate;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawTask != null) {
                    mDrawTask.setFrameRate(mFrameRate);
                }
            }
        }, 300);
    }

    @Override
    public void screenShot(String path, int waterMarking) {
        if (mDrawTask != null) {
            mDrawTask.screenshot(path, waterMarking);
        }
    }

    @Override
    public void screenRecord(String path) {
    }

    /**
     * Switches to presentation-flag displays and registers the cast display listener, so the
     * following reset builds a secondary-screen display instead of a mirror.
     */
    @Override
    public void setExpansionScreenInfo(Activity activity, View view) {
        isExpansionScreen = true;
        if (screenCastDisplayListener != null) {
            screenCastDisplayListener.quit(false);
        }
        mSourceFlag = DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION;
        if (mDisplayManager != null) {
            mDisplayManager.registerDisplayListener(screenCastDisplayListener, null);
        }
        if (screenCastDisplayListener != null) {
            screenCastDisplayListener.setExpansionScreen(activity, view);
        }
    }

    /**
     * Leaving expansion mode reports onStop(1) once and shuts the listener down. A reset is queued
     * in every case, so the display is rebuilt for the new mode.
     */
    @Override
    public void switchExpansionScreen(boolean isExpansionScreen) {
        if (this.isExpansionScreen && !isExpansionScreen && mCallbackListener != null) {
            mCallbackListener.onStop(1);
        }
        this.isExpansionScreen = isExpansionScreen;
        if (!isExpansionScreen && screenCastDisplayListener != null) {
            screenCastDisplayListener.quit(true);
            screenCastDisplayListener.dissmiss();
        }
        resetEncoder();
    }

    @Override
    public void setFullScreenMode(boolean isFull) {
        isFullScreen = isFull;
    }

    @Override
    public void setMirrorMode(String mirrorMode) {
        mMirrorMode = mirrorMode;
        if (mDrawTask != null) {
            mDrawTask.setMirrorType(mirrorMode);
        }
    }

    @Override
    public void setFrameCallbackListener(IScreenCaptureCallbackListener listener) {
        mCallbackListener = listener;
        if (mExternalDataEncoder != null) {
            mExternalDataEncoder.setCallbackListener(listener);
        }
    }

    /**
     * Pauses audio, then re-reads the screen orientation. If it changed, a full reset is queued,
     * which resumes audio and rebuilds at the new size, instead of pausing the draw task.
     */
    @Override
    public void pauseEncoder() {
        if (mAudioEncoder != null) {
            mAudioEncoder.audioPause();
        }
        boolean last = isVerticalScreen;
        initCaptureSize();
        if (last != isVerticalScreen) {
            resetEncoder();
        } else if (mDrawTask != null) {
            mDrawTask.pauseEncoder(true);
        }

    }

    @Override
    public boolean isSupportEncodeType(String encodeType) {
        return CodecUtils.isSupportEncodeType(encodeType);
    }

    @Override
    public void setVideoEncodeType(String type) {
        mEncodeType = type;
    }

    @Override
    public void resumeEncoder() {
        if (mDrawTask != null) {
            mDrawTask.pauseEncoder(false);
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.audioResume();
        }
    }

    /**
     * Only resumes audio and queues the reset message; the rebuild itself runs later on the main
     * thread in mHandler.
     */
    @Override
    public void resetEncoder() {
        if (mAudioEncoder != null) {
            mAudioEncoder.audioResume();
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_RESET_ENCODER);
        }

    }

    @Override
    public void updatePCMData(int sampleRate, int channelCount, int sampleBit, byte[] data, int length, int bufferTimeStamp) {
        if (mAudioEncoder != null) {
            mAudioEncoder.updatePCMData(sampleRate, channelCount, sampleBit, data, length, bufferTimeStamp);
        }
    }

    @Override
    public void updateVideoData(byte[] data, int pts, int repeat) {
        if (mExternalDataEncoder != null) {
            mExternalDataEncoder.updateVideoData(data, pts, repeat);
        }
    }

    /**
     * Returns false when no projection intent is given or the codec cannot be created. On success
     * the VirtualDisplay is created later, once the draw thread reports its EGL surface.
     */
    @Override
    public boolean startCapture(Intent intent) {
        if (isExternalVideo) {
            if (mExternalDataEncoder != null) {
                mExternalDataEncoder.release();
            }
            // Full-screen is forced on so resize and initCaptureSize leave the size alone while
            // external frames are fed in.
            isFullScreen = true;
            mExternalDataEncoder = new ExternalVideoDataEncoder();
            mExternalDataEncoder.setCallbackListener(mCallbackListener);
            mExternalDataEncoder.start();
            return true;
        }
        mMediaProjectionIntent = intent;
        if (mMediaProjectionIntent == null) {
            CLog.w(TAG, "mMediaProjection is null");
            return false;
        }
        initCaptureSize();
        if (!initCodec()) {
            CLog.w(TAG, "initCodec failed");
            return false;
        }
        startDrawTask();
        if (mAudioEncoder != null) {
            mAudioEncoder.start();
        }
        return true;
    }

    /**
     * Skipped in full-screen and expansion modes. Otherwise it refreshes the standard cap, reads
     * the live screen size to set isVerticalScreen, and recomputes the encode size; exceptions are
     * only logged.
     */
    private void initCaptureSize() {
        try {
            if (isFullScreen || isExpansionScreen) {
                return;
            }
            adjustStandradSize();
            int[] screenSize = (int[]) ModuleLinker.getInstance()
                    .callMethod("EF9BCB2ED01D523E8A05045BE0B51103", mContext);
            boolean verticalScreen = screenSize[0] < screenSize[1];
            isVerticalScreen = verticalScreen;
            calcuDirectionSize(verticalScreen);
        } catch (Exception e) {
            CLog.w(TAG, e);
        }
    }

    /**
     * Order matters: listeners are told first, then the encoder, draw thread, audio and projection
     * are torn down. Errors in the final display-listener cleanup are only logged, and the method
     * still returns true.
     */
    @Override
    public boolean stopCapture() {
        if (isExternalVideo) {
            if (mExternalDataEncoder != null) {
                mExternalDataEncoder.release();
            }
            return true;
        }
        if (mCallbackListener != null) {
            mCallbackListener.onStop(isExpansionScreen ? 1 : 0);
        }
        stopEncoder();
        stopDrawTask();
        if (mAudioEncoder != null) {
            mAudioEncoder.stopTask();
        }
        stopProjection();
        try {
            screenCastDisplayListener.quit(true);
            mDisplayManager.unregisterDisplayListener(screenCastDisplayListener);
        } catch (Exception e) {
            CLog.w(TAG, e);
        }
        return true;
    }

    /**
     * Reports the draw task's current rate when a task exists; otherwise it reports the last
     * requested rate.
     */
    @Override
    public int getFps() {
        if (mDrawTask != null) {
            return mDrawTask.getFrameRate();
        } else {
            return mFrameRate;
        }
    }

    @Override
    public int getBitrate() {
        return mBitRate;
    }

    @Override
    public String getMirrorMode() {
        return mMirrorMode;
    }

    @Override
    public String getResolution() {
        return mWidth + "*" + mHeight;
    }

    /**
     * 通过反射将对象中名为mContext的属性置空
     */
    public void clearMediaprojection(Object mediaProjection) {
        // Only fields declared directly on the object's runtime class are searched, not inherited
        // ones. The first field named mContext is made accessible and set to null; any reflection
        // error is logged and ignored.
        try {
            Class<?> classMediaProjection = mediaProjection.getClass();
            Field contextField = null;
            /*2.反射获取该Class中的Contex属性*/
            Field[] fields = classMediaProjection.getDeclaredFields();
            for (Field field : fields) {
                CLog.i(TAG, "name==" + field.getName());
                if (field.getName().equals("mContext")) {
                    contextField = field;
                    break;
                }
            }
            if (contextField != null) {
                /*3.调用setAccessible跳过语言层检查*/
                CLog.i(TAG, "set contextField to null");
                contextField.setAccessible(true);
                /*4.置空该Context属性*/
                contextField.set(mediaProjection, null);
            }
        } catch (Exception e) {
            CLog.w(TAG, e);
        }
    }

    @Override
    public boolean isRunning() {
        if (mDrawTask == null) {
            return false;
        } else {
            return mDrawTask.isRunning();
        }
    }

    /**
     * Releases any previous encoder before building a new one. It returns false, after reporting a
     * prepare error through onInfo, when CodecUtils rejects the settings, and returns false on any
     * exception.
     */
    private boolean initCodec() {
        CLog.i(TAG, "initCodec start");
        try {
            stopEncoder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mMediaEncoder = new VideoCallbackEncoder(mCallbackListener, mCodecUtils, mHandler);
            } else {
                mMediaEncoder = new VideoEncoder(mCallbackListener, mCodecUtils, mHandler);
                mMediaEncoder.start();
            }
            MediaCodec.Callback callback = null;
            // Only the API 23+ encoder is passed as a MediaCodec.Callback. The older VideoEncoder
            // gets null here and was already started above.
            if (mMediaEncoder instanceof VideoCallbackEncoder) {
                callback = (VideoCallbackEncoder) mMediaEncoder;
            }

            CLog.i(TAG, "encode w and h " + mWidth + " " + mHeight);
            boolean ret = mCodecUtils.initScreenCaptrueCodec(mWidth, mHeight, mBitRate, mFrameRate, mFrameInterval, mEncodeType, callback);
            if (!ret) {
                errorCallback(ScreenCaptureImpl.MIRROR_ERROR_PREPARE, MIRROR_ERROR_PREPARE_ENCODE);
                return false;
            }

            // For the RGB type an image listener at the current size is attached to CodecUtils, so
            // frames are delivered as images to the callback listener.
            if (TextUtils.equals(mEncodeType, ENCODE_TYPE_RGB)) {
                mImageAvailableListener = new MyImageAvailableListener(mWidth, mHeight, mCallbackListener);
                mCodecUtils.setImageAvailableListener(mImageAvailableListener);
            }
            CLog.i(TAG, "initCodec end");
            return true;
        } catch (Exception e) {
            CLog.w(TAG, e);
            return false;
        }
    }

    /**
     * During a reset the old encoder first gets resetEncoder, then it is released and CodecUtils
     * drops its codec.
     */
    private void stopEncoder() {
        CLog.i(TAG, "stopEncoder");
        if (isReStartEncoder.get() && mMediaEncoder != null) {
            mMediaEncoder.resetEncoder();
        }
        if (mMediaEncoder != null) {
            mMediaEncoder.release();
            mMediaEncoder = null;
        }
        if (mCodecUtils != null) {
            mCodecUtils.releaseEncoder();
        }
        CLog.i(TAG, " Surface stopTask ");
    }

    /**
     * The projection callback is unregistered before stop(), so this planned stop does not reach
     * MediaProjectionCallback.onStop and trigger another reset.
     */
    private void stopProjection() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (mMediaProjection != null) {
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            mMediaProjection.stop();
            clearMediaprojection(mMediaProjection);
            mMediaProjection = null;
        }
    }

    /**
     * Any running draw task is stopped before a new one is created. The new task draws at the
     * current size into the codec input surface on its own thread.
     */
    public void startDrawTask() {
        CLog.i(TAG, " ----->> startDrawTask ");
        if (isUseGlSurface) {
            if (mAudioEncoder != null) {
                mAudioEncoder.setAudioCallbackListener(mCallbackListener);
            }
            if (mDrawTask != null) {
                stopDrawTask();
            }
            mDrawTask = new FrameDrawTask(mWidth, mHeight, mCodecUtils.mSurface, mFrameRate);
            mDrawTask.setIEglPrepareListener(mEglPrepareListener);
            mDrawTask.setCallbackListener(mCallbackListener);
            mDrawTask.setMirrorType(mMirrorMode);
            mDrawTaskThread = new Thread(mDrawTask);
            mDrawTaskThread.start();
        } else {
            // Without the GL step, the codec input surface is handed straight to the virtual
            // display.
            createCaptureDisplay(mCodecUtils.mSurface);
        }
    }

    /**
     * Links the draw thread to the projection: once its EGL setup yields an input surface, the
     * virtual display is created to render into it.
     */
    private FrameDrawTask.IEglPrepareListener mEglPrepareListener = new FrameDrawTask.IEglPrepareListener() {
        @Override
        public void onStart(Surface inputSurface) {
            CLog.i(TAG, "FrameDrawTask onStart");
            createCaptureDisplay(inputSurface);
        }

        @Override
        public void onStop() {
            CLog.i(TAG, "encoder exit");
        }
    };


    /**
     * Synchronized because it can run from the main-thread handler and from public calls. It
     * releases the task before interrupting its thread and clears both references.
     */
    public synchronized void stopDrawTask() {
        if (mDrawTask != null) {
            mDrawTask.release();
            mDrawTask = null;
        }
        if (mDrawTaskThread != null) {
            mDrawTaskThread.interrupt();
            mDrawTaskThread = null;
        }
    }


    @Override
    public void setCaptrueSource(int sourceFlag) {
        mSourceFlag = sourceFlag;
    }

    @Override
    public void setDisplayDpi(int flag) {
        mDisplayDpi = flag;
    }

    @Override
    public void setSampleRate(int sampleRate) {
        if (mAudioEncoder != null) {
            mAudioEncoder.setSampleRate(sampleRate);
        }
    }

    @Override
    public void setChannelMode(int channelMode) {
        if (mAudioEncoder != null) {
            mAudioEncoder.setChannelMode(channelMode);
        }
    }

    @Override
    public void setEncodeFormat(int encodeFormat) {
        if (mAudioEncoder != null) {
            mAudioEncoder.setEncodeFormat(encodeFormat);
        }
    }

    /**
     * Always replaces any earlier projection with a new one obtained from the stored intent, then
     * creates the display at the current size into the given surface. Any failure is reported as a
     * prepare error.
     */
    public void createCaptureDisplay(Surface surface) {
        try {
            mVirtualDisplayCallback = new VirtualDisplayCallback(this);
            // Expansion displays are created without a VirtualDisplay callback.
            if (isExpansionScreen) {
                mVirtualDisplayCallback = null;
                CLog.i(TAG, "----------------------------------------create expansion screen capture");
            }

            // A dpi of 0 means use the screen density; once filled in, that value is kept for
            // later displays.
            if (mDisplayDpi == 0) {
                mDisplayDpi = mMetrics.densityDpi;
            }
            stopProjection();
            MediaProjectionManager manager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mMediaProjection = manager.getMediaProjection(Activity.RESULT_OK, mMediaProjectionIntent);
            CLog.i(TAG, "mWidth: " + mWidth + " mHeight: " + mHeight + " mDpi: " + mMetrics.densityDpi + " mSourceFlag " + mSourceFlag);
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenController-display",
                    mWidth, mHeight, mDisplayDpi, mSourceFlag, surface, mVirtualDisplayCallback, mHandler);
            mMediaProjection.registerCallback(mMediaProjectionCallback, mHandler);
            // onStart fires on the first start of normal mirroring and on every expansion-screen
            // start, but not on a rebuild after a reset.
            if (mCallbackListener != null && (!isReStartEncoder.get() || isExpansionScreen)) {
                mCallbackListener.onStart(isExpansionScreen ? 1 : 0);
            }
            isReStartEncoder.set(false);
        } catch (Exception e) {
            errorCallback(IScreenCapture.MIRROR_ERROR_PREPARE, IScreenCapture.MIRROR_ERROR_PREPARE_ENCODE);
        }
    }

    private void errorCallback(int what, int extra) {
        if (mCallbackListener != null) {
            mCallbackListener.onInfo(what, String.valueOf(extra));
        }
    }

    /**
     * Holds the controller weakly so the system-held callback does not keep it alive. An
     * unexpected projection stop while capture is running triggers a full reset, which creates a
     * new projection from the saved intent.
     */
    private static class MediaProjectionCallback extends MediaProjection.Callback {
        private WeakReference<ScreenController> mReference;

        public MediaProjectionCallback(ScreenController service) {
            mReference = new WeakReference<>(service);
        }

        @Override
        public void onStop() {
            CLog.i(TAG, " MediaProjectionCallback onStop");
            WeakReference<ScreenController> weakReference = mReference;
            if (weakReference == null) {
                CLog.i(TAG, "onResumed mReference is null");
                return;
            }
            ScreenController controller = weakReference.get();
            if (controller != null && controller.isRunning()) {
                CLog.i(TAG, "MediaProjectionCallback onStop restart encoder");
                controller.resetEncoder();
            }
        }
    }


    /**
     * Runs on the main looper, so resets requested from any thread are serialized here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reset sequence: mark restart, recompute the size (expansion mode always uses the
            // landscape branch), stop the draw thread, rebuild the codec, then start a new draw
            // task, which recreates the display.
            if (MSG_RESET_ENCODER == msg.what) {
                isReStartEncoder.set(true);
                if (isExpansionScreen) {
                    calcuDirectionSize(false);
                } else {
                    initCaptureSize();
                }
                stopDrawTask();
                if (initCodec()) {
                    startDrawTask();
                } else {
                    CLog.i(TAG, "MSG_RESET_ENCODER error ");
                }
            } else if (MSG_ON_STOP_CALLBACK == msg.what) {
                if (mCallbackListener != null) {
                    mCallbackListener.onStop(0);
                }
            }
        }
    };

}
