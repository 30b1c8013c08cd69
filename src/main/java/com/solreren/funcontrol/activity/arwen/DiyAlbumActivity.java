/*
 * Provides the shared editing screen for a custom album child page, which subclasses complete by
 * supplying the layout, views, default data and the save step. onCreate sets the layout, then
 * initData loads an editable copy of the page named by the "childPageId" extra, or default data
 * when there is none, and initView wires the title editor. The title accepts only ASCII letters,
 * digits and the CJK range U+4E00–U+9FA5, up to an integer resource length. A title change sets
 * mIsModifyData, which decides whether back-press asks to save. The preview video plays through a
 * caching proxy, and mVideoFile tracks either that cache file or an edited temp file that is
 * deleted on exit or save.
 */
package com.solreren.funcontrol.activity.arwen;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.arwenbean.JmgoDiyPage;
import com.solreren.base.KeyboardChangeListener;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.MyApplication;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.DialogUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.AlbumVideo;
import com.wlf.mediapick.MediaPicker;
import com.yc.videocache.HttpProxyCacheServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 自定义专辑界面
 */
public abstract class DiyAlbumActivity extends BaseActivity {

    /**
     * Minimum gap in milliseconds between two over-length toasts; because oldTime starts at
     * construction, an over-length edit in the first 2000 ms shows no toast.
     */
    private final int MAX_TIME_COLD = 2000;// 间隔未超过两秒仅弹一个提示框
    /**
     * Time of the last over-length toast, compared against MAX_TIME_COLD in afterTextChanged.
     */
    private long oldTime = System.currentTimeMillis();// 刚进入就是一个时间
    /**
     * Request code sent with the storage permission request in toSelectPhotoOrVideo.
     */
    protected static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    // 默认视频地址
    protected static Map<String, String> sDefaultVideoUrl = new HashMap<>();
    /**
     * Working copy built by initData, so component setters change this object and not the page
     * held by JGArwenManager.
     */
    protected DiyChlidPage mDiyChlidPage;
    /**
     * Assigned by the subclass in onInitView; initView uses it right after that call, so it must
     * be set by then.
     */
    protected EditText mTitle;
    protected AlbumVideo mContentVd;
    /**
     * Set when the title loses focus with text different from the stored title; once true, nothing
     * here clears it, and handleBackOnclick reads it to decide whether to ask before leaving.
     */
    protected boolean mIsModifyData;
    private TextView mTitleCount; // 标题的字数统计
    /**
     * Read from R.integer.diy_album_title_maxlength in initView; it caps the title length and is
     * the denominator of the count text.
     */
    private int mTitleMaxlength;
    /**
     * Operation panel slid in by showOperationView and hidden by hideReplaceView when the keyboard
     * closes.
     */
    protected FrameLayout mReplaceFL;
    /**
     * Time of the last accepted click in canClickRightText, used for its 1500 ms debounce.
     */
    private long mLastClickRightTextTime;
    /**
     * True only when the activity opened with no childPageId extra, meaning a new page is being
     * created.
     */
    protected boolean mIsAddoperation;
    //视频文件，不在 video-cache 目录下的是编辑过的临时文件
    protected File mVideoFile;
    /**
     * Filled asynchronously by Glide or synchronously by MediaMetadataRetriever in getVideoBitMap,
     * so getVideoFirstBitmap can return null before loading finishes.
     */
    private Bitmap mVideoBitmap;
    private KeyboardChangeListener mKeyboardChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come first because onInitView finds views; initData runs before
        // initView because initView reads mIsAddoperation and the focus listener reads
        // mDiyChlidPage.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData();
        initView();

