/*
 * Runs a page editor in which each component of a DIY child page becomes a decal on the DecalView
 * board. The decals are mirrored in a reversed layer strip, can be previewed live on a connected
 * screen, and are kept as a local draft. onCreate turns the launch extras into diyChlidPage and
 * flags, initView wires the board, strip and popups, and initData loads the page 50 ms later
 * through newData or one of the legacy loaders chosen by page name. Board callbacks turn adds,
 * deletes, updates and reorders into socket messages while ArwenScreenDeviceManager reports a
 * connection, and most of them also mark the page dirty. Saving converts every ImageGroup with
 * imageGroupToComponent, uploads two board snapshots, registers the page with JGArwenManager and
 * opens a Flutter save page; once editing starts, a Timer rewrites the draft every 20 seconds.
 */
package com.solreren.funcontrol.activity.arwen;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.norbelor.jgupload.OOSUpload;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.arwenbean.JmgoDiyPage;
import com.solreren.base.KeyboardChangeListener;
import com.solreren.base.ToastUtils;
import com.solreren.base.ViewUtil;
import com.solreren.bean.ArwenAddressBean;
import com.solreren.bean.AssemblyBean;
import com.solreren.bean.AssemblyComponentBean;
import com.solreren.bean.AssemblyComponentData;
import com.solreren.bean.Citys;
import com.solreren.bean.DiyAddBean;
import com.solreren.bean.DiyReplaceParamBean;
import com.solreren.bean.ImageGroup;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.DiyResourcesAdapter;
import com.solreren.funcontrol.activity.adapter.FontPresetEffectAdapter;
import com.solreren.funcontrol.activity.adapter.LayerAdapter;
import com.solreren.funcontrol.activity.adapter.MyGridLayoutManager;
import com.solreren.funcontrol.activity.adapter.PopuFrameAdapter;
import com.solreren.funcontrol.activity.adapter.PopuGalleryPicAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.IItemTouchHelperAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.IItemTouchHelperViewHolder;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.base.DiyFlutterBoostActivity;
import com.solreren.funcontrol.bean.FontPreEffectBean;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.video.trimmer.VideoTrimmerActivity;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.screen.socket.ArwenScreenDeviceManager;
import com.solreren.screen.socket.ArwenScreenMsgManager;
import com.solreren.uicommon.utils.DialogUtil;
import com.solreren.uicommon.utils.DiyAddressArwenPopup;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.LogUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.DecalView;
import com.solreren.uicommon.view.DiyTextViews;
import com.solreren.uicommon.view.FontColorSelectPopup;
import com.solreren.uicommon.view.FontListPopup;
import com.solreren.uicommon.view.JGDrawingBoardPopu;
import com.solreren.uicommon.view.JGLayerPopu;
import com.solreren.uicommon.view.JGSpaceItemDecoration;
import com.solreren.uicommon.view.LetterSpacingTextView;
import com.wlf.mediapick.MediaPicker;
import com.wlf.mediapick.entity.MediaEntity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: JGDrawingBoardActivity
 * @Description: 画板
 *
 * Activity that shows a DIY child page on a DecalView board and loads each stored component onto
 * it as a decal.
 *
 * Drawing board screen. The code here edits the current ArwenComponentExt through a popup with
 * content, style and typesetting tabs.
 *
 * Hosts the DecalView canvas and turns stored page components into decals on it.
 *
 * Drawing board screen that rebuilds a saved page onto a DecalView. When isOldArwen is set, oldArt
 * and oldWood load each media item and add it as a decal. Otherwise they copy the saved media into
 * a bundled template and call newData. oldFull adds decals on both paths.
 */
