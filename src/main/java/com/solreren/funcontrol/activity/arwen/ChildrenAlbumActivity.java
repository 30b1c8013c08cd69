/*
 * Drives an editing screen for a four-slot photo album page, where the fourth slot can hold either
 * a photo or a video, on top of the shared behavior of DiyAlbumActivity. onInitView fills the
 * slots from mDiyChlidPage, and tapping edit switches to edit mode with animated slot frames. In
 * edit mode a tap selects a slot, and a second tap or the replace button opens a picker. The
 * picker result goes through cropping or trimming in onActivityResult, which writes the new URL
 * into both the view and the matching component. Saving captures the composed slot area as a
 * bitmap, uploads it, and then adds or updates the child page before returning to
 * DIYManagerActivity.
 */
package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;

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
import com.solreren.manager.JGManager;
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

public class ChildrenAlbumActivity extends DiyAlbumActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell the crop result (50) apart from the trimmer
     * result (66); the picker itself replies under JGStringConfig.SELECT_RESULT_CODE.
     */
    private static final int REQ_CLIP_AVATAR = 50;
    private static final int REQ_VIDEO_TRIMMER = 66;

    private ImageView iv_BackArrow;
    /**
     * Maps each clickable slot layout to a two-item list: index 0 is its highlight frame image and
     * index 1 is the image that shows the slot's content. handleOnImageClick uses index 0 and
     * onActivityResult uses index 1.
     */
    private Map<View, List<ImageView>> mUnionViewMap = new HashMap<>();

    private FrameLayout mFrameLayout1, mFrameLayout2, mFrameLayout3, mFrameLayout4;
    private ImageView mFrame1, mFrame2, mFrame3, mFrame4;
    private ImageView mImageView1, mImageView2, mImageView3, mImageView4;
    //相框
    private View mSelectedFrame;
    private TextView mEditTv;
    private TextView mDeleteTv;
    /**
     * Set when edit mode begins and read when the right-hand save text is tapped.
     */
    private long beginTime;//埋点使用（统计编辑时长）

    @Override
    protected int getLayoutId() {
        return R.layout.activity_children_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After base setup, sends event 1038 tagged with the album's display name.
        super.onCreate(savedInstanceState);
        String name = getResources().getString(R.string.baby_photo_album);
        JGEventManager.setSendUserEvent1038(name);
    }

    @Override
    protected void onInitView() {
        // White status bar text; onActivityResult applies the same style again each time another
        // screen returns here.
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.root_layout).setOnClickListener(this);
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_white);
        // The toolbar is pushed down by the status bar height plus 15dp. The cast assumes a
        // LinearLayout parent, so a layout change that breaks it is caught and the default margins
        // stay.
        try {
            ViewGroup mLayoutBar = findViewById(R.id.tb_Toolbar_new);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutBar.getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            mLayoutBar.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Slot views must exist before updateUI runs, because updateUI loads images into them.
        initUnionVie();
        mContentVd = findViewById(R.id.jz_vd);
        mEditTv = findViewById(R.id.edit_works);
        mDeleteTv = findViewById(R.id.delete_works);
        mEditTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mTitle = findViewById(R.id.title_edt);
        mReplaceFL = findViewById(R.id.replace_fl);
        mReplaceFL.findViewById(R.id.replace).setOnClickListener(this);
        // Fills the views from the page held by the base class; nothing is drawn when that page is
        // null.
        updateUI(mDiyChlidPage);
    }

    private void initUnionVie() {
        mFrameLayout1 = findViewById(R.id.layout1);
        mFrameLayout2 = findViewById(R.id.layout2);
        mFrameLayout3 = findViewById(R.id.layout3);
        mFrameLayout4 = findViewById(R.id.layout4);
        mFrameLayout1.setOnClickListener(this);
        mFrameLayout2.setOnClickListener(this);
        mFrameLayout3.setOnClickListener(this);
        mFrameLayout4.setOnClickListener(this);

        mFrame1 = findViewById(R.id.frame1);
        mFrame2 = findViewById(R.id.frame2);
        mFrame3 = findViewById(R.id.frame3);
        mFrame4 = findViewById(R.id.frame4);

        mImageView1 = findViewById(R.id.image1);
        mImageView2 = findViewById(R.id.image2);
        mImageView3 = findViewById(R.id.image3);
        mImageView4 = findViewById(R.id.image4);

        mUnionViewMap = new HashMap<View, List<ImageView>>() {{
            put(mFrameLayout1, Arrays.asList(mFrame1, mImageView1));
            put(mFrameLayout2, Arrays.asList(mFrame2, mImageView2));
            put(mFrameLayout3, Arrays.asList(mFrame3, mImageView3));
            put(mFrameLayout4, Arrays.asList(mFrame4, mImageView4));
        }};
    }

    /**
     * Only the photo_1 to photo_4 components affect the view; the clock, text and star components
     * are skipped. Each of the first three slots takes only its first photo URL, and only when the
     * list is non-empty.
     */
    private void updateUI(DiyChlidPage chlidPage) {
        if (chlidPage != null) {
            // When adding a new page there is nothing stored to delete, so the delete action is
            // hidden.
            if (mIsAddoperation) {
                mDeleteTv.setVisibility(View.GONE);
            }
            mTitle.setText(chlidPage.getTitle());
            List<ArwenComponent> components = chlidPage.getComponents();
            for (ArwenComponent component : components) {
                if (component.getName().equals("photo_1") && component.getPhotoUrls().size() > 0) {
                    loadImage(mImageView1, component.getPhotoUrls().get(0));
                } else if (component.getName().equals("photo_2") && component.getPhotoUrls().size() > 0) {
                    loadImage(mImageView2, component.getPhotoUrls().get(0));
                } else if (component.getName().equals("photo_3") && component.getPhotoUrls().size() > 0) {
                    loadImage(mImageView3, component.getPhotoUrls().get(0));
                } else if (component.getName().equals("photo_4")) {
                    if (!component.getVideoUrls().isEmpty()) {
                        hidePhotoShowVideo();
                        playVideo(mContentVd, component.getVideoUrls().get(0), false);
                        getVideoBitMap();
                    } else if (!component.getPhotoUrls().isEmpty()) {
                        hideVideoShowPhoto();
                        loadImage(mImageView4, component.getPhotoUrls().get(0));
                    }
                }
            }
        }
    }

    /**
     * Taps on slots are ignored until edit mode hides handle_works. A first tap selects the slot
     * and a second tap on the same slot opens the picker. Either way, only the tapped slot's
     * highlight frame stays visible.
     */
    private void handleOnImageClick(View view) {
        if (findViewById(R.id.handle_works).getVisibility() == View.VISIBLE) {
            return;
        }
        if (view == mSelectedFrame) {
            // The fourth slot, the only one whose component can carry video, passes 2 and the
            // others pass 0.
            toSelectPhotoOrVideo(mSelectedFrame == mFrameLayout4 ? 2 : 0);
        }
        mSelectedFrame = view;
        for (Map.Entry<View, List<ImageView>> entry : mUnionViewMap.entrySet()) {
            if (entry.getKey() == view) {
                if (entry.getValue().size() > 0) {
                    entry.getValue().get(0).setVisibility(View.VISIBLE);
                }
            } else {
                if (entry.getValue().size() > 0) {
                    entry.getValue().get(0).setVisibility(View.INVISIBLE);
                }
            }
        }
        // Clearing title focus moves the user out of title editing when they turn to a slot.
        mTitle.clearFocus();
        //展示操作按钮
        showOperationView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1:
            case R.id.layout2:
            case R.id.layout3:
            case R.id.layout4:
                handleOnImageClick(v);
                break;
            case R.id.replace:
                // Uses the current selection. Right after edit mode starts, executePlayAnimation
                // has already set it to the fourth slot.
                toSelectPhotoOrVideo(mSelectedFrame == mFrameLayout4 ? 2 : 0);
                break;
            case R.id.back_layout:
                handleBackOnclick();
                break;
            // A tap on empty space drops the selection and hides both the replace control and the
            // highlight frames.
            case R.id.root_layout:
                hideReplaceView();
                inVisibleGreenFrame();
                break;
            case R.id.edit_works:
                // Each edit and delete action first asks canRunArwen and does nothing if it
                // refuses.
                if (!JGInforTips.getInstance().canRunArwen(v.getContext(), "", 0))
                    break;
                // A new page cannot be added once the page limit is reached, so the user is told
                // and sent back to the manager screen.
                if (mIsAddoperation && JGArwenManager.getInstance().diyChildPagesMaxLimit()) {
                    ToastUtils.showShort(getString(R.string.wall_size_uper_limit_tips));
                    IntentUtils.getInstence().intent(DIYManagerActivity.class);
                    finish();
                    return;
                }
                if (TextUtils.isEmpty(mDiyChlidPage.getTitle())) {
                    mTitle.setHint(R.string.album_title_hint);
                }
                // 0x66 alpha is about 40% opaque white for both hint and text, and the save label
                // below uses 0xe6, about 90%.
                mTitle.setHintTextColor(0x66ffffff);
                mTitle.setTextColor(0x66ffffff);
                executePlayAnimation();
                TextView rightTv = findViewById(R.id.right_text);
                rightTv.setText(R.string.save_projection);
                rightTv.setTextColor(0xe6ffffff);
                // In edit mode the right-hand text becomes the save button and reports back to
                // this same listener.
                rightTv.setOnClickListener(this);

                findViewById(R.id.handle_works).setVisibility(View.GONE);
                //展示操作按钮
                showOperationView();
                //埋点（编辑亲子相册）
                String name = getResources().getString(R.string.baby_photo_album);
                JGEventManager.setSendUserEvent1039(name);
                beginTime = System.currentTimeMillis();
                break;
            case R.id.delete_works:
                if (!JGInforTips.getInstance().canRunArwen(v.getContext(), "", 0))
                    break;
                showDelDialog();
                break;
            case R.id.right_text:
                //埋点（编辑状态）
                long time = (System.currentTimeMillis() - beginTime) / 1000;
                JGEventManager.setSendUserEvent1040(getResources().getString(R.string.baby_photo_album),time + "");
                if (!canClickRightText())
                    return;
                saveAndProjection();
                break;
        }
    }

    @Override
    protected void saveAndProjection() {
        super.saveAndProjection();
        // A blank or whitespace-only title is replaced by a generated name before capture, so the
        // name appears in the uploaded image and is stored.
        if (TextUtils.isEmpty(mTitle.getText().toString().trim())) {
            mTitle.setText(JGArwenManager.getInstance().getDiyNewName());
        }
        JGInforTips.getInstance().showLoading(this, getString(R.string.uploading), false);
        // Highlight frames are hidden so they are not drawn into the captured bitmap.
        inVisibleGreenFrame();

        // The fourth image being GONE is the marker that the video card is showing. Its
        // first-frame bitmap is swapped in so the capture holds a still picture in that slot.
        boolean isSelectVideo = mImageView4.getVisibility() == View.GONE;
        if (isSelectVideo) {
            findViewById(R.id.cardview).setVisibility(View.GONE);
            mImageView4.setVisibility(View.VISIBLE);
            mImageView4.setImageBitmap(getVideoFirstBitmap());
        }
        //延时后截图上传
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OOSUpload ooUpload = new OOSUpload();
                // The capture has no background and uses RGB_565, which takes two bytes per pixel
                // and keeps the upload small.
                Bitmap bitmap = ViewUtil.getViewGroupBitmapNoBg((ViewGroup) (findViewById(R.id.all_image)), Bitmap.Config.RGB_565);
                ooUpload.uploadData(getApplicationContext(), bitMap2Byte(bitmap), JGNetAddress.HOST_GET_ARWEN_OSS + "picture", "jmgoapp/wall/diy/picture/", false, new OOSUpload.UploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        JGInforTips.getInstance().dismissLoading();
                        mDiyChlidPage.setPreUrl(url);
                        mDiyChlidPage.setTitle(mTitle.getText().toString());
                        long pageId = JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY);
                        // A child page id of zero or less means the page was never stored, so it
                        // is added; otherwise the existing page is updated.
                        if (mDiyChlidPage.getChildPageId() <= 0) {
                            JGArwenManager.getInstance().addChildPage(mDiyChlidPage, pageId, true);
                        } else {
                            JGArwenManager.getInstance().updateChildPage(mDiyChlidPage, (int) pageId, true);
                        }
                        IntentUtils.getInstence().intent(DIYManagerActivity.class);
                        finish();
                    }

                    @Override
                    public void onFailure(String failMassage) {
                        // Undo the poster swap so the video card shows again. The screen stays
                        // open so the edits can be saved again.
                        if (isSelectVideo) {
                            findViewById(R.id.cardview).setVisibility(View.VISIBLE);
                            mImageView4.setVisibility(View.GONE);
                        }
                        JGInforTips.getInstance().dismissLoading();
                        ToastUtils.showShort(getString(R.string.net_exception));
                    }
                });
            }
        }, 300);
    }

    //从图库选择视频或图片 后回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        // Cancelled or failed results are ignored, but only after the status bar style has been
        // applied again.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case JGStringConfig.SELECT_RESULT_CODE:
                //图片进入裁剪，视频进入剪辑
                List<MediaEntity> mediaList = MediaPicker.obtainMediaResults(data);
                // The first picked item is routed by type: pictures go to the cropper and videos
                // go to the trimmer, and each comes back later under its own request code.
                if (mediaList != null && mediaList.size() > 0) {
                    String mediaPath = mediaList.get(0).getPath();
                    if (isPicture(mediaPath)) {
                        AlbumClipImageActivity.goToClipActivity(this, Uri.parse(mediaPath), REQ_CLIP_AVATAR, 1);
                    } else {
                        VideoTrimmerActivity.launcher(this, mediaPath, REQ_VIDEO_TRIMMER);
                    }
                }
                //继续读取 pictureUrl
            case REQ_CLIP_AVATAR:
                String url = data.getStringExtra("pictureUrl");
                if (url == null)
                    return;
                //更新布局
                if (mUnionViewMap.get(mSelectedFrame).size() > 1) {
                    loadImage(mUnionViewMap.get(mSelectedFrame).get(1), url);
                }
                //更新数据
                mIsModifyData = true;
                // Replacing the fourth slot's content with a photo also stops the video card and
                // clears the component's video, so the two never coexist.
                if (mSelectedFrame == mFrameLayout4) {
                    hideVideoShowPhoto();
                    setComponentPhotoCleanVideo("photo_4", url);
                } else {
                    setComponentPhotoUrl(mSelectedFrame, url);
                }
                break;
            case REQ_VIDEO_TRIMMER:
                // The component stores the returned videoUrl, while preview plays the local
                // trimmed output file; mVideoFile must be set first because getVideoBitMap reads
                // the poster from it.
                String path = data.getStringExtra("videoUrl");
                mVideoFile = new File(data.getStringExtra("outputVideoFile"));
                getVideoBitMap();
                // If the trimmer returns no videoUrl, only the poster is refreshed and the page
                // data is left unchanged.
                if (!TextUtils.isEmpty(path)) {
                    mIsModifyData = true;
                    hidePhotoShowVideo();
                    setComponentVideoCleanPhoto("photo_4", path);
                    playVideo(mContentVd, mVideoFile.getPath(), true);
                    getVideoBitMap();
                }
                break;
        }
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JGInforTips.getInstance().disMissPermissionDescDialog();
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            // A result of 0 is PackageManager.PERMISSION_GRANTED. Once storage access is granted,
            // the picker opens for the current slot using the same 2-or-0 choice as a slot tap.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                gotoPhotoOrVideoSelect(mSelectedFrame == mFrameLayout4 ? 2 : 0);
            }
        }
    }


    @Override
    protected void inVisibleGreenFrame() {
        mFrame1.setVisibility(View.INVISIBLE);
        mFrame2.setVisibility(View.INVISIBLE);
        mFrame3.setVisibility(View.INVISIBLE);
        mFrame4.setVisibility(View.INVISIBLE);
        //胶带
        findViewById(R.id.title_iv).setVisibility(View.INVISIBLE);
        mSelectedFrame = null;
    }

    /**
     * Shows the highlight frames without changing the selection.
     */
    private void visibleGreenFrame() {
        mFrame1.setVisibility(View.VISIBLE);
        mFrame2.setVisibility(View.VISIBLE);
        mFrame3.setVisibility(View.VISIBLE);
        mFrame4.setVisibility(View.VISIBLE);
        //胶带
        findViewById(R.id.title_iv).setVisibility(View.VISIBLE);
    }


    /**
     * Preselects the fourth slot and starts the frame and tape animations; only the fourth frame's
     * call passes true. It also makes the title editable by touch.
     */
    private void executePlayAnimation() {
        mSelectedFrame = mFrameLayout4;
        ImageView tapeIv = findViewById(R.id.title_iv);
        visibleGreenFrame();
        playAnimation(tapeIv, false);
        playAnimation(mFrame1, false);
        playAnimation(mFrame2, false);
        playAnimation(mFrame3, false);
        playAnimation(mFrame4, true);
        mTitle.setFocusableInTouchMode(true);
        mTitle.setFocusable(true);
    }

    /**
     * Maps a slot layout to its component name and replaces that component's photo list with a
     * single-item list holding the URL.
     */
    private void setComponentPhotoUrl(View view, String url) {
        List<ArwenComponent> components = mDiyChlidPage.getComponents();
        String name = "";
        if (view == mFrameLayout1) {
            name = "photo_1";
        } else if (view == mFrameLayout2) {
            name = "photo_2";
        } else if (view == mFrameLayout3) {
            name = "photo_3";
        } else if (view == mFrameLayout4) {
            name = "photo_4";
        }
        for (ArwenComponent component : components) {
            if (component.getName().equals(name)) {
                component.setPhotoUrls(Arrays.asList(url));
            }
        }
    }

    //------------------------默认值----------------

    @Override
    protected DiyChlidPage createDefaultData() {
        DiyChlidPage diyData = new DiyChlidPage();
        diyData.setName("childrenAlbum");
        List<ArwenComponent> components = new ArrayList<>();
        ArwenComponent component1 = new ArwenComponent();
        ArwenComponent component2 = new ArwenComponent();
        ArwenComponent component3 = new ArwenComponent();
        ArwenComponent component4 = new ArwenComponent();
        component1.setName("photo_1");
        component2.setName("photo_2");
        component3.setName("photo_3");
        component4.setName("photo_4");

        component1.setRotate(0);
        component2.setRotate(0);
        component3.setRotate(0);
        component4.setRotate(0);
        component1.setRotateSpeed(1);
        component2.setRotateSpeed(1);
        // The first two photos get rotate speed 1 and the last two get -1.
        component3.setRotateSpeed(-1);
        component4.setRotateSpeed(-1);

        component1.setScaleX(1.0000f);
        component2.setScaleX(0.8232f);
        component3.setScaleX(0.5448f);
        component4.setScaleX(1.2566f);

        component1.setScaleY(1.0000f);
        component2.setScaleY(0.8232f);
        component3.setScaleY(0.5448f);
        component4.setScaleY(1.2566f);

        component1.setStyle("roundImg");
        component2.setStyle("roundImg");
        component3.setStyle("roundImg");
        component4.setStyle("roundImg");

        component1.setX(476f);
        component2.setX(861f);
        component3.setX(936f);
        component4.setX(1444f);

        component1.setY(479f);
        component2.setY(771f);
        component3.setY(231f);
        component4.setY(413f);

        component1.setZ(0);
        component2.setZ(0);
        component3.setZ(0);
        component4.setZ(0);

        component1.setPhotoUrls(new ArrayList<>(Arrays.asList("https://cdn.vendor.example/jmgoapp/wall/diy/picture/BFA31B1F-90C4-4411-8799-B6D949CFE0C6.png")));
        component2.setPhotoUrls(new ArrayList<>(Arrays.asList("https://cdn.vendor.example/jmgoapp/wall/diy/picture/3137B81A-D501-487A-9AF0-68469FFDF5A1.png")));
        component3.setPhotoUrls(new ArrayList<>(Arrays.asList("https://cdn.vendor.example/jmgoapp/wall/diy/picture/33509D7C-7697-445A-963D-FBF978566D7E.png")));
        component4.setPhotoUrls(new ArrayList<>(Arrays.asList("https://cdn.vendor.example/jmgoapp/wall/diy/picture/CBD7F525-62F7-4C65-BB6A-5C53CF8818A2.png")));

        // A default video registered for childrenAlbum in sDefaultVideoUrl takes priority, and the
        // fixed URL is used only when none is registered.
        String videoUrl = sDefaultVideoUrl.get("childrenAlbum") != null
                ? sDefaultVideoUrl.get("childrenAlbum") :
                "https://cdn.vendor.example/jmgoapp/wall/diy/video/childrenAlbum.mp4";
        component4.setVideoUrls(new ArrayList<>(Arrays.asList(videoUrl)));

        ArwenComponent clock = new ArwenComponent();
        clock.setName("childClock");
        clock.setRotate(0);
        clock.setRotateSpeed(0);

        clock.setScaleX(1);
        clock.setScaleY(1);

        clock.setStyle("childClock");

        clock.setX(1435);
        clock.setY(838);

        clock.setZ(0);

        ArwenComponent component5 = new ArwenComponent();
        component5.setName("child_text");
        component5.setRotate(0);
        component5.setRotateSpeed(0);

        component5.setScaleX(1);
        component5.setScaleY(1);

        component5.setStyle("childText");

        component5.setX(960f);
        component5.setY(480f);

        component5.setZ(0);

        // Component order is the four photos, clock, text, then the stars; updateUI finds slots by
        // name, so the order does not affect the slots.
        components.add(component1);
        components.add(component2);
        components.add(component3);
        components.add(component4);
        components.add(clock);
        components.add(component5);
        createStarArwenComponent(components);

        diyData.setComponents(components);
        return diyData;
    }

    /**
     * Appends seven fixed star components named star_1 to star_7 with no rotation; each has its
     * own scale and position. They are added in name order even though star_7 is created before
     * star_6.
     */
    private void createStarArwenComponent(List<ArwenComponent> components) {
        ArwenComponent component1 = new ArwenComponent();
        ArwenComponent component2 = new ArwenComponent();
        ArwenComponent component3 = new ArwenComponent();
        ArwenComponent component4 = new ArwenComponent();
        ArwenComponent component5 = new ArwenComponent();
        ArwenComponent component7 = new ArwenComponent();
        ArwenComponent component6 = new ArwenComponent();

        component1.setName("star_1");
        component2.setName("star_2");
        component3.setName("star_3");
        component4.setName("star_4");
        component5.setName("star_5");
        component6.setName("star_6");
        component7.setName("star_7");

        component1.setRotate(0);
        component2.setRotate(0);
        component3.setRotate(0);
        component4.setRotate(0);
        component5.setRotate(0);
        component6.setRotate(0);
        component7.setRotate(0);

        component1.setRotateSpeed(0);
        component2.setRotateSpeed(0);
        component3.setRotateSpeed(0);
        component4.setRotateSpeed(0);
        component5.setRotateSpeed(0);
        component6.setRotateSpeed(0);
        component7.setRotateSpeed(0);

        component1.setScaleX(1);
        component2.setScaleX(0.6857f);
        component3.setScaleX(0.5857f);
        component4.setScaleX(0.5857f);
        component5.setScaleX(1.2429f);
        component6.setScaleX(0.9000f);
        component7.setScaleX(0.5857f);

        component1.setScaleY(1);
        component2.setScaleY(0.7059f);
        component3.setScaleY(0.6029f);
        component4.setScaleY(0.6029f);
        component5.setScaleY(1.2353f);
        component6.setScaleY(0.9265f);
        component7.setScaleY(0.5735f);

        component1.setStyle("star");
        component2.setStyle("star");
        component3.setStyle("star");
        component4.setStyle("star");
        component5.setStyle("star");
        component6.setStyle("star");
        component7.setStyle("star");

        component1.setX(538f);
        component2.setX(609f);
        component3.setX(793f);
        component4.setX(1108f);
        component5.setX(1156f);
        component6.setX(1200f);
        component7.setX(1256f);

        component1.setY(792f);
        component2.setY(744f);
        component3.setY(402f);
        component4.setY(261f);
        component5.setY(197f);
        component6.setY(651f);
        component7.setY(679f);

        component1.setZ(0);
        component2.setZ(0);
        component3.setZ(0);
        component4.setZ(0);
        component5.setZ(0);
        component6.setZ(0);
        component7.setZ(0);

        components.add(component1);
        components.add(component2);
        components.add(component3);
        components.add(component4);
        components.add(component5);
        components.add(component6);
        components.add(component7);
    }

    @Override
    protected int getVideoDefPosterImageId() {
        // The poster shown for the fourth slot's video before a real frame is available.
        return R.mipmap.child_album_video;
    }

    /**
     * Shows the video card and removes the fourth image from layout; that GONE state is what
     * saveAndProjection checks to detect a video.
     */
    private void hidePhotoShowVideo() {
        if (mImageView4.getVisibility() == View.VISIBLE) {
            mImageView4.setVisibility(View.GONE);
        }
        View cardView = findViewById(R.id.cardview);
        if (cardView.getVisibility() != View.VISIBLE) {
            cardView.setVisibility(View.VISIBLE);
        }
    }

    private void hideVideoShowPhoto() {
        View cardView = findViewById(R.id.cardview);
        if (cardView.getVisibility() == View.VISIBLE) {
            cardView.setVisibility(View.GONE);
            // Releasing every player when the card is hidden stops the audio that would otherwise
            // keep playing.
            Jzvd.releaseAllVideos();
        }
        if (mImageView4.getVisibility() != View.VISIBLE) {
            mImageView4.setVisibility(View.VISIBLE);
        }
    }
}
