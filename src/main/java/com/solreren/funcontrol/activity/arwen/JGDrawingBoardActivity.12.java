package com.solreren.funcontrol.activity.arwen;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.bean.DiyAddBean;
import com.solreren.bean.ImageGroup;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.LogUtil;
import com.solreren.uicommon.view.DecalView;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Hosts the DecalView canvas and turns stored page components into decals on it.
 */
public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {

    private DecalView drawing_broad;

    private boolean isOldArwen;

    private boolean isUpdateData;

    private DiyChlidPage diyChlidPage;

    /**
     * 设置边框
     */
    private void setFrame(ImageGroup imageGroup, String url, String borderType, int top, int bottom, int left, int right) {
        // Glide refuses to start a load for a destroyed activity, so the request is skipped once
        // the activity is gone.
        if (ImageUtil.isDestroy(JGDrawingBoardActivity.this)) {
            return;
        }
        Glide.with(this).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The bitmap arrives on the main thread after the load finishes, so the frame is
                // applied to the group captured when the request was made, not to whatever is
                // selected by then.
                drawing_broad.setFrame(resource, url,imageGroup, borderType, top, bottom, left, right);

                if (isUpdateData) {
                    return;
                }
                isUpdateData = false;

            }
        });
    }

    /**
     * 设置蒙版
     */
    private void setMask(ImageGroup imageGroup, String url, String style) {

        // The catch covers only exceptions thrown while the request is being started. Failures
        // inside onResourceReady are not caught here.
        try {
            if (ImageUtil.isDestroy(JGDrawingBoardActivity.this)) {
                return;
            }
            Glide.with(this).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // The mask is applied to the captured group, even if another decal has become
                    // selected since the request started.
                    drawing_broad.setMask(resource, url, imageGroup,style);
                    if (isUpdateData) {
                        return;
                    }
                    isUpdateData = false;

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Rebuilds the children page. For an old-format page each component is loaded and added to the
     * canvas as a decal. Otherwise the old photos and videos are moved into the children template
     * and the page is rebuilt with newData().
     */
    private void oldChildren() {
        if (isOldArwen) {
            // The name and style checks below are separate ifs, not else-if, so one component can
            // add more than one decal if it matches several.
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().contains("photo")) {

                    // getVideoUrls() must be non-null here. An empty list is treated as a photo,
                    // and the photo branch then needs at least one photo URL or get(0) throws.
                    if (component.getVideoUrls().size() == 0) {
                        Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                DiyAddBean addBean = new DiyAddBean();
                                // Old-format photos are scaled to a fixed 411x411 before being
                                // placed on the canvas.
                                addBean.setBitmap(drawing_broad.setImgSize(resource, 411f, 411f));
                                addBean.setPicurl(component.getPhotoUrls().get(0));
                                addBean.setVideourl(null);
                                addBean.setType(0);
                                addBean.setStyle(component.getStyle());
                                addBean.setExt(null);
                                addBean.setAssemblyComponentData(null);
                                // Every callback takes the selected group right after addDecal as
                                // the decal it just added. This holds because all Glide callbacks
                                // and onNext run one at a time on the main thread, so no other
                                // decal can be added in between.
                                drawing_broad.addDecal(addBean);
                                ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                imageGroup.setName(component.getName());
                                fillData(component, imageGroup);

                                // Loads finish in any order, so whichever callback brings the
                                // decal list to exactly 12 clears the selection. If fewer decals
                                // ever arrive, selection stays on the last one added.
                                if (drawing_broad.getmDecalImageGroupList().size() == 12) {
                                    clearSel();
                                }
                            }

                        });
                    }else {
                        // 视频缩略图在 io 线程生成，主线程添加到画布
                        Observable.create(new ObservableOnSubscribe<Bitmap>() {
                            @Override
                            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                                LogUtil.e("subscribe~~~~~~~~~~~~");
                                // If getVideoThumbnail throws or returns null, RxJava 2 routes it
                                // to onError, which does nothing. That video then gets no decal,
                                // and the count of 12 is never reached.
                                emitter.onNext(getVideoThumbnail(component.getVideoUrls().get(0)));
                                emitter.onComplete();
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Bitmap>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(Bitmap value) {

                                        DiyAddBean addBean = new DiyAddBean();
                                        addBean.setBitmap(drawing_broad.setImgSize(value, 411f, 411f));
                                        addBean.setPicurl(null);
                                        addBean.setVideourl(component.getVideoUrls().get(0));
                                        addBean.setType(0);
                                        addBean.setStyle(component.getStyle());
                                        addBean.setExt(null);
                                        addBean.setAssemblyComponentData(null);
                                        drawing_broad.addDecal(addBean);
                                        ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                        imageGroup.setName(component.getName());
                                        fillData(component, imageGroup);
                                        String url = "https://cdn.example/app/wall/diy/picture/F6D9CEDE-CFE0-4919-A03E-266EB12DF270.png";
                                        String borderType = "border_2";
                                        // The video decal gets a mask on top of its thumbnail. Its
                                        // bitmap loads separately and may arrive after later
                                        // decals were added.
                                        setMask(imageGroup, url, borderType);
                                        // Only video decals go through uploadVideoBitmap. Photo
                                        // decals keep their source URL instead.
                                        uploadVideoBitmap(imageGroup);
                                        if (drawing_broad.getmDecalImageGroupList().size() == 12) {
                                            clearSel();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    }
                   
                }
                if (component.getName().contains("star")) {
                    // Star components always use the same fixed image at 260x260, whatever photo
                    // URLs the component holds.
                    Glide.with(this).asBitmap().load("http://images.example/03BVvu4590CN02wj0bnQcNBq.png").diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            DiyAddBean addBean = new DiyAddBean();
                            addBean.setBitmap(drawing_broad.setImgSize(resource, 260f, 260f));
                            addBean.setPicurl("http://images.example/03BVvu4590CN02wj0bnQcNBq.png");
                            addBean.setVideourl(null);
                            addBean.setType(0);
                            addBean.setStyle(component.getStyle());
                            addBean.setExt(null);
                            addBean.setAssemblyComponentData(null);
                            drawing_broad.addDecal(addBean);
                            ImageGroup imageGroup = drawing_broad.getselImageGroup();
                            imageGroup.setName(component.getName());
                            fillData(component, imageGroup);

                            if (drawing_broad.getmDecalImageGroupList().size() == 12) {
                                clearSel();
                            }
                        }

                    });
                }
                // This one checks the style, not the name, so a component named like a photo but
                // styled childClock also gets a clock decal.
                if (component.getStyle().contains("childClock")) {
                    String url = "https://cdn.example/app/wall/diy/picture/D6B21362-CAFE-4E5A-BBD5-C8FB7177D8BD.png";
                    Glide.with(this).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            DiyAddBean addBean = new DiyAddBean();
                            addBean.setBitmap(drawing_broad.setImgSize(resource, 253f, 168f));
                            addBean.setPicurl(url);
                            addBean.setVideourl(null);
                            addBean.setType(0);
                            addBean.setStyle(component.getStyle());
                            addBean.setExt(null);
                            addBean.setAssemblyComponentData(null);
                            drawing_broad.addDecal(addBean);
                            ImageGroup imageGroup = drawing_broad.getselImageGroup();
                            imageGroup.setName(component.getName());
                            fillData(component, imageGroup);
                            if (drawing_broad.getmDecalImageGroupList().size() == 12) {
                                clearSel();
                            }
                        }

                    });
                }
                if (component.getName().contains("child_text")) {
                    String url = "https://cdn.example/app/wall/diy/picture/BB5497B9-979B-4B16-A341-262D1868DDBB.png";
                    // No disk cache strategy is set here, so Glide's default caching applies to
                    // this image.
                    Glide.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            DiyAddBean addBean = new DiyAddBean();
                            addBean.setBitmap(drawing_broad.setImgSize(resource, 283f, 153f));
                            addBean.setPicurl(url);
                            addBean.setVideourl(null);
                            addBean.setType(0);
                            addBean.setStyle(component.getStyle());
                            addBean.setExt(null);
                            addBean.setAssemblyComponentData(null);
                            drawing_broad.addDecal(addBean);
                            ImageGroup imageGroup = drawing_broad.getselImageGroup();
                            imageGroup.setName(component.getName());
                            fillData(component, imageGroup);
                            if (drawing_broad.getmDecalImageGroupList().size() == 12) {
                                clearSel();
                            }

                        }

                    });
                }
            }
        } else {
            // 把旧页面的照片/视频套入模板，生成新页面
            String json = getJson("儿童相册.json");
            Gson gson = new Gson();
            // Gson returns null for null input, so a missing template makes the next lines throw.
            // The template must hold at least 13 components, because indices 0 to 12 are used.
            DiyChlidPage newDiyChlidPage = gson.fromJson(json, DiyChlidPage.class);


            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                ArwenComponent component = diyChlidPage.getComponents().get(i);
                // Names must match exactly. photo_1, photo_2 and photo_3 go to template slots 10,
                // 11 and 12. Only photo_4, in slot 0, carries videos. Other component names are
                // dropped.
                if (component.getName().equals("photo_1")) {
                    newDiyChlidPage.getComponents().get(10).setPhotoUrls(component.getPhotoUrls());
                    newDiyChlidPage.getComponents().get(10).setType(3);
                } else if (component.getName().equals("photo_2")) {
                    newDiyChlidPage.getComponents().get(11).setPhotoUrls(component.getPhotoUrls());
                    newDiyChlidPage.getComponents().get(11).setType(3);
                } else if (component.getName().equals("photo_3")) {
                    newDiyChlidPage.getComponents().get(12).setPhotoUrls(component.getPhotoUrls());
                    newDiyChlidPage.getComponents().get(12).setType(3);
                } else if (component.getName().equals("photo_4")) {
                    newDiyChlidPage.getComponents().get(0).setPhotoUrls(component.getPhotoUrls());
                    newDiyChlidPage.getComponents().get(0).setVideoUrls(component.getVideoUrls());
                    // Type 4 marks a slot that holds a video and type 3 one that holds only
                    // photos. A null or empty video list counts as photo-only.
                    if (component.getVideoUrls() != null && component.getVideoUrls().size() > 0) {
                        newDiyChlidPage.getComponents().get(0).setType(4);
                    } else {
                        newDiyChlidPage.getComponents().get(0).setType(3);
                    }
                }
            }

            // The remaining slots get fixed types by position: 1 to 7 get 5, 8 gets 6 and 9 gets
            // 2. These depend on the component order in the template file.
            newDiyChlidPage.getComponents().get(1).setType(5);
            newDiyChlidPage.getComponents().get(2).setType(5);
            newDiyChlidPage.getComponents().get(3).setType(5);
            newDiyChlidPage.getComponents().get(4).setType(5);
            newDiyChlidPage.getComponents().get(5).setType(5);
            newDiyChlidPage.getComponents().get(6).setType(5);
            newDiyChlidPage.getComponents().get(7).setType(5);
            newDiyChlidPage.getComponents().get(8).setType(6);
            newDiyChlidPage.getComponents().get(9).setType(2);

            // The new page keeps the old child page id, so it stands in for the old page instead
            // of adding a second one.
            newDiyChlidPage.setChildPageId(diyChlidPage.getChildPageId());
            // diyChlidPage is swapped before newData() runs, so anything newData reads from the
            // field is the migrated page.
            diyChlidPage = newDiyChlidPage;
            newData();

        }

    }

    /**
     * Rebuilds the sea page with the same two paths as oldChildren. In the old-format path every
     * photo and video decal also gets a frame.
     */
    private void oldSea() {

        if (isOldArwen) {
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().contains("photo")) {

                    if (component.getVideoUrls().size() == 0) {
                        Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                // photo_2 is the large slot, scaled to 614x809. Every other photo
                                // is scaled to 450x450.
                                if (component.getName().contains("photo_2")) {
                                    DiyAddBean addBean = new DiyAddBean();
                                    addBean.setBitmap(drawing_broad.setImgSize(resource, 614f, 809f));
                                    addBean.setPicurl(component.getPhotoUrls().get(0));
                                    addBean.setVideourl(null);
                                    addBean.setType(0);
                                    addBean.setStyle(component.getStyle());
                                    addBean.setExt(null);
                                    addBean.setAssemblyComponentData(null);
                                    drawing_broad.addDecal(addBean);
                                } else {
                                    DiyAddBean addBean = new DiyAddBean();
                                    addBean.setBitmap(drawing_broad.setImgSize(resource, 450f, 450f));
                                    addBean.setPicurl(component.getPhotoUrls().get(0));
                                    addBean.setVideourl(null);
                                    addBean.setType(0);
                                    addBean.setStyle(component.getStyle());
                                    addBean.setExt(null);
                                    addBean.setAssemblyComponentData(null);
                                    drawing_broad.addDecal(addBean);
                                }
                                ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                imageGroup.setName(component.getName());
                                fillData(component, imageGroup);
                                String url = "https://cdn.example/app/wall/diy/picture/1E385D01-6142-4B45-AFF7-BA60D9C6B616.png";
                                String borderType = "border_3";
                                // Insets are passed as top, bottom, left, right. The frame is
                                // loaded separately and applied to this group whenever its bitmap
                                // arrives.
                                setFrame(imageGroup, url, borderType, 82, 82, 82, 82);
                                // Same count rule as the children page, but this page is
                                // considered complete at 5 decals.
                                if (drawing_broad.getmDecalImageGroupList().size() == 5) {
                                    clearSel();
                                }
                            }

                        });
                    } else {
                        // 视频缩略图在 io 线程生成，主线程添加到画布
                        Observable.create(new ObservableOnSubscribe<Bitmap>() {
                            @Override
                            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                                LogUtil.e("subscribe~~~~~~~~~~~~");
                                emitter.onNext(getVideoThumbnail(component.getVideoUrls().get(0)));
                                emitter.onComplete();
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Bitmap>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(Bitmap value) {

                                        DiyAddBean addBean = new DiyAddBean();
                                        // Video decals here use the large 614x809 size and type 4,
                                        // with a thinner 24-pixel frame than the photo frames.
                                        addBean.setBitmap(drawing_broad.setImgSize(value, 614f, 809f));
                                        addBean.setPicurl(null);
                                        addBean.setVideourl(component.getVideoUrls().get(0));
                                        addBean.setType(4);
                                        addBean.setStyle(component.getStyle());
                                        addBean.setExt(null);
                                        addBean.setAssemblyComponentData(null);
                                        drawing_broad.addDecal(addBean);
                                        ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                        imageGroup.setName(component.getName());
                                        fillData(component, imageGroup);
                                        String url = "https://cdn.example/app/wall/diy/picture/5217560F-FAF8-41F4-AFB2-6CCC1345927F.png";
                                        String borderType = "border_4";
                                        setFrame(imageGroup, url, borderType, 24, 24, 24, 24);
                                        uploadVideoBitmap(imageGroup);
                                        if (drawing_broad.getmDecalImageGroupList().size() == 5) {
                                            clearSel();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    }
                }

            }
        } else {
            // 把旧页面的照片/视频套入模板，生成新页面
            String json = getJson("平静的海.json");
            Gson gson = new Gson();
            DiyChlidPage newDiyChlidPage = gson.fromJson(json, DiyChlidPage.class);

            // photo_2 maps to slot 0 and may carry videos. photo_1 maps to slot 1, and photo_3 to
            // photo_5 map to slots 2 to 4. The template therefore needs at least 5 components.
            // Unlike the children page, no other slot types are set here.
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().equals("photo_1")) {
                    newDiyChlidPage.getComponents().get(1).setPhotoUrls(component.getPhotoUrls());
                    newDiyChlidPage.getComponents().get(1).setType(3);
                } else if (component.getName().equals("photo_2")) {
                    newDiyChlidPage.getComponents().get(0).setPhotoUrls(component.getPhotoUrls());
                    newDiyChlidPage.getComponents().get(0).setVideoUrls(component.getVideoUrls());
                    if (component.getVideoUrls() != null && component.getVideoUrls().size() > 0) {
                        newDiyChlidPage.getComponents().get(0).setType(4);
                    } else {
                        newDiyChlidPage.getComponents().get(0).setType(3);
                    }
                } else if (component.getName().equals("photo_3")) {
                    newDiyChlidPage.getComponents().get(2).setPhotoUrls(component.getPhotoUrls());
                    newDiyChlidPage.getComponents().get(2).setType(3);
                } else if (component.getName().equals("photo_4")) {
                    newDiyChlidPage.getComponents().get(3).setPhotoUrls(component.getPhotoUrls());
                    newDiyChlidPage.getComponents().get(3).setType(3);
                } else if (component.getName().equals("photo_5")) {
                    newDiyChlidPage.getComponents().get(4).setPhotoUrls(component.getPhotoUrls());
                    newDiyChlidPage.getComponents().get(4).setType(3);
                }
            }
            newDiyChlidPage.setChildPageId(diyChlidPage.getChildPageId());
            diyChlidPage = newDiyChlidPage;
            newData();

        }
    }

}
