/*
 * A help screen with a back arrow and a help text in which characters 12 to 16 form a clickable
 * link. Each tap on the link records event 1045. If the device is online, it opens
 * FruitCircleOtherH5Activity with h5_type "customerService"; otherwise it shows a toast asking the
 * user to check the network.
 */
package com.solreren.funcontrol.activity.takephone;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solreren.base.ToastUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.me.FruitCircleOtherH5Activity;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class TakePhotoHelpActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_BackArrow;
    private TextView tv_hlep_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo_help);

        ImmersionBar.with(this).statusBarDarkFont(true, (float) 0.2).init();

        // Gives the toolbar a fixed colour on this screen; the top margin below uses the same
        // status-bar offset as the guide screens.
        findViewById(R.id.tb_Toolbar_new).setBackgroundColor(getResources().getColor(R.color.bg_white_ef0));
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        findViewById(R.id.back_layout).setOnClickListener(this);

        try {
            //调整toolbar顶部外边距
            ViewGroup mToolbar = (ViewGroup) findViewById(R.id.tb_Toolbar_new);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mToolbar.getLayoutParams();

            params.setMargins(0, JGManager.getInstance().getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.dp_15), 0, 0);
            mToolbar.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_hlep_tip = findViewById(R.id.tv_hlep_tip);

        SpannableStringBuilder style = new SpannableStringBuilder();
        // The span is placed on the text the layout supplies, so that text must be at least 16
        // characters long or setSpan throws IndexOutOfBoundsException.
        style.append(tv_hlep_tip.getText());

        // 提示文字中第 12 到 16 个字符可点击，跳转客服
        style.setSpan(new TextClick(), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, taps on the TextView do not reach the ClickableSpan.
        tv_hlep_tip.setMovementMethod(LinkMovementMethod.getInstance());

        // The styled copy replaces the plain text; the span is kept only because it is set on this
        // copy.
        tv_hlep_tip.setText(style);


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_layout) {
            finish();
        }
    }


    /**
     * A link span that opens customer service and is drawn blue without an underline.
     */
    private class TextClick extends ClickableSpan {


        @Override
        public void onClick(@NonNull View widget) {
            // The event is sent before the connectivity check, so offline taps are recorded too.
            JGEventManager.getInstance().setSendUserEvent1045("service", "help");
            if (JGManager.getInstance().isConnectInternet()) {

                Bundle bundle = new Bundle();
                bundle.putString("h5_type", "customerService");
                IntentUtils.getInstence().intent(FruitCircleOtherH5Activity.class, bundle);

            } else {
                ToastUtils.showShort(getString(R.string.please_look_net_status));
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.blue_007AFF));
            ds.setUnderlineText(false);
        }
    }
}
