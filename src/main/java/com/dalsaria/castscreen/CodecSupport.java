/*
 * Answers questions about the phone's video encoders by scanning the regular codec list.
 * findEncoder returns the first encoder that lists the MIME type (matched case-insensitively), or
 * null when none does or the listing throws. supportsH265 turns that into a yes or no for HEVC.
 * getMaxResolution reads the upper bounds of the first AVC encoder's width and height ranges and
 * falls back to the default on any failure.
 */
package com.dalsaria.castscreen;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * What this phone's video encoders can do.
 */
public final class CodecSupport {
    private static final int[] DEFAULT_MAX_RESOLUTION = {1920, 1080};

    private CodecSupport() {
    }

    public static boolean supportsH265() {
        return findEncoder(MediaFormat.MIMETYPE_VIDEO_HEVC) != null;
    }

    /**
     * Largest width and height the H.264 encoder takes, {1920, 1080} when no encoder reports one.
     */
    public static int[] getMaxResolution() {
        MediaCodecInfo info = findEncoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        if (info == null) {
            // A copy is returned, so a caller that changes the array leaves the shared default
            // untouched.
            return DEFAULT_MAX_RESOLUTION.clone();
        }
        try {
            MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();
            return new int[]{caps.getSupportedWidths().getUpper(), caps.getSupportedHeights().getUpper()};
        } catch (Exception e) {
            return DEFAULT_MAX_RESOLUTION.clone();
        }
    }

    private static MediaCodecInfo findEncoder(String mime) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) {
                        return info;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
