/*
 * Runs a screen cast as a bound foreground service. A client binds, sets the notification and
 * listener, calls showNotification to go foreground, then initProjection with the capture grant,
 * and then startRecord with a receiver. startRecord builds a StreamSender, a VideoEncoder whose
 * input surface backs an auto-mirroring virtual display, and optionally an AudioEncoder, then
 * sends a hello JSON. A lost link, the projection stopping while recording, and onDestroy all end
 * in stopRecord, which tears down the stream, releases the projection and leaves the foreground.
 * The sender, encoder and display fields are set only while a stream exists, and releaseStream
 * nulls each one.
 */
package com.dalsaria.castscreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.dalsaria.castscreen.config.CastConfig;
import com.dalsaria.castscreen.encoder.AudioEncoder;
import com.dalsaria.castscreen.encoder.VideoEncoder;
import com.dalsaria.castscreen.entity.DeviceInfo;
import com.dalsaria.castscreen.stream.sender.OnSenderListener;
import com.dalsaria.castscreen.stream.sender.StreamSender;
import com.dalsaria.castscreen.utils.LogUtils;

import org.json.JSONObject;

/**
 * Foreground service that mirrors the screen: MediaProjection -> virtual display -> encoder ->
 * StreamSender to the receiver's host and port. Bind it to drive it through RecordBinder.
 */
public class RecordScreenService extends Service {
    private static final String TAG = "RecordScreenService";
    private static final String CHANNEL_ID = "db_cast_screen";
    private static final int NOTIFICATION_ID = 0x2201;
    /** The version this side speaks; receivers state the lowest one they take as mV. */
    private static final int SDK_VERSION = 100;

    /**
     * The same binder goes to every client, and getRecordService hands out this instance itself,
     * so clients call the service's methods directly.
     */
    private final RecordBinder binder = new RecordBinder();
    private Class<?> notificationStartActivity;
    private int notificationIcon = android.R.drawable.ic_menu_share;
    private String notificationText = "";
    private OnSenderListener senderListener;
    private MediaProjection mediaProjection;
    private DeviceInfo castDevice;
    /**
     * Set just before the hello is sent and cleared first in releaseStream; projectionCallback
     * uses it to tell a live cast from an idle projection.
     */
    private boolean recording;
    /**
     * Holds the last state sent to the music stream so setMute can skip repeats; onDestroy resets
     * it so the phone is not left muted.
     */
    private boolean mute;

    private StreamSender sender;
    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;
    private VirtualDisplay virtualDisplay;

