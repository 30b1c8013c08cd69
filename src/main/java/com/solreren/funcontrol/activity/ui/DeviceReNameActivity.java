/*
 * Edits a device name and hands it back to the caller. The field is prefilled from the
 * "devicename" extra. Save returns the typed text under "result" with result code 3, back closes
 * without setting a result, and clear empties the field.
 */
package com.solreren.funcontrol.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;

/**
 * The soft keyboard is closed before each finish and again in onDestroy, so it does not stay open
 * over the previous screen.
 */
public class DeviceReNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_rename);
        initView();
    }

    private void initView() {
        LinearLayout black_layout = (LinearLayout) findViewById(R.id.back_layout);
        black_layout.setOnClickListener(this);
        Intent intent = getIntent();
        String devicename = intent.getStringExtra("devicename");
        TextView save_btn = (TextView) findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);
        ImageView clear_name = (ImageView) findViewById(R.id.clear_name);
        clear_name.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setText(devicename);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                JGManager.getInstance().shutKeyBoard(this);
                finish();
                break;
            case R.id.save_btn:
                JGManager.getInstance().shutKeyBoard(this);
                Intent intent = new Intent();
                String device_name = et_name.getText().toString();
                intent.putExtra("result",device_name);
                // Result code 3 is the value DeviceInfoActivity.onActivityResult checks before
                // reading "result". An empty field is still returned as "".
                setResult(3,intent);
                finish();
                break;
            case R.id.clear_name:
                et_name.setText("");
                break;
        }

    }

    @Override
    protected void onDestroy() {
        JGManager.getInstance().shutKeyBoard(this);
        super.onDestroy();
    }
}
