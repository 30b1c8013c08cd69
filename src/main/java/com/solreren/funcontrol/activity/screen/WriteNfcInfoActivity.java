/*
 * Links a tag to a receiver by writing the receiver's uid into it. The name and uid arrive in the
 * intent, and infodata is built once in initView. When a tag is tapped, onNewIntent writes
 * infodata as a single NDEF text record. On success the screen shows the success layout, then
 * after 3 s reopens NoConnectScreenActivity and finishes.
 */
package com.solreren.funcontrol.activity.screen;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.solreren.base.ToastUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseNfcActivity;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.NfcUtil;

import java.nio.charset.Charset;

public class WriteNfcInfoActivity extends BaseNfcActivity {
    private ImageView nfc_bg;
    private LinearLayout relation_layout;
    private LinearLayout succe_layout;
    private TextView text_tv;
    private String nfc_name;
    private String nfc_uid;
    private LelinkServiceInfo lelinkServiceInfo;
    private String infodata;
    private static final int MSG_HIDE_LOADING = 100;
    private static final int DELAY_HIDE_LOADING_TIME = 3000;
    /**
     * Main-looper handler whose only message returns to NoConnectScreenActivity once the success
     * layout has shown for DELAY_HIDE_LOADING_TIME ms.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_LOADING:
                    IntentUtils.getInstence().intent(NoConnectScreenActivity.class);
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_nfc_info);
        initView();
    }

    private void initView(){
        initImmersionBar();
        setTitleBarViewTitle(R.string.touch_same_screen);
        nfc_bg = findViewById(R.id.nfc_bg);
        relation_layout=findViewById(R.id.relation_layout);
        succe_layout=findViewById(R.id.succe_layout);
        text_tv=findViewById(R.id.text_tv);
        nfc_name =getIntent().getStringExtra("nfcName");
        nfc_uid = getIntent().getStringExtra("nfcUid");

        // The trailing spaces give NoConnectScreenActivity the space it splits on: uid "abc123"
        // becomes "abc123   ", which reads back as "abc123".
        infodata = nfc_uid+"   ";
        text_tv.setText(getString(R.string.device_can_be_realized)+nfc_name+ getString(R.string.and_nfc_relation));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);


        // Uses the same text built in initView, so every tap writes the same content.
        NdefRecord ndefRecord = NfcUtil.createTextRecord(infodata);
        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[] {ndefRecord});
        boolean writeTag = NfcUtil.writeTag(ndefMessage, myTag);
        if (writeTag) {
            ToastUtils.showShort(getString(R.string.write_succed));
            relation_layout.setVisibility(View.GONE);
            nfc_bg.setImageResource(R.mipmap.nfc_succ);
            succe_layout.setVisibility(View.VISIBLE);
            // Returns to the reading screen after 3 s; onDestroy removes the message if the screen
            // closes first.
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, DELAY_HIDE_LOADING_TIME);

        } else {
            // On failure the layout stays as it is, so the user can tap the tag again.
            ToastUtils.showShort(getString(R.string.write_fail));
        }
    }



    /**
     * Writes infodata as raw 4-character pages from page 4 upward. Integer division writes only
     * whole groups, so a 9-character string fills pages 4 and 5 with its first 8 characters.
     */
    public void writeTag(Tag tag) {
        MifareUltralight ultralight = MifareUltralight.get(tag);
        try {
            ultralight.connect();
            for (int i = 0; i < infodata.length() / 4; i++) {
                ultralight.writePage(4 + i, infodata.substring(i * 4, 4 + i * 4).getBytes(Charset.forName("utf-8")));
            }
            relation_layout.setVisibility(View.GONE);
            nfc_bg.setImageResource(R.mipmap.nfc_succ);
            succe_layout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, DELAY_HIDE_LOADING_TIME);
        } catch (Exception e) {
            ToastUtils.showShort(getString(R.string.write_fail));
        } finally {
            try {
                // Close errors are swallowed so they cannot replace the result already shown.
                ultralight.close();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending return so it cannot start NoConnectScreenActivity after this screen
        // is gone.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_HIDE_LOADING);
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
