/*
 * Edits a three-slot gallery page in which the middle slot can hold a photo or a video, and saves
 * it as a child page of the DIY page. updateUI fills the slots from mDiyChlidPage's components,
 * named photo_1 to photo_3. Tapping a slot container selects it in mSelectedFrame, and a second
 * tap or the replace button opens the media picker. onActivityResult routes each result through
 * cropping or trimming back into the selected slot's component. Saving snapshots the slot area
 * into a bitmap, uploads it as the preview, then adds or updates the page through JGArwenManager.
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.wlf.mediapick.MediaPicker;
import com.wlf.mediapick.entity.MediaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 相册
 */
public class GalleryAlbumActivity extends DiyAlbumActivity implements View.OnClickListener {

    private ImageView iv_BackArrow;
    /**
     * Each container is the clickable slot, the iv_gallery view inside it shows the content, and
     * the frame view is the outline that marks the selection.
     */
    private RelativeLayout gallery1_layout, gallery2_layout, gallery3_layout;
    private ImageView iv_gallery1, iv_gallery2, iv_gallery3;
    private ImageView frame1, frame2, frame3;

    /**
     * Holds one of the three containers, or null after inVisibleGreenFrame. Picker results are
     * applied to this slot, and the middle container passes 2 to the picker request while the
     * other two pass 0.
     */
    private View mSelectedFrame;
    /**
     * Each list holds the outline at index 0 and the content image at index 1, and the code reads
     * it by those positions. onInitView replaces this initial empty map.
     */
    private Map<View, List<ImageView>> mUnionViewMap = new HashMap<>();//存放容器和与其相对应的绿色描边合集

    private TextView mEditTv;
    private TextView mDeleteTv;

    private LinearLayout mReplaceLL;
    /**
     * Request codes that onActivityResult uses to tell a crop result from a trim result.
     */
    private static final int REQ_CLIP_AVATAR = 50;
    private static final int REQ_VIDEO_TRIMMER = 66;

