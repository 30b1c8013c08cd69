package com.solreren.funcontrol.activity.arwen;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.arwenbean.JmgoDiyPage;
import com.solreren.bean.AssemblyComponentData;
import com.solreren.bean.DiyAddBean;
import com.solreren.bean.ImageGroup;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.screen.socket.ArwenScreenDeviceManager;
import com.solreren.uicommon.view.DecalView;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Activity that shows a DIY child page on a DecalView board and loads each stored component onto
 * it as a decal.
 */
public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {

    private DecalView drawing_broad;
    private LinearLayout ll_controller;
    private EditText title_edt;
    private FrameLayout edit_and_deletet;
    private TextView tv_save;
    private LinearLayout ll_preview;
    private TextView tv_projection;
    private DiyChlidPage diyChlidPage;
    private int childPageId;
    private Drawable previewingIcon, preview, previewRetry, noDevices;
    private boolean isEdit;
    private boolean isOldArwen;
    private ArwenComponentExt mCurrentArwenComponentExt;
    private float mCurrentTxtScale;

    private boolean bConnect;

    private boolean isOldData;

    private final Handler handler;

    /**
     * Builds the preview icons and the preview state, picks the layout for a new or an existing
     * page, then schedules the page load.
     */
    private void initData() {
        // Bounds come from the intrinsic minimum size, because a Drawable with empty bounds draws
        // nothing.
        previewingIcon = getResources().getDrawable(R.mipmap.ic_previewing);
        previewingIcon.setBounds(0, 0, previewingIcon.getMinimumWidth(), previewingIcon.getMinimumHeight());

        preview = getResources().getDrawable(R.mipmap.ic_preview);
        preview.setBounds(0, 0, preview.getMinimumWidth(), preview.getMinimumHeight());

        previewRetry = getResources().getDrawable(R.mipmap.ic_loading);
        previewRetry.setBounds(0, 0, previewRetry.getMinimumWidth(), previewRetry.getMinimumHeight());
        noDevices = getResources().getDrawable(R.mipmap.ic_no_devices);
        noDevices.setBounds(0, 0, noDevices.getMinimumWidth(), noDevices.getMinimumHeight());

        // Preview state 1 needs both the local connection and the screen device; 0 means local
        // only, and 4 means no local connection.
        bConnect = DeviceManager.getInstance().isLocalConnect();
        if(bConnect) {
            if(ArwenScreenDeviceManager.getInstance().isConnect()){
                updatePreviewUI(1);
            }else{
                updatePreviewUI(0);
            }
        }else{
            updatePreviewUI(4);
        }

        // The board starts with touch disabled.
        drawing_broad.setHasTouch(false);

        // A childPageId of -1 skips the page lookup and the read-only layout; only other ids hide
        // save and preview and lock the title.
        if (childPageId == -1) {
            executePlayAnimation();
        } else {
            if (diyChlidPage == null) {
                JmgoDiyPage pageTmp = JGArwenManager.getInstance().getChildPageInfor(JGStringConfig.MSG_TYPE_DIY, childPageId);
                // A null or non-DiyChlidPage result fails instanceof, so an empty page is used
                // instead and later code never sees a null page.
                if(pageTmp instanceof  DiyChlidPage) {
                    diyChlidPage = (DiyChlidPage) pageTmp;
                }else{
                    diyChlidPage = new DiyChlidPage();
                }
            }

            edit_and_deletet.setVisibility(View.VISIBLE);
            tv_save.setVisibility(View.GONE);
            ll_preview.setVisibility(View.GONE);
            if(JGArwenManager.getInstance().isHighModeChange()){
                tv_projection.setVisibility(View.INVISIBLE);
            }else{
                tv_projection.setVisibility(View.VISIBLE);
            }
            title_edt.setFocusableInTouchMode(false);
            title_edt.setFocusable(false);
        }

        //延迟50ms加载页面数据
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (diyChlidPage != null) {
                    isOldData = checkData(diyChlidPage);
                    title_edt.setText(diyChlidPage.getTitle());
                    drawing_broad.setOld(isOldArwen);
                    // Old-format pages load by page name. An old page with a name not listed here
                    // loads nothing.
                    if (isOldData) {
                        if ("childrenAlbum".equals(diyChlidPage.getName())) {
                            oldChildren();
                        } else if ("seaAlbum".equals(diyChlidPage.getName())) {
                            oldSea();
                        } else if ("woodAlbum".equals(diyChlidPage.getName())) {
                            oldWood();
                        } else if ("artAlbum".equals(diyChlidPage.getName())) {
                            oldArt();
                        } else if ("fullscreen".equals(diyChlidPage.getName())) {
                            oldFull();
                        }
                    } else {
                        newData();
                    }
                }
            }
        }, 50);

        initFontPreEffectList();
    }

    /**
     * 新数据处理：按组件把页面内容加载到画板
     */
    private void newData() {
        // Returns without loading anything when there is no page or no component list.
        if (diyChlidPage == null || diyChlidPage.getComponents() == null) {
            return;
        }
        List<ArwenComponent> components = diyChlidPage.getComponents();
        for (final ArwenComponent component : components) {
            if (JGStringConfig.isVideoType(component.getType())) {
                if (component.getPhotoUrls() == null || component.getPhotoUrls().size() <= 0) {
                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> e) {
                            // This branch has no photo URL, so the thumbnail comes from the first
                            // video URL; the list must not be empty.
                            Bitmap bitmap = getVideoThumbnail(component.getVideoUrls().get(0));//耗时
                            e.onNext(bitmap);
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io()) // 运行在异步线程
                            .observeOn(AndroidSchedulers.mainThread()) // 运行在主线程 回调到主线程
                            .subscribe(new Observer<Bitmap>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bitmap bitmap) {
                                    DiyAddBean diyAddBean = new DiyAddBean();
                                    diyAddBean.setBitmap(drawing_broad.setImgSize(bitmap, component.getWidth(), component.getHeight()));
                                    // Here the photo list is empty or null, so the picture URL is
                                    // always null.
                                    diyAddBean.setPicurl(component.getPhotoUrls() != null && component.getPhotoUrls().size() > 0 ? component.getPhotoUrls().get(0) : null);
                                    diyAddBean.setVideourl(component.getVideoUrls().get(0));
                                    diyAddBean.setMd5Value(component.getVideoMd5List().size() > 0 ? component.getVideoMd5List().get(0) : "");
                                    diyAddBean.setType(component.getType());
                                    diyAddBean.setStyle(component.getStyle());
                                    diyAddBean.setExt(null);
                                    diyAddBean.setAssemblyComponentData(null);
                                    drawing_broad.addDecal(diyAddBean);
                                    // This reads whatever addDecal left selected and treats it as
                                    // the new decal, so the frame, mask and fill data below are
                                    // applied to that group.
                                    ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                    fillData(component, imageGroup);
                                    if (component.getExt() != null) {
                                        if (component.getExt().getBorderUrl() != null && !component.getExt().getBorderUrl().equals("")) {
                                            String url = component.getExt().getBorderUrl();
                                            // A border type of 0 draws a frame using the four
                                            // border insets; any other value applies the URL as a
                                            // mask. Neither runs unless the border URL is
                                            // non-empty.
                                            if (component.getExt().getBorderType() == 0) {
                                                setFrame(imageGroup, url, component.getExt().getStyle(), component.getExt().getBorderLeft(), component.getExt().getBorderTop(),
                                                        component.getExt().getBorderRight(), component.getExt().getBorderBottom());
                                            } else {
                                                setMask(imageGroup, url, component.getExt().getStyle());
                                            }
                                            drawing_broad.setFrameWH(component.getExt().getWidth(), component.getExt().getHeight());
                                        }
                                    }

                                    // In this branch there is never a photo URL, so the extracted
                                    // thumbnail is always uploaded.
                                    if (component.getPhotoUrls() == null || component.getPhotoUrls().size() == 0) {
                                        uploadVideoBitmap(imageGroup);
                                    }

                                    // Outside edit mode the selection is cleared after every add,
                                    // so no decal stays selected.
                                    if (!isEdit) {
                                        clearSel();
                                    }

                                    // 已加载的数量与组件数量相同时排序
                                    int coutFlag = drawing_broad.getmDecalImageGroupList().size();
                                    int arrayListSize = diyChlidPage.getComponents().size();
                                    if (coutFlag == arrayListSize) {
                                        drawing_broad.sort();
                                        // When editing a new page, the topmost decal after sorting
                                        // is selected and its buttons are shown.
                                        if (isEdit && childPageId < 0) {
                                            drawing_broad.setSelImage(drawing_broad.getmDecalImageGroupList().size() - 1);
                                            showBtn(drawing_broad.getselImageGroup().type);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                } else {
                    // Glide.with(this) ties the request to the activity lifecycle, so the callback
                    // does not fire after the activity is destroyed. DiskCacheStrategy.ALL caches
                    // both the source and the resized image.
                    Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            AssemblyComponentData assemblyComponentData = new AssemblyComponentData();
                            // Only video components that already have a photo carry the manaId and
                            // diyRule in AssemblyComponentData; the other branches pass null.
                            assemblyComponentData.setManaId(component.getManaId());
                            assemblyComponentData.setDiyRule(component.getDiyRule());
                            DiyAddBean diyAddBean = new DiyAddBean();
                            diyAddBean.setBitmap(drawing_broad.setImgSize(resource, component.getWidth(), component.getHeight()));
                            diyAddBean.setPicurl(component.getPhotoUrls().size() > 0 ? component.getPhotoUrls().get(0) : null);
                            diyAddBean.setVideourl(component.getVideoUrls().size() > 0 ? component.getVideoUrls().get(0) : null);
                            diyAddBean.setMd5Value(component.getVideoMd5List().size() > 0 ? component.getVideoMd5List().get(0) : "");
                            diyAddBean.setType(component.getType());
                            diyAddBean.setStyle(component.getStyle());
                            diyAddBean.setExt(null);
                            diyAddBean.setAssemblyComponentData(assemblyComponentData);
                            drawing_broad.addDecal(diyAddBean);
                            ImageGroup imageGroup = drawing_broad.getselImageGroup();
                            fillData(component, imageGroup);
                            if (component.getExt() != null) {
                                if (component.getExt().getBorderUrl() != null && !component.getExt().getBorderUrl().equals("")) {
                                    String url = component.getExt().getBorderUrl();
                                    if (component.getExt().getBorderType() == 0) {
                                        setFrame(imageGroup, url, component.getExt().getStyle(), component.getExt().getBorderLeft(), component.getExt().getBorderTop(),
                                                component.getExt().getBorderRight(), component.getExt().getBorderBottom());
                                    } else {
                                        setMask(imageGroup, url, component.getExt().getStyle());
                                    }
                                    drawing_broad.setFrameWH(component.getExt().getWidth(), component.getExt().getHeight());
                                }
                            }

                            if (component.getPhotoUrls() == null || component.getPhotoUrls().size() == 0) {
                                uploadVideoBitmap(imageGroup);
                            }

                            if (!isEdit) {
                                clearSel();
                            }

                            // 已加载的数量与组件数量相同时排序
                            int coutFlag = drawing_broad.getmDecalImageGroupList().size();
                            int arrayListSize = diyChlidPage.getComponents().size();
                            if (coutFlag == arrayListSize) {
                                drawing_broad.sort();
                                if (isEdit && childPageId < 0) {
                                    drawing_broad.setSelImage(drawing_broad.getmDecalImageGroupList().size() - 1);
                                    showBtn(drawing_broad.getselImageGroup().type);
                                }
                            }
                        }
                    });
                }
            } else if (component.getType() == 888) {
                readText(component);
            } else {
                // Non-video image components need at least one photo URL; get(0) throws on an
                // empty list.
                Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        DiyAddBean diyAddBean = new DiyAddBean();
                        diyAddBean.setBitmap(drawing_broad.setImgSize(resource, component.getWidth(), component.getHeight()));
                        diyAddBean.setPicurl(component.getPhotoUrls().get(0));
                        diyAddBean.setVideourl(null);
                        diyAddBean.setType(component.getType());
                        diyAddBean.setStyle(component.getStyle());
                        diyAddBean.setExt(null);
                        diyAddBean.setAssemblyComponentData(null);
                        drawing_broad.addDecal(diyAddBean);
                        ImageGroup imageGroup = drawing_broad.getselImageGroup();
                        // Only plain image components copy diyRule, z and cityId onto the group.
                        imageGroup.setDiyRule(component.getDiyRule());
                        imageGroup.setZ(component.getZ());
                        if (component.getExt() != null) {
                            imageGroup.setCityId(component.getExt().getCityId());
                        }
                        fillData(component, imageGroup);
                        if (component.getExt() != null) {
                            if (component.getExt().getBorderUrl() != null && !component.getExt().getBorderUrl().equals("")) {
                                String url = component.getExt().getBorderUrl();
                                if (component.getExt().getBorderType() == 0) {
                                    setFrame(imageGroup, url, component.getExt().getStyle(), component.getExt().getBorderLeft(), component.getExt().getBorderTop(),
                                            component.getExt().getBorderRight(), component.getExt().getBorderBottom());
                                } else {
                                    setMask(imageGroup, url, component.getExt().getStyle());
                                }
                                drawing_broad.setFrameWH(component.getExt().getWidth(), component.getExt().getHeight());
                            }
                        }
                        if (!isEdit) {
                            clearSel();
                        }

                        // 已加载的数量与组件数量相同时排序
                        int coutFlag = drawing_broad.getmDecalImageGroupList().size();
                        int arrayListSize = diyChlidPage.getComponents().size();
                        if (coutFlag == arrayListSize) {
                            drawing_broad.sort();
                            if (isEdit && childPageId < 0) {
                                drawing_broad.setSelImage(drawing_broad.getmDecalImageGroupList().size() - 1);
                                showBtn(drawing_broad.getselImageGroup().type);
                            } else {
                                int index = drawing_broad.getmDecalImageGroupList().indexOf(imageGroup);
                                drawing_broad.setSelImage(index);
                                ll_controller.setVisibility(View.VISIBLE);
                                showBtn(imageGroup.type);

                                // The current ext and text scale are kept only for type 888; other
                                // types clear the ext.
                                if (imageGroup.getType() == 888) {
                                    mCurrentArwenComponentExt = imageGroup.getArwenComponentExt();
                                    float[] value = new float[9];
                                    imageGroup.matrix.getValues(value);
                                    // Index 0 of an android.graphics.Matrix is MSCALE_X. With no
                                    // rotation it is the horizontal scale, e.g. 1.5 for a text
                                    // drawn at 150%. With rotation it also carries the cosine
                                    // term.
                                    mCurrentTxtScale = value[0];
                                } else {
                                    mCurrentArwenComponentExt = null;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

}
