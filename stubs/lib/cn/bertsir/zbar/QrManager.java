// Stand-in for the ZBar QR scanner fork (cn.bertsir.zbar.QrManager): keeps the options and the
// result callback for the scanner screen. In this fork startScan only registers the callback; the
// caller opens QRActivity itself.
package cn.bertsir.zbar;

import android.app.Activity;
import android.view.View;

import com.solreren.bean.ScanCodeBean;

public class QrManager {

    private static final QrManager INSTANCE = new QrManager();

    private QrConfig options;
    private OnScanResultCallback resultCallback;

    public static QrManager getInstance() {
        return INSTANCE;
    }

    public QrManager init(QrConfig options) {
        this.options = options;
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback callback) {
        this.resultCallback = callback;
    }

    QrConfig getOptions() {
        return options;
    }

    OnScanResultCallback getResultCallback() {
        return resultCallback;
    }

    public interface OnScanResultCallback {
        ScanCodeBean onScanSuccess(Qr.ScanResult result, View view);

        void onViewMsg(View view, int type);

        void onClick();
    }
}
