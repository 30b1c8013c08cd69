// Stand-in for the ZBar QR scanner fork (cn.bertsir.zbar.QRActivity). The camera is a device: the
// decoded text is handed in as the scanner would, as the intent extra "extra_scan_text" (at start
// or through onNewIntent), and goes to the callback registered with QrManager.startScan. A
// connecting result keeps the screen open (with the wait message) until the app posts
// MSG_SCAN_FINISH; other results close it unless the config asks for looped scanning.
package cn.bertsir.zbar;

import android.os.Bundle;
import android.os.Vibrator;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.bertsir.zbar.view.ScanView;

import com.solreren.bean.ScanCodeBean;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QRActivity extends AppCompatActivity {

    private QrConfig options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (QrConfig) getIntent().getSerializableExtra("extra_this_config");
        if (options == null) {
            options = QrManager.getInstance().getOptions() != null ? QrManager.getInstance().getOptions() : new QrConfig.Builder().create();
        }
        setContentView(R.layout.activity_qr);
        View bar = findViewById(R.id.scan_bar);
        if (bar != null) {
            bar.setBackgroundColor(options.titleBackgroundColor);
        }
        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setTextColor(options.titleTextColor);
        }
        View back = findViewById(R.id.back_btn);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        View help = findViewById(R.id.tv_help);
        if (help != null) {
            help.setOnClickListener(v -> {
                if (QrManager.getInstance().getResultCallback() != null) {
                    QrManager.getInstance().getResultCallback().onClick();
                }
            });
        }
        ScanView scanView = findViewById(R.id.sv);
        if (scanView != null) {
            scanView.setColors(options.cornerColor, options.lineColor);
        }
        EventBus.getDefault().register(this);
        // With no camera, nothing is scanned here. The result is run once from the starting
        // intent, and a screen started without the extra stays idle until onNewIntent brings one.
        onScanText(getIntent().getStringExtra("extra_scan_text"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onScanText(intent.getStringExtra("extra_scan_text"));
    }

    private void onScanText(String text) {
        QrManager.OnScanResultCallback callback = QrManager.getInstance().getResultCallback();
        if (text == null || callback == null) {
            return;
        }
        if (options.showVibrator) {
            try {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        View view = findViewById(android.R.id.content);
        ScanCodeBean bean = callback.onScanSuccess(new Qr.ScanResult(text), view);
        // A null bean counts as -1. As with any type other than the connect and warping-Wi-Fi
        // ones, the screen then closes unless looperScan is set.
        int retType = bean == null ? -1 : bean.getRetType();
        if (retType == JGStringConfig.TYPE_RET_IP_CONNECT) {
            callback.onViewMsg(view, JGStringConfig.TYPE_WARING_WAIT);
        } else if (retType != JGStringConfig.TYPE_RET_WARPING_WIFI && !options.looperScan) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(JGKongData data) {
        if (JGStringConfig.MSG_SCAN_FINISH.equals(data.getEventName())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
