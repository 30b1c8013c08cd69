/*
 * Builds a centered, full-width confirmation dialog from a layout with a title, a message, up to
 * two buttons and a divider between them. Callers set text through the setters, which also make
 * each part visible, and register one BTNClickCallback. Either button first dismisses the dialog
 * and then reports the click to the callback, if one is set. The message's alignment is chosen
 * after layout, once its line count is known.
 */
package com.solreren.uicommon.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.solreren.uicommon.R;

/**
 * Dialog弹出框
 */

public class DialogUtil extends Dialog {

    private TextView title, message, left_btn, right_btn;
    private View view_line;
    /**
     * Record which buttons were given text. They are never cleared, so once both setters have run
     * the divider stays shown.
     */
    private boolean rightBtnShow = false, leftBtnShow = false;
    private BTNClickCallback btnClickCallback;

    public DialogUtil(Context context) {
        super(context);
        init();
    }

    public DialogUtil(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * Shared by both constructors. After setContentView, views can be found through the inflated
     * view or through the dialog itself, and both ways are used below.
     */
    private void init() {
        View view = View.inflate(getContext(), R.layout.dialog_layout, null);
        setContentView(view);
        //设置窗口的大小和位置
        Window dialogWindow = getWindow();
        //设置Dialog的显示位置
        dialogWindow.setGravity(Gravity.CENTER);
        //设置Dialog的宽高
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touching outside cancels the dialog, and neither callback method runs then, because only
        // the button listeners call them.
        setCanceledOnTouchOutside(true);
        title = view.findViewById(R.id.title);
        message = view.findViewById(R.id.message);
        left_btn = findViewById(R.id.left_btn);
        view_line = view.findViewById(R.id.view_line);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != btnClickCallback) {
                    btnClickCallback.leftBtnClick();
                }
            }
        });

        right_btn = findViewById(R.id.right_btn);
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != btnClickCallback) {
                    btnClickCallback.rightBtnClick();
                }
            }
        });
        // Drawing the labels with a 1-pixel fill-and-stroke paint makes the button text render
        // bolder than a plain fill.
        left_btn.getPaint().setStrokeWidth(1.0f);// 设置画笔宽度
        left_btn.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);// 设置画笔的样式为填充并描边
        right_btn.getPaint().setStrokeWidth(1.0f);// 设置画笔宽度
        right_btn.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);// 设置画笔的样式为填充并描边
    }

    public void setBtnClickCallback(BTNClickCallback btnClickCallback) {
        this.btnClickCallback = btnClickCallback;
    }

    /**
     * Overloads Dialog.setTitle for String arguments, so it fills the layout's title view rather
     * than the window title; a CharSequence argument still goes to the Dialog method.
     */
    public void setTitle(String str) {
        title.setText(str);
        title.setVisibility(View.VISIBLE);
    }

    public void setMessage(String msg) {
        message.setText(msg);
        // getLineCount only means something after the TextView is laid out, so the check waits for
        // the next global layout pass.
        ViewTreeObserver viewTreeObserver = message.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the alignment run once per setMessage call
                // rather than on every later layout.
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Two or more lines are left-aligned, while a single line, such as a short
                // question, stays centered.
                if (message.getLineCount() >= 2) {
                    message.setGravity(Gravity.LEFT);
                } else {
                    message.setGravity(Gravity.CENTER);
                }
            }
        });

    }

    public void setMessageTextSize(float size) {
        // The size is in raw pixels, not sp, so callers must pass a pixel value, for example one
        // read from a dimension resource.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setLeft_btn(String str) {
        left_btn.setText(str);
        left_btn.setVisibility(View.VISIBLE);
        leftBtnShow = true;
        // The divider appears only after both buttons have been set, in either order.
        if (leftBtnShow && rightBtnShow) {
            view_line.setVisibility(View.VISIBLE);
        }
    }

    public void setRight_btn(String str) {
        right_btn.setText(str);
        right_btn.setVisibility(View.VISIBLE);
        rightBtnShow = true;
        if (leftBtnShow && rightBtnShow) {
            view_line.setVisibility(View.VISIBLE);
        }
    }

    public void setRight_btnColor(int colorId) {
        // Takes a color resource id, not a color value, and resolves it through the context's
        // resources.
        right_btn.setTextColor(getContext().getResources().getColor(colorId));
    }

    /**
     * Both methods run after the dialog has already been dismissed.
     */
    public interface BTNClickCallback {
        void leftBtnClick();

        void rightBtnClick();
    }
}
