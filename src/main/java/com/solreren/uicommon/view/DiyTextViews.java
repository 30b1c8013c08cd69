/*
 * Lays out a string one character per child view, so text can run in rows or, when this layout is
 * HORIZONTAL, in columns read right to left. Each text-affecting setter calls updateTextStr, which
 * splits the string into lines with praseTextStr and rebuilds one inner DiyLinearLayout per line.
 * Each line holds a DiyText per character between two spacer cells, and an underline row can
 * follow it; addAllView then attaches all rows in order. Word and line spacing are stored as
 * fractions that DiyText and DiyLinearLayout turn into margins during their own measure pass.
 * Stroke and shadow values are only stored here and are read by each DiyText when it draws.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.solreren.uicommon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This view's own orientation sets the direction of lines: VERTICAL stacks horizontal rows,
 * HORIZONTAL places vertical columns side by side, and each inner layout takes the opposite
 * orientation.
 */
public class DiyTextViews extends LinearLayout {

    private int mTextColor = Color.WHITE;
    /**
     * Size in pixels; addString applies it with COMPLEX_UNIT_PX and the spacer cells add it
     * directly to their length across the line.
     */
    private float mTextSize = 50f;
    private Typeface mTypeface;
    private boolean mIsItalic;
    private boolean mUnderlineText;//下划线
    /**
     * A fraction of each character's measured size, not pixels: DiyText.onMeasure multiplies it,
     * so 0.5 on a 40 px wide glyph gives a 20 px gap. The private setWordSpacing(List, int) uses
     * it as a pixel margin instead.
     */
    private float mWordSpacing;//字间距
    /**
     * Also a fraction: DiyLinearLayout.onMeasure multiplies it by the row's measured height, or
     * its width in column mode, so 0.2 on a 60 px row gives a 12 px margin.
     */
    private float mLineSpacing;//行间距
    private String mTextStr;
    /**
     * When true, rows, spacer cells and characters get background colors so their bounds show.
     */
    private boolean bDebugColor = false;//debug visibly
    /**
     * Filler drawn in place of a space: addString hides any cell holding it, and DiyText.onMeasure
     * gives it no word-spacing margin.
     */
    private final String PLANT_TEXT = "\u9750";//占位需要，英文找不到替换，占位width也不对，选中这个看能否显示
    private boolean mIsBold;

    private float mStrokeWidth;
    /**
     * Color string for Color.parseColor; the constructor starts it empty, and empty means no
     * stroke.
     */
    private String mStrokeColor;

    /**
     * Read by DiyText.onDraw; a null or empty color string turns that shadow pass off, and the
     * same holds for the second set below.
     */
    private String mShadowColor;
    private float mShadowOffsetX;
    private float mShadowOffsetY;
    private float mShadowBlurRadius;

    private String mShadowColor2;
    private float mShadowOffsetX2;
    private float mShadowOffsetY2;
    private float mShadowBlurRadius2;

    public DiyTextViews(Context context) {
        this(context, null);
    }

    public DiyTextViews(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiyTextViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The lists are created here because their declarations further down have no initializers;
        // every rebuild needs them non-null.
        mDiyTextList = new ArrayList<>();
        mInsideLinearlayouts = new ArrayList<>();
        mTextStrList = new ArrayList<>();
        mStrokeWidth = 0;
        mStrokeColor = "";
    }

    /**
     * The typeface setters restyle the existing character cells in place without rebuilding the
     * layout.
     */
    public void setIsBold(boolean bold) {
        mIsBold = bold;
        setMyTypeface();
    }

    public void setIsItalic(boolean italic) {
        mIsItalic = italic;
        setMyTypeface();
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        setMyTypeface();
    }