    private boolean bConnect;
    private boolean isArwenSupport;
    /**
     * Marks when edit mode started, so the save click can report how long the user edited.
     */
    private long beginTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // updateUI dereferences mDeleteTv and mTitle, so those views must already be assigned when
        // it runs.
        updateUI(mDiyChlidPage);
        JGEventManager.setSendUserEvent1038(getResources().getString(R.string.art_galleries));
    }

    @Override
    protected void onInitView() {
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_white);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.root_layout).setOnClickListener(this);

        mContentVd = findViewById(R.id.jz_vd);

        mReplaceFL = findViewById(R.id.replace_fl);
        mReplaceLL = findViewById(R.id.replace);

        gallery1_layout = findViewById(R.id.gallery1_layout);
        gallery2_layout = findViewById(R.id.gallery2_layout);
        gallery3_layout = findViewById(R.id.gallery3_layout);

        iv_gallery1 = findViewById(R.id.iv_gallery1);
        iv_gallery2 = findViewById(R.id.iv_gallery2);
        iv_gallery3 = findViewById(R.id.iv_gallery3);

        frame1 = findViewById(R.id.frame1);
        frame2 = findViewById(R.id.frame2);
        frame3 = findViewById(R.id.frame3);

        gallery1_layout.setOnClickListener(this);
        gallery2_layout.setOnClickListener(this);
        gallery3_layout.setOnClickListener(this);

        // An anonymous HashMap subclass whose instance initializer fills the map. Each list must
        // keep the order outline first, then image, because handleOnImageClick uses get(0) and
        // onActivityResult uses get(1).
        mUnionViewMap = new HashMap<View, List<ImageView>>() {
            {
                put(gallery1_layout, Arrays.asList(frame1, iv_gallery1));
                put(gallery2_layout, Arrays.asList(frame2, iv_gallery2));
                put(gallery3_layout, Arrays.asList(frame3, iv_gallery3));
            }
        };

        // The listener stays registered, so it runs on every global layout pass and reapplies the
        // same params each time.
        gallery1_layout.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                    @Override
                                                                                    public void onGlobalLayout() {
                                                                                        // Slot height is four thirds of the first slot's
                                                                                        // width, with integer division first. For example, a
                                                                                        // width of 300 gives 300/3*4 = 400, and 301 also
                                                                                        // gives 100*4 = 400.
                                                                                        int height = (gallery1_layout.getWidth() / 3 * 4);
                                                                                        // One params object, with width 0 and weight 1, is
                                                                                        // shared by all three slots, so they split the row's
                                                                                        // width equally and share one height.
                                                                                        LinearLayout.LayoutParams
                                                                                                lp = new LinearLayout
                                                                                                .LayoutParams(0, height);
                                                                                        lp.weight = 1;
                                                                                        lp.setMargins(getResources()
                                                                                                        .getDimensionPixelSize(R.dimen.dp_5), 0,
                                                                                                getResources()
                                                                                                        .getDimensionPixelSize(R.dimen.dp_5), 0);
                                                                                        lp.gravity = Gravity
                                                                                                .CENTER_VERTICAL;
                                                                                        gallery1_layout.setLayoutParams(lp);
                                                                                        gallery2_layout.setLayoutParams(lp);
                                                                                        gallery3_layout.setLayoutParams(lp);
                                                                                    }
                                                                                });

        mTitle = findViewById(R.id.title_edt);
        mEditTv = findViewById(R.id.edit_works);
        mDeleteTv = findViewById(R.id.delete_works);
        mEditTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mReplaceLL.setOnClickListener(this);
    }

    @Override
    protected int getVideoDefPosterImageId() {
        return R.mipmap.gallery_album_video;
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.back_layout:
                handleBackOnclick();
                break;

            case R.id.delete_works:
                // Delete and edit both act only after canRunArwen allows it.
                if (JGInforTips.getInstance().canRunArwen(view.getContext(), "", 0)) {
                    showDelDialog();
                }
                break;

            case R.id.edit_works:
                if (JGInforTips.getInstance().canRunArwen(view.getContext(), "", 0)) {
                    // A new page cannot be edited once the child page limit is reached. The user
                    // is told, sent to the DIY manager, and this screen closes.
                    if (mIsAddoperation && JGArwenManager.getInstance().diyChildPagesMaxLimit()) {
                        ToastUtils.showShort(getString(R.string.wall_size_uper_limit_tips));
                        IntentUtils.getInstence().intent(DIYManagerActivity.class);
                        finish();
                        return;
                    }

                    if (TextUtils.isEmpty(mDiyChlidPage.getTitle())) {
                        mTitle.setHint(R.string.album_title_hint);
                    }
                    // 0x66ffffff is white at alpha 0x66, about 40 percent opacity, for both the
                    // hint and the text of the title.
                    mTitle.setHintTextColor(0x66ffffff);
                    mTitle.setTextColor(0x66ffffff);
                    executePlayAnimation();

                    // The right header text becomes the save button, which leads to the right_text
                    // case below. Hiding handle_works also unlocks slot selection, because
                    // handleOnImageClick ignores taps while that view is visible.
                    TextView tv_Save = findViewById(R.id.right_text);
                    tv_Save.setText(R.string.save_projection);
                    tv_Save.setTextColor(0xe7ffffff);
                    tv_Save.setOnClickListener(this);
                    findViewById(R.id.handle_works).setVisibility(View.GONE);

                    showOperationView();
                    JGEventManager.setSendUserEvent1039(getResources().getString(R.string.art_galleries));
                    beginTime = System.currentTimeMillis();
                }
                break;

            case R.id.gallery1_layout:
            case R.id.gallery2_layout:
            case R.id.gallery3_layout:
                handleOnImageClick(view);
                break;

            case R.id.replace:
                // Opens the picker for the currently selected slot. The value is 2 only when the
                // middle slot is selected.
                toSelectPhotoOrVideo(mSelectedFrame == gallery2_layout ? 2 : 0);
                break;

            case R.id.right_text:
                // Elapsed edit time is reported in whole seconds, truncated. For example, 12,500
                // ms is reported as "12".
                long time = System.currentTimeMillis() - beginTime;
                long time_s = time / 1000;
                JGEventManager.setSendUserEvent1040(getResources().getString(R.string.art_galleries), time_s + "");
                boolean canClick = canClickRightText();
                if (canClick) {
                    saveAndProjection();
                }
                break;
            case R.id.root_layout:
                // A tap on the background hides the replace view and the outlines, and clears
                // mSelectedFrame.
                hideReplaceView();
                inVisibleGreenFrame();
                break;
        }
    }

    /**
     * A null page leaves the views untouched. photo_1 and photo_3 read the first photo URL without
     * checking for an empty list, so those components are expected to carry at least one URL.
     */
    private void updateUI(DiyChlidPage data) {
        if (data == null) {
            return;
        }

        if (mIsAddoperation) {
            mDeleteTv.setVisibility(View.GONE);
        }

        mTitle.setText(data.getTitle());
        List<ArwenComponent> components = data.getComponents();
        for (ArwenComponent component : components) {
            if (component.getName().equals("photo_1")) {
                loadImage(iv_gallery1, component.getPhotoUrls().get(0));
            } else if (component.getName().equals("photo_2")) {
                // For the middle slot a video takes precedence over a photo. A component with both
                // shows the video and never loads the photo.
                if (!component.getVideoUrls().isEmpty()) {
                    hidePhotoShowVideo();
                    playVideo(mContentVd, component.getVideoUrls().get(0), false);
                    getVideoBitMap();
                } else if (!component.getPhotoUrls().isEmpty()) {
                    hideVideoShowPhoto();
                    loadImage(iv_gallery2, component.getPhotoUrls().get(0));
                }
            } else if (component.getName().equals("photo_3")) {
                loadImage(iv_gallery3, component.getPhotoUrls().get(0));
            }
        }
    }

    private void handleOnImageClick(View view) {
        View v = findViewById(R.id.handle_works);
        // While handle_works is visible, before edit mode starts, slot taps do nothing.
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }
        // A first tap only selects the slot. A second tap on the already selected slot opens the
        // picker for it.
        if (view == mSelectedFrame) {
            toSelectPhotoOrVideo(mSelectedFrame == gallery2_layout ? 2 : 0);
        }
        mSelectedFrame = view;

        // Shows the outline of the tapped container and hides the other two, so at most one
        // outline is visible after a tap.
        Iterator<Map.Entry<View, List<ImageView>>> iterator = mUnionViewMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, List<ImageView>> next = iterator.next();
            if (next.getKey() == view) {
                next.getValue().get(0).setVisibility(View.VISIBLE);
            } else {
                next.getValue().get(0).setVisibility(View.INVISIBLE);
            }
        }

        mTitle.clearFocus();
        showOperationView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The status bar style is reapplied before the result code is checked, so it is restored
        // even when the user cancels.
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        if (resultCode != RESULT_OK) {
            return;
        }
        String netPath = null;
        switch (requestCode) {
            case JGStringConfig.SELECT_RESULT_CODE:
                List<MediaEntity> mediaEntities = MediaPicker.obtainMediaResults(data);
                if (mediaEntities != null && mediaEntities.size() > 0) {
                    String path = mediaEntities.get(0).getPath();
                    // Only the first picked entry is used. A picture goes to cropping, and
                    // anything else goes to the video trimmer.
                    if (isPicture(path)) {
                        AlbumClipImageActivity.goToClipActivity(this, Uri.parse(path), REQ_CLIP_AVATAR, 5);
                    } else {
                        VideoTrimmerActivity.launcher(this, path, REQ_VIDEO_TRIMMER);
                    }
                }
                // falls through: the picker result is also checked for a picture url
            case REQ_CLIP_AVATAR:
                // Without a "pictureUrl" extra the result changes nothing. Otherwise
                // mSelectedFrame must still be set, because the map lookup on the next step
                // returns null for a null key.
                netPath = data.getStringExtra("pictureUrl");
                if (netPath == null) {
                    break;
                }
                loadImage(mUnionViewMap.get(mSelectedFrame).get(1), netPath);
                mIsModifyData = true;
                // Putting a photo into the middle slot swaps the video view out and clears the
                // component's video, so updateUI will not prefer a stale video later.
                if (mSelectedFrame == gallery2_layout) {
                    hideVideoShowPhoto();
                    setComponentPhotoCleanVideo("photo_2", netPath);
                } else {
                    setComponentPhotoUrl(mSelectedFrame, netPath);
                }
                break;
            case REQ_VIDEO_TRIMMER:
                // The "videoUrl" extra is stored as the upload's md5. When it is empty, the result
                // returns after refreshing the thumbnail, without marking the page modified.
                String uploadFileMd5 = data.getStringExtra("videoUrl");
                String md5Pass = data.getStringExtra("md5Pass");
                // The "outputVideoFile" extra must be present, because new File(null) throws a
                // NullPointerException.
                mVideoFile = new File(data.getStringExtra("outputVideoFile"));
                getVideoBitMap();
                if (TextUtils.isEmpty(uploadFileMd5)) {
                    return;
                }
                mIsModifyData = true;
                hidePhotoShowVideo();
                setComponentVideoMd5("photo_2", uploadFileMd5, md5Pass);
                playVideo(mContentVd, mVideoFile.getPath(), true);
                getVideoBitMap();
                break;
        }
    }

    /**
     * Maps the container to its component name and replaces that component's photo list with a
     * one-element list. Arrays.asList returns a fixed-size list.
     */
    private void setComponentPhotoUrl(View view, String netPath) {
        List<ArwenComponent> components = mDiyChlidPage.getComponents();
        String name = (view == gallery1_layout ? "photo_1" : (view == gallery2_layout ? "photo_2" : view ==
                gallery3_layout ? "photo_3" : ""));
        for (ArwenComponent component : components) {
            if (component.getName().equals(name)) {
                component.setPhotoUrls(Arrays.asList(netPath));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission explanation dialog is dismissed whatever the user answered.
        JGInforTips.getInstance().disMissPermissionDescDialog();
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意权限
                    // Once storage access is granted, the picker request that was waiting on the
                    // permission is repeated for the selected slot.
                    gotoPhotoOrVideoSelect(mSelectedFrame == gallery2_layout ? 2 : 0);
                }
                break;
        }
    }

    private void executePlayAnimation() {
        // Entering edit mode preselects the middle slot, so the replace button works before any
        // slot is tapped. Only the middle outline is animated with the true flag.
        mSelectedFrame = gallery2_layout;

        ImageView title_iv = findViewById(R.id.title_iv);
        visibleGreenFrame();
        playAnimation(title_iv, false);
        playAnimation(frame1, false);
        playAnimation(frame2, true);
        playAnimation(frame3, false);
        // The title becomes editable only from this point on.
        mTitle.setFocusableInTouchMode(true);
        mTitle.setFocusable(true);
    }

    private void visibleGreenFrame() {
        frame1.setVisibility(View.VISIBLE);
        frame2.setVisibility(View.VISIBLE);
        frame3.setVisibility(View.VISIBLE);
        findViewById(R.id.title_iv).setVisibility(View.VISIBLE);
    }

    @Override
    protected void inVisibleGreenFrame() {
        frame1.setVisibility(View.INVISIBLE);
        frame2.setVisibility(View.INVISIBLE);
        frame3.setVisibility(View.INVISIBLE);
        findViewById(R.id.title_iv).setVisibility(View.INVISIBLE);
        // Hiding the outlines also clears the selection. Picker results that arrive after this
        // need a new slot tap first.
        mSelectedFrame = null;
    }

    @Override
    protected void saveAndProjection() {
        super.saveAndProjection();

        String trim = mTitle.getText().toString().trim();
        // A blank title is replaced with a generated name from JGArwenManager before it is saved.
        if (TextUtils.isEmpty(trim)) {
            mTitle.setText(JGArwenManager.getInstance().getDiyNewName());
        }

        JGInforTips.getInstance().showLoading(this, getString(R.string.uploading), false);
        // Hiding the outlines keeps them out of the snapshot taken below.
        inVisibleGreenFrame();
        // iv_gallery2 is GONE only while the video view is showing, because hidePhotoShowVideo
        // uses GONE. In that case the video's first frame is drawn into the image view, so the
        // snapshot holds a still picture.
        final boolean isSelectVideo = iv_gallery2.getVisibility() == View.GONE;
        if (isSelectVideo) {
            mContentVd.setVisibility(View.GONE);
            iv_gallery2.setVisibility(View.VISIBLE);
            iv_gallery2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_gallery2.setImageBitmap(getVideoFirstBitmap());
        }

        // The capture waits 300 ms, so the visibility and image changes above can lay out and draw
        // before the view group is rendered to a bitmap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OOSUpload oosUpload = new OOSUpload();
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.all_image);
                // Renders the all_image group without its background as RGB_565, which uses two
                // bytes per pixel and has no alpha. The bitmap is turned into bytes and uploaded
                // to the picture endpoint under the wall DIY picture folder.
                Bitmap bitmap = ViewUtil.getViewGroupBitmapNoBg(viewGroup, Bitmap.Config.RGB_565);
                oosUpload.uploadData(getApplicationContext(), bitMap2Byte(bitmap),
                        JGNetAddress.HOST_GET_ARWEN_OSS + "picture", "jmgoapp/wall/diy/picture/", false,
                        new OOSUpload.UploadCallback() {
                            @Override
                            public void onSuccess(String result) {
                                JGInforTips.getInstance().dismissLoading();
                                // The upload result becomes the page's preview URL. The title is
                                // read again here, so it includes any generated default name.
                                mDiyChlidPage.setPreUrl(result);
                                mDiyChlidPage.setTitle(mTitle.getText().toString());
                                long diyPageId = JGArwenManager.getInstance().getPageIdByType(JGStringConfig
                                        .MSG_TYPE_DIY);
                                // A child page id of zero or less means the page was never stored,
                                // so it is added. Otherwise it is updated, with the DIY page id
                                // cast to int.
                                if (mDiyChlidPage.getChildPageId() <= 0) {
                                    JGArwenManager.getInstance().addChildPage(mDiyChlidPage, diyPageId, true);
                                } else {
                                    JGArwenManager.getInstance().updateChildPage(mDiyChlidPage, (int) diyPageId,
                                            true);
                                }
                                IntentUtils.getInstence().intent(DIYManagerActivity.class);
                                finish();
                            }

                            @Override
                            public void onFailure(String failure) {
                                // On failure the video player is restored if it was swapped out,
                                // and the screen stays open so the edits can be saved again.
                                if (isSelectVideo) {
                                    mContentVd.setVisibility(View.VISIBLE);
                                    iv_gallery2.setVisibility(View.GONE);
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
        // Builds the page used when no existing one is given. It has three "artFrame" components
        // with no rotation and unit scale, the same Y and Z, and X values that step by 560.
        DiyChlidPage diyChlidPage = new DiyChlidPage();
        diyChlidPage.setName("artAlbum");
        List<ArwenComponent> components = new ArrayList<>();

        ArwenComponent component1 = new ArwenComponent();
        ArwenComponent component2 = new ArwenComponent();
        ArwenComponent component3 = new ArwenComponent();

        component1.setName("photo_1");
        component2.setName("photo_2");
        component3.setName("photo_3");

        component1.setRotate(0);
        component2.setRotate(0);
        component3.setRotate(0);

        component1.setRotateSpeed(0);
        component2.setRotateSpeed(0);
        component3.setRotateSpeed(0);

        component1.setScaleX(1);
        component2.setScaleX(1);
        component3.setScaleX(1);

        component1.setScaleY(1);
        component2.setScaleY(1);
        component3.setScaleY(1);

        component1.setStyle("artFrame");
        component2.setStyle("artFrame");
        component3.setStyle("artFrame");

        component1.setX(401);
        component2.setX(961);
        component3.setX(1521);

        component1.setY(507);
        component2.setY(507);
        component3.setY(507);

        component1.setZ(0);
        component2.setZ(0);
        component3.setZ(0);

        // Each URL list is copied into an ArrayList, so the default lists can be changed later,
        // unlike the fixed-size lists set by setComponentPhotoUrl.
        component1.setPhotoUrls(new ArrayList<String>(Arrays.asList(
                "https://cdn.example/jmgoapp/wall/diy/picture/E46EC7D8-0806-41D9-9012-638D63D05915.png")));
        component2.setPhotoUrls(new ArrayList<String>(Arrays.asList(
                "https://cdn.example/jmgoapp/wall/diy/picture/B304C3BD-6B6B-47A5-9420-775F0484A315.png")));
        // The middle component gets both a photo and a video. Because updateUI prefers the video,
        // a new page opens with the video playing. The video URL comes from sDefaultVideoUrl when
        // that map has an "artAlbum" entry, and otherwise from the fixed URL.
        component2.setVideoUrls(new ArrayList<String>(Arrays.asList(sDefaultVideoUrl.get("artAlbum") != null ?
                sDefaultVideoUrl.get("artAlbum") : "https://cdn.example/jmgoapp/wall/diy/video/artAlbum.mp4")));

        component3.setPhotoUrls(new ArrayList<String>(Arrays.asList(
                "https://cdn.example/jmgoapp/wall/diy/picture/643C0D9F-1F7D-4D5A-B879-9A5FCEB395E5.png")));

        components.add(component1);
        components.add(component2);
        components.add(component3);

        diyChlidPage.setComponents(components);
        return diyChlidPage;
    }

    private void hidePhotoShowVideo() {
        if (iv_gallery2.getVisibility() == View.VISIBLE) {
            // GONE rather than INVISIBLE is required here, because saveAndProjection tests
            // iv_gallery2 for GONE to detect that the video is showing.
            iv_gallery2.setVisibility(View.GONE);
        }
        if (mContentVd.getVisibility() != View.VISIBLE) {
            mContentVd.setVisibility(View.VISIBLE);
        }
    }

    private void hideVideoShowPhoto() {
        if (mContentVd.getVisibility() == View.VISIBLE) {
            mContentVd.setVisibility(View.GONE);

            // Players are released only when the video view was visible, so switching to a photo
            // stops playback.
            Jzvd.releaseAllVideos();
        }
        if (iv_gallery2.getVisibility() != View.VISIBLE) {
            iv_gallery2.setVisibility(View.VISIBLE);
        }
    }
}
