package com.solreren.funcontrol.activity.arwen;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.base.KeyboardChangeListener;
import com.solreren.base.ToastUtils;
import com.solreren.bean.ArwenAddressBean;
import com.solreren.bean.AssemblyBean;
import com.solreren.bean.AssemblyComponentBean;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.DiyResourcesAdapter;
import com.solreren.funcontrol.activity.adapter.LayerAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.bean.FontPreEffectBean;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.view.DecalView;
import com.solreren.uicommon.view.JGDrawingBoardPopu;
import com.solreren.uicommon.view.JGLayerPopu;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {


    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    private static final int BACKGROUND_COLOR = 3;
    private static final int TXT_COLOR = 1;
    private static final int STROKE_COLOR = 2;
    private static final int SHADOW_COLOR = 4;
    private static final int SHADOW_COLOR2 = 5;
    private static final int REQUEST_CODE = 100;
    private static final int REQ_CLIP_AVATAR = 50;
    private static final int REQ_CLIP_ADDED_PIC = 51;
    private static final int REQ_VIDEO_TRIMMER = 66;
    private DecalView drawing_broad;
    private RelativeLayout drawing_broad_layout;
    private JGDrawingBoardPopu jgDrawingBoardPopu;
    private JGLayerPopu jgLayerPopu;
    private RecyclerView rv_layer;
    private boolean layarIsOpen = false;
    private int previewStutas;
    private TextView tv_preview;
    private ProgressBar progressBar;
    private TextView tv_projection;
    private boolean bConnect;
    private TextView tv_save;
    private Drawable preview;

    private LinearLayout ll_typesetting, ll_layer, ll_style, ll_pendant,
            ll_effects, ll_alpha, ll_preview, ll_content, ll_replace, ll_copy, ll_cut,ll_controller;

    private TextView edit_works, delete_works;
    private LinearLayout ll_city;
    private ArwenComponentExt mCurrentArwenComponentExt;
    private TextView mTitleCount;

    private int mTitleMaxlength = 10;
    private KeyboardChangeListener mKeyboardChangeListener;

    private FrameLayout name_et;
    private EditText title_edt;
    private boolean autoEdit = false;

    private Drawable previewingIcon;
    private Drawable previewRetry;
    private Drawable noDevices;

    /**
     * Values 0, 1, 2 and 4 are used as preview states passed to updatePreviewUI.
     */
    private static final int PREVIEW_STUTAS_NOT_CONNECT = 0;

    private static final int PREVIEW_STUTAS_PREVIEWING = 1;

    private static final int PREVIEW_STUTAS_RETRY = 2;

    private static final int PREVIEW_STUTAS_DEVIECS_NOT_CONNECT = 4;

    private FrameLayout edit_and_deletet;
    private boolean isOldArwen;
    private boolean isEdit;
    private LinearLayout ll_words;
    private LinearLayout ll_sticker;
    private LinearLayout ll_frame;
    private LinearLayout ll_gallery;
    private RelativeLayout rl_open;
    private RelativeLayout rl_close;
    private long ll_words_lastClickTime;

    private long ll_content_lastClickTime;


    private long oldTime =System.currentTimeMillis();
    private RelativeLayout ll_rv_layout;

    private DiyResourcesAdapter clockAdapter;
    private DiyResourcesAdapter weatherAdapter;
    private Timer timer;

    private LayerAdapter adapter;
    private long beginTime;
    private int childPageId;
    private boolean isOldData;
    private boolean isUpdateData;
    private ItemTouchHelper mItemTouchHelper;
    private Toolbar mtoolbar;
    private float proportion;
    private boolean replaceing;
    private int prevSelIndex = -1;
    private final int MAX_TIME_COLD = 2000;
    private DiyChlidPage diyChlidPage = null;
    private boolean bExitAlready = false;
    private List<String> province = new ArrayList<>();
    private List<ArwenAddressBean> arwenAddressBeanList = new ArrayList<>();
    private EditText contentEt = null;
    private long taskSaveTime = 20000L;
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
    private List<AssemblyBean> assemblyBeans = new ArrayList<>();
    private long cooldown = 0L;
    private long cooldownSave = 0L;
    private boolean isLocalEdit = false;
    private long coolSaveTime = 0L;
    private float mCurrentTxtScale = 1.0F;
    private int mSelectColorType = 1;

    // Each entry: font family name, display name
    private ArrayList<ArrayList<String>> mFontNameList = new ArrayList<>(Arrays.asList(
            new ArrayList<>(Arrays.asList("SourceHanSansCN-Bold", "\u601d\u6e90\u9ed1\u4f53")),
            new ArrayList<>(Arrays.asList("NotoSerifCJKtc-Black", "\u601d\u6e90\u5b8b\u4f53")),
            new ArrayList<>(Arrays.asList("Yozai-Light", "\u60a0\u54c9\u5b57\u4f53")),
            new ArrayList<>(Arrays.asList("AlibabaPuHuiTiH", "\u963f\u91cc\u5df4\u5df4\u666e\u60e0\u4f53"))));

    private ArrayList<String> mFontSelectColorList = new ArrayList<>(Arrays.asList(new String[]{"B72424FF", "d94444FF", "FB5A7EFF",
            "FF51CAFF", "D572F0FF", "8348FCFF", "6B65FFFF", "4D50F6FF", "2E2AD5FF", "298DF5FF", "6ACBFFFF",
            "1FFFFFFF", "62DACCFF", "74DE48FF", "DEFF5BFF", "FEF200FF", "FFCB65FF", "F3965DFF", "000000FF",
            "535353FF", "A6A6A6FF", "D9D9D9FF", "FFFFFFFF", "D9D9D9FF"}));
    private ArrayList<FontPreEffectBean> mFontPreEffectList = new ArrayList<>();

    // 0: show the drawing board popup, 1: show the pendant popup, 2: preview connection timed out
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what == 0) {
                try {
                    // The popup is shown only while the activity is alive; any failure while
                    // showing it is logged and ignored.
                    if (!ImageUtil.isDestroy(JGDrawingBoardActivity.this)) {
                        jgDrawingBoardPopu.showAsDropDown(drawing_broad);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (what == 1) {
                // The pendant popup opens only when the drawing board popup is closed.
                if (!jgDrawingBoardPopu.isShowing()) {
                    if (isOldArwen) {
                        return;
                    }
                    showPendantPopup(1);
                }
            } else if (what == 2) {
                // On timeout the preview state returns to not connected after the toast.
                ToastUtils.showShort(getResources().getString(R.string.connect_time_out));
                updatePreviewUI(PREVIEW_STUTAS_NOT_CONNECT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jgdrawing_board);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // True when the device reports no DIY support; in that case message 1 never opens the
        // pendant popup.
        isOldArwen = JGArwenManager.getInstance().isArwenDiySupport()!=true;
        childPageId = getIntent().getIntExtra("childPageId", -1);
        Bundle extras = getIntent().getExtras();
        // Stays -1 when the key is missing or Integer.parseInt throws; the exception is only
        // logged.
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
            if (extras.containsKey("from")) {
                from = extras.getString("from");
            }
            if (extras.containsKey("autoedit")) {
                autoEdit = extras.getBoolean("autoedit", false);
            }
            if (extras.containsKey("delpageid")) {
                delpageid = extras.getBoolean("delpageid", false);
            }
            if (extras.containsKey("datazone")) {
                String jsonDiyPage = extras.getString("datazone");
                Gson gson = new Gson();
                // An empty "datazone" string leaves diyChlidPage null, so the screen starts as a
                // new page.
                if ("".equals(jsonDiyPage)) {
                    //do nothing
                } else {

                    // Order matters: the child page id is zeroed before it is copied into
                    // childPageId, and the template id is always overwritten with passTemplateId,
                    // which is -1 when "templateId" is absent or not an integer.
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
                    // A page passed as "data" always gets child page id 0, while a page from
                    // "datastr" keeps the id it was serialized with.
                    diyChlidPage.setChildPageId(0);
                }
                // Both flags come from "isLocal", so a local page starts out marked as changed and
                // back always goes through handleBackOnclick.
                isUpdateData = isLocalEdit = extras.getBoolean("isLocal", false);
                beginTime = System.currentTimeMillis();
            } else if (extras.containsKey("datastr")) {
                String jsonDiyPage = extras.getString("datastr");
                Gson gson = new Gson();
                diyChlidPage = gson.fromJson(jsonDiyPage, DiyChlidPage.class);
                isUpdateData = isLocalEdit = extras.getBoolean("isLocal", false);
                beginTime = System.currentTimeMillis();
            }
            if (extras.containsKey("source")) {
                sourceName = extras.getString("source");
            }
            // Runs after the page parsing, so an explicit "childPageId" extra overrides the id
            // taken from "datazone".
            if (extras.containsKey("childPageId")) {
                childPageId = extras.getInt("childPageId");
            }
            if (extras.containsKey("autoprew")) {
                autoPrew = extras.getBoolean("autoprew", false);
            }
        }


        // Views and data are set up before the keyboard listener, because the listener uses
        // title_edt.
        initView();
        initData();
        mKeyboardChangeListener = KeyboardChangeListener.create(this);
        mKeyboardChangeListener.setKeyboardListener(new KeyboardChangeListener.KeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                // Hiding the keyboard drops focus from the title field.
                if (!isShow) {
                    title_edt.clearFocus();
                }
            }
        });

        getAssembly();
        getAddressCity();
        if(autoPrew){
            autoEditView(getBaseContext());
            // This local shadows the field oldTime; the preview gets the time of this call.
            long oldTime =System.currentTimeMillis();
            autoPreview(getBaseContext(),oldTime);
        }
        if(autoEdit){
            autoEditView(getBaseContext());
        }
    }

    private String sourceName = "";
    private String from = "";
    private int passTemplateId = -1;
    private boolean autoPrew = false;
    private boolean delpageid = false;
    private boolean normalExit;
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
            // For a new page any decal on the board counts as a change.
            if (drawing_broad.getmDecalImageGroupList() != null && drawing_broad.getmDecalImageGroupList().size() > 0) {
                isUpdateData = true;
            }
        }
        //如果没改变内容，则直接退出
        if (isUpdateData) {
            handleBackOnclick();
        } else {
            // The keyboard is closed before finishing so it does not stay open over the previous
            // screen.
            shutKeyBoard();
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