    /**
     * 0, 1 and 2 map to start, center and end on the cross axis of the current orientation; any
     * other value leaves gravity unchanged. Only gravity changes, so no rebuild happens.
     */
    public void setAlign(int align) {
        switch (align) {
            case 0://左/上
                setGravity(getOrientation() == VERTICAL ? Gravity.LEFT : Gravity.TOP);
                break;
            case 1://居中
                setGravity(Gravity.CENTER);
                break;
            case 2://右/下
                setGravity(getOrientation() == VERTICAL ? Gravity.RIGHT : Gravity.BOTTOM);
                break;
        }
    }

    /**
     * Each setter from here on stores its value and then rebuilds all child views through
     * updateTextStr.
     */
    public void setUnderlineText(boolean isSelected) {
        mUnderlineText = isSelected;
        updateTextStr();
    }

    public void setLineSpacing(float space) {
        mLineSpacing = space;
        updateTextStr();
    }

    public void setWordSpacing(float space) {
        mWordSpacing = space;
        updateTextStr();
    }

    public void setText(String textStr) {
        mTextStr = textStr;
        updateTextStr();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTextStr();
    }

    public void setTextSize(float size) {
        mTextSize = size;
        updateTextStr();
    }

    /**
     * mDiyTextList holds only character cells, so typeface changes reach them but not spacer
     * cells. mInsideLinearlayouts holds every row in creation order, underline rows included.
     * mTextStrList is the output of praseTextStr.
     */
    private List<DiyText> mDiyTextList;
    private List<DiyLinearLayout> mInsideLinearlayouts;
    private ArrayList<String> mTextStrList;

    /**
     * Splits the text at newlines into mTextStrList, where an empty entry stands for a blank line.
     * A single newline between text only ends the current line. A newline followed by another
     * newline, or one at the very start or end, also adds an empty entry. For example "ab",
     * newline, newline, "cd" gives [ab, "", cd]; a leading newline before "ab" gives ["", ab]; and
     * "ab" with a trailing newline gives [ab, ""].
     */
    private void praseTextStr(String textStr) {
        char[] textStrArray = textStr.toCharArray();
        int length = textStrArray.length;
        mTextStrList.clear();
        String str = "";
        for (int i = 0; i < length; i++) {
            if (String.valueOf(mTextStr.charAt(i)).equals("\n")) {
                if (i == 0) {
                    mTextStrList.add("");
                } else if (i == length - 1) {
                    //需要处理一下最后一行的逻辑
                    if (!str.equals("")) {
                        mTextStrList.add(str);
                        str = "";
                    }
                    mTextStrList.add("");
                } else {
                    if (String.valueOf(mTextStr.charAt(i + 1)).equals("\n")) {
                        if (!str.equals("")) {
                            mTextStrList.add(str);
                            str = "";
                        }
                        mTextStrList.add("");
                    }
                }

                // Flushes the text collected before this newline; the branches above may already
                // have added and cleared it.
                if (!str.equals("")) {
                    mTextStrList.add(str);
                    str = "";
                }
            } else {
                str += mTextStr.charAt(i);
            }
        }

        // Text after the last newline, or the whole string when there is no newline.
        if (!str.equals("")) {
            mTextStrList.add(str);
        }

    }

