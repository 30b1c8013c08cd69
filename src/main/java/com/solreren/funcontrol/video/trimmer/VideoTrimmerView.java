/*
 * Plays a video from a Uri and keeps two seek bars, in milliseconds, as the start and end of a
 * cut. The bars take their maximum from the prepared player's duration. A drag keeps start at or
 * before end and seeks the preview to the moved handle. Finish reads both bars on the main thread,
 * copies the range on a worker thread with MediaExtractor feeding MediaMuxer, and posts the path
 * back through a main-thread Handler. initVideoByURI must run before finish does anything, and
 * onDestroy interrupts a running cut, which the copy loop checks between samples.
 */
package com.solreren.funcontrol.video.trimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solreren.funcontrol.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Plays a video and lets the user pick a start and an end; "finish" copies that part, without
 * re-encoding, to an MP4 in the cache folder and reports its path.
 */
public class VideoTrimmerView extends FrameLayout {
    private final VideoView videoView;
    private final SeekBar startSeek;
    private final SeekBar endSeek;
    private final TextView rangeText;
    /**
     * Needed because the cut ends on the worker thread, while the listener is meant to be called
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoTrimListener listener;
    private Uri sourceUri;
    private boolean restoreState;
    /**
     * The cut in progress, if any; startTrim starts no other while it is alive, and onDestroy
     * interrupts it.
     */
    private Thread trimThread;

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_video_trimmer_view, this);
        videoView = findViewById(R.id.video_view);
        startSeek = findViewById(R.id.seek_start);
        endSeek = findViewById(R.id.seek_end);
        rangeText = findViewById(R.id.tv_trim_range);
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by code, such as the clamping below or the prepared listener,
                // arrives with fromUser false; returning here keeps those calls from seeking again
                // or re-entering the clamp.
                if (!fromUser) {
                    return;
                }
                // The start never passes the end, and the end never falls behind the start.
                if (seekBar == startSeek && progress > endSeek.getProgress()) {
                    // Example: end at 5000 ms and start dragged to 6000 ms puts start back at
                    // 5000, and the preview seeks there.
                    startSeek.setProgress(endSeek.getProgress());
                } else if (seekBar == endSeek && progress < startSeek.getProgress()) {
                    endSeek.setProgress(startSeek.getProgress());
                }
                videoView.seekTo(seekBar.getProgress());
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startSeek.setOnSeekBarChangeListener(rangeListener);
        endSeek.setOnSeekBarChangeListener(rangeListener);
        findViewById(R.id.tv_trim_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        findViewById(R.id.tv_trim_finish).setOnClickListener(v -> startTrim());
    }

    public void setOnTrimVideoListener(VideoTrimListener listener) {
        this.listener = listener;
    }

    public void initVideoByURI(Uri uri) {
        sourceUri = uri;
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(mp -> {
            // Both bars share this millisecond scale, and the range resets to the whole video each
            // time the player is prepared.
            int duration = mp.getDuration();
            startSeek.setMax(duration);
            endSeek.setMax(duration);
            startSeek.setProgress(0);
            endSeek.setProgress(duration);
            showRange();
            videoView.start();
        });
    }

    public void onVideoPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * When set, playback starts again from the chosen start the next time the view is shown.
     */
    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    public void onDestroy() {
        videoView.stopPlayback();
        if (trimThread != null) {
            trimThread.interrupt();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && restoreState) {
            // Cleared first so the restore happens once; later visibility changes leave playback
            // alone.
            restoreState = false;
            videoView.seekTo(startSeek.getProgress());
            videoView.start();
        }
    }

    private void showRange() {
        // Milliseconds shown as seconds to one decimal, e.g. 12345 gives "12.3s"; Locale.ROOT
        // keeps the dot as the decimal mark whatever the device locale.
        rangeText.setText(String.format(Locale.ROOT, "%.1fs - %.1fs", startSeek.getProgress() / 1000f, endSeek.getProgress() / 1000f));
    }

    private void startTrim() {
        // Ignored until a video is set, and while a cut is still running, so repeated presses
        // start no second cut.
        if (sourceUri == null || (trimThread != null && trimThread.isAlive())) {
            return;
        }
        if (listener != null) {
            listener.onStartTrim();
        }
        // Milliseconds to microseconds for MediaExtractor: 2500 ms becomes 2,500,000 µs.
        long startUs = startSeek.getProgress() * 1000L;
        long endUs = endSeek.getProgress() * 1000L;
        File out = new File(getContext().getCacheDir(), "trim_" + System.currentTimeMillis() + ".mp4");
        trimThread = new Thread(() -> {
            try {
                trim(getContext(), sourceUri, startUs, endUs, out);
            } catch (Exception e) {
                e.printStackTrace();
                // An empty or missing file is what the listener takes as a failed cut.
                out.delete();
            }
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onFinishTrim(out.getAbsolutePath());
                }
            });
        }, "video-trim");
        trimThread.start();
    }

    /**
     * Selects each audio and video track, adds it to the muxer along with the source rotation,
     * then copies raw samples from the key frame before startUs up to endUs, shifting times so the
     * output starts at zero.
     */
    private static void trim(Context context, Uri uri, long startUs, long endUs, File out) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(context, uri, null);
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Index is the extractor track; value is the muxer track it was added as, or -1 for
            // tracks not copied.
            int[] trackMap = new int[extractor.getTrackCount()];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of a copied track, so a
            // sample fits the one shared buffer.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackMap.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    trackMap[i] = -1;
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The rotation has to reach the muxer before start(); without it the output loses
                // the source's orientation tag.
                retriever.setDataSource(context, uri);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    muxer.setOrientationHint(Integer.parseInt(rotation));
                }
            } finally {
                retriever.release();
            }
            muxer.start();
            // The cut starts at the key frame at or before the chosen start, so it decodes cleanly.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Clamped at 0 because getSampleTime gives -1 when nothing is left. Example: start 2.5
            // s with the key frame at 2.0 s gives offsetUs 2,000,000, so the output begins half a
            // second before the chosen start.
            long offsetUs = Math.max(extractor.getSampleTime(), 0);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!Thread.currentThread().isInterrupted()) {
                info.size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // A negative size means end of stream; the first sample of any track past endUs
                // ends the whole cut.
                if (info.size < 0 || timeUs > endUs) {
                    break;
                }
                int track = trackMap[extractor.getSampleTrackIndex()];
                // Samples before offsetUs, e.g. from another track after the seek, are dropped so
                // no written time is negative.
                if (track >= 0 && timeUs >= offsetUs) {
                    info.offset = 0;
                    info.presentationTimeUs = timeUs - offsetUs;
                    // The extractor's sync flag becomes the muxer's key-frame flag, so the output
                    // keeps its key frames marked.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(track, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
