package com.solreren.funcontrol.video.trimmer;

/**
 * Progress of VideoTrimmerView's cut, on the main thread.
 */
public interface VideoTrimListener {
    void onStartTrim();

    void onFinishTrim(String outPath);

    void onCancel();
}
