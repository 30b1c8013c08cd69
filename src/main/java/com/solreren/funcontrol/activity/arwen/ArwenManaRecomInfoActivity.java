/*
 * Shows the detail screen for one digital artwork whose id comes from the "id" intent extra.
 * getManaArwenInfo loads its text, tags and images over HTTP, then either plays a previously saved
 * local file or asks getManaArwenVideo for a signed video URL; playVideo streams it through the
 * app's caching proxy and queues a download into app storage, where older files are pruned.
 * Buttons preview the artwork on the device, add it to or remove it from the collection page, or
 * pick it as a replacement, all through JGArwenManager. Add and delete results come back as
 * EventBus events in onJGKongEventGet, with a 3 second handler message as a fallback that hides
 * the loading dialog.
 */
package com.solreren.funcontrol.activity.arwen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.arwenbean.ManaChildPage;
import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGAesManager;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.ThreadUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.MyApplication;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.ArwenTagAdapter;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.DialogUtil;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.AdControlView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.yc.video.player.SimpleStateListener;
import com.yc.video.player.VideoPlayer;
import com.yc.video.ui.view.BasisVideoController;
import com.yc.videocache.HttpProxyCacheServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method dispatches every click by view id, so a new clickable view needs its listener
 * set in initView and a branch in onClick.
 */