    /**
     * 删除typetext,重新更新内容
     */
    private void updateTextStr() {
        // Null or empty text becomes one space, so at least one row is always built; that space
        // renders as the hidden placeholder and keeps the row's size.
        if (TextUtils.isEmpty(mTextStr)) {
            mTextStr = " ";//没有文案时，需默认显示的数据，防空
        }

        //空行识别，一个逻辑vertical->横线，一个逻辑->top坐标系还需区分
        praseTextStr(mTextStr);

        // Rebuilds from scratch: all rows, cells and their list entries are discarded before new
        // ones are created.
        removeAllTextViews();
        //同行的textstr
        for (String s : mTextStrList) {//@1
            final LinearLayout linearLayout = createLinearLayout();
            // Each row is framed by a spacer cell at both ends, and drawUnderLine subtracts
            // exactly these two widths.
            addLayouString(linearLayout);//占位
            if ("".equals(s)) {
                // The tag marks a blank row, so addAllView gives neither it nor the row after it
                // any line spacing.
                linearLayout.setTag("\n");
                addString(linearLayout, s, 0.0f);//空行
            } else {
                char[] textStrArray = s.toCharArray();
                int length = textStrArray.length;
                for (int i = 0; i < length; i++) {//@2 多个字为一行，有间距的TextView
                    // The first character of a line gets zero word spacing because the gap is
                    // applied as a leading margin; a one-character line therefore gets none.
                    if (length < 2 || i >= length || i <= 0) {
                        addString(linearLayout, String.valueOf(textStrArray[i]), 0.0f);
                    } else {
                        addString(linearLayout, String.valueOf(textStrArray[i]), mWordSpacing);
                    }
                }
                //@2 end
            }
            addLayouString(linearLayout);//占位一个字

            // Underlines are built only when this view is not HORIZONTAL, that is when lines are
            // horizontal rows. Each underline is its own row, created right after its text row.
            if (getOrientation() != HORIZONTAL && mUnderlineText) {
                drawUnderLine(linearLayout);
            }
        }//@1 end

        addAllView();

    }

    //行对齐处理
    private void addAllView() {
        // Works on a copy so the reversal leaves mInsideLinearlayouts in creation order. In
        // HORIZONTAL mode columns are added reversed, so the first text line ends up rightmost.
        List<DiyLinearLayout> reverseLinearLayout = new ArrayList<>();
        reverseLinearLayout.addAll(mInsideLinearlayouts);
        if (getOrientation() == HORIZONTAL) {//横需逆向加载
            Collections.reverse(reverseLinearLayout);
        }
        for (int i = 0; i < reverseLinearLayout.size(); i++) {//@1
            DiyLinearLayout linearLayout = reverseLinearLayout.get(i);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A row gets line spacing only when neither it nor the row before it is tagged blank,
            // so the first row never gets it. Underline rows have no tag, so they are spaced like
            // text rows.
            if (reverseLinearLayout.size() >= 2 && i > 0) {//@2
                DiyLinearLayout mDiyLinearLayout = reverseLinearLayout.get(i);//实时行
                DiyLinearLayout mDiyLinearLayout2 = reverseLinearLayout.get(i - 1);//缓行
                if (mDiyLinearLayout.getTag() == null && mDiyLinearLayout2.getTag() == null) {//不为空行(\n)
                    mDiyLinearLayout.setLineSpacing(mLineSpacing);
                }
            }
            addView(linearLayout, params);
        }//@1 end
    }

    /**
     * 新增总布局
     */
    private LinearLayout createLinearLayout() {
        // Every row is registered in mInsideLinearlayouts here, which is how underline rows join
        // the order used by addAllView.
        DiyLinearLayout llHorizontal = new DiyLinearLayout(getContext());
        llHorizontal.setOrientation(getOrientation() == VERTICAL ? HORIZONTAL : VERTICAL);
        mInsideLinearlayouts.add(llHorizontal);
        if (bDebugColor) {
            llHorizontal.setBackgroundColor(getResources().getColor(R.color.red_fa));
        }
        return llHorizontal;
    }

    /**
     * 移除所有textview
     */
    private void removeAllTextViews() {
        mInsideLinearlayouts.clear();
        mDiyTextList.clear();
        removeAllViews();
    }

    /**
     * 下划线
     */
    private void drawUnderLine(LinearLayout linearLayout) {
        // Measuring with UNSPECIFIED specs gives the row's natural width before it is attached.
        // Removing both end spacer widths leaves the span of the characters: if dp_3 were 9 px, a
        // 130 px row would give a 112 px line.
        linearLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = linearLayout.getMeasuredWidth() - getFitWidth() * 2;

        //需要一个总布局
        LinearLayout llHorizontal = createLinearLayout();

        // The line is dp_2 thick and sits between two blank cells of spacer width, so it lines up
        // under the characters.
        int h = getResources().getDimensionPixelSize(R.dimen.dp_2);

        LayoutParams paramsIv = new LayoutParams(w, h);

        CornersImageView imageView = new CornersImageView(getContext());
        imageView.setLayoutParams(new LayoutParams(w, h));
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);

