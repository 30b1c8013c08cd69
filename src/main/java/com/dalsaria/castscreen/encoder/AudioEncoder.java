/*
 * Streams the phone's playback audio as AAC. start builds an AudioRecord that captures media, game
 * and unknown-usage playback through the projection, and an AAC-LC encoder at 44.1 kHz stereo,
 * then runs loop on its own thread. loop reads PCM straight into the codec's input buffers and
 * stamps each with the time since start. It forwards every non-empty output buffer to the
 * StreamSender, tagging codec-config output as TYPE_AUDIO_CONFIG. stop clears the running flag,
 * waits up to a second for the thread, then stops and releases the recorder and codec.
 */
package com.dalsaria.castscreen.encoder;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;

import androidx.annotation.RequiresApi;

import com.dalsaria.castscreen.stream.sender.StreamSender;
import com.dalsaria.castscreen.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Captures what other apps play (API 29+, needs RECORD_AUDIO), encodes it to AAC and hands the
 * frames to the sender.
 */
@RequiresApi(29)
public class AudioEncoder {
    private static final String TAG = "AudioEncoder";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int BIT_RATE = 128_000;

    private final StreamSender sender;
    private final MediaProjection projection;
    private AudioRecord record;
    private MediaCodec codec;
    /**
     * Volatile, so the loop thread sees stop's write without locking.
     */
    private volatile boolean running;
    private Thread thread;

    public AudioEncoder(StreamSender sender, MediaProjection projection) {
        this.sender = sender;
        this.projection = projection;
    }

    @SuppressLint("MissingPermission")
    public void start() throws IOException {
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        AudioFormat audioFormat = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(SAMPLE_RATE)
                .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                .build();
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // The recorder buffer is twice the larger of the platform minimum and 8192, so it is at
        // least 16384 bytes, and capture keeps going while the loop is busy with the codec.
        record = new AudioRecord.Builder()
                .setAudioFormat(audioFormat)
                .setBufferSizeInBytes(Math.max(minBuffer, 8192) * 2)
                .setAudioPlaybackCaptureConfig(config)
                .build();

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        // 16384 bytes of 16-bit stereo (4 bytes per frame) hold 4096 frames, about 93 ms at 44.1
        // kHz.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The codec starts before recording, and running is set last, just before the thread that
        // checks it is started.
        codec.start();
        record.startRecording();
        running = true;
        thread = new Thread(this::loop, "cast-audio-encoder");
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) {
            try {
                // The wait is capped at one second; each pass of the loop checks running once and
                // waits at most 10 ms for an input buffer.
                thread.join(1000);
            } catch (InterruptedException ignored) {
            }
            thread = null;
        }
        if (record != null) {
            try {
                record.stop();
            } catch (Exception ignored) {
            }
            record.release();
            record = null;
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

    private void loop() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long startNs = System.nanoTime();
        try {
            while (running) {
                // Waits up to 10 ms for an input buffer; read then fills it from the recorder,
                // blocking, up to its capacity.
                int in = codec.dequeueInputBuffer(10_000);
                if (in >= 0) {
                    ByteBuffer input = codec.getInputBuffer(in);
                    int read = input == null ? 0 : record.read(input, input.capacity());
                    // Timestamps come from the monotonic clock since start rather than from sample
                    // counts.
                    long ptsUs = (System.nanoTime() - startNs) / 1000;
                    // A negative read, which is an error code, is queued as an empty buffer so the
                    // input slot still goes back to the codec.
                    codec.queueInputBuffer(in, 0, Math.max(read, 0), ptsUs, 0);
                }
                int out;
                // Output is drained without waiting until none is ready, so one input pass can
                // forward several encoded frames.
                while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(out);
                    if (output != null && info.size > 0) {
                        byte[] data = new byte[info.size];
                        // The buffer may hold its data at an offset, so the copy starts at
                        // info.offset and takes exactly info.size bytes.
                        output.position(info.offset);
                        output.get(data, 0, info.size);
                        boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                        sender.send(config ? StreamSender.TYPE_AUDIO_CONFIG : StreamSender.TYPE_AUDIO, info.presentationTimeUs, data);
                    }
                    codec.releaseOutputBuffer(out, false);
                }
            }
        } catch (Exception e) {
            // Any exception ends the thread with only a log entry; the service is not told, and
            // video goes on without new audio.
            LogUtils.e(TAG, "audio encoding stopped", e);
        }
    }
}
