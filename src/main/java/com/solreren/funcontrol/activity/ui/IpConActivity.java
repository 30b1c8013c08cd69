/*
 * Lets the user type a device IPv4 address and start a connection to it, showing a loading tip
 * until a connect-result event arrives or ten seconds pass. The first two octets are prefilled
 * from the phone's own hotspot or network address. The confirm button checks all four fields with
 * isCorrectIp before handing the address to DeviceManager. Results arrive through EventBus, so the
 * activity registers in onCreate and unregisters in onDestroy, and isClick ties a result to a
 * click made here. Invalid input or a handled result closes the screen.
 */
package com.solreren.funcontrol.activity.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IpConActivity extends BaseActivity implements View.OnClickListener {
    private static final String DEVICE = "JmGo";
    private EditText ip_one;
    private EditText ip_two;
    private EditText ip_three;
    private EditText ip_four;
    private JGTextBoldView comfirm_btn;
    private String ipAddress = "";
    private LinearLayout back_layout;
    private ImageView iv_BackArrow;
    private TextView tv_Title;
    private TextView title_tv;
    /**
     * Set on a valid confirm and cleared when a connect result is handled, so results not started
     * from this screen only hide the loading tip.
     */
    private boolean isClick;
    /**
     * Any message it receives hides the loading tip; the confirm button posts what 0 ten seconds
     * ahead as a timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            dismissLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_device);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    private void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();

        tv_Title = findViewById(R.id.tv_Title);
        tv_Title.setText(getString(R.string.ip_connect));
        Toolbar.LayoutParams toolbarParams = (Toolbar.LayoutParams) tv_Title.getLayoutParams();
        //强制标题靠左显示
        toolbarParams.gravity = toolbarParams.gravity | Gravity.LEFT;

        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);

        back_layout = findViewById(R.id.back_layout_center);

        back_layout.setOnClickListener(this);

        // Same toolbar offset as the help screen: dp_15 plus the status bar height becomes the top
        // margin, and exceptions are only logged.
        try {
            final ViewGroup toolbar = ((ViewGroup) findViewById(R.id.tb_Toolbar_center));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            Resources res = getResources();
            int defaultMargin = res.getDimensionPixelSize(R.dimen.dp_15);
            int top = JGManager.getInstance().getStatusBarHeight();
            lp.setMargins(0, defaultMargin + top, 0, 0);
            toolbar.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (JGManager.isHotspotEnabledLegacy()) {
            ipAddress = Utils.getHotspotIpAddress();
        } else {
            ipAddress = Utils.getIP();
        }
        String[] separate = ipAddress.split("\\.");

        ip_one = findViewById(R.id.ip_one);
        ip_one.setText(separate[0]);
        ip_two = findViewById(R.id.ip_two);
        ip_two.setText(separate[1]);
        ip_three = findViewById(R.id.ip_three);
        ip_four = findViewById(R.id.ip_four);
        comfirm_btn = findViewById(R.id.comfirm_btn);

        TextView tv_help = findViewById(R.id.tv_help);
        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.getInstence().intent(HelperActivity.class);
            }
        });

        // Focusing the button keeps the cursor out of the prefilled fields when the screen opens.
        comfirm_btn.requestFocus();
        comfirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip_one_txt = ip_one.getText().toString();
                String ip_two_txt = ip_two.getText().toString();
                String ip_three_txt = ip_three.getText().toString();
                String ip_four_txt = ip_four.getText().toString();
                // Empty fields give strings such as "192.168.." which fail the digit pattern and
                // take the error branch.
                String ipString = ip_one_txt + "." + ip_two_txt + "." + ip_three_txt + "." + ip_four_txt;
                if (isCorrectIp(ipString)) {
                    try {
                        isClick = true;
                        if (getBaseContext() != null) {
                            showLoading();
                            // Clearing any pending what 0 first restarts the ten-second timeout on
                            // repeated clicks, instead of letting an earlier timeout hide the new
                            // loading tip.
                            handler.removeMessages(0);
                            //10秒后自动关闭加载提示
                            handler.sendEmptyMessageDelayed(0, 10 * 1000);
                        }
                        DeviceManager.getInstance().userClickDeviceConnect(ipString,getClass() + " initView()" , "");
                        JGManager.getInstance().setConnectFailToast(true);
                        JGManager.getInstance().setConnectFirst(true);
                        JGManager.getInstance().shutKeyBoard(IpConActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showShort(getString(R.string.ipaddress_error));
                    JGManager.getInstance().shutKeyBoard(IpConActivity.this);

                    // An invalid address closes the screen after the toast rather than leaving it
                    // open for correction.
                    finish();
                }

            }
        });
    }

    public boolean isCorrectIp(String test_ip) {
        boolean test;
        String rexp = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        test = test_ip.matches(rexp);
        if (test) {
            String[] s = test_ip.split("\\.");
            for (int i = 0; i < s.length; i++) {
                int num = Integer.parseInt(s[i]);
                if (!(num >= 0 && num <= 255)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        JGManager.getInstance().shutKeyBoard(this);
        super.onDestroy();
        // Dropping pending messages stops the delayed timeout from calling dismissLoading after
        // the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Delivered on the main thread with priority 100, so it runs before lower-priority subscribers
     * in the same thread mode.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData data) {
        if (JGStringConfig.MSG_CONNECT_RESULT.equals(data.getEventName())) {
            dismissLoading();
            if(isClick){
                // The event payload is cast to an int error code and reported. Then quickGetArwen
                // is called and the screen closes.
                int errorCode = (int) data.getData();
                JGEventManager.getInstance().setSendUserEvent1026("输入ip",errorCode);
                JGArwenManager.getInstance().quickGetArwen();
                isClick = false;
                finish();
            }
        }
    }

    /**
     * Only the back row uses this listener; the help link and the confirm button have their own.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout_center) {
            finish();
        }
    }

    private void showLoading() {
        JGInforTips.getInstance().showLoading(this, getString(R.string.connectting), false);
    }

    private void dismissLoading() {
        JGInforTips.getInstance().dismissLoading();
    }
}
