// Stand-in for the cast SDK's mirror settings; the stand-in keeps them but streams nothing itself.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class LelinkPlayerInfo {
    private boolean autoBitrate;
    private LelinkServiceInfo lelinkServiceInfo;
    private int bitRateLevel;
    private int resolutionLevel;
    private int mirrorAudioType;
    private int fullScreen;

    public void setAutoBitrate(boolean autoBitrate) {
        this.autoBitrate = autoBitrate;
    }

    public void setLelinkServiceInfo(LelinkServiceInfo info) {
        this.lelinkServiceInfo = info;
    }

    public LelinkServiceInfo getLelinkServiceInfo() {
        return lelinkServiceInfo;
    }

    public void setBitRateLevel(int bitRateLevel) {
        this.bitRateLevel = bitRateLevel;
    }

    public void setResolutionLevel(int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    public void setMirrorAudioType(int mirrorAudioType) {
        this.mirrorAudioType = mirrorAudioType;
    }

    public void setFullScreen(int fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public String toString() {
        return "autoBitrate=" + autoBitrate + " bitRateLevel=" + bitRateLevel + " resolutionLevel=" + resolutionLevel
                + " mirrorAudioType=" + mirrorAudioType + " fullScreen=" + fullScreen;
    }
}
