/*
 * First-run privacy consent screen. It builds one sentence from fixed parts with two clickable
 * links, one for the user agreement and one for the privacy policy. Each link opens
 * PrivacyShowActivity with a title string, and that screen compares the title against the same
 * user_agree and user_hide resources to choose which document to load. Declining calls exitApp and
 * closes the screen. Agreeing opens HomeDeviceActivity and saves isFirst as true in the private
 * isJmgoFirst preferences.
 */
package com.solreren.funcontrol.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.uicommon.utils.IntentUtils;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    private TextView sign_out;
    private TextView agree_tv;
    private TextView content_tv;

    /**
     * The BOOK strings are the link texts shown in the sentence; the other two are the titles
     * passed on, and they must match the lookups in PrivacyShowActivity or that screen picks no
     * document.
     */
    private String JGKONGUSERAGREEBOOK = "";
    private String JGKONGHIDEEBOOK = "";
    private String JGKONGUSERAGREE = "";
    private String JGKONGHIDE = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        JGKONGUSERAGREEBOOK = getBaseContext().getString(R.string.user_agree_book);
        JGKONGHIDEEBOOK = getBaseContext().getString(R.string.user_hide_book);

        JGKONGUSERAGREE = getBaseContext().getString(R.string.user_agree);
        JGKONGHIDE = getBaseContext().getString(R.string.user_hide);
        initView();
    }

    private void initView() {
        sign_out = findViewById(R.id.sign_out);
        sign_out.setOnClickListener(this);
        agree_tv = findViewById(R.id.agree_tv);
        agree_tv.setOnClickListener(this);
        content_tv = findViewById(R.id.content_tv);

        String s = getString(R.string.user_head);
        String s2 = getString(R.string.and);
        String s3 = JGKONGUSERAGREEBOOK;
        String s4 = JGKONGHIDEEBOOK;
        String s5 = getString(R.string.user_end);

        SpannableStringBuilder style=new SpannableStringBuilder();
        //设置文字
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(s3);
        SpannableStringBuilder builder2 = new SpannableStringBuilder();
        builder2.append(s4);

        // The links cover fixed ranges, characters 0 to 10 and 0 to 8, so the two link strings
        // must be at least 11 and 9 characters long or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(new TextClick(),0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder2.setSpan(new TextClick2(),0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Appending a SpannableStringBuilder keeps its spans, so the finished text reads head,
        // agreement link, "and", privacy link, ending.
        style.append(s).append(builder).append(s2).append(builder2).append(s5);
        // Without LinkMovementMethod the TextView passes no touches to the ClickableSpans, and the
        // links would do nothing.
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());
        content_tv.setText(style);
    }

    private class TextClick extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(PrivacyActivity.this, PrivacyShowActivity.class);
            intent.putExtra("title", JGKONGUSERAGREE);
            startActivity(intent);
        }
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Both spans draw their links in blue_007AFF with the underline removed.
            ds.setColor(getResources().getColor(R.color.blue_007AFF));
            ds.setUnderlineText(false);
        }
    }
    private class TextClick2 extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(PrivacyActivity.this, PrivacyShowActivity.class);
            intent.putExtra("title",JGKONGHIDE);
            startActivity(intent);

        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.blue_007AFF));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_out:
                // exitApp receives "privacystart" as its second argument, and this screen then
                // finishes.
                JGInforTips.getInstance().exitApp(getBaseContext(), "privacystart");
                finish();
                break;
            case R.id.agree_tv:
                IntentUtils.getInstence().intent(HomeDeviceActivity.class);
                SharedPreferences loginPreferences = getSharedPreferences("isJmgoFirst", Context.MODE_PRIVATE);
                loginPreferences.getBoolean("isFirst", false);
                // commit writes synchronously, so the flag is stored before finish returns.
                SharedPreferences.Editor seditor = getSharedPreferences("isJmgoFirst", Context.MODE_PRIVATE).edit();
                seditor.putBoolean("isFirst", true);
                seditor.commit();
                finish();
                break;
        }
    }
}
