/*
 * Screen for typing text and sending it to the connected device. The send button trims the input
 * and passes it to PluginBridging on an IO thread with a fresh CallbackContext. If that context
 * reports finished once the call returns, a success toast is posted and the field is cleared. A
 * failure in the background task shows a failure toast. Other buttons open TakePhotoActivity or
 * close the screen.
 */
package com.solreren.funcontrol.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solreren.base.ToastUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.devicecontrol.devicemanager.CallbackContext;
import com.solreren.devicecontrol.devicemanager.PluginBridging;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.picturecorrection.TakePhotoActivity;
import com.solreren.uicommon.utils.LogUtil;

public class DeviceInputActivity extends AppCompatActivity implements View.OnClickListener {

    private Button picture_correction_btn;
    private TextView send_btn;
    private EditText input_ev; //输入栏
    private CallbackContext callbackContext = null;
    private TextView setting_back_btn;
    private String input_content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_control_input_layout);
        initView();
    }


    @Override
    public void onClick(View v) {

    }

    private void initView() {
        input_ev = findViewById(R.id.input_ev);
        send_btn = findViewById(R.id.send_btn);
        picture_correction_btn = findViewById(R.id.picture_correction_btn);
        picture_correction_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent infoIntent = new Intent(DeviceInputActivity.this, TakePhotoActivity.class);
                startActivity(infoIntent);
            }
        });

        setting_back_btn = findViewById(R.id.setting_back_btn);
        setting_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInputActivity.this.finish();
            }
        });



        // A new CallbackContext is created for every send, so no finished state carries over
        // between sends.
        callbackContext = new CallbackContext("callbackId");
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces is sent as an empty string.
                final String content = input_ev.getText().toString().trim();
                input_content = content;
                // The final local is what the background task captures, so the task checks the
                // context of its own send even if the field is replaced by a later click.
                final CallbackContext callback = new CallbackContext("callbackId");
                callbackContext = callback;
                //执行输入
                ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
                    @Override
                    public Object doInBackground() throws Throwable {
                        LogUtil.d("input_content is " + content);
                        // Runs on the IO thread; the finished check right after it assumes the
                        // outcome is known once this call returns.
                        PluginBridging.getInstance().sendFlingToDevice(callback, content, true);
                        // When the context is not finished, no toast appears and the typed text
                        // stays in the field.
                        if (callback.isFinished()) {
                            // The toast and the EditText change are posted to the main handler
                            // because views must be touched on the main thread.
                            ThreadUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showContextShort(DeviceInputActivity.this, "发送成功");
                                    input_ev.setText("");
                                }
                            });
                        }
                        return null;
                    }

                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFail(Throwable t) {
                        // Reached when doInBackground throws; an unfinished send that does not
                        // throw gives no message at all.
                        ToastUtils.showContextShort(DeviceInputActivity.this, "发送失败");
                    }
                });
            }
        });
    }
}