    public class RecordBinder extends Binder {
        public RecordScreenService getRecordService() {
            return RecordScreenService.this;
        }
    }

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // The system or the user ended the projection: the stream ends with it.
            if (recording) {
                // Captured before stopRecord because releaseStream clears castDevice, and the
                // listener still needs the dropped receiver.
                DeviceInfo device = castDevice;
                stopRecord();
                if (senderListener != null) {
                    senderListener.onDisConnected(device);
                }
            }
        }
    };

    /**
     * Passes the link state on and ends the recording when the link is gone.
     */
    private final OnSenderListener linkListener = new OnSenderListener() {
        @Override
        public void onNetBad() {
            if (senderListener != null) senderListener.onNetBad();
        }

        @Override
        public void onNetGood() {
            if (senderListener != null) senderListener.onNetGood();
        }

        @Override
        public void onConnecting(DeviceInfo device) {
            if (senderListener != null) senderListener.onConnecting(device);
        }

        @Override
        public void onConnected(DeviceInfo device) {
            if (senderListener != null) senderListener.onConnected(device);
        }

        @Override
        public void onDisConnected(DeviceInfo device) {
            // stopRecord runs before the app hears of it, so the encoders, display and projection
            // are already gone, and a new cast needs a fresh initProjection because startRecord
            // throws without one.
            stopRecord();
            if (senderListener != null) senderListener.onDisConnected(device);
        }

        @Override
        public void onSocketConnectFail(DeviceInfo device) {
            stopRecord();
            if (senderListener != null) senderListener.onSocketConnectFail(device);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system does not recreate the service; a client has to set
        // the cast up again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The stream and projection go first; unmuting afterwards gives media sound back to the
        // phone even if the client never unmuted.
        stopRecord();
        setMute(false);
        super.onDestroy();
    }

    public void setNotificationStartActivity(Class<?> activity) {
        notificationStartActivity = activity;
    }

    public void setNotificationIcon(int icon) {
        notificationIcon = icon;
    }

    public void setNotificationText(String text) {
        notificationText = text;
    }

    public void setSenderListener(OnSenderListener listener) {
        senderListener = listener;
    }

    /**
     * Mutes the phone's own media sound while the cast carries it, and gives it back after.
     */
    public void setMute(boolean mute) {
        // The field changes before the AudioManager call, so a call that throws still records the
        // new state and the same request is not retried.
        if (this.mute == mute) {
            return;
        }
        this.mute = mute;
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } catch (Exception e) {
            LogUtils.e(TAG, "setMute failed", e);
        }
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public DeviceInfo getCastDevice() {
        return castDevice;
    }

    public boolean isRecording() {
        return recording;
    }

    public void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0; the channel is named after the app and has
        // low importance, so the ongoing notice makes no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(notificationIcon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(notificationText)
                .setOngoing(true);
        if (notificationStartActivity != null) {
            Intent intent = new Intent(this, notificationStartActivity);
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; with
            // request code 0 and UPDATE_CURRENT, a repeated call reuses the same PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // From Android 10, a service that captures the screen must declare the media projection
        // type when it goes foreground; older versions take no type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }

    public void initProjection(int resultCode, Intent data) {
        // Any previous stream and projection are dropped first, so a new grant always replaces the
        // old one; if the grant yields nothing, the service ends up with no projection.
        releaseStream();
        releaseProjection();
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) {
            throw new IllegalStateException("no media projection for this grant");
        }
        // Projection callbacks arrive on the main looper, the same thread that StreamSender posts
        // listener events to.
        mediaProjection.registerCallback(projectionCallback, MainHandlerHolder.mainHandler);
    }

    public void startRecord(DeviceInfo device, boolean audio, CastConfig config) throws Exception {
        if (device == null || mediaProjection == null) {
            throw new IllegalStateException("startRecord needs a device and an initialised projection");
        }
        // This also clears castDevice and recording, so a second startRecord replaces the running
        // cast instead of adding one; the projection itself is kept.
        releaseStream();
        // getRealMetrics gives the full physical screen in its current orientation, system bars
        // included.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        int[] size = castSize(metrics, device, config);
        // The receiver's H.265 flag alone picks HEVC, and the same flag fills the hello's codec
        // field below.
        String mime = device.isH265Support() ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        // Playback capture needs API 29, so below it audio is off and the hello reports
        // audio=false.
        boolean withAudio = audio && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        castDevice = device;
        sender = new StreamSender(device, linkListener);
        videoEncoder = new VideoEncoder(sender, mime, size[0], size[1]);
        // The sender comes first because both encoders write into it. The display renders straight
        // into the encoder's input surface, so the encoder must be running before the display is
        // created.
        Surface surface = videoEncoder.start();
        virtualDisplay = mediaProjection.createVirtualDisplay("db_cast_screen", size[0], size[1], metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
        if (withAudio) {
            try {
                audioEncoder = new AudioEncoder(sender, mediaProjection);
                audioEncoder.start();
            } catch (Exception e) {
                // Without audio capture the picture is still cast.
                LogUtils.e(TAG, "audio capture unavailable", e);
                // start may fail after building the recorder or codec, so stop releases whatever
                // was created before the encoder is dropped.
                if (audioEncoder != null) {
                    audioEncoder.stop();
                }
                audioEncoder = null;
                withAudio = false;
            }
        }
        // Example: a 1080x2400 phone on automatic resolution casting to an H.264 receiver with no
        // size limit sends version 100, the phone's model, codec h264, width 1072, height 2400 and
        // audio true.
        JSONObject hello = new JSONObject();
        hello.put("version", SDK_VERSION);
        hello.put("name", Build.MODEL);
        hello.put("codec", device.isH265Support() ? "h265" : "h264");
        hello.put("width", size[0]);
        hello.put("height", size[1]);
        hello.put("audio", withAudio);
        // Set before the sender thread starts, so a projection stop while the link is still
        // connecting also tears the cast down.
        recording = true;
        sender.start(hello.toString());
        LogUtils.d(TAG, "startRecord " + size[0] + "x" + size[1] + " " + mime + " audio=" + withAudio + " -> " + device);
    }

    public void stopRecord() {
        releaseStream();
        releaseProjection();
        // Passing true also removes the notification; the next cast needs showNotification again
        // to be foreground.
        stopForeground(true);
    }

    private void releaseStream() {
        recording = false;
        castDevice = null;
        if (sender != null) {
            // The sender stops first, so frames that encoder threads still produce are dropped by
            // send instead of being queued.
            sender.stop();
            sender = null;
        }
        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder = null;
        }
        // The display is released before the video encoder, so it stops drawing into the surface
        // before that codec is torn down.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (videoEncoder != null) {
            videoEncoder.stop();
            videoEncoder = null;
        }
    }

    private void releaseProjection() {
        if (mediaProjection != null) {
            MediaProjection projection = mediaProjection;
            mediaProjection = null;
            // Unregistering before stop keeps this deliberate stop from reaching
            // projectionCallback and reporting a disconnect.
            projection.unregisterCallback(projectionCallback);
            projection.stop();
        }
    }

    /**
     * The screen size (or the configured one, turned to the screen's orientation), scaled down to
     * fit the receiver's maximum and rounded down to a multiple of 16 for the encoder.
     */
    private static int[] castSize(DisplayMetrics metrics, DeviceInfo device, CastConfig config) {
        int width = config.getResolutions().getWidth();
        int height = config.getResolutions().getHeight();
        if (width <= 0 || height <= 0) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // The sides are swapped when the screen and the chosen size differ in orientation:
        // RES_1080P's 1920x1080 on a 1080x2400 portrait screen becomes 1080x1920.
        if ((metrics.widthPixels < metrics.heightPixels) != (width < height)) {
            int t = width;
            width = height;
            height = t;
        }
        float scale = 1f;
        // The long side is compared with the long limit and the short side with the short one. A
        // 1920x1080 limit on a 1080x2400 cast gives scale = min(1, 1920/2400, 1080/1080) = 0.8, so
        // the result is 864x1920.
        if (device.getMaxWidth() > 0 && device.getMaxHeight() > 0) {
            int maxLong = Math.max(device.getMaxWidth(), device.getMaxHeight());
            int maxShort = Math.min(device.getMaxWidth(), device.getMaxHeight());
            scale = Math.min(1f, Math.min(maxLong / (float) Math.max(width, height), maxShort / (float) Math.min(width, height)));
        }
        // & ~15 clears the low four bits, rounding down to a multiple of 16 (1080 becomes 1072),
        // and Math.max keeps each side at least 16.
        return new int[]{Math.max(16, (int) (width * scale) & ~15), Math.max(16, (int) (height * scale) & ~15)};
    }
}
