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
 * Drawing board screen that rebuilds a saved page onto a DecalView. When isOldArwen is set, oldArt
 * and oldWood load each media item and add it as a decal. Otherwise they copy the saved media into
 * a bundled template and call newData. oldFull adds decals on both paths.
 */
public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {

    /**
     * The page being rebuilt. oldArt and oldWood replace it with a template-based copy when
     * isOldArwen is false.
     */
    private DiyChlidPage diyChlidPage;

    /**
     * Chooses the path taken by oldArt, oldWood and oldFull.
     */
    private boolean isOldArwen;

    private DecalView drawing_broad;

    /**
     * Rebuilds the art gallery page. Photo decals get frame border_1 with 58 on each side, and
     * selection is cleared once three decals exist.
     */
    private void oldArt() {
        if (isOldArwen) {
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                final ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().contains("photo")) {
                    // Components must carry a non-null video list. When it is empty the first
                    // photo URL is loaded, so the photo list must not be empty.
                    if (component.getVideoUrls().size() == 0) {

                        // The no-arg SimpleTarget asks Glide for the original size.
                        // Glide.with(this) ties the request to this activity, so a load still
                        // pending when it is destroyed never reaches the callback.
                        Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                DiyAddBean diyAddBean = new DiyAddBean();
                                // setImgSize receives 476 x 606, that is 952 x 0.5 and 1212 x 0.5.
                                diyAddBean.setBitmap(drawing_broad.setImgSize(resource, 952 * 0.5f, 1212 * 0.5f));
                                diyAddBean.setPicurl(component.getPhotoUrls().get(0));
                                diyAddBean.setVideourl(null);
                                diyAddBean.setType(0);
                                diyAddBean.setStyle(component.getStyle());
                                diyAddBean.setExt(null);

                                diyAddBean.setAssemblyComponentData(null);
                                drawing_broad.addDecal(diyAddBean);
                                // Name and data are set on the group DecalView reports as selected
                                // right after addDecal, so nothing may add or select a decal
                                // between these two calls.
                                ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                imageGroup.setName(component.getName());

                                fillData(component, imageGroup);
                                setFrame(imageGroup, "https://cdn.example/app/wall/diy/picture/B0984206-8DCB-4FE7-8AC4-03BD00343C25.png", "border_1", 58, 58, 58, 58);
                                // Glide callbacks finish in any order, so the decal count, not the
                                // loop index, decides when the last slot has arrived and selection
                                // can be cleared. A load that fails adds no decal, so the count
                                // then stays below 3 and this clear does not run.
                                if (drawing_broad.getmDecalImageGroupList().size() == 3) {
                                    clearSel();
                                }

                            }
                        });
                    } else {
                        // The video thumbnail is extracted off the main thread
                        Observable.create(new ObservableOnSubscribe<Bitmap>() {
                            @Override
                            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                                LogUtil.e("subscribe~~~~~~~~~~~~");

                                Bitmap videoThumbnail = getVideoThumbnail(component.getVideoUrls().get(0));
                                // RxJava 2 turns a null item into onError, which is empty here, so
                                // a thumbnail that cannot be read adds no decal for this slot.
                                emitter.onNext(videoThumbnail);
                                emitter.onComplete();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Bitmap>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Bitmap bitmap) {
                                        DiyAddBean diyAddBean = new DiyAddBean();
                                        diyAddBean.setBitmap(drawing_broad.setImgSize(bitmap, 952 * 0.5f, 1212 * 0.5f));
                                        diyAddBean.setPicurl(null);
                                        diyAddBean.setVideourl(component.getVideoUrls().get(0));
                                        diyAddBean.setType(0);
                                        diyAddBean.setStyle(component.getStyle());
                                        diyAddBean.setExt(null);
                                        diyAddBean.setAssemblyComponentData(null);
                                        drawing_broad.addDecal(diyAddBean);
                                        ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                        imageGroup.setName(component.getName());
                                        fillData(component, imageGroup);
                                        setFrame(imageGroup, "https://cdn.example/app/wall/diy/picture/B0984206-8DCB-4FE7-8AC4-03BD00343C25.png", "border_1", 58, 58, 58, 58);
                                        // uploadVideoBitmap runs only for video decals, after
                                        // fillData and setFrame have filled the group.
                                        uploadVideoBitmap(imageGroup);
                                        if (drawing_broad.getmDecalImageGroupList().size() == 3) {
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
            // Rebuild the page from the bundled template, moving the saved media into its slots
            String tmpArwenTemple = "艺术画廊";
            String json = getJson(tmpArwenTemple + ".json");
            // The template must hold at least three components, since slots 0 to 2 are indexed
            // directly.
            DiyChlidPage tmpDiyChlidPage = new Gson().fromJson(json, DiyChlidPage.class);
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                final ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().equals("photo_1")) {
                    // photo_1 goes to template slot 1 and photo_2 to slot 0. Only slot 0 receives
                    // video URLs, so a video saved on photo_1 or photo_3 is not carried over.
                    tmpDiyChlidPage.getComponents().get(1).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(1).setType(3);
                } else if (component.getName().equals("photo_2")) {
                    tmpDiyChlidPage.getComponents().get(0).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(0).setVideoUrls(component.getVideoUrls());
                    // Type 4 marks a slot holding video and type 3 one holding a photo, matching
                    // the localVideo and localPhoto decals built in oldFull. Unlike the isOldArwen
                    // path, a null video list is accepted here.
                    if (component.getVideoUrls() != null && component.getVideoUrls().size() > 0) {
                        tmpDiyChlidPage.getComponents().get(0).setType(4);
                    } else {
                        tmpDiyChlidPage.getComponents().get(0).setType(3);
                    }
                } else if (component.getName().equals("photo_3")) {
                    tmpDiyChlidPage.getComponents().get(2).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(2).setType(3);
                }
            }
            tmpDiyChlidPage.setChildPageId(diyChlidPage.getChildPageId());
            diyChlidPage = tmpDiyChlidPage;
            // Runs only after diyChlidPage points at the rebuilt page, so it sees the
            // template-based page rather than the saved one.
            newData();
        }
    }

    /**
     * Rebuilds the wood page: a fixed clock image plus framed photos (border_5, 72 on each side).
     * Selection is cleared once eight decals exist.
     */
    private void oldWood() {
        if (isOldArwen) {
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                final ArwenComponent component = diyChlidPage.getComponents().get(i);
                // The clock and photo checks are independent, so a name containing both words
                // would add two decals.
                if (component.getName().contains("clock")) {
                    Glide.with(this).asBitmap().load("https://cdn.example/app/wall/diy/picture/0592C59E-6175-4D40-BE9D-7AD9009F0E69.png").diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            DiyAddBean diyAddBean = new DiyAddBean();
                            // The fixed clock image goes to setImgSize at 452 x 547 (904 x 0.5,
                            // 1094 x 0.5) and gets no frame.
                            diyAddBean.setBitmap(drawing_broad.setImgSize(resource, 904f * 0.5f, 1094 * 0.5f));
                            diyAddBean.setPicurl("https://cdn.example/app/wall/diy/picture/0592C59E-6175-4D40-BE9D-7AD9009F0E69.png");
                            diyAddBean.setVideourl(null);
                            diyAddBean.setType(0);
                            diyAddBean.setStyle(component.getStyle());
                            diyAddBean.setExt(null);
                            diyAddBean.setAssemblyComponentData(null);
                            drawing_broad.addDecal(diyAddBean);
                            ImageGroup imageGroup = drawing_broad.getselImageGroup();
                            imageGroup.setName(component.getName());
                            fillData(component, imageGroup);
                            // The clock and photo callbacks share this threshold of 8, so
                            // whichever of them lands last clears the selection.
                            if (drawing_broad.getmDecalImageGroupList().size() == 8) {
                                clearSel();
                            }

                        }
                    });
                }

                if (component.getName().contains("photo")) {
                    if (component.getVideoUrls().size() == 0) {

                        Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                DiyAddBean diyAddBean = new DiyAddBean();
                                // Photos on this page use 335 x 462 (670 x 0.5, 924 x 0.5),
                                // smaller than the 476 x 606 used in oldArt.
                                diyAddBean.setBitmap(drawing_broad.setImgSize(resource, 670 * 0.5f, 924f * 0.5f));
                                diyAddBean.setPicurl(component.getPhotoUrls().get(0));
                                diyAddBean.setVideourl(null);
                                diyAddBean.setType(0);
                                diyAddBean.setStyle(component.getStyle());
                                diyAddBean.setExt(null);
                                diyAddBean.setAssemblyComponentData(null);
                                drawing_broad.addDecal(diyAddBean);
                                ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                imageGroup.setName(component.getName());
                                fillData(component, imageGroup);
                                setFrame(imageGroup, "https://cdn.example/app/wall/diy/picture/802C34FF-D410-48C0-BB50-7BD553ABFC46.png", "border_5", 72, 72, 72, 72);
                                if (drawing_broad.getmDecalImageGroupList().size() == 8) {
                                    clearSel();
                                }


                            }
                        });
                    } else {
                        // Thumbnail extraction runs on the io scheduler. The decal is built on the
                        // main thread, where Android views must be touched.
                        Observable.create(new ObservableOnSubscribe<Bitmap>() {
                            @Override
                            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                                LogUtil.e("subscribe~~~~~~~~~~~~");

                                Bitmap videoThumbnail = getVideoThumbnail(component.getVideoUrls().get(0));
                                emitter.onNext(videoThumbnail);
                                emitter.onComplete();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Bitmap>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Bitmap bitmap) {
                                        DiyAddBean diyAddBean = new DiyAddBean();
                                        diyAddBean.setBitmap(drawing_broad.setImgSize(bitmap, 670 * 0.5f, 924f * 0.5f));
                                        diyAddBean.setPicurl(null);
                                        diyAddBean.setVideourl(component.getVideoUrls().get(0));
                                        diyAddBean.setType(0);
                                        diyAddBean.setStyle(component.getStyle());
                                        diyAddBean.setExt(null);
                                        diyAddBean.setAssemblyComponentData(null);
                                        drawing_broad.addDecal(diyAddBean);
                                        ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                        imageGroup.setName(component.getName());
                                        fillData(component, imageGroup);
                                        setFrame(imageGroup, "https://cdn.example/app/wall/diy/picture/802C34FF-D410-48C0-BB50-7BD553ABFC46.png", "border_5", 72, 72, 72, 72);
                                        uploadVideoBitmap(imageGroup);
                                        if (drawing_broad.getmDecalImageGroupList().size() == 8) {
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
            // Rebuild the page from the bundled template, moving the saved media into its slots
            String tmpArwenTemple = "清新木纹";
            String json = getJson(tmpArwenTemple + ".json");
            // The template must hold at least eight components. Slots 0 and 2 to 7 take photo_1 to
            // photo_7, and slot 1 is indexed after the loop.
            DiyChlidPage tmpDiyChlidPage = new Gson().fromJson(json, DiyChlidPage.class);
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                final ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().equals("photo_1")) {
                    // Only photo_1 may bring video URLs into this template. The other photos copy
                    // their photo URLs alone.
                    tmpDiyChlidPage.getComponents().get(0).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(0).setVideoUrls(component.getVideoUrls());
                    if (component.getVideoUrls() != null && component.getVideoUrls().size() > 0) {
                        tmpDiyChlidPage.getComponents().get(0).setType(4);
                    } else {
                        tmpDiyChlidPage.getComponents().get(0).setType(3);
                    }
                } else if (component.getName().equals("photo_2")) {
                    tmpDiyChlidPage.getComponents().get(2).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(2).setType(3);
                } else if (component.getName().equals("photo_3")) {
                    tmpDiyChlidPage.getComponents().get(3).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(3).setType(3);
                } else if (component.getName().equals("photo_4")) {
                    tmpDiyChlidPage.getComponents().get(4).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(4).setType(3);
                } else if (component.getName().equals("photo_5")) {
                    tmpDiyChlidPage.getComponents().get(5).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(5).setType(3);
                } else if (component.getName().equals("photo_6")) {
                    tmpDiyChlidPage.getComponents().get(6).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(6).setType(3);
                } else if (component.getName().equals("photo_7")) {
                    tmpDiyChlidPage.getComponents().get(7).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(7).setType(3);
                }
            }
            // Slot 1 receives no saved media. It is always set to type 2 once the loop is done.
            tmpDiyChlidPage.getComponents().get(1).setType(2);
            tmpDiyChlidPage.setChildPageId(diyChlidPage.getChildPageId());
            diyChlidPage = tmpDiyChlidPage;
            newData();
        }


    }

    /**
     * Adds every component as an unframed decal, with no scaling through setImgSize.
     */
    private void oldFull() {
        // The test is inverted here: the branch for isOldArwen false comes first, unlike in oldArt
        // and oldWood.
        if (!isOldArwen) {
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                final ArwenComponent component = diyChlidPage.getComponents().get(i);
                // There is no name filter, so every component becomes a decal. Each needs a
                // non-null video list and, when that list is empty, at least one photo URL.
                if (component.getVideoUrls().size() == 0) {
                    Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            DiyAddBean diyAddBean = new DiyAddBean();
                            diyAddBean.setBitmap(resource);
                            diyAddBean.setPicurl(component.getPhotoUrls().get(0));
                            diyAddBean.setVideourl(null);
                            // These decals use type 3 with style "localPhoto" for photos and type
                            // 4 with "localVideo" for videos. They take the bitmap at the size
                            // Glide delivers and get no name.
                            diyAddBean.setType(3);
                            diyAddBean.setStyle("localPhoto");
                            diyAddBean.setExt(null);
                            diyAddBean.setAssemblyComponentData(null);
                            drawing_broad.addDecal(diyAddBean);
                            ImageGroup imageGroup = drawing_broad.getselImageGroup();
                            fillData(component, imageGroup);
                            // Selection is cleared after every decal here, not at a count
                            // threshold.
                            clearSel();
                        }
                    });
                } else {
                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                            
                            Bitmap videoThumbnail = getVideoThumbnail(component.getVideoUrls().get(0));
                            emitter.onNext(videoThumbnail);
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Bitmap>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bitmap bitmap) {
                                    DiyAddBean diyAddBean = new DiyAddBean();
                                    diyAddBean.setBitmap(bitmap);
                                    diyAddBean.setPicurl(null);
                                    diyAddBean.setVideourl(component.getVideoUrls().get(0));
                                    diyAddBean.setType(4);
                                    diyAddBean.setStyle("localVideo");
                                    diyAddBean.setExt(null);
                                    diyAddBean.setAssemblyComponentData(null);
                                    drawing_broad.addDecal(diyAddBean);
                                    ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                    fillData(component, imageGroup);
                                    uploadVideoBitmap(imageGroup);
                                    clearSel();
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
        } else {
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                final ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getVideoUrls().size() == 0) {

                    Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            DiyAddBean diyAddBean = new DiyAddBean();
                            diyAddBean.setBitmap(resource);
                            diyAddBean.setPicurl(component.getPhotoUrls().get(0));
                            diyAddBean.setVideourl(null);
                            // On this path photos and videos both keep type 0. The style
                            // "full_screen" and the component name set below distinguish them.
                            diyAddBean.setType(0);
                            diyAddBean.setStyle("full_screen");
                            diyAddBean.setExt(null);
                            diyAddBean.setAssemblyComponentData(null);
                            drawing_broad.addDecal(diyAddBean);
                            ImageGroup imageGroup = drawing_broad.getselImageGroup();
                            imageGroup.setName(component.getName());
                            fillData(component, imageGroup);

                            clearSel();

                        }
                    });
                } else {
                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                            Bitmap videoThumbnail = getVideoThumbnail(component.getVideoUrls().get(0));
                            emitter.onNext(videoThumbnail);
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Bitmap>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bitmap bitmap) {
                                    DiyAddBean diyAddBean = new DiyAddBean();
                                    diyAddBean.setBitmap(bitmap);
                                    diyAddBean.setPicurl(null);
                                    diyAddBean.setVideourl(component.getVideoUrls().get(0));
                                    diyAddBean.setType(0);
                                    diyAddBean.setStyle("full_screen");
                                    diyAddBean.setExt(null);
                                    diyAddBean.setAssemblyComponentData(null);
                                    drawing_broad.addDecal(diyAddBean);
                                    ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                    imageGroup.setName(component.getName());
                                    fillData(component, imageGroup);
                                    uploadVideoBitmap(imageGroup);
                                    clearSel();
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

    }

}
