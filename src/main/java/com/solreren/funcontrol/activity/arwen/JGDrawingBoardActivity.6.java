package com.solreren.funcontrol.activity.arwen;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.bean.AssemblyComponentBean;
import com.solreren.bean.AssemblyComponentData;
import com.solreren.bean.DiyAddBean;
import com.solreren.bean.ImageGroup;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.MyGridLayoutManager;
import com.solreren.funcontrol.activity.adapter.PopuFrameAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.bean.FontPreEffectBean;
import com.solreren.uicommon.view.DecalView;
import com.solreren.uicommon.view.DiyTextViews;
import com.solreren.uicommon.view.JGDrawingBoardPopu;
import com.solreren.uicommon.view.JGSpaceItemDecoration;
import java.util.ArrayList;
import java.util.List;

public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {

    private boolean isEdit;
    private int childPageId;
    private float proportion;//编辑页面尺寸比例
    private ArwenComponentExt mCurrentArwenComponentExt;

    private Toolbar mtoolbar;
    private FrameLayout name_et;
    private JGDrawingBoardPopu jgDrawingBoardPopu;
    private List<AssemblyComponentBean> frameBeans, videoBeans;
    private DecalView drawing_broad;
    private String from;
    private DiyChlidPage diyChlidPage;
    private ArrayList<ArrayList<String>> mFontNameList;
    private ArrayList<FontPreEffectBean> mFontPreEffectList;

    private final Handler handler;

    private void showFramePopup() {
        mtoolbar.setVisibility(View.INVISIBLE);
        name_et.setVisibility(View.GONE);
        View popuView = LayoutInflater.from(this).inflate(R.layout.popu_gallery_layout, null, false);
        LinearLayout popu_gallery_pic_layout = (LinearLayout) popuView.findViewById(R.id.popu_gallery_pic_layout);
        TextView popu_gallery_pic_title = (TextView) popuView.findViewById(R.id.popu_gallery_pic_title);
        View popu_gallery_pic_line = (View) popuView.findViewById(R.id.popu_gallery_pic_line);
        LinearLayout popu_gallery_video_layout = (LinearLayout) popuView.findViewById(R.id.popu_gallery_video_layout);
        TextView popu_gallery_video_title = (TextView) popuView.findViewById(R.id.popu_gallery_video_title);
        View popu_gallery_video_line = (View) popuView.findViewById(R.id.popu_gallery_video_line);

        RecyclerView pic_rv = (RecyclerView) popuView.findViewById(R.id.pic_rv);
        pic_rv.setLayoutManager(new MyGridLayoutManager(this, 3));
        pic_rv.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_5), getResources().getDimensionPixelSize(R.dimen.dp_5)));
        PopuFrameAdapter picAdapter = new PopuFrameAdapter(this);
        picAdapter.setItemClickCallback(new PopuFrameAdapter.ItemClickCallback() {
            @Override
            public void click(final int position) {
                // Row 0 of the frame grid is the "no frame" entry, so real frames sit one index
                // lower in the adapter data. Every lookup below uses position - 1 for this reason.
                if (position == 0) {
                    //清除边框
                    drawing_broad.clearFrame();
                } else {
                    //选中边框
                    final String url = picAdapter.getDatas().get(position - 1).getViewImgUrl();
                    Glide.with(JGDrawingBoardActivity.this).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The frame's settings are parsed from its JSON only once the bitmap
                            // has loaded, and the list is read at that moment, not at click time.
                            // A border type of 0 applies the image as a frame; any other value
                            // applies it as a mask.
                            AssemblyComponentData data = new Gson().fromJson(picAdapter.getDatas().get(position - 1).getData(), AssemblyComponentData.class);
                            if (data.getBorderType() == 0) {
                                //frame
                                drawing_broad.setFrame(resource, url, drawing_broad.getselImageGroup(), data.getStyle(), data.getBorderLeft(), data.getBorderTop(), data.getBorderRight(), data.getBorderBottom());
                                drawing_broad.setFrameWH(picAdapter.getDatas().get(position - 1).getWidth(), picAdapter.getDatas().get(position - 1).getHeight());
                            } else {
                                //mask
                                drawing_broad.setMask(resource, url, drawing_broad.getselImageGroup(), data.getStyle());
                            }
                            // This runs for masks too, so both kinds take the width and height
                            // stored with the entry.
                            drawing_broad.setFrameWH(picAdapter.getDatas().get(position - 1).getWidth(), picAdapter.getDatas().get(position - 1).getHeight());
                        }
                    });
                }
            }
        });
        pic_rv.setAdapter(picAdapter);
        // A group must already be selected when the popup opens, because its frame URL marks the
        // current choice in the grid.
        picAdapter.setSelUrl(drawing_broad.getselImageGroup().getFrameUrl());
        picAdapter.setDatas(frameBeans);

        RecyclerView video_rv = (RecyclerView) popuView.findViewById(R.id.video_rv);
        video_rv.setLayoutManager(new MyGridLayoutManager(this, 3));
        video_rv.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_2), getResources().getDimensionPixelSize(R.dimen.dp_2)));
        PopuFrameAdapter videoAdapter = new PopuFrameAdapter(this);
        video_rv.setAdapter(videoAdapter);
        videoAdapter.setDatas(videoBeans);
        videoAdapter.setItemClickCallback(new PopuFrameAdapter.ItemClickCallback() {
            @Override
            public void click(int position) {
            }
        });
        popu_gallery_pic_title.setText(R.string.frame);
        // Only the frame grid is visible. The video section stays hidden, and clicks on its items
        // do nothing.
        popu_gallery_video_layout.setVisibility(View.GONE);
        popu_gallery_pic_line.setVisibility(View.INVISIBLE);

        popuView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jgDrawingBoardPopu.dismiss();
            }
        });
        popu_gallery_pic_title.setSelected(true);
        jgDrawingBoardPopu.setView(popuView);
        // The message is queued instead of being handled inline, so it is processed after this
        // method returns.
        handler.sendEmptyMessageDelayed(0, 0);
    }


    /**
     * With isAdd set and no data, this builds a default text component and opens the words popup.
     * With isAdd unset, it re-renders the current component and does nothing if there is none. The
     * text view must be laid out before it can be snapshotted, so the bitmap is taken in a layout
     * callback.
     */
    private void operationWordsPic(final boolean isAdd, ArwenComponentExt data) {
        final FrameLayout textParent = (FrameLayout) findViewById(R.id.text_parent);
        if (isAdd) {
            if (data != null) {
                mCurrentArwenComponentExt = data;
            } else {
                mCurrentArwenComponentExt = new ArwenComponentExt();
                mCurrentArwenComponentExt.setContent(txtContentEncrypt(getResources().getString(R.string.double_click_edit_text)));
                mCurrentArwenComponentExt.setSize(getResources().getDimensionPixelSize(R.dimen.dp_33));
                mCurrentArwenComponentExt.setColor("FFFFFFFF");
                // mFontNameList must hold at least one non-empty inner list, or this throws.
                mCurrentArwenComponentExt.setFontName(mFontNameList.get(0).get(0));
                showWordsPopup(1);
            }
        }else {
            if (mCurrentArwenComponentExt == null) return;
        }
        final DiyTextViews t = createDiyTextViews(isAdd, mCurrentArwenComponentExt);
        // The component stores its content in encrypted form, so it is decrypted for display.
        t.setText(txtContentDecrypt(mCurrentArwenComponentExt.getContent()));
        textParent.addView(t, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        t.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so it fires only once. Later layout passes would
                // otherwise add or update the decal again.
                t.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    Bitmap b = getViewBitmap(t);
                    if (isAdd) {
                        DiyAddBean bean = new DiyAddBean();
                        bean.setBitmap(b);
                        bean.setPicurl(null);
                        bean.setVideourl(null);
                        bean.setType(888);
                        bean.setStyle("text");
                        bean.setExt(mCurrentArwenComponentExt);
                        bean.setAssemblyComponentData(null);
                        drawing_broad.addDecal(bean);
                    } else {
                        drawing_broad.updataTextBitmap(b);
                        drawing_broad.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Restores a saved text component at its stored size, rotation, position, layer and opacity.
     * Each call finishes asynchronously, after the text view has been laid out.
     */
    private void readText(final ArwenComponent data) {
        final FrameLayout textParent = (FrameLayout) findViewById(R.id.text_parent);
        ArwenComponentExt ext;
        if (data.getExt() != null) {
            mCurrentArwenComponentExt = data.getExt();
            ext = data.getExt();
        } else {
            // With no saved ext, the current component and the decal's ext are two separate
            // objects built with the same defaults.
            mCurrentArwenComponentExt = new ArwenComponentExt();
            mCurrentArwenComponentExt.setContent(txtContentEncrypt(getString(R.string.double_click_edit_text)));
            mCurrentArwenComponentExt.setSize(getResources().getDimensionPixelSize(R.dimen.dp_33));
            mCurrentArwenComponentExt.setColor("FFFFFFFF");
            mCurrentArwenComponentExt.setFontName(mFontNameList.get(0).get(0));
            ext = new ArwenComponentExt();
            ext.setContent(txtContentEncrypt(getString(R.string.double_click_edit_text)));
            ext.setSize(getResources().getDimensionPixelSize(R.dimen.dp_33));
            ext.setColor("FFFFFFFF");
            ext.setFontName(mFontNameList.get(0).get(0));
        }
        if (ext == null) return;
        final DiyTextViews t = createDiyTextViews(true, ext);
        t.setText(txtContentDecrypt(ext.getContent()));
        textParent.addView(t, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final ArwenComponentExt finalArwenComponentExt = ext;
        t.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                t.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    Bitmap b = getViewBitmap(t);
                    DiyAddBean bean = new DiyAddBean();
                    // The snapshot is scaled to the saved component's width and height.
                    bean.setBitmap(drawing_broad.setImgSize(b, data.getWidth(), data.getHeight()));
                    bean.setPicurl(null);
                    bean.setVideourl(null);
                    bean.setType(888);
                    bean.setStyle("text");
                    bean.setExt(finalArwenComponentExt);
                    bean.setAssemblyComponentData(null);
                    drawing_broad.addDecal(bean);
                    // This relies on addDecal leaving the new decal as the selected group.
                    ImageGroup group = drawing_broad.getselImageGroup();
                    group.setZ(data.getZ());
                    // The group matrix is reset to identity before the center is read, so the
                    // center is that of the untransformed bitmap.
                    Matrix matrix = new Matrix();
                    group.matrix.set(matrix);
                    PointF centerPoint = drawing_broad.getCenterPoint(group);
                    matrix.postRotate(data.getRotate(), centerPoint.x, centerPoint.y);
                    // Saved coordinates are divided by proportion to map them onto the board, and
                    // the bitmap's center is moved to that point. For example, with proportion 2,
                    // x 400 and center x 100, the shift is 400 / 2 - 100 = 100, so the center
                    // lands at 200.
                    matrix.postTranslate((data.getX() / proportion - centerPoint.x), (data.getY() / proportion - centerPoint.y));
                    group.setmDegree(data.getRotate());
                    group.matrix.set(matrix);
                    // Opacity is scaled to an alpha value from 0 to 255. For example, 0.5 gives
                    // 127, because the cast truncates 127.5.
                    group.setmAlpha((int) (data.getOpacity() * 255));
                    clearSel();
                    // Decals arrive one per layout callback, so sorting waits until the board
                    // holds as many decals as the page has components.
                    if ((drawing_broad.getmDecalImageGroupList().size() == diyChlidPage.getComponents().size())) {
                        drawing_broad.sort();
                        // Only while editing with a negative childPageId, the last decal is
                        // selected and its buttons are shown.
                        if (isEdit && childPageId < 0) {
                            drawing_broad.setSelImage(drawing_broad.getmDecalImageGroupList().size() - 1);
                            showBtn(drawing_broad.getselImageGroup().type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Appends the preset text effects in display order, with the first one preselected. The list
     * is appended to, not cleared, so calling this twice duplicates the presets.
     */
    private void initFontPreEffectList() {
        FontPreEffectBean bean;
        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_1);
        bean.setIsSelected(true);
        bean.setColor("FFFFFFFF");
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_2);
        bean.setColor("000000FF");
        bean.setOutlineColor("FFFFFFFF");
        bean.setOutlineWidth(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_3);
        bean.setColor("FFFFFFFF");
        bean.setBackgroundColor("6665FFFF");
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_4);
        bean.setColor("000000FF");
        bean.setBackgroundColor("FFCB65FF");
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_5);
        bean.setColor("FFFFFFFF");
        bean.setShadowColor("51C2FFFF");
        bean.setShadowOffsetX(2);
        bean.setShadowOffsetY(-2);
        bean.setShadowBlurRadius(0);
        bean.setShadowColor2("FF51CAFF");
        bean.setShadowOffsetX2(-2);
        bean.setShadowOffsetY2(2);
        bean.setShadowBlurRadius2(0);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_6);
        bean.setColor("FFFFFFFF");
        bean.setOutlineColor("4362FFFF");
        bean.setOutlineWidth(1);
        bean.setShadowColor("8CFB6FFF");
        bean.setShadowOffsetX(2);
        bean.setShadowOffsetY(-2);
        bean.setShadowBlurRadius(0);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_7);
        bean.setColor("00000000");
        bean.setOutlineColor("FFFFFFFF");
        bean.setOutlineWidth(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_8);
        bean.setColor("000000FF");
        bean.setOutlineColor("FEF200FF");
        bean.setOutlineWidth((float) 0.5);
        bean.setShadowColor("FEF200FF");
        bean.setShadowOffsetX(0);
        bean.setShadowOffsetY(-2);
        bean.setShadowBlurRadius(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_9);
        bean.setColor("FFC3D8FF");
        bean.setOutlineColor("FF4BE3FF");
        bean.setOutlineWidth(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_10);
        bean.setColor("0083DAFF");
        bean.setOutlineColor("FFFFFFFF");
        bean.setOutlineWidth(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_11);
        bean.setColor("DEFF5BFF");
        bean.setOutlineColor("000000FF");
        bean.setOutlineWidth(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_12);
        bean.setColor("00000000");
        bean.setOutlineColor("0024DAFF");
        bean.setOutlineWidth(1);
        bean.setShadowColor("5BB1FFFF");
        bean.setShadowOffsetX(2);
        bean.setShadowOffsetY(-2);
        bean.setShadowBlurRadius(0);
        mFontPreEffectList.add(bean);
    }

}
