/*
 * Help screen for taking the fitting photo. It applies a dark status-bar font, colours the toolbar
 * and offsets it below the status bar; back simply finishes. Part of the tip text becomes a blue,
 * non-underlined link that opens an in-app web page of type "customerService" when the device is
 * online, or shows a network toast when it is not.
 */
package com.solreren.funcontrol.activity.fitting;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.base.ToastUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.me.FruitCircleOtherH5Activity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class FittingTakePhotoHelpActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_BackArrow;
    private TextView tv_hlep_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fitting_activity_take_photo_help);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        findViewById(R.id.tb_Toolbar_new).setBackgroundColor(getResources().getColor(R.color.bg_white_ef0));
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        findViewById(R.id.back_layout).setOnClickListener(this);
        // Same offset as the guide screen: dp_15 plus the status bar height. A cast failure is
        // caught and the toolbar keeps its inflated margins.
        try {
            ViewGroup viewGroup = findViewById(R.id.tb_Toolbar_new);
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
            layout.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15)
                            + JGManager.getInstance().getStatusBarHeight(),
                    0, 0);
            viewGroup.setLayoutParams(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_hlep_tip = findViewById(R.id.tv_hlep_tip);
        SpannableStringBuilder style = new SpannableStringBuilder();
        // Copies the text set by the layout so a span can be added to it. setSpan throws
        // IndexOutOfBoundsException if that text is shorter than 16 characters.
        style.append(tv_hlep_tip.getText());
        // characters 12..16 of the tip open the customer service page
        style.setSpan(new TextClick(), 12, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the span is drawn but taps never reach TextClick.onClick.
        tv_hlep_tip.setMovementMethod(LinkMovementMethod.getInstance());
        tv_hlep_tip.setText(style);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

    /**
     * An inner class, so it can call the activity's getString and getResources directly.
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // The connectivity check decides between opening the web page and showing the toast.
            if (JGManager.getInstance().isConnectInternet()) {
                Bundle bundle = new Bundle();
                bundle.putString("h5_type","customerService");
                IntentUtils.getInstence().intent(FruitCircleOtherH5Activity.class,bundle);
            }else {
                // A toast is all the feedback given; nothing is opened while offline.
                ToastUtils.showShort(getString(R.string.please_look_net_status));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after super has applied the default link style, so this colour and the removed
            // underline replace it.
            ds.setColor(getResources().getColor(R.color.blue_007AFF));
            ds.setUnderlineText(false);
        }
    }
}