        imageView.passTextColor(mTextColor);
        // The stroke color is passed only when one is set; the text color is passed every time.
        if (!TextUtils.isEmpty(mStrokeColor) && !"".equals(mStrokeColor)) {
            imageView.passRoundColor(Color.parseColor(mStrokeColor));
        }
        //图片铺满父控件
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setWH(w, h);
        addLayouLine(llHorizontal, h);
        llHorizontal.addView(imageView, paramsIv);//下划线
        addLayouLine(llHorizontal, h);
    }

    /**
     * Blank end cell of an underline row, matching the text row's spacer width.
     */
    private void addLayouLine(LinearLayout linearLayout, int h) {
        LayoutParams params = new LayoutParams(getFitWidth(), h);
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new LayoutParams(getFitWidth(), h));
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);


        if (bDebugColor) {
            imageView.setImageResource(R.color.colorAccent);
        }
        //图片铺满父控件
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        linearLayout.addView(imageView, params);
    }

    private int getFitWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dp_3);
    }

    private int getFitHeigh() {
        return getResources().getDimensionPixelSize(R.dimen.dp_10);
    }


    /**
     * 占位
     *
     * @param linearLayout seat textview
     */
    private void addLayouString(LinearLayout linearLayout) {
        // Spacer cells hold no text and are not added to mDiyTextList. They are dp_3 thick along
        // the line and text size plus dp_10 long across it, with the two swapped in HORIZONTAL
        // mode, so even a blank line keeps a line's size.
        DiyText seatText = new DiyText(getContext());

        int width = getFitWidth();
        int height = (int) mTextSize + getFitHeigh();

        LayoutParams params;
        if (getOrientation() == HORIZONTAL) {
            width = (int) mTextSize + getFitHeigh();
            height = getFitWidth();
            params = new LayoutParams(width, height);
            params.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            params = new LayoutParams(width, height);
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        linearLayout.addView(seatText, params);
    }

    /**
     * 增加textview
     *
     * @param linearLayout text所在父布局
     * @param s            string text
     * @param wordSpacing  可空间距
     */
    private void addString(LinearLayout linearLayout, String s, float wordSpacing) {
        // One cell per character. The spacing value is stored on the cell and becomes a margin
        // when the cell measures.
        DiyText itemText = new DiyText(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        itemText.setTextColor(mTextColor);
        setMyTypeface(itemText);

        // A space is replaced by the placeholder and hidden with INVISIBLE, so it still takes up a
        // character's room.
        if (s.equals(" ")) {
            itemText.setText(PLANT_TEXT);
            itemText.setVisibility(INVISIBLE);
        } else {
            itemText.setText(s);
        }
        itemText.setWordSpacing(wordSpacing);
        linearLayout.addView(itemText, params);
        // Registered so later typeface changes reach this cell.
        mDiyTextList.add(itemText);
    }

    private void setMyTypeface() {
        for (DiyText textView : mDiyTextList) {
            setMyTypeface(textView);
        }
    }

    private void setMyTypeface(DiyText itemText) {
        // Style bits follow the Typeface constants: bold is 1, italic is 2, and both together are
        // 3.
        int style = mIsBold ? 1 : 0;
        style += mIsItalic ? 2 : 0;
        // Without a custom typeface, the default family is used in that style.
        if (mTypeface == null) {
            itemText.setTypeface(Typeface.defaultFromStyle(style));
        } else {
            itemText.setTypeface(mTypeface, style);
        }
    }

    /**
     * Switches each given row to the given orientation. It sets a fixed margin of mWordSpacing
     * pixels before every child except the first: on the left for orientation 0 (HORIZONTAL), on
     * top otherwise.
     */
    private void setWordSpacing(List<DiyLinearLayout> linearLayouts, int orientation) {
        DiyLinearLayout linearLayout;
        View view;
        LayoutParams layoutParams;
        int size = 0;
        for (DiyLinearLayout layout : linearLayouts) {
            linearLayout = layout;
            linearLayout.setOrientation(orientation);//行列向切换
            size = linearLayout.getChildCount();
            for (int z = 0; z < size; z++) {
                view = linearLayout.getChildAt(z);
                if (size >= 2 && z > 0 && z < size) {
                    //wordSpacing margin
                    layoutParams = (LayoutParams) view.getLayoutParams();
                    if (orientation == 0) {
                        layoutParams.setMargins((int) mWordSpacing, 0, 0, 0);
                    } else {
                        layoutParams.setMargins(0, (int) mWordSpacing, 0, 0);
                    }
                }

            }
        }
    }

    /**
     * Stroke and shadow setters only store values. DiyText.onDraw reads them the next time each
     * cell draws, and drawUnderLine reads the stroke color on the next rebuild.
     */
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

    /**
     * One character cell. It trims font padding during measure, turns the word spacing into its
     * own leading margin, and draws up to three passes for two shadows and a stroke.
     */
    private class DiyText extends AppCompatTextView {

        private float wordSpacing = 0;
        /**
         * Set by setText so that the first measure after a text change runs a second measure with
         * the adjusted padding.
         */
        private boolean refreshMeasure = false;

        public DiyText(Context context) {
            super(context);
        }

        public DiyText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DiyText(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setWordSpacing(float wordSpacing) {
            this.wordSpacing = wordSpacing;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Italic glyphs reach past the measured box, so dp_3 is added to the width.
            if (getTypeface().isItalic()) {
                //由于Italic属性,导致字符有出去原先字符边界范围问题,此处加宽dp_3调节背景框显示正常
                setMeasuredDimension(getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.dp_3), getMeasuredHeight());
            }

            // The margin is the word-spacing fraction times this cell's size along the line: with
            // 0.5 and a 40 px wide cell in a horizontal row, the left margin is 20 px. Orientation
            // 0 is HORIZONTAL.
            if (!getText().toString().equals(PLANT_TEXT)) {//占位的,lp.margin -> wordSpacing
                LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                int orientation = ((LinearLayout) getParent()).getOrientation();
                if (orientation == 0) {
                    layoutParams.setMargins((int) (wordSpacing * (float) getMeasuredWidth()), 0, 0, 0);
                } else {
                    layoutParams.setMargins(0, (int) (wordSpacing * (float) getMeasuredHeight()), 0, 0);
                }
            }

            removeSpace(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The paint's stroke width and style and the text color are saved first, because the
            // passes below change them and each draw must start from the same state.
            TextPaint paint = getPaint();
            Paint.Style style = paint.getStyle();
            int textColor = getCurrentTextColor();
            float strokeWidth = paint.getStrokeWidth();

            //font shadow
            if (!TextUtils.isEmpty(mShadowColor)) {
                //绘制文字阴影
                paint.setShadowLayer(mShadowBlurRadius + 3, 1f * mShadowOffsetX * 2, -1f * mShadowOffsetY * 2, Color.parseColor(mShadowColor));
                // The shadow layer set just above uses blur plus 3 and doubled offsets with Y
                // negated. Offsets (3, 4) with blur 2 draw at dx 6, dy -8 and radius 5, so a
                // positive Y offset moves the shadow up. The text is drawn here once, beneath the
                // later passes.
                super.onDraw(canvas);
            }

            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(style);
            // Restores the state the shadow pass may have changed before the main pass.
            setTextColor(textColor);

            //shadow 2
            if (!TextUtils.isEmpty(mShadowColor2)) {
                // When no second shadow color is set, the paint keeps whatever shadow layer it
                // already carries for the main pass.
                paint.setShadowLayer(mShadowBlurRadius2 + 3, 1f * mShadowOffsetX2 * 2, -1f * mShadowOffsetY2 * 2, Color.parseColor(mShadowColor2));
            }

            super.onDraw(canvas);

            // Stroke pass: it clears the shadow, switches to STROKE style with the given width,
            // and draws the outline in the stroke color over the filled text. It then restores the
            // saved state.
            if (mStrokeWidth > 0 && !TextUtils.isEmpty(mStrokeColor) && !"".equals(mStrokeColor)) {
                paint.setShadowLayer(0, 0, 0, 0);
                paint.setStrokeWidth(1f * mStrokeWidth);//需是浮点

                paint.setStyle(Paint.Style.STROKE);
                setTextColor(Color.parseColor(mStrokeColor));

                super.onDraw(canvas);

                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(style);
                setTextColor(textColor);
            }
        }

        @Override
        public void setText(CharSequence text, BufferType type) {
            super.setText(text, type);
            refreshMeasure = true;
            if (bDebugColor) {
                setBackgroundColor(getResources().getColor(R.color.red_621));
            }
        }

        /**
         * Trims the gap between the font metrics and the actual glyphs. Top padding becomes the
         * font's top minus the first line's glyph top, plus the top padding offset. The measured
         * height shrinks by the font's bottom minus the last line's glyph bottom, so a bottom
         * metric of 12 with glyphs ending at 0 removes 12 px.
         */
        private void removeSpace(int widthMeasureSpec, int heightMeasureSpec) {
            String[] texts = getLinesText();

            TextPaint paint = getPaint();
            Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();

            Rect bounds = new Rect();
            String firstLineText = texts[0];
            paint.getTextBounds(firstLineText, 0, firstLineText.length(), bounds);
            paint.getFontMetricsInt(fontMetricsInt);
            int topPadding = fontMetricsInt.top - bounds.top;
            setPadding(getLeftPaddingOffset(), topPadding + getTopPaddingOffset(), getRightPaddingOffset(), getBottomPaddingOffset());

            String lastLineText = texts[texts.length - 1];
            paint.getTextBounds(lastLineText, 0, lastLineText.length(), bounds);
            int bottomSpace = fontMetricsInt.bottom - bounds.bottom;
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - bottomSpace);

            // Padding set above only counts after a new measure, so one extra measure runs.
            // Clearing the flag first keeps the nested measure from repeating this step.
            if (refreshMeasure) {
                refreshMeasure = false;
                measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        /**
         * 获得所有行的文字，并以String[]的形式返回
         */
        private String[] getLinesText() {
            // Cuts the text at each line's end offset in the current layout, so the pieces joined
            // together give back the whole text.
            int lineCount = getLineCount();
            String[] sp = new String[lineCount];
            String all = getText().toString();
            Layout mLayout = getLayout();
            int mStart = 0;
            int mEnd;
            for (int i = 0; i < getLineCount(); i++) {
                mEnd = mLayout.getLineEnd(i);
                //第i行的
                String line = all.substring(mStart, mEnd);
                mStart = mEnd;
                sp[i] = line;
            }

            return sp;
        }
    }

    /**
     * The row or column holding one line; its line-spacing fraction becomes its own leading margin
     * during measure.
     */
    private class DiyLinearLayout extends LinearLayout {
        private float lineSpacing;//行间距

        public DiyLinearLayout(Context context) {
            this(context, null);
        }

        public DiyLinearLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public DiyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The margin is set after measuring. A layout that is not yet attached has no params
            // or parent and gets no margin. Orientation 0 means the outer view is HORIZONTAL, so
            // the gap goes on the left and is scaled by width.
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            if (layoutParams != null) {
                LinearLayout parent = (LinearLayout) getParent();
                if (parent != null) {
                    int orientation = parent.getOrientation();

                    if (orientation == 0) {
                        layoutParams.setMargins((int) (lineSpacing * (float) getMeasuredWidth()), 0, 0, 0);
                    } else {
                        layoutParams.setMargins(0, (int) (lineSpacing * (float) getMeasuredHeight()), 0, 0);
                    }
                }
            }
        }

    }
}
