/*
 * Lets the user edit their nickname, saves it through JGMeManager and waits for the outcome on
 * EventBus. The current name arrives as the "name" intent extra. Tapping right_tv with a non-empty
 * name shows a non-cancelable progress dialog, writes the name into the UserInfoBean from
 * JGMeManager and calls updatePersonInfoMsg. onJGKongEventGet closes the screen on the success
 * event, or sets a canceled result and hides the dialog on the failure event. Registration in
 * onCreate and removal in onDestroy limit these events to the activity's lifetime.
 */
package com.solreren.funcontrol.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.base.ToastUtils;
import com.solreren.bean.UserInfoBean;
import com.solreren.config.JGStringConfig;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.manager.JGMeManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.ProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetNameActivity extends BaseActivity implements View.OnClickListener{

        private LinearLayout back_layout;
        private TextView tv_Title;

        private ImageView iv_BackArrow;
        private LinearLayout right_tv;
        private EditText et_name;
        private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_name);

        // The isRegistered check matters because EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void initView() {


        ImmersionBar.with(this).statusBarDarkFont(true,0.2F).init();
        tv_Title = findViewById(R.id.tv_Title);
        tv_Title.setText(getString(R.string.up_name));
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        back_layout = findViewById(R.id.back_layout_icon);
        back_layout.setOnClickListener(this);

        try {
            ViewGroup tb_Toolbar = findViewById(R.id.tb_Toolbar_icon);
            LinearLayout.LayoutParams newLayoutParams = (LinearLayout.LayoutParams) tb_Toolbar.getLayoutParams();
            newLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            tb_Toolbar.setLayoutParams(newLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        right_tv = findViewById(R.id.right_tv);
        right_tv.setVisibility(View.VISIBLE);
        right_tv.setOnClickListener(this);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");

        ImageView clear_name = (ImageView) findViewById(R.id.clear_name);
        clear_name.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setText(name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout_icon) {
            hideKeyBoard();
            finish();
        } else if (v.getId() == R.id.right_tv) {
            String nike = et_name.getText().toString();
            // Only an empty string is rejected; a name made of spaces passes TextUtils.isEmpty and
            // is sent.
            if (TextUtils.isEmpty(nike)){
                ToastUtils.showShort(getString(R.string.please_input_name));
            }else{
                showDialog();

                UserInfoBean userInfoBean = JGMeManager.getInstance().getUserInfoBean();

                userInfoBean.setNickname(nike);
                JGMeManager.getInstance().updatePersonInfoMsg(userInfoBean);

                // Result code 3 with the new name is set before the update finishes. A failed
                // update resets the result to canceled.
                Intent intent=new Intent();
                intent.putExtra("result",nike);
                setResult(3,intent);
                hideKeyBoard();

                // 特定昵称可开启调试模式
                if (JGDebugManager.getInstance().setDebug(nike)){
                    ToastUtils.showShort(getString(R.string.usebackdoor));
                }


            }

        } else if (v.getId() == R.id.clear_name) {
            et_name.setText("");
        }
    }

    private void hideKeyBoard() {
        // Uses the decor view's window token, so the keyboard closes whichever field has focus.
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showDialog() {
        // The dialog is built once and then reused; the isShowing check stops repeated taps from
        // showing it twice.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, "");
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }


    /**
     * event 事件的接受方法
     *
     * @param event event事件名
     */
    @Subscribe(priority = 100,threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        // MAIN thread mode lets the dialog calls and finish() run directly. Priority 100 delivers
        // the event here before MAIN subscribers with a lower priority.
        if (JGStringConfig.MSG_ME_UPDATEPERSON_INFO.equals(event.getEventName())) {
            dismissDialog();
            finish();
        }else if(JGStringConfig.MSG_ME_UPDATEPERSON_INFO_FAIL.equals(event.getEventName())){
            // The screen stays open with the entered name, so another tap on right_tv sends the
            // update again.
            setResult(RESULT_CANCELED);
            dismissDialog();
        }


    }


}
