/*
 * Shows two on/off switches, vibration and video, whose states are stored in SPUtils under
 * MSG_ME_ISVIB and MSG_ME_ISVIDEO. initView reads both, treating a missing value as on, and picks
 * the matching switch image. Each tap flips the in-memory flag, swaps the image and writes the new
 * value at once. There is no separate save step, and leaving through the back arrow keeps every
 * change.
 */
package com.solreren.funcontrol.activity.me;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class SetRemoteActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Copies of the stored settings; initView overwrites these defaults from SPUtils before any
     * click can read them.
     */
    private boolean isvideo = true;
    private boolean isVib = true;

    private TextView tv_Title;
    private ImageView iv_BackArrow;
    private LinearLayout back_layout;
    private ImageView video_switch;
    private ImageView vibrate_img;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_remote);
        initView();
    }

    private void initView() {
        // The casts assume Boolean values were stored under these keys.
        isVib = (boolean) SPUtils.get(JGStringConfig.MSG_ME_ISVIB, true);
        isvideo = (boolean) SPUtils.get(JGStringConfig.MSG_ME_ISVIDEO, true);

        ImmersionBar.with(this).statusBarDarkFont(true,0.2F).init();
        tv_Title = findViewById(R.id.tv_Title);
        tv_Title.setText(getResources().getString(R.string.remote_set));

        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams)tv_Title.getLayoutParams();
        // The OR adds left alignment to the title and keeps any gravity bits already set, such as
        // vertical centering.
        layoutParams.gravity = layoutParams.gravity| Gravity.LEFT;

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

        video_switch = findViewById(R.id.video_switch);
        video_switch.setOnClickListener(this);
        vibrate_img = findViewById(R.id.vibrate_img);
        vibrate_img.setOnClickListener(this);
        if (isVib){
            vibrate_img.setImageResource(R.mipmap.ic_switch);
        }else {
            vibrate_img.setImageResource(R.mipmap.switch_off);
        }

        if (isvideo){
            video_switch.setImageResource(R.mipmap.ic_switch);
        }else {
            video_switch.setImageResource(R.mipmap.switch_off);
        }



    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout_icon){
            finish();
        }else if (v.getId() == R.id.vibrate_img){
            // Each branch updates the image, the field and the stored value together, so the
            // screen and SPUtils agree after every tap.
            if (isVib){
                vibrate_img.setImageResource(R.mipmap.switch_off);
                isVib = false;
                SPUtils.put(JGStringConfig.MSG_ME_ISVIB,false);
            }else {
                vibrate_img.setImageResource(R.mipmap.ic_switch);
                isVib = true;
                SPUtils.put(JGStringConfig.MSG_ME_ISVIB,true);
            }
        }else if (v.getId() == R.id.video_switch){
            if (isvideo){
                video_switch.setImageResource(R.mipmap.switch_off);
                SPUtils.put(JGStringConfig.MSG_ME_ISVIDEO,false);
                isvideo = false;
            }else {
                video_switch.setImageResource(R.mipmap.ic_switch);
                isvideo = true;
                SPUtils.put(JGStringConfig.MSG_ME_ISVIDEO,true);
            }
        }

    }
}
