package com.solreren.funcontrol.screencast.helper;

/**
 * Process-wide flag telling whether a cast is up, shared by the cast screen, its dialog and the
 * controllers.
 */
public class ScreenCastHelper {
    private static final ScreenCastHelper INSTANCE = new ScreenCastHelper();

    private volatile boolean castConnected = false;

    private ScreenCastHelper() {
    }

    public static ScreenCastHelper getInstance() {
        return INSTANCE;
    }

    public boolean isCastConnected() {
        return castConnected;
    }

    public void setCastConnected(boolean castConnected) {
        this.castConnected = castConnected;
    }
}
