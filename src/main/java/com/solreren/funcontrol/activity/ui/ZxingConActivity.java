/*
 * Scan-to-connect screen that inflates its layout, sets its title in code and sends clicks on the
 * back area to onClick.
 */
package com.solreren.funcontrol.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solreren.funcontrol.R;

/**
 * @description 扫码连接
 */
public class ZxingConActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout back_layout;
    private TextView title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_device);
        initView();
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("扫码");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; back_layout is the only view this screen registers.
        switch (v.getId()) {
            case R.id.back_layout: //返回
                break;
        }
    }
}
