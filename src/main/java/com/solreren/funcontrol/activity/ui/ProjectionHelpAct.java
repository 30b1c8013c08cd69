/*
 * Static help page about screen projection. The toolbar is pushed below the status bar, then four
 * texts from the layout have fixed character ranges styled. The first three get a bold black range
 * each. The fourth gets a blue, underlined clickable range that opens FruitCircleOtherH5Activity
 * with h5_type set to customerService. Because the ranges are fixed numbers, they only line up
 * with the intended words while the layout strings keep their current wording and length.
 */
package com.solreren.funcontrol.activity.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.me.FruitCircleOtherH5Activity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class ProjectionHelpAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projection_helper);
        initView();
    }

    private void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();

        ((TextView) findViewById(R.id.tv_Title)).setText(R.string.projection_help);

        // The back icon just closes the page.
        findViewById(R.id.back_layout_icon).setOnClickListener(v -> {
            finish();
        });
        try {
            // Same offset as the other screens: dp_15 plus the status bar height, kept at the
            // default if the parent is not a LinearLayout.
            ViewGroup tab = findViewById(R.id.tb_Toolbar_lebo);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            tab.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView textTxt = findViewById(R.id.first_txt);
        SpannableStringBuilder builder = new SpannableStringBuilder(textTxt.getText());
        // The end index is exclusive, so 17 to 23 styles six characters, 17 through 22; first_txt
        // must be at least 23 characters long or setSpan throws.
        builder.setSpan(new ForegroundColorSpan(Color.BLACK), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textTxt.setText(builder);

        TextView secondTxt = findViewById(R.id.second_txt);
        SpannableStringBuilder builder2 = new SpannableStringBuilder(secondTxt.getText());
        // Styles four characters, 10 through 13; second_txt needs at least 14 characters.
        builder2.setSpan(new ForegroundColorSpan(Color.BLACK), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder2.setSpan(new StyleSpan(Typeface.BOLD), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondTxt.setText(builder2);

        TextView thirdTxt = findViewById(R.id.third_txt);
        SpannableStringBuilder builder3 = new SpannableStringBuilder(thirdTxt.getText());
        // Styles five characters, 23 through 27; third_txt needs at least 28 characters.
        builder3.setSpan(new ForegroundColorSpan(Color.BLACK), 23, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder3.setSpan(new StyleSpan(Typeface.BOLD), 23, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        thirdTxt.setText(builder3);

        TextView lastTxt = findViewById(R.id.last_txt);
        SpannableStringBuilder builder4 = new SpannableStringBuilder(lastTxt.getText());
        // The link covers characters 22 through 25 of last_txt and, unlike the privacy screen
        // links, keeps its underline.
        builder4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("h5_type", "customerService");
                IntentUtils.getInstence().intent(FruitCircleOtherH5Activity.class, bundle);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_007AFF));
                ds.setUnderlineText(true);
            }
        }, 22, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The movement method lets the TextView pass taps to the ClickableSpan.
        lastTxt.setMovementMethod(LinkMovementMethod.getInstance());
        lastTxt.setText(builder4);
    }
}
