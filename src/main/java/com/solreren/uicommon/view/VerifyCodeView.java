/*
 * Lays out a row of six equal-width boxes and places a transparent, number-only EditText of the
 * same height over them. Taps and typing therefore go to the edit field, while the boxes show its
 * text. After every change, the text watcher copies each character into its box and then notifies
 * the listener. getEditContent reads the field directly.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.uicommon.R;

/**
 * SMS code entry: one box per digit over a hidden edit field. Typing the last digit reports
 * inputComplete; any change that leaves the code short reports invalidContent.
 */
public class VerifyCodeView extends FrameLayout {

    private static final int CODE_LENGTH = 6;

    private final EditText editText;
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int gap = getResources().getDimensionPixelSize(R.dimen.dp_10);
        int size = getResources().getDimensionPixelSize(R.dimen.dp_45);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            box.setTextColor(getResources().getColor(R.color.black));
            box.setBackgroundColor(getResources().getColor(R.color.bg_white_ef0));
            // A width of 0 with weight 1 splits the row evenly among the boxes. The left margin on
            // every box but the first puts gaps only between them.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1);
            if (i > 0) {
                lp.leftMargin = gap;
            }
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps input at six characters, so afterTextChanged never sees more text
        // than there are boxes and charAt stays in range.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setCursorVisible(false);
        // Transparent text, a transparent background and a hidden cursor leave only the boxes
        // visible, while the field still takes focus and input.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        // It is added after the row, so the FrameLayout draws it on top and hands touches to it
        // first.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Boxes past the text's length are cleared, so deleting a digit empties its
                    // box; for example, "123" fills boxes 0 to 2 and blanks 3 to 5.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // The boxes are already updated by this point, so a listener reading them sees the
                // current text.
                if (inputCompleteListener == null) {
                    return;
                }
                if (s.length() == CODE_LENGTH) {
                    inputCompleteListener.inputComplete();
                } else {
                    inputCompleteListener.invalidContent();
                }
            }
        });
    }

    /**
     * Null is accepted; the watcher then only updates the boxes.
     */
    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public interface InputCompleteListener {

        void inputComplete();

        void invalidContent();
    }
}
