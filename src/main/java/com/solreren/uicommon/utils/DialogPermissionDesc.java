/*
 * Builds a dialog from dialog_permission_desc that sits at the top of the window at full width,
 * with two TextViews whose text callers set after construction.
 */
package com.solreren.uicommon.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solreren.uicommon.R;

// 申请权限时在页面顶部说明权限用途的提示框
public class DialogPermissionDesc extends Dialog {
    private TextView title, message;

    public DialogPermissionDesc(Context context, int themeResId) {
        super(context, themeResId);
        View view = View.inflate(getContext(), R.layout.dialog_permission_desc, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        // Gravity TOP with MATCH_PARENT width and WRAP_CONTENT height gives a full-width strip at
        // the top that is only as tall as its text.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        title = view.findViewById(R.id.permission_title);
        message = view.findViewById(R.id.permission_message);
    }

    /**
     * Overloads, rather than overrides, Dialog.setTitle(CharSequence): a call with a String
     * argument resolves here and fills the layout's TextView, not the window title.
     */
    public void setTitle(String str) {
        title.setText(str);
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }
}
