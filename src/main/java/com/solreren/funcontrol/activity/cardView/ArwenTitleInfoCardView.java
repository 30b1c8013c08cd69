/*
 * A LinearLayout card that shows an icon, a title and a selection marker. The child views are
 * looked up once inflation finishes. setData then copies each incoming bean field into a private
 * cached bean and updates the matching view.
 */
package com.solreren.funcontrol.activity.cardView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.bean.ArwenTitleInfoBean;
import com.solreren.funcontrol.R;

public class ArwenTitleInfoCardView extends LinearLayout {

    ImageView titleImg;
    TextView titleTv;
    ImageView selImg;

    /**
     * Cached copy of the last applied values. setData compares incoming fields against it, so the
     * background resource is reset only when the image id actually changes.
     */
    private ArwenTitleInfoBean arwenTitleBean = new ArwenTitleInfoBean();
    public ArwenTitleInfoCardView(Context context) {
        super(context);
    }

    public ArwenTitleInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArwenTitleInfoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * setData depends on these lookups, which run only from onFinishInflate. A card built in code
     * without inflated children would have null views here.
     */
    public void initView() {
        titleImg = findViewById(R.id.jianguokongImage);
        titleTv = findViewById(R.id.desc_title);
        selImg = findViewById(R.id.sel_img);
    }

    public void setData(ArwenTitleInfoBean bean) {

        if (bean.getImage() != arwenTitleBean.getImage()) {
            arwenTitleBean.setImage(bean.getImage());
            titleImg.setBackgroundResource(arwenTitleBean.getImage());
        }

        if (bean.getTitle() != arwenTitleBean.getTitle()) {
            arwenTitleBean.setTitle(bean.getTitle());
        }
        // The title text is set on every call, whether or not the cached title changed.
        titleTv.setText(arwenTitleBean.getTitle());

        if (bean.isSel() != arwenTitleBean.isSel()) {
            arwenTitleBean.setSel(bean.isSel());
        }

        if (arwenTitleBean.isSel()) {
            selImg.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the marker gives up its layout space when unselected.
            selImg.setVisibility(GONE);
        }
    }
}