public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {


    /**
     * Alignment codes matching the literals that setAlign and updateAlignUI switch on and that the
     * typesetting buttons store with ext.setAlign: 0 left, 1 centre, 2 right.
     */
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    /**
     * Colour slot codes. The style tab stores the same numbers in mSelectColorType (1 text, 2
     * outline, 3 background, 4 first shadow, 5 second shadow), and updateWordsColor switches on
     * them to pick which ext field a swatch writes.
     */
    private static final int BACKGROUND_COLOR = 3;
    private static final int TXT_COLOR = 1;
    private static final int STROKE_COLOR = 2;
    private static final int SHADOW_COLOR = 4;
    private static final int SHADOW_COLOR2 = 5;
    private static final int REQUEST_CODE = 100;
    /**
     * Result codes handled in onActivityResult. Both clip requests return the cropped file as the
     * pictureUrl extra. REQ_CLIP_AVATAR adds or replaces a picture decal; REQ_CLIP_ADDED_PIC swaps
     * the bitmap of the already selected decal and reapplies its frame.
     */
    private static final int REQ_CLIP_AVATAR = 50;
    private static final int REQ_CLIP_ADDED_PIC = 51;
    /**
     * Result of VideoTrimmerActivity. The reply carries videoUrl and md5Pass extras; a thumbnail
     * is extracted from them on an io thread before a video decal is added or replaced.
     */
    private static final int REQ_VIDEO_TRIMMER = 66;
    /**
     * The board. Its getmDecalImageGroupList order is the z order that imageGroupToComponent
     * saves, since the list index becomes z. The layer adapter holds the same ImageGroup objects
     * in reverse, so strip position 0 is the topmost layer.
     */
    private DecalView drawing_broad;
    private RelativeLayout drawing_broad_layout;
    /**
     * Single bottom popup reused for every panel (resources, gallery, frames, text, alpha). Each
     * show method swaps in a freshly inflated view with setView and then posts handler message 0.
     * Its dismiss listener restores the toolbar and title and clears replaceing.
     */
    private JGDrawingBoardPopu jgDrawingBoardPopu;
    /**
     * Popup with the four layer-order buttons, created once in initView and positioned near the
     * selected decal by showLayerPopup.
     */
    private JGLayerPopu jgLayerPopu;
    private RecyclerView rv_layer;
    /**
     * True while the layer strip ll_rv_layout is visible. rl_open is the button that opens it; it
     * is hidden while the strip is open or when fewer than two layers exist.
     */
    private boolean layarIsOpen = false;
    /**
     * Current preview state as last passed to updatePreviewUI. autoPreview stops a running preview
     * on 1, starts a connection on 0 and does nothing else on 2 or 4. onJGKongEventGet skips a
     * second start-preview while the state is 1.
     */
    private int previewStutas;
    private TextView tv_preview;
    private ProgressBar progressBar;
    private TextView tv_projection;
    /**
     * Local network connection state, sampled once in initData to pick the first preview state.
     */
    private boolean bConnect;
    private TextView tv_save;
    private Drawable preview;

    private LinearLayout ll_typesetting, ll_layer, ll_style, ll_pendant,
            ll_effects, ll_alpha, ll_preview, ll_content, ll_replace, ll_copy, ll_cut,ll_controller;

    private TextView edit_works, delete_works;
    private LinearLayout ll_city;
    /**
     * ext of the selected text decal (type 888), or null when the selection is not text. The text
     * popup tabs write into this object in place and then call operationWordsPic(false, null),
     * which re-renders the selected decal from it.
     */
    private ArwenComponentExt mCurrentArwenComponentExt;
    private TextView mTitleCount;

    /**
     * Title length limit. The title watcher trims input past this many characters, and the counter
     * shows count/limit, for example 7/10.
     */
    private int mTitleMaxlength = 10;
    private KeyboardChangeListener mKeyboardChangeListener;

    private FrameLayout name_et;
    private EditText title_edt;
    /**
     * From the autoedit extra. When true, onCreate switches from view mode into editing right
     * after initView and initData have run.
     */
    private boolean autoEdit = false;

    private Drawable previewingIcon;
    private Drawable previewRetry;
    private Drawable noDevices;

    /**
     * Preview states used by updatePreviewUI: 0 idle, 1 previewing, 2 reconnecting, 4 no local
     * network. There is no state 3.
     */
    private static final int PREVIEW_STUTAS_NOT_CONNECT = 0;

    private static final int PREVIEW_STUTAS_PREVIEWING = 1;

    private static final int PREVIEW_STUTAS_RETRY = 2;

    private static final int PREVIEW_STUTAS_DEVIECS_NOT_CONNECT = 4;

    private FrameLayout edit_and_deletet;
    /**
     * True when JGArwenManager reports no DIY support. It sends stored pages to the legacy
     * per-album loaders, makes most add tools show an update dialog, limits the controller bar to
     * replace, and turns autosave off.
     */
    private boolean isOldArwen;
    /**
     * Editing enabled. It is set when the entry animation ends, or directly in
     * executePlayAnimation when no animation runs. The add tools, the text auto-popup on selection
     * and saveDiyToSp require it, and in newData it decides whether loaded decals stay selected.
     */
    private boolean isEdit;
    private LinearLayout ll_words;
    private LinearLayout ll_sticker;
    private LinearLayout ll_frame;
    private LinearLayout ll_gallery;
    private RelativeLayout rl_open;
    private RelativeLayout rl_close;
    /**
     * Time of the last accepted click on the words button; clicks within 600 ms of it are ignored
     * so the text popup is not rebuilt twice.
     */
    private long ll_words_lastClickTime;

    private long ll_content_lastClickTime;


    /**
     * Shared debounce stamp. The title watcher uses it to show the too-long toast at most once per
     * 2000 ms, and the gallery pick-from-device slots use it to ignore taps within 1000 ms.
     * Because both read and write it, an event in one can suppress the other for that window.
     */
    private long oldTime =System.currentTimeMillis();
    private RelativeLayout ll_rv_layout;

    /**
     * Adapters of the pendant popup's two grids. showPendantPopup creates new ones on each call,
     * and getAssembly refills them when the catalogue arrives after the popup was opened.
     */
    private DiyResourcesAdapter clockAdapter;
    private DiyResourcesAdapter weatherAdapter;
    /**
     * Autosave timer created by creatTask; onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Layer strip adapter. Its list is the board list reversed, and the select callback and
     * clearSel keep its selected index in step with the board selection.
     */
    private LayerAdapter adapter;
    //启动activity时间
    private long beginTime;
    /**
     * Page id from the extras. -1 means a new page, which initData puts straight into editing; any
     * other value opens in view mode with edit and delete buttons unless autoedit or autoprew is
     * set. Code that auto-selects the top decal after loading checks childPageId < 0.
     */
    private int childPageId;
    /**
     * True when the loaded page contains a type 0 component (see checkData); initData then uses a
     * legacy loader instead of newData.
     */
    private boolean isOldData;
    /**
     * Dirty flag read on back; when set, handleBackOnclick offers to save. It is set by the
     * delete, update and reorder callbacks, by a local-edit launch, and by the back handlers' own
     * comparisons.
     */
    private boolean isUpdateData;
    private ItemTouchHelper mItemTouchHelper;
    private Toolbar mtoolbar;
    //编辑页面尺寸比例
    private float proportion;
    //判断状态 当前是替换图片或音乐或视频
    private boolean replaceing;
    /**
     * Board index passed to the previous select callback. Together with an empty board, it lets
     * the first tap on an empty board open the pendant popup, while a tap that merely clears a
     * selection does not.
     */
    private int prevSelIndex = -1;
    /**
     * Minimum gap in ms between two too-long title toasts.
     */
    private final int MAX_TIME_COLD = 2000;
    /**
     * Page being edited, built from the extras or loaded by childPageId. It stays null for a blank
     * new page until saveAndProjection creates one. On new devices the legacy loaders replace it
     * with a page built from a bundled template.
     */
    private DiyChlidPage diyChlidPage = null;
    private boolean bExitAlready = false;
    /**
     * Province names collected by getAddressCity as it parses the city list.
     */
    private List<String> province = new ArrayList<>();
    /**
     * Provinces with their cities, refilled by getAddressCity and read by setAddress to map a
     * chosen city name to its city_id.
     */
    private List<ArwenAddressBean> arwenAddressBeanList = new ArrayList<>();
    /**
     * Content box of the text popup's content tab, kept as a field so shutKeyBoard can hide the
     * keyboard using its window token.
     */
    private EditText contentEt = null;
    /**
     * Autosave period in ms for creatTask: 20 seconds.
     */
    private long taskSaveTime = 20000L;
    /**
     * Catalogue lists filled once by getAssembly, one per resource group type: 1 weather, 2 clock,
     * 3 picture, 4 video, 5 effects, 6 sticker, 7 art, 8 music, 9 other, 1001 frames. Only
     * components whose version range covers the device's ext version are kept.
     */
    private List<AssemblyComponentBean> weatherBeans = new ArrayList<>();
    private List<AssemblyComponentBean> clockBeans = new ArrayList<>();
    private List<AssemblyComponentBean> picBeans = new ArrayList<>();
    private List<AssemblyComponentBean> videoBeans = new ArrayList<>();
    private List<AssemblyComponentBean> effectsBeans = new ArrayList<>();
    private List<AssemblyComponentBean> stickerBeans = new ArrayList<>();
    private List<AssemblyComponentBean> frameBeans = new ArrayList<>();
    private List<AssemblyComponentBean> artBeans = new ArrayList<>();
    private List<AssemblyComponentBean> musicBeans = new ArrayList<>();
    private List<AssemblyComponentBean> otherBeans = new ArrayList<>();
    /**
     * Raw catalogue groups as parsed from the component list response.
     */
    private List<AssemblyBean> assemblyBeans = new ArrayList<>();
    /**
     * Timestamp of the last accepted projection or preview tap. Both paths share it, so a preview
     * tap within 3 s of a projection tap is ignored, and the reverse.
     */
    private long cooldown = 0L;
    /**
     * Timestamp of the last accepted save tap, used for a separate 3 s guard.
     */
    private long cooldownSave = 0L;
    /**
     * From the isLocal extra; selects the fixed local-edit source tag in openSaveFlutter.
     */
    private boolean isLocalEdit = false;
    /**
     * Start of the last save run; saveAndProjection returns early within 2000 ms of it.
     */
    private long coolSaveTime = 0L;
    /**
     * x scale read from the selected text decal's matrix (its MSCALE_X entry) when the decal was
     * selected. assemblyTextSizeChange divides by it to undo the old scale before applying the new
     * one.
     */
    private float mCurrentTxtScale = 1.0F;
    /**
     * Which colour slot the shared colour popup writes. The five colour rows in handleStyleTab set
     * it before the popup opens.
     */
    private int mSelectColorType = 1;

    // Each entry: font family name, display name
    private ArrayList<ArrayList<String>> mFontNameList = new ArrayList<>(Arrays.asList(
            new ArrayList<>(Arrays.asList("SourceHanSansCN-Bold", "\u601d\u6e90\u9ed1\u4f53")),
            new ArrayList<>(Arrays.asList("NotoSerifCJKtc-Black", "\u601d\u6e90\u5b8b\u4f53")),
            new ArrayList<>(Arrays.asList("Yozai-Light", "\u60a0\u54c9\u5b57\u4f53")),
            new ArrayList<>(Arrays.asList("AlibabaPuHuiTiH", "\u963f\u91cc\u5df4\u5df4\u666e\u60e0\u4f53"))));

    /**
     * Swatches as RRGGBBAA hex strings, alpha last, converted to Android ARGB by rgbaStr2ArgbStr
     * before parsing. There are 24 entries, and D9D9D9FF appears at positions 21 and 23;
     * updateWordsColor treats only position 23, the last, as the reset choice.
     */
    private ArrayList<String> mFontSelectColorList = new ArrayList<>(Arrays.asList(new String[]{"B72424FF", "d94444FF", "FB5A7EFF",
            "FF51CAFF", "D572F0FF", "8348FCFF", "6B65FFFF", "4D50F6FF", "2E2AD5FF", "298DF5FF", "6ACBFFFF",
            "1FFFFFFF", "62DACCFF", "74DE48FF", "DEFF5BFF", "FEF200FF", "FFCB65FF", "F3965DFF", "000000FF",
            "535353FF", "A6A6A6FF", "D9D9D9FF", "FFFFFFFF", "D9D9D9FF"}));
    /**
     * Twelve preset text effects built by initFontPreEffectList. ext.getPreset is an index into
     * this list, and the isSelected flags drive the highlight in the preset strip.
     */
    private ArrayList<FontPreEffectBean> mFontPreEffectList = new ArrayList<>();

    // 0: show the drawing board popup, 1: show the pendant popup, 2: preview connection timed out
    private final Handler handler = new Handler() {
        // Created with the no-argument constructor while the activity is built on the main thread,
        // so messages run on the main looper. Message 0 is sent with no delay after each setView,
        // so the popup is shown on a later loop pass instead of inside the caller.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what == 0) {
                try {
                    // Skips showing when the activity is finishing or destroyed; any other failure
                    // is printed and ignored.
                    if (!ImageUtil.isDestroy(JGDrawingBoardActivity.this)) {
                        jgDrawingBoardPopu.showAsDropDown(drawing_broad);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (what == 1) {
                // Message 1 is sent one second after editing starts on a blank new page. It opens
                // the weather and clock panel unless another panel is already showing or the
                // device is old.
                if (!jgDrawingBoardPopu.isShowing()) {
                    if (isOldArwen) {
                        return;
                    }
                    showPendantPopup(1);
                }
            } else if (what == 2) {
                // Message 2 is the preview timeout. It is armed for 4 s when a start-preview is
                // sent and removed when the screen reports that the preview started.
                ToastUtils.showShort(getResources().getString(R.string.connect_time_out));
                updatePreviewUI(PREVIEW_STUTAS_NOT_CONNECT);
            }
        }
    };

    /**
     * Reads the launch extras before any view is built, because initView and initData depend on
     * isOldArwen, childPageId and diyChlidPage. It then registers a keyboard listener and starts
     * the catalogue and city downloads. For autoprew or autoedit launches it switches into editing
     * at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jgdrawing_board);
        // Registers for JGKongData events (connection and network changes) unless already
        // registered; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must be set before initView, which passes it to the layer adapter.
        isOldArwen = JGArwenManager.getInstance().isArwenDiySupport()!=true;
        // Default taken from the intent. A childPageId extra read later in this method overrides
        // both this value and the id taken from a datazone page.
        childPageId = getIntent().getIntExtra("childPageId", -1);
        Bundle extras = getIntent().getExtras();
        // templateId arrives as a string. A missing or unparsable value leaves -1, and that is
        // also what gets stored on a datazone page.
        passTemplateId = -1;
        if (extras != null) {
            if (extras.containsKey("templateId")) {
                try {
                    String id = extras.getString("templateId");
                    passTemplateId = Integer.parseInt(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only whether from is empty matters later: a non-empty value makes
            // executePlayAnimation report event 1039.
            if (extras.containsKey("from")) {
                from = extras.getString("from");
            }
            if (extras.containsKey("autoedit")) {
                autoEdit = extras.getBoolean("autoedit", false);
            }
            if (extras.containsKey("delpageid")) {
                delpageid = extras.getBoolean("delpageid", false);
            }
            // datazone carries the page as JSON. An empty string leaves diyChlidPage null, meaning
            // a blank page. With delpageid the id is zeroed, so saving later adds a new page
            // instead of updating the original.
            if (extras.containsKey("datazone")) {
                String jsonDiyPage = extras.getString("datazone");
                Gson gson = new Gson();
                if ("".equals(jsonDiyPage)) {
                    //do nothing
                } else {

                    diyChlidPage = gson.fromJson(jsonDiyPage, DiyChlidPage.class);
                    if (diyChlidPage != null) {
                        if (delpageid) diyChlidPage.setChildPageId(0);
                        childPageId = diyChlidPage.getChildPageId();
                        diyChlidPage.setTemplateId(passTemplateId);
                    }
                }
            } else if (extras.containsKey("data")) {
                diyChlidPage = (DiyChlidPage) extras.getSerializable("data");
                if (diyChlidPage != null) {
                    diyChlidPage.setChildPageId(0);
                }
                isUpdateData = isLocalEdit = extras.getBoolean("isLocal", false);
                beginTime = System.currentTimeMillis();
            } else if (extras.containsKey("datastr")) {
                String jsonDiyPage = extras.getString("datastr");
                Gson gson = new Gson();
                diyChlidPage = gson.fromJson(jsonDiyPage, DiyChlidPage.class);
                isUpdateData = isLocalEdit = extras.getBoolean("isLocal", false);
                beginTime = System.currentTimeMillis();
            }
            // source is passed through unchanged to the Flutter save page.
            if (extras.containsKey("source")) {
                sourceName = extras.getString("source");
            }
            // Read after the page extras, so an explicit childPageId wins over the id inside a
            // datazone page.
            if (extras.containsKey("childPageId")) {
                childPageId = extras.getInt("childPageId");
            }
            // autoprew asks for a preview as soon as the screen opens.
            if (extras.containsKey("autoprew")) {
                autoPrew = extras.getBoolean("autoprew", false);
            }
        }


        // initView must run first, because initData sets text and visibility on the views it looks
        // up.
        initView();
        initData();
        mKeyboardChangeListener = KeyboardChangeListener.create(this);
        // Hiding the keyboard drops title focus. Through the focus listener, that dims and
        // recentres the title and hides the counter.
        mKeyboardChangeListener.setKeyboardListener(new KeyboardChangeListener.KeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (!isShow) {
                    title_edt.clearFocus();
                }
            }
        });

        // Both requests complete asynchronously; panels opened before they return show whatever
        // the lists hold at that moment.
        getAssembly();
        getAddressCity();
        // Preview launch: enter editing, then start a preview with now as the cooldown stamp. The
        // cooldown field is still 0 here, so the 3 s check passes.
        if(autoPrew){
            autoEditView(getBaseContext());
            // Local variable; it shadows the debounce field of the same name and leaves that field
            // unchanged.
            long oldTime =System.currentTimeMillis();
            autoPreview(getBaseContext(),oldTime);
        }
        if(autoEdit){
            autoEditView(getBaseContext());
        }
    }

    /**
     * Launch source forwarded to the Flutter save page; when it is empty, openSaveFlutter sends a
     * default tag instead.
     */
    private String sourceName = "";
    /**
     * Launch origin; when non-empty, executePlayAnimation reports event 1039 with passTemplateId.
     */
    private String from = "";
    private int passTemplateId = -1;
    private boolean autoPrew = false;
    /**
     * From the delpageid extra; zeroes the id of a datazone page.
     */
    private boolean delpageid = false;
    /**
     * Set when the screen closes by saving or by an explicit discard; onDestroy then clears the
     * stored draft. A close by any other route, including a failed save, leaves the draft in
     * place.
     */
    private boolean normalExit;
    /**
     * Decides whether leaving needs a prompt. With a loaded page, a different decal count or a
     * changed title counts as a change; with no page, any decal does. Moves and edits are already
     * recorded in isUpdateData by the board callbacks. A clean page closes the keyboard and
     * finishes without touching the draft.
     */
    @Override
    public void onBackPressed() {
        //判断是否本地页内容是否改变
        if (diyChlidPage != null) {
            if (diyChlidPage.getComponents() != null && diyChlidPage.getComponents().size() != drawing_broad.getmDecalImageGroupList().size() && drawing_broad.getmDecalImageGroupList() != null) {
                // 改变了
                isUpdateData = true;
            }
            if (!diyChlidPage.getTitle().equals(title_edt.getText().toString())) {
                // 改变了
                isUpdateData = true;
            }
        } else {
            if (drawing_broad.getmDecalImageGroupList() != null && drawing_broad.getmDecalImageGroupList().size() > 0) {
                isUpdateData = true;
            }
        }
        //如果没改变内容，则直接退出
        if (isUpdateData) {
            handleBackOnclick();
        } else {
            shutKeyBoard();
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /*
     * 初始化视图
     */
    private void initView() {
        // Builds the screen once: status bar, toolbar offset, the layer strip with its drag
        // helper, all click targets, the 16:9 board size and proportion, the shared popup, and the
        // board, title and layer-popup listeners. Later panels only swap the popup's content.
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();

        findViewById(R.id.back_layout).setOnClickListener(this);
        mtoolbar=findViewById(R.id.tb_Toolbar_drawbar);
        // Pushes the toolbar below the status bar by adding the status bar height to dp_15. Any
        // exception here, such as unexpected layout params, leaves the layout's own margin.
        try {
            ViewGroup view = findViewById(R.id.tb_Toolbar_drawbar);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(com.solreren.funcontrol.R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //画板
        drawing_broad = (DecalView) findViewById(R.id.drawing_broad);
        //挂件
        ll_pendant = (LinearLayout) findViewById(R.id.ll_pendant);
        //图库
        ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
        //特效
        ll_effects = (LinearLayout) findViewById(R.id.ll_effects);
        //贴纸
        ll_sticker = (LinearLayout) findViewById(R.id.ll_sticker);
        //文字
        ll_words = (LinearLayout) findViewById(R.id.ll_words);
        //图层
        ll_layer = (LinearLayout) findViewById(R.id.ll_layer);
        //操作
        ll_controller = (LinearLayout) findViewById(R.id.ll_controller);
        //替换
        ll_replace = (LinearLayout) findViewById(R.id.ll_replace);
        //复制
        ll_copy = (LinearLayout) findViewById(R.id.ll_copy);
        //裁剪
        ll_cut = (LinearLayout) findViewById(R.id.ll_cut);
        //边框
        ll_frame = (LinearLayout) findViewById(R.id.ll_frame);
        //透明
        ll_alpha = (LinearLayout) findViewById(R.id.ll_alpha);
        //城市
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        //图层布局
        ll_rv_layout = (RelativeLayout) findViewById(R.id.ll_rv_layout);
        //内容
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        //样式
        ll_style = (LinearLayout) findViewById(R.id.ll_style);
        //排版
        ll_typesetting = (LinearLayout) findViewById(R.id.ll_typesetting);
        //图层关闭
        rl_close = (RelativeLayout) findViewById(R.id.rl_close);
        //图层打开
        rl_open = (RelativeLayout) findViewById(R.id.rl_open);
        //保存与预览
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_preview = (TextView) findViewById(R.id.tv_preview);
        //标题
        name_et = (FrameLayout) findViewById(R.id.name_et);
        title_edt = (EditText) findViewById(R.id.title_edt);
        rv_layer = findViewById(R.id.rv_layer);
        mTitleCount = findViewById(R.id.count_tv);

        edit_and_deletet = (FrameLayout) findViewById(R.id.edit_and_deletet);
        edit_works = (TextView) findViewById(R.id.edit_works);
        delete_works = (TextView) findViewById(R.id.delete_works);
        tv_projection=findViewById(R.id.tv_projection);
        drawing_broad_layout=findViewById(R.id.drawing_broad_layout);
        progressBar = findViewById(R.id.diy_progressBar);
        ll_preview=findViewById(R.id.ll_preview);

        // The strip mirrors the board in reverse. The adapter needs isOldArwen before any data
        // arrives.
        adapter = new LayerAdapter(this, this);
        adapter.setArwenIsold(isOldArwen);

        // A strip tap selects the same ImageGroup on the board, found with indexOf, and shows the
        // controller bar. For text it also caches the decal's ext and current scale, so the text
        // tools and the resize callback work on that decal.
        adapter.setItemClickCallback(new LayerAdapter.ItemClickCallback() {
            @Override
            public void click(ImageGroup pos) {
                int index = drawing_broad.getmDecalImageGroupList().indexOf(pos);
                drawing_broad.setSelImage(index);
               ll_controller.setVisibility(View.VISIBLE);
                showBtn(pos.type);
                if (pos.getType()==888){
                    mCurrentArwenComponentExt =pos.getArwenComponentExt();
                    float[] values = new float[9];
                    pos.matrix.getValues(values);
                    float mScale = values[0];
                    mCurrentTxtScale=mScale;
                }else {
                    mCurrentArwenComponentExt =null;
                }

            }
        });
        // Called after the user drags a strip item. The selected object is remembered first
        // because the move changes indices. The strip order is reversed back into board order and
        // installed, and the selection is restored by object. When connected, a name-to-index map
        // is sent as a reorder message. Example: strip [C, B, A] becomes board [A, B, C] and the
        // map {A=0, B=1, C=2}.
        adapter.setOnListChangeDelegate(new LayerAdapter.OnListChangeDelegate() {
            @Override
            public void onListChange(ArrayList<ImageGroup> list, int position) {
                //记住当前选中的图层，由于list顺序改变之前的选中的索引会对应新的图层
                ImageGroup selImageGroup=drawing_broad.getselImageGroup();

                List<ImageGroup> data_1 = new ArrayList<>();
                data_1.addAll(list);
                Collections.reverse(data_1);//列表是反转的
                // The temporary and the live board list both receive the same reordered list.
                drawing_broad.setmTempImageGroupList(data_1);
                drawing_broad.setmDecalImageGroupList(data_1);
                if (selImageGroup!=null){
                    int index = drawing_broad.getmDecalImageGroupList().indexOf(selImageGroup);
                    drawing_broad.setSelImage(index);
                }
                else {
                    drawing_broad.invalidate();
                }
                // Keyed by decal name; two decals with the same name collapse into one entry
                // holding the higher index.
                HashMap<String,Integer> nameZIndexMap=new HashMap<>();
                //得到列表(label与zIndex)
                for (int i=0;i<drawing_broad.getmDecalImageGroupList().size();i++){
                    nameZIndexMap.put(drawing_broad.getmDecalImageGroupList().get(i).getName(),Integer.valueOf(i));
                }
                isUpdateData=true;
                //处于未连接时
                if (!ArwenScreenDeviceManager.getInstance().isConnect()){
                    return;
                }
                //发送更新层级消息
                ArwenScreenMsgManager.getInstance().sendOrderViewMsg(nameZIndexMap);
            }
        });
        // Horizontal strip with dp_12 gaps between layer thumbnails.
        LinearLayoutManager   linearLayoutManager=new LinearLayoutManager(JGDrawingBoardActivity.this,RecyclerView.HORIZONTAL,false);
        rv_layer.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_12), 0));
        rv_layer.setLayoutManager(linearLayoutManager);
        rv_layer.setAdapter(adapter);
        // Long-press drag is disabled in LayerItemTouchHelperCallback, so drags start only when
        // the adapter calls onStartDrag.
        mItemTouchHelper = new ItemTouchHelper(new LayerItemTouchHelperCallback(adapter));
        mItemTouchHelper.attachToRecyclerView(rv_layer);

        ll_pendant.setOnClickListener(this);
        ll_gallery.setOnClickListener(this);
        ll_effects.setOnClickListener(this);
        ll_sticker.setOnClickListener(this);
        ll_words.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        ll_replace.setOnClickListener(this);
        ll_copy.setOnClickListener(this);
        ll_cut.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        ll_frame.setOnClickListener(this);
        ll_alpha.setOnClickListener(this);
        rl_close.setOnClickListener(this);
        rl_open.setOnClickListener(this);
        edit_works.setOnClickListener(this);
        delete_works.setOnClickListener(this);
        tv_projection.setOnClickListener(this);
        ll_content.setOnClickListener(this);
        ll_style.setOnClickListener(this);
        ll_typesetting.setOnClickListener(this);
        ll_preview.setOnClickListener(this);
//        由于是16：9的
        int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
        // The board is fixed at 16:9 of the window width using integer division: a 1080 px width
        // gives 1080 / 16 = 67, times 9 = 603 px, slightly less than the exact 607.5.
        int heightPixels =(widthPixels /16)*9;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixels,heightPixels);
        // Placed under the title bar.
        layoutParams.addRule(RelativeLayout.BELOW,R.id.name_et);

        drawing_broad_layout.setLayoutParams(layoutParams);
        // proportion converts between board pixels and the 1920-wide page space: multiply to save,
        // divide to load. A 1080 px board gives 1920 / 1080 ≈ 1.778, so a stored x of 960 lands at
        // about 540 px, the board centre.
        float proportion1920 = (float) 1920 / (float) widthPixels;
        proportion = proportion1920;
        drawing_broad.setProportion(proportion);




        // One popup instance serves every panel; the show methods only replace its content view.
        jgDrawingBoardPopu=new JGDrawingBoardPopu(this);

        // Runs whenever any panel closes. It closes the keyboard after 200 ms, shows the toolbar
        // and title again, and ends replace mode so the next pick adds instead of replacing.
        jgDrawingBoardPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.postDelayed(() -> shutKeyBoard(), 200);
                mtoolbar.setVisibility(View.VISIBLE);
                name_et.setVisibility(View.VISIBLE);
                if (replaceing) {
                    replaceing = false;
                }
            }
        });
        //装配改变监听器
        drawing_broad.setAssemblyChangeLinstener(new DecalView.AssemblyChangeLinstener() {
            @Override
            public void assemblyChange(List<ImageGroup> data) {
                LogUtil.e("data????"+data.size());
                // 将list的顺序倒叙后传给adapter
                List<ImageGroup> data_1 = new ArrayList<>();
                data_1.addAll(data);
                Collections.reverse(data_1);
                adapter.setData(data_1);
                if (data_1.size()>=2) {
                    if (!layarIsOpen) {
                        rl_open.setVisibility(View.VISIBLE);
                    }
                }else {
                    layarIsOpen = false;
                    ll_rv_layout.setVisibility(View.INVISIBLE);
                    rl_open.setVisibility(View.INVISIBLE);
                }
            }
            /**
             * 元素添加
             * @param imageGroup
             */
            @Override
            public void assemblyAdd(ImageGroup imageGroup) {
                //处于连接时
                if (ArwenScreenDeviceManager.getInstance().isConnect()){
                    //发送添加消息
                    ArwenComponent addArwenComponent=imageGroupToComponent(imageGroup);
                    // A single added layer is sent as a one-component DiyChlidPage. The update,
                    // alpha, crop and city paths build the same wrapper.
                    DiyChlidPage addDiyChlidPage = new DiyChlidPage();
                    List<ArwenComponent> addArwenComponentList = new ArrayList<>();
                    addArwenComponentList.add(addArwenComponent);
                    addDiyChlidPage.setComponents(addArwenComponentList);
                    ArwenScreenMsgManager.getInstance().sendAddViewMsg(addDiyChlidPage);
                }
                // Added layers are sent only when connected; saveDiyToSp keeps them in the draft
                // while editing. Unlike delete and update, this path leaves isUpdateData unchanged.
                saveDiyToSp();
            }
            /**
             * 元素删除
             * @param imageGroup
             */
            @Override
            public void assemblyDelete(ImageGroup imageGroup) {
               //处于连接时
                if (ArwenScreenDeviceManager.getInstance().isConnect()){
                    //发送删除消息
                    ArwenScreenMsgManager.getInstance().sendDelViewMsg(imageGroup.getName());
                }
                // Deletes mark the page dirty and rewrite the draft.
                isUpdateData=true;
                saveDiyToSp();
            }

            @Override
            public void assemblyUpdate(ImageGroup imageGroup) {
                //处于连接时
                if (ArwenScreenDeviceManager.getInstance().isConnect()){
                    //发送修改消息
                    ArwenComponent addArwenComponent=imageGroupToComponent(imageGroup);
                    // An update resends the whole converted component, so a changed transform,
                    // alpha, URL or ext goes over in one message.
                    DiyChlidPage addDiyChlidPage = new DiyChlidPage();
                    List<ArwenComponent> addArwenComponentList = new ArrayList<>();
                    addArwenComponentList.add(addArwenComponent);
                    addDiyChlidPage.setComponents(addArwenComponentList);

                    ArwenScreenMsgManager.getInstance().sendUpateViewMsg(addDiyChlidPage);
                }
                isUpdateData=true;
                saveDiyToSp();
            }

            @Override
            public void assemblyTextSizeChange(float scale) {
                //字体大小小于33dp或小于10时，按33dp处理
                float sca = getResources().getDimensionPixelSize(R.dimen.dp_33)*1.0f;
                float sizeEx = mCurrentArwenComponentExt.getSize() / mCurrentTxtScale * scale;
                float size=sizeEx;
                if (size< sca||size<10f) {
                    size=sca;
                }
                mCurrentArwenComponentExt.setSize(size);
                // Remembers the new scale as the base for the next pinch.
                mCurrentTxtScale=scale;
            }
        });

        // Selection changes on the board. pos is the board index, or -1 when nothing is selected.
        // The strip index is found by object because the strip is reversed: with three layers,
        // board index 0 is strip index 2.
        drawing_broad.setAssemblySelectLinstener(new DecalView.AssemblySelectLinstener() {
            @Override
            public void assemblySelect(int pos) {
                title_edt.clearFocus();
                //拉出相册
                if (drawing_broad.getmDecalImageGroupList().size()==0&&pos==-1&&prevSelIndex==-1) {
                    if (!jgDrawingBoardPopu.isShowing())
                        showPendantPopup(1);
                }
                ImageGroup selImageGroup=null;
                int selIndex = pos;
                if (pos!=-1){
                   selImageGroup=drawing_broad.getselImageGroup();
                   /**与之前的图层变迁有关 到adapter中取****/
                   selIndex=  adapter.getmList().indexOf(selImageGroup);//当前选中的图层的在List中的索引
                }
                adapter.setSelIndex(selIndex);
                if (selIndex!=-1){
                    // Text decals expose their ext and scale to the text tools. A text decal
                    // without an ext opens the content tab, but only in edit mode.
                    if (selImageGroup.getType()==888){
                        if (selImageGroup.getArwenComponentExt()!=null) {
                            mCurrentArwenComponentExt = selImageGroup.getArwenComponentExt();
                            float[] values = new float[9];
                            selImageGroup.matrix.getValues(values);
                            float mScale = values[0];
                            mCurrentTxtScale = mScale;
                        }else {
                            if(isEdit)showWordsPopup(1);
                        }
                    }else {
                        mCurrentArwenComponentExt =null;
                    }
                    ll_controller.setVisibility(View.VISIBLE);
                    showBtn(selImageGroup.type);
                }else {
                    mCurrentArwenComponentExt =null;
                    ll_controller.setVisibility(View.GONE);

                }
                // Stores the board index, not the strip index, for the empty-board check above.
                prevSelIndex=pos;

            }
        });
        //双击
        drawing_broad.setAssemblyDoubleClickLinstener(new DecalView.AssemblyDoubleClickLinstener() {
            @Override
            public void assemblyDoubleClick(ImageGroup imageGroup) {
                if (imageGroup.getType()==888){
                    showWordsPopup(1);
                    return;
                }
                if (imageGroup.getType()==3 || JGStringConfig.isVideoType(imageGroup.getType())){
                    clickReplace();
                }
            }
        });
        //点击图层打开
        drawing_broad.setOnClickLayer(new DecalView.OnClickLayer() {
            @Override
            public void clickLayer(float x, float y) {
                showLayerPopup();
            }
        });

        // Focused title: white text, left aligned, counter shown, entry frame hidden. Unfocused
        // title: the white40 colour, centred, counter hidden, keyboard closed.
        title_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    title_edt.setTextColor(getResources().getColor(R.color.white));
                    inVisibleGreenFrame();
                    title_edt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);//莫名奇妙 再次点击后 内容又剧中了
                    mTitleCount.setVisibility(View.VISIBLE);
                } else {
                    title_edt.setTextColor(getResources().getColor(R.color.white40));
                    shutKeyBoard();
                    title_edt.setGravity(Gravity.CENTER);
                    mTitleCount.setVisibility(View.GONE);
                }
            }
        });
        //标题输入监听
        title_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String checkString = s.toString();
                // Empty title: the counter shows 0/limit and nothing else is checked.
                if (checkString==null||checkString.length()<1){
                    mTitleCount.setText("0" + "/" + mTitleMaxlength);
                    return;
                }

                for (int i = 0; i < checkString.length(); i++) {
                    if (!isValidString(checkString.substring(i, i + 1))) { //substring(1,2)表示从索引1开始找到索引2上一位尾部截至如ab (1,2)表示b
                        title_edt.setText(checkString.substring(0, i) + checkString.substring(i + 1));
                        // When the removed character was the last one, the cursor index is pulled
                        // back to the new length minus one, and not below 0, so setSelection stays
                        // in range.
                        if (i >= title_edt.length()) { //删除的是最后一个字符
                            i = title_edt.length() - 1;
                            if (i < 0)
                                i = 0;
                        }
                        title_edt.setSelection(i);
                        //非法字符提示
                        ToastUtils.showShort(getString(R.string.album_illegal_char));
                        return;
                    }
                }
                // Over the limit, only the last character is dropped. The nested setText calls
                // repeat this until the text fits, so pasting 13 characters trims to 10 in three
                // nested passes, and the innermost pass updates the counter.
                if (s.length() > mTitleMaxlength) {
                    title_edt.setText(checkString.substring(0,s.length()-1));
                    // By this point the nested calls have cut the text down to the limit, so index
                    // mTitleMaxlength is the end of the text.
                    title_edt.setSelection(mTitleMaxlength);
                    long nowTime = System.currentTimeMillis();
                    // The too-long toast appears at most once per MAX_TIME_COLD.
                    if ((nowTime - oldTime) > MAX_TIME_COLD) {
                        oldTime = nowTime;
                        ToastUtils.showShort(getString(R.string.album_titl_length_tip));
                    }
                } else {
                    mTitleCount.setText(s.length() + "/" + mTitleMaxlength);
                }
            }

        });
        // Initial counter for whatever text the layout holds; the real title is set later by the
        // delayed load in initData.
        mTitleCount.setText(title_edt.length() + "/" + mTitleMaxlength);
        // The entry-animation frame starts hidden; executePlayAnimation shows it when editing
        // starts.
        inVisibleGreenFrame();

        //图层控制
        if (jgLayerPopu==null) {
            jgLayerPopu=new JGLayerPopu(this);
            jgLayerPopu.setBtnClickListener(new JGLayerPopu.BTNClickListener() {
                @Override
                public void click(int method) {
                    ImageGroup selImageGroup = drawing_broad.getselImageGroup();
                    List<ImageGroup> data = new ArrayList<>();
                    data.addAll(adapter.getmList());
                    switch (method) {
                        case 1:
                            //上移一层
                            if (adapter.getmList().indexOf(selImageGroup)!=0) {
                                if (data.indexOf(selImageGroup) > 0) {
                                    Collections.swap(data, data.indexOf(selImageGroup), data.indexOf(selImageGroup) - 1);
                                }
                            }else {
                                if (adapter.getmList().size()==1) {
                                    return;
                                }
                                ToastUtils.showShort(getResources().getString(R.string.is_top));
                                return;
                            }
                            break;
                        case 2:
                            //下移一层
                            if (adapter.getmList().indexOf(selImageGroup)!=(adapter.getmList().size()-1)) {
                                if (data.indexOf(selImageGroup) < (data.size() - 1)) {
                                    Collections.swap(data, data.indexOf(selImageGroup), data.indexOf(selImageGroup) + 1);
                                }
                            }else {
                                if (adapter.getmList().size()==1) {
                                    return;
                                }
                                ToastUtils.showShort(getResources().getString(R.string.is_bottom));
                                return;
                            }
                            break;
                        case 3:
                            //置顶
                            if (adapter.getmList().indexOf(selImageGroup)!=0) {
                                // Move to top. Example: strip [A, B, C] with B selected becomes
                                // [B, A, C], and the board list becomes [C, A, B], so B is drawn
                                // last.
                                data.add(0, data.remove(data.indexOf(selImageGroup)));
                            }else {
                                if (adapter.getmList().size()==1) {
                                    return;
                                }
                                ToastUtils.showShort(getResources().getString(R.string.is_top));
                                return;
                            }
                            break;
                        case 4:
                            //置底
                            if (adapter.getmList().indexOf(selImageGroup)!=(adapter.getmList().size()-1)) {
                                data.add(data.remove(data.indexOf(selImageGroup)));
                            }else {
                                if (adapter.getmList().size()==1) {
                                    return;
                                }
                                ToastUtils.showShort(getResources().getString(R.string.is_bottom));
                                return;
                            }
                            break;
                    }
                    // Opens the strip so the user sees the new order.
                    if (!layarIsOpen) {
                        ll_rv_layout.setVisibility(View.VISIBLE);
                        rl_open.setVisibility(View.INVISIBLE);
                        layarIsOpen = !layarIsOpen;
                    }
                    adapter.setData(data);
                    int selpos = data.indexOf(selImageGroup);//当前选中的图层的在List中的索引
                    adapter.setSelIndex(selpos);
                    adapter.notifyDataSetChanged();
                    // 将list的顺序倒叙后传给Diyview
                    Collections.reverse(data);
                    drawing_broad.setmTempImageGroupList(data);
                    drawing_broad.setmDecalImageGroupList(data);
                    if (selImageGroup!=null){
                        int index = drawing_broad.getmDecalImageGroupList().indexOf(selImageGroup);
                        drawing_broad.setSelImage(index);
                    } else {
                        drawing_broad.invalidate();
                    }
                }
            });
        }
    }


    /**
     * Prepares the preview icons and state, then decides between a new page and an existing one. A
     * new page (childPageId -1) goes straight to editing. An existing page is loaded from
     * JGArwenManager if it was not passed in, and is shown read-only with edit, delete and
     * projection controls. The page contents are added 50 ms later.
     */
    private void initData() {
        previewingIcon = getResources().getDrawable(R.mipmap.ic_previewing);
        // setCompoundDrawables draws nothing without bounds, so each icon gets its intrinsic
        // minimum size.
        previewingIcon.setBounds(0, 0, previewingIcon.getMinimumWidth(), previewingIcon.getMinimumHeight());

        preview = getResources().getDrawable(R.mipmap.ic_preview);
        preview.setBounds(0, 0, preview.getMinimumWidth(), preview.getMinimumHeight());

        previewRetry = getResources().getDrawable(R.mipmap.ic_loading);
        previewRetry.setBounds(0, 0, previewRetry.getMinimumWidth(), previewRetry.getMinimumHeight());
        noDevices = getResources().getDrawable(R.mipmap.ic_no_devices);
        noDevices.setBounds(0, 0, noDevices.getMinimumWidth(), noDevices.getMinimumHeight());

        // Initial preview state: 1 with local network and a connected screen, 0 with local network
        // only, 4 with no local network.
        bConnect = DeviceManager.getInstance().isLocalConnect();
        if(bConnect) {
            if(ArwenScreenDeviceManager.getInstance().isConnect()){
                updatePreviewUI(1);
            }else{
                updatePreviewUI(0);
            }
        }else{
            updatePreviewUI(4);
        }

        // The board ignores touches until editing starts.
        drawing_broad.setHasTouch(false);

        if (childPageId == -1) {
            executePlayAnimation();
        } else {
            if (diyChlidPage == null) {
                // A stored page of another type, or no stored page, yields an empty DiyChlidPage.
                JmgoDiyPage pageTmp = JGArwenManager.getInstance().getChildPageInfor(JGStringConfig.MSG_TYPE_DIY, childPageId);
                if(pageTmp instanceof  DiyChlidPage) {
                    diyChlidPage = (DiyChlidPage) pageTmp;
                }else{
                    diyChlidPage = new DiyChlidPage();
                }
            }

            edit_and_deletet.setVisibility(View.VISIBLE);
            tv_save.setVisibility(View.GONE);
            ll_preview.setVisibility(View.GONE);
            // In high mode the projection button is hidden but keeps its space.
            if(JGArwenManager.getInstance().isHighModeChange()){
                tv_projection.setVisibility(View.INVISIBLE);
            }else{
                tv_projection.setVisibility(View.VISIBLE);
            }
            // The title cannot be edited in view mode; executePlayAnimation re-enables it.
            title_edt.setFocusableInTouchMode(false);
            title_edt.setFocusable(false);
        }

        //延迟50ms加载页面数据
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Legacy pages, those with a type 0 component, go to the loader matching their
                // name; a legacy page whose name matches none of the five loads no decals. All
                // other pages go through newData.
                if (diyChlidPage != null) {
                    isOldData = checkData(diyChlidPage);
                    title_edt.setText(diyChlidPage.getTitle());
                    drawing_broad.setOld(isOldArwen);
                    if (isOldData) {
                        if ("childrenAlbum".equals(diyChlidPage.getName())) {
                            oldChildren();
                        } else if ("seaAlbum".equals(diyChlidPage.getName())) {
                            oldSea();
                        } else if ("woodAlbum".equals(diyChlidPage.getName())) {
                            oldWood();
                        } else if ("artAlbum".equals(diyChlidPage.getName())) {
                            oldArt();
                        } else if ("fullscreen".equals(diyChlidPage.getName())) {
                            oldFull();
                        }
                    } else {
                        newData();
                    }
                }
            }
        }, 50);

        // The text style tab reads the preset list built here.
        initFontPreEffectList();
    }

    /**
     * 新数据处理：按组件把页面内容加载到画板
     */
    private void newData() {
        // Adds one decal per stored component. Images load asynchronously through Glide and video
        // thumbnails are decoded on an io thread, so decals can arrive in any order. After every
        // arrival the board count is compared with the component count; when they match, the board
        // is sorted and, for a new page being edited, the top decal is selected.
        if (diyChlidPage == null || diyChlidPage.getComponents() == null) {
            return;
        }
        List<ArwenComponent> components = diyChlidPage.getComponents();
        for (final ArwenComponent component : components) {
            // Video components with no cover photo need their thumbnail decoded from the video;
            // with a cover, the cover image is loaded instead.
            if (JGStringConfig.isVideoType(component.getType())) {
                if (component.getPhotoUrls() == null || component.getPhotoUrls().size() <= 0) {
                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> e) {
                            // Decoding runs on Schedulers.io, and the decal is added in onNext on
                            // the main thread.
                            Bitmap bitmap = getVideoThumbnail(component.getVideoUrls().get(0));//耗时
                            e.onNext(bitmap);
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io()) // 运行在异步线程
                            .observeOn(AndroidSchedulers.mainThread()) // 运行在主线程 回调到主线程
                            .subscribe(new Observer<Bitmap>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bitmap bitmap) {
                                    DiyAddBean diyAddBean = new DiyAddBean();
                                    // The board resizes the bitmap to the stored width and height
                                    // before it becomes a decal.
                                    diyAddBean.setBitmap(drawing_broad.setImgSize(bitmap, component.getWidth(), component.getHeight()));
                                    diyAddBean.setPicurl(component.getPhotoUrls() != null && component.getPhotoUrls().size() > 0 ? component.getPhotoUrls().get(0) : null);
                                    diyAddBean.setVideourl(component.getVideoUrls().get(0));
                                    // The md5 is carried when present; an empty md5 list stores an
                                    // empty string.
                                    diyAddBean.setMd5Value(component.getVideoMd5List().size() > 0 ? component.getVideoMd5List().get(0) : "");
                                    diyAddBean.setType(component.getType());
                                    diyAddBean.setStyle(component.getStyle());
                                    diyAddBean.setExt(null);
                                    diyAddBean.setAssemblyComponentData(null);
                                    drawing_broad.addDecal(diyAddBean);
                                    // getselImageGroup is read right after addDecal to reach the
                                    // decal just added, so its transform and frame can be
                                    // restored.
                                    ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                    fillData(component, imageGroup);
                                    if (component.getExt() != null) {
                                        // A non-empty border URL restores decoration. Border type
                                        // 0 is a frame drawn with four insets and any other type
                                        // is a mask; the frame's own size is then recorded with
                                        // setFrameWH.
                                        if (component.getExt().getBorderUrl() != null && !component.getExt().getBorderUrl().equals("")) {
                                            String url = component.getExt().getBorderUrl();
                                            if (component.getExt().getBorderType() == 0) {
                                                setFrame(imageGroup, url, component.getExt().getStyle(), component.getExt().getBorderLeft(), component.getExt().getBorderTop(),
                                                        component.getExt().getBorderRight(), component.getExt().getBorderBottom());
                                            } else {
                                                setMask(imageGroup, url, component.getExt().getStyle());
                                            }
                                            drawing_broad.setFrameWH(component.getExt().getWidth(), component.getExt().getHeight());
                                        }
                                    }

                                    // A video without a cover gets its thumbnail uploaded. The
                                    // returned URL becomes the decal's picture URL and is then
                                    // sent and autosaved through assemblyUpdate.
                                    if (component.getPhotoUrls() == null || component.getPhotoUrls().size() == 0) {
                                        uploadVideoBitmap(imageGroup);
                                    }

                                    // In view mode nothing stays selected after loading.
                                    if (!isEdit) {
                                        clearSel();
                                    }

                                    // 已加载的数量与组件数量相同时排序
                                    int coutFlag = drawing_broad.getmDecalImageGroupList().size();
                                    int arrayListSize = diyChlidPage.getComponents().size();
                                    if (coutFlag == arrayListSize) {
                                        drawing_broad.sort();
                                        if (isEdit && childPageId < 0) {
                                            drawing_broad.setSelImage(drawing_broad.getmDecalImageGroupList().size() - 1);
                                            showBtn(drawing_broad.getselImageGroup().type);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                } else {
                    // With a cover photo, manaId and diyRule travel with the decal through an
                    // AssemblyComponentData, and the video URL and md5 are kept for saving.
                    Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            AssemblyComponentData assemblyComponentData = new AssemblyComponentData();
                            assemblyComponentData.setManaId(component.getManaId());
                            assemblyComponentData.setDiyRule(component.getDiyRule());
                            DiyAddBean diyAddBean = new DiyAddBean();
                            diyAddBean.setBitmap(drawing_broad.setImgSize(resource, component.getWidth(), component.getHeight()));
                            diyAddBean.setPicurl(component.getPhotoUrls().size() > 0 ? component.getPhotoUrls().get(0) : null);
                            diyAddBean.setVideourl(component.getVideoUrls().size() > 0 ? component.getVideoUrls().get(0) : null);
                            diyAddBean.setMd5Value(component.getVideoMd5List().size() > 0 ? component.getVideoMd5List().get(0) : "");
                            diyAddBean.setType(component.getType());
                            diyAddBean.setStyle(component.getStyle());
                            diyAddBean.setExt(null);
                            diyAddBean.setAssemblyComponentData(assemblyComponentData);
                            drawing_broad.addDecal(diyAddBean);
                            ImageGroup imageGroup = drawing_broad.getselImageGroup();
                            fillData(component, imageGroup);
                            if (component.getExt() != null) {
                                if (component.getExt().getBorderUrl() != null && !component.getExt().getBorderUrl().equals("")) {
                                    String url = component.getExt().getBorderUrl();
                                    if (component.getExt().getBorderType() == 0) {
                                        setFrame(imageGroup, url, component.getExt().getStyle(), component.getExt().getBorderLeft(), component.getExt().getBorderTop(),
                                                component.getExt().getBorderRight(), component.getExt().getBorderBottom());
                                    } else {
                                        setMask(imageGroup, url, component.getExt().getStyle());
                                    }
                                    drawing_broad.setFrameWH(component.getExt().getWidth(), component.getExt().getHeight());
                                }
                            }

                            if (component.getPhotoUrls() == null || component.getPhotoUrls().size() == 0) {
                                uploadVideoBitmap(imageGroup);
                            }

                            if (!isEdit) {
                                clearSel();
                            }

                            // 已加载的数量与组件数量相同时排序
                            int coutFlag = drawing_broad.getmDecalImageGroupList().size();
                            int arrayListSize = diyChlidPage.getComponents().size();
                            if (coutFlag == arrayListSize) {
                                drawing_broad.sort();
                                if (isEdit && childPageId < 0) {
                                    drawing_broad.setSelImage(drawing_broad.getmDecalImageGroupList().size() - 1);
                                    showBtn(drawing_broad.getselImageGroup().type);
                                }
                            }
                        }
                    });
                }
            } else if (component.getType() == 888) {
                // Text is rendered from its ext by readText rather than loaded from a URL.
                readText(component);
            } else {
                // Every other type loads its first photo URL.
                Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        DiyAddBean diyAddBean = new DiyAddBean();
                        diyAddBean.setBitmap(drawing_broad.setImgSize(resource, component.getWidth(), component.getHeight()));
                        diyAddBean.setPicurl(component.getPhotoUrls().get(0));
                        diyAddBean.setVideourl(null);
                        diyAddBean.setType(component.getType());
                        diyAddBean.setStyle(component.getStyle());
                        diyAddBean.setExt(null);
                        diyAddBean.setAssemblyComponentData(null);
                        drawing_broad.addDecal(diyAddBean);
                        ImageGroup imageGroup = drawing_broad.getselImageGroup();
                        // diyRule, z and the city id are copied directly onto the group here;
                        // fillData below also sets z.
                        imageGroup.setDiyRule(component.getDiyRule());
                        imageGroup.setZ(component.getZ());
                        if (component.getExt() != null) {
                            imageGroup.setCityId(component.getExt().getCityId());
                        }
                        fillData(component, imageGroup);
                        if (component.getExt() != null) {
                            if (component.getExt().getBorderUrl() != null && !component.getExt().getBorderUrl().equals("")) {
                                String url = component.getExt().getBorderUrl();
                                if (component.getExt().getBorderType() == 0) {
                                    setFrame(imageGroup, url, component.getExt().getStyle(), component.getExt().getBorderLeft(), component.getExt().getBorderTop(),
                                            component.getExt().getBorderRight(), component.getExt().getBorderBottom());
                                } else {
                                    setMask(imageGroup, url, component.getExt().getStyle());
                                }
                                drawing_broad.setFrameWH(component.getExt().getWidth(), component.getExt().getHeight());
                            }
                        }
                        if (!isEdit) {
                            clearSel();
                        }

                        // 已加载的数量与组件数量相同时排序
                        int coutFlag = drawing_broad.getmDecalImageGroupList().size();
                        int arrayListSize = diyChlidPage.getComponents().size();
                        // Once the last decal is in, and outside new-page editing, the decal just
                        // loaded is selected and its controls and text state are shown.
                        if (coutFlag == arrayListSize) {
                            drawing_broad.sort();
                            if (isEdit && childPageId < 0) {
                                drawing_broad.setSelImage(drawing_broad.getmDecalImageGroupList().size() - 1);
                                showBtn(drawing_broad.getselImageGroup().type);
                            } else {
                                int index = drawing_broad.getmDecalImageGroupList().indexOf(imageGroup);
                                drawing_broad.setSelImage(index);
                                ll_controller.setVisibility(View.VISIBLE);
                                showBtn(imageGroup.type);

                                if (imageGroup.getType() == 888) {
                                    mCurrentArwenComponentExt = imageGroup.getArwenComponentExt();
                                    float[] value = new float[9];
                                    imageGroup.matrix.getValues(value);
                                    mCurrentTxtScale = value[0];
                                } else {
                                    mCurrentArwenComponentExt = null;
                                }
                            }
                        }
                    }
                });
            }
        }
    }



    /**
     * All buttons pass through one handler. It first requires a network connection, so with no
     * network even the back button only shows the toast. currTime feeds the cooldowns below.
     */
    @Override
    public void onClick(View v) {
        if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
            return;
        }
        long currTime = System.currentTimeMillis();
        switch (v.getId()) {
            // Back button: the same change detection as onBackPressed.
            case R.id.back_layout:
                if (diyChlidPage != null) {
                    if (diyChlidPage.getComponents() != null) {
                        if (diyChlidPage.getComponents().size() != drawing_broad.getmDecalImageGroupList().size()) {
                            if (drawing_broad.getmDecalImageGroupList() != null && drawing_broad != null) {
                                isUpdateData = true;
                            }
                        }
                    }
                    if (!diyChlidPage.getTitle().equals(title_edt.getText().toString())) {
                        isUpdateData = true;
                    }

                } else {
                    if (drawing_broad != null && drawing_broad.getmDecalImageGroupList() != null && drawing_broad.getmDecalImageGroupList().size() > 0) {
                        isUpdateData = true;
                    }
                }

                if (isUpdateData) {
                    handleBackOnclick();
                } else {
                    shutKeyBoard();
                    finish();
                }
                break;
            // Shows the stored page on the device at most once per 3 s; the cooldown is shared
            // with preview.
            case R.id.tv_projection:
                if (currTime - cooldown < 3000L) {
                    return;
                }
                cooldown = currTime;
                if (JGInforTips.getInstance().canRunArwen(v.getContext(), "", 0)) {
                    JGArwenManager.getInstance().showChildPage(childPageId, JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY));
                    ToastUtils.showShort(getString(R.string.prewsuc));
                }
                break;
            // The network check repeats the one above. Save has its own 3 s cooldown, and
            // saveAndProjection adds a 2 s guard.
            case R.id.tv_save:
                if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                    return;
                }
                if (currTime - cooldownSave < 3000L) {
                    return;
                }
                cooldownSave = currTime;
                if (JGInforTips.getInstance().canRunArwen(v.getContext(), "", 0)) {
                    shutKeyBoard();
                    saveAndProjection();
                }
                break;
            // Leaves view mode for editing.
            case R.id.edit_works:
                autoEditView(v.getContext());
                break;
            case R.id.ll_frame:
                JGEventManager.setSendUserEvent1043(getString(R.string.frame));
                showFramePopup();
                break;
            // The add tools work only in edit mode; on old devices they show the update dialog
            // instead.
            case R.id.ll_gallery:
                JGEventManager.setSendUserEvent1043(getString(R.string.gallery));
                if (isEdit) {
                    if (isOldArwen) {
                        JGInforTips.getInstance().showDialogUpdate(v.getContext());
                        return;
                    }
                } else {
                    return;
                }
                showPicPopup();
                break;
            case R.id.ll_words:
                JGEventManager.setSendUserEvent1043(getString(R.string.words));
                if (isEdit) {
                    if (isOldArwen) {
                        JGInforTips.getInstance().showDialogUpdate(v.getContext());
                        return;
                    }
                } else {
                    return;
                }
                // With no text selected, the words button adds a new text decal. With text
                // selected, it opens the content tab, ignoring taps within 600 ms.
                if (mCurrentArwenComponentExt == null) {
                    operationWordsPic(true, null);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    if ((currentTimeMillis - ll_words_lastClickTime) > 600) {
                        showWordsPopup(1);
                        ll_words_lastClickTime = currentTimeMillis;// 记录上次有效点击时间
                    }
                }
                break;
            case R.id.ll_pendant:
                JGEventManager.setSendUserEvent1043(getString(R.string.pendant));
                if (isEdit) {
                    if (isOldArwen) {
                        JGInforTips.getInstance().showDialogUpdate(v.getContext());
                        return;
                    }
                } else {
                    return;
                }
                // Panel types for showPendantPopup: 1 weather, clock, music and other; 3 effects;
                // 4 stickers.
                showPendantPopup(1);
                break;
            case R.id.ll_effects:
                JGEventManager.setSendUserEvent1043(getString(R.string.effects));
                if (isEdit) {
                    if (isOldArwen) {
                        JGInforTips.getInstance().showDialogUpdate(v.getContext());
                        return;
                    }
                } else {
                    return;
                }
                showPendantPopup(3);
                break;
            case R.id.ll_sticker:
                JGEventManager.setSendUserEvent1043(getString(R.string.sticker));
                if (isEdit) {
                    if (isOldArwen) {
                        JGInforTips.getInstance().showDialogUpdate(v.getContext());
                        return;
                    }
                } else {
                    return;
                }
                showPendantPopup(4);
                break;
            case R.id.delete_works:
                if (JGInforTips.getInstance().canRunArwen(v.getContext(), "", 0)) {
                    showDelDialog();
                }
                break;
            case R.id.ll_preview:
                autoPreview(v.getContext(), currTime);
                break;
            // Copy is allowed while the board has fewer than 30 decals and checkPicAndVideo does
            // not report 9 picture or video decals.
            case R.id.ll_copy:
                if (drawing_broad != null && drawing_broad.getmDecalImageGroupList() != null && drawing_broad.getmDecalImageGroupList().size() < 30) {
                    if (!checkPicAndVideo()) {
                        drawing_broad.copyImageGroup();
                    } else {
                        ToastUtils.showShort(getResources().getString(R.string.assembly_pic_video_mast_9_tips));// 图片和视频最多9个
                    }
                } else {
                    ToastUtils.showShort(getResources().getString(R.string.assembly_mast_30_tips));// 复制组件 不能超过30个
                }
                break;
            // Tab numbers for showWordsPopup: 1 content, 2 style, 3 typesetting.
            case R.id.ll_typesetting:
                showWordsPopup(3);
                break;
            case R.id.ll_style:
                showWordsPopup(2);
                break;
            case R.id.ll_alpha:
                showAlphaPopu();
                break;
            case R.id.ll_content:
                long currentTimeMillis = System.currentTimeMillis();//避免重点击
                if ((currentTimeMillis - ll_content_lastClickTime) > 600) {
                    showWordsPopup(1);
                    ll_content_lastClickTime = currentTimeMillis;// 记录上次有效点击时间
                }
                break;
            case R.id.ll_replace:
                clickReplace();
                break;
            // Re-crops the selected picture; the result returns as REQ_CLIP_ADDED_PIC.
            case R.id.ll_cut:
                if (drawing_broad.getselImageGroup().getPicUrl() != null) {
                    AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, drawing_broad.getselImageGroup().getPicUrl(), 1, REQ_CLIP_ADDED_PIC, 0);
                }

                break;
            case R.id.ll_city:
                setAddress();
                break;
            // Opening the layer strip is blocked on old devices.
            case R.id.rl_open:
                if (isOldArwen) {
                    JGInforTips.getInstance().showDialogUpdate(v.getContext());
                    return;
                }
                if (!layarIsOpen) {
                    ll_rv_layout.setVisibility(View.VISIBLE);
                    rl_open.setVisibility(View.INVISIBLE);
                    layarIsOpen = !layarIsOpen;
                }
                break;
            case R.id.rl_close:
                if (layarIsOpen) {
                    ll_rv_layout.setVisibility(View.INVISIBLE);
                    rl_open.setVisibility(View.VISIBLE);
                    layarIsOpen = !layarIsOpen;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 预览
     */
    private void autoPreview(Context ctx, long currTime) {

        // Toggles the live preview. It shares the 3 s cooldown with projection and needs the local
        // network. In state 1 it sends exit-preview and disconnects. In state 0 it connects, and
        // the connection event later sends the page. States 2 and 4 only use up the cooldown.
        if (currTime - cooldown < 3000L) {
            return;
        }
        cooldown = currTime;
        if (!DeviceManager.getInstance().isLocalConnect()) {
            JGInforTips.getInstance().showLocalWifiNeed(ctx);
            return;
        }
        if (JGInforTips.getInstance().canRunArwen(ctx, "", 0)) {
            if (isOldArwen) {
                JGInforTips.getInstance().showDialogUpdate(ctx);
                return;
            }
            if (previewStutas == 1) {
                // The spinner replaces the icon until an event calls updatePreviewUI.
                tv_preview.setCompoundDrawables(null, null, null, null);
                progressBar.setVisibility(View.VISIBLE);
                screenExit(false);
            } else if (previewStutas == 0) {
                screenConnect();
                tv_preview.setCompoundDrawables(null, null, null, null);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 编辑
     */
    private void autoEditView(Context ctx) {
        // Switches from view mode to editing. It restarts the session clock used for event 1040
        // and runs executePlayAnimation, which enables editing and starts autosave. It then swaps
        // the edit and delete buttons for save and preview.
        if (JGInforTips.getInstance().canRunArwen(ctx, "", 0)) {
            beginTime = System.currentTimeMillis();
            executePlayAnimation();
            edit_and_deletet.setVisibility(View.GONE);
            drawing_broad.setHasTouch(true);
            tv_save.setVisibility(View.VISIBLE);
            ll_preview.setVisibility(View.VISIBLE);
            tv_projection.setVisibility(View.GONE);
        }
    }

    /**
     * 屏幕连接
     */
    private void screenConnect() {
        // Connects to the screen at the stored address; the outcome arrives later as JGKongData
        // events in onJGKongEventGet.
        String curIp = JGManager.getInstance().getDataBaseIp();
        DeviceManager.getInstance().setCurConnectIp(curIp);
        ArwenScreenDeviceManager.getInstance().userClickDeviceConnect(curIp, "screenconnect");
    }

    /**
     * 屏幕投影关闭预览
     */
    private void screenExit(boolean isSave) {
        // Ends a preview. The exit message, carrying whether the page was saved, is sent first,
        // and the socket is closed one second later on the main looper, giving the message that
        // long before the disconnect.
        ArwenScreenMsgManager.getInstance().sendExitPreView(isSave);
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArwenScreenDeviceManager.getInstance().userDisconnect();
                    }
                }, 1000);
    }


    /**
     * 列表开始拖拽
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the layer adapter to start a drag, since long-press drag is disabled.
        mItemTouchHelper.startDrag(viewHolder);
    }


    /**
     * 曼塔最大值是一个
     */
    private boolean checkManaMax() {
        // Counts art decals (type 7) and reports true only when there is exactly one; showPicPopup
        // uses it to allow a single art decal.
        boolean isMaxManA = false;
        int manaCount = 0;
        for (ImageGroup imageGroup : drawing_broad.getmDecalImageGroupList()) {
            if (7 == imageGroup.getType()) {
                manaCount++;
            }
        }
        if (manaCount == 1) {
            isMaxManA = true;
        }
        return isMaxManA;
    }

    /**
     * 判断是否含有anitpVideo
     */
    private boolean isAntiVideoRule(String rule, boolean showToast, boolean checkSpecialRule) {
        // Checks the ANTI_VIDEO_MANA rule. With checkSpecialRule, rule is ignored and the result
        // is true if any decal on the board carries that rule. Otherwise the result is true only
        // when rule itself is ANTI_VIDEO_MANA and the board already holds a video or a decal with
        // the same rule. When showToast is set, a toast explains a refusal.
        boolean isAntiVideoRule = false;
        if (checkSpecialRule) {
            for (ImageGroup imageGroup : drawing_broad.getmDecalImageGroupList()) {
                if ("ANTI_VIDEO_MANA".equals(imageGroup.getDiyRule())) {
                    isAntiVideoRule = true;
                    break;
                }
            }
        } else {
            if (!TextUtils.isEmpty(rule)) {
                if ("ANTI_VIDEO_MANA".equals(rule)) {
                    for (ImageGroup imageGroup : drawing_broad.getmDecalImageGroupList()) {
                        if (JGStringConfig.isVideoType(imageGroup.getType()) || rule.equals(imageGroup.getDiyRule())) {
                            isAntiVideoRule = true;
                            break;
                        }
                    }
                }
            }
        }

        if (isAntiVideoRule && showToast) {
            ToastUtils.showShort(getResources().getString(R.string.diyrule_warping));
        }
        return isAntiVideoRule;
    }


    /**
     * Gallery panel with up to three tabs. The views named pic show video resources (videoBeans,
     * type 4) under a videos title, and the views named video show picture resources (picBeans,
     * type 3) under a photos title. The third tab appears only in high mode and reuses the first
     * grid for art (artBeans, type 7). Position 0 of each grid picks from the device; other
     * positions map to list index position - 1.
     */
    private void showPicPopup() {
        mtoolbar.setVisibility(View.INVISIBLE);
        name_et.setVisibility(View.GONE);
        View view = LayoutInflater.from(this).inflate(R.layout.popu_gallery_layout, null, false);
        LinearLayout picLayout = view.findViewById(R.id.popu_gallery_pic_layout);
        TextView picTitle = view.findViewById(R.id.popu_gallery_pic_title);
        picTitle.setText(R.string.videos);
        View picLine = view.findViewById(R.id.popu_gallery_pic_line);

        LinearLayout videoLayout = view.findViewById(R.id.popu_gallery_video_layout);
        TextView videoTitle = view.findViewById(R.id.popu_gallery_video_title);
        videoTitle.setText(R.string.title_photos);
        View videoLine = view.findViewById(R.id.popu_gallery_video_line);

        LinearLayout musicLayout = view.findViewById(R.id.popu_music_video_layout);
        TextView music_title = view.findViewById(R.id.popu_music_video_title);
        music_title.setText(R.string.art_type);
        View musicLine = view.findViewById(R.id.popu_music_video_line);
        musicLayout.setVisibility(View.INVISIBLE);
        if (JGArwenManager.getInstance().isHighModeChange()) {
            musicLayout.setVisibility(View.VISIBLE);
        }


        RecyclerView pic_rv = view.findViewById(R.id.pic_rv);
        pic_rv.setLayoutManager(new MyGridLayoutManager(this, 2));
        pic_rv.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_11), getResources().getDimensionPixelSize(R.dimen.dp_11)));
        final PopuGalleryPicAdapter picAdapter = new PopuGalleryPicAdapter(this);
        picAdapter.setType(4);
        picAdapter.setItemClickCallback(new PopuGalleryPicAdapter.ItemClickCallback() {
            @Override
            public void click(final int position, final int ctrltype) {
                // Device pick: ignored within 1 s of the previous one, asks for storage permission
                // when missing, and otherwise opens the picker. Media type 2 is the value this
                // file uses where it wants a video, 1 where it wants a picture.
                if (position == 0) {
                    long newtime = System.currentTimeMillis();
                    if (newtime - oldTime < 1000) {
                        return;
                    }
                    oldTime = newtime;

                    if (ContextCompat.checkSelfPermission(JGDrawingBoardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        JGInforTips.getInstance().popPermissionDesc(JGDrawingBoardActivity.this, getResources().getString(R.string.permission_desc_title), getResources().getString(R.string.permission_desc_camera));
                        ActivityCompat.requestPermissions(JGDrawingBoardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                    } else {
                        // Replacing from the device is allowed only when the selected decal is a
                        // video type.
                        if (replaceing) {
                            //从相册选择
                            if (JGStringConfig.isVideoType(drawing_broad.getselImageGroup().getType())) {
                                MediaPicker.create(JGDrawingBoardActivity.this)
                                        .setMaxPickNum(1)
                                        .setMediaType(2)
                                        .forResult(JGStringConfig.SELECT_RESULT_CODE);
                            } else {
                                ToastUtils.showShort(getResources().getString(R.string.replac_defferent_tips));
                            }
                        } else {
                            // Adding needs room under 30 decals and under 9 picture or video
                            // decals, and no ANTI_VIDEO_MANA decal on the board.
                            if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                if (!checkPicAndVideo()) {
                                    if (!isAntiVideoRule("", true, true)) {
                                        MediaPicker.create(JGDrawingBoardActivity.this)
                                                .setMaxPickNum(1)
                                                .setMediaType(2)
                                                .forResult(JGStringConfig.SELECT_RESULT_CODE);
                                    }
                                } else {
                                    ToastUtils.showShort(getResources().getString(R.string.assembly_pic_video_mast_9_tips));
                                }
                            } else {
                                ToastUtils.showShort(getResources().getString(R.string.assembly_mast_30_tips));
                            }


                        }
                    }
                } else {

                    // Catalogue item: its preview image is loaded first. When the image is ready,
                    // the item's data JSON is parsed into AssemblyComponentData and the item's
                    // diyRule is attached.
                    final String oldimgurl = picAdapter.getDatas().get(position - 1).getViewImgUrl();
                    Glide.with(JGDrawingBoardActivity.this).asBitmap()
                            .load(oldimgurl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    AssemblyComponentData dataBean = new Gson().fromJson(picAdapter.getDatas().get(position - 1).getData(), AssemblyComponentData.class);
                                    dataBean.setDiyRule(picAdapter.getDatas().get(position - 1).getDiyRule());
                                    // A replace keeps the selected decal but swaps its picture and
                                    // manaId. It turns the decal into art (type 7) when the item
                                    // is an art item (ctrltype > 0), and points it at the item's
                                    // video URL, falling back to the preview URL when the item has
                                    // none.
                                    if (replaceing) {
                                        if (drawing_broad.getselImageGroup() == null) {
                                            return;
                                        } else {
                                            if (JGStringConfig.isVideoType(drawing_broad.getselImageGroup().getType())) {
                                                drawing_broad.getselImageGroup().setPicUrl(oldimgurl);
                                                drawing_broad.getselImageGroup().setManaId(dataBean.getManaId());
                                                if(ctrltype > 0){
                                                    drawing_broad.getselImageGroup().setType(7);
                                                }
                                                String useedurl = dataBean.getVideoUrl();
                                                if (TextUtils.isEmpty(useedurl)) {
                                                    useedurl = oldimgurl;
                                                }
                                                DiyReplaceParamBean replaceParamBean = new DiyReplaceParamBean();
                                                replaceParamBean.setW(drawing_broad.getWidth());
                                                replaceParamBean.setH(drawing_broad.getHeight());
                                                replaceParamBean.setBitmap(resource);
                                                replaceParamBean.setUrl(useedurl);
                                                replaceParamBean.setStyle(dataBean.getStyle());
                                                replaceParamBean.setRule(dataBean.getDiyRule());
                                                drawing_broad.replace(replaceParamBean);
                                                if (jgDrawingBoardPopu.isShowing()) {
                                                    jgDrawingBoardPopu.dismiss();
                                                }
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.replac_defferent_tips));
                                            }
                                        }

                                    } else {
                                        // Add: art items (ctrltype > 0) become type 7 and are
                                        // refused while checkManaMax reports an art decal.
                                        // Everything else becomes a type 4 video carrying the
                                        // item's md5.
                                        if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                            if (!checkPicAndVideo()) {
                                                //资源使用
                                                if (!checkManaMax() || ctrltype <= 0) {

                                                    if (!isAntiVideoRule(dataBean.getDiyRule(), true, true)) {
                                                        //出现提示
                                                        ToastUtils.showShort(getResources().getString(R.string.see_arwen));
                                                        int type = 4;
                                                        if(ctrltype > 0) {
                                                            type = 7;
                                                        }
                                                        DiyAddBean diyAddBean = new DiyAddBean();
                                                        diyAddBean.setBitmap(resource);
                                                        diyAddBean.setPicurl(oldimgurl);
                                                        diyAddBean.setVideourl(dataBean.getVideoUrl());
                                                        diyAddBean.setType(type);
                                                        if(type == 4){
                                                            diyAddBean.setMd5Value(dataBean.getVideoMd5());
                                                        }
                                                        diyAddBean.setStyle(dataBean.getStyle());
                                                        diyAddBean.setExt(null);
                                                        diyAddBean.setAssemblyComponentData(dataBean);
                                                        drawing_broad.addDecal(diyAddBean);
                                                    }

                                                } else {
                                                    ToastUtils.showShort(getResources().getString(R.string.assembly_mana_mast_tips));
                                                }
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.assembly_pic_video_mast_9_tips));
                                            }
                                        } else {
                                            ToastUtils.showShort(getResources().getString(R.string.assembly_mast_30_tips));
                                        }


                                    }


                                }
                            });
                }
            }
        });
        pic_rv.setAdapter(picAdapter);
        // The first grid starts out showing video resources.
        picAdapter.setDatas(videoBeans,-1);

        RecyclerView video_rv = view.findViewById(R.id.video_rv);
        video_rv.setLayoutManager(new MyGridLayoutManager(this, 3));
        video_rv.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_5), getResources().getDimensionPixelSize(R.dimen.dp_5)));
        final PopuGalleryPicAdapter videoAdapter = new PopuGalleryPicAdapter(this);
        videoAdapter.setType(3);
        video_rv.setAdapter(videoAdapter);
        videoAdapter.setDatas(picBeans,-1);
        // Picture grid. Device picks use media type 1, and replacing needs a selected picture
        // (type 3). Adding needs room under 30 decals and under 9 pictures or videos; no art or
        // rule checks apply here.
        videoAdapter.setItemClickCallback(new PopuGalleryPicAdapter.ItemClickCallback() {
            @Override
            public void click(final int position, int ctrltype) {
                if (position == 0) {
                    long newtime = System.currentTimeMillis();
                    if (newtime - oldTime < 1000) {
                        return;
                    }
                    oldTime = newtime;

                    if (ContextCompat.checkSelfPermission(JGDrawingBoardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        JGInforTips.getInstance().popPermissionDesc(JGDrawingBoardActivity.this, getResources().getString(R.string.permission_desc_title), getResources().getString(R.string.permission_desc_camera));
                        ActivityCompat.requestPermissions(JGDrawingBoardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                    } else {
                        if (replaceing) {
                            //从相册选择
                            if (3 == drawing_broad.getselImageGroup().getType()) {
                                MediaPicker.create(JGDrawingBoardActivity.this)
                                        .setMaxPickNum(1)
                                        .setMediaType(1)
                                        .forResult(JGStringConfig.SELECT_RESULT_CODE);
                            } else {
                                ToastUtils.showShort(getResources().getString(R.string.replac_defferent_tips));
                            }

                        } else {
                            if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                if (!checkPicAndVideo()) {
                                    MediaPicker.create(JGDrawingBoardActivity.this)
                                            .setMaxPickNum(1)
                                            .setMediaType(1)
                                            .forResult(JGStringConfig.SELECT_RESULT_CODE);


                                } else {
                                    ToastUtils.showShort(getResources().getString(R.string.assembly_pic_video_mast_9_tips));
                                }
                            } else {
                                ToastUtils.showShort(getResources().getString(R.string.assembly_mast_30_tips));
                            }

                        }
                    }
                } else {
                    String oldimgurl = videoAdapter.getDatas().get(position - 1).getViewImgUrl();
                    Glide.with(JGDrawingBoardActivity.this).asBitmap()
                            .load(oldimgurl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // The item's data supplies style and rule for a replace; an
                                    // added picture keeps only the style.
                                    AssemblyComponentData dataBean = new Gson().fromJson(videoAdapter.getDatas().get(position - 1).getData(), AssemblyComponentData.class);

                                    if (replaceing) {
                                        if (3 == drawing_broad.getselImageGroup().getType()) {

                                            DiyReplaceParamBean replaceParamBean = new DiyReplaceParamBean();
                                            replaceParamBean.setW(drawing_broad.getWidth());
                                            replaceParamBean.setH(drawing_broad.getHeight());
                                            replaceParamBean.setBitmap(resource);
                                            replaceParamBean.setUrl(oldimgurl);
                                            replaceParamBean.setStyle(dataBean.getStyle());
                                            replaceParamBean.setRule(dataBean.getDiyRule());
                                            drawing_broad.replace(replaceParamBean);
                                            if (jgDrawingBoardPopu.isShowing()) {
                                                jgDrawingBoardPopu.dismiss();
                                            }
                                        } else {
                                            ToastUtils.showShort(getResources().getString(R.string.replac_defferent_tips));
                                        }

                                    } else {
                                        if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                            if (!checkPicAndVideo()) {
                                                DiyAddBean diyAddBean = new DiyAddBean();
                                                diyAddBean.setBitmap(resource);
                                                diyAddBean.setPicurl(oldimgurl);
                                                diyAddBean.setVideourl(null);
                                                diyAddBean.setType(3);
                                                diyAddBean.setStyle(dataBean.getStyle());
                                                diyAddBean.setExt(null);
                                                diyAddBean.setAssemblyComponentData(null);
                                                drawing_broad.addDecal(diyAddBean);
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.assembly_pic_video_mast_9_tips));
                                            }
                                        } else {
                                            ToastUtils.showShort(getResources().getString(R.string.assembly_mast_30_tips));
                                        }


                                    }


                                }
                            });

                }
            }
        });
        // Art tab: reuses the first grid with type 7 and the art list.
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //艺术
                picAdapter.setType(7);
                picTitle.setSelected(false);
                videoTitle.setSelected(false);
                music_title.setSelected(true);
                videoLine.setVisibility(View.INVISIBLE);
                picLine.setVisibility(View.INVISIBLE);
                musicLine.setVisibility(View.VISIBLE);
                pic_rv.setVisibility(View.VISIBLE);
                video_rv.setVisibility(View.GONE);
                picAdapter.setDatas(artBeans,1);
            }
        });
        picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //视频
                picAdapter.setType(4);
                picTitle.setSelected(true);
                videoTitle.setSelected(false);
                music_title.setSelected(false);
                picLine.setVisibility(View.VISIBLE);
                videoLine.setVisibility(View.INVISIBLE);
                musicLine.setVisibility(View.INVISIBLE);
                pic_rv.setVisibility(View.VISIBLE);
                video_rv.setVisibility(View.GONE);
                picAdapter.setDatas(videoBeans,-1);
            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picTitle.setSelected(false);
                videoTitle.setSelected(true);
                music_title.setSelected(false);
                videoLine.setVisibility(View.VISIBLE);
                picLine.setVisibility(View.INVISIBLE);
                musicLine.setVisibility(View.INVISIBLE);
                pic_rv.setVisibility(View.GONE);
                video_rv.setVisibility(View.VISIBLE);
            }
        });
        // In replace mode only the tab matching the selected decal stays visible, and it is
        // clicked programmatically: type 7 opens art, other video types open videos, type 3 opens
        // photos.
        if (replaceing) {
            if (drawing_broad.getselImageGroup() != null) {
                musicLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);

                int type = drawing_broad.getselImageGroup().getType();
                if (JGStringConfig.isVideoType(type)) {
                    if (type == 7) {
                        musicLayout.setVisibility(View.VISIBLE);
                        musicLayout.performClick();
                    } else {
                        picLayout.setVisibility(View.VISIBLE);
                        picLayout.performClick();
                    }

                } else {
                    if (type == 3) {
                        videoLayout.setVisibility(View.VISIBLE);
                        videoLayout.performClick();
                    }
                }




            }

        }
        ((RelativeLayout) view.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jgDrawingBoardPopu.dismiss();
            }
        });

        // The first tab is highlighted by default; the popup content is then swapped and shown
        // through message 0.
        picTitle.setSelected(true);
        jgDrawingBoardPopu.setView(view);
        handler.sendEmptyMessageDelayed(0, 0);


    }


    /**
     * Frame panel for the selected decal, listing frameBeans. Position 0 clears the frame; other
     * positions apply item position - 1. Only the first tab is visible, and the frame URL
     * currently in use is pre-selected.
     */
    private void showFramePopup() {
        mtoolbar.setVisibility(View.INVISIBLE);
        name_et.setVisibility(View.GONE);
        View popuView = LayoutInflater.from(this).inflate(R.layout.popu_gallery_layout, null, false);
        LinearLayout popu_gallery_pic_layout = (LinearLayout) popuView.findViewById(R.id.popu_gallery_pic_layout);
        TextView popu_gallery_pic_title = (TextView) popuView.findViewById(R.id.popu_gallery_pic_title);
        View popu_gallery_pic_line = popuView.findViewById(R.id.popu_gallery_pic_line);
        LinearLayout popu_gallery_video_layout = (LinearLayout) popuView.findViewById(R.id.popu_gallery_video_layout);
        TextView popu_gallery_video_title = (TextView) popuView.findViewById(R.id.popu_gallery_video_title);
        View popu_gallery_video_line = popuView.findViewById(R.id.popu_gallery_video_line);

        RecyclerView pic_rv = (RecyclerView) popuView.findViewById(R.id.pic_rv);
        pic_rv.setLayoutManager(new MyGridLayoutManager(this, 3));
        pic_rv.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_5), getResources().getDimensionPixelSize(R.dimen.dp_5)));
        PopuFrameAdapter picAdapter = new PopuFrameAdapter(this);
        picAdapter.setItemClickCallback(new PopuFrameAdapter.ItemClickCallback() {
            @Override
            public void click(final int position) {
                if (position == 0) {
                    //清除边框
                    drawing_broad.clearFrame();
                } else {
                    //选中边框
                    final String url = picAdapter.getDatas().get(position - 1).getViewImgUrl();
                    Glide.with(JGDrawingBoardActivity.this).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            AssemblyComponentData data = new Gson().fromJson(picAdapter.getDatas().get(position - 1).getData(), AssemblyComponentData.class);
                            // Border type 0 is a frame with left, top, right and bottom insets
                            // from the item data; any other value is a mask. Both record the
                            // item's width and height with setFrameWH.
                            if (data.getBorderType() == 0) {
                                //frame
                                drawing_broad.setFrame(resource, url, drawing_broad.getselImageGroup(), data.getStyle(), data.getBorderLeft(), data.getBorderTop(), data.getBorderRight(), data.getBorderBottom());
                                drawing_broad.setFrameWH(picAdapter.getDatas().get(position - 1).getWidth(), picAdapter.getDatas().get(position - 1).getHeight());
                            } else {
                                //mask
                                drawing_broad.setMask(resource, url, drawing_broad.getselImageGroup(), data.getStyle());
                            }
                            drawing_broad.setFrameWH(picAdapter.getDatas().get(position - 1).getWidth(), picAdapter.getDatas().get(position - 1).getHeight());
                        }
                    });
                }
            }
        });
        pic_rv.setAdapter(picAdapter);
        // A selected decal is required here; showBtn offers the frame button for picture, video
        // and art decals.
        picAdapter.setSelUrl(drawing_broad.getselImageGroup().getFrameUrl());
        picAdapter.setDatas(frameBeans);

        RecyclerView video_rv = (RecyclerView) popuView.findViewById(R.id.video_rv);
        video_rv.setLayoutManager(new MyGridLayoutManager(this, 3));
        video_rv.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_2), getResources().getDimensionPixelSize(R.dimen.dp_2)));
        PopuFrameAdapter videoAdapter = new PopuFrameAdapter(this);
        video_rv.setAdapter(videoAdapter);
        videoAdapter.setDatas(videoBeans);
        videoAdapter.setItemClickCallback(new PopuFrameAdapter.ItemClickCallback() {
            @Override
            public void click(int position) {
            }
        });
        popu_gallery_pic_title.setText(R.string.frame);
        popu_gallery_video_layout.setVisibility(View.GONE);
        popu_gallery_pic_line.setVisibility(View.INVISIBLE);

        popuView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jgDrawingBoardPopu.dismiss();
            }
        });
        popu_gallery_pic_title.setSelected(true);
        jgDrawingBoardPopu.setView(popuView);
        handler.sendEmptyMessageDelayed(0, 0);
    }


    /**
     * Renders text into a decal. A DiyTextViews built from the current ext is attached to the
     * text_parent container. After its first layout pass, its drawing cache becomes the bitmap and
     * the view is removed. The bitmap then becomes a new type 888 decal when isAdd is set, or
     * replaces the selected decal's bitmap, so the result appears one layout pass after the call.
     */
    private void operationWordsPic(final boolean isAdd, ArwenComponentExt data) {
        final FrameLayout textParent = (FrameLayout) findViewById(R.id.text_parent);
        if (isAdd) {
            // Adding with no ext starts from defaults: placeholder text stored in the URL-safe
            // Base64 form, the dp_33 size, opaque white and the first font. The content tab then
            // opens for editing.
            if (data != null) {
                mCurrentArwenComponentExt = data;
            } else {
                mCurrentArwenComponentExt = new ArwenComponentExt();
                mCurrentArwenComponentExt.setContent(txtContentEncrypt(getResources().getString(R.string.double_click_edit_text)));
                mCurrentArwenComponentExt.setSize(getResources().getDimensionPixelSize(R.dimen.dp_33));
                mCurrentArwenComponentExt.setColor("FFFFFFFF");
                mCurrentArwenComponentExt.setFontName(mFontNameList.get(0).get(0));
                showWordsPopup(1);
            }
        }else {
            // Re-rendering with no text selected does nothing.
            if (mCurrentArwenComponentExt == null) return;
        }
        final DiyTextViews t = createDiyTextViews(isAdd, mCurrentArwenComponentExt);
        t.setText(txtContentDecrypt(mCurrentArwenComponentExt.getContent()));
        textParent.addView(t, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        t.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so each call captures exactly once even
                // though later layouts happen.
                t.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    Bitmap b = getViewBitmap(t);
                    // The view is only needed for the capture.
                    textParent.removeView(t);
                    if (isAdd) {
                        DiyAddBean bean = new DiyAddBean();
                        bean.setBitmap(b);
                        bean.setPicurl(null);
                        bean.setVideourl(null);
                        bean.setType(888);
                        bean.setStyle("text");
                        bean.setExt(mCurrentArwenComponentExt);
                        bean.setAssemblyComponentData(null);
                        drawing_broad.addDecal(bean);
                    } else {
                        // updataTextBitmap applies the new bitmap to the selected decal.
                        drawing_broad.updataTextBitmap(b);
                        drawing_broad.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Restores a stored text component. Its ext becomes the current ext; without one, the current
     * ext and a separate local copy get the same defaults. The text is rendered as in
     * operationWordsPic, sized to the stored width and height, then placed by rotating it about
     * its centre and moving that centre to x and y divided by proportion.
     */
    private void readText(final ArwenComponent data) {
        final FrameLayout textParent = (FrameLayout) findViewById(R.id.text_parent);
        ArwenComponentExt ext;
        if (data.getExt() != null) {
            mCurrentArwenComponentExt = data.getExt();
            ext = data.getExt();
        } else {
            mCurrentArwenComponentExt = new ArwenComponentExt();
            mCurrentArwenComponentExt.setContent(txtContentEncrypt(getString(R.string.double_click_edit_text)));
            mCurrentArwenComponentExt.setSize(getResources().getDimensionPixelSize(R.dimen.dp_33));
            mCurrentArwenComponentExt.setColor("FFFFFFFF");
            mCurrentArwenComponentExt.setFontName(mFontNameList.get(0).get(0));
            ext = new ArwenComponentExt();
            ext.setContent(txtContentEncrypt(getString(R.string.double_click_edit_text)));
            ext.setSize(getResources().getDimensionPixelSize(R.dimen.dp_33));
            ext.setColor("FFFFFFFF");
            ext.setFontName(mFontNameList.get(0).get(0));
        }
        if (ext == null) return;
        final DiyTextViews t = createDiyTextViews(true, ext);
        t.setText(txtContentDecrypt(ext.getContent()));
        textParent.addView(t, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final ArwenComponentExt finalArwenComponentExt = ext;
        t.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                t.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    Bitmap b = getViewBitmap(t);
                    DiyAddBean bean = new DiyAddBean();
                    // Text is saved with its on-screen size, so resizing to the stored width and
                    // height reproduces it.
                    bean.setBitmap(drawing_broad.setImgSize(b, data.getWidth(), data.getHeight()));
                    bean.setPicurl(null);
                    bean.setVideourl(null);
                    bean.setType(888);
                    bean.setStyle("text");
                    bean.setExt(finalArwenComponentExt);
                    bean.setAssemblyComponentData(null);
                    drawing_broad.addDecal(bean);
                    ImageGroup group = drawing_broad.getselImageGroup();
                    group.setZ(data.getZ());
                    Matrix matrix = new Matrix();
                    // The matrix is reset to identity before getCenterPoint, so the centre is that
                    // of the unplaced bitmap. No scale is applied because the bitmap is already
                    // sized.
                    group.matrix.set(matrix);
                    PointF centerPoint = drawing_broad.getCenterPoint(group);
                    matrix.postRotate(data.getRotate(), centerPoint.x, centerPoint.y);
                    // Example: with proportion 1.778, a stored centre of (960, 540) moves to about
                    // (540, 304) on the board.
                    matrix.postTranslate((data.getX() / proportion - centerPoint.x), (data.getY() / proportion - centerPoint.y));
                    group.setmDegree(data.getRotate());
                    group.matrix.set(matrix);
                    // Opacity 0.5 gives alpha 127. Unlike fillData, this path applies opacity 0 as
                    // fully transparent.
                    group.setmAlpha((int) (data.getOpacity() * 255));
                    clearSel();
                    // Same completion check as newData: sort once all components are on the board.
                    if ((drawing_broad.getmDecalImageGroupList().size() == diyChlidPage.getComponents().size())) {
                        drawing_broad.sort();
                        if (isEdit && childPageId < 0) {
                            drawing_broad.setSelImage(drawing_broad.getmDecalImageGroupList().size() - 1);
                            showBtn(drawing_broad.getselImageGroup().type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Builds the twelve presets in order, so preset indices 0 to 11 in ext match list positions.
     * Colours are RRGGBBAA strings. A colour ending in 00, such as 00000000, is transparent and
     * leaves only the outline or shadow visible. Only the first preset starts selected;
     * handleStyleTab resets the flags from ext.getPreset.
     */
    private void initFontPreEffectList() {
        FontPreEffectBean bean;
        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_1);
        bean.setIsSelected(true);
        bean.setColor("FFFFFFFF");
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_2);
        bean.setColor("000000FF");
        bean.setOutlineColor("FFFFFFFF");
        bean.setOutlineWidth(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_3);
        bean.setColor("FFFFFFFF");
        bean.setBackgroundColor("6665FFFF");
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_4);
        bean.setColor("000000FF");
        bean.setBackgroundColor("FFCB65FF");
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_5);
        bean.setColor("FFFFFFFF");
        bean.setShadowColor("51C2FFFF");
        bean.setShadowOffsetX(2);
        bean.setShadowOffsetY(-2);
        bean.setShadowBlurRadius(0);
        bean.setShadowColor2("FF51CAFF");
        bean.setShadowOffsetX2(-2);
        bean.setShadowOffsetY2(2);
        bean.setShadowBlurRadius2(0);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_6);
        bean.setColor("FFFFFFFF");
        bean.setOutlineColor("4362FFFF");
        bean.setOutlineWidth(1);
        bean.setShadowColor("8CFB6FFF");
        bean.setShadowOffsetX(2);
        bean.setShadowOffsetY(-2);
        bean.setShadowBlurRadius(0);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_7);
        bean.setColor("00000000");
        bean.setOutlineColor("FFFFFFFF");
        bean.setOutlineWidth(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_8);
        bean.setColor("000000FF");
        bean.setOutlineColor("FEF200FF");
        bean.setOutlineWidth((float) 0.5);
        bean.setShadowColor("FEF200FF");
        bean.setShadowOffsetX(0);
        bean.setShadowOffsetY(-2);
        bean.setShadowBlurRadius(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_9);
        bean.setColor("FFC3D8FF");
        bean.setOutlineColor("FF4BE3FF");
        bean.setOutlineWidth(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_10);
        bean.setColor("0083DAFF");
        bean.setOutlineColor("FFFFFFFF");
        bean.setOutlineWidth(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_11);
        bean.setColor("DEFF5BFF");
        bean.setOutlineColor("000000FF");
        bean.setOutlineWidth(1);
        mFontPreEffectList.add(bean);

        bean = new FontPreEffectBean();
        bean.setImageId(R.mipmap.preset_effect_12);
        bean.setColor("00000000");
        bean.setOutlineColor("0024DAFF");
        bean.setOutlineWidth(1);
        bean.setShadowColor("5BB1FFFF");
        bean.setShadowOffsetX(2);
        bean.setShadowOffsetY(-2);
        bean.setShadowBlurRadius(0);
        mFontPreEffectList.add(bean);
    }


    /**
     * Builds a LetterSpacingTextView from ext: font and style, alignment, underline, letter and
     * line spacing, pixel text size, vertical flag, selection alpha, and whichever colour slots
     * are set. Every colour is converted from RRGGBBAA to ARGB before use.
     */
    private LetterSpacingTextView createTextView(boolean ignoreAlpha, ArwenComponentExt component) {

        //构建一个资源和字体
        final LetterSpacingTextView mTextView = new LetterSpacingTextView(this);
        setTypeface(mTextView, component);    //设置相应的字体
        setAlign(mTextView, component);   //设置文字对齐效果
        mTextView.getPaint().setUnderlineText(component.isUnderline());   //设置文字的下划线
        mTextView.setLetterSpacing(component.getSpace()); //设置文字的间距
        mTextView.setLineSpacing(component.getLineSpace(), 1.0f);   //设置行间距
        //设置字体的大小
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, component.getSize());
        mTextView.setbVertical(component.isVertical());
        if (drawing_broad.getselImageGroup() != null) {
            mTextView.setAlpha(drawing_broad.getselImageGroup().getmAlpha() / 255);
        }
        if (!TextUtils.isEmpty(component.getColor())) {
            String color = "#" + component.getColor();
            // Example: "FFCB65FF" becomes "#FFCB65FF", then "#FFFFCB65" for Color.parseColor.
            mTextView.setTextColor(Color.parseColor(rgbaStr2ArgbStr(color)));
        }

        if (!TextUtils.isEmpty(component.getBackgroundColor())) {
            String color = "#" + component.getBackgroundColor();
            mTextView.setBackgroundColor(Color.parseColor(rgbaStr2ArgbStr(color)));
        }

        // Outline and shadows are applied only when their colour is set, which is how presets
        // switch them on and off.
        if (!TextUtils.isEmpty(component.getOutlineColor())) {
            String color = "#" + component.getOutlineColor();
            mTextView.setStrokeColor(rgbaStr2ArgbStr(color));
            mTextView.setStrokeWidth(component.getOutlineWidth());
        }

        if (!TextUtils.isEmpty(component.getShadowColor())) {
            String color = "#" + component.getShadowColor();
            mTextView.setShadowColor(rgbaStr2ArgbStr(color));
            mTextView.setShadowOffsetX(component.getShadowOffsetX());
            mTextView.setShadowOffsetY(component.getShadowOffsetY());
            mTextView.setShadowBlurRadius(component.getShadowBlurRadius());
        }

        if (!TextUtils.isEmpty(component.getShadowColor2())) {
            String color = "#" + component.getShadowColor2();
            mTextView.setShadowColor2(rgbaStr2ArgbStr(color));
            mTextView.setShadowOffsetX2(component.getShadowOffsetX2());
            mTextView.setShadowOffsetY2(component.getShadowOffsetY2());
            mTextView.setShadowBlurRadius2(component.getShadowBlurRadius2());
        }
        return mTextView;
    }

    /**
     * Loads the family from assets as name + ".ttf" and applies the style. Bold adds 1 and italic
     * adds 2, so bold italic is 3, matching Typeface.BOLD_ITALIC. A missing asset throws, and the
     * exception is caught, leaving the view's typeface as it was.
     */
    private void setTypeface(TextView textView, ArwenComponentExt component) {

        try {
            //新建一个对应的字体样式
            int typefaceString = 0;
            if (component.isBold())
                typefaceString = 1;
            if (component.isItalic())
                typefaceString += 2;
            //从Asset中取得字体
            Typeface typeface = Typeface.createFromAsset(getAssets(), component.getFontName() + ".ttf");
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(typefaceString);
                textView.setTypeface(typeface);
            } else {
                textView.setTypeface(typeface, typefaceString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps ext alignment 0, 1 and 2 to left, centre and right gravity; other values leave the
     * gravity unchanged.
     */
    private void setAlign(TextView textView, ArwenComponentExt component) {
        switch (component.getAlign()) {
            case 0:
                textView.setGravity(Gravity.LEFT);
                break;
            case 1:
                textView.setGravity(Gravity.CENTER);
                break;
            case 2:
                textView.setGravity(Gravity.RIGHT);
                break;
        }
    }

    /**
     * Content tab. The box is filled with the decoded text before the watcher is attached, so the
     * initial fill does not re-render. Each edit then encodes the text into the current ext and
     * re-renders the selected text decal, and the counter shows length/50.
     */
    private void handleContentTab(View contentView) {
        TextView tvCount = contentView.findViewById(R.id.count_tv);

        contentEt = contentView.findViewById(R.id.content_et);
        if (mCurrentArwenComponentExt != null) {
            contentEt.setText(txtContentDecrypt(mCurrentArwenComponentExt.getContent()));
        }

        //当输入文字字符数改变时，对数字进行更新
        contentEt.requestFocus();
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    String content = s.toString();
                    if (content == null) {
                        return;
                    }

                    // Over 50 characters, only the last is dropped, and setText re-enters the
                    // watcher until the text fits; selection index 50 is then the end of the
                    // trimmed text.
                    if (s.length() > 50) {
                        String contentNew = content.substring(0, s.length() - 1);
                        contentEt.setText(contentNew);
                        contentEt.setSelection(50);
                    } else {

                        mCurrentArwenComponentExt.setContent(txtContentEncrypt(contentEt.getText().toString()));
                        operationWordsPic(false, null);
                        tvCount.setText(s.length() + "/50");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvCount.setText(contentEt.length() + "/50");

        // The popup must be focusable for the edit box to receive key input.
        jgDrawingBoardPopu.setFocusable(true);
    }

    /**
     * Style tab: font picker, size and alpha sliders, preset strip and colour rows. Each writes
     * into the current ext or the selected group and re-renders the decal after every change.
     */
    private void handleStyleTab(View viewRoot) {
        String fontName = "";

        try {
            // Looks up the display name of the current font family; each entry holds the family
            // name and then the display name.
            for (ArrayList<String> names : mFontNameList) {
                if (names.size() == 2) {
                    if (names.get(0).equals(mCurrentArwenComponentExt.getFontName())) {
                        fontName = names.get(1);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(fontName) && mFontNameList.size() > 0) {
            fontName = mFontNameList.get(0).get(0);
        }

        TextView fontNameTv = viewRoot.findViewById(R.id.current_font_tv);
        fontNameTv.setText(fontName);

        FontListPopup fontListPopup = new FontListPopup(this);
        fontListPopup.setListData(mFontNameList);
        fontListPopup.getAdapter().setSelectedStr(fontName);
        // Choosing a font stores the family name in ext and shows the display name.
        fontListPopup.getAdapter().setItemClickCallback((itemPosition) -> {
            fontListPopup.getAdapter().setSelectedStr(mFontNameList.get(itemPosition).get(1));
            fontListPopup.getAdapter().notifyDataSetChanged();
            fontListPopup.dismiss();
            fontNameTv.setText(mFontNameList.get(itemPosition).get(1));
            mCurrentArwenComponentExt.setFontName(mFontNameList.get(itemPosition).get(0));
            operationWordsPic(false, null);
        });

        viewRoot.findViewById(R.id.font_fl).setOnClickListener((v) -> {
            if (fontListPopup != null) {
                fontListPopup.setFocusable(true);
            }

            if (fontListPopup.isShowing()) {
                fontListPopup.dismiss();
            } else {
                fontListPopup.showAsDropDown(v);
            }
        });

        SeekBar sbWordSize = viewRoot.findViewById(R.id.word_size_sb);
        TextView tvWordSize = viewRoot.findViewById(R.id.word_size_txt);

        // Sizes are stored in 1920-wide page units and shown in board pixels. Example: proportion
        // 1.778 and size 99 give slider position 55; moving the slider to 60 stores about 106.7.
        sbWordSize.setProgress((int) (mCurrentArwenComponentExt.getSize() / proportion));
        tvWordSize.setText(((int) (mCurrentArwenComponentExt.getSize() / proportion)) + "");
        sbWordSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCurrentArwenComponentExt.setSize(progress * proportion);
                tvWordSize.setText(progress + "");
                operationWordsPic(false, null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar sbWordAlpha = viewRoot.findViewById(R.id.word_alpha_sb);
        TextView tvWordAlpha = viewRoot.findViewById(R.id.word_alpha_txt);

        if (drawing_broad.getselImageGroup() != null) {
            sbWordAlpha.setProgress(drawing_broad.getselImageGroup().getmAlpha());
            // Alpha is a 0 to 255 value shown as a percentage with integer division: 128 shows as
            // 50.
            tvWordAlpha.setText(drawing_broad.getselImageGroup().getmAlpha() * 100 / 255 + "");
        }

        sbWordAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (drawing_broad.getselImageGroup() != null) {
                    drawing_broad.getselImageGroup().setmAlpha(progress);
                    tvWordAlpha.setText(progress * 100 / 255 + "");
                    operationWordsPic(false, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        RecyclerView recyclerView = viewRoot.findViewById(R.id.preset_effect_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        FontPresetEffectAdapter effectAdapter = new FontPresetEffectAdapter();
        // Selecting a preset marks only that entry selected, copies its colour slots into ext,
        // re-renders, and refreshes which colour rows are visible.
        effectAdapter.setItemClickCallback((itemPosition) -> {
            mCurrentArwenComponentExt.setPreset(itemPosition);
            for (int i = 0; i < mFontPreEffectList.size(); i++) {
                mFontPreEffectList.get(i).setIsSelected(i == itemPosition);
            }
            effectAdapter.setData(mFontPreEffectList);
            updatePresetEffectData(mFontPreEffectList.get(itemPosition));
            operationWordsPic(false, null);
            updateColorLayout(viewRoot);
        });

        // Marks the saved preset before the strip is bound, and scrolls to it.
        int preset = mCurrentArwenComponentExt.getPreset();
        for (int i = 0; i < mFontPreEffectList.size(); i++) {
            mFontPreEffectList.get(i).setIsSelected(i == preset);
        }

        updateColorLayout(viewRoot);

        recyclerView.setAdapter(effectAdapter);
        effectAdapter.setData(mFontPreEffectList);
        recyclerView.scrollToPosition(preset);

        LinearLayout llTxtColor = viewRoot.findViewById(R.id.txt_color_ll);
        LinearLayout llStrokeColor = viewRoot.findViewById(R.id.stroke_color_ll);
        LinearLayout llBackgroundColor = viewRoot.findViewById(R.id.background_color_ll);
        LinearLayout llShadowColor = viewRoot.findViewById(R.id.shadow_color_ll);
        LinearLayout llShadow2Color = viewRoot.findViewById(R.id.shadow2_color_ll);

        FontColorSelectPopup colorPopup = new FontColorSelectPopup(this);
        // One colour popup serves all five rows. Through mSelectColorType, the row tapped last
        // decides which slot the chosen swatch writes.
        colorPopup.getAdapter().setItemClickCallback((itemPosition) -> {

            updateWordsColor(viewRoot, mFontSelectColorList.get(itemPosition), mFontSelectColorList.size(), itemPosition);
        });

        llTxtColor.setOnClickListener((v) -> {
            mSelectColorType = 1;
            colorPopup.setListData(mFontSelectColorList);
            colorPopup.showAtLocation(drawing_broad, Gravity.BOTTOM, 0, 0);
        });

        llStrokeColor.setOnClickListener((v) -> {
            mSelectColorType = 2;
            colorPopup.setListData(mFontSelectColorList);
            colorPopup.showAtLocation(drawing_broad, Gravity.BOTTOM, 0, 0);
        });

        llBackgroundColor.setOnClickListener((v) -> {
            mSelectColorType = 3;
            colorPopup.setListData(mFontSelectColorList);
            colorPopup.showAtLocation(drawing_broad, Gravity.BOTTOM, 0, 0);
        });

        llShadowColor.setOnClickListener((v) -> {
            mSelectColorType = 4;
            colorPopup.setListData(mFontSelectColorList);
            colorPopup.showAtLocation(drawing_broad, Gravity.BOTTOM, 0, 0);
        });

        llShadow2Color.setOnClickListener((v) -> {
            mSelectColorType = 5;
            colorPopup.setListData(mFontSelectColorList);
            colorPopup.showAtLocation(drawing_broad, Gravity.BOTTOM, 0, 0);
        });
    }

    /**
     * Writes a chosen swatch into the slot named by mSelectColorType, updates that row's sample
     * circle and re-renders the text.
     */
    private void updateWordsColor(View view, String colorStr, int size, int itemPosition) {
        if (mCurrentArwenComponentExt == null) {
            return;
        }

        // the last entry "D9D9D9FF" restores the preset's own colour
        boolean isIgnoreColor = false;
        // Both value and position are checked because D9D9D9FF also appears earlier as an ordinary
        // grey; with 24 swatches, only index 23 resets.
        if (colorStr.equals("D9D9D9FF") && ((size - 1) == itemPosition)) {
            isIgnoreColor = true;
        }

        switch (mSelectColorType) {
            case 1:
                if (isIgnoreColor) {
                    // A reset restores the preset's value for this slot. That value may be null
                    // for a preset that does not use the slot, and updateImageColor then leaves
                    // the sample as it was.
                    colorStr = mFontPreEffectList.get(mCurrentArwenComponentExt.getPreset()).getColor();
                }
                mCurrentArwenComponentExt.setColor(colorStr);
                updateImageColor(view.findViewById(R.id.txt_color_iv), colorStr);
                break;

            case 2:
                if (isIgnoreColor) {
                    colorStr = mFontPreEffectList.get(mCurrentArwenComponentExt.getPreset()).getOutlineColor();
                }
                mCurrentArwenComponentExt.setOutlineColor(colorStr);
                updateImageColor(view.findViewById(R.id.stroke_color_iv), colorStr);
                break;

            case 3:
                if (isIgnoreColor) {
                    colorStr = mFontPreEffectList.get(mCurrentArwenComponentExt.getPreset()).getBackgroundColor();
                }
                mCurrentArwenComponentExt.setBackgroundColor(colorStr);
                updateImageColor(view.findViewById(R.id.background_color_iv), colorStr);
                break;

            case 4:
                if (isIgnoreColor) {
                    colorStr = mFontPreEffectList.get(mCurrentArwenComponentExt.getPreset()).getShadowColor();
                }
                mCurrentArwenComponentExt.setShadowColor(colorStr);
                updateImageColor(view.findViewById(R.id.shadow_color_iv), colorStr);
                break;

            case 5:
                if (isIgnoreColor) {
                    colorStr = mFontPreEffectList.get(mCurrentArwenComponentExt.getPreset()).getShadowColor2();
                }
                mCurrentArwenComponentExt.setShadowColor2(colorStr);
                updateImageColor(view.findViewById(R.id.shadow2_color_iv), colorStr);
                break;
        }

        operationWordsPic(false, null);
    }

    /**
     * Shows only the colour rows whose slot is set in ext, and paints each sample. Example: after
     * preset 0, which sets only a text colour, just the text colour row remains.
     */
    private void updateColorLayout(View viewRoot) {
        if (mCurrentArwenComponentExt == null) {
            return;
        }

        LinearLayout llTxtColor = viewRoot.findViewById(R.id.txt_color_ll);
        LinearLayout llStrokeColor = viewRoot.findViewById(R.id.stroke_color_ll);
        LinearLayout llBackgroundColor = viewRoot.findViewById(R.id.background_color_ll);
        LinearLayout llShadowColor = viewRoot.findViewById(R.id.shadow_color_ll);
        LinearLayout llShadow2Color = viewRoot.findViewById(R.id.shadow2_color_ll);

        if (TextUtils.isEmpty(mCurrentArwenComponentExt.getColor())) {     //如果返回为空，则表示该模式下没有此功能
            llTxtColor.setVisibility(View.GONE);
        } else {
            llTxtColor.setVisibility(View.VISIBLE);
            updateImageColor(viewRoot.findViewById(R.id.txt_color_iv), mCurrentArwenComponentExt.getColor());
        }

        if (TextUtils.isEmpty(mCurrentArwenComponentExt.getOutlineColor())) {
            llStrokeColor.setVisibility(View.GONE);
        } else {
            llStrokeColor.setVisibility(View.VISIBLE);
            updateImageColor(viewRoot.findViewById(R.id.stroke_color_iv), mCurrentArwenComponentExt.getOutlineColor());
        }

        if (TextUtils.isEmpty(mCurrentArwenComponentExt.getBackgroundColor())) {
            llBackgroundColor.setVisibility(View.GONE);
        } else {
            llBackgroundColor.setVisibility(View.VISIBLE);
            updateImageColor(viewRoot.findViewById(R.id.background_color_iv), mCurrentArwenComponentExt.getBackgroundColor());
        }

        if (TextUtils.isEmpty(mCurrentArwenComponentExt.getShadowColor())) {
            llShadowColor.setVisibility(View.GONE);
        } else {
            llShadowColor.setVisibility(View.VISIBLE);
            updateImageColor(viewRoot.findViewById(R.id.shadow_color_iv), mCurrentArwenComponentExt.getShadowColor());
        }


        if (TextUtils.isEmpty(mCurrentArwenComponentExt.getShadowColor2())) {
            llShadow2Color.setVisibility(View.GONE);
        } else {
            llShadow2Color.setVisibility(View.VISIBLE);
            updateImageColor(viewRoot.findViewById(R.id.shadow2_color_iv), mCurrentArwenComponentExt.getShadowColor2());
        }
    }

    /**
     * Draws a colour sample as an oval. The last two characters are the alpha: "00" means
     * transparent and is shown as an empty circle with a white dp_1 outline; anything else is
     * filled with the converted colour. Example: "00000000" gives the outline, "FEF200FF" a filled
     * circle.
     */
    private void updateImageColor(ImageView imageView, String colorStr) {
        if (imageView == null || TextUtils.isEmpty(colorStr)) {
            return;
        }

        String alpha = colorStr.substring(colorStr.length() - 2, colorStr.length());
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (alpha.equals("00")) {
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setStroke(getResources().getDimensionPixelSize(R.dimen.dp_1), 0xFFFFFFFF);
        } else {
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(Color.parseColor(rgbaStr2ArgbStr("#" + colorStr)));
        }

        imageView.setImageDrawable(gradientDrawable);
    }

    /**
     * Copies every colour, outline and shadow field of the preset into ext, unset ones included,
     * so switching presets replaces the previous preset's effects instead of merging with them.
     * Font, size, content and typesetting are left alone.
     */
    private void updatePresetEffectData(FontPreEffectBean bean) {

        if (bean == null || mCurrentArwenComponentExt == null) {
            return;
        }

        mCurrentArwenComponentExt.setColor(bean.getColor());
        mCurrentArwenComponentExt.setBackgroundColor(bean.getBackgroundColor());
        mCurrentArwenComponentExt.setOutlineColor(bean.getOutlineColor());
        mCurrentArwenComponentExt.setOutlineWidth(bean.getOutlineWidth());
        mCurrentArwenComponentExt.setShadowColor(bean.getShadowColor());
        mCurrentArwenComponentExt.setShadowOffsetX(bean.getShadowOffsetX());
        mCurrentArwenComponentExt.setShadowOffsetY(bean.getShadowOffsetY());
        mCurrentArwenComponentExt.setShadowBlurRadius(bean.getShadowBlurRadius());
        mCurrentArwenComponentExt.setShadowColor2(bean.getShadowColor2());
        mCurrentArwenComponentExt.setShadowOffsetX2(bean.getShadowOffsetX2());
        mCurrentArwenComponentExt.setShadowOffsetY2(bean.getShadowOffsetY2());
        mCurrentArwenComponentExt.setShadowBlurRadius2(bean.getShadowBlurRadius2());
    }


    // ---------------- 排版 ---------------------------
    private void handleTypesettingTab(View view) {
        // Typesetting tab: first syncs the controls to the current ext, then attaches listeners.
        typesettingTabUIUpdate(view);
        typesettingTabSetListener(view);
    }

    /**
     * Toggle buttons use the dark background when on. Vertical text dims the underline icon
     * because underline cannot be switched then. Slider progress is 100 times the stored value, so
     * a spacing of 0.25 shows as 25.
     */
    private void typesettingTabUIUpdate(View view) {
        if (mCurrentArwenComponentExt == null) return;
        view.findViewById(R.id.bold).setBackgroundResource(mCurrentArwenComponentExt.isBold() ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
        view.findViewById(R.id.italic).setBackgroundResource(mCurrentArwenComponentExt.isItalic() ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
        view.findViewById(R.id.underline).setBackgroundResource(mCurrentArwenComponentExt.isUnderline() ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
        if (mCurrentArwenComponentExt.isVertical()) {
            view.findViewById(R.id.underline_iv).setAlpha(0.5F);
        }
        view.findViewById(R.id.vertical_row).setBackgroundResource(mCurrentArwenComponentExt.isVertical() ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
        // 对齐方式
        updateAlignUI(view, mCurrentArwenComponentExt);
        // 字间距
        ((SeekBar) view.findViewById(R.id.word_spacing_sb)).setProgress((int) (100 * mCurrentArwenComponentExt.getSpace()));
        ((TextView) view.findViewById(R.id.word_spacing_txt)).setText(mCurrentArwenComponentExt.getSpace() + "");
        // 行间距
        ((SeekBar) view.findViewById(R.id.row_spacing_sb)).setProgress((int) (100 * mCurrentArwenComponentExt.getLineSpace()));
        ((TextView) view.findViewById(R.id.row_spacing_txt)).setText(mCurrentArwenComponentExt.getLineSpace() + "");
    }

    /**
     * Each control writes ext and re-renders through operationWordsPic(false, null).
     */
    private void typesettingTabSetListener(View view) {
        if (mCurrentArwenComponentExt == null) return;
        // 加粗
        view.findViewById(R.id.bold).setOnClickListener(view1 -> {
            boolean isBold = mCurrentArwenComponentExt.isBold();
            mCurrentArwenComponentExt.setBold(!isBold);
            view1.setBackgroundResource(!isBold ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
            operationWordsPic(false, null);
        });
        // 斜体
        view.findViewById(R.id.italic).setOnClickListener(view1 -> {
            boolean isItalic = mCurrentArwenComponentExt.isItalic();
            mCurrentArwenComponentExt.setItalic(!isItalic);
            view1.setBackgroundResource(!isItalic ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
            operationWordsPic(false, null);
        });
        // 划线
        view.findViewById(R.id.underline).setOnClickListener(view1 -> {
            // Underline cannot be switched while the text is vertical.
            if (mCurrentArwenComponentExt.isVertical()) return;
            boolean isUnderline = mCurrentArwenComponentExt.isUnderline();
            mCurrentArwenComponentExt.setUnderline(!isUnderline);
            view1.setBackgroundResource(!isUnderline ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
            operationWordsPic(false, null);
        });
        // 竖排
        view.findViewById(R.id.vertical_row).setOnClickListener(view1 -> {
            boolean isVertical = mCurrentArwenComponentExt.isVertical();
            mCurrentArwenComponentExt.setVertical(!isVertical);
            view1.setBackgroundResource(!isVertical ? R.drawable.shape_black_radius8 : R.drawable.shape_diy_1affffff_radius8);
            // Turning vertical on clears underline and dims its icon; turning vertical off
            // restores the icon.
            if (!isVertical) {
                mCurrentArwenComponentExt.setUnderline(false);
                view.findViewById(R.id.underline).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                view.findViewById(R.id.underline_iv).setAlpha(0.5F);
            } else {
                view.findViewById(R.id.underline_iv).setAlpha(1F);
            }
            operationWordsPic(false, null);
        });
        // 对齐方式
        view.findViewById(R.id.align_left).setOnClickListener(view1 -> {
            mCurrentArwenComponentExt.setAlign(0);
            updateAlignUI(view, mCurrentArwenComponentExt);
            operationWordsPic(false, null);
        });
        view.findViewById(R.id.align_center).setOnClickListener(view1 -> {
            mCurrentArwenComponentExt.setAlign(1);
            updateAlignUI(view, mCurrentArwenComponentExt);
            operationWordsPic(false, null);
        });
        view.findViewById(R.id.align_right).setOnClickListener(view1 -> {
            mCurrentArwenComponentExt.setAlign(2);
            updateAlignUI(view, mCurrentArwenComponentExt);
            operationWordsPic(false, null);
        });
        // 字间距
        ((SeekBar) view.findViewById(R.id.word_spacing_sb)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // 明确转成 float 再进行运算
                ((TextView) view.findViewById(R.id.word_spacing_txt)).setText((float) i / 100 + "");
                mCurrentArwenComponentExt.setSpace((float) i / 100);
                operationWordsPic(false, null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // 行间距
        ((SeekBar) view.findViewById(R.id.row_spacing_sb)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // 明确转成 float 再进行运算
                ((TextView) view.findViewById(R.id.row_spacing_txt)).setText((float) i / 100 + "");
                mCurrentArwenComponentExt.setLineSpace((float) i / 100);
                operationWordsPic(false, null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Highlights the one alignment button matching ext and resets the other two; other values
     * change nothing.
     */
    private void updateAlignUI(View view, ArwenComponentExt mCurrentArwenComponentExt) {
        switch (mCurrentArwenComponentExt.getAlign()) {
            case 0:
                //  0：left 默认
                view.findViewById(R.id.align_left).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8_select);
                view.findViewById(R.id.align_center).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                view.findViewById(R.id.align_right).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                break;
            case 1:
                // 1：center
                view.findViewById(R.id.align_left).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                view.findViewById(R.id.align_center).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8_select);
                view.findViewById(R.id.align_right).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                break;
            case 2:
                //  2：right
                view.findViewById(R.id.align_left).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                view.findViewById(R.id.align_center).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8);
                view.findViewById(R.id.align_right).setBackgroundResource(R.drawable.shape_diy_1affffff_radius8_select);
                break;
        }
    }

    /**
     * Shows one of the three panels, highlights its tab in opaque white and dims the other tabs,
     * and runs that panel's setup each time it is shown.
     */
    private void updateWordsTabUI(View view, int oP) {
        View contentView = view.findViewById(R.id.diy_txt_content);
        View styleView = view.findViewById(R.id.diy_txt_style);
        View typeView = view.findViewById(R.id.diy_txt_typesetting);
        switch (oP) {
            case 1://"content":
                contentView.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.content_tv)).setTextColor(0xFFFFFFFF);
                view.findViewById(R.id.content_iv).setVisibility(View.VISIBLE);
                handleContentTab(view);
                styleView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.style_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.style_iv).setVisibility(View.GONE);
                typeView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.layout_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.layout_iv).setVisibility(View.GONE);
                break;
            case 2://"style":
                contentView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.content_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.content_iv).setVisibility(View.GONE);
                styleView.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.style_tv)).setTextColor(0xFFFFFFFF);
                view.findViewById(R.id.style_iv).setVisibility(View.VISIBLE);
                handleStyleTab(view);
                typeView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.layout_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.layout_iv).setVisibility(View.GONE);
                break;
            case 3://"typesetting":
                contentView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.content_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.content_iv).setVisibility(View.GONE);
                styleView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.style_tv)).setTextColor(0x66FFFFFF);
                view.findViewById(R.id.style_iv).setVisibility(View.GONE);
                typeView.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.layout_tv)).setTextColor(0xFFFFFFFF);
                view.findViewById(R.id.layout_iv).setVisibility(View.VISIBLE);
                handleTypesettingTab(view);
                break;
        }
    }

    /**
     * Opens the text popup on tab oP. A tab click acts only when its indicator is hidden, meaning
     * it is not already the active tab. The content tab opens the keyboard; the other tabs close
     * it.
     */
    private void showWordsPopup(int oP) {
        mtoolbar.setVisibility(View.INVISIBLE);
        name_et.setVisibility(View.GONE);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_diy_txt, null, false);
        // 点击事件
        rootView.findViewById(R.id.content_ly).setOnClickListener(view -> {
            if (view.findViewById(R.id.content_iv).getVisibility() != View.VISIBLE) {
                showKeyBoard();
                updateWordsTabUI(rootView, 1);
            }
        });
        rootView.findViewById(R.id.style_ly).setOnClickListener(view -> {
            if (view.findViewById(R.id.style_iv).getVisibility() != View.VISIBLE) {
                shutKeyBoard();
                updateWordsTabUI(rootView, 2);
            }
        });
        rootView.findViewById(R.id.layout_ly).setOnClickListener(view -> {
            if (view.findViewById(R.id.layout_iv).getVisibility() != View.VISIBLE) {
                shutKeyBoard();
                updateWordsTabUI(rootView, 3);
            }
        });
        rootView.findViewById(R.id.close_iv).setOnClickListener(view -> {
            jgDrawingBoardPopu.dismiss();
        });
        updateWordsTabUI(rootView, oP);
        jgDrawingBoardPopu.setView(rootView);
        // With ADJUST_NOTHING on both the popup and the window, the keyboard covers content
        // instead of resizing the board.
        jgDrawingBoardPopu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        handler.sendEmptyMessageDelayed(0, 0);
        // The keyboard is toggled 200 ms later, once the popup is showing.
        if (oP == 1) {//弹出键盘
            handler.postDelayed(() -> showKeyBoard(), 200);
        }
    }

    /**
     * Hides the keyboard for both the content box and the title; fields not yet created are
     * skipped.
     */
    public void shutKeyBoard() {
        InputMethodManager imm = (InputMethodManager) JGNetGlobal.getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (contentEt != null)
            imm.hideSoftInputFromWindow(contentEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (title_edt != null)
            imm.hideSoftInputFromWindow(title_edt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * toggleSoftInput flips the keyboard, so this hides it if it is already showing; callers use
     * it where the keyboard is expected to be hidden.
     */
    private void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Captures a laid-out view from its drawing cache. When no cache is available, the result is a
     * blank RGB_565 bitmap of the view's size, using 50 px for a zero dimension.
     */
    private Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache == null || drawingCache.isRecycled()) {
            int width = view.getWidth() == 0 ? 50 : view.getWidth();
            int height = view.getHeight() == 0 ? 50 : view.getHeight();
            return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        return Bitmap.createBitmap(drawingCache);
    }

    /**
     * URL 安全的 Base64 先还原成标准 Base64, 再解码
     */
    private String txtContentDecrypt(String base64String) {
        // Reverses txtContentEncrypt: '-' goes back to '+' and '_' back to '/', then a standard
        // Base64 decode with the platform charset. Any failure, including null input, returns an
        // empty string.
        byte[] decode;
        try {
            base64String = base64String.replace('-', '+').replace('_', '/');
            decode = Base64.decode(base64String.getBytes(), Base64.DEFAULT);
            return new String(decode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stores text as Base64 with '+' and '/' replaced by '-' and '_'; the padding and the trailing
     * newline of Base64.DEFAULT are kept. Example: bytes FB FF encode to "+/8=" and are stored as
     * "-_8=".
     */
    private String txtContentEncrypt(String value) {
        try {
            final byte[] textByte = value.getBytes();
            return Base64.encodeToString(textByte, Base64.DEFAULT).replace('+', '-').replace('/', '_');
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 颜色转换:  #RRGGBBAA -> #AARRGGBB
     */
    private String rgbaStr2ArgbStr(final String rgbaStr) {
        // Moves the alpha pair from the end to the front: "#FFCB65FF" becomes "#FFFFCB65".
        // Anything that is not 9 characters starting with # returns null.
        if (rgbaStr == null || rgbaStr.length() != 9 || !rgbaStr.startsWith("#")) return null;
        return rgbaStr.substring(0, 1) + rgbaStr.substring(7, 9) + rgbaStr.substring(1, 7);
    }

    /**
     * 颜色转换: #AARRGGBB -> #RRGGBBAA
     */
    private String argbStr2RgbaStr(final String argbStr) {
        // Inverse of rgbaStr2ArgbStr: "#80FF0000" becomes "#FF000080". Malformed input returns
        // null.
        if (argbStr == null || argbStr.length() != 9 || !argbStr.startsWith("#")) return null;
        return argbStr.substring(0, 1) + argbStr.substring(3, 9) + argbStr.substring(1, 3);
    }


    /**
     * Resource panel. Type 1 shows weather in the first grid and clock in the second, plus music
     * and other in high mode; type 3 shows effects and type 4 stickers, in the first grid only.
     * Both grid adapters are recreated on every call. An item's preview image is loaded and
     * resized to the item's size, then added or, in replace mode, swapped into the selected decal.
     */
    private void showPendantPopup(int type) {
        //点击装备弹出框设计
        mtoolbar.setVisibility(View.INVISIBLE);
        name_et.setVisibility(View.GONE);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.popu_gallery_layout, null, false);
        LinearLayout pic = view.findViewById(R.id.popu_gallery_pic_layout);
        TextView pic_title = view.findViewById(R.id.popu_gallery_pic_title);
        View pic_line = view.findViewById(R.id.popu_gallery_pic_line);
        LinearLayout video = view.findViewById(R.id.popu_gallery_video_layout);
        TextView video_title = view.findViewById(R.id.popu_gallery_video_title);
        View video_line = view.findViewById(R.id.popu_gallery_video_line);

        //其他权限默认音乐和其他在方法里做判断
        LinearLayout musice = view.findViewById(R.id.popu_music_video_layout);
        TextView music_title = view.findViewById(R.id.popu_music_video_title);
        View music_line = view.findViewById(R.id.popu_music_video_line);
        musice.setVisibility(View.INVISIBLE);

        LinearLayout other = view.findViewById(R.id.popu_other_video_layout);
        TextView other_title = view.findViewById(R.id.popu_other_video_title);
        View other_line = view.findViewById(R.id.popu_other_video_line);
        other.setVisibility(View.INVISIBLE);

        RecyclerView pic_rv = view.findViewById(R.id.pic_rv);
        pic_rv.setLayoutManager(new MyGridLayoutManager(this, 3));
        JGSpaceItemDecoration spaceItemDecoration =
                new JGSpaceItemDecoration(
                        getResources().getDimensionPixelSize(R.dimen.dp_5),
                        getResources().getDimensionPixelSize(R.dimen.dp_5)
                );
        pic_rv.addItemDecoration(spaceItemDecoration);
        weatherAdapter = new DiyResourcesAdapter(this);
        weatherAdapter.setItemClickCallback(new DiyResourcesAdapter.ItemClickCallback() {
            @Override
            public void click(int position, int typePass) {
                String url = weatherAdapter.getDatas().get(position).getViewImgUrl();
                Glide.with(JGDrawingBoardActivity.this)
                        .asBitmap()
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                Gson gson = new Gson();
                                Bitmap bitmap = drawing_broad.setImgSize(resource, weatherAdapter.getDatas().get(position).getWidth(), weatherAdapter.getDatas().get(position).getHeight());
                                AssemblyComponentData assemblyComponentData = gson.fromJson(weatherAdapter.getDatas().get(position).getData(), AssemblyComponentData.class);
                                // The switch is on the panel type, not the item's type. Weather
                                // replaces only a weather decal (1) and adds with the type the
                                // adapter passes; effects add as 5 and stickers as 6.
                                switch (type) {
                                    case 1:
                                        if (replaceing) {
                                            //替换
                                            if (1 == drawing_broad.getselImageGroup().getType()) {
                                                DiyReplaceParamBean bean = new DiyReplaceParamBean();
                                                bean.setW(drawing_broad.getWidth());
                                                bean.setH(drawing_broad.getHeight());
                                                bean.setBitmap(bitmap);
                                                bean.setUrl(url);
                                                bean.setStyle(assemblyComponentData.getStyle());
                                                bean.setRule(assemblyComponentData.getDiyRule());
                                                drawing_broad.replace(bean);
                                                if (jgDrawingBoardPopu.isShowing()) {
                                                    jgDrawingBoardPopu.dismiss();
                                                }
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.replac_defferent_tips));
                                            }
                                        } else {
                                            //添加
                                            if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                                ToastUtils.showShort(getResources().getString(R.string.see_arwen));
                                                DiyAddBean diyAddBean = new DiyAddBean();
                                                diyAddBean.setBitmap(bitmap);
                                                diyAddBean.setPicurl(url);
                                                diyAddBean.setVideourl(null);
                                                diyAddBean.setType(typePass);
                                                diyAddBean.setStyle(assemblyComponentData.getStyle());
                                                diyAddBean.setExt(null);
                                                diyAddBean.setAssemblyComponentData(null);
                                                drawing_broad.addDecal(diyAddBean);
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.assembly_mast_30_tips));
                                            }
                                        }
                                        break;
                                    case 3:
                                        if (replaceing) {
                                            //替换
                                            if (5 == drawing_broad.getselImageGroup().getType()) {
                                                DiyReplaceParamBean bean = new DiyReplaceParamBean();
                                                bean.setW(drawing_broad.getWidth());
                                                bean.setH(drawing_broad.getHeight());
                                                bean.setBitmap(bitmap);
                                                bean.setUrl(url);
                                                bean.setStyle(assemblyComponentData.getStyle());
                                                bean.setRule(assemblyComponentData.getDiyRule());
                                                drawing_broad.replace(bean);
                                                if (jgDrawingBoardPopu.isShowing()) {
                                                    jgDrawingBoardPopu.dismiss();
                                                }
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.replac_defferent_tips));
                                            }
                                        } else {
                                            //添加
                                            if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                                ToastUtils.showShort(getResources().getString(R.string.see_arwen));
                                                DiyAddBean diyAddBean = new DiyAddBean();
                                                diyAddBean.setBitmap(bitmap);
                                                diyAddBean.setPicurl(url);
                                                diyAddBean.setVideourl(null);
                                                diyAddBean.setType(5);
                                                diyAddBean.setStyle(assemblyComponentData.getStyle());
                                                diyAddBean.setExt(null);
                                                diyAddBean.setAssemblyComponentData(null);
                                                drawing_broad.addDecal(diyAddBean);
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.assembly_mast_30_tips));
                                            }
                                        }
                                        break;
                                    case 4:
                                        if (replaceing) {
                                            //替换
                                            if (6 == drawing_broad.getselImageGroup().getType()) {
                                                DiyReplaceParamBean bean = new DiyReplaceParamBean();
                                                bean.setW(drawing_broad.getWidth());
                                                bean.setH(drawing_broad.getHeight());
                                                bean.setBitmap(bitmap);
                                                bean.setUrl(url);
                                                bean.setStyle(assemblyComponentData.getStyle());
                                                bean.setRule(assemblyComponentData.getDiyRule());
                                                drawing_broad.replace(bean);
                                                if (jgDrawingBoardPopu.isShowing()) {
                                                    jgDrawingBoardPopu.dismiss();
                                                }
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.replac_defferent_tips));
                                            }
                                        } else {
                                            //添加
                                            if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                                DiyAddBean diyAddBean = new DiyAddBean();
                                                diyAddBean.setBitmap(bitmap);
                                                diyAddBean.setPicurl(url);
                                                diyAddBean.setVideourl(null);
                                                diyAddBean.setType(6);
                                                diyAddBean.setStyle(assemblyComponentData.getStyle());
                                                diyAddBean.setExt(null);
                                                diyAddBean.setAssemblyComponentData(null);
                                                drawing_broad.addDecal(diyAddBean);
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.assembly_mast_30_tips));
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });


            }
        });
        pic_rv.setAdapter(weatherAdapter);

        RecyclerView video_rv = view.findViewById(R.id.video_rv);
        video_rv.setLayoutManager(new MyGridLayoutManager(this, 3));
        video_rv.addItemDecoration(new JGSpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.dp_5),
                getResources().getDimensionPixelSize(R.dimen.dp_5)
        ));

        clockAdapter = new DiyResourcesAdapter(this);
        video_rv.setAdapter(clockAdapter);
        clockAdapter.setItemClickCallback(new DiyResourcesAdapter.ItemClickCallback() {
            @Override
            public void click(int position, int typePass) {
                // Second grid: clock, music and other items, all handled under panel type 1 with
                // typePass from the adapter, which was given 2, 8 or 9 in setDatas.
                String url2 = clockAdapter.getDatas().get(position).getViewImgUrl();
                Glide.with(JGDrawingBoardActivity.this)
                        .asBitmap()
                        .load(url2)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                Gson gson = new Gson();
                                Bitmap bitmap = drawing_broad.setImgSize(resource, clockAdapter.getDatas().get(position).getWidth(), clockAdapter.getDatas().get(position).getHeight());
                                AssemblyComponentData assemblyComponentData = gson.fromJson(clockAdapter.getDatas().get(position).getData(), AssemblyComponentData.class);
                                //添加diy规则数据
                                assemblyComponentData.setDiyRule(clockAdapter.getDatas().get(position).getDiyRule());
                                switch (type) {
                                    case 1:
                                        if (replaceing) {
                                            //替换
                                            if (!isAntiVideoRule(assemblyComponentData.getDiyRule(), true, false)) {
                                                DiyReplaceParamBean bean = new DiyReplaceParamBean();
                                                bean.setW(drawing_broad.getWidth());
                                                bean.setH(drawing_broad.getHeight());
                                                bean.setBitmap(bitmap);
                                                bean.setUrl(url2);
                                                bean.setStyle(assemblyComponentData.getStyle());
                                                bean.setRule(assemblyComponentData.getDiyRule());
                                                drawing_broad.replace(bean);
                                                if (jgDrawingBoardPopu.isShowing()) {
                                                    jgDrawingBoardPopu.dismiss();
                                                }
                                            }
                                        } else {
                                            //添加
                                            if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                                if (!isAntiVideoRule(assemblyComponentData.getDiyRule(), true, false)) {
                                                    ToastUtils.showShort(getResources().getString(R.string.see_arwen));
                                                    DiyAddBean diyAddBean = new DiyAddBean();
                                                    diyAddBean.setBitmap(bitmap);
                                                    diyAddBean.setPicurl(url2);
                                                    diyAddBean.setVideourl(null);
                                                    diyAddBean.setType(typePass);
                                                    diyAddBean.setStyle(assemblyComponentData.getStyle());
                                                    diyAddBean.setExt(null);
                                                    diyAddBean.setAssemblyComponentData(assemblyComponentData);
                                                    drawing_broad.addDecal(diyAddBean);
                                                }
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.assembly_mast_30_tips));
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        });


        switch (type) {
            case 1://天气
                weatherAdapter.setDatas(weatherBeans, 1);
                clockAdapter.setDatas(clockBeans, 2);
                pic_title.setText(R.string.weather);
                video_title.setText(R.string.clock);
                //背景模式的升级判断
                musice.setVisibility(View.INVISIBLE);
                music_title.setText(R.string.music_type);
                other.setVisibility(View.INVISIBLE);
                other_title.setText(R.string.other_type);
                // The music and other tabs appear only in high mode.
                boolean hightMode = JGArwenManager.getInstance().isHighModeChange();
                if (hightMode) {
                    musice.setVisibility(View.VISIBLE);
                    other.setVisibility(View.VISIBLE);
                }

                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pic_title.setSelected(true);
                        video_title.setSelected(false);
                        music_title.setSelected(false);
                        other_title.setSelected(false);
                        pic_line.setVisibility(View.VISIBLE);
                        video_line.setVisibility(View.INVISIBLE);
                        music_line.setVisibility(View.INVISIBLE);
                        other_line.setVisibility(View.INVISIBLE);
                        pic_rv.setVisibility(View.VISIBLE);
                        video_rv.setVisibility(View.GONE);
                    }
                });
                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pic_title.setSelected(false);
                        video_title.setSelected(true);
                        music_title.setSelected(false);
                        other_title.setSelected(false);
                        video_line.setVisibility(View.VISIBLE);
                        pic_line.setVisibility(View.INVISIBLE);
                        music_line.setVisibility(View.INVISIBLE);
                        other_line.setVisibility(View.INVISIBLE);
                        pic_rv.setVisibility(View.GONE);
                        video_rv.setVisibility(View.VISIBLE);
                        // Each tab reloads the second grid with its own list and type code.
                        clockAdapter.setDatas(clockBeans, 2);
                    }
                });
                musice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pic_title.setSelected(false);
                        video_title.setSelected(false);
                        music_title.setSelected(true);
                        other_title.setSelected(false);
                        video_line.setVisibility(View.INVISIBLE);
                        pic_line.setVisibility(View.INVISIBLE);
                        music_line.setVisibility(View.VISIBLE);
                        other_line.setVisibility(View.INVISIBLE);
                        pic_rv.setVisibility(View.GONE);
                        video_rv.setVisibility(View.VISIBLE);
                        clockAdapter.setDatas(musicBeans, 8);

                    }
                });
                other.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pic_title.setSelected(false);
                        video_title.setSelected(false);
                        music_title.setSelected(false);
                        other_title.setSelected(true);
                        video_line.setVisibility(View.INVISIBLE);
                        pic_line.setVisibility(View.INVISIBLE);
                        music_line.setVisibility(View.INVISIBLE);
                        other_line.setVisibility(View.VISIBLE);
                        pic_rv.setVisibility(View.GONE);
                        video_rv.setVisibility(View.VISIBLE);
                        clockAdapter.setDatas(otherBeans, 9);
                    }
                });

                //当传来的数据里面有此项时 进行指标按钮
                if (replaceing && drawing_broad.getselImageGroup() != null) {
                    int selType = drawing_broad.getselImageGroup().getType();
                    pic.setVisibility(View.GONE);
                    video.setVisibility(View.GONE);
                    musice.setVisibility(View.GONE);
                    other.setVisibility(View.GONE);
                    if (selType == 1) {
                        pic.setVisibility(View.VISIBLE);
                        pic.performClick();
                    } else if (JGStringConfig.isClockType(selType)) {
                        video.setVisibility(View.VISIBLE);
                        video.performClick();
                    } else if (selType == 8) {
                        musice.setVisibility(View.VISIBLE);
                        musice.performClick();
                    } else if (selType == 9) {
                        other.setVisibility(View.VISIBLE);
                        other.performClick();
                    }
                }
                break;
            // Effects and stickers use a single tab, so the second tab and the first tab's
            // underline are hidden.
            case 3:
                weatherAdapter.setDatas(effectsBeans, 5);
                pic_title.setText(R.string.effects);
                video.setVisibility(View.GONE);
                pic_line.setVisibility(View.INVISIBLE);
                break;
            case 4:
                weatherAdapter.setDatas(stickerBeans, 6);
                pic_title.setText(R.string.sticker);
                video.setVisibility(View.GONE);
                pic_line.setVisibility(View.INVISIBLE);
                break;
        }

        RelativeLayout iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jgDrawingBoardPopu.dismiss();
            }
        });
        pic_title.setSelected(true);

        jgDrawingBoardPopu.setView(view);
        handler.sendEmptyMessageDelayed(0, 0L);
    }


    /**
     * Opacity panel for the selected decal, shown directly under ll_layer rather than through the
     * handler. The slider covers 10 to 100 percent as progress plus 10. Example: mAlpha 128 is
     * 0.502, formatted by "###.00" as ".50" and parsed back to 0.5, giving 50 percent and progress
     * 40.
     */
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
        // Reads the alpha of the decal at the board's selected index, so a decal must be selected.
        float current_alpha = (float) drawing_broad.getmDecalImageGroupList().get(drawing_broad.getSelImage()).getmAlpha() / 255;
        String s = new DecimalFormat("###.00").format(current_alpha);
        int alpha = (int) (Float.valueOf(s) * 100);
        sb_alpha.setProgress(alpha - 10);
        seekBar_count.setText(alpha + "");
        sb_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newAlpha = progress + 10;
                seekBar_count.setText(newAlpha + "");
                // Passes the percentage to the board; when a screen is connected, each step also
                // sends the updated component.
                drawing_broad.setAlpha(newAlpha);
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

    /**
     * Releases everything tied to the screen: the picker cache, pending handler work, the shared
     * popup, the event subscription, any running preview and the autosave timer. The draft is
     * cleared only after a save or an explicit discard.
     */
    @Override
    protected void onDestroy() {
        try {
            MediaPicker.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
            // removeCallbacksAndMessages(null) also drops the delayed keyboard runnables and the
            // 50 ms load.
            handler.removeCallbacksAndMessages(null);
        }

        if (jgDrawingBoardPopu != null && jgDrawingBoardPopu.isShowing()) {
            jgDrawingBoardPopu.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (ArwenScreenDeviceManager.getInstance().isConnect()) {
            screenExit(false);
        }
        if (normalExit) {
            SPUtils.put("diyJson", "");
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Hides the entry-animation frame and title image.
     */
    protected void inVisibleGreenFrame() {
        View content_frame = findViewById(R.id.content_frame);
        ImageView title_iv = findViewById(R.id.title_iv);
        content_frame.setVisibility(View.INVISIBLE);
        title_iv.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the frame and title image before the entry animation runs.
     */
    private void visibleGreenFrame() {
        View content_frame = findViewById(R.id.content_frame);
        ImageView title_iv = findViewById(R.id.title_iv);
        content_frame.setVisibility(View.VISIBLE);
        title_iv.setVisibility(View.VISIBLE);
    }

    /**
     * Handles crop, trim and picker results; a cancelled result just closes the panel. Re-crops
     * and trims return early. A picker result starts a crop or trim, then falls through to the
     * picture block, which returns when the intent has no pictureUrl extra. A REQ_CLIP_AVATAR
     * result falls through to that block directly and adds or replaces a picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if (jgDrawingBoardPopu.isShowing()) {
                jgDrawingBoardPopu.dismiss();
            }
            return;
        }
        MediaPicker.preload(this);
        if (requestCode == REQ_CLIP_ADDED_PIC) {// 编辑图片
            String pictureUrl = data.getStringExtra("pictureUrl");
            if (pictureUrl == null) return;
            Glide.with(this).asBitmap().load(pictureUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    drawing_broad.getselImageGroup().setBitmap(resource);
                    drawing_broad.getselImageGroup().setPicUrl(pictureUrl);
                    ImageGroup selImageGroup = drawing_broad.getselImageGroup();
                    // The frame or mask is re-applied to the new bitmap with its stored insets and
                    // size; border type 0 means a frame.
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

        if (requestCode == REQ_VIDEO_TRIMMER) {//贴视频
            String videoUrl = data.getStringExtra("videoUrl");
            String md5Pass = data.getStringExtra("md5Pass");
            // Thumbnail extraction runs on an io thread; the decal is added on the main thread in
            // onNext.
            Observable.create(new ObservableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(ObservableEmitter<Bitmap> emitter) {
                    LogUtil.e("subscribe~~~~~~~~~~~~");
                    emitter.onNext(getVideoThumbnail(videoUrl));
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Bitmap bitmap) {
                    // On old devices a replaced video keeps the decal's style and rule; on new
                    // devices it becomes a localVideo with an empty rule. A new video is added as
                    // a type 4 localVideo.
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
                    // The thumbnail of the decal just added or replaced is uploaded, so the saved
                    // component has a picture URL.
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

        if (requestCode == JGStringConfig.SELECT_RESULT_CODE) {
            List<MediaEntity> results = MediaPicker.obtainMediaResults(data);
            // Only the first picked item is used; every picker here requests one.
            if (results != null && results.size() > 0) {
                String path = results.get(0).getPath();
                // Old devices pick a crop mode from the album name and, for some albums, from the
                // selected slot; new devices use mode 0. Videos go to the trimmer.
                if (isPicture(path)) { // 图片
                    if (isOldArwen) {
                        if ("childrenAlbum".equals(diyChlidPage.getName())) {
                            AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), REQ_CLIP_AVATAR, 1);
                        } else if ("seaAlbum".equals(diyChlidPage.getName())) {
                            // Sea album: a square slot uses mode 2, any other slot mode 5.
                            if (drawing_broad.getselImageGroup().getBitmapWidht() == drawing_broad.getselImageGroup().getBitmapHight()) {
                                AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), REQ_CLIP_AVATAR, 2);
                            } else {
                                AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), REQ_CLIP_AVATAR, 5);
                            }
                        } else if ("woodAlbum".equals(diyChlidPage.getName())) {
                            // Wood album slots by name: a name containing 6 uses mode 2, one
                            // containing 1, 2 or 3 uses mode 5, others use mode 4. So photo_6
                            // gives 2, photo_2 gives 5 and photo_4 gives 4.
                            String name = drawing_broad.getselImageGroup().getName();
                            if (name.contains("6")) {
                                AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), REQ_CLIP_AVATAR, 2);
                            } else if (name.contains("1") || name.contains("2") || name.contains("3")) {
                                AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), REQ_CLIP_AVATAR, 5);
                            } else {
                                AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), REQ_CLIP_AVATAR, 4);
                            }
                        } else if ("artAlbum".equals(diyChlidPage.getName())) {
                            AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), REQ_CLIP_AVATAR, 5);
                        } else if ("fullscreen".equals(diyChlidPage.getName())) {
                            AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), REQ_CLIP_AVATAR, 6);
                        }
                    } else {
                        AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, Uri.parse(path), REQ_CLIP_AVATAR, 0);
                    }
                } else {// 视频
                    VideoTrimmerActivity.launcher(JGDrawingBoardActivity.this, path, REQ_VIDEO_TRIMMER);
                }
            }
        } else if (requestCode != REQ_CLIP_AVATAR) {
            return;
        }

        // 贴图片
        String pictureUrl = data.getStringExtra("pictureUrl");
        if (pictureUrl == null) return;
        Glide.with(this).asBitmap().load(pictureUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Replacing on old devices keeps the slot size: the new picture is resized to the
                // current bitmap's dimensions and only the bitmap and URL are swapped. New devices
                // replace it as a localPhoto with an empty rule. Otherwise the picture is added as
                // a type 3 localPhoto.
                if (replaceing) {
                    if (isOldArwen) {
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

    /**
     * Classifies by file extension. Only a MIME type containing video returns false, so unknown
     * extensions and paths without a dot count as pictures. Example: a.mp4 maps to video/mp4 and
     * returns false.
     */
    protected boolean isPicture(String path) {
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
        // Extracts a frame with MediaMetadataRetriever; the header-map form of setDataSource
        // accepts network URLs as well as paths. An IllegalArgumentException yields null, and the
        // retriever is released in every case.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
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
        // Enters edit mode. A page passed in without a positive id plays the fade animation and
        // becomes editable when it ends. Otherwise editing starts at once and the frame is made
        // transparent, and a blank page opens the resource panel after 1 s via message 1. In both
        // cases the title becomes editable and the autosave timer starts.
        if (!TextUtils.isEmpty(from)) {
            // Event 1039 reports the template id when the launch named an origin.
            JGEventManager.setSendUserEvent1039("" + passTemplateId);
        }

        ImageView title_iv = findViewById(R.id.title_iv);
        ImageView content_frame = findViewById(R.id.content_frame);
        visibleGreenFrame();
        if (diyChlidPage != null && childPageId <= 0) {
            playAnimation(title_iv, false);
            playAnimation(content_frame, true);
        } else {
            drawing_broad.setHasTouch(true);
            title_iv.setAlpha(0);
            content_frame.setAlpha(0);
            isEdit = true;
            if (diyChlidPage == null) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
        title_edt.setFocusableInTouchMode(true);
        title_edt.setFocusable(true);
        creatTask();
    }

    /**
     * 进场透明动画
     */
    protected void playAnimation(ImageView imageView, boolean hideImageView) {
        // Fades the view from 0 to 1 to 0 over 1000 ms and repeats once, about 2 s in total. When
        // it ends, editing is enabled and, for a new page whose components have all loaded, the
        // top decal is selected. The caller uses it only when diyChlidPage is set.
        if (imageView == null) return;
        ObjectAnimator key = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f, 0f);
        key.setDuration(1000);
        key.setRepeatCount(1);
        key.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isEdit = true;
                drawing_broad.setHasTouch(true);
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


    /**
     * Downloads the resource catalogue and sorts each group's components into the per-type lists.
     * It keeps components whose inclusive version range contains the device's ext version: with
     * min 3 and max 5, version 5 is kept and 6 dropped. The lists are appended to, not cleared;
     * onCreate calls this once.
     */
    private void getAssembly() {
        JGHttpRequest.getInstance().requestGet(JGNetAddress.HOST_COMPONENT_LIST, null, new JGHttpRequest.RequestJsonCallback() {
            @Override
            public void onSuccess(String oriResult, JSONObject respObj) {
                if (respObj.has("data")) {
                    Gson gson = new Gson();
                    try {
                        int arwenVersionCode = JGArwenManager.getInstance().getExtVersionCode();
                        assemblyBeans = gson.fromJson(respObj.getJSONArray("data").toString(), new TypeToken<List<AssemblyBean>>() {
                        }.getType());
                        for (AssemblyBean bean : assemblyBeans) {
                            switch (bean.getType()) {
                                case 1:
                                    for (AssemblyComponentBean component : bean.getComponentList()) {
                                        //如果与arwen版本符合，则添加组件到对应列表
                                        if (component.getArwenMinVerCode() <= arwenVersionCode && arwenVersionCode <= component.getArwenMaxVerCode()) {
                                            weatherBeans.add(component);
                                        }
                                    }
                                    break;
                                case 2:
                                    for (AssemblyComponentBean component : bean.getComponentList()) {
                                        if (component.getArwenMinVerCode() <= arwenVersionCode && arwenVersionCode <= component.getArwenMaxVerCode()) {
                                            clockBeans.add(component);
                                        }
                                    }
                                    break;
                                case 3:
                                    for (AssemblyComponentBean component : bean.getComponentList()) {
                                        if (component.getArwenMinVerCode() <= arwenVersionCode && arwenVersionCode <= component.getArwenMaxVerCode()) {
                                            picBeans.add(component);
                                        }
                                    }
                                    break;
                                case 4:
                                    for (AssemblyComponentBean component : bean.getComponentList()) {
                                        if (component.getArwenMinVerCode() <= arwenVersionCode && arwenVersionCode <= component.getArwenMaxVerCode()) {
                                            videoBeans.add(component);
                                        }
                                    }
                                    break;
                                case 5:
                                    for (AssemblyComponentBean component : bean.getComponentList()) {
                                        if (component.getArwenMinVerCode() <= arwenVersionCode && arwenVersionCode <= component.getArwenMaxVerCode()) {
                                            effectsBeans.add(component);
                                        }
                                    }
                                    break;
                                case 6:
                                    for (AssemblyComponentBean component : bean.getComponentList()) {
                                        if (component.getArwenMinVerCode() <= arwenVersionCode && arwenVersionCode <= component.getArwenMaxVerCode()) {
                                            stickerBeans.add(component);
                                        }
                                    }
                                    break;
                                case 7:
                                    for (AssemblyComponentBean component : bean.getComponentList()) {
                                        if (component.getArwenMinVerCode() <= arwenVersionCode && arwenVersionCode <= component.getArwenMaxVerCode()) {
                                            artBeans.add(component);
                                        }
                                    }
                                    break;
                                case 8:
                                    for (AssemblyComponentBean component : bean.getComponentList()) {
                                        if (component.getArwenMinVerCode() <= arwenVersionCode && arwenVersionCode <= component.getArwenMaxVerCode()) {
                                            musicBeans.add(component);
                                        }
                                    }
                                    break;
                                case 9:
                                    for (AssemblyComponentBean component : bean.getComponentList()) {
                                        if (component.getArwenMinVerCode() <= arwenVersionCode && arwenVersionCode <= component.getArwenMaxVerCode()) {
                                            otherBeans.add(component);
                                        }
                                    }
                                    break;
                                case 1001:
                                    for (AssemblyComponentBean component : bean.getComponentList()) {
                                        if (component.getArwenMinVerCode() <= arwenVersionCode && arwenVersionCode <= component.getArwenMaxVerCode()) {
                                            frameBeans.add(component);
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }

                        }
                        // If a blank page's resource panel may already be open, its grids are
                        // refreshed on the UI thread with the weather and clock lists.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isEdit&&diyChlidPage==null&&weatherAdapter != null &&clockAdapter != null) {
                                    weatherAdapter.setDatas(weatherBeans,1);
                                    weatherAdapter.notifyDataSetChanged();
                                    clockAdapter.setDatas(clockBeans,2);
                                    clockAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errString, JGHttpRequest.FailMessage msg) {
            }
        });
    }
    //输入框不允许输入特殊字符
    private boolean isValidString(String str) {
        // Accepts only ASCII letters, digits and CJK characters U+4E00 to U+9FA5. Everything else
        // is removed, and the result must equal the input: "a" passes, while a space or "é" fails.
        // A regex error returns false.
        try {
            String regTemp = "[^a-zA-Z0-9\u4E00-\u9FA5]";
            Pattern p = Pattern.compile(regTemp);
            Matcher m = p.matcher(str);
            String strTemp = m.replaceAll("").trim();
            return strTemp.equals(str);
        } catch (Exception e) {
            return false;
        }
    }

    //保存之前检查diy子页面数量，新建页面时最多9个
    private void saveAndProjection() {
        long diyId = JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY);
        int childNum = JGArwenManager.getInstance().getSuperwallNum(diyId);
        // Example: with 9 child pages a new page is refused, while saving an existing page with a
        // positive id proceeds.
        if (childNum >= 9 && !(diyChlidPage != null && diyChlidPage.getChildPageId() > 0)) {
            ToastUtils.showShort(getResources().getString(R.string.over_max_diy_num));
            return;
        }
        if (ImageUtil.isDestroy(this)){
            return;
        }
        // After a 2 s double-tap guard, this shows a loading dialog, rebuilds the page from the
        // board, and uploads two captures before the page is added or updated.
        long curTime = System.currentTimeMillis();
        //如果短时间内多次点击，则不往下执行
        if (coolSaveTime > 0 && curTime - coolSaveTime < 2000){
            return;
        }
        coolSaveTime = System.currentTimeMillis();
        JGInforTips.getInstance().showLoading(this, JGNetGlobal.getApplicationContext().getString(R.string.syncing), false);
        // The selection is cleared before the board is captured.
        drawing_broad.setSelImage(-1);
        if (diyChlidPage == null) {
            diyChlidPage = new DiyChlidPage();
            diyChlidPage.setName("\u7a7a\u767d\u6a21\u677f");
        }
        List<ArwenComponent> arwenComponentList = new ArrayList<>();
        for (int i = 0; i < drawing_broad.getmDecalImageGroupList().size(); i++) {
            arwenComponentList.add(imageGroupToComponent(drawing_broad.getmDecalImageGroupList().get(i)));
        }
        diyChlidPage.setComponents(arwenComponentList);
        if (TextUtils.isEmpty(title_edt.getText().toString().trim())) {
            // An empty or blank title gets a generated default name.
            title_edt.setText(JGArwenManager.getInstance().getDiyNewName());
        }
        diyChlidPage.setTitle(title_edt.getText().toString());
        diyChlidPage.setEdited(true);//标记为编辑过
        // Two captures: RGB_565 for the thumbnail upload and ARGB_8888 for the preview URL.
        Bitmap bitmap = ViewUtil.getViewGroupBitmapNoBg(drawing_broad, Bitmap.Config.RGB_565);
        Bitmap bitmapOri = ViewUtil.getViewGroupBitmapNoBg(drawing_broad, Bitmap.Config.ARGB_8888);
        String oosUrl = JGNetAddress.HOST_GET_ARWEN_OSS+ "picture";
        OOSUpload uploadManager = new OOSUpload();
        // The first upload's URL becomes the rounded thumbnail, and the second upload starts only
        // after the first succeeds.
        uploadManager.uploadData(getApplicationContext(), bitMap2Byte(bitmap), oosUrl, "jmgoapp/wall/diy/picture/", false, new OOSUpload.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                JGDebugManager.getInstance().debugFlutterMsg("bitmapBlack=" + url);
                // The thumbnail URL gets a processing query asking for a fixed 306 by 172 PNG with
                // 24 px rounded corners.
                String roundThum = url + "?x-oss-process=image/resize,m_fixed,h_172,w_306/rounded-corners,r_24" + "/format,png";
                diyChlidPage.setRoundThum(roundThum);
                new OOSUpload().uploadData(getApplicationContext(), bitMap2Byte(bitmapOri), oosUrl, "jmgoapp/wall/diy/picture/", false, new OOSUpload.UploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        JGDebugManager.getInstance().debugFlutterMsg("bitmap=" + url);
                        JGInforTips.getInstance().dismissLoading();
                        // A running preview is ended with the saved flag set.
                        if (ArwenScreenDeviceManager.getInstance().isConnect()) {
                            screenExit(true);
                        }
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                diyChlidPage.setPreUrl(url);
                                long diyId = JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY);
                                // An id of 0 or less adds a new page; otherwise the page is
                                // updated. Event 1044 is told which case applied.
                                if (diyChlidPage.getChildPageId() <= 0) {
                                    JGArwenManager.getInstance().addChildPage(diyChlidPage, diyId, true);
                                    sendEvent1044(false);
                                } else {
                                    JGArwenManager.getInstance().updateChildPage(diyChlidPage, (int) (diyId), true);
                                    sendEvent1044(true);
                                }
                                // Marks a normal exit so onDestroy clears the draft.
                                normalExit = true;
                                openSaveFlutter();
                                JGInforTips.getInstance().dismissLoading();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String str) {
                        // If either upload fails, the screen closes without saving; normalExit
                        // stays false, so the draft remains.
                        JGInforTips.getInstance().dismissLoading();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(String str) {
                JGInforTips.getInstance().dismissLoading();
                finish();
            }
        });
    }

    /**
     * Opens the Flutter save page on a cached engine, passing the page JSON and a source tag: the
     * fixed local tag for local edits, otherwise sourceName, or arwenPage when that is empty. The
     * engine outlives the activity, and NEW_TASK is set.
     */
    private void openSaveFlutter() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("templateData", GsonUtils.toJson(diyChlidPage));
        if(isLocalEdit){
            params.put("source", "guoyou");
        }else {
            if ("".equals(sourceName)){
                params.put("source", "arwenPage");
            }else {
                params.put("source", sourceName);
            }
        }

        FlutterBoostActivity.CachedEngineIntentBuilder builder = new FlutterBoostActivity.CachedEngineIntentBuilder(DiyFlutterBoostActivity.class)
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                .destroyEngineWithActivity(false)
                .url("templateSavePage")
                .urlParams(params);
        Intent intent = builder.build(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Encodes the bitmap as PNG; PNG ignores the quality argument.
     */
    protected byte[] bitMap2Byte(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }


    //根据选中组件类型显示相应控制条
    private void showBtn(int type) {
        // Shows the controller bar with the tools that apply to the selected type. Old devices
        // offer only replace, and only for decals whose name contains photo or full_screen. New
        // devices follow the table below; an unknown type leaves the buttons as they were.
        ll_controller.setVisibility(View.VISIBLE);
        if (isOldArwen) {
            if (drawing_broad.getselImageGroup().getName().contains("photo") || drawing_broad.getselImageGroup().getName().contains("full_screen")) {
                ll_replace.setVisibility(View.VISIBLE);
            } else {
                ll_replace.setVisibility(View.GONE);
            }
            ll_copy.setVisibility(View.GONE);
            ll_cut.setVisibility(View.GONE);
            ll_city.setVisibility(View.GONE);
            ll_frame.setVisibility(View.GONE);
            ll_alpha.setVisibility(View.GONE);
            ll_content.setVisibility(View.GONE);
            ll_style.setVisibility(View.GONE);
            ll_typesetting.setVisibility(View.GONE);
        } else {
            // Weather adds a city picker; pictures get copy, crop, frame and alpha; video and art
            // get frame and alpha; stickers get alpha only; effects get nothing; text gets only
            // its three tabs.
            switch (type) {
                case 1://天气
                    ll_replace.setVisibility(View.VISIBLE);
                    ll_copy.setVisibility(View.GONE);
                    ll_cut.setVisibility(View.GONE);
                    ll_city.setVisibility(View.VISIBLE);
                    ll_frame.setVisibility(View.GONE);
                    ll_alpha.setVisibility(View.GONE);
                    ll_content.setVisibility(View.GONE);
                    ll_style.setVisibility(View.GONE);
                    ll_typesetting.setVisibility(View.GONE);
                    break;
                case 2://时钟
                case 8://音乐
                case 9://其他
                    ll_replace.setVisibility(View.VISIBLE);
                    ll_copy.setVisibility(View.GONE);
                    ll_cut.setVisibility(View.GONE);
                    ll_city.setVisibility(View.GONE);
                    ll_frame.setVisibility(View.GONE);
                    ll_alpha.setVisibility(View.GONE);
                    ll_content.setVisibility(View.GONE);
                    ll_style.setVisibility(View.GONE);
                    ll_typesetting.setVisibility(View.GONE);
                    break;
                case 3://图片
                    ll_replace.setVisibility(View.VISIBLE);
                    ll_copy.setVisibility(View.VISIBLE);
                    ll_cut.setVisibility(View.VISIBLE);
                    ll_city.setVisibility(View.GONE);
                    ll_frame.setVisibility(View.VISIBLE);
                    ll_alpha.setVisibility(View.VISIBLE);
                    ll_content.setVisibility(View.GONE);
                    ll_style.setVisibility(View.GONE);
                    ll_typesetting.setVisibility(View.GONE);
                    break;
                case 4://视频
                case 7://艺术
                    ll_replace.setVisibility(View.VISIBLE);
                    ll_copy.setVisibility(View.GONE);
                    ll_cut.setVisibility(View.GONE);
                    ll_city.setVisibility(View.GONE);
                    ll_frame.setVisibility(View.VISIBLE);
                    ll_alpha.setVisibility(View.VISIBLE);
                    ll_content.setVisibility(View.GONE);
                    ll_style.setVisibility(View.GONE);
                    ll_typesetting.setVisibility(View.GONE);
                    break;
                case 5://特效
                    ll_replace.setVisibility(View.GONE);
                    ll_copy.setVisibility(View.GONE);
                    ll_cut.setVisibility(View.GONE);
                    ll_city.setVisibility(View.GONE);
                    ll_frame.setVisibility(View.GONE);
                    ll_alpha.setVisibility(View.GONE);
                    ll_content.setVisibility(View.GONE);
                    ll_style.setVisibility(View.GONE);
                    ll_typesetting.setVisibility(View.GONE);
                    break;
                case 6://贴纸
                    ll_replace.setVisibility(View.GONE);
                    ll_copy.setVisibility(View.GONE);
                    ll_cut.setVisibility(View.GONE);
                    ll_city.setVisibility(View.GONE);
                    ll_frame.setVisibility(View.GONE);
                    ll_alpha.setVisibility(View.VISIBLE);
                    ll_content.setVisibility(View.GONE);
                    ll_style.setVisibility(View.GONE);
                    ll_typesetting.setVisibility(View.GONE);
                    break;
                case 888://只显示内容/样式/排版
                    ll_replace.setVisibility(View.GONE);
                    ll_copy.setVisibility(View.GONE);
                    ll_cut.setVisibility(View.GONE);
                    ll_city.setVisibility(View.GONE);
                    ll_frame.setVisibility(View.GONE);
                    ll_alpha.setVisibility(View.GONE);
                    ll_content.setVisibility(View.VISIBLE);
                    ll_style.setVisibility(View.VISIBLE);
                    ll_typesetting.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Clears the selection on the board and the strip and hides the controller bar.
     */
    private void clearSel() {
        drawing_broad.setSelImage(-1);
        ll_controller.setVisibility(View.GONE);
        adapter.setSelIndex(-1);
    }

    /**
     * Restores a loaded decal's transform from page units. Scale is divided by proportion and
     * raised so neither side is below 100 px. The scale alone is set first so getCenterPoint sees
     * the scaled size. The decal is then rotated about that centre and moved so the centre lands
     * at x and y divided by proportion, matching how imageGroupToComponent saves centres.
     */
    private void fillData(ArwenComponent component, ImageGroup group) {
        group.setZ(component.getZ());
        Matrix matrix = new Matrix();
        float scaleX = component.getScaleX() / proportion;
        // Example: an 80 px wide bitmap with stored scaleX 1.778 and proportion 1.778 would be 80
        // px wide, so scaleX becomes 100 / 80 = 1.25.
        if (group.getBitmapWidht() * component.getScaleX() / proportion < 100) {//宽高最小不能小于100
            scaleX = 100.0f / group.getBitmapWidht();
        }
        float scaleY = component.getScaleY() / proportion;
        if (group.getBitmapHight() * component.getScaleY() / proportion < 100) {
            scaleY = 100.0f / group.getBitmapHight();
        }
        matrix.postScale(scaleX, scaleY); //缩放
        group.matrix.set(matrix);
        PointF pointF = drawing_broad.getCenterPoint(group);//获取中心点
        matrix.postRotate(component.getRotate(), pointF.x, pointF.y);
        matrix.postTranslate(component.getX() / proportion - pointF.x, component.getY() / proportion - pointF.y);
        group.setmDegree(component.getRotate());
        // Opacity 0 leaves the decal's existing alpha, so a stored 0 is not applied.
        if (component.getOpacity() != 0) {
            group.setmAlpha((int) (component.getOpacity() * 255));
        }
        group.matrix.set(matrix);

        drawing_broad.invalidate();
    }


    /**
     * 设置边框
     */
    private void setFrame(ImageGroup imageGroup, String url, String borderType, int top, int bottom, int left, int right) {
        // Loads a border image and applies it to the group as a frame with the given style and
        // four insets, unless the activity is already finishing.
        if (ImageUtil.isDestroy(JGDrawingBoardActivity.this)) {
            return;
        }
        Glide.with(this).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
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

        // Loads a mask image and applies it to the group, unless the activity is finishing.
        try {
            if (ImageUtil.isDestroy(JGDrawingBoardActivity.this)) {
                return;
            }
            Glide.with(this).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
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
     * Children-album legacy page. On old devices each photo, star, clock and text slot becomes a
     * decal, from its own media or a fixed decoration image sized for the slot. On new devices the
     * media are moved into the bundled template and loaded through newData.
     */
    private void oldChildren() {
        if (isOldArwen) {
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().contains("photo")) {

                    // Photo slots are 411 by 411. A slot with a video shows its thumbnail under a
                    // fixed mask shape and uploads the thumbnail.
                    if (component.getVideoUrls().size() == 0) {
                        Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                DiyAddBean addBean = new DiyAddBean();
                                addBean.setBitmap(drawing_broad.setImgSize(resource, 411f, 411f));
                                addBean.setPicurl(component.getPhotoUrls().get(0));
                                addBean.setVideourl(null);
                                addBean.setType(0);
                                addBean.setStyle(component.getStyle());
                                addBean.setExt(null);
                                addBean.setAssemblyComponentData(null);
                                drawing_broad.addDecal(addBean);
                                ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                imageGroup.setName(component.getName());
                                fillData(component, imageGroup);

                                // The album has 12 decals; selection is cleared once all of them
                                // are on the board.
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
                                        setMask(imageGroup, url, borderType);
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
                // Star, clock and text slots are decorations: a fixed image is drawn at the slot's
                // size (260 by 260, 253 by 168, 283 by 153) and placed with the stored transform.
                if (component.getName().contains("star")) {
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
            DiyChlidPage newDiyChlidPage = gson.fromJson(json, DiyChlidPage.class);


            // Template slots: photo_1 to photo_3 go to components 10 to 12 as pictures. photo_4
            // goes to component 0 as a video when it has a video URL, otherwise as a picture.
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                ArwenComponent component = diyChlidPage.getComponents().get(i);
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
                    if (component.getVideoUrls() != null && component.getVideoUrls().size() > 0) {
                        newDiyChlidPage.getComponents().get(0).setType(4);
                    } else {
                        newDiyChlidPage.getComponents().get(0).setType(3);
                    }
                }
            }

            // The remaining template slots are retyped: 1 to 7 as effects (5), 8 as a sticker (6),
            // 9 as a clock (2).
            newDiyChlidPage.getComponents().get(1).setType(5);
            newDiyChlidPage.getComponents().get(2).setType(5);
            newDiyChlidPage.getComponents().get(3).setType(5);
            newDiyChlidPage.getComponents().get(4).setType(5);
            newDiyChlidPage.getComponents().get(5).setType(5);
            newDiyChlidPage.getComponents().get(6).setType(5);
            newDiyChlidPage.getComponents().get(7).setType(5);
            newDiyChlidPage.getComponents().get(8).setType(6);
            newDiyChlidPage.getComponents().get(9).setType(2);

            // The original id is kept, so saving updates the same page.
            newDiyChlidPage.setChildPageId(diyChlidPage.getChildPageId());
            diyChlidPage = newDiyChlidPage;
            newData();

        }

    }

    /**
     * Sea-album legacy page. On old devices photo_2 becomes a 614 by 809 decal and the other
     * photos 450 by 450, each with a frame of 82 px insets. A video slot becomes a 614 by 809 type
     * 4 decal with a 24 px frame and an uploaded thumbnail, and selection clears at 5 decals. New
     * devices map photo_1 to photo_5 into template components 1, 0, 2, 3 and 4.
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
                                setFrame(imageGroup, url, borderType, 82, 82, 82, 82);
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


    /**
     * Art-album legacy page. Old devices add each photo or video slot at 476 by 606 (half of 952
     * by 1212) with a 58 px frame and clear selection at 3 decals. New devices map photo_1 to
     * template component 1, photo_2 to component 0 as a picture or video, and photo_3 to component
     * 2.
     */
    private void oldArt() {
        if (isOldArwen) {
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                final ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().contains("photo")) {
                    if (component.getVideoUrls().size() == 0) {

                        Glide.with(this).asBitmap().load(component.getPhotoUrls().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                DiyAddBean diyAddBean = new DiyAddBean();
                                diyAddBean.setBitmap(drawing_broad.setImgSize(resource, 952 * 0.5f, 1212 * 0.5f));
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
                                setFrame(imageGroup, "https://cdn.example/app/wall/diy/picture/B0984206-8DCB-4FE7-8AC4-03BD00343C25.png", "border_1", 58, 58, 58, 58);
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
            DiyChlidPage tmpDiyChlidPage = new Gson().fromJson(json, DiyChlidPage.class);
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                final ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().equals("photo_1")) {
                    tmpDiyChlidPage.getComponents().get(1).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(1).setType(3);
                } else if (component.getName().equals("photo_2")) {
                    tmpDiyChlidPage.getComponents().get(0).setPhotoUrls(component.getPhotoUrls());
                    tmpDiyChlidPage.getComponents().get(0).setVideoUrls(component.getVideoUrls());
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
            newData();
        }
    }

    /**
     * Wood-album legacy page. Old devices draw the clock slot as a fixed 452 by 547 image and
     * photos at 335 by 462 with a 72 px frame, clearing selection at 8 decals. New devices map
     * photo_1 to template component 0 as a picture or video, and photo_2 to photo_7 to components
     * 2 to 7.
     */
    private void oldWood() {
        if (isOldArwen) {
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                final ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().contains("clock")) {
                    Glide.with(this).asBitmap().load("https://cdn.example/app/wall/diy/picture/0592C59E-6175-4D40-BE9D-7AD9009F0E69.png").diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            DiyAddBean diyAddBean = new DiyAddBean();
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
            DiyChlidPage tmpDiyChlidPage = new Gson().fromJson(json, DiyChlidPage.class);
            for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
                final ArwenComponent component = diyChlidPage.getComponents().get(i);
                if (component.getName().equals("photo_1")) {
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
            // Component 1 of the template becomes the clock slot.
            tmpDiyChlidPage.getComponents().get(1).setType(2);
            tmpDiyChlidPage.setChildPageId(diyChlidPage.getChildPageId());
            diyChlidPage = tmpDiyChlidPage;
            newData();
        }


    }

    /**
     * Full-screen legacy page: every component becomes a decal at its bitmap's own size before
     * fillData. New devices retype them as localPhoto (3) or localVideo (4). Old devices keep type
     * 0 with the full_screen style and the slot name, which showBtn uses to offer replace.
     * Selection is cleared after each decal.
     */
    private void oldFull() {
        if (!isOldArwen) {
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
                            diyAddBean.setType(3);
                            diyAddBean.setStyle("localPhoto");
                            diyAddBean.setExt(null);
                            diyAddBean.setAssemblyComponentData(null);
                            drawing_broad.addDecal(diyAddBean);
                            ImageGroup imageGroup = drawing_broad.getselImageGroup();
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


    /**
     * Confirms deletion. Confirming deletes this child page from the DIY page and closes the
     * screen; cancelling does nothing.
     */
    protected void showDelDialog() {
        DialogUtil dialogUtil = new DialogUtil(this, R.style.DialogTheme);
        dialogUtil.setMessage(getResources().getString(R.string.del_mana_tips));
        dialogUtil.setLeft_btn(getResources().getString(R.string.cancel));
        dialogUtil.setRight_btn(getResources().getString(R.string.delete_tv));
        dialogUtil.setRight_btnColor(R.color.del_text_color);
        dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
            @Override
            public void leftBtnClick() {

            }

            @Override
            public void rightBtnClick() {
                JGArwenManager.getInstance().deleteChildPage(childPageId, JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY));
                finish();
            }
        });
        dialogUtil.show();
    }

    /**
     * Downloads provinces and cities. On code 0 it rebuilds arwenAddressBeanList with one entry
     * per province that has a citys array, each city carrying its name, province and city_id. A
     * null data field leaves the list unchanged.
     */
    private void getAddressCity() {
        JGHttpRequest.getInstance().cancelTag("getAddressCity");
        String url = JGNetAddress.HOST_ADDRESS_CITY;
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        if (object.isNull("data")) {
                            return;
                        }
                        JSONArray array = object.getJSONArray("data");
                        arwenAddressBeanList.clear();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject jsonObject = array.getJSONObject(j);
                            String province = "";
                            if (!jsonObject.isNull("province")) {
                                province = jsonObject.getString("province");
                                JGDrawingBoardActivity.this.province.add(province);
                            }
                            if (!jsonObject.isNull("citys")) {
                                JSONArray arrayInit = jsonObject.getJSONArray("citys");
                                List<Citys> citysList = new ArrayList<>();
                                for (int i = 0; i < arrayInit.length(); i++) {
                                    JSONObject object1 = arrayInit.getJSONObject(i);
                                    Citys citys = new Citys();
                                    if (!object1.isNull("city")) {
                                        citys.setCity(object1.getString("city"));
                                    }
                                    if (!object1.isNull("province")) {
                                        citys.setProvince(object1.getString("province"));
                                    }
                                    if (!object1.isNull("city_id")) {
                                        citys.setCity_id(object1.getInt("city_id"));
                                    }
                                    citysList.add(citys);
                                }
                                ArwenAddressBean arwenAddressBean = new ArwenAddressBean();
                                arwenAddressBean.setProvince(province);
                                arwenAddressBean.setCitys(citysList);
                                arwenAddressBeanList.add(arwenAddressBean);
                            }

                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage error) {

            }
        });
    }

    /**
     * Weather city picker. With no city list yet, it starts a download and returns, so a later tap
     * shows the picker. Confirming maps the province and city names to a city_id, stores it on the
     * selected decal and sends an update when connected. The picker opens on the decal's current
     * city when it has one.
     */
    public void setAddress() {
        if (arwenAddressBeanList.size() <= 0) {
            getAddressCity();
            return;
        }
        DiyAddressArwenPopup diyAddressArwenPopup = new DiyAddressArwenPopup(this);
        diyAddressArwenPopup.setData(arwenAddressBeanList);
        diyAddressArwenPopup.setOnConfirm(new DiyAddressArwenPopup.OnConfirm() {
            @Override
            public void confirm(String province, String city) {
                for (int i = 0; i < arwenAddressBeanList.size(); i++) {
                    if (province.equals(arwenAddressBeanList.get(i).getProvince())) {
                        for (int j = 0; j < arwenAddressBeanList.get(i).getCitys().size(); j++) {
                            if (city.equals(arwenAddressBeanList.get(i).getCitys().get(j).getCity())) {
                                int cityId = arwenAddressBeanList.get(i).getCitys().get(j).getCity_id();
                                ImageGroup imageGroup = drawing_broad.getselImageGroup();
                                if (imageGroup != null) {
                                    imageGroup.setCityId(cityId);
                                }
                                if (ArwenScreenDeviceManager.getInstance().isConnect()) {
                                    ArwenComponent arwenComponent = imageGroupToComponent(imageGroup);
                                    DiyChlidPage diyChlidPage = new DiyChlidPage();
                                    List<ArwenComponent> arwenComponentList = new ArrayList<>();
                                    arwenComponentList.add(arwenComponent);
                                    diyChlidPage.setComponents(arwenComponentList);
                                    ArwenScreenMsgManager.getInstance().sendUpateViewMsg(diyChlidPage);
                                }
                            }
                        }
                    }
                }
            }
        });
        if (drawing_broad.getselImageGroup() != null && drawing_broad.getselImageGroup().getCityId() != 0) {
            for (ArwenAddressBean arwenAddressBean : arwenAddressBeanList
            ) {
                for (Citys citys : arwenAddressBean.getCitys()
                ) {
                    if (citys.getCity_id() == drawing_broad.getselImageGroup().getCityId()) {
                        diyAddressArwenPopup.setSelecte(citys.getProvince(), citys.getCity());
                    }
                }
            }
        }
        diyAddressArwenPopup.showAtLocation(ll_city, Gravity.CENTER, 0, 0);
    }

    /**
     * True when exactly 9 picture or video decals exist. The add paths check it before adding,
     * which keeps the count at 9 or fewer through them.
     */
    private boolean checkPicAndVideo() {
        int count = 0;
        for (ImageGroup mDecalImageGroup : drawing_broad.getmDecalImageGroupList()) {
            if (3 == mDecalImageGroup.getType() || JGStringConfig.isVideoType(mDecalImageGroup.getType())) {
                count++;
            }
        }
        if (count == 9) {
            return true;
        }
        return false;
    }

    /**
     * A page is legacy when any component has type 0; an empty or missing list counts as new.
     */
    private boolean checkData(DiyChlidPage diyChlidPage) {
        if (diyChlidPage.getComponents() == null || diyChlidPage.getComponents().size() == 0) {
            return false;
        }
        for (ArwenComponent component : diyChlidPage.getComponents()) {
            if (0 == component.getType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts a decal to a saved component. The bitmap corners are mapped through the matrix; the
     * top edge gives the width and the right edge the height, so rotation does not change them.
     * Scale is mapped size over stored bitmap size, times proportion. Position is the centre times
     * proportion, z is the board index, and opacity is alpha over 255.
     */
    private ArwenComponent imageGroupToComponent(ImageGroup imageGroup) {
        ArwenComponent arwenComponent = new ArwenComponent();
        List<String> photoUrls = new ArrayList<>();
        if (imageGroup.getPicUrl() != null) {
            photoUrls.add(imageGroup.getPicUrl());
        }
        List<String> videoUrls = new ArrayList<>();
        if (imageGroup.getViodeUrl() != null) {
            videoUrls.add(imageGroup.getViodeUrl());
        }

        List<String> videoMd5List = new ArrayList<>();
        if (imageGroup.getMd5Value() != null) {
            videoMd5List.add(imageGroup.getMd5Value());
        }

        float[] dst = new float[8];
        float[] src = new float[8];
        src[0] = 0;
        src[1] = 0;
        src[2] = imageGroup.bitmap.getWidth();
        src[3] = 0;
        src[4] = 0;
        src[5] = imageGroup.bitmap.getHeight();
        src[6] = imageGroup.bitmap.getWidth();
        src[7] = imageGroup.bitmap.getHeight();

        imageGroup.matrix.mapPoints(dst, src);
        // Example: a 200 by 100 bitmap scaled 1.5 and rotated 30° maps to edges of 300 and 150.
        // With a stored bitmap size of 200 by 100, that gives scale 1.5, saved as about 2.667 with
        // proportion 1.778. The int casts truncate, so 299.9 becomes 299.
        int width = (int) drawing_broad.getDistance(dst[0], dst[1], dst[2], dst[3]);
        int hight = (int) drawing_broad.getDistance(dst[2], dst[3], dst[6], dst[7]);
        float scaleX = (float) width / (float) imageGroup.getBitmapWidht();
        float scaleY = (float) hight / (float) imageGroup.getBitmapHight();
        arwenComponent.setStyle(imageGroup.style);
        arwenComponent.setCityId(imageGroup.cityId);
        arwenComponent.setType(imageGroup.type);
        arwenComponent.setPhotoUrls(photoUrls);
        arwenComponent.setVideoUrls(videoUrls);
        arwenComponent.setVideoMd5List(videoMd5List);
        arwenComponent.setManaId(imageGroup.getManaId());
        arwenComponent.setDiyRule(imageGroup.getDiyRule());
        // Text saves its on-screen size; other types save the stored bitmap size and rely on the
        // scale.
        if (imageGroup.getType() == 888) {
            arwenComponent.setWidth((float) width);
            arwenComponent.setHeight((float) hight);
        } else {
            arwenComponent.setWidth((float) imageGroup.bitmapWidht);
            arwenComponent.setHeight((float) imageGroup.bitmapHight);
        }

        PointF pointF = drawing_broad.getCenterPoint(imageGroup);
        arwenComponent.setX(pointF.x * proportion);
        arwenComponent.setY(pointF.y * proportion);
        arwenComponent.setZ(drawing_broad.getmDecalImageGroupList().indexOf(imageGroup));
        arwenComponent.setScaleX(scaleX * proportion);
        arwenComponent.setScaleY(scaleY * proportion);
        arwenComponent.setRotate(imageGroup.mDegree);
        // Example: alpha 255 saves 1.0, and alpha 128 about 0.502.
        arwenComponent.setOpacity((float) imageGroup.mAlpha / Float.valueOf(255));
        arwenComponent.setName(imageGroup.getName());
        ArwenComponentExt ext = imageGroup.getArwenComponentExt();
        // Text keeps its full ext. Weather gets an ext carrying its city id. Other types get an
        // ext only when a frame or mask is attached, holding its size, type, insets, URL and
        // style.
        if (imageGroup.getType() == 888) {
            arwenComponent.setExt(ext);
        } else if (imageGroup.getType() == 1) {
            if (ext == null) {
                ext = new ArwenComponentExt();
            }
            arwenComponent.setExt(ext);
            arwenComponent.setCityId(imageGroup.getCityId());
            arwenComponent.getExt().setCityId(imageGroup.getCityId());
        } else {
            if (imageGroup.getFrameBitmap() != null) {
                if (ext == null) {
                    ext = new ArwenComponentExt();
                }
                arwenComponent.setExt(ext);
                arwenComponent.getExt().setWidth(imageGroup.getFrameWidht());
                arwenComponent.getExt().setHeight(imageGroup.getFrameHight());
                arwenComponent.getExt().setBorderType(imageGroup.getFrameType());
                arwenComponent.getExt().setBorderLeft(imageGroup.getBorderLeft());
                arwenComponent.getExt().setBorderTop(imageGroup.getBorderTop());
                arwenComponent.getExt().setBorderRight(imageGroup.getBorderRight());
                arwenComponent.getExt().setBorderBottom(imageGroup.getBorderBottom());
                arwenComponent.getExt().setBorderUrl(imageGroup.getFrameUrl());
                arwenComponent.getExt().setStyle(imageGroup.getFrameStyle());

            }
        }
        return arwenComponent;
    }

    /**
     * In edit mode, asks whether to save: discard finishes and marks a normal exit, and save runs
     * saveAndProjection. In view mode it finishes as a normal exit. In the discard branch,
     * normalExit is set after finish(), which still reaches onDestroy because destruction happens
     * later.
     */
    protected void handleBackOnclick() {
        shutKeyBoard();
        if (isEdit) {
            DialogUtil dialogUtil = new DialogUtil(this, R.style.DialogTheme);
            dialogUtil.setMessage(getResources().getString(R.string.have_save_chang_content));
            dialogUtil.setLeft_btn(getResources().getString(R.string.unsave));
            dialogUtil.setRight_btn(getResources().getString(R.string.save));
            dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
                @Override
                public void leftBtnClick() {
                    finish();
                    normalExit = true;
                }

                @Override
                public void rightBtnClick() {
                    if (JGInforTips.getInstance().canRunArwen(JGDrawingBoardActivity.this, "", 0)) {
                        saveAndProjection();
                    }
                }
            });
            dialogUtil.show();
        } else {
            normalExit = true;
            finish();
        }
    }

    /**
     * Reacts to screen and network events on the main thread. A successful connection sends the
     * whole board as a start-preview and arms the 4 s timeout, unless the manager is retrying or a
     * preview is already running. Retry shows the reconnecting state, and errors and disconnects
     * return to idle unless retrying. Network loss shows state 4; preview start moves to state 1
     * and cancels the timeout.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData jgKongData) {
        String eventName = jgKongData.getEventName();
        if (eventName.equals(JGStringConfig.DEVICE_MSG_CONNECT_ARWENSCREEN)) {//socket连接成功发送
            if (ArwenScreenDeviceManager.getInstance().getConnectState() == ArwenScreenDeviceManager.ConnectState.RETRY_CONNECT) {
                return;
            }

            // Keeps one preview from being started twice.
            if (previewStutas == 1) { //防止预览过程多次发送
                return;
            }
            DiyChlidPage diyChlidPage = new DiyChlidPage();
            List<ArwenComponent> arwenComponentList = new ArrayList<>();
            for (ImageGroup imageGroup : drawing_broad.getmDecalImageGroupList()) {
                arwenComponentList.add(imageGroupToComponent(imageGroup));
            }
            diyChlidPage.setComponents(arwenComponentList);
            ArwenScreenMsgManager.getInstance().sendStartPreViewMsg(diyChlidPage);
            handler.sendEmptyMessageDelayed(2, 4000);
        } else if (eventName.equals(JGStringConfig.MSG_TYPE_RETRY_ARWENSCREEN)) {//重新连接中
            updatePreviewUI(2);
        } else if (JGStringConfig.MSG_TYPE_CONNECTERROR_ARWENSCREEN.equals(eventName)) {//连接失败
            if (ArwenScreenDeviceManager.getInstance().getConnectState() == ArwenScreenDeviceManager.ConnectState.RETRY_CONNECT) {
                return;
            }
            updatePreviewUI(0);
        } else if (JGStringConfig.MSG_TYPE_DISCONFIG_ARWENSCREEN.equals(eventName)) {//失去连接
            if (ArwenScreenDeviceManager.getInstance().getConnectState() == ArwenScreenDeviceManager.ConnectState.RETRY_CONNECT) {
                return;
            }
            ToastUtils.showShort(getResources().getString(R.string.exit_preview));
            updatePreviewUI(0);
        } else if (JGStringConfig.NET_CONNECT.equals(eventName)) { //网络变换时候UI，恢复开始状态
            updatePreviewUI(0);
        } else if (JGStringConfig.NET_DISCONNECT.equals(eventName)) { //网络变换时候UI
            updatePreviewUI(4);
        } else if (JGStringConfig.MSG_CONNECT_OVER_TIME.equals(eventName)) {//连接超时
            updatePreviewUI(0);
            ToastUtils.showShort(getResources().getString(R.string.exit_preview));
        } else if (JGStringConfig.MSG_SCREEN_START_SUC.equals(eventName)) { //预览开始
            updatePreviewUI(1);
            handler.removeMessages(2);
        }

    }

    /**
     * Autosave entry, run on the UI thread by the timer task.
     */
    private void timaTaskSave() {
        saveDiyToSp();
    }

    private void saveDiyToSp() {
        // Old-style pages, and pages only being viewed, are never autosaved. An empty board
        // yields null, so nothing is written and any previously saved draft stays.
        if (isOldArwen || !isEdit) {
            return;
        }
        // The draft is the page as the board stands now, stored as JSON under diyJson. The
        // templateId extra, when present, is stored next to it under diyTemplateId.
        DiyChlidPage diyChlidPage = getDiyChlidPage();
        if (diyChlidPage != null) {
            SPUtils.put("diyJson", new Gson().toJson(diyChlidPage));
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("templateId")) {
                    SPUtils.put("diyTemplateId", getIntent().getExtras().getString("templateId"));
                }
            }
        }
    }

    /**
     * Builds a fresh page from the board for the draft. Name, id and preview URL come from the
     * loaded page when there is one, components from every decal in board order, and the title
     * from the title field. An empty board returns null.
     */
    private DiyChlidPage getDiyChlidPage() {
        if (drawing_broad.getmDecalImageGroupList().size() == 0) {
            return null;
        }
        DiyChlidPage diyChlidPage = new DiyChlidPage();
        if (this.diyChlidPage != null) {
            diyChlidPage.setName(this.diyChlidPage.getName());
            diyChlidPage.setChildPageId(this.diyChlidPage.getChildPageId());
            diyChlidPage.setTitle(this.diyChlidPage.getTitle());
            diyChlidPage.setPreUrl(this.diyChlidPage.getPreUrl());
        }
        List<ArwenComponent> list = new ArrayList<>();
        for (int i = 0; i < drawing_broad.getmDecalImageGroupList().size(); i++) {
            list.add(imageGroupToComponent(drawing_broad.getmDecalImageGroupList().get(i)));
        }
        diyChlidPage.setComponents(list);
        diyChlidPage.setTitle(title_edt.getText().toString());
        return diyChlidPage;
    }

    /**
     * Starts autosave. Any previous timer is cancelled, and since a cancelled Timer cannot be
     * rescheduled, a new one is made. The task runs at once and then every taskSaveTime ms, and it
     * hops to the UI thread because it reads the board and views.
     */
    private void creatTask() {
        TimerTask timaTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> timaTaskSave());
            }
        };

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timaTask, 0, taskSaveTime);

    }

    /**
     * Uploads a decal's current bitmap as PNG. On success the returned URL becomes its picture
     * URL, and the board's change listener is called directly with assemblyUpdate, which sends the
     * update when connected, marks the page dirty and autosaves. A failed upload leaves the decal
     * unchanged.
     */
    private void uploadVideoBitmap(ImageGroup imageGroup) {
        String oosUrl = JGNetAddress.HOST_GET_ARWEN_OSS + "picture";
        OOSUpload oosUpload = new OOSUpload();
        oosUpload.uploadData(getApplicationContext(), bitMap2Byte(imageGroup.getBitmap()), oosUrl, "jmgoapp/wall/diy/picture/", false, new OOSUpload.UploadCallback() {
            @Override
            public void onSuccess(String imageUrl) {
                imageGroup.setPicUrl(imageUrl);
                drawing_broad.getAssemblyChangeLinstener().assemblyUpdate(imageGroup);
            }

            @Override
            public void onFailure(String error) {

            }
        });

    }

    /**
     * Reads an asset as text, joining lines without their terminators. A missing or unreadable
     * file returns whatever was read so far, possibly an empty string.
     */
    public String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = getAssets();
        //打开本地json文件并读取
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 预览按钮状态 0:初始 1:预览中 2:重新连接中 4:网络断开
     */
    private void updatePreviewUI(int stutas) {
        // Stores the state first so autoPreview and the event handler can check it. States 0 and 4
        // display the same way; 2 hides the icon and shows the spinner. Any other value changes
        // only the stored state.
        previewStutas = stutas;
        switch (stutas) {
            case 0:
                tv_preview.setText(R.string.preview);
                tv_preview.setCompoundDrawables(preview, null, null, null);
                tv_preview.setTextColor(getResources().getColor(R.color.white90));
                ll_preview.setBackground(getResources().getDrawable(R.drawable.white_strok_r15));
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                tv_preview.setText(R.string.previewing);
                tv_preview.setCompoundDrawables(previewingIcon, null, null, null);
                tv_preview.setTextColor(getResources().getColor(R.color.white90));
                ll_preview.setBackground(getResources().getDrawable(R.drawable.white_strok_r15));
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                tv_preview.setText(R.string.connect_retry);
                tv_preview.setCompoundDrawables(null, null, null, null);
                tv_preview.setTextColor(getResources().getColor(R.color.white90));
                ll_preview.setBackground(getResources().getDrawable(R.drawable.white_strok_r15));
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 4:
                tv_preview.setText(R.string.preview);
                tv_preview.setCompoundDrawables(preview, null, null, null);
                tv_preview.setTextColor(getResources().getColor(R.color.white90));
                ll_preview.setBackground(getResources().getDrawable(R.drawable.white_strok_r15));
                progressBar.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Override from the base class; it does nothing here, and network changes reach this screen
     * through onJGKongEventGet.
     */
    @Override
    public void wifiStateChange(boolean isConnected) {

    }

    /**
     * Closes the permission explanation whatever the outcome; after granting, the user taps the
     * pick slot again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JGInforTips.getInstance().disMissPermissionDescDialog();
    }

    /**
     * @Description: 获取数据上传服务器 （用户事件 1044）
     */
    private void sendEvent1044(boolean isTamp0) {
        // Reports the save. Event 1040 first gets the template id and whole seconds since
        // beginTime, so 95400 ms gives "95". For updates the template id is then blanked for event
        // 1044. Event 1044 receives a comma-joined list of decal styles, each followed by its
        // frame style, plus a per-type count summary and the decal count. An empty board sends
        // empty strings and 0.
        String templateId = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("templateId")) {
            templateId = getIntent().getExtras().getString("templateId");
        }
        JGEventManager.setSendUserEvent1040(templateId, (System.currentTimeMillis() - beginTime) / 1000 + "");


        if (isTamp0) {
            templateId = "";
        }

        String styleId = "";
        String elementNum = "";
        int weatherNum = 0;
        int timeNum = 0;
        int pictureNum = 0;
        int videoNum = 0;
        int effectNum = 0;
        int motieNum = 0;
        int paintingNum = 0;
        int musicNum = 0;
        int otherNum = 0;
        int wordNum = 0;
        List<ImageGroup> mDecalImageGroupList = drawing_broad.getmDecalImageGroupList();
        if (mDecalImageGroupList == null || mDecalImageGroupList.isEmpty()) {
            JGEventManager.setSendUserEvent1044(templateId, styleId, elementNum, 0);
            return;
        }

        for (ImageGroup imageGroup : mDecalImageGroupList) {
            if (TextUtils.isEmpty(styleId)) {
                styleId = imageGroup.getStyle();
                if (!TextUtils.isEmpty(imageGroup.getFrameStyle())) {
                    styleId = styleId + "," + imageGroup.getFrameStyle();
                }
            } else {
                styleId = styleId + "," + imageGroup.getStyle();
                if (!TextUtils.isEmpty(imageGroup.getFrameStyle())) {
                    styleId = styleId + "," + imageGroup.getFrameStyle();
                }
            }

            switch (imageGroup.getType()) {
                case 1:
                    //天气
                    weatherNum++;
                    break;
                case 2:
                    timeNum++;
                    break;
                case 3:
                    pictureNum++;
                    break;
                case 4:
                    videoNum++;
                    break;
                case 5:
                    effectNum++;
                    break;
                case 6:
                    motieNum++;
                    break;
                case 7:
                    paintingNum++;
                    break;
                case 8:
                    musicNum++;
                    break;
                case 9:
                    otherNum++;
                    break;
                case 888:
                    wordNum++;
                    break;
                default:
                    break;
            }
        }

        // Each type with a non-zero count contributes a count followed by its label, in a fixed
        // order with weather first.
        if (weatherNum > 0) {
            elementNum = weatherNum + "个天气";
        }

        if (timeNum > 0) {
            elementNum = elementNum + "," + timeNum + "个时钟";
        }

        if (pictureNum > 0) {
            elementNum = elementNum + "," + pictureNum + "个图片";
        }

        if (videoNum > 0) {
            elementNum = elementNum + "," + videoNum + "个视频";
        }

        if (effectNum > 0) {
            elementNum = elementNum + "," + effectNum + "个特效";
        }

        if (motieNum > 0) {
            elementNum = elementNum + "," + motieNum + "个贴纸";
        }

        if (wordNum > 0) {
            elementNum = elementNum + "," + wordNum + "个文字";
        }

        if (paintingNum > 0) {
            elementNum = elementNum + "," + paintingNum + "个艺术";
        }

        if (musicNum > 0) {
            elementNum = elementNum + "," + musicNum + "个音乐";
        }

        if (otherNum > 0) {
            elementNum = elementNum + "," + otherNum + "个其他";
        }

        JGEventManager.setSendUserEvent1044(templateId, styleId, elementNum, mDecalImageGroupList.size());
    }

    //创建创建DiyTextView
    private DiyTextViews createDiyTextViews(boolean isEdit, ArwenComponentExt ac) {
        // Builds the DiyTextViews that renders a text decal from an ext. The stored size is in
        // page units, so it is divided by proportion. Orientation 0 means vertical and 1
        // horizontal. The alpha comes from whichever decal is selected at the time, and each
        // colour slot that is set is converted from RRGGBBAA to ARGB.
        DiyTextViews diyTextViews = new DiyTextViews(JGDrawingBoardActivity.this);
        // The font file is the family name plus .ttf in assets.
        diyTextViews.setTypeface(Typeface.createFromAsset(getAssets(), ac.getFontName() + ".ttf"));//字体
        diyTextViews.setIsBold(ac.isBold());//是否加粗
        diyTextViews.setIsItalic(ac.isItalic()); //是否倾斜
        diyTextViews.setUnderlineText(ac.isUnderline());//是否下划线
        diyTextViews.setWordSpacing(ac.getSpace());//字间距
        diyTextViews.setLineSpacing(ac.getLineSpace());//行间距
        diyTextViews.setTextSize(ac.getSize() / proportion);//字体大小
        diyTextViews.setOrientation(ac.isVertical() ? 0 : 1);//是否竖向
        diyTextViews.setAlign(ac.getAlign());//对齐方式
        if (drawing_broad.getselImageGroup() != null) {
            diyTextViews.setAlpha(drawing_broad.getselImageGroup().getmAlpha() / 255f);
        }

        if (!TextUtils.isEmpty(ac.getColor())) {
            diyTextViews.setTextColor(Color.parseColor(rgbaStr2ArgbStr("#" + ac.getColor())));
        }
        if (!TextUtils.isEmpty(ac.getBackgroundColor())) {
            diyTextViews.setBackgroundColor(Color.parseColor(rgbaStr2ArgbStr("#" + ac.getBackgroundColor())));
        }

        if (!TextUtils.isEmpty(ac.getOutlineColor())) {
            diyTextViews.setStrokeColor(rgbaStr2ArgbStr("#" + ac.getOutlineColor()));  //边框颜色
            diyTextViews.setStrokeWidth(ac.getOutlineWidth());  //边框宽
        }

        if (!TextUtils.isEmpty(ac.getShadowColor())) {
            diyTextViews.setShadowColor(rgbaStr2ArgbStr("#" + ac.getShadowColor()));  //阴影颜色
            diyTextViews.setShadowOffsetX(ac.getShadowOffsetX());
            diyTextViews.setShadowOffsetY(ac.getShadowOffsetY());
            diyTextViews.setShadowBlurRadius(ac.getShadowBlurRadius());
        }

        if (!TextUtils.isEmpty(ac.getShadowColor2())) {
            diyTextViews.setShadowColor2(rgbaStr2ArgbStr("#" + ac.getShadowColor2()));
            diyTextViews.setShadowOffsetX2(ac.getShadowOffsetX2());
            diyTextViews.setShadowOffsetY2(ac.getShadowOffsetY2());
            diyTextViews.setShadowBlurRadius2(ac.getShadowBlurRadius2());
        }

        return diyTextViews;
    }

    //显示layer Popup
    private void showLayerPopup() {
        // Places the layer popup 40 px inside the board, on the side of the selected decal's
        // centre. Left half: x = 40; right half: x = board width - popup width - 40. Top half: y =
        // board top on screen + 40; bottom half: y = top + height - popup height - 40. Example: a
        // 1080 px board, centre x 700 and a 300 px popup give x = 740.
        Rect rect = new Rect();
        PointF centerPoint = drawing_broad.getCenterPoint(drawing_broad.getselImageGroup());
        drawing_broad.getGlobalVisibleRect(rect);

        int pupopuContentWidth = jgLayerPopu.getContentView().getMeasuredWidth();//内容宽度
        int pupopuContentHeigth = jgLayerPopu.getContentView().getMeasuredHeight();//内容高度

        int screenWidth = drawing_broad.getWidth();
        int screenHeight = drawing_broad.getHeight();
        int xOff = 40; //x坐标偏移量
        int yOff = 40; //y坐标偏移量

        if (centerPoint.x < screenWidth / 2) {
            xOff = 40;
        } else {
            xOff = screenWidth - pupopuContentWidth - 40;
        }
        if (centerPoint.y < screenHeight / 2) {
            yOff = rect.top + 40;
        } else {
            yOff = rect.top + screenHeight - pupopuContentHeigth - 40;
        }
        jgLayerPopu.showAtLocation(drawing_broad, Gravity.NO_GRAVITY, xOff, yOff);

    }

    //点击替换
    private void clickReplace() {
        // Starts replacing the selected decal. replaceing is set first, so pickers and result
        // handlers replace instead of adding, and it stays set until a panel is dismissed. Old
        // devices go straight to the device picker, for video when the decal has a video URL. New
        // devices open the panel for the decal's type, and effects and stickers get none. With no
        // selection the flag is cleared.
        replaceing = true;
        if (isOldArwen) {
            if (ContextCompat.checkSelfPermission(JGDrawingBoardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                JGInforTips.getInstance().popPermissionDesc(JGDrawingBoardActivity.this, getResources().getString(R.string.permission_desc_title), getResources().getString(R.string.permission_desc_camera));
                ActivityCompat.requestPermissions(JGDrawingBoardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
            } else {
                if (drawing_broad.getselImageGroup().getViodeUrl() != null && drawing_broad.getselImageGroup().getViodeUrl().length() > 0) {
                    MediaPicker.create(JGDrawingBoardActivity.this).setMaxPickNum(1).setMediaType(2).forResult(JGStringConfig.SELECT_RESULT_CODE);
                } else {
                    MediaPicker.create(JGDrawingBoardActivity.this).setMaxPickNum(1).setMediaType(1).forResult(JGStringConfig.SELECT_RESULT_CODE);
                }
            }
        } else {
            if (drawing_broad != null && drawing_broad.getselImageGroup() != null) {
                switch (drawing_broad.getselImageGroup().getType()) {
                    case 1:   //天气
                    case 2:   //时间
                    case 8:   //音乐
                    case 9:   //其他
                        showPendantPopup(1);
                        break;
                    case 3: //图片
                    case 4: //视频
                    case 7: //艺术
                        showPicPopup();
                        break;
                    case 5: //特效
                    case 6: //贴纸
                        break;
                    default:
                        break;
                }
            } else {
                replaceing = false;
            }
        }
    }

    /**
     * 图层列表拖拽与滑动回调
     */
    public class LayerItemTouchHelperCallback extends ItemTouchHelper.Callback {

        /**
         * Adapter that carries out each reorder reported by onMove.
         */
        private IItemTouchHelperAdapter mAdapter;

        public LayerItemTouchHelperCallback(IItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * 设置滑动类型标记
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The strip is horizontal, so drags move left and right. Swipe flags are 0, so no
            // swipe direction is enabled even though isItemViewSwipeEnabled returns true.
            int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * 长按选中Item的时候开始调用
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any non-idle state lets the view holder show its lifted look.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof IItemTouchHelperViewHolder) {
                    IItemTouchHelperViewHolder itemViewHolder = (IItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * 拖拽切换Item的时候
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Forwards every step of a drag; returning true tells ItemTouchHelper the move was
            // applied.
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        /**
         * 当用户左右滑动Item的时候
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        /**
         * 重写拖拽不可用
         */
        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start only through onStartDrag.
            return false;
        }

        /**
         * 重写滑动可用
         */
        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        /**
         * 当长按拖动删除完自定义动画
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Lets the view holder reset its look when the drag ends.
            if (viewHolder instanceof IItemTouchHelperViewHolder) {
                IItemTouchHelperViewHolder itemViewHolder = (IItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }

        }
    }
}
