package com.solreren.funcontrol.activity.arwen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.base.ToastUtils;
import com.solreren.bean.DiyAddBean;
import com.solreren.bean.DiyReplaceParamBean;
import com.solreren.bean.ImageGroup;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.video.trimmer.VideoTrimmerActivity;
import com.solreren.manager.JGEventManager;
import com.solreren.screen.socket.ArwenScreenDeviceManager;
import com.solreren.screen.socket.ArwenScreenMsgManager;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.LogUtil;
import com.solreren.uicommon.view.DecalView;
import com.solreren.uicommon.view.JGDrawingBoardPopu;
import com.wlf.mediapick.MediaPicker;
import com.wlf.mediapick.entity.MediaEntity;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {
    private LinearLayout ll_layer;
    private JGDrawingBoardPopu jgDrawingBoardPopu;
    private DecalView drawing_broad;
    private boolean isEdit;
    private boolean replaceing;
    private DiyChlidPage diyChlidPage;
    private int childPageId;
    private String from;
    private EditText title_edt;
    private boolean isOldArwen;
    private boolean normalExit;
    private int passTemplateId;
    private Timer timer;
    private final Handler handler;

    private void showAlphaPopu() {
        if (ImageUtil.isDestroy(this)) {
            return;
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.pupu_alpha_layout, null, false);
        RelativeLayout iv_close = inflate.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jgDrawingBoardPopu.dismiss();
            }
        });
        SeekBar sb_alpha = inflate.findViewById(R.id.sb_alpha);
        TextView seekBar_count = inflate.findViewById(R.id.seekBar_count);
        // The stored alpha is on a 0–255 scale and the seek bar shows a percentage: it is divided
        // by 255, rounded to two decimals, then scaled by 100. For example, 128 becomes 0.50196,
        // then "0.50", then 50.
        float current_alpha = (float) drawing_broad.getmDecalImageGroupList().get(drawing_broad.getSelImage()).getmAlpha() / 255;
        String s = new DecimalFormat("###.00").format(current_alpha);
        int alpha = (int) (Float.valueOf(s) * 100);
        sb_alpha.setProgress(alpha);
        seekBar_count.setText(alpha + "");
        sb_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value shown and applied is the progress plus 10. With the seek bar's default
                // minimum of 0, the alpha sent to the board never drops below 10.
                int newAlpha = progress + 10;
                seekBar_count.setText(newAlpha + "");
                drawing_broad.setAlpha(newAlpha);
                // The local board always changes. Only the selected component, wrapped in a
                // one-element page, is pushed to the screen, and only while it is connected.
                if (!ArwenScreenDeviceManager.getInstance().isConnect()) {
                    return;
                }
                    // The update carries only the selected component, so the rest of the screen's
                    // page is left untouched.
                    ArwenComponent assetCover = imageGroupToComponent(drawing_broad.getselImageGroup());
                    DiyChlidPage chlidPage = new DiyChlidPage();
                    List<ArwenComponent> components = new ArrayList<>();
                    components.add(assetCover);
                    chlidPage.setComponents(components);
                    ArwenScreenMsgManager.getInstance().sendUpateViewMsg(chlidPage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        jgDrawingBoardPopu.setView(inflate);
        jgDrawingBoardPopu.showAsDropDown(ll_layer);
    }

    @Override
    protected void onDestroy() {
        try {
            MediaPicker.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            // removeCallbacksAndMessages(null) below clears every pending message and runnable, so
            // nothing queued runs after the activity is gone.
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeCallbacksAndMessages(null);
        }

        if (jgDrawingBoardPopu != null && jgDrawingBoardPopu.isShowing()) {
            jgDrawingBoardPopu.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The screen is told about the exit only while it is connected.
        if (ArwenScreenDeviceManager.getInstance().isConnect()) {
            screenExit(false);
        }
        // The saved "diyJson" value is cleared only on a normal exit. Otherwise it is kept.
        if (normalExit) {
            SPUtils.put("diyJson", "");
        }
        if (timer != null) {
            timer.cancel();
        }
        // The base class is destroyed last, after the popup, EventBus and timer have been
        // released.
        super.onDestroy();
    }


    /**
     * Hides the green frame and title image without removing them, so the layout keeps their
     * space.
     */
    protected void inVisibleGreenFrame() {
        View content_frame = findViewById(R.id.content_frame);
        ImageView title_iv = findViewById(R.id.title_iv);
        content_frame.setVisibility(View.INVISIBLE);
        title_iv.setVisibility(View.INVISIBLE);
    }

    private void visibleGreenFrame() {
        View content_frame = findViewById(R.id.content_frame);
        ImageView title_iv = findViewById(R.id.title_iv);
        content_frame.setVisibility(View.VISIBLE);
        title_iv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result may carry null data, so the popup is closed and the data is
        // not read.
        if (resultCode != Activity.RESULT_OK) {
            if (jgDrawingBoardPopu.isShowing()) {
                jgDrawingBoardPopu.dismiss();
            }
            return;
        }
        // This runs on every successful result, before the request code is checked.
        MediaPicker.preload(this);
        if (requestCode == 51) {// 编辑图片
            String pictureUrl = data.getStringExtra("pictureUrl");
            if (pictureUrl == null) return;
            Glide.with(this).asBitmap().load(pictureUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    drawing_broad.getselImageGroup().setBitmap(resource);
                    drawing_broad.getselImageGroup().setPicUrl(pictureUrl);
                    ImageGroup selImageGroup = drawing_broad.getselImageGroup();
                    // The edited bitmap replaces the selection's picture, so its frame (type 0,
                    // with border insets) or its mask is applied again. The frame size is then
                    // restored.
                    if (selImageGroup.getFrameType() == 0) {
                        drawing_broad.setFrame(selImageGroup.getFrameBitmap(), selImageGroup.getFrameUrl(), selImageGroup, selImageGroup.getFrameStyle(), selImageGroup.getBorderLeft(), selImageGroup.getBorderTop(), selImageGroup.getBorderRight(), selImageGroup.getBorderBottom());
                    } else {
                        drawing_broad.setMask(selImageGroup.getFrameBitmap(), selImageGroup.getFrameUrl(), selImageGroup, selImageGroup.getFrameStyle());
                    }
                    drawing_broad.setFrameWH(selImageGroup.getFrameWidht(), selImageGroup.getFrameHight());
                    if (jgDrawingBoardPopu.isShowing()) {
                        jgDrawingBoardPopu.dismiss();
                    }
                    if (!ArwenScreenDeviceManager.getInstance().isConnect()) {
                        return;
                    }
                    ArwenComponent assetCover = imageGroupToComponent(drawing_broad.getselImageGroup());
                    DiyChlidPage chlidPage = new DiyChlidPage();
                    List<ArwenComponent> components = new ArrayList<>();
                    components.add(assetCover);
                    chlidPage.setComponents(components);
                    ArwenScreenMsgManager.getInstance().sendUpateViewMsg(chlidPage);
                }
            });
            return;
        }

        // This is the trimmer result for the launch with request code 66 below. The thumbnail is
        // read on the io thread and applied on the main thread.
        if (requestCode == 66) {//贴视频
            String videoUrl = data.getStringExtra("videoUrl");
            String md5Pass = data.getStringExtra("md5Pass");
            Observable.create(new ObservableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(ObservableEmitter<Bitmap> emitter) {
                    LogUtil.e("subscribe~~~~~~~~~~~~");
                    // RxJava 2 does not accept a null item. When no frame can be read, the stream
                    // ends in the empty onError, and nothing is added or replaced.
                    emitter.onNext(getVideoThumbnail(videoUrl));
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Bitmap bitmap) {
                    // In replace mode, the old board keeps the selected group's style and rule.
                    // Otherwise the video becomes a plain "localVideo" slot with an empty rule.
                    if (replaceing) { // 替换
                        if (isOldArwen) {
                            DiyReplaceParamBean bean = new DiyReplaceParamBean();
                            bean.setW(drawing_broad.getWidth());
                            bean.setH(drawing_broad.getHeight());
                            bean.setBitmap(bitmap);
                            bean.setUrl(videoUrl);
                            bean.setStyle(drawing_broad.getselImageGroup().getStyle());
                            bean.setRule(drawing_broad.getselImageGroup().getDiyRule());
                            bean.setMd5Value(md5Pass);
                            drawing_broad.replace(bean);
                            drawing_broad.invalidate();
                        } else {
                            DiyReplaceParamBean bean = new DiyReplaceParamBean();
                            bean.setW(drawing_broad.getWidth());
                            bean.setH(drawing_broad.getHeight());
                            bean.setBitmap(bitmap);
                            bean.setUrl(videoUrl);
                            bean.setStyle("localVideo");
                            bean.setRule("");
                            bean.setMd5Value(md5Pass);
                            drawing_broad.replace(bean);
                            if (jgDrawingBoardPopu.isShowing()) {
                                jgDrawingBoardPopu.dismiss();
                            }
                        }
                    } else {
                        // When not replacing, the video is added as a new type 4 decal, with no
                        // picture URL.
                        ToastUtils.showShort(getResources().getString(R.string.see_arwen));
                        DiyAddBean diyAddBean = new DiyAddBean();
                        diyAddBean.setBitmap(bitmap);
                        diyAddBean.setPicurl(null);
                        diyAddBean.setVideourl(videoUrl);
                        diyAddBean.setType(4);
                        diyAddBean.setStyle("localVideo");
                        diyAddBean.setExt(null);
                        diyAddBean.setAssemblyComponentData(null);
                        diyAddBean.setMd5Value(md5Pass);
                        drawing_broad.addDecal(diyAddBean);
                    }
                    // The selection is read only after the replace or add above has run, so the
                    // upload uses the group that now holds the video.
                    ImageGroup imageGroup = drawing_broad.getselImageGroup();
                    uploadVideoBitmap(imageGroup);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
            return;
        }

        // This branch does not return. Control falls through to the pictureUrl read below using
        // the picker's data, and stops there when that extra is absent.
        if (requestCode == 9982) {
            List<MediaEntity> results = MediaPicker.obtainMediaResults(data);
            if (results != null && results.size() > 0) {
                // Only the first picked item is used. Pictures go to clipping and return with code
                // 50, and videos go to trimming and return with code 66.
                String path = results.get(0).getPath();
                if (isPicture(path)) { // 图片
                    if (isOldArwen) {
                        if ("childrenAlbum".equals(diyChlidPage.getName())) {
                            AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), 50, 1);
                        } else if ("seaAlbum".equals(diyChlidPage.getName())) {
                            if (drawing_broad.getselImageGroup().getBitmapWidht() == drawing_broad.getselImageGroup().getBitmapHight()) {
                                AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), 50, 2);
                            } else {
                                AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), 50, 5);
                            }
                        } else if ("woodAlbum".equals(diyChlidPage.getName())) {
                            String name = drawing_broad.getselImageGroup().getName();
                            // "6" is tested before "1", "2" and "3". A name containing both "6"
                            // and "1" therefore takes the first clip mode.
                            if (name.contains("6")) {
                                AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), 50, 2);
                            } else if (name.contains("1") || name.contains("2") || name.contains("3")) {
                                AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), 50, 5);
                            } else {
                                AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), 50, 4);
                            }
                        } else if ("artAlbum".equals(diyChlidPage.getName())) {
                            AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), 50, 5);
                        } else if ("fullscreen".equals(diyChlidPage.getName())) {
                            AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), 50, 6);
                        }
                    } else {
                        AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), 50, 0);
                    }
                } else {// 视频
                    VideoTrimmerActivity.launcher(JGDrawingBoardActivity.this, path, 66);
                }
            }
        } else if (requestCode != 50) {
            return;
        }

        // 贴图片
        String pictureUrl = data.getStringExtra("pictureUrl");
        if (pictureUrl == null) return;
        Glide.with(this).asBitmap().load(pictureUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (replaceing) {
                    if (isOldArwen) {
                        // For the old board, the new image is scaled to the slot's current bitmap
                        // size. The group's frame and position are kept, and only the picture and
                        // its URL change.
                        drawing_broad.getselImageGroup().setBitmap(drawing_broad.setImgSize(resource, drawing_broad.getselImageGroup().getBitmapWidht(), drawing_broad.getselImageGroup().getBitmapHight()));
                        drawing_broad.getselImageGroup().setPicUrl(pictureUrl);
                        drawing_broad.invalidate();
                    } else {
                        DiyReplaceParamBean bean = new DiyReplaceParamBean();
                        bean.setW(drawing_broad.getWidth());
                        bean.setH(drawing_broad.getHeight());
                        bean.setBitmap(resource);
                        bean.setUrl(pictureUrl);
                        bean.setStyle("localPhoto");
                        bean.setRule("");
                        drawing_broad.replace(bean);
                        if (jgDrawingBoardPopu.isShowing()) {
                            jgDrawingBoardPopu.dismiss();
                        }
                    }
                } else {
                    // When not replacing, the clipped picture is added as a new type 3 decal.
                    DiyAddBean diyAddBean = new DiyAddBean();
                    diyAddBean.setBitmap(resource);
                    diyAddBean.setPicurl(pictureUrl);
                    diyAddBean.setVideourl(null);
                    diyAddBean.setType(3);
                    diyAddBean.setStyle("localPhoto");
                    diyAddBean.setExt(null);
                    diyAddBean.setAssemblyComponentData(null);
                    drawing_broad.addDecal(diyAddBean);
                }
            }
        });
    }

    protected boolean isPicture(String path) {
        // Only paths whose extension maps to a video MIME type count as video. Unknown extensions,
        // and paths without a dot, are treated as pictures.
        String type = path.substring(path.lastIndexOf(".") + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        if (mimeType != null && mimeType.contains("video")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取视频缩略图
     */
    private Bitmap getVideoThumbnail(String url) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // The overload taking a header map treats url as a URI string. An
            // IllegalArgumentException gives null. The retriever is always released, even when
            // getFrameAtTime fails.
            media.setDataSource(url, new HashMap());
            Bitmap bitmap = media.getFrameAtTime();
            return bitmap;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 进场动画
    private void executePlayAnimation() {
        // The event is sent only when the activity was opened with a non-empty origin.
        if (!TextUtils.isEmpty(from)) {
            JGEventManager.setSendUserEvent1039("" + passTemplateId);
        }

        ImageView title_iv = findViewById(R.id.title_iv);
        ImageView content_frame = findViewById(R.id.content_frame);
        visibleGreenFrame();
        // The intro animation runs only for a page that has not been saved yet (childPageId <= 0).
        // Otherwise editing is enabled at once and the green frames stay transparent.
        if (diyChlidPage != null && childPageId <= 0) {
            playAnimation(title_iv, false);
            playAnimation(content_frame, true);
        } else {
            drawing_broad.setHasTouch(true);
            title_iv.setAlpha(0);
            content_frame.setAlpha(0);
            isEdit = true;
            if (diyChlidPage == null) {
                // With no page at all, message 1 is posted after one second.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
        // The title becomes editable only after the entry setup above.
        title_edt.setFocusableInTouchMode(true);
        title_edt.setFocusable(true);
        creatTask();
    }

    /**
     * 进场透明动画
     */
    protected void playAnimation(ImageView imageView, boolean hideImageView) {
        if (imageView == null) return;
        // The animation fades 0 to 1 to 0 over 1000 ms and repeats once. It runs for 2 s in total
        // and ends fully transparent, and onAnimationEnd fires only after the repeat.
        ObjectAnimator key = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f, 0f);
        key.setDuration(1000);
        key.setRepeatCount(1);
        key.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isEdit = true;
                drawing_broad.setHasTouch(true);
                // Both frames are animated, so this listener runs twice. The last decal is
                // selected only when every page component has been loaded and childPageId is
                // strictly negative. A page with id 0 plays the animation but skips this
                // selection.
                if (drawing_broad.getmDecalImageGroupList().size() == diyChlidPage.getComponents().size() && isEdit && childPageId < 0) {
                    drawing_broad.setSelImage(drawing_broad.getmDecalImageGroupList().size() - 1);
                    if (drawing_broad.getselImageGroup() != null) {
                        showBtn(drawing_broad.getselImageGroup().type);
                    }
                }
            }
        });
        key.start();
    }
}