        mKeyboardChangeListener = KeyboardChangeListener.create(this);
        mKeyboardChangeListener.setKeyboardListener(new KeyboardChangeListener.KeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (!isShow) {
                    // Clearing focus fires the focus listener's unfocused branch, which dims and
                    // centres the title and may set mIsModifyData.
                    mTitle.clearFocus();//确保软键盘不显示后，输入框不处于选中状态
                    //键盘隐藏时隐藏视频替换编辑升降等操作View
                    hideReplaceView();
                }
            }
        });
    }

    protected abstract int getLayoutId();

    @Override
    public void onBackPressed() {
        // Back is routed through handleBackOnclick so unsaved edits trigger the save prompt and
        // temp files get cleaned up.
        handleBackOnclick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mContentVd.mediaInterface != null) {
            if (Jzvd.CURRENT_JZVD != null) {
                // When the content player is in state 6 (marked paused), ON_PLAY_PAUSE_TMP_STATE
                // decides the outcome: 6 keeps the global player paused, any other value resumes
                // it, and the temp state is then reset to 0.
                if (mContentVd.mediaInterface.jzvd.state == 6) {//暂停状态
                    if (Jzvd.ON_PLAY_PAUSE_TMP_STATE == 6) {
                        Jzvd.CURRENT_JZVD.onStatePause();
                        Jzvd.CURRENT_JZVD.mediaInterface.pause();
                    } else {
                        Jzvd.CURRENT_JZVD.onStatePlaying();
                        Jzvd.CURRENT_JZVD.mediaInterface.start();
                    }
                    Jzvd.ON_PLAY_PAUSE_TMP_STATE = 0;
                } else {
                    // State 1 is marked as preparing; the video is started again rather than left
                    // waiting.
                    if (Jzvd.CURRENT_JZVD.state == 1) {//视频在准备中
                        Jzvd.CURRENT_JZVD.startVideo();
                    }
                }
            }
        }
        MediaPicker.preload(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker cache is cleared and the media interface released; the keyboard listener is
        // destroyed last, after its views are no longer needed.
        MediaPicker.clearCache(this);
        if (mContentVd.mediaInterface != null) {
            mContentVd.mediaInterface.release();
        }
        mKeyboardChangeListener.destroy();

    }

    private void initView() {
        // Runs first so the subclass assigns mTitle, mContentVd and mReplaceFL before the
        // listeners below use them.
        onInitView();

        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        mTitleMaxlength = getResources().getInteger(R.integer.diy_album_title_maxlength);
        mTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTitle.setTextColor(Color.WHITE);
                    // 标题编辑的时候隐藏绿色边框;
                    inVisibleGreenFrame();
                    mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    mTitleCount.setVisibility(View.VISIBLE);
                } else {
                    // 0x66FFFFFF is white with alpha 0x66, so the unfocused title appears dimmed.
                    mTitle.setTextColor(0x66FFFFFF);
                    hideKeyBoard();
                    mTitle.setGravity(Gravity.CENTER);
                    mTitleCount.setVisibility(View.GONE);
                    // Compares against the title stored in mDiyChlidPage, which nothing here
                    // updates, so restoring the original text before leaving the field does not
                    // mark the page modified.
                    if (!mTitle.getText().toString().equals(mDiyChlidPage.getTitle())) {
                        mIsModifyData = true;
                    }
                }
            }
        });
        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every setText below runs this watcher again before returning, so each pass
                // repairs one problem and the nested calls handle the rest.
                String editString = editable.toString();
                // Emptied text shows a zero count and returns here.
                if (editString == null || editString.length() < 1) {
                    mTitleCount.setText(0 + "/" + mTitleMaxlength);
                    return;
                }
                String intString = "";
                // Checks one character at a time; the first invalid one is cut out and the cursor
                // is left at its index, e.g. "ab#c" becomes "abc" with the cursor at 2, and the
                // nested pass then checks the rest.
                for (int i = 0; i < editString.length(); i++) {
                    intString = editString.substring(i, i + 1);
                    if (!isValidString(intString)) {
                        mTitle.setText(editString.substring(0, i) + editString.substring(i + 1));
                        mTitle.setSelection(i);//设置光标位置
                        ToastUtils.showShort(getString(R.string.album_illegal_char));
                        return;
                    }
                }
                // Over the limit, the final character is dropped whatever the cursor position;
                // with a limit of 10 and 12 pasted characters, the nested passes trim to 11 and
                // then 10, and the last pass updates the count.
                if (editable.length() > mTitleMaxlength) {
                    mTitle.setText(editString.substring(0, editable.length() - 1));
                    mTitle.setSelection(mTitleMaxlength);
                    long newTime = System.currentTimeMillis();
                    // Rate-limits the toast: a new one shows only when more than 2000 ms have
                    // passed since the last one.
                    if (newTime - oldTime > MAX_TIME_COLD) {//两秒内不再弹提示框
                        oldTime = newTime;
                        ToastUtils.showShort(getString(R.string.album_titl_length_tip));
                    }
                } else {
                    mTitleCount.setText(editable.length() + "/" + mTitleMaxlength);
                }
            }
        });
        // Looked up only after the listeners are registered; the initial count reflects whatever
        // text onInitView put into the title.
        mTitleCount = findViewById(R.id.count_tv);
        mTitleCount.setText(mTitle.length() + "/" + mTitleMaxlength);
        inVisibleGreenFrame();

        if (mIsAddoperation) {
            TextView edit_works = findViewById(R.id.edit_works);
            // A new page relabels the edit button to use the template.
            edit_works.setText(R.string.use_this_template);
        }

        // Installs a static listener that ignores every audio focus change.
        Jzvd.onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {

            }
        };
    }

    /**
     * Subclasses must assign mTitle, mContentVd and mReplaceFL here, because initView and the
     * lifecycle methods use them without null checks.
     */
    protected abstract void onInitView();

    /**
     * For a non-cache URL, mVideoFile becomes the proxy's cache file for it and playback uses the
     * proxy URL; when isCacheFile is true, the URL is played as given and mVideoFile is left
     * unchanged.
     */
    protected void playVideo(AlbumVideo videoPlayer, String videoUrl, Boolean isCacheFile) {
        if (!isCacheFile) {
            HttpProxyCacheServer proxy = MyApplication.getInstance().getProxy(getBaseContext());
            mVideoFile = proxy.getCacheFile(videoUrl);
            videoUrl = proxy.getProxyUrl(videoUrl);
        }
        videoPlayer.posterImageView.setImageResource(getVideoDefPosterImageId());
        AlbumVideo.setVideoImageDisplayType(2);
        JZDataSource jzDataSource = new JZDataSource(videoUrl);
        // The source loops, and the player is made unfocusable and disabled so touches do not
        // reach it.
        jzDataSource.looping = true;
        // 播放器不可获取焦点、不可点击
        videoPlayer.setFocusable(false);
        videoPlayer.setFocusableInTouchMode(false);
        videoPlayer.setEnabled(false);
        videoPlayer.setUp(jzDataSource, 1);
        videoPlayer.startVideo();
    }

    /**
     * Poster used while the video loads and as the fallback thumbnail; subclasses may override it.
     */
    protected int getVideoDefPosterImageId() {
        return R.drawable.trans_bg;
    }

    // 将视频文件转换成Bitmap
    protected void getVideoBitMap() {
        if (mVideoFile == null) {
            return;
        }
        Uri uri = Uri.fromFile(mVideoFile);
        if (mVideoFile.getPath() != null && mVideoFile.exists()) {
            if (mVideoFile.getAbsolutePath().contains("video-cache")) {
                Glide.with(this).asBitmap().load(uri).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        mVideoBitmap = bitmap;
                    }
                });
            } else {
                startShootVideoThumbs(getBaseContext(), uri);
            }
        } else {
            mVideoBitmap = BitmapFactory.decodeResource(getResources(), getVideoDefPosterImageId(), null);
        }

    }

    // 获得视频缩略图
    private void startShootVideoThumbs(final Context context, final Uri videoUri) {
        final int frameTime = 1000;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
            Bitmap bitmap = retriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap == null) {
                return;
            }
            mVideoBitmap = bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 删除当前子页面
    protected void showDelDialog() {
        final DialogUtil dialogUtil = new DialogUtil(this, R.style.DialogTheme);
        dialogUtil.setMessage(getResources().getString(R.string.del_mana_tips));
        dialogUtil.setLeft_btn(getResources().getString(R.string.cancel));
        dialogUtil.setRight_btn(getResources().getString(R.string.delete_tv));
        dialogUtil.setRight_btnColor(R.color.del_text_color);
        dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
            @Override
            public void leftBtnClick() {//点击的是取消按钮，什么也不做
            }

            @Override
            public void rightBtnClick() {//点击的是确认按钮
                int childPageId = getIntent().getIntExtra("childPageId", -1);
                JGArwenManager arwenManager = JGArwenManager.getInstance();
                arwenManager.deleteChildPage(childPageId, arwenManager.getPageIdByType(JGStringConfig.MSG_TYPE_DIY));
                finish();
            }
        });

        dialogUtil.show();
    }

    //视频组件设置视频Url,并清空照片
    protected void setComponentVideoCleanPhoto(String componentName, String url) {
        ArwenComponent arwenComponent = getVideoComponent(componentName);
        arwenComponent.setVideoUrls(new ArrayList<String>(Arrays.asList(url)));
        arwenComponent.getPhotoUrls().clear();
    }

    /**
     * Same as above but also stores a one-entry MD5 list matching the single URL.
     */
    protected void setComponentVideoMd5(String componentName, String url, String md5) {
        ArwenComponent arwenComponent = getVideoComponent(componentName);
        arwenComponent.setVideoUrls(new ArrayList<String>(Arrays.asList(url)));
        arwenComponent.setVideoMd5List(new ArrayList<String>(Arrays.asList(md5)));
        arwenComponent.getPhotoUrls().clear();
    }

    //照片组件设置照片Url,并删除视频组件视频
    protected void setComponentPhotoCleanVideo(String componentName, String url) {
        ArwenComponent arwenComponent = getVideoComponent(componentName);
        arwenComponent.setPhotoUrls(new ArrayList<String>(Arrays.asList(url)));
        arwenComponent.getVideoUrls().clear();
    }

    //加载默认图片
    protected void loadImage(ImageView wallImageCustom, int imageId) {
        Glide.with(wallImageCustom.getContext()).load(imageId)
                .apply(RequestOptions.noAnimation().
                        diskCacheStrategy(DiskCacheStrategy.ALL)).into(wallImageCustom);
    }

    //加载图片网络
    protected void loadImage(ImageView wallImageCustom, String imageUrl) {
        Glide.with(wallImageCustom.getContext())
                .load(imageUrl)
                .apply(RequestOptions.noAnimation().
                        diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(wallImageCustom);
    }

    //将图片转为byte
    protected byte[] bitMap2Byte(Bitmap temBitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        temBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] photoArr = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoArr;
    }

    // 判断是否是照片 true:照片 false:视频
    protected boolean isPicture(String filePath) {
        // The extension is the text after the last dot; with no dot, the whole path is looked up.
        // An unknown MIME type counts as a picture, so "a.mp4" gives false and "a.xyz" gives true.
        String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
        // 先获取文件后缀
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(fileType);
        return type == null || !type.contains("video");
    }

    /**
     * Opens the picker for a single item with result code SELECT_RESULT_CODE; selectType 0, 1 and
     * 2 map to media types 1, 2 and 3, and any other value opens nothing.
     */
    protected void gotoPhotoOrVideoSelect(int selectType) {
        if (selectType == 0) {
            MediaPicker.create(this).setMaxPickNum(1).setMediaType(1).forResult(JGStringConfig.SELECT_RESULT_CODE);
        } else if (selectType == 1) {
            MediaPicker.create(this).setMaxPickNum(1).setMediaType(2).forResult(JGStringConfig.SELECT_RESULT_CODE);
        } else if (selectType == 2) {
            MediaPicker.create(this).setMaxPickNum(1).setMediaType(3).forResult(JGStringConfig.SELECT_RESULT_CODE);
        }
    }


    //复制DiyChlidPage数据
    protected DiyChlidPage createDiyChlidPage(DiyChlidPage srcChildPage) {
        DiyChlidPage childPage = new DiyChlidPage();
        childPage.setTitle(srcChildPage.getTitle());
        childPage.setName(srcChildPage.getName());
        childPage.setChildPageId(srcChildPage.getChildPageId());
        childPage.setPreUrl(srcChildPage.getPreUrl());
        List<ArwenComponent> localComponents = new ArrayList<>();
        for (ArwenComponent arwenComponent : srcChildPage.getComponents()) {
            ArwenComponent localComponent = new ArwenComponent();
            List<String> localUrlList = new ArrayList<>();  // 视频
            List<String> localMd5List = new ArrayList<String>(); //视频校验
            List<String> photoUrls = new ArrayList<>();  // 图片
            localUrlList.addAll(arwenComponent.getVideoUrls());
            localMd5List.addAll(arwenComponent.getVideoMd5List());
            photoUrls.addAll(arwenComponent.getPhotoUrls());
            localComponent.setVideoUrls(localUrlList);
            localComponent.setPhotoUrls(photoUrls);
            localComponent.setVideoMd5List(localMd5List);
            localComponent.setZ(arwenComponent.getZ());
            localComponent.setY(arwenComponent.getY());
            localComponent.setX(arwenComponent.getX());
            localComponent.setStyle(arwenComponent.getStyle());
            localComponent.setScaleX(arwenComponent.getScaleX());
            localComponent.setScaleY(arwenComponent.getScaleY());
            localComponent.setRotateSpeed(arwenComponent.getRotateSpeed());
            localComponent.setRotate(arwenComponent.getRotate());
            localComponent.setName(arwenComponent.getName());
            localComponents.add(localComponent);
        }
        childPage.setComponents(localComponents);
        return childPage;
    }


    protected abstract DiyChlidPage createDefaultData();

    //隐藏绿色区域边框
    protected abstract void inVisibleGreenFrame();

    /**
     * Hides the soft keyboard using the decor view's window token rather than a specific view's.
     */
    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
    }

    //隐藏视频替换编辑升降等操作View
    protected void hideReplaceView() {
        if (mReplaceFL.getVisibility() == View.VISIBLE) {
            mReplaceFL.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes only the bounds; BitmapFactory leaves outWidth at -1 when the file cannot be
     * decoded, so any readable image returns true.
     */
    public static boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth != -1;
    }

    public Bitmap getVideoFirstBitmap() {
        return mVideoBitmap;
    }


    /**
     * With unsaved changes, a dialog offers to discard (delete the temp file and close) or save;
     * without changes, the screen closes at once after the same cleanup.
     */
    protected void handleBackOnclick() {
        if (mIsModifyData) {
            final DialogUtil dialogUtil = new DialogUtil(this, R.style.DialogTheme);
            dialogUtil.setMessage(getResources().getString(R.string.have_save_chang_content));
            dialogUtil.setLeft_btn(getResources().getString(R.string.unsave));
            dialogUtil.setRight_btn(getResources().getString(R.string.save_projection));

            dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
                @Override
                public void leftBtnClick() {//点击的是不保存按钮，直接退出
                    hideKeyBoard();
                    deleteTrimmendCacheFile();
                    finish();
                }

                @Override
                public void rightBtnClick() {//点击的是确认按钮
                    // Saving goes ahead only when JGManager.checkEnable passes; otherwise only a
                    // network toast appears.
                    if (JGManager.checkEnable(DiyAlbumActivity.this)) {
                        saveAndProjection();
                    } else {
                        ToastUtils.showShort(getString(R.string.net_exception));
                    }
                }
            });
            dialogUtil.show();
        } else {
            hideKeyBoard();
            deleteTrimmendCacheFile();
            finish();
        }
    }

    /**
     * Deletes mVideoFile only when its path is outside "video-cache", so edited temp files are
     * removed and proxy-cached downloads are kept.
     */
    private void deleteTrimmendCacheFile() {
        if (mVideoFile != null && mVideoFile.exists() && !mVideoFile.getAbsolutePath().contains("video-cache")) {
            mVideoFile.delete();
        }
    }

    // 储存，并投射
    protected void saveAndProjection() {
        deleteTrimmendCacheFile();
    }

    // 点击照片组件
    protected void toSelectPhotoOrVideo(int selectType) {
        //是否已有权限
        int checkReadPermission = ContextCompat.checkSelfPermission(DiyAlbumActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without read permission, an explanation popup is shown and permission is requested; the
        // picker is not opened on this path.
        if (checkReadPermission != PackageManager.PERMISSION_GRANTED) {//未允许过权限
            JGInforTips.getInstance().popPermissionDesc(this, getResources().getString(R.string.permission_desc_title), getResources().getString(R.string.permission_desc_camera));//权限说明
            ActivityCompat.requestPermissions(DiyAlbumActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            gotoPhotoOrVideoSelect(selectType);
        }
    }

    /**
     * Returns the first component whose name equals componentName, or null; the photo setter uses
     * it too.
     */
    private ArwenComponent getVideoComponent(String componentName) {

        //页面数据可能为空
        if (mDiyChlidPage == null) {
            return null;
        }
        for (ArwenComponent arwenComponent : mDiyChlidPage.getComponents()) {
            if (arwenComponent.getName().equals(componentName)) {
                return arwenComponent;
            }
        }
        return null;
    }

    private void initData() {
        int childPageId = getIntent().getIntExtra("childPageId", -1);
        // A missing extra defaults to -1, which means a new page built from createDefaultData.
        if (childPageId == -1) {
            mDiyChlidPage = createDefaultData();
            mIsAddoperation = true;
        } else {
            JGArwenManager arwenManager = JGArwenManager.getInstance();
            JmgoDiyPage srcChildPage = arwenManager.getChildPageInfor(JGStringConfig.MSG_TYPE_DIY,childPageId);
            // A stored page that is not a DiyChlidPage, including null, also falls back to default
            // data, but mIsAddoperation stays false in that case.
            if (srcChildPage instanceof  DiyChlidPage) {
                // 复制一个子页面出来，用来做编辑
                mDiyChlidPage = createDiyChlidPage((DiyChlidPage) srcChildPage);
            } else {
                mDiyChlidPage = createDefaultData();
            }
        }
    }

    /**
     * Static GET that fills sDefaultVideoUrl for all instances; only a response with code 0 and
     * non-null "data" is used, and failures are ignored.
     */
    public static void requestViedoUrl(){
        String request = sDefaultVideoUrl.get("childrenAlbum");
        JGHttpRequest.getInstance().requestGet(JGNetAddress.HOST_GET_DIY_WALL_VIDEO,
                null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String api, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0 && !jsonObject.isNull("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Iterator<String> ite = data.keys();
                        // Each key stores the first element of its array, overwriting any earlier
                        // value; an empty array throws JSONException, which ends the loop and
                        // keeps the entries already stored.
                        while (ite.hasNext()){
                            String key = ite.next();
                            JSONArray value = data.optJSONArray(key);
                            sDefaultVideoUrl.put(key,(String) value.get(0));
                        }
                    }
                } catch (JSONException e ) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String api, JGHttpRequest.FailMessage message) {
            }
        });
    }


    protected void showOperationView() {
        // The early return keeps the slide-in from replaying while the panel is already shown.
        if (mReplaceFL.getVisibility() == View.VISIBLE) {
            return;
        }
        mReplaceFL.setVisibility(View.VISIBLE);
        // Slides the panel up from one full height of itself below to its place over 350 ms, with
        // accelerate-decelerate easing.
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(350);
        Interpolator accDesInterpolator = AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
        translateAnimation.setInterpolator(accDesInterpolator);
        mReplaceFL.startAnimation(translateAnimation);
    }

    /**
     * Rejects clicks within 1500 ms of the last accepted one, e.g. accepted at 0, rejected at
     * 1000, accepted at 1600. The timestamp updates only after the network check and canRunArwen
     * pass, so rejected attempts do not restart the window.
     */
    protected boolean canClickRightText() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastClickRightTextTime) < 1500) {
            return false;
        }

        if (!JGManager.checkEnable(this)) {
            ToastUtils.showShort(getString(R.string.net_exception));
            return false;
        }

        if (!JGInforTips.getInstance().canRunArwen(mTitleCount.getContext(), "", 0)) {
            return false;
        }
        mLastClickRightTextTime = System.currentTimeMillis();
        return true;
    }

    protected void playAnimation(ImageView imageView, boolean onEndNeedDisplay) {
        if (imageView == null)
            return;
        // Alpha goes 0 to 1 to 0 over 1000 ms and repeats once, so the flash lasts 2000 ms in
        // total.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f, 0f);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(1);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is reset to 1 at the end so that visibility alone decides whether the view
                // shows afterwards.
                imageView.setAlpha(1f);
                if (onEndNeedDisplay) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * Characters outside ASCII letters, digits and U+4E00–U+9FA5 are removed and the result is
     * trimmed; any difference from the input means invalid. This makes "a" and "中" valid, and a
     * space or "#" invalid.
     */
    private boolean isValidString(String str) {
        boolean result = true;
        try {
            String reStr = "[^a-zA-Z0-9\u4E00-\u9FA5]";
            Pattern p = Pattern.compile(reStr);
            Matcher m = p.matcher(str);
            String auxStr = m.replaceAll("");       //替换掉非法字符
            auxStr = auxStr.trim();                 //去除空格
            if (!auxStr.equals(str)) {              //如果不相等，表示原始的字符串中有非法的字符
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
