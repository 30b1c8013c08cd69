package com.solreren.funcontrol.activity.arwen;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.config.JGNetGlobal;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.uicommon.view.JGDrawingBoardPopu;

/**
 * Drawing board screen. The code here edits the current ArwenComponentExt through a popup with
 * content, style and typesetting tabs.
 */
public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {
    private EditText title_edt;
    private FrameLayout name_et;
    private EditText contentEt;
    private ArwenComponentExt mCurrentArwenComponentExt;

    private final Handler handler;
    private Toolbar mtoolbar;
    private JGDrawingBoardPopu jgDrawingBoardPopu;

    // ---------------- 排版 ---------------------------
    private void handleTypesettingTab(View view) {
        // The UI is filled in before the listeners are attached. On first binding, the setProgress
        // calls therefore do not fire onProgressChanged and do not trigger operationWordsPic.
        typesettingTabUIUpdate(view);
        typesettingTabSetListener(view);
    }

    /**
     * Spacing values become seek bar progress as value * 100, truncated by the int cast, for
     * example 0.35 gives 35.
     */
    private void typesettingTabUIUpdate(View view) {
        if (mCurrentArwenComponentExt == null) return;
        view.findViewById(R.id.bold).setBackgroundResource(mCurrentArwenComponentExt.isBold() ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
        view.findViewById(R.id.italic).setBackgroundResource(mCurrentArwenComponentExt.isItalic() ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
        view.findViewById(R.id.underline).setBackgroundResource(mCurrentArwenComponentExt.isUnderline() ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
        // The alpha is only lowered here. It is set back to 1 in the vertical_row listener.
        if (mCurrentArwenComponentExt.isVertical()) {
            view.findViewById(R.id.underline_iv).setAlpha(0.5F);
        }
        view.findViewById(R.id.vertical_row).setBackgroundResource(mCurrentArwenComponentExt.isVertical() ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
        // 对齐方式
        updateAlignUI(view, mCurrentArwenComponentExt);
        // 字间距
        ((SeekBar) view.findViewById(R.id.word_spacing_sb)).setProgress((int) (100 * mCurrentArwenComponentExt.getSpace()));
        ((TextView) view.findViewById(R.id.word_spacing_txt)).setText(mCurrentArwenComponentExt.getSpace() + "");
        // 行间距
        ((SeekBar) view.findViewById(R.id.row_spacing_sb)).setProgress((int) (100 * mCurrentArwenComponentExt.getLineSpace()));
        ((TextView) view.findViewById(R.id.row_spacing_txt)).setText(mCurrentArwenComponentExt.getLineSpace() + "");
    }

    private void typesettingTabSetListener(View view) {
        if (mCurrentArwenComponentExt == null) return;
        // 加粗
        view.findViewById(R.id.bold).setOnClickListener(view1 -> {
            boolean isBold = mCurrentArwenComponentExt.isBold();
            mCurrentArwenComponentExt.setBold(!isBold);
            view1.setBackgroundResource(!isBold ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
            operationWordsPic(false, null);
        });
        // 斜体
        view.findViewById(R.id.italic).setOnClickListener(view1 -> {
            boolean isItalic = mCurrentArwenComponentExt.isItalic();
            mCurrentArwenComponentExt.setItalic(!isItalic);
            view1.setBackgroundResource(!isItalic ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
            operationWordsPic(false, null);
        });
        // 划线
        view.findViewById(R.id.underline).setOnClickListener(view1 -> {
            // Taps are ignored while the text is vertical.
            if (mCurrentArwenComponentExt.isVertical()) return;
            boolean isUnderline = mCurrentArwenComponentExt.isUnderline();
            mCurrentArwenComponentExt.setUnderline(!isUnderline);
            view1.setBackgroundResource(!isUnderline ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
            operationWordsPic(false, null);
        });
        // 竖排
        view.findViewById(R.id.vertical_row).setOnClickListener(view1 -> {
            boolean isVertical = mCurrentArwenComponentExt.isVertical();
            mCurrentArwenComponentExt.setVertical(!isVertical);
            view1.setBackgroundResource(!isVertical ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
            // Turning vertical on clears underline and dims its icon, so the two are never on
            // together. Turning it off restores the icon alpha but not the underline.
            if (!isVertical) {
                mCurrentArwenComponentExt.setUnderline(false);
                view.findViewById(R.id.underline).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                view.findViewById(R.id.underline_iv).setAlpha(0.5F);
            } else {
                view.findViewById(R.id.underline_iv).setAlpha(1F);
            }
            operationWordsPic(false, null);
        });
        // 对齐方式
        view.findViewById(R.id.align_left).setOnClickListener(view1 -> {
            // Align codes are 0 left, 1 center and 2 right, the same codes updateAlignUI reads.
            mCurrentArwenComponentExt.setAlign(0);
            updateAlignUI(view, mCurrentArwenComponentExt);
            operationWordsPic(false, null);
        });
        view.findViewById(R.id.align_center).setOnClickListener(view1 -> {
            mCurrentArwenComponentExt.setAlign(1);
            updateAlignUI(view, mCurrentArwenComponentExt);
            operationWordsPic(false, null);
        });
        view.findViewById(R.id.align_right).setOnClickListener(view1 -> {
            mCurrentArwenComponentExt.setAlign(2);
            updateAlignUI(view, mCurrentArwenComponentExt);
            operationWordsPic(false, null);
        });
        // 字间距
        ((SeekBar) view.findViewById(R.id.word_spacing_sb)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // 明确转成 float 再进行运算
                ((TextView) view.findViewById(R.id.word_spacing_txt)).setText((float) i / 100 + "");
                mCurrentArwenComponentExt.setSpace((float) i / 100);
                operationWordsPic(false, null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // 行间距
        ((SeekBar) view.findViewById(R.id.row_spacing_sb)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // 明确转成 float 再进行运算
                ((TextView) view.findViewById(R.id.row_spacing_txt)).setText((float) i / 100 + "");
                mCurrentArwenComponentExt.setLineSpace((float) i / 100);
                operationWordsPic(false, null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void updateAlignUI(View view, ArwenComponentExt mCurrentArwenComponentExt) {
        // A value other than 0, 1 or 2 leaves all three backgrounds unchanged.
        switch (mCurrentArwenComponentExt.getAlign()) {
            case 0:
                //  0：left 默认
                view.findViewById(R.id.align_left).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8_select);
                view.findViewById(R.id.align_center).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                view.findViewById(R.id.align_right).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                break;
            case 1:
                // 1：center
                view.findViewById(R.id.align_left).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                view.findViewById(R.id.align_center).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8_select);
                view.findViewById(R.id.align_right).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                break;
            case 2:
                //  2：right
                view.findViewById(R.id.align_left).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                view.findViewById(R.id.align_center).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                view.findViewById(R.id.align_right).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8_select);
                break;
        }
    }

    private void updateWordsTabUI(View view, int oP) {
        View contentView = view.findViewById(R.id.diy_txt_content);
        View styleView = view.findViewById(R.id.diy_txt_style);
        View typeView = view.findViewById(R.id.diy_txt_typesetting);
        // oP 1, 2 and 3 select content, style and typesetting. Any other value changes nothing.
        // Each case re-runs that tab's handler, which binds its listeners again.
        switch (oP) {
            // 0xFFFFFFFF is opaque white for the active tab. 0x66FFFFFF is white at about 40%
            // alpha (0x66 = 102 of 255) for the others.
            case 1://"content":
                contentView.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.content_tv)).setTextColor(0xFFFFFFFF);
                view.findViewById(R.id.content_iv).setVisibility(View.VISIBLE);
                handleContentTab(view);
                styleView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.style_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.style_iv).setVisibility(View.GONE);
                typeView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.layout_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.layout_iv).setVisibility(View.GONE);
                break;
            case 2://"style":
                contentView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.content_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.content_iv).setVisibility(View.GONE);
                styleView.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.style_tv)).setTextColor(0xFFFFFFFF);
                view.findViewById(R.id.style_iv).setVisibility(View.VISIBLE);
                handleStyleTab(view);
                typeView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.layout_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.layout_iv).setVisibility(View.GONE);
                break;
            case 3://"typesetting":
                contentView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.content_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.content_iv).setVisibility(View.GONE);
                styleView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.style_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.style_iv).setVisibility(View.GONE);
                typeView.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.layout_tv)).setTextColor(0xFFFFFFFF);
                view.findViewById(R.id.layout_iv).setVisibility(View.VISIBLE);
                handleTypesettingTab(view);
                break;
        }
    }

    private void showWordsPopup(int oP) {
        // The toolbar goes INVISIBLE and keeps its space, while name_et goes GONE and frees it.
        mtoolbar.setVisibility(View.INVISIBLE);
        name_et.setVisibility(View.GONE);
        // A new view tree is inflated on every call, so each showing gets fresh listeners.
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_diy_txt, null, false);
        // 点击事件
        rootView.findViewById(R.id.content_ly).setOnClickListener(view -> {
            // Tapping the tab that is already active does nothing. content_iv is looked up inside
            // the tapped layout, so it must be a child of content_ly.
            if (view.findViewById(R.id.content_iv).getVisibility() != View.VISIBLE) {
                showKeyBoard();
                updateWordsTabUI(rootView, 1);
            }
        });
        rootView.findViewById(R.id.style_ly).setOnClickListener(view -> {
            if (view.findViewById(R.id.style_iv).getVisibility() != View.VISIBLE) {
                shutKeyBoard();
                updateWordsTabUI(rootView, 2);
            }
        });
        rootView.findViewById(R.id.layout_ly).setOnClickListener(view -> {
            if (view.findViewById(R.id.layout_iv).getVisibility() != View.VISIBLE) {
                shutKeyBoard();
                updateWordsTabUI(rootView, 3);
            }
        });
        rootView.findViewById(R.id.close_iv).setOnClickListener(view -> {
            jgDrawingBoardPopu.dismiss();
        });
        updateWordsTabUI(rootView, oP);
        jgDrawingBoardPopu.setView(rootView);
        // Both the popup and the activity window use ADJUST_NOTHING, so the keyboard covers the
        // layout instead of resizing or panning it.
        jgDrawingBoardPopu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        handler.sendEmptyMessageDelayed(0, 0);
        if (oP == 1) {//弹出键盘
            // Only the content tab opens the keyboard. It is posted 200 ms later, so it runs after
            // this method has returned and the popup view is set.
            handler.postDelayed(() -> showKeyBoard(), 200);
        }
    }

    public void shutKeyBoard() {
        // Uses the application context. Each edit field is skipped when null.
        InputMethodManager imm = (InputMethodManager) JGNetGlobal.getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (contentEt != null)
            imm.hideSoftInputFromWindow(contentEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (title_edt != null)
            imm.hideSoftInputFromWindow(title_edt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state instead of forcing the keyboard shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private Bitmap getViewBitmap(View view) {
        // The drawing cache stays enabled on the view after this method returns.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache == null || drawingCache.isRecycled()) {
            // A view that has not been laid out reports zero size. 50 px is used instead because
            // createBitmap rejects a zero dimension. This fallback is a blank RGB_565 bitmap with
            // no alpha.
            int width = view.getWidth() == 0 ? 50 : view.getWidth();
            int height = view.getHeight() == 0 ? 50 : view.getHeight();
            return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        return Bitmap.createBitmap(drawingCache);
    }

    /**
     * URL 安全的 Base64 先还原成标准 Base64, 再解码
     */
    private String txtContentDecrypt(String base64String) {
        byte[] decode;
        try {
            // A null or undecodable input ends in the catch and returns "", the same result as
            // empty text. The decoded bytes become a String in the platform default charset.
            base64String = base64String.replace('-', '+').replace('_', '/');
            decode = Base64.decode(base64String.getBytes(), Base64.DEFAULT);
            return new String(decode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String txtContentEncrypt(String value) {
        try {
            final byte[] textByte = value.getBytes();
            // Base64.DEFAULT output keeps its '=' padding and line breaks. Only '+' and '/' are
            // swapped, and txtContentDecrypt reverses that swap before decoding.
            return Base64.encodeToString(textByte, Base64.DEFAULT).replace('+', '-').replace('/', '_');
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 颜色转换:  #RRGGBBAA -> #AARRGGBB
     */
    private String rgbaStr2ArgbStr(final String rgbaStr) {
        if (rgbaStr == null || rgbaStr.length() != 9 || !rgbaStr.startsWith("#")) return null;
        // Moves the last two hex digits in front, for example "#11223344" becomes "#44112233".
        // Anything that is not exactly 9 chars starting with '#' returns null.
        return rgbaStr.substring(0, 1) + rgbaStr.substring(7, 9) + rgbaStr.substring(1, 7);
    }

    /**
     * 颜色转换: #AARRGGBB -> #RRGGBBAA
     */
    private String argbStr2RgbaStr(final String argbStr) {
        if (argbStr == null || argbStr.length() != 9 || !argbStr.startsWith("#")) return null;
        // Inverse of rgbaStr2ArgbStr, for example "#44112233" becomes "#11223344". The same length
        // and '#' rule applies.
        return argbStr.substring(0, 1) + argbStr.substring(3, 9) + argbStr.substring(1, 3);
    }
}
