/*
 * Runs the editing screen for a five-slot album layout: a middle slot that holds either a video or
 * a photo, and four slots that hold photos only. onInitView finds the views and builds
 * mUnionViewMap, which links each slot layout to its selection frame and its image. updateUI fills
 * the slots from mDiyChlidPage. Tapping a slot sets mSelectedFrame, which later decides whether
 * the picker, the crop request and the component update apply to the middle slot or to a photo
 * slot. Picked media return through onActivityResult as a crop or trim step, and their paths are
 * written into the matching ArwenComponent. Saving snapshots the composed layout, uploads it, and
 * adds or updates the page before returning to DIYManagerActivity.
 */
package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norbelor.jgupload.OOSUpload;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.base.ToastUtils;
import com.solreren.base.ViewUtil;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.video.trimmer.VideoTrimmerActivity;
import com.solreren.manager.JGEventManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.wlf.mediapick.MediaPicker;
import com.wlf.mediapick.entity.MediaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeaAlbumActivity extends DiyAlbumActivity implements View.OnClickListener {

    /**
     * Request code for the image crop screen; a picture result with this code is read from the
     * "pictureUrl" extra.
     */
    private static final int REQ_CLIP_AVATAR = 50;
    /**
     * Request code for the video trimmer, which returns the "videoUrl" and "outputVideoFile"
     * extras.
     */
    private static final int REQ_VIDEO_TRIMMER = 66;

    private ImageView sea1_iv, sea2_iv, sea3_iv, sea4_iv, sea5_iv, iv_BackArrow;
    private RelativeLayout sea1_layout, sea2_layout, sea3_layout, sea4_layout, sea5_layout;
    private ImageView frame1, frame2, frame3, frame4, frame5;
    private LinearLayout mReplaceLL;
    private TextView mEditTv;
    private TextView mDeleteTv;

    /**
     * The slot layout that is currently selected, or null when nothing is selected. When it equals
     * sea2_layout, the picker is opened with 2 instead of 0 and the result goes to the "photo_2"
     * component.
     */
    private View mSelectedFrame;
    private List<ImageView> mImageList = new ArrayList<>();
    /**
     * Maps each slot layout to a two-element list: index 0 is the frame shown when the slot is
     * selected, and index 1 is the image that receives a picked picture.
     */
    private Map<View, List<ImageView>> mUnionViewMap = new HashMap<>();

    /**
     * Set when editing starts, so the save click can report how many whole seconds the edit took.
     */
    private long beginTime;
    private boolean isArwenSupport;
    private boolean bConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the title field visible above the keyboard without resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // updateUI dereferences mTitle and the slot views, so onInitView must already have run by
        // this point.
        updateUI(mDiyChlidPage);
        JGEventManager.setSendUserEvent1038(getResources().getString(R.string.sea));
    }


    @Override
    protected void onInitView() {
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_white);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.root_layout).setOnClickListener(this);

        mContentVd = findViewById(R.id.sea2_tv);
        mEditTv = findViewById(R.id.edit_works);
        mDeleteTv = findViewById(R.id.delete_works);
        mReplaceFL = findViewById(R.id.replace_fl);
        mReplaceLL = findViewById(R.id.replace);

        frame1 = findViewById(R.id.frame1);
        frame2 = findViewById(R.id.frame2);
        frame3 = findViewById(R.id.frame3);
        frame4 = findViewById(R.id.frame4);
        frame5 = findViewById(R.id.frame5);

        sea1_iv = findViewById(R.id.sea1_iv);
        sea2_iv = findViewById(R.id.sea2_iv);
        sea3_iv = findViewById(R.id.sea3_iv);
        sea4_iv = findViewById(R.id.sea4_iv);
        sea5_iv = findViewById(R.id.sea5_iv);

        mImageList.add(frame1);
        mImageList.add(frame2);
        mImageList.add(frame3);
        mImageList.add(frame4);
        mImageList.add(frame5);

        final RelativeLayout layout = findViewById(R.id.all_image);
        sea1_layout = findViewById(R.id.sea1_layout);
        sea2_layout = findViewById(R.id.sea2_layout);

        // The middle slot is a third of the screen wide and 4/3 as tall, and the container is 4/7
        // of the screen high, all with integer division. For example, with a width of 1080 the
        // slot is 360 by 480 and the container is 1080 by 616, because 1080 / 7 = 154 and 154 * 4
        // = 616.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int unionViewWidth = screenWidth / 3;
        int unionViewHeight = unionViewWidth / 3 * 4;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(unionViewWidth, unionViewHeight);
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_17), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth / 7 * 4);
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_29), 0, 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        layout.setLayoutParams(params);
        sea2_layout.setLayoutParams(layoutParams);

        sea3_layout = findViewById(R.id.sea3_layout);
        sea4_layout = findViewById(R.id.sea4_layout);
        sea5_layout = findViewById(R.id.sea5_layout);

        sea1_layout.setOnClickListener(this);
        sea2_layout.setOnClickListener(this);
        sea3_layout.setOnClickListener(this);
        sea4_layout.setOnClickListener(this);
        sea5_layout.setOnClickListener(this);

        // This replaces the empty map created at the field. It has to be built after the frames
        // and images above are found, because the lists hold those view references.
        mUnionViewMap = new HashMap<View, List<ImageView>>() {
            {
                put(sea1_layout, Arrays.asList(frame1, sea1_iv));
                put(sea2_layout, Arrays.asList(frame2, sea2_iv));
                put(sea3_layout, Arrays.asList(frame3, sea3_iv));
                put(sea4_layout, Arrays.asList(frame4, sea4_iv));
                put(sea5_layout, Arrays.asList(frame5, sea5_iv));
            }
        };

        mEditTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mReplaceLL.setOnClickListener(this);

        mTitle = findViewById(R.id.title_edt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                handleBackOnclick();
                break;

            // Tapping the background clears the replace view and every selection frame, which also
            // resets mSelectedFrame to null.
            case R.id.root_layout:
                hideReplaceView();
                inVisibleGreenFrame();
                break;
            case R.id.sea1_layout:
            case R.id.sea2_layout:
            case R.id.sea3_layout:
            case R.id.sea4_layout:
            case R.id.sea5_layout:
                //将之前选中的设置为未选中状态
                handleOnImageClick(v);
                break;
            case R.id.edit_works:
                // Editing only starts if canRunArwen allows it. For a new page, when the
                // child-page limit is already reached, the screen shows a toast and goes to the
                // manager instead of editing.
                if(JGInforTips.getInstance().canRunArwen(v.getContext(),"",0)){
                    if (mIsAddoperation && JGArwenManager.getInstance().diyChildPagesMaxLimit()) {
                        ToastUtils.showShort(getString(R.string.wall_size_uper_limit_tips));
                        IntentUtils.getInstence().intent(DIYManagerActivity.class);
                        finish();
                        return;
                    }
                    if (TextUtils.isEmpty(mDiyChlidPage.getTitle())) {
                        mTitle.setHint(R.string.album_title_hint);
                    }
                    // The hint and the text get the same colour value, parsed from a hex string
                    // into an int.
                    mTitle.setHintTextColor(Integer.parseInt("66FFFFFF",16));
                    mTitle.setTextColor(Integer.parseInt("66FFFFFF",16));
                    // This preselects the middle slot and animates all the frames before the
                    // right-hand text is turned into the save button.
                    executePlayAnimation();
                    TextView textView = findViewById(R.id.right_text);
                    textView.setText(R.string.save_projection);
                    textView.setTextColor(0xE6FFFFFF);
                    textView.setOnClickListener(this);
                    // Hiding handle_works is what lets slot taps through, because
                    // handleOnImageClick returns early while that view is visible.
                    findViewById(R.id.handle_works).setVisibility(View.GONE);
                    showOperationView();
                    JGEventManager.setSendUserEvent1039(getResources().getString(R.string.sea));
                    beginTime = System.currentTimeMillis();
                }
                break;
            case R.id.right_text:
                // The elapsed time is in whole seconds. For example, 12,700 ms gives "12". The
                // event is sent before canClickRightText is checked, so it is logged even when the
                // save does not go ahead.
                long saveTime = (System.currentTimeMillis() - beginTime) / 1000;
                JGEventManager.setSendUserEvent1040(getResources().getString(R.string.sea), saveTime + "");

                if(canClickRightText()) {
                    saveAndProjection();
                }
                break;
            case R.id.delete_works:
                if(JGInforTips.getInstance().canRunArwen(v.getContext(),"",0)) {
                    showDelDialog();
                }
                break;

            case R.id.replace:
                // The picker type depends on the selected slot: 2 for the middle slot and 0 for
                // the others.
                toSelectPhotoOrVideo(mSelectedFrame == sea2_layout ? 2 : 0);
                break;
        }
    }

    /**
     * Does nothing for a null page. A new page hides the delete button, then each component is
     * matched by name to its slot. Photo slots load the first URL in their list, so each of them
     * needs a non-empty photo list.
     */
    private void updateUI(DiyChlidPage diyChlidPage) {
        if (diyChlidPage != null) {
            if (mIsAddoperation) {
                mDeleteTv.setVisibility(View.GONE);
            }
            mTitle.setText(diyChlidPage.getTitle());
            List<ArwenComponent> componentList = diyChlidPage.getComponents();
            for (ArwenComponent arwenComponent : componentList) {
                if (arwenComponent.getName().equals("photo_1")) {
                    loadImage(sea1_iv, arwenComponent.getPhotoUrls().get(0));
                } else if (arwenComponent.getName().equals("photo_2")) {
                    // This branch reads list index 1, which createDefaultData fills with
                    // "photo_2". A non-empty video list wins over photos, so the default page
                    // shows the video and its poster bitmap.
                    if (!componentList.get(1).getVideoUrls().isEmpty()) {
                        hidePhotoShowVideo();
                        playVideo(mContentVd, (componentList.get(1).getVideoUrls().get(0)), false);
                        getVideoBitMap();
                    } else if (!componentList.get(1).getPhotoUrls().isEmpty()) {
                        hideVideoShowPhoto();
                        // The bitmap is loaded through the application context, so the request is
                        // tied to the app rather than to this screen.
                        Glide.with(getApplication()).asBitmap().load(componentList.get(1).getPhotoUrls().get(0)).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                sea2_iv.setImageBitmap(resource);
                            }
                        });
                    }
                } else if (arwenComponent.getName().equals("photo_3")) {
                    loadImage(sea3_iv, arwenComponent.getPhotoUrls().get(0));
                } else if (arwenComponent.getName().equals("photo_4")) {
                    loadImage(sea4_iv, arwenComponent.getPhotoUrls().get(0));
                } else if (arwenComponent.getName().equals("photo_5")) {
                    loadImage(sea5_iv, arwenComponent.getPhotoUrls().get(0));
                }
            }
        }
    }

    /**
     * Slot taps are ignored until editing has hidden handle_works. A second tap on the already
     * selected slot opens the picker straight away, and the selection frames are still refreshed
     * afterwards.
     */
    private void handleOnImageClick(View v) {
        if (findViewById(R.id.handle_works).getVisibility() == View.VISIBLE) {
            return;
        }

        // 再次点击已选中的同一个，直接跳转到选择图片。
        View selectedFrame = mSelectedFrame;
        if (v == mSelectedFrame) {
            toSelectPhotoOrVideo(selectedFrame == sea2_layout ? 2 : 0);
        }
        mSelectedFrame = v;

        // 其他点击事件：设置其他view为未选状态，设置新点击view选中状态。
        for (Map.Entry<View, List<ImageView>> entry : mUnionViewMap.entrySet()) {
            View view = entry.getKey();
            if (view == v) {
                entry.getValue().get(0).setVisibility(View.VISIBLE);
            } else {
                entry.getValue().get(0).setVisibility(View.INVISIBLE);
            }
        }
        mTitle.clearFocus();
        showOperationView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The status bar style is set again before the result code is checked, so it is restored
        // even when the user cancels.
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // The untrimmed path from "videoUrl" is stored in the "photo_2" component, while
            // playback uses the trimmed output file. The slot switches to video only when the
            // stored path is non-empty.
            case REQ_VIDEO_TRIMMER: {
                String localPath = data.getStringExtra("videoUrl");
                mVideoFile = new File(data.getStringExtra("outputVideoFile"));
                getVideoBitMap();
                if (!TextUtils.isEmpty(localPath)) {
                    mIsModifyData = true;
                    hidePhotoShowVideo();
                    setComponentVideoCleanPhoto("photo_2", localPath);
                    playVideo(mContentVd, mVideoFile.getPath(), true);
                    getVideoBitMap();
                }
                break;
            }
            // A picked picture goes to the crop screen, with 5 passed for the middle slot and 2
            // for the others. Anything that is not a picture goes to the trimmer. Only the first
            // selected item is used.
            case JGStringConfig.SELECT_RESULT_CODE: {
                List<MediaEntity> selectList = MediaPicker.obtainMediaResults(data);
                if (selectList != null && selectList.size() > 0) {
                    String result = selectList.get(0).getPath();
                    if (isPicture(result)) {
                        if (mSelectedFrame == sea2_layout) {
                            AlbumClipImageActivity.goToClipActivity(this, Uri.parse(result), REQ_CLIP_AVATAR, 5);
                        } else {
                            AlbumClipImageActivity.goToClipActivity(this, Uri.parse(result), REQ_CLIP_AVATAR, 2);
                        }
                    } else {
                        // 视屏选中之后跳转到裁剪页面
                        VideoTrimmerActivity.launcher(SeaAlbumActivity.this, result, REQ_VIDEO_TRIMMER);
                    }
                }
                // falls through to the picture url handling
            }
            case REQ_CLIP_AVATAR: {
                // Returns quietly when there is no "pictureUrl" extra. Otherwise mSelectedFrame
                // must be one of the five slot layouts, because its map entry supplies the image
                // to load.
                String result = data.getStringExtra("pictureUrl");
                if (result == null) {
                    return;
                }

                loadImage(mUnionViewMap.get(mSelectedFrame).get(1), result);
                mIsModifyData = true;
                // For the middle slot, any playing video is released and the "photo_2" component
                // keeps the photo and drops its video. The other slots just get their photo URL
                // replaced.
                if (mSelectedFrame == sea2_layout) {
                    // sea2中间图片采用视频壁纸配置
                    hideVideoShowPhoto();
                    setComponentPhotoCleanVideo("photo_2", result);
                } else {
                    setComponentPhotoUrl(mSelectedFrame, result);
                }
                break;
            }
        }
    }

    /**
     * Maps a slot layout to its component name. The middle slot is passed to
     * setComponentPhotoCleanVideo instead. A view that matches no slot leaves the name empty, so
     * no component is changed.
     */
    private void setComponentPhotoUrl(View v, String url) {
        String name = "";
        List<ArwenComponent> componentList = mDiyChlidPage.getComponents();
        if (v == sea1_layout) {
            name = "photo_1";
        } else if (v == sea2_layout) {
            // 中间帧采用视频配置
            setComponentPhotoCleanVideo("photo_2", url);
            return;
        } else if (v == sea3_layout) {
            name = "photo_3";
        } else if (v == sea4_layout) {
            name = "photo_4";
        } else if (v == sea5_layout) {
            name = "photo_5";
        }
        for (ArwenComponent arwenComponent : componentList) {
            if (arwenComponent.getName().equals(name)) {
                // The photo list is replaced with a fixed-size one-element list holding the new
                // URL.
                arwenComponent.setPhotoUrls(Arrays.asList(url));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission explanation dialog is closed whatever the outcome. The picker opens only
        // if the first requested permission was granted, using the same slot rule as a direct tap.
        JGInforTips.getInstance().disMissPermissionDescDialog();
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoPhotoOrVideoSelect(mSelectedFrame == sea2_layout ? 2 : 0);
            }
        }
    }


    /**
     * Forces the middle slot to be selected and animates it differently from the title and the
     * other frames, by passing true only for frame2. It then makes the title editable.
     */
    private void executePlayAnimation() {
        mSelectedFrame = sea2_layout;
        ImageView iv = findViewById(R.id.title_iv);
        visibleGreenFrame();
        playAnimation(iv, false);
        playAnimation(frame1, false);
        playAnimation(frame2, true);
        playAnimation(frame3, false);
        playAnimation(frame4, false);
        playAnimation(frame5, false);
        mTitle.setFocusableInTouchMode(true);
        mTitle.setFocusable(true);
    }

    private void visibleGreenFrame() {
        frame1.setVisibility(View.VISIBLE);
        frame2.setVisibility(View.VISIBLE);
        frame3.setVisibility(View.VISIBLE);
        frame4.setVisibility(View.VISIBLE);
        frame5.setVisibility(View.VISIBLE);
        findViewById(R.id.title_iv).setVisibility(View.VISIBLE);
    }

    @Override
    protected void inVisibleGreenFrame() {
        frame1.setVisibility(View.INVISIBLE);
        frame2.setVisibility(View.INVISIBLE);
        frame3.setVisibility(View.INVISIBLE);
        frame4.setVisibility(View.INVISIBLE);
        frame5.setVisibility(View.INVISIBLE);
        findViewById(R.id.title_iv).setVisibility(View.INVISIBLE);
        mSelectedFrame = null;
    }


    @Override
    protected void saveAndProjection() {
        super.saveAndProjection();
        // A blank or whitespace-only title is replaced with a generated name before it is stored.
        if (TextUtils.isEmpty(mTitle.getText().toString().trim())) {
            mTitle.setText(JGArwenManager.getInstance().getDiyNewName());
        }
        JGInforTips.getInstance().showLoading(SeaAlbumActivity.this, getString(R.string.uploading), false);
        inVisibleGreenFrame();

        // 对于视频壁纸，小操作栏已经设置隐藏，这里要把控件拷贝一份返回给图片进行上传。此时上传的图片为视频第一帧
        boolean selectVideo = sea2_iv.getVisibility() == View.GONE;
        if (selectVideo) {
            mContentVd.setVisibility(View.GONE);
            sea2_iv.setVisibility(View.VISIBLE);
            sea2_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            sea2_iv.setImageBitmap(getVideoFirstBitmap());
        }

        // This is a final copy of the flag, so the upload callback can restore the video view on
        // failure.
        final boolean isSelectVideo = selectVideo;
        // The snapshot and upload run 300 ms later, which gives the visibility changes made above
        // time to take effect before the layout is drawn into a bitmap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OOSUpload oosUpload = new OOSUpload();
                // The whole all_image container is drawn without a background in RGB_565, turned
                // into bytes, and uploaded as the page preview.
                oosUpload.uploadData(getApplicationContext(), bitMap2Byte(ViewUtil.getViewGroupBitmapNoBg((ViewGroup) findViewById(R.id.all_image), Bitmap.Config.RGB_565)), JGNetAddress.HOST_GET_ARWEN_OSS + "picture",
                        "jmgoapp/wall/diy/picture/", false, new OOSUpload.UploadCallback() {
                            @Override
                            public void onSuccess(String cloudUrl) {
                                JGInforTips.getInstance().dismissLoading();
                                mDiyChlidPage.setPreUrl(cloudUrl);
                                mDiyChlidPage.setTitle(mTitle.getText().toString());
                                long id = JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY);
                                // A child page id of zero or below means the page has not been
                                // stored yet, so it is added; otherwise the existing page is
                                // updated, with the page-type id cast to int.
                                if (mDiyChlidPage.getChildPageId() <= 0) {
                                    JGArwenManager.getInstance().addChildPage(mDiyChlidPage, id, true);
                                } else {
                                    JGArwenManager.getInstance().updateChildPage(mDiyChlidPage, (int) id, true);
                                }
                                IntentUtils.getInstence().intent(DIYManagerActivity.class);
                                finish();
                            }

                            @Override
                            public void onFailure(String message) {
                                // Restores the video view hidden for the snapshot. The screen
                                // stays open so the edits can be saved again.
                                if (isSelectVideo) {
                                    mContentVd.setVisibility(View.VISIBLE);
                                    sea2_iv.setVisibility(View.GONE);
                                }
                                JGInforTips.getInstance().dismissLoading();
                                ToastUtils.showShort(getString(R.string.net_exception));
                            }
                        });
            }

        }, 300);
    }

    @Override
    protected DiyChlidPage createDefaultData() {
        DiyChlidPage diyChlidPage = new DiyChlidPage();
        diyChlidPage.setName("seaAlbum");
        List<ArwenComponent> componentList = new ArrayList<>();
        ArwenComponent component1 = new ArwenComponent();
        ArwenComponent component2 = new ArwenComponent();
        ArwenComponent component3 = new ArwenComponent();
        ArwenComponent component4 = new ArwenComponent();
        ArwenComponent component5 = new ArwenComponent();

        component1.setName("photo_1");
        component2.setName("photo_2");
        component3.setName("photo_3");
        component4.setName("photo_4");
        component5.setName("photo_5");

        component1.setRotate(0);
        component2.setRotate(0);
        component3.setRotate(0);
        component4.setRotate(0);
        component5.setRotate(0);

        component1.setRotateSpeed(0);
        component2.setRotateSpeed(0);
        component3.setRotateSpeed(0);
        component4.setRotateSpeed(0);
        component5.setRotateSpeed(0);

        component1.setScaleX(1f);
        component2.setScaleX(1f);
        // The three outer photo slots are scaled down, to 0.906, 0.682 and 0.543; the first two
        // components keep full scale.
        component3.setScaleX(0.906f);
        component4.setScaleX(0.682f);
        component5.setScaleX(0.543f);

        component1.setScaleY(1f);
        component2.setScaleY(1f);
        component3.setScaleY(0.906f);
        component4.setScaleY(0.682f);
        component5.setScaleY(0.543f);

        component1.setStyle("seaSmallFrame");
        component2.setStyle("seaBigFrame");
        component3.setStyle("seaSmallFrame");
        component4.setStyle("seaSmallFrame");
        component5.setStyle("seaSmallFrame");

        component1.setX(413f);
        component2.setX(982f);
        component3.setX(1528f);
        component4.setX(460f);
        component5.setX(1460f);

        component1.setY(376f);
        component2.setY(536f);
        component3.setY(396f);
        component4.setY(784f);
        component5.setY(754f);

        component1.setZ(0);
        component2.setZ(0);
        component3.setZ(0);
        component4.setZ(0);
        component5.setZ(0);

        // Each photo list is wrapped in a new ArrayList, so the default lists can be changed
        // later.
        component1.setPhotoUrls(new ArrayList<>(Arrays.asList("https://cdn.example/jmgoapp/wall/diy/picture/CCC52E16-5738-4F4D-BDD8-E04D3EF32AEF.png")));
        component2.setPhotoUrls(new ArrayList<>(Arrays.asList("https://cdn.example/jmgoapp/wall/diy/picture/679D8696-6502-40B5-9362-EE0590C19FAA.png")));
        component2.setVideoUrls(new ArrayList<>(Arrays.asList(sDefaultVideoUrl.get("seaAlbum") != null ?
                sDefaultVideoUrl.get("seaAlbum") :
                "https://cdn.example/jmgoapp/wall/diy/video/seaAlbum.mp4")));

        component3.setPhotoUrls(new ArrayList<>(Arrays.asList("https://cdn.example/jmgoapp/wall/diy/picture/789CA155-F8F2-4D5F-B39A-93D20DB72821.png")));
        component4.setPhotoUrls(new ArrayList<>(Arrays.asList("https://cdn.example/jmgoapp/wall/diy/picture/449303BC-04E7-439A-8A75-10351C719F0B.png")));
        component5.setPhotoUrls(new ArrayList<>(Arrays.asList("https://cdn.example/jmgoapp/wall/diy/picture/035BA6BE-7082-4F9B-B411-F95F45FB6B15.png")));

        componentList.add(component1);
        componentList.add(component2);
        componentList.add(component3);
        componentList.add(component4);
        componentList.add(component5);

        diyChlidPage.setComponents(componentList);
        return diyChlidPage;
    }

    /**
     * Only views whose visibility actually needs to change are touched. The video player is shown,
     * but playback is not started here.
     */
    private void hidePhotoShowVideo() {
        if (sea2_iv.getVisibility() == View.VISIBLE) {
            sea2_iv.setVisibility(View.GONE);
        }
        if (mContentVd.getVisibility() != View.VISIBLE) {
            mContentVd.setVisibility(View.VISIBLE);
        }
    }

    private void hideVideoShowPhoto() {
        if (mContentVd.getVisibility() == View.VISIBLE) {
            mContentVd.setVisibility(View.GONE);
            // The player's media interface is released only when the video view was visible, so
            // calling this again does not release it twice.
            mContentVd.mediaInterface.release();
        }
        if (sea2_iv.getVisibility() != View.VISIBLE) {
            sea2_iv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getVideoDefPosterImageId() {
        return R.mipmap.sea_album_video;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sea_album;
    }
}
