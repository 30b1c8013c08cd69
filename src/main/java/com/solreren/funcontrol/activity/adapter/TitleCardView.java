/*
 * Card that shows a title image, title text and a selection marker, bound from an ArwenTitleBean.
 * It keeps its own copy of the last bound values in arwenTitleBean and sets the image resource
 * only when the image id differs from that copy. The marker is visible only while the copy is
 * selected. Child views are looked up in onFinishInflate, so the card must be inflated from a
 * layout containing those ids before setData is called.
 */
package com.solreren.funcontrol.activity.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreren.bean.ArwenTitleBean;
import com.solreren.funcontrol.R;

public class TitleCardView extends RelativeLayout {
    ImageView titleImg;
    TextView titleTv,selImg;

    /**
     * Holds the last bound values, so setData can skip unchanged work; the card owns this object,
     * not the caller.
     */
    private ArwenTitleBean arwenTitleBean = new ArwenTitleBean();

    public TitleCardView(Context context) {
        super(context);
    }

    public TitleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void initView(){
        titleImg = (ImageView)findViewById(R.id.title_img);
        titleTv = (TextView)findViewById(R.id.title_tv);

        // The marker is a TextView drawn at 90% opacity.
        selImg = (TextView)findViewById(R.id.sel_img);
        selImg.setAlpha(0.9f);

    }

    public void setData(ArwenTitleBean tmp){
        // Reloading the image resource only on a changed id avoids resetting the same drawable on
        // every bind.
        if(tmp.getImage() != arwenTitleBean.getImage()){
            arwenTitleBean.setImage(tmp.getImage());
            titleImg.setImageResource(arwenTitleBean.getImage());
        }
        if(tmp.getTitle() != arwenTitleBean.getTitle()){
            arwenTitleBean.setTitle(tmp.getTitle());
        }

        // Set on every call, whether or not the title was copied above.
        titleTv.setText(arwenTitleBean.getTitle());

        if(tmp.isSel() != arwenTitleBean.isSel()){
            arwenTitleBean.setSel(tmp.isSel());
        }
        // Visibility follows the cached copy, which now matches tmp's selected state.
        if(arwenTitleBean.isSel()){
            selImg.setVisibility(View.VISIBLE);
        }else {
            selImg.setVisibility(View.GONE);
        }
    }
}
