/*
 * Encodes the virtual display to H.264 or H.265 through a MediaCodec that takes its input from a
 * surface. start configures the codec for the given size at 30 fps with a key frame every second,
 * starts drain on its own thread and returns the input surface for the caller to render into.
 * drain copies each output buffer and forwards it to the StreamSender, tagged as config, key frame
 * or ordinary frame. stop clears the running flag, waits up to a second for drain, then stops and
 * releases the codec.
 */
package com.dalsaria.castscreen.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.dalsaria.castscreen.stream.sender.StreamSender;
import com.dalsaria.castscreen.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes what is drawn on its input surface (the virtual display) to H.264 or H.265 and hands
 * every output buffer to the sender.
 */
public class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL_S = 1;

    private final StreamSender sender;
    private final String mime;
    private final int width;
    private final int height;
    private MediaCodec codec;
    private volatile boolean running;
    private Thread drainThread;

    public VideoEncoder(StreamSender sender, String mime, int width, int height) {
        this.sender = sender;
        this.mime = mime;
        this.width = width;
        this.height = height;
    }

    public Surface start() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Three bits per pixel per second: a 1072x2400 stream gets 7,718,400 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_S);
        // A still screen produces no new frames; repeating the last one keeps the receiver fed.
        format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1_000_000L / FRAME_RATE * 3);
        codec = MediaCodec.createEncoderByType(mime);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface between configure and start.
        Surface surface = codec.createInputSurface();
        codec.start();
        running = true;
        drainThread = new Thread(this::drain, "cast-video-encoder");
        drainThread.start();
        return surface;
    }

    public void stop() {
        running = false;
        if (drainThread != null) {
            try {
                drainThread.join(1000);
            } catch (InterruptedException ignored) {
            }
            drainThread = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (running) {
                // Negative results, including try-again and format-changed, are skipped; the
                // parameter sets reach the receiver through the codec-config buffer instead.
                int index = codec.dequeueOutputBuffer(info, 10_000);
                if (index < 0) {
                    continue;
                }
                ByteBuffer buffer = codec.getOutputBuffer(index);
                if (buffer != null && info.size > 0) {
                    byte[] data = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(data, 0, info.size);
                    byte type;
                    // Config is tested before key frame, so each buffer gets exactly one type.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        type = StreamSender.TYPE_VIDEO_CONFIG;
                    } else if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                        type = StreamSender.TYPE_VIDEO_KEY;
                    } else {
                        type = StreamSender.TYPE_VIDEO;
                    }
                    sender.send(type, info.presentationTimeUs, data);
                }
                // Every dequeued buffer is released, empty ones included, or the codec runs out of
                // output buffers.
                codec.releaseOutputBuffer(index, false);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "video encoding stopped", e);
        }
    }
}
