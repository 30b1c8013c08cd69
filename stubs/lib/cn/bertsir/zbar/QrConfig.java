// Stand-in for the ZBar QR scanner fork (cn.bertsir.zbar.QrConfig): the scanner options the app
// builds, handed to QRActivity as the serializable extra "extra_this_config".
package cn.bertsir.zbar;

import android.graphics.Color;

import java.io.Serializable;

public class QrConfig implements Serializable {

    /**
     * In this stub, QRActivity reads only cornerColor, lineColor, the two title colours,
     * looperScan and showVibrator. Every other option is stored and never read, so in tests it
     * changes nothing, while the library's scanner acts on those options.
     */
    int cornerColor = Color.RED;
    int lineColor = Color.RED;
    int lineSpeed = 1000;
    int scanType = 1;
    int scanViewType = 0;
    int customBarcodeFormat = -1;
    boolean onlyCenter = false;
    int titleBackgroundColor = Color.BLACK;
    int titleTextColor = Color.WHITE;
    boolean showZoom = false;
    boolean autoZoom = false;
    boolean fingerZoom = false;
    boolean doubleEngine = false;
    int screenOrientation = 1;
    boolean looperScan = false;
    int scanLineStyle = 0;
    boolean autoLight = false;
    boolean showVibrator = false;

    public static class Builder {
        private final QrConfig config = new QrConfig();

        public Builder setCornerColor(int color) {
            config.cornerColor = color;
            return this;
        }

        public Builder setLineColor(int color) {
            config.lineColor = color;
            return this;
        }

        public Builder setLineSpeed(int speed) {
            config.lineSpeed = speed;
            return this;
        }

        public Builder setScanType(int type) {
            config.scanType = type;
            return this;
        }

        public Builder setScanViewType(int type) {
            config.scanViewType = type;
            return this;
        }

        public Builder setCustombarcodeformat(int format) {
            config.customBarcodeFormat = format;
            return this;
        }

        public Builder setIsOnlyCenter(boolean onlyCenter) {
            config.onlyCenter = onlyCenter;
            return this;
        }

        public Builder setTitleBackgroudColor(int color) {
            config.titleBackgroundColor = color;
            return this;
        }

        public Builder setTitleTextColor(int color) {
            config.titleTextColor = color;
            return this;
        }

        public Builder setShowZoom(boolean showZoom) {
            config.showZoom = showZoom;
            return this;
        }

        public Builder setAutoZoom(boolean autoZoom) {
            config.autoZoom = autoZoom;
            return this;
        }

        public Builder setFingerZoom(boolean fingerZoom) {
            config.fingerZoom = fingerZoom;
            return this;
        }

        public Builder setDoubleEngine(boolean doubleEngine) {
            config.doubleEngine = doubleEngine;
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            config.screenOrientation = orientation;
            return this;
        }

        public Builder setLooperScan(boolean looperScan) {
            config.looperScan = looperScan;
            return this;
        }

        public Builder setScanLineStyle(int style) {
            config.scanLineStyle = style;
            return this;
        }

        public Builder setAutoLight(boolean autoLight) {
            config.autoLight = autoLight;
            return this;
        }

        public Builder setShowVibrator(boolean showVibrator) {
            config.showVibrator = showVibrator;
            return this;
        }

        public QrConfig create() {
            return config;
        }
    }
}
