/*
 * Builds its content in code when the dialog is first created. The content is a vertical, centred
 * column padded on every side by the dp_20 dimension, holding a spinner and, when a message was
 * given, a white text line below it.
 */
package com.solreren.uicommon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solreren.uicommon.R;

/**
 * Spinning progress with an optional message under it, on the transparent progressDialog theme.
 */
public class ProgressDialog extends Dialog {

    private String mMessage;

    public ProgressDialog(Context context, String message) {
        // The progressDialog style is passed to Dialog as the theme, so the window's look comes
        // from that resource and not from code here.
        super(context, R.style.progressDialog);
        this.mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dp_20);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        // A null or empty message adds no text view, so the column then holds the spinner alone.
        if (!TextUtils.isEmpty(mMessage)) {
            TextView tv = new TextView(getContext());
            tv.setText(mMessage);
            tv.setTextColor(getContext().getResources().getColor(R.color.white));
            layout.addView(tv);
        }
        setContentView(layout);
    }
}
