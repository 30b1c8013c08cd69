/*
 * Shows the general settings screen of the "me" section: it styles the status bar and toolbar,
 * reads the saved access token and routes taps on three rows to other screens. The token decides
 * where two of the rows lead, so it must stay current. The activity is subscribed to EventBus from
 * onCreate to onDestroy and re-runs initView on logout or login events to re-read the token. On
 * destroy it posts a person-info update event so other subscribers can refresh.
 */
package com.solreren.funcontrol.activity.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_setting);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    private void initView() {
        // This method also runs again from the event handler, so each step here has to give the
        // same result when it is repeated.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImageView leftBtn = findViewById(R.id.iv_BackArrow);
        leftBtn.setBackgroundResource(R.mipmap.arrow_left_black);
        TextView title = findViewById(R.id.tv_Title);
        title.setText(R.string.general_settings);
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) title.getLayoutParams();
        params.gravity = params.gravity | Gravity.LEFT;
        LinearLayout leftLayout = findViewById(R.id.back_layout_icon);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pushes the toolbar down by dp_15 plus the status bar height so it sits below the
        // immersive status bar. The cast assumes a LinearLayout parent; any failure is only
        // logged, and the toolbar keeps its default position.
        try {
            ViewGroup.MarginLayoutParams layoutParams1 =
                    (ViewGroup.MarginLayoutParams) findViewById(R.id.tb_Toolbar_icon).getLayoutParams();
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams1;
            linearLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) +
                    JGManager.getInstance().getStatusBarHeight(), 0, 0);
            findViewById(R.id.tb_Toolbar_icon).setLayoutParams(linearLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string, which is also the default when nothing is saved, is treated by onClick
        // as not logged in.
        token = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "");

        findViewById(R.id.remote_layout).setOnClickListener(this);
        findViewById(R.id.info_layout).setOnClickListener(this);
        findViewById(R.id.account_layout).setOnClickListener(this);
    }

    /**
     * EventBus消息获取
     *
     * @param event
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        // Only logout and login change the stored token, so only these two events reload the view
        // and the token. Other events are ignored, including the one this activity posts in
        // onDestroy.
        if (JGStringConfig.MSG_LOGOUT.equals(event.getEventName()) || JGStringConfig.MSG_ISLOGIN.equals(event.getEventName())) {
            initView();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.account_layout) {//帐号与安全
            // Both the account row and the info row send users without a token to LoginActivity;
            // the remote row needs no login.
            if (TextUtils.isEmpty(token)) {
                IntentUtils.getInstence().intent(LoginActivity.class);
            } else {
                IntentUtils.getInstence().intent(AccountSecurityActivity.class);
            }
        } else if (view.getId() == R.id.info_layout) {//个人信息
            if (TextUtils.isEmpty(token)) {
                IntentUtils.getInstence().intent(LoginActivity.class);
            } else {
                IntentUtils.getInstence().intent(PersonInfoActivity.class);
            }
        } else if (view.getId() == R.id.remote_layout) {//设置遥控器
            IntentUtils.getInstence().intent(SetRemoteActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        //刷新数据
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ME_UPDATEPERSON_INFO));
        // The update event is posted while this activity is still registered, so its own handler
        // receives it but ignores that event name. Unregistering before super.onDestroy ends
        // delivery to the finishing activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
