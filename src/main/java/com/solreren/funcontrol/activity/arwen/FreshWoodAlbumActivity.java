/*
 * Edits a page of seven image slots plus a clock component: the page's components fill the slots,
 * and slot one can show either a photo or a video. Tapping a slot selects it and highlights it;
 * tapping it again, or the replace button, opens the media picker. A picked picture goes to a clip
 * screen and a picked video goes to a trimmer. The results update both the views and the matching
 * component in mDiyChlidPage. Saving snapshots the slot area into a bitmap, uploads it and then
 * adds or updates the page. mSelectedFrame and mUnionViewMap tie these steps together.
 */
package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;
import android.content.pm.PackageManager;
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

public class FreshWoodAlbumActivity extends DiyAlbumActivity implements
    View.OnClickListener {

  /**
   * Request code that routes the clip screen's result to the REQ_CLIP_AVATAR branch of
   * onActivityResult.
   */
  private static final int REQ_CLIP_AVATAR = 50;
  /**
   * Request code that routes the trimmer's result to the REQ_VIDEO_TRIMMER branch of
   * onActivityResult.
   */
  private static final int REQ_VIDEO_TRIMMER = 66;
  private ImageView iv_BackArrow;
  private TextView   mEditTv;
  private TextView   mDeleteTv;
  private LinearLayout mReplaceLL;

  private FrameLayout mFrameLayout1;
  private FrameLayout mFrameLayout2;
  private FrameLayout mFrameLayout3;
  private FrameLayout mFrameLayout4;
  private FrameLayout mFrameLayout5;
  private FrameLayout mFrameLayout6;
  private FrameLayout mFrameLayout7;

  private ImageView mFrame1;
  private ImageView mFrame2;
  private ImageView mFrame3;
  private ImageView mFrame4;
  private ImageView mFrame5;
  private ImageView mFrame6;
  private ImageView mFrame7;
  /**
   * The slot container the user selected last, or null after inVisibleGreenFrame. It decides which
   * slot a picked or clipped result is written to, and whether the picker may offer videos (mode 2
   * only for mFrameLayout1, otherwise 0).
   */
  private View      mSelectedFrame;

  private ImageView mImageView1;
  private ImageView mImageView2;
  private ImageView mImageView3;
  private ImageView mImageView4;
  private ImageView mImageView5;
  private ImageView mImageView6;
  private ImageView mImageView7;

  private boolean isArwenSupport;
  private boolean bConnect;
  /**
   * Set when edit mode starts; the save click uses it to report how many seconds the edit took.
   */
  private long beginTime;
  /**
   * The seven highlight frames in slot order, filled by onInitView.
   */
  private List<ImageView> mImageList = new ArrayList<>();
  /**
   * Maps each slot container to a two-item list: index 0 is its highlight frame, shown only while
   * selected, and index 1 is the image that receives a clipped picture.
   */
  private Map<View, List<ImageView>> mUnionViewMap = new HashMap<>();

  @Override protected int getLayoutId() {
    return R.layout.activity_fresh_wood_album;
  }

  /**
   * updateUI needs mTitle and mDeleteTv, which onInitView assigns, and it needs the slot images
   * that initUnionView assigns just before it, so this order must hold.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initUnionView();
    updateUI(mDiyChlidPage);
    JGEventManager.setSendUserEvent1038(getResources().getString(R.string.grain));
  }

  /**
   * Looks up the fixed views and wires their clicks. The frame fields assigned here are assigned
   * again, to the same ids, by initUnionView.
   */
  @Override protected void onInitView() {
    iv_BackArrow = findViewById(R.id.iv_BackArrow);
    iv_BackArrow.setImageResource(R.mipmap.arrow_left_white);

    findViewById(R.id.back_layout).setOnClickListener(this);
    findViewById(R.id.root_layout).setOnClickListener(this);

    // mContentVd, mReplaceFL and mTitle are inherited fields that the base activity also uses.
    mContentVd = findViewById(R.id.jz_vd);

    mEditTv = findViewById(R.id.edit_works);
    mDeleteTv = findViewById(R.id.delete_works);
    mReplaceFL = findViewById(R.id.replace_fl);
    mReplaceLL = findViewById(R.id.replace);

    mFrame1 = findViewById(R.id.frame1);
    mFrame2 = findViewById(R.id.frame2);
    mFrame3 = findViewById(R.id.frame3);
    mFrame4 = findViewById(R.id.frame4);
    mFrame5 = findViewById(R.id.frame5);
    mFrame6 = findViewById(R.id.frame6);
    mFrame7 = findViewById(R.id.frame7);

    mImageList.add(mFrame1);
    mImageList.add(mFrame2);
    mImageList.add(mFrame3);
    mImageList.add(mFrame4);
    mImageList.add(mFrame5);
    mImageList.add(mFrame6);
    mImageList.add(mFrame7);

    mEditTv.setOnClickListener(this);
    mDeleteTv.setOnClickListener(this);
    mReplaceLL.setOnClickListener(this);

    mTitle = findViewById(R.id.title_edt);
  }

  /**
   * Wires the seven slot containers to onClick and builds mUnionViewMap from them.
   */
  private void initUnionView(){
    mFrameLayout1 = findViewById(R.id.wood_layout1);
    mFrameLayout2 = findViewById(R.id.wood_layout2);
    mFrameLayout3 = findViewById(R.id.wood_layout3);
    mFrameLayout4 = findViewById(R.id.wood_layout4);
    mFrameLayout5 = findViewById(R.id.wood_layout5);
    mFrameLayout6 = findViewById(R.id.wood_layout6);
    mFrameLayout7 = findViewById(R.id.wood_layout7);

    mFrameLayout1.setOnClickListener(this);
    mFrameLayout2.setOnClickListener(this);
    mFrameLayout3.setOnClickListener(this);
    mFrameLayout4.setOnClickListener(this);
    mFrameLayout5.setOnClickListener(this);
    mFrameLayout6.setOnClickListener(this);
    mFrameLayout7.setOnClickListener(this);

    mFrame1 = findViewById(R.id.frame1);
    mFrame2 = findViewById(R.id.frame2);
    mFrame3 = findViewById(R.id.frame3);
    mFrame4 = findViewById(R.id.frame4);
    mFrame5 = findViewById(R.id.frame5);
    mFrame6 = findViewById(R.id.frame6);
    mFrame7 = findViewById(R.id.frame7);

    mImageView1 = findViewById(R.id.image1);
    mImageView2 = findViewById(R.id.image2);
    mImageView3 = findViewById(R.id.image3);
    mImageView4 = findViewById(R.id.image4);
    mImageView5 = findViewById(R.id.image5);
    mImageView6 = findViewById(R.id.image6);
    mImageView7 = findViewById(R.id.image7);

    // The double-brace initializer reads the frame and image fields when it runs, so every
    // findViewById above must come first or the lists would hold nulls.
    mUnionViewMap = new HashMap<View, List<ImageView>>(){{
      put(mFrameLayout1, java.util.Arrays.asList(mFrame1, mImageView1));
      put(mFrameLayout2, java.util.Arrays.asList(mFrame2, mImageView2));
      put(mFrameLayout3, java.util.Arrays.asList(mFrame3, mImageView3));
      put(mFrameLayout4, java.util.Arrays.asList(mFrame4, mImageView4));
      put(mFrameLayout5, java.util.Arrays.asList(mFrame5, mImageView5));
      put(mFrameLayout6, java.util.Arrays.asList(mFrame6, mImageView6));
      put(mFrameLayout7, java.util.Arrays.asList(mFrame7, mImageView7));
    }};
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_layout:
        handleBackOnclick();
        break;
      case R.id.edit_works:
        // Every edit and delete action is gated on canRunArwen returning true.
        if (JGInforTips.getInstance()
            .canRunArwen(v.getContext(), "", 0)){
          // When adding a new page and the page limit is reached, the user is sent to the manager
          // screen and this screen closes without entering edit mode.
          if (mIsAddoperation && JGArwenManager.getInstance().diyChildPagesMaxLimit()) {
            ToastUtils.showShort(getString(R.string.wall_size_uper_limit_tips));
            IntentUtils.getInstence().intent(DIYManagerActivity.class);
            finish();
            return;
          }

          if (TextUtils.isEmpty(mDiyChlidPage.getTitle())){
            mTitle.setHint(R.string.album_title_hint);
          }

          // 0x66FFFFFF is white at alpha 0x66 (102 of 255, about 40%), which dims the title while
          // editing.
          mTitle.setHintTextColor(0x66FFFFFF);
          mTitle.setTextColor(0x66FFFFFF);

          // Selects slot one and shows all highlight frames.
          executePlayAnimation();
          // The right text becomes the save button, handled by the right_text case below. Hiding
          // handle_works also unblocks handleOnImageClick, which ignores taps while handle_works
          // is visible.
          TextView mRightTv = findViewById(R.id.right_text);
          mRightTv.setText(R.string.save_projection);
          mRightTv.setTextColor(0xE6FFFFFF);
          mRightTv.setOnClickListener(this);
          findViewById(R.id.handle_works).setVisibility(View.GONE);

          showOperationView();
          JGEventManager.setSendUserEvent1039(getResources().getString(R.string.grain));
          beginTime = System.currentTimeMillis();
        }
        break;
      case R.id.delete_works:
        if(JGInforTips.getInstance()
            .canRunArwen(v.getContext(), "", 0)) {
          showDelDialog();
        }
        break;
      case R.id.replace:
        // the first frame also accepts videos
        toSelectPhotoOrVideo(mSelectedFrame == mFrameLayout1 ? 2 : 0);
        break;
      case R.id.right_text:
        // Integer division gives whole seconds, for example 12,345 ms gives 12. The event is sent
        // even when canClickRightText then refuses the save.
        long currentTime = (System.currentTimeMillis() - beginTime) / 1000;
        JGEventManager.setSendUserEvent1040(getResources().getString(R.string.grain),currentTime + "");
        if (canClickRightText())saveAndProjection();
        break;
      // A background tap closes the replace view and clears every highlight along with the
      // selection.
      case R.id.root_layout:
        hideReplaceView();
        inVisibleGreenFrame();
        break;
      case R.id.wood_layout1:
      case R.id.wood_layout2:
      case R.id.wood_layout3:
      case R.id.wood_layout4:
      case R.id.wood_layout5:
      case R.id.wood_layout6:
      case R.id.wood_layout7:
        handleOnImageClick(v);
        break;
    }
  }

  /**
   * Fills the slots from the page's components by name, and does nothing for a null page.
   * Components named photo_2 to photo_7 need a non-empty photo list, because get(0) throws
   * IndexOutOfBoundsException on an empty one. The clock component matches no branch and is left
   * as it is.
   */
  private void updateUI(DiyChlidPage diyChlidPage) {
    if (diyChlidPage != null) {
      if (mIsAddoperation){
        mDeleteTv.setVisibility(View.GONE);
      }

      mTitle.setText(diyChlidPage.getTitle());

      List<ArwenComponent> components = diyChlidPage.getComponents();
      for (ArwenComponent arwenComponent : components) {
        if (arwenComponent.getName().equals("photo_1")) {
          // The video list is checked first, so a photo_1 component holding both a video and a
          // photo shows the video. The default data is built that way.
          if (!arwenComponent.getVideoUrls().isEmpty()){
            hidePhotoShowVideo();
            playVideo(mContentVd,arwenComponent.getVideoUrls().get(0),false);
            getVideoBitMap();
          } else if (!arwenComponent.getPhotoUrls().isEmpty()){
            hideVideoShowPhoto();
            loadImage(mImageView1, arwenComponent.getPhotoUrls().get(0));
          }
        } else if(arwenComponent.getName().equals("photo_2")) {
          loadImage(mImageView2, arwenComponent.getPhotoUrls().get(0));
        } else if(arwenComponent.getName().equals("photo_3")) {
          loadImage(mImageView3, arwenComponent.getPhotoUrls().get(0));
        } else if(arwenComponent.getName().equals("photo_4")) {
          loadImage(mImageView4, arwenComponent.getPhotoUrls().get(0));
        } else if(arwenComponent.getName().equals("photo_5")) {
          loadImage(mImageView5, arwenComponent.getPhotoUrls().get(0));
        } else if(arwenComponent.getName().equals("photo_6")) {
          loadImage(mImageView6, arwenComponent.getPhotoUrls().get(0));
        } else if(arwenComponent.getName().equals("photo_7")) {
          loadImage(mImageView7, arwenComponent.getPhotoUrls().get(0));
        }
      }
    }
  }

  /**
   * The first tap on a slot only selects it. A second tap on the same slot opens the picker before
   * the highlight is refreshed.
   */
  private void handleOnImageClick(View frameLayout) {
    // handle_works is visible until edit mode starts, so slot taps do nothing outside editing.
    if (findViewById(R.id.handle_works).getVisibility() == View.VISIBLE) {
      return;
    }

    if (frameLayout == mSelectedFrame) {
      toSelectPhotoOrVideo(mSelectedFrame == mFrameLayout1 ? 2 : 0);
    }
    mSelectedFrame = frameLayout;

    // Shows index 0 (the highlight frame) for the tapped slot and hides it for the other six.
    for (Map.Entry<View, List<ImageView>> entry : mUnionViewMap.entrySet()){
      if (entry.getKey() == frameLayout){
        entry.getValue().get(0).setVisibility(View.VISIBLE);
      } else {
        entry.getValue().get(0).setVisibility(View.INVISIBLE);
      }
    }
    mTitle.clearFocus();
    showOperationView();
  }

  /**
   * Handles three results: picker, trimmer and clip. The status bar style is reset before the
   * result check, so it runs even when the user cancels.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
    if (resultCode != RESULT_OK) {
      return;
    }

    switch (requestCode) {
      case JGStringConfig.SELECT_RESULT_CODE:
        List<MediaEntity> photoList = MediaPicker.obtainMediaResults(data);
        // Only the first picked item is used.
        if (photoList != null && photoList.size() > 0) {
          String reslutUrl = photoList.get(0).getPath();
          if (isPicture(reslutUrl)) {
            // Pictures go to the clip screen. The last argument is chosen per slot group: slots 1,
            // 2 and 5 pass 5, slots 3, 4 and 7 pass 4, and slot 6 passes 2. A selection outside
            // these slots launches nothing.
            if (mSelectedFrame == mFrameLayout1 || mSelectedFrame == mFrameLayout2 || mSelectedFrame == mFrameLayout5) {
              AlbumClipImageActivity.goToClipActivity(this, Uri.parse(reslutUrl),
                  REQ_CLIP_AVATAR, 5);
            } else if (mSelectedFrame == mFrameLayout3 || mSelectedFrame == mFrameLayout4 || mSelectedFrame == mFrameLayout7){
              AlbumClipImageActivity.goToClipActivity(this, Uri.parse(reslutUrl),
                  REQ_CLIP_AVATAR, 4);
            }else if (mSelectedFrame == mFrameLayout6) {
              AlbumClipImageActivity.goToClipActivity(this, Uri.parse(reslutUrl),
                  REQ_CLIP_AVATAR, 2);
            }
          } else {
            // Anything isPicture rejects is treated as a video and sent to the trimmer.
            VideoTrimmerActivity.launcher(this, reslutUrl,REQ_VIDEO_TRIMMER);
          }
        }
        break;
      case REQ_VIDEO_TRIMMER:
        // The trimmer returns two extras: the uploaded URL, which is stored in the component, and
        // a local output file, which is played. new File throws NullPointerException if
        // outputVideoFile is missing.
        String reusltUrl = data.getStringExtra("videoUrl");
        mVideoFile = new File(data.getStringExtra("outputVideoFile"));
        getVideoBitMap();
        // An empty URL leaves the page data unchanged, though the local file has already been set.
        if (!TextUtils.isEmpty(reusltUrl)){
          mIsModifyData = true;
          hidePhotoShowVideo();
          setComponentVideoCleanPhoto("photo_1",reusltUrl);
          playVideo(mContentVd,mVideoFile.getPath(),true);
          getVideoBitMap();
        }
        break;
      case REQ_CLIP_AVATAR:
        String pictureUrl = data.getStringExtra("pictureUrl");
        // Without a pictureUrl extra, nothing changes.
        if (pictureUrl == null) return;

        // The clipped picture goes into index 1 of the selected slot's list, so mSelectedFrame
        // must still point to the slot that was picked for.
        loadImage(mUnionViewMap.get(mSelectedFrame).get(1), pictureUrl);
        mIsModifyData = true;

        // Slot one swaps from video to photo and clears the component's video, so updateUI will
        // show the photo next time.
        if (mSelectedFrame == mFrameLayout1){
          hideVideoShowPhoto();
          setComponentPhotoCleanVideo("photo_1", pictureUrl);
        } else {
          setComponentPhotoUrl(mSelectedFrame,pictureUrl);
        }
        break;
    }
  }

  /**
   * Translates a slot container into its component name (mFrameLayout3 becomes photo_3) and gives
   * each component with that name a one-item photo list. The Arrays.asList list is fixed-size.
   */
  private void setComponentPhotoUrl(View frame,String url){
    List<ArwenComponent> components = mDiyChlidPage.getComponents();
    String name = frame == mFrameLayout1 ? "photo_1" :
        frame == mFrameLayout2 ? "photo_2" : frame == mFrameLayout3 ? "photo_3" :
        frame == mFrameLayout4 ? "photo_4" : frame == mFrameLayout5 ? "photo_5" :
        frame == mFrameLayout6 ? "photo_6" : frame == mFrameLayout7 ? "photo_7" : "";
    for (ArwenComponent component : components) {
      if (component.getName().equals(name)) {
        component.setPhotoUrls(Arrays.asList(url));
      }
    }
  }

  @Override public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The permission explanation dialog is dismissed on every result, granted or not.
    JGInforTips.getInstance().disMissPermissionDescDialog();
    if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
      //存储权限申请结果
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        //有存储权限
      } else {
        //存储权限申请失败
        return;
      }
      // Once storage access is granted, the picker the request interrupted is reopened for the
      // selected slot.
      gotoPhotoOrVideoSelect(mSelectedFrame == mFrameLayout1 ? 2 : 0);
    }
  }

  /**
   * Enters edit mode with slot one preselected. The true flag is passed to playAnimation only for
   * slot one's frame, and the title becomes editable by touch.
   */
  private void executePlayAnimation(){
    mSelectedFrame = mFrameLayout1;
    ImageView mTitleRemoveIv = findViewById(R.id.title_iv);
    visibleGreenFrame();
    playAnimation(mTitleRemoveIv, false);
    playAnimation(mFrame1, true);
    playAnimation(mFrame2, false);
    playAnimation(mFrame3, false);
    playAnimation(mFrame4, false);
    playAnimation(mFrame5, false);
    playAnimation(mFrame6, false);
    playAnimation(mFrame7, false);
    mTitle.setFocusableInTouchMode(true);
    mTitle.setFocusable(true);
  }

  private void visibleGreenFrame() {
    mFrame1.setVisibility(View.VISIBLE);
    mFrame2.setVisibility(View.VISIBLE);
    mFrame3.setVisibility(View.VISIBLE);
    mFrame4.setVisibility(View.VISIBLE);
    mFrame5.setVisibility(View.VISIBLE);
    mFrame6.setVisibility(View.VISIBLE);
    mFrame7.setVisibility(View.VISIBLE);
    findViewById(R.id.title_iv).setVisibility(View.VISIBLE);
  }

  /**
   * Also clears mSelectedFrame, so the next slot tap only selects and does not open the picker.
   */
  @Override protected void inVisibleGreenFrame() {
    mFrame1.setVisibility(View.INVISIBLE);
    mFrame2.setVisibility(View.INVISIBLE);
    mFrame3.setVisibility(View.INVISIBLE);
    mFrame4.setVisibility(View.INVISIBLE);
    mFrame5.setVisibility(View.INVISIBLE);
    mFrame6.setVisibility(View.INVISIBLE);
    mFrame7.setVisibility(View.INVISIBLE);
    findViewById(R.id.title_iv).setVisibility(View.INVISIBLE);
    mSelectedFrame = null;
  }

  @Override protected int getVideoDefPosterImageId() {
    return R.mipmap.wood_album_video;
  }

  /**
   * After the base save, an empty title is replaced with a generated name. Highlights are hidden
   * so they stay out of the snapshot.
   */
  @Override protected void saveAndProjection(){
    super.saveAndProjection();
    if (TextUtils.isEmpty(mTitle.getText().toString().trim())){
      mTitle.setText(JGArwenManager.getInstance().getDiyNewName());
    }

    JGInforTips.getInstance().showLoading(this,getString(R.string.uploading),false);
    inVisibleGreenFrame();

    // hidePhotoShowVideo sets mImageView1 to GONE, so GONE here means slot one currently holds a
    // video.
    boolean isSelectVideo = mImageView1.getVisibility() == View.GONE;

    // A video view would not render into the snapshot the same way, so its first frame is drawn
    // into mImageView1 for the capture.
    if (isSelectVideo){
      mContentVd.setVisibility(View.GONE);
      mImageView1.setVisibility(View.VISIBLE);
      mImageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
      mImageView1.setImageBitmap(getVideoFirstBitmap());
    }

    // The capture runs 300 ms later on the main thread, which gives the visibility and bitmap
    // changes above time to be laid out and drawn before the view group is rendered.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        OOSUpload uploadMgr = new OOSUpload();
        // The slot area is rendered without its background as RGB_565, which has no alpha channel,
        // then converted to bytes for upload.
        Bitmap bitmap = ViewUtil.getViewGroupBitmapNoBg((ViewGroup) findViewById(R.id.all_image), Bitmap.Config.RGB_565);
        byte[] sourceData = bitMap2Byte(bitmap);

        uploadMgr.uploadData(getApplicationContext(),
            sourceData,JGNetAddress.HOST_GET_ARWEN_OSS + "picture",
            "jmgoapp/wall/diy/picture/",
            false,
            new OOSUpload.UploadCallback(){
              @Override
              public void onSuccess(String url) {
                JGInforTips.getInstance().dismissLoading();
                // The uploaded snapshot URL and the current title are stored on the page before it
                // is saved.
                mDiyChlidPage.setPreUrl(url);
                mDiyChlidPage.setTitle(mTitle.getText().toString());
                long pageId = JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY);
                // A child page id of 0 or less means the page has not been stored yet, so it is
                // added. Otherwise it is updated, and update takes an int, so the long page id is
                // narrowed by the cast.
                if (mDiyChlidPage.getChildPageId() <= 0) {
                  JGArwenManager.getInstance().addChildPage(mDiyChlidPage, pageId, true);
                } else {
                  JGArwenManager.getInstance().updateChildPage(mDiyChlidPage, (int) pageId, true);
                }
                IntentUtils.getInstence().intent(DIYManagerActivity.class);
                finish();
              }

              @Override public void onFailure(String error) {
                // Restores the video view that was swapped out for the snapshot, so slot one shows
                // the video again.
                if (isSelectVideo){
                  mContentVd.setVisibility(View.VISIBLE);
                  mImageView1.setVisibility(View.GONE);
                }

                JGInforTips.getInstance().dismissLoading();
                // A failed upload shows the error and keeps the screen open so the edits can be
                // saved again.
                ToastUtils.showShort(getString(R.string.net_exception));
              }
            });
      }
    },300);
  }

  /**
   * Builds the default page: seven photo components, each with a fixed position, per-axis scale
   * and a starting photo, plus one clock component. All components have rotate and rotate speed
   * set to 0. Each URL list is wrapped in an ArrayList so it can be changed later.
   */
  @Override protected DiyChlidPage createDefaultData() {
    DiyChlidPage defDiyChildPage = new DiyChlidPage();
    defDiyChildPage.setName("woodAlbum");
    List<ArwenComponent> componentList = new ArrayList<>();
    ArwenComponent component1 = new ArwenComponent();
    ArwenComponent component2 = new ArwenComponent();
    ArwenComponent component3 = new ArwenComponent();
    ArwenComponent component4 = new ArwenComponent();
    ArwenComponent component5 = new ArwenComponent();
    ArwenComponent component6 = new ArwenComponent();
    ArwenComponent component7 = new ArwenComponent();

    component1.setName("photo_1");
    component2.setName("photo_2");
    component3.setName("photo_3");
    component4.setName("photo_4");
    component5.setName("photo_5");
    component6.setName("photo_6");
    component7.setName("photo_7");

    component1.setRotate(0.0f);
    component2.setRotate(0.0f);
    component3.setRotate(0.0f);
    component4.setRotate(0.0f);
    component5.setRotate(0.0f);
    component6.setRotate(0.0f);
    component7.setRotate(0.0f);

    component1.setRotateSpeed(0.0f);
    component2.setRotateSpeed(0.0f);
    component3.setRotateSpeed(0.0f);
    component4.setRotateSpeed(0.0f);
    component5.setRotateSpeed(0.0f);
    component6.setRotateSpeed(0.0f);
    component7.setRotateSpeed(0.0f);

    component1.setScaleX(1.0f);
    // Scales differ per slot. For example, slot two is 0.398 by 0.420 of full size, while slots
    // one and five stay at 1.0 by 1.0.
    component2.setScaleX(0.398f);
    component3.setScaleX(0.597f);
    component4.setScaleX(0.593f);
    component5.setScaleX(1.0f);
    component6.setScaleX(1.0f);
    component7.setScaleX(1.0f);

    component1.setScaleY(1.0f);
    component2.setScaleY(0.420f);
    component3.setScaleY(0.265f);
    component4.setScaleY(0.265f);
    component5.setScaleY(1.0f);
    component6.setScaleY(0.67f);
    component7.setScaleY(0.440f);

    component1.setStyle("woodFrame");
    component2.setStyle("woodFrame");
    component3.setStyle("woodFrame");
    component4.setStyle("woodFrame");
    component5.setStyle("woodFrame");
    component6.setStyle("woodFrame");
    component7.setStyle("woodFrame");

    component1.setX(1053.0f);
    component2.setX(1366.0f);
    component3.setX(1621.0f);
    component4.setX(302.0f);
    component5.setX(648.0f);
    component6.setX(1053.0f);
    component7.setX(1459.0f);
    component1.setY(298.0f);
    component2.setY(424.0f);
    component3.setY(437.0f);
    component4.setY(662.0f);
    component5.setY(800.0f);
    component6.setY(743.0f);
    component7.setY(710.0f);
    component1.setZ(0);
    component2.setZ(0);
    component3.setZ(0);
    component4.setZ(0);
    component5.setZ(0);
    component6.setZ(0);
    component7.setZ(0);

    component1.setPhotoUrls(new ArrayList<>(java.util.Arrays.asList(
      "https://media-cdn.example/jmgoapp/wall/diy/picture/660394C8-8681-4300-BA81-6CEA5328193A.png")));

    // An entry in sDefaultVideoUrl under "woodAlbum" takes precedence over the fixed fallback URL.
    // Because photo_1 has both lists, updateUI shows this video in slot one by default.
    component1.setVideoUrls(new ArrayList<>(java.util.Arrays.asList(
        null != sDefaultVideoUrl.get("woodAlbum") ?
            sDefaultVideoUrl.get("woodAlbum") :  "https://media-cdn.example/jmgoapp/wall/diy/video/woodAlbum.mp4")));

    component2.setPhotoUrls(new ArrayList<>(java.util.Arrays.asList(
        "https://media-cdn.example/jmgoapp/wall/diy/picture/BD52A583-F987-4CDF-872A-0D2310EA4C8D.png")));

    component3.setPhotoUrls(new ArrayList<>(java.util.Arrays.asList(
        "https://media-cdn.example/jmgoapp/wall/diy/picture/37B00314-4F49-442E-B55D-6A4B3376C67B.png")));

    component4.setPhotoUrls(new ArrayList<>(java.util.Arrays.asList(
        "https://media-cdn.example/jmgoapp/wall/diy/picture/FD328DF8-CA74-4546-B9C6-EBAC27211E91.png")));

    component5.setPhotoUrls(new ArrayList<>(java.util.Arrays.asList(
        "https://media-cdn.example/jmgoapp/wall/diy/picture/3D656483-7C95-491F-B293-6B45C58BA47C.png")));

    component6.setPhotoUrls(new ArrayList<>(java.util.Arrays.asList(
        "https://media-cdn.example/jmgoapp/wall/diy/picture/52E351E4-200F-4254-A893-7AEC5A2C8CD6.png")));

    component7.setPhotoUrls(new ArrayList<>(java.util.Arrays.asList(
        "https://media-cdn.example/jmgoapp/wall/diy/picture/521D145C-9B36-4FBF-8E3E-5434E7FC37C1.png")));


    // The clock component has no media lists and no slot on this screen, but it is still saved as
    // part of the page.
    ArwenComponent component8 = new ArwenComponent();
    component8.setName("clock_1");
    component8.setRotate(0.0f);
    component8.setRotateSpeed(0.0f);
    component8.setScaleX(1.0f);
    component8.setScaleY(1.0f);
    component8.setStyle("woodClock");
    component8.setX(615.0f);
    component8.setY(302.0f);
    component8.setZ(0);

    componentList.add(component1);
    componentList.add(component2);
    componentList.add(component3);
    componentList.add(component4);
    componentList.add(component5);
    componentList.add(component6);
    componentList.add(component7);
    componentList.add(component8);

    defDiyChildPage.setComponents(componentList);
    return defDiyChildPage;
  }

  /**
   * Puts slot one into video mode. saveAndProjection reads the GONE state this leaves on
   * mImageView1.
   */
  private void hidePhotoShowVideo(){
    if (mImageView1.getVisibility() == View.VISIBLE){
      mImageView1.setVisibility(View.GONE);
    }

    if (mContentVd.getVisibility() != View.VISIBLE){
      mContentVd.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Puts slot one into photo mode. Releasing all Jzvd players stops playback once the video view
   * is hidden.
   */
  private void hideVideoShowPhoto(){
    if (mContentVd.getVisibility() == View.VISIBLE) {
      mContentVd.setVisibility(View.GONE);
      Jzvd.releaseAllVideos();
    }

    if (mImageView1.getVisibility() != View.VISIBLE){
      mImageView1.setVisibility(View.VISIBLE);
    }
  }
}