public class ArwenManaRecomInfoActivity extends BaseActivity implements View.OnClickListener{
    private JGTextBoldView title;
    private TextView authName;
    private TextView art_desc;
    private TextView about_desc;
    private TextView project_desc;
    private ImageView borderimage;
    private ImageView image_tv;
    private TextView project_desc_more,projectWall;
    /**
     * Starts empty so about_desc gets an empty string when the response has no artistIntro.
     */
    private String artistIntro = "";
    /**
     * Shared with arwenTagAdapter by reference; the info callback appends to it and then calls
     * notifyDataSetChanged on the UI thread.
     */
    private List<String> tagList = new ArrayList<>();
    private JGTextBoldView change_mana;
    /**
     * Filled from the response on the UI thread; the change_mana click passes it to the manager as
     * the chosen name.
     */
    private String title_name = "";
    private ArwenTagAdapter arwenTagAdapter;
    private String videoSmallImage ="";
    private String wallImageUrl = "";
    private String videoImgUrl = "";
    private String borderImageUrl="";
    /**
     * Stays 0 until the info response supplies it; the add_mana click closes the screen when it is
     * 0 or below.
     */
    private int videoId = 0;
    private TextView collectioned;
    private int hasAudio = 0;
    private ImageView iv_show;
    private VideoPlayer mVideoPlayer;
    /**
     * Time of the last accepted add_mana tap, used for the 1500 ms debounce.
     */
    private long firstClickBtn;
    private JGTextBoldView addMana;
    private String type = JGStringConfig.MSG_TYPE_SELECT_MANA;
    /**
     * True while the short description (project_desc) is visible and false while the full text
     * (project_desc_more) is visible; iv_show toggles it.
     */
    private boolean isOpen = true;//收起
    /**
     * Stays 0 if the "id" extra is missing or not numeric, because the parse exception is caught;
     * localHasVideo then reports no local file.
     */
    private long id;
    /**
     * Makes the global layout listener measure the description only on the first layout pass,
     * since the listener is never removed.
     */
    private boolean firstCheckLines = true;
    //开关状态
    private Boolean hasMana;
    /**
     * Set before this screen starts an add or a delete, so the refresh event closes the screen
     * only for changes this screen made.
     */
    private boolean mIsClickAddMana = false;
    private boolean mIsDelMana = false;
    private int pageId;
    BasisVideoController controller;
    /**
     * Request code passed with the runtime storage permission request.
     */
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;
    //下载数字艺术的手机端本地保存路径
    private String mSaveVideoPath;
    /**
     * Any message hides the loading dialog; add and delete post one delayed by 3000 ms, so the
     * dialog closes even if no refresh event arrives.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard stops a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_arwen_manarecom);
        // From API 23 on, storage access must be granted at runtime, so an explanation popup is
        // shown and the request is made; initView runs without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            String title = getResources().getString(R.string.permission_desc_title);
            String message = getResources().getString(R.string.permission_desc_camera);
            JGInforTips.getInstance().popPermissionDesc(this, title, message);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
        initView();
    }

    private void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false, 0.2f)
                .init();
        mVideoPlayer = findViewById(R.id.video_player);
        String id_temp = getIntent().getStringExtra("id");
        // Long.parseLong throws on null or non-numeric text; the catch leaves id at 0.
        try {
            id = Long.parseLong(id_temp);

        }catch (Exception e){
            e.printStackTrace();
        }
        // For example, id 42 gives ".../files/video/42.mp4", and an id that failed to parse gives
        // "0.mp4".
        mSaveVideoPath = getExternalFilesDir(null).toString() + "/video/" + String.valueOf(id) + ".mp4";
        type = getIntent().getStringExtra("type");
        RecyclerView rl_tag = findViewById(R.id.project_tag);
        image_tv = findViewById(R.id.image_tv);
        change_mana = findViewById(R.id.change_mana);
        change_mana.setOnClickListener(this);
        title = findViewById(R.id.title);
        authName = findViewById(R.id.authName);
        art_desc = findViewById(R.id.art_desc);
        borderimage = findViewById(R.id.borderimage);
        about_desc = findViewById(R.id.about_desc);
        project_desc = findViewById(R.id.project_desc);
        project_desc_more = findViewById(R.id.project_desc_more);
        iv_show = findViewById(R.id.iv_show);
        iv_show.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        projectWall = findViewById(R.id.project_wall);
        projectWall.setOnClickListener(this);
        //添加项目按钮
        addMana = findViewById(R.id.add_mana);
        addMana.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rl_tag.setLayoutManager(linearLayoutManager);

        arwenTagAdapter = new ArwenTagAdapter(tagList);
        rl_tag.setAdapter(arwenTagAdapter);
        // The manager's mana type picks the mode: change mode shows only change_mana, and any
        // other type shows only add_mana.
        if (JGArwenManager.getInstance().getManaType().equals(JGStringConfig.MSG_TYPE_CHANGE_MANA)){
            change_mana.setVisibility(View.VISIBLE);
            addMana.setVisibility(View.GONE);
        }else {
            change_mana.setVisibility(View.GONE);
            addMana.setVisibility(View.VISIBLE);
        }
        //是否已经下载
        if (localHasVideo()){
            setlocalVideoPath();
        }
        // The player and controller must exist before getManaArwenInfo, because its callback can
        // reach playVideo.
        initVideoPlayer();
        getManaArwenInfo();
        // Reads the collected state from the manager's local data, not from the server response.
        hasMana = JGArwenManager.getInstance().hasMana(id);
        collectioned = findViewById(R.id.collectioned);
        projectWall.setVisibility(View.VISIBLE);
        if (hasMana){
            addMana.setText(R.string.uncollection);
            addMana.setTextColor(getResources().getColor(R.color.del_text_color));
            collectioned.setVisibility(View.VISIBLE);
        }else {
            addMana.setText(R.string.collection_project);
            collectioned.setVisibility(View.GONE);
        }
    }
    //数字艺术收藏后更新
    private void freshMana(){
        hasMana = JGArwenManager.getInstance().hasMana(id);
        collectioned = findViewById(R.id.collectioned);
        if (hasMana){
            addMana.setText(R.string.uncollection);
            addMana.setTextColor(getResources().getColor(R.color.del_text_color));
            collectioned.setVisibility(View.VISIBLE);
        }else {
            addMana.setText(R.string.collection_project);
            addMana.setTextColor(getResources().getColor(R.color.white));
            collectioned.setVisibility(View.GONE);
        }
    }
    /**
     * Builds the controller with an AdControlView whose skip action starts playback, then sets the
     * URL (which may still be empty here) with looping on. The state listener restarts playback on
     * state 6 and starts or stops the progress updates on states 5 and 9. Any exception is logged
     * and the player is left as it is.
     */
    private void initVideoPlayer(){
        try {
            controller = new BasisVideoController(this);
            AdControlView adControlView = new AdControlView(this);
            adControlView.setListener(new AdControlView.AdControlListener() {
                @Override
                public void onSkipAd() {
                    playVideo();
                }
            });
            controller.addControlComponent(adControlView);
            if (mVideoPlayer != null){
                mVideoPlayer.release();
            }

            mVideoPlayer.setController(controller);
            mVideoPlayer.setUrl(videoImgUrl);
            mVideoPlayer.setLooping(true);
            //添加播放器状态监听，注意SimpleStateListener不是必须的
            mVideoPlayer.addOnStateChangeListener(new SimpleStateListener() {
                @Override
                public void onPlayStateChanged(int playState) {
                    if (playState == 6){
                        playVideo();
                    }else if (playState == 5){
                        controller.startProgress();
                    }else if (playState == 9){
                        controller.stopProgress();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Releases the current playback and resolves videoImgUrl through the application's
     * HttpProxyCacheServer. Local "file" URLs go to the player unchanged, and remote URLs go
     * through the proxy URL. The start call is posted to the UI thread because network callbacks
     * call this method.
     */
    private void playVideo(){
        try {
            if (mVideoPlayer != null){
                mVideoPlayer.release();
            }
            MyApplication.getInstance();
            HttpProxyCacheServer proxy = MyApplication.getProxy(this.getBaseContext());
            String proxyUrl = proxy.getProxyUrl(videoImgUrl);
            proxy.isCached(videoImgUrl);
            if (videoImgUrl.startsWith("file")){
                mVideoPlayer.setUrl(videoImgUrl);
            }else{
                mVideoPlayer.setUrl(proxyUrl);
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoPlayer.start();
                }
            });
            //本地没有视频资源的情况下下载视频播放
            if (!localHasVideo()){
                downloadVideo(videoImgUrl,mSaveVideoPath);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_show){
            // Collapsing shows the full text view; expanding brings back the short view and swaps
            // the arrow icon.
            if(isOpen){
                 isOpen = false;
                 if(!ImageUtil.isDestroy(this)) {
                     ImageUtil.loadSrc(iv_show, R.mipmap.info_close);
                 }
                 project_desc.setVisibility(View.GONE);
                 project_desc_more.setVisibility(View.VISIBLE);
             }else{
                 if(!ImageUtil.isDestroy(this)) {
                     ImageUtil.loadSrc(iv_show, R.mipmap.info_open);
                 }
                 project_desc.setVisibility(View.VISIBLE);
                 project_desc_more.setVisibility(View.GONE);
                isOpen = true;
             }
        }else if (v.getId() == R.id.project_wall) {//立即预览
            // Re-reads the collected state on every preview, because it may have changed since the
            // screen opened.
            hasMana = JGArwenManager.getInstance().hasMana(id);
            if (hasMana){
                // A collected item is previewed through its child page, found by videoId inside
                // the page of type MSG_TYPE_MANA; an uncollected one is shown directly by id.
                if (JGInforTips.getInstance().canRunArwen(v.getContext(),"",1)) {
                    //已收藏的预览
                    JGArwenManager.getInstance().showChildPage(JGArwenManager.getInstance().getChildPageIdByManaId(videoId),
                            JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_MANA));
                    ToastUtils.showShort(getString(R.string.prewsuc));
                }

            }else {//默认情况下预览
                if (JGInforTips.getInstance().canRunArwen(v.getContext(),"",2)) {
                    JGArwenManager.getInstance().showMana(id);
                    ToastUtils.showShort(getString(R.string.prewsuc));
                }
            }
        }else if (v.getId() == R.id.add_mana) {//添加数字艺术
            // Debounce: with a tap accepted at t=0, a tap at t=1200 ms returns here and a tap at
            // t=1600 ms goes on and resets the timestamp.
            if (System.currentTimeMillis() - firstClickBtn < 1500){
                return;
            }
            firstClickBtn = System.currentTimeMillis();
            if (JGInforTips.getInstance().canRunArwen(v.getContext(),"",1)) {
                if (JGInforTips.getInstance().toastNetIsConnect(true)) {
                    // The MAX_PAGE_NUM limit on wall pages blocks adding only; removing a
                    // collected item is still allowed.
                    if (!hasMana && JGArwenManager.getInstance().getWallPageInforArr().size() >= JGStringConfig.MAX_PAGE_NUM) {
                        ToastUtils.showShort(getString(R.string.beyond_limit_ten));
                    } else {
                        // A videoId of 0 or less means the info response did not supply a video,
                        // so the screen closes instead of adding or removing.
                        if (videoId <= 0) {
                            finish();
                            return;
                        }
                        //true标识收藏过 false标识没有收藏过
                        if (hasMana) {
                            showDelDialog();
                        } else {
                            //判断墙列表是否已达上限
                            if (JGArwenManager.getInstance().getManaChildPages().size() == 9) {
                                ToastUtils.showShort(getResources().getString(R.string.wall_size_uper_limit_tips));
                                return;
                            }
                            // The flag, the loading dialog and the 3000 ms fallback are set before
                            // addChildPage, so the refresh event and the timeout both find them in
                            // place.
                            mIsClickAddMana = true;
                            showLoading();
                            handler.sendMessageDelayed(handler.obtainMessage(), 3000);
                            ManaChildPage data = new ManaChildPage();
                            data.setManaId(videoId);
                            JGArwenManager.getInstance().addChildPage(data, JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_MANA), true);
                        }
                    }
                }
            }
        }else if (v.getId() == R.id.change_mana){
            // Stores the chosen videoId and name in the managers, then posts an event so the
            // listening screen can apply the change before this one closes.
            JGManager.getInstance().setManaId(videoId);
            JGArwenManager.getInstance().setManaName(title_name);
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_CHANGE_MANA_MANAID));
            finish();
        }else if(v.getId() == R.id.back){
            finish();
        }
    }

    /**
     * Cancels earlier work under the "getManaArwenInfo" tag, then GETs HOST_MANA_INFO followed by
     * the id. A result is used only when code is 0 and data is present. artistAvatar, name, tags,
     * artistName and intro are read with plain getters, so a missing one throws JSONException,
     * which stops the whole update. The other fields are guarded with isNull and keep their
     * defaults when absent.
     */
    private void getManaArwenInfo() {
        JGHttpRequest.getInstance().cancelTag("getManaArwenInfo");
        String url = JGNetAddress.HOST_MANA_INFO + id;

        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {

            @Override
            public void onSuccess(String url, String response) {
                try {
                    final JSONObject _json = new JSONObject(response);
                    if (_json.getInt("code") == 0) {
                        if (!_json.isNull("data")) {
                            JSONObject data = _json.getJSONObject("data");
                            final String artImg = data.getString("artistAvatar");
                            if (!data.isNull("videoId")) {
                                videoId = data.getInt("videoId");
                            }
                            if (!data.isNull("videoSmallImage")) {
                                videoSmallImage = data.getString("videoSmallImage");
                            }
                            if (!data.isNull("artistIntro")){
                                artistIntro = data.getString("artistIntro");
                            }
                            final String titleName = data.getString("name");
                            JSONArray tags = data.getJSONArray("tags");
                            final String artistName = data.getString("artistName");
                            final String intro = data.getString("intro");
                            if (!data.isNull("borderImageUrl")){
                                borderImageUrl = data.getString("borderImageUrl");
                            }
                            if (!data.isNull("hasAudio")) {
                                hasAudio = data.getInt("hasAudio");
                            }
                            // Tags are appended to the shared list without clearing it first.
                            for (int i = 0; i < tags.length(); i++) {
                                String s = tags.getString(i);
                                tagList.add(s);
                            }
                            if (!data.isNull("wallImageUrl")) {
                                wallImageUrl = data.getString("wallImageUrl");
                            }
                            //收藏了数字艺术的情况下，存储数据
                            if (videoId != 0 || !TextUtils.isEmpty(wallImageUrl)){
                                JGArwenManager.getInstance().addManaData(titleName,videoId,wallImageUrl,videoSmallImage,hasAudio);
                            }
                            //没有视频地址时请求视频资源
                            if (TextUtils.isEmpty(videoImgUrl)){
                                getManaArwenVideo(videoId);
                            }else {
                                playVideo();
                            }
                            // Fields can be set on the callback thread, but every view change is
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    arwenTagAdapter.notifyDataSetChanged();
                                    if (!ImageUtil.isDestroy(ArwenManaRecomInfoActivity.this)) {
                                        ImageUtil.load(image_tv, artImg);
                                        ImageUtil.load(borderimage,borderImageUrl);
                                    }
                                    title_name = titleName;
                                    title.setText(title_name);
                                    authName.setText(artistName);
                                    project_desc.setText(intro);
                                    // Shows the toggle right away when the short view is
                                    // ellipsized at the end and already reports 3 lines; the
                                    // layout check below then decides again.
                                    if(project_desc.getEllipsize() == TextUtils.TruncateAt.END && project_desc.getLineCount() == 3){
                                        iv_show.setVisibility(View.VISIBLE);
                                        if(!ImageUtil.isDestroy(ArwenManaRecomInfoActivity.this)) {
                                            ImageUtil.loadSrc(iv_show, R.mipmap.info_open);
                                        }
                                    }else{
                                        iv_show.setVisibility(View.GONE);
                                    }
                                    // Shows the full text briefly so its real line count can be
                                    // measured after layout. More than 3 lines shows the toggle,
                                    // and the view then switches back to the short description.
                                    project_desc_more.setText(intro);
                                    project_desc_more.setVisibility(View.VISIBLE);
                                    project_desc.setVisibility(View.GONE);
                                    project_desc_more.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (firstCheckLines) {                     //如果是第一次检测的话
                                                if (project_desc_more.getLineCount() > 3) {
                                                    iv_show.setVisibility(View.VISIBLE);
                                                } else {
                                                    iv_show.setVisibility(View.GONE);
                                                }
                                                project_desc_more.setVisibility(View.GONE);
                                                project_desc.setVisibility(View.VISIBLE);
                                                firstCheckLines = false;
                                            }
                                        }
                                    });
                                    about_desc.setText(artistIntro);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Failures are ignored, so the screen keeps its empty defaults.
            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {

            }
        });
    }
    /**
     * The parameter is the videoId, not the field id. POSTs a JSON body {"sign": AES string} with
     * the global headers. On code 0 with data, stampUrl replaces videoImgUrl when present, and
     * playVideo runs either way, so a missing stampUrl replays whatever URL was already set.
     */
    private void getManaArwenVideo(int id) {
        JGHttpRequest.getInstance().cancelTag("getManaArwenSign");
        String url = JGNetAddress.HOST_MANA_VIDEO + id;
        Map<Object, Object> obj = new HashMap<>();
        String jgSign = JGAesManager.getInstance().getAesStr();
        obj.put("sign", jgSign);
        JSONObject jsonObject =  new JSONObject(obj);
        //建立请求表单，添加上传服务器的参数
        RequestBody formBody = FormBody.create(MediaType.parse("application/json;charset=UTF-8"),jsonObject.toString());
        JGHttpRequest.getInstance().requestBodyPost(url, null, formBody, new JGHttpRequest.RequestJsonCallback() {
            @Override
            public void onSuccess(String url, JSONObject json) {
                try {
                    if (json.getInt("code") == 0) {
                        if (!json.isNull("data")) {
                            JSONObject data = json.getJSONObject("data");
                            if (!data.isNull("stampUrl")){
                                String stampUrl = data.getString("stampUrl");
                                videoImgUrl = stampUrl;
                            }
                            playVideo();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {

            }
        }, JGNetGlobal.getHttpHeaders());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows the activity lifecycle: it resumes here and pauses in onPause.
        if (mVideoPlayer != null) {
            mVideoPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, releases the player and removes any pending fallback message
        // so it cannot run after the screen is gone.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();
    }
    @Override
    public void onBackPressed() {
        // 如果切换到横屏了就退出横屏 也所有和物理返回按钮冲突的地方都执行自己的返回逻辑
        if (mVideoPlayer == null || !mVideoPlayer.onBackPressed()) {
            super.onBackPressed();
        }
    }
    private void setlocalVideoPath(){
        videoImgUrl = "file://" + mSaveVideoPath;
    }

    /**
     * 删除目录下面的.temp文件
     * @param folderPath 文件夹完整绝对路径
     */
    private void deleteVideoTempFile(String folderPath) {
        File folder = new File(folderPath);
        if(!folder.exists()){
            return;
        }
        File[] files = folder.listFiles();
        if(files == null){
            return;
        }
        for(int i=0; i<files.length; i++){
            String fileName = files[i].getName();
            // The suffix is the text after the last dot. For "a.mp4.temp" it is "temp". A name
            // with no dot gives index -1 + 1 = 0, so the whole name is the suffix and a file named
            // exactly "temp" is deleted too.
            String suffix = fileName.substring(fileName.lastIndexOf(".")+1);
            if(suffix.equals("temp")){//删除.temp文件
                files[i].delete();
            }
        }
    }
    private boolean localHasVideo(){
        // Id 0 means the extra did not parse, so the "0.mp4" path is never treated as a saved
        // copy.
        if (id == 0){
            return false;
        }
        File file = new File(mSaveVideoPath);
        // A directory at that path does not count as a saved video.
        if (file.exists() && file.isFile()){
            return true;
        }else{
            return false;
        }
    }
    /**
     * 删除视频文件，超过三个就删除最旧的视频。
     */
    private void handleDeleteVideoFile(){
        // Runs after each finished download. It first removes .temp files, then deletes the single
        // file with the oldest lastModified when more than 3 remain. With 5 files, one call
        // deletes one and leaves 4.
        String videoSaveFolder = getExternalFilesDir(null).toString() + "/video";
        deleteVideoTempFile(videoSaveFolder);
        File videoFile = new File(videoSaveFolder);
        if (videoFile.exists() && !videoFile.isFile()){
            File [] files = videoFile.listFiles();
            if(files == null){
                return;
            }
            int length = files.length;
            if (files.length > 3){
                // listFiles order is not defined, so the first entry is only the starting
                // candidate; on equal timestamps the earlier entry in the array is kept as the
                // candidate.
                File earliestFile = files[0];
                long earliestLastModifiedDate = earliestFile.lastModified();
                for(int i = 1;i < length;i++){
                    long lastModifiedDate = files[i].lastModified();
                    if(lastModifiedDate < earliestLastModifiedDate){
                        earliestLastModifiedDate = lastModifiedDate;
                        earliestFile = files[i];
                    }
                }
                earliestFile.delete();
            }
        }
    }
    private void downloadVideo(String url,String saveFilePath){
        // Starts the download 3000 ms later on the main looper. setPath with false treats the path
        // as a file, not a folder. Only completion does any work: it prunes the folder. Errors and
        // progress are ignored.
        Handler handler1 = new Handler(Looper.getMainLooper());
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                FileDownloader.getImpl().create(url)
                        .setPath(saveFilePath, false)
                        .setCallbackProgressTimes(300)
                        .setMinIntervalUpdateSpeed(1000)
                        .setListener(new FileDownloadSampleListener() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                handleDeleteVideoFile();
                            }
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            }
                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            }
                            @Override
                            protected void blockComplete(BaseDownloadTask task) {
                            }
                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                            }
                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            }
                            @Override
                            protected void warn(BaseDownloadTask task) {
                            }
                        }).start();
            }
        },3000);
    }
    @Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        // Reacts only when this screen started an add or a delete. It updates the label, opens the
        // gallery manager and closes itself; refresh events caused elsewhere are ignored here.
        if(JGStringConfig.MSG_FRESH_SUPERCHILD_PAGEDATA.equals(event.getEventName())){//右侧数字艺术，添加删除的回调
            if (mIsDelMana || mIsClickAddMana){
                dismissLoading();
                hasMana = JGArwenManager.getInstance().hasMana(id);
                if (hasMana) {
                    addMana.setText(R.string.delete_project);
                    addMana.setTextColor(getResources().getColor(R.color.del_text_color));
                } else {
                    addMana.setText(R.string.add_and_projection);
                    addMana.setTextColor(getResources().getColor(R.color.black));
                }
                Intent intent = new Intent(this,DigitalArtGalleryManagerActivity.class);
                startActivity(intent);
                finish();
            }
        }else if ("FLUTTER_MANA_FRESH".equals(event.getEventName())){
            freshMana();
        }
    }
    private void showLoading(){
        // The false flag is passed to the shared loading dialog; it is closed by dismissLoading on
        // a refresh event, on the 3000 ms handler message or in onDestroy.
        JGInforTips.getInstance().showLoading(this,getString(R.string.syncing),false);
    }
    private void dismissLoading(){
        JGInforTips.getInstance().dismissLoading();
    }
    /**
     * 确认提示框
     */
    private void showDelDialog() {
        DialogUtil del = new DialogUtil(this,R.style.DialogTheme);
        del.setMessage(getResources().getString(R.string.del_mana_tips_clect));
        del.setLeft_btn(getResources().getString(R.string.cancel));
        del.setRight_btn(getResources().getString(R.string.commit));
        del.setRight_btnColor(R.color.black);
        del.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
            @Override
            public void rightBtnClick() {
                //大于1的时候可以删除
                if (JGArwenManager.getInstance().getManaChildPages().size()>1){
                    mIsDelMana = true;
                    showLoading();
                    // The child page is looked up by videoId inside the page of type
                    // MSG_TYPE_MANA, matching how the preview finds a collected item.
                    int manaChildPageId = JGArwenManager.getInstance().getChildPageIdByManaId(videoId);
                    int manaPageId = JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_MANA);
                    JGArwenManager.getInstance().deleteChildPage(manaChildPageId,manaPageId);
                    handler.sendMessageDelayed(handler.obtainMessage(), 3000);
                }else {
                    ToastUtils.showShort(getResources().getString(R.string.this_last_clect));
                }
            }

            @Override
            public void leftBtnClick() {

            }
        });
        del.show();
    }
}
