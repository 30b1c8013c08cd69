package com.solreren.funcontrol.activity.arwen;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.FontPresetEffectAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.bean.FontPreEffectBean;
import com.solreren.uicommon.view.DecalView;
import com.solreren.uicommon.view.FontColorSelectPopup;
import com.solreren.uicommon.view.FontListPopup;
import com.solreren.uicommon.view.JGDrawingBoardPopu;
import com.solreren.uicommon.view.LetterSpacingTextView;
import java.util.ArrayList;

public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {

    private JGDrawingBoardPopu jgDrawingBoardPopu;

    private DecalView drawing_broad;
    private ArwenComponentExt mCurrentArwenComponentExt;
    private EditText contentEt;
    private float proportion;

    private ArrayList<ArrayList<String>> mFontNameList;
    private ArrayList<String> mFontSelectColorList;
    private ArrayList<FontPreEffectBean> mFontPreEffectList;
    private int mSelectColorType;

    private LetterSpacingTextView createTextView(boolean ignoreAlpha, ArwenComponentExt component) {

        //构建一个资源和字体
        final LetterSpacingTextView mTextView = new LetterSpacingTextView(this);
        setTypeface(mTextView, component);    //设置相应的字体
        setAlign(mTextView, component);   //设置文字对齐效果
        mTextView.getPaint().setUnderlineText(component.isUnderline());   //设置文字的下划线
        mTextView.setLetterSpacing(component.getSpace()); //设置文字的间距
        mTextView.setLineSpacing(component.getLineSpace(), 1.0f);   //设置行间距
        //设置字体的大小
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, component.getSize());
        mTextView.setbVertical(component.isVertical());
        // Alpha is taken from the selected image group when there is one; otherwise the view keeps
        // its default.
        if (drawing_broad.getselImageGroup() != null) {
            mTextView.setAlpha(drawing_broad.getselImageGroup().getmAlpha() / 255);
        }
        // An empty colour field means the effect is not used, and the view keeps its default for
        // that property.
        if (!TextUtils.isEmpty(component.getColor())) {
            String color = "#" + component.getColor();
            mTextView.setTextColor(Color.parseColor(rgbaStr2ArgbStr(color)));
        }

        if (!TextUtils.isEmpty(component.getBackgroundColor())) {
            String color = "#" + component.getBackgroundColor();
            mTextView.setBackgroundColor(Color.parseColor(rgbaStr2ArgbStr(color)));
        }

        if (!TextUtils.isEmpty(component.getOutlineColor())) {
            String color = "#" + component.getOutlineColor();
            mTextView.setStrokeColor(rgbaStr2ArgbStr(color));
            mTextView.setStrokeWidth(component.getOutlineWidth());
        }

        if (!TextUtils.isEmpty(component.getShadowColor())) {
            String color = "#" + component.getShadowColor();
            mTextView.setShadowColor(rgbaStr2ArgbStr(color));
            mTextView.setShadowOffsetX(component.getShadowOffsetX());
            mTextView.setShadowOffsetY(component.getShadowOffsetY());
            mTextView.setShadowBlurRadius(component.getShadowBlurRadius());
        }

        if (!TextUtils.isEmpty(component.getShadowColor2())) {
            String color = "#" + component.getShadowColor2();
            mTextView.setShadowColor2(rgbaStr2ArgbStr(color));
            mTextView.setShadowOffsetX2(component.getShadowOffsetX2());
            mTextView.setShadowOffsetY2(component.getShadowOffsetY2());
            mTextView.setShadowBlurRadius2(component.getShadowBlurRadius2());
        }
        return mTextView;
    }

    private void setTypeface(TextView textView, ArwenComponentExt component) {

        try {
            //新建一个对应的字体样式
            int typefaceString = 0;
            if (component.isBold())
                typefaceString = 1;
            if (component.isItalic())
                typefaceString += 2;
            //从Asset中取得字体
            Typeface typeface = Typeface.createFromAsset(getAssets(), component.getFontName() + ".ttf");
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(typefaceString);
                textView.setTypeface(typeface);
            } else {
                textView.setTypeface(typeface, typefaceString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAlign(TextView textView, ArwenComponentExt component) {
        // Align values other than 0, 1 and 2 leave the gravity as it was.
        switch (component.getAlign()) {
            case 0:
                textView.setGravity(Gravity.LEFT);
                break;
            case 1:
                textView.setGravity(Gravity.CENTER);
                break;
            case 2:
                textView.setGravity(Gravity.RIGHT);
                break;
        }
    }

    private void handleContentTab(View contentView) {
        TextView tvCount = contentView.findViewById(R.id.count_tv);

        contentEt = contentView.findViewById(R.id.content_et);
        if (mCurrentArwenComponentExt != null) {
            contentEt.setText(txtContentDecrypt(mCurrentArwenComponentExt.getContent()));
        }

        //当输入文字字符数改变时，对数字进行更新
        contentEt.requestFocus();
        // The watcher is attached only after the stored text is loaded, so the initial setText
        // neither writes back to the component nor triggers a redraw.
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    String content = s.toString();
                    if (content == null) {
                        return;
                    }

                    // Over 50 characters, the last character is dropped and the text is set again.
                    // That setText re-enters this watcher with the shorter text, which then takes
                    // the else branch and is stored.
                    if (s.length() > 50) {
                        String contentNew = content.substring(0, s.length() - 1);
                        contentEt.setText(contentNew);
                        contentEt.setSelection(50);
                    } else {

                        // Content is kept in the component through txtContentEncrypt and read back
                        // through txtContentDecrypt on load, so the two must stay paired.
                        mCurrentArwenComponentExt.setContent(txtContentEncrypt(contentEt.getText().toString()));
                        operationWordsPic(false, null);
                        tvCount.setText(s.length() + "/50");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The initial count is set here because the watcher does not fire for the text loaded
        // above.
        tvCount.setText(contentEt.length() + "/50");

        jgDrawingBoardPopu.setFocusable(true);
    }

    private void handleStyleTab(View viewRoot) {
        String fontName = "";

        try {
            // Each font entry is [stored name, display name]. Entries without exactly two items
            // are skipped, and the display name of the matching entry is shown.
            for (ArrayList<String> names : mFontNameList) {
                if (names.size() == 2) {
                    if (names.get(0).equals(mCurrentArwenComponentExt.getFontName())) {
                        fontName = names.get(1);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no match, the first element of the first entry is shown.
        if (TextUtils.isEmpty(fontName) && mFontNameList.size() > 0) {
            fontName = mFontNameList.get(0).get(0);
        }

        TextView fontNameTv = viewRoot.findViewById(R.id.current_font_tv);
        fontNameTv.setText(fontName);

        FontListPopup fontListPopup = new FontListPopup(this);
        fontListPopup.setListData(mFontNameList);
        fontListPopup.getAdapter().setSelectedStr(fontName);
        fontListPopup.getAdapter().setItemClickCallback((itemPosition) -> {
            fontListPopup.getAdapter().setSelectedStr(mFontNameList.get(itemPosition).get(1));
            fontListPopup.getAdapter().notifyDataSetChanged();
            fontListPopup.dismiss();
            fontNameTv.setText(mFontNameList.get(itemPosition).get(1));
            // The display name goes to the label and the adapter selection, while the stored name
            // goes into the component and is later used by setTypeface.
            mCurrentArwenComponentExt.setFontName(mFontNameList.get(itemPosition).get(0));
            operationWordsPic(false, null);
        });

        viewRoot.findViewById(R.id.font_fl).setOnClickListener((v) -> {
            if (fontListPopup != null) {
                fontListPopup.setFocusable(true);
            }

            if (fontListPopup.isShowing()) {
                fontListPopup.dismiss();
            } else {
                fontListPopup.showAsDropDown(v);
            }
        });

        SeekBar sbWordSize = viewRoot.findViewById(R.id.word_size_sb);
        TextView tvWordSize = viewRoot.findViewById(R.id.word_size_txt);

        // Seek bar progress is the component size divided by proportion. For example, size 48 with
        // proportion 2.0 gives progress 24, and moving to 30 stores 60.
        sbWordSize.setProgress((int) (mCurrentArwenComponentExt.getSize() / proportion));
        tvWordSize.setText(((int) (mCurrentArwenComponentExt.getSize() / proportion)) + "");
        sbWordSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCurrentArwenComponentExt.setSize(progress * proportion);
                tvWordSize.setText(progress + "");
                operationWordsPic(false, null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar sbWordAlpha = viewRoot.findViewById(R.id.word_alpha_sb);
        TextView tvWordAlpha = viewRoot.findViewById(R.id.word_alpha_txt);

        if (drawing_broad.getselImageGroup() != null) {
            // Alpha progress runs on a 0 to 255 scale and is shown as a whole percentage. For
            // example, 128 * 100 / 255 gives 50.
            sbWordAlpha.setProgress(drawing_broad.getselImageGroup().getmAlpha());
            tvWordAlpha.setText(drawing_broad.getselImageGroup().getmAlpha() * 100 / 255 + "");
        }

        sbWordAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (drawing_broad.getselImageGroup() != null) {
                    drawing_broad.getselImageGroup().setmAlpha(progress);
                    tvWordAlpha.setText(progress * 100 / 255 + "");
                    operationWordsPic(false, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        RecyclerView recyclerView = viewRoot.findViewById(R.id.preset_effect_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        FontPresetEffectAdapter effectAdapter = new FontPresetEffectAdapter();
        effectAdapter.setItemClickCallback((itemPosition) -> {
            // The preset index is stored before its colours are copied in, and updateColorLayout
            // runs last so the swatches show the new preset's colours and hide the rows it leaves
            // empty.
            mCurrentArwenComponentExt.setPreset(itemPosition);
            for (int i = 0; i < mFontPreEffectList.size(); i++) {
                mFontPreEffectList.get(i).setIsSelected(i == itemPosition);
            }
            effectAdapter.setData(mFontPreEffectList);
            updatePresetEffectData(mFontPreEffectList.get(itemPosition));
            operationWordsPic(false, null);
            updateColorLayout(viewRoot);
        });

        // Selection flags are set before the adapter receives the list, so the saved preset is
        // highlighted on first display.
        int preset = mCurrentArwenComponentExt.getPreset();
        for (int i = 0; i < mFontPreEffectList.size(); i++) {
            mFontPreEffectList.get(i).setIsSelected(i == preset);
        }

        updateColorLayout(viewRoot);

        recyclerView.setAdapter(effectAdapter);
        effectAdapter.setData(mFontPreEffectList);
        recyclerView.scrollToPosition(preset);

        LinearLayout llTxtColor = viewRoot.findViewById(R.id.txt_color_ll);
        LinearLayout llStrokeColor = viewRoot.findViewById(R.id.stroke_color_ll);
        LinearLayout llBackgroundColor = viewRoot.findViewById(R.id.background_color_ll);
        LinearLayout llShadowColor = viewRoot.findViewById(R.id.shadow_color_ll);
        LinearLayout llShadow2Color = viewRoot.findViewById(R.id.shadow2_color_ll);

        FontColorSelectPopup colorPopup = new FontColorSelectPopup(this);
        // Which component colour a pick changes depends on mSelectColorType, set by the row that
        // opened the popup.
        colorPopup.getAdapter().setItemClickCallback((itemPosition) -> {

            updateWordsColor(viewRoot, mFontSelectColorList.get(itemPosition), mFontSelectColorList.size(), itemPosition);
        });

        llTxtColor.setOnClickListener((v) -> {
            // Colour target codes used by updateWordsColor: 1 is text, 2 is outline, 3 is
            // background, 4 is shadow and 5 is the second shadow.
            mSelectColorType = 1;
            colorPopup.setListData(mFontSelectColorList);
            colorPopup.showAtLocation(drawing_broad, Gravity.BOTTOM, 0, 0);
        });

        llStrokeColor.setOnClickListener((v) -> {
            mSelectColorType = 2;
            colorPopup.setListData(mFontSelectColorList);
            colorPopup.showAtLocation(drawing_broad, Gravity.BOTTOM, 0, 0);
        });

        llBackgroundColor.setOnClickListener((v) -> {
            mSelectColorType = 3;
            colorPopup.setListData(mFontSelectColorList);
            colorPopup.showAtLocation(drawing_broad, Gravity.BOTTOM, 0, 0);
        });

        llShadowColor.setOnClickListener((v) -> {
            mSelectColorType = 4;
            colorPopup.setListData(mFontSelectColorList);
            colorPopup.showAtLocation(drawing_broad, Gravity.BOTTOM, 0, 0);
        });

        llShadow2Color.setOnClickListener((v) -> {
            mSelectColorType = 5;
            colorPopup.setListData(mFontSelectColorList);
            colorPopup.showAtLocation(drawing_broad, Gravity.BOTTOM, 0, 0);
        });
    }

    /**
     * This applies a picked colour to the field selected by mSelectColorType and redraws. A type
     * outside 1 to 5 only redraws.
     */
    private void updateWordsColor(View view, String colorStr, int size, int itemPosition) {
        if (mCurrentArwenComponentExt == null) {
            return;
        }

        // the last entry "D9D9D9FF" restores the preset's own colour
        boolean isIgnoreColor = false;
        // The reset applies only when the value is "D9D9D9FF" and it is the last entry. The same
        // value at any other position is applied as an ordinary colour.
        if (colorStr.equals("D9D9D9FF") && ((size - 1) == itemPosition)) {
            isIgnoreColor = true;
        }

        switch (mSelectColorType) {
            case 1:
                if (isIgnoreColor) {
                    colorStr = mFontPreEffectList.get(mCurrentArwenComponentExt.getPreset()).getColor();
                }
                mCurrentArwenComponentExt.setColor(colorStr);
                updateImageColor(view.findViewById(R.id.txt_color_iv), colorStr);
                break;

            case 2:
                if (isIgnoreColor) {
                    colorStr = mFontPreEffectList.get(mCurrentArwenComponentExt.getPreset()).getOutlineColor();
                }
                mCurrentArwenComponentExt.setOutlineColor(colorStr);
                updateImageColor(view.findViewById(R.id.stroke_color_iv), colorStr);
                break;

            case 3:
                if (isIgnoreColor) {
                    colorStr = mFontPreEffectList.get(mCurrentArwenComponentExt.getPreset()).getBackgroundColor();
                }
                mCurrentArwenComponentExt.setBackgroundColor(colorStr);
                updateImageColor(view.findViewById(R.id.background_color_iv), colorStr);
                break;

            case 4:
                if (isIgnoreColor) {
                    colorStr = mFontPreEffectList.get(mCurrentArwenComponentExt.getPreset()).getShadowColor();
                }
                mCurrentArwenComponentExt.setShadowColor(colorStr);
                updateImageColor(view.findViewById(R.id.shadow_color_iv), colorStr);
                break;

            case 5:
                if (isIgnoreColor) {
                    colorStr = mFontPreEffectList.get(mCurrentArwenComponentExt.getPreset()).getShadowColor2();
                }
                mCurrentArwenComponentExt.setShadowColor2(colorStr);
                updateImageColor(view.findViewById(R.id.shadow2_color_iv), colorStr);
                break;
        }

        operationWordsPic(false, null);
    }

    /**
     * This shows a colour row only when the component has a non-empty value for it, and refreshes
     * that row's swatch.
     */
    private void updateColorLayout(View viewRoot) {
        if (mCurrentArwenComponentExt == null) {
            return;
        }

        LinearLayout llTxtColor = viewRoot.findViewById(R.id.txt_color_ll);
        LinearLayout llStrokeColor = viewRoot.findViewById(R.id.stroke_color_ll);
        LinearLayout llBackgroundColor = viewRoot.findViewById(R.id.background_color_ll);
        LinearLayout llShadowColor = viewRoot.findViewById(R.id.shadow_color_ll);
        LinearLayout llShadow2Color = viewRoot.findViewById(R.id.shadow2_color_ll);

        if (TextUtils.isEmpty(mCurrentArwenComponentExt.getColor())) {     //如果返回为空，则表示该模式下没有此功能
            llTxtColor.setVisibility(View.GONE);
        } else {
            llTxtColor.setVisibility(View.VISIBLE);
            updateImageColor(viewRoot.findViewById(R.id.txt_color_iv), mCurrentArwenComponentExt.getColor());
        }

        if (TextUtils.isEmpty(mCurrentArwenComponentExt.getOutlineColor())) {
            llStrokeColor.setVisibility(View.GONE);
        } else {
            llStrokeColor.setVisibility(View.VISIBLE);
            updateImageColor(viewRoot.findViewById(R.id.stroke_color_iv), mCurrentArwenComponentExt.getOutlineColor());
        }

        if (TextUtils.isEmpty(mCurrentArwenComponentExt.getBackgroundColor())) {
            llBackgroundColor.setVisibility(View.GONE);
        } else {
            llBackgroundColor.setVisibility(View.VISIBLE);
            updateImageColor(viewRoot.findViewById(R.id.background_color_iv), mCurrentArwenComponentExt.getBackgroundColor());
        }

        if (TextUtils.isEmpty(mCurrentArwenComponentExt.getShadowColor())) {
            llShadowColor.setVisibility(View.GONE);
        } else {
            llShadowColor.setVisibility(View.VISIBLE);
            updateImageColor(viewRoot.findViewById(R.id.shadow_color_iv), mCurrentArwenComponentExt.getShadowColor());
        }


        if (TextUtils.isEmpty(mCurrentArwenComponentExt.getShadowColor2())) {
            llShadow2Color.setVisibility(View.GONE);
        } else {
            llShadow2Color.setVisibility(View.VISIBLE);
            updateImageColor(viewRoot.findViewById(R.id.shadow2_color_iv), mCurrentArwenComponentExt.getShadowColor2());
        }
    }

    /**
     * Colour strings come without '#', and their last two characters are treated as alpha. Strings
     * shorter than two characters make substring throw.
     */
    private void updateImageColor(ImageView imageView, String colorStr) {
        if (imageView == null || TextUtils.isEmpty(colorStr)) {
            return;
        }

        String alpha = colorStr.substring(colorStr.length() - 2, colorStr.length());
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A "00" alpha is drawn as an unfilled ring with a white 1dp stroke, so a fully
        // transparent colour still has a visible swatch.
        if (alpha.equals("00")) {
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setStroke(getResources().getDimensionPixelSize(R.dimen.dp_1), 0xFFFFFFFF);
        } else {
            gradientDrawable.setShape(GradientDrawable.OVAL);
            // The string is converted with rgbaStr2ArgbStr before Color.parseColor, as elsewhere
            // in this class.
            gradientDrawable.setColor(Color.parseColor(rgbaStr2ArgbStr("#" + colorStr)));
        }

        imageView.setImageDrawable(gradientDrawable);
    }

    /**
     * Every effect field is copied from the preset, including empty colours. This overwrites
     * earlier per-field picks, and an empty colour later hides its row in updateColorLayout.
     */
    private void updatePresetEffectData(FontPreEffectBean bean) {

        if (bean == null || mCurrentArwenComponentExt == null) {
            return;
        }

        mCurrentArwenComponentExt.setColor(bean.getColor());
        mCurrentArwenComponentExt.setBackgroundColor(bean.getBackgroundColor());
        mCurrentArwenComponentExt.setOutlineColor(bean.getOutlineColor());
        mCurrentArwenComponentExt.setOutlineWidth(bean.getOutlineWidth());
        mCurrentArwenComponentExt.setShadowColor(bean.getShadowColor());
        mCurrentArwenComponentExt.setShadowOffsetX(bean.getShadowOffsetX());
        mCurrentArwenComponentExt.setShadowOffsetY(bean.getShadowOffsetY());
        mCurrentArwenComponentExt.setShadowBlurRadius(bean.getShadowBlurRadius());
        mCurrentArwenComponentExt.setShadowColor2(bean.getShadowColor2());
        mCurrentArwenComponentExt.setShadowOffsetX2(bean.getShadowOffsetX2());
        mCurrentArwenComponentExt.setShadowOffsetY2(bean.getShadowOffsetY2());
        mCurrentArwenComponentExt.setShadowBlurRadius2(bean.getShadowBlurRadius2());
    }

}
