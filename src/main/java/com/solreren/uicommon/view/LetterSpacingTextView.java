/*
 * TextView that widens the gaps between characters by putting a non-breaking space after each
 * character and resizing that space with ScaleXSpan. It can also stack characters vertically and
 * draw up to two shadows and an outline. setText and setLetterSpacing keep the caller's text and
 * rebuild the displayed spanned text from it, while getText returns the kept text. onDraw draws
 * the text in up to three passes on the same paint, restoring its style, stroke width and color
 * between passes.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.BitSet;

/**
 * 该类自定义TextView，实现字间距的控制
 */
public class LetterSpacingTextView extends TextView {


    /**
     * 默认字符
     */
    private static String DEFAULT_TEXT = "";

    /**
     * 字间距默认为0.2
     */
    private float letterSpacing = 0.2f;

    /**
     * 字符串
     */
    private CharSequence originalText = DEFAULT_TEXT;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);

    }

    public LetterSpacingTextView(Context context, AttributeSet set) {
        super(context, set);
        // When the view is inflated from XML, this constructor rebuilds the XML text with spacing.
        // The other two constructors do not call applyLetterSpacing themselves.
        originalText = super.getText();
        applyLetterSpacing();
        this.invalidate();
    }

    /**
     * Read only by applyLetterSpacing, so a change takes effect the next time setText or
     * setLetterSpacing rebuilds the text.
     */
    private boolean bVertical = false;
    private float mStrokeWidth = 0.0f;
    /**
     * Color strings are passed to Color.parseColor in onDraw, so they must be in a format it
     * accepts, such as "#RRGGBB". A null or empty string turns that effect off.
     */
    private String mStrokeColor;
    private String mShadowColor;
    private float mShadowOffsetX;
    private float mShadowOffsetY;
    /**
     * The stroke and shadow setters only store values. They are read at the next draw, and none of
     * them invalidates the view.
     */
    private float mShadowBlurRadius;
    private String mShadowColor2;
    private float mShadowOffsetX2;
    private float mShadowOffsetY2;
    private float mShadowBlurRadius2;


    /**
     * 获取字间距
     */
    @Override
    public float getLetterSpacing() {
        return this.letterSpacing;
    }

    /**
     * 设置字间距
     */
    @Override
    public void setLetterSpacing(float letterSpacing) {
        // The value is kept here and only scales the inserted spaces; the platform's own letter
        // spacing is not set by this method.
        this.letterSpacing = letterSpacing;
        applyLetterSpacing();
    }

    /**
     * 设置字符串
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        applyLetterSpacing();
    }

    @Override
    public CharSequence getText() {
        // Returns the stored text, not the displayed one.
        return originalText;
    }

    public boolean isbVertical() {
        return bVertical;
    }

    public void setbVertical(boolean bVertical) {
        this.bVertical = bVertical;
    }

    /**
     * 对TextView设置不同样式
     */
    private void applyLetterSpacing() {

        //增加对文本类型的判断
        boolean isItalic = getTypeface().isItalic();
        // Null text becomes the empty default, which displays nothing.
        if (originalText == null) {
            originalText = DEFAULT_TEXT;
        }
        // The spaced text is built from a copy, so originalText stays the text the caller set.
        CharSequence text = originalText;
        if (isItalic) {
            // For an italic face a trailing non-breaking space is added, and the loop below
            // inserts no spacer in front of it.
            text = text + "\u00A0";
        }

        StringBuilder builder = new StringBuilder();
        BitSet insertedSpaces = new BitSet();


        // Vertical mode puts each character on its own line, so "ab" becomes "a\nb\n". Spacers go
        // only between two characters that are not line breaks, so vertical text gets none.
        if (bVertical) {
            int length = text.length();
            StringBuffer buffer = new StringBuffer();

            for (int index = 0; index < length; index++) {
                String tempChar = text.toString();
                buffer.append(tempChar.subSequence(index, index + 1) + "\n");
            }
            text = buffer;
        }

        for (int i = 0; i < text.length(); i++) {
            String tempChar = text.charAt(i) + "";
            // Each character is lower-cased as it is copied. The displayed text is therefore lower
            // case, while getText still returns the original casing.
            builder.append(tempChar.toLowerCase());
            if (!tempChar.equals("\n")) {
                if (i + 1 < text.length() && !(text.charAt(i + 1) + "").equals("\n")) {
                    if (isItalic) {
                        if (!(text.charAt(i + 1) + "").equals("\u00A0")) {
                            // The bit records the spacer's index in the builder. The span loop
                            // below then scales only inserted spaces, not non-breaking spaces that
                            // were already in the text.
                            insertedSpaces.set(builder.length());
                            builder.append("\u00A0");
                        }
                    } else {
                        insertedSpaces.set(builder.length());
                        builder.append("\u00A0");
                    }
                }
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        // Empty or single-character results get no spans.
        if (builder.toString().length() > 1) {
            // The indices of the inserted spaces are scaled. In "a b c" indices 1 and 3 get
            // ScaleXSpan. A spacing of 0 gives them zero width.
            for (int i = insertedSpaces.nextSetBit(0); i >= 0; i = insertedSpaces.nextSetBit(i + 1)) {
                if (!(builder.toString().charAt(i) + "").equals("\n")) {
                    if (isItalic) {
                        if (i != builder.toString().length() - 1) {
                            // The spacer width is letterSpacing times 4.1, so the default 0.2
                            // scales each spacer to 0.82 of a normal non-breaking space.
                            finalText.setSpan(new ScaleXSpan(this.letterSpacing * 4.1f), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        finalText.setSpan(new ScaleXSpan(this.letterSpacing * 4.1f), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public void setStrokeColor(String strokeColor) {
        mStrokeColor = strokeColor;
    }

    public void setShadowColor(String shadowColor) {
        mShadowColor = shadowColor;
    }

    public void setShadowOffsetX(float shadowOffsetX) {
        mShadowOffsetX = shadowOffsetX;
    }

    public void setShadowOffsetY(float shadowOffsetY) {
        mShadowOffsetY = shadowOffsetY;
    }

    public void setShadowBlurRadius(float shadowBlurRadius) {
        mShadowBlurRadius = shadowBlurRadius;
    }

    public void setShadowColor2(String shadowColor2) {
        mShadowColor2 = shadowColor2;
    }

    public void setShadowOffsetX2(float shadowOffsetX2) {
        mShadowOffsetX2 = shadowOffsetX2;
    }

    public void setShadowOffsetY2(float shadowOffsetY2) {
        mShadowOffsetY2 = shadowOffsetY2;
    }

    public void setShadowBlurRadius2(float shadowBlurRadius2) {
        mShadowBlurRadius2 = shadowBlurRadius2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        Paint.Style style = paint.getStyle();
        int textColor = getCurrentTextColor();
        float strokeWidth = paint.getStrokeWidth();
        if (!TextUtils.isEmpty(mShadowColor)) {
            // First pass draws with the first shadow, its offsets doubled; an offset of 3 is drawn
            // 6 px away.
            paint.setShadowLayer(mShadowBlurRadius, mShadowOffsetX * 2.0f, mShadowOffsetY * 2.0f, Color.parseColor(mShadowColor));
            super.onDraw(canvas);
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        // Restores the fill state captured at the start before the main pass.
        setTextColor(textColor);
        if (!TextUtils.isEmpty(mShadowColor2)) {
            paint.setShadowLayer(mShadowBlurRadius2, mShadowOffsetX2 * 2.0f, mShadowOffsetY2 * 2.0f, Color.parseColor(mShadowColor2));
        }

        super.onDraw(canvas);
        if (mStrokeWidth > 0 && !TextUtils.isEmpty(mStrokeColor)) {
            // The outline pass draws without a shadow, as a stroke in the stroke color, over the
            // filled text.
            paint.setShadowLayer(0, 0, 0, 0);
            paint.setStrokeWidth(mStrokeWidth * 1.0f);
            paint.setStyle(Paint.Style.STROKE);
            setTextColor(Color.parseColor(mStrokeColor));
            super.onDraw(canvas);
            // The next frame captures these again, so they are put back after the outline pass.
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(style);
            setTextColor(textColor);
        }

    }

    /**
     * 字间距整体控制
     * 可根据实际情况增删改
     */
    public class LetterSpacing {
        /**
         * Preset values for setLetterSpacing; BIGGEST equals the default of 0.2.
         */
        public final static float NORMAL = 0.0f;
        public final static float NORMALBIG = 0.025f;
        public final static float BIG = 0.05f;
        public final static float BIGGEST = 0.2f;
    }


}
