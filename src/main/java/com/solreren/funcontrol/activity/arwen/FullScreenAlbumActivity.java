/*
 * Shows and edits a DIY album page made of one full-screen component that holds either a photo or
 * a video. On start, updateUI fills the title and content from mDiyChlidPage. The edit button
 * switches to edit mode, content taps open a media picker, and onActivityResult sends pictures to
 * a clip screen and videos to a trimmer before storing the result in the component. The save text
 * renders a preview bitmap, uploads it with OOSUpload, then adds or updates the page through
 * JGArwenManager and returns to DIYManagerActivity. Whether mContentIv or mContentVd is visible is
 * the shared state that decides photo or video mode, both for saving and for the add/replace
 * label.
 */
package com.solreren.funcontrol.activity.arwen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;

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
import java.util.List;

/**
 * Supplies the layout, view wiring, default page data and click handling on top of
 * DiyAlbumActivity, which provides fields such as mContentVd, mTitle, mReplaceFL, mDiyChlidPage,
 * mIsAddoperation and mVideoFile.
 */
public class FullScreenAlbumActivity extends DiyAlbumActivity implements View.OnClickListener {

    /**
     * Request codes for the clip and trimmer screens. They share one switch with
     * JGStringConfig.SELECT_RESULT_CODE, so the three values must differ or the case labels will
     * not compile.
     */
    private static final int REQ_CLIP_AVATAR = 50;
    private static final int REQ_VIDEO_TRIMMER = 66;
    private ImageView iv_BackArrow;
    private TextView mEditTv;
    private TextView mDeleteTv;
    private ImageView mContentIv;
    /**
     * Path of the first picked media item, used to route it to the image clip screen or the video
     * trimmer.
     */
    private String mSelectFilePath;
    /**
     * Set when edit mode starts, so the save click can report how many seconds were spent editing.
     */
    private long beginTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window up for the keyboard instead of resizing it, so the full-screen
        // content keeps its size while the title is typed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Needs the views assigned in onInitView, such as mTitle, mContentIv and mDeleteTv, and
        // does nothing when mDiyChlidPage is null.
        updateUI(mDiyChlidPage);
        JGEventManager.setSendUserEvent1038(getResources().getString(R.string.full_screen_template));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_screen_album;
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.content_fl).setOnClickListener(this);
        findViewById(R.id.root_layout).setOnClickListener(this);
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_white);
        mEditTv = findViewById(R.id.edit_works);
        mDeleteTv = findViewById(R.id.delete_works);
        mContentVd = findViewById(R.id.content_vd);
        mContentIv = findViewById(R.id.content_iv);
        mEditTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        // Hides the player's own start button, so playback is driven only by playVideo calls.
        mContentVd.findViewById(R.id.start).setVisibility(View.GONE);
        mTitle = findViewById(R.id.title_edt);
        mReplaceFL = findViewById(R.id.replace_fl);
        mReplaceFL.findViewById(R.id.replace).setOnClickListener(this);
    }

    /**
     * Picks the mode from the first component only. Photos win when both photo and video lists are
     * filled, and when both are empty the views stay as laid out. The component list must hold at
     * least one entry, because get(0) is called unconditionally.
     */
    private void updateUI(DiyChlidPage diyChlidPage) {
        if (diyChlidPage == null) {
            return;
        }
        if (mIsAddoperation) {
            mDeleteTv.setVisibility(View.GONE);
        }
        mTitle.setText(diyChlidPage.getTitle());
        List<ArwenComponent> arwenComponents = diyChlidPage.getComponents();
        // A new page from the add flow has its delete button hidden above, since nothing is stored
        // yet.
        if (!arwenComponents.get(0).getPhotoUrls().isEmpty()) {
            hideVideoShowPhoto();
            // The image is loaded as a bitmap and set as the view background once Glide delivers
            // it. The application context keeps the request from being tied to this activity's
            // lifecycle.
            Glide.with(getApplication())
                    .asBitmap()
                    .load(arwenComponents.get(0).getPhotoUrls().get(0))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mContentIv.setBackground(new BitmapDrawable(resource));
                        }
                    });

        } else if (!arwenComponents.get(0).getVideoUrls().isEmpty()) {
            hidePhotoShowVideo();
            playVideo(mContentVd, arwenComponents.get(0).getVideoUrls().get(0), false);
            getVideoBitMap();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                handleBackOnclick();
                break;
            case R.id.edit_works:
                // Every edit and delete action is gated by canRunArwen, and nothing happens when
                // it refuses.
                if (JGInforTips.getInstance().canRunArwen(v.getContext(), "", 0)) {
                    // When adding and the page count is already at its maximum, the user is told
                    // and sent back to the manager instead of entering edit mode.
                    if (mIsAddoperation
                            && JGArwenManager.getInstance().diyChildPagesMaxLimit()) {
                        ToastUtils.showShort(getString(R.string.wall_size_uper_limit_tips));
                        IntentUtils.getInstence().intent(DIYManagerActivity.class);
                        finish();
                        return;
                    }
                    if (TextUtils.isEmpty(mDiyChlidPage.getTitle())) {
                        mTitle.setHint(R.string.album_title_hint);
                    }
                    // ARGB colours: the 0x66 alpha gives a roughly 40% white title in edit mode,
                    // and 0xE6 below gives a roughly 90% white save label.
                    mTitle.setHintTextColor(0x66FFFFFF);
                    mTitle.setTextColor(0x66FFFFFF);
                    executePlayAnimation();
                    TextView rightTxt = findViewById(R.id.right_text);
                    rightTxt.setText(R.string.save_projection);
                    rightTxt.setTextColor(0xE6FFFFFF);
                    // The right text becomes the save button, and its clicks come back to this
                    // method under R.id.right_text.
                    rightTxt.setOnClickListener(this);
                    findViewById(R.id.handle_works).setVisibility(View.GONE);
                    showOperationView();
                    JGEventManager.setSendUserEvent1039(getResources().getString(R.string.full_screen_template));
                    beginTime = System.currentTimeMillis();
                }
                break;
            case R.id.delete_works:
                if (JGInforTips.getInstance().canRunArwen(v.getContext(), "", 0)) {
                    showDelDialog();
                }
                break;
            case R.id.root_layout:
                hideReplaceView();
                inVisibleGreenFrame();
                break;
            case R.id.content_fl:
                // While the edit/delete bar is still visible the page is in view mode, so content
                // taps are ignored. In edit mode the first tap shows the frame and the next one
                // opens the picker.
                if (findViewById(R.id.handle_works).getVisibility() == View.VISIBLE) {
                    return;
                }
                View contentFrame = findViewById(R.id.content_frame);
                if (contentFrame.getVisibility() == View.VISIBLE) {
                    toSelectPhotoOrVideo(2);
                    mTitle.clearFocus();
                } else {
                    contentFrame.setVisibility(View.VISIBLE);
                    showOperationView();
                }
                break;
            case R.id.right_text:
                // Integer division truncates to whole seconds: starting at 10000 ms and clicking
                // at 73500 ms reports 63.
                long holdTime = (System.currentTimeMillis() - beginTime) / 1000;
                JGEventManager.setSendUserEvent1040(getResources().getString(R.string.full_screen_template),"" + holdTime);
                // The duration event is sent before this check, so it is recorded even when saving
                // is refused.
                if (canClickRightText()) {
                    saveAndProjection();
                }
                break;
            case R.id.replace:
                toSelectPhotoOrVideo(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void saveAndProjection() {
        super.saveAndProjection();
        inVisibleGreenFrame();
        Bitmap bitmap;
        String ossUrl;
        String fileName;
        if (mContentIv.getVisibility() == View.VISIBLE) {
            // RGB_565 stores 16 bits per pixel with no alpha, which halves the memory of an
            // ARGB_8888 snapshot.
            bitmap = ViewUtil.getViewGroupBitmapNoBg((ViewGroup) findViewById(R.id.content_fl), Bitmap.Config.RGB_565);
            ossUrl = JGNetAddress.HOST_GET_ARWEN_OSS + "picture";
            fileName = "jmgoapp/wall/diy/picture/";
        } else {
            bitmap = getVideoFirstBitmap();
            ossUrl = JGNetAddress.HOST_GET_ARWEN_OSS + "video";
            fileName = "jmgoapp/wall/diy/video/";
        }
        // With no bitmap, a page opened without a childPageId extra stays here with a tip, while
        // an existing page returns to the manager without uploading.
        if (bitmap == null && getIntent().getIntExtra("childPageId", -1) == -1) {
            ToastUtils.showShort(getResources().getString(R.string.full_screen_tips));
            return;
        }
        if (TextUtils.isEmpty(mTitle.getText().toString().trim())) {
            mTitle.setText(JGArwenManager.getInstance().getDiyNewName());
        }
        if (bitmap == null) {
            IntentUtils.getInstence().intent(DIYManagerActivity.class);
            finish();
            return;
        }
        JGInforTips.getInstance().showLoading(this, getString(R.string.uploading), false);
        // The preview bytes go to the picture or video endpoint chosen above. Only on success are
        // the preview URL and title written into the page, which is then stored and the screen
        // closed. On failure the loading dialog is dismissed and the user stays here to retry.
        new OOSUpload().uploadData(getApplicationContext(), bitMap2Byte(bitmap), ossUrl, fileName, false, new OOSUpload.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                JGInforTips.getInstance().dismissLoading();
                mDiyChlidPage.setPreUrl(url);
                mDiyChlidPage.setTitle(mTitle.getText().toString());
                long pageId = JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY);
                // A child page id of zero or less means the page was never stored, so it is added;
                // otherwise it is updated with the page id narrowed to int.
                if (mDiyChlidPage.getChildPageId() <= 0) {
                    JGArwenManager.getInstance().addChildPage(mDiyChlidPage, pageId, true);
                } else {
                    JGArwenManager.getInstance().updateChildPage(mDiyChlidPage, (int) pageId, true);
                }
                IntentUtils.getInstence().intent(DIYManagerActivity.class);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                JGInforTips.getInstance().dismissLoading();
                ToastUtils.showShort(getString(R.string.net_exception));
            }
        });
    }

    @Override
    protected void showOperationView() {
        super.showOperationView();
        updateOperationUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Placed before the result check so the light status bar text is restored even after a
        // cancelled picker or trimmer.
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case JGStringConfig.SELECT_RESULT_CODE:
                List<MediaEntity> mediaEntities = MediaPicker.obtainMediaResults(data);
                if (mediaEntities != null && mediaEntities.size() > 0) {
                    mSelectFilePath = mediaEntities.get(0).getPath();
                    // Pictures go to the clip screen under REQ_CLIP_AVATAR, and anything else to
                    // the trimmer under REQ_VIDEO_TRIMMER. Their own results arrive in later
                    // calls.
                    if (isPicture(mSelectFilePath)) {
                        AlbumClipImageActivity.goToClipActivity(this, Uri.parse(mSelectFilePath),
                                REQ_CLIP_AVATAR, 6);
                    } else {
                        VideoTrimmerActivity.launcher(this, mSelectFilePath, REQ_VIDEO_TRIMMER);
                    }
                }
                // fall through
            case REQ_CLIP_AVATAR:
                // When reached from the picker case, data is the picker's intent, so the method
                // returns here unless that intent carries a pictureUrl extra.
                String pictureUrl = data.getStringExtra("pictureUrl");
                if (pictureUrl == null) return;
                mIsModifyData = true;
                hideVideoShowPhoto();
                updateOperationUI();
                Glide.with(getApplication())
                        .asBitmap()
                        .load(pictureUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                mContentIv.setBackground(new BitmapDrawable(resource));
                            }
                        });
                // The "full_screen" key matches the component name set in createDefaultData, and
                // the video URLs are cleared so updateUI later picks photo mode.
                setComponentPhotoCleanVideo("full_screen", pictureUrl);
                break;
            case REQ_VIDEO_TRIMMER:
                String videoUrl = data.getStringExtra("videoUrl");
                // The trimmed output file is kept so the preview bitmap and playback use it rather
                // than the original pick.
                mVideoFile = new File(data.getStringExtra("outputVideoFile"));
                getVideoBitMap();
                // With an empty videoUrl only the preview bitmap is refreshed, and the page data
                // and visible mode stay unchanged.
                if (!TextUtils.isEmpty(videoUrl)) {
                    mIsModifyData = true;
                    hidePhotoShowVideo();
                    updateOperationUI();
                    setComponentVideoCleanPhoto("full_screen", videoUrl);
                    playVideo(mContentVd, mVideoFile.getPath(), true);
                    getVideoBitMap();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JGInforTips.getInstance().disMissPermissionDescDialog();
        // Once storage read access is granted, the picker opens with the same argument that
        // content taps use.
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoPhotoOrVideoSelect(2);
            }
        }
    }

    @Override
    protected void inVisibleGreenFrame() {
        // INVISIBLE rather than GONE keeps the frame's space in the layout, so the content does
        // not shift when the frame toggles.
        findViewById(R.id.content_frame).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_iv).setVisibility(View.INVISIBLE);
    }

    private void visibleGreenFrame() {
        findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        findViewById(R.id.title_iv).setVisibility(View.VISIBLE);
    }

    private void executePlayAnimation() {
        ImageView titleIv = findViewById(R.id.title_iv);
        // The frame and title marker are made visible before their animations start. The title
        // only becomes editable here, when edit mode begins.
        visibleGreenFrame();
        playAnimation(titleIv, false);
        playAnimation((ImageView)findViewById(R.id.content_frame), true);
        mTitle.setFocusableInTouchMode(true);
        mTitle.setFocusable(true);
    }

    @Override
    protected DiyChlidPage createDefaultData() {
        DiyChlidPage diy = new DiyChlidPage();
        diy.setName("fullscreen");

        List<ArwenComponent> list = new ArrayList<>();
        ArwenComponent aw1 = new ArwenComponent();
        aw1.setName("full_screen");
        aw1.setRotate(0);
        aw1.setRotateSpeed(0);
        aw1.setScaleX(1);
        aw1.setScaleY(1);
        aw1.setStyle("full_screen");
        aw1.setX(960);
        aw1.setY(540);
        aw1.setZ(0);
        list.add(aw1);
        diy.setComponents(list);
        return diy;
    }

    private void hidePhotoShowVideo() {
        if (mContentIv.getVisibility() == View.VISIBLE) {
            mContentIv.setVisibility(View.GONE);
        }
        if (mContentVd.getVisibility() != View.VISIBLE) {
            mContentVd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releasing all Jzvd players when the video view hides stops playback from continuing behind
     * the photo.
     */
    private void hideVideoShowPhoto() {
        if (mContentVd.getVisibility() == View.VISIBLE) {
            mContentVd.setVisibility(View.GONE);
            Jzvd.releaseAllVideos();
        }
        if (mContentIv.getVisibility() != View.VISIBLE) {
            mContentIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows "add" while neither content view is visible and "replace" once a photo or video is
     * showing, so it must run after each mode switch.
     */
    private void updateOperationUI() {
        TextView txt = findViewById(R.id.operation_txt);
        ImageView iv = findViewById(R.id.operation_iv);
        if (findViewById(R.id.content_vd).getVisibility() != View.VISIBLE
                && findViewById(R.id.content_iv).getVisibility() != View.VISIBLE) {
            txt.setText(R.string.add);
            iv.setBackgroundResource(R.mipmap.album_add);
        } else {
            txt.setText(R.string.replace);
            iv.setBackgroundResource(R.mipmap.album_replace_icon);
        }
    }

}
