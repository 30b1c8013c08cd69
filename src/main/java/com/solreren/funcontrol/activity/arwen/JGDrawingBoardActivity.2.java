package com.solreren.funcontrol.activity.arwen;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.base.ToastUtils;
import com.solreren.bean.ImageGroup;
import com.solreren.config.JGStringConfig;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.LayerAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.screen.socket.ArwenScreenDeviceManager;
import com.solreren.screen.socket.ArwenScreenMsgManager;
import com.solreren.uicommon.utils.LogUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.DecalView;
import com.solreren.uicommon.view.JGDrawingBoardPopu;
import com.solreren.uicommon.view.JGLayerPopu;
import com.solreren.uicommon.view.JGSpaceItemDecoration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener , OnStartDragListener {
    private LayerAdapter adapter;
    private TextView delete_works;
    private DecalView drawing_broad;
    private RelativeLayout drawing_broad_layout;
    private FrameLayout edit_and_deletet;
    private TextView edit_works;
    private boolean isEdit;
    private boolean isOldArwen;
    private boolean isUpdateData;
    private JGDrawingBoardPopu jgDrawingBoardPopu;
    private JGLayerPopu jgLayerPopu;
    private LinearLayout ll_alpha;
    private LinearLayout ll_city;
    private LinearLayout ll_content;
    private LinearLayout ll_controller;
    private LinearLayout ll_copy;
    private LinearLayout ll_cut;
    private LinearLayout ll_effects;
    private LinearLayout ll_frame;
    private LinearLayout ll_gallery;
    private LinearLayout ll_layer;
    private LinearLayout ll_pendant;
    private LinearLayout ll_preview;
    private LinearLayout ll_replace;
    private RelativeLayout ll_rv_layout;
    private LinearLayout ll_sticker;
    private LinearLayout ll_style;
    private LinearLayout ll_typesetting;
    private LinearLayout ll_words;
    private ArwenComponentExt mCurrentArwenComponentExt;
    private ItemTouchHelper mItemTouchHelper;
    private TextView mTitleCount;
    private Toolbar mtoolbar;
    private FrameLayout name_et;
    private ProgressBar progressBar;
    private float proportion;
    private boolean replaceing;
    private RelativeLayout rl_close;
    private RelativeLayout rl_open;
    private RecyclerView rv_layer;
    private EditText title_edt;
    private TextView tv_preview;
    private TextView tv_projection;
    private TextView tv_save;
    private boolean layarIsOpen = false;
    private int mTitleMaxlength = 10;
    private long oldTime = System.currentTimeMillis();
    private int prevSelIndex = -1;
    private float mCurrentTxtScale;
    private final Handler handler;

    /*
     * 初始化视图
     */
    private void initView() {
        // Light status-bar icons for the dark board screen.
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();

        findViewById(R.id.back_layout).setOnClickListener(this);
        mtoolbar=findViewById(R.id.tb_Toolbar_drawbar);
        try {
            ViewGroup view = findViewById(R.id.tb_Toolbar_drawbar);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Offsets the toolbar below the status bar plus dp_15. Any failure is only logged, so
            // the rest of the view setup still runs.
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

        adapter = new LayerAdapter(this, this);
        // The adapter gets the value isOldArwen holds at this point. A later change is not passed
        // on here.
        adapter.setArwenIsold(isOldArwen);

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
                    // values[0] is the MSCALE_X entry of the layer matrix. It is kept as the base
                    // for later text-size rescaling.
                    float mScale = values[0];
                    mCurrentTxtScale=mScale;
                }else {
                    mCurrentArwenComponentExt =null;
                }

            }
        });
        adapter.setOnListChangeDelegate(new LayerAdapter.OnListChangeDelegate() {
            @Override
            public void onListChange(ArrayList<ImageGroup> list, int position) {
                //记住当前选中的图层，由于list顺序改变之前的选中的索引会对应新的图层
                ImageGroup selImageGroup=drawing_broad.getselImageGroup();

                List<ImageGroup> data_1 = new ArrayList<>();
                data_1.addAll(list);
                // The adapter list runs in reverse order to the board list, so reverse a copy
                // before handing it to the board. Reversing the adapter's own list would reorder
                // the strip.
                Collections.reverse(data_1);//列表是反转的
                drawing_broad.setmTempImageGroupList(data_1);
                drawing_broad.setmDecalImageGroupList(data_1);
                if (selImageGroup!=null){
                    int index = drawing_broad.getmDecalImageGroupList().indexOf(selImageGroup);
                    drawing_broad.setSelImage(index);
                }
                else {
                    drawing_broad.invalidate();
                }
                // Maps layer name to its board index, which is its z-order. With duplicate names
                // the later (higher) index overwrites the earlier one.
                HashMap<String,Integer> nameZliviylist=new HashMap<>();
                //得到列表(label与zIndex)
                for (int i=0;i<drawing_broad.getmDecalImageGroupList().size();i++){
                    nameZliviylist.put(drawing_broad.getmDecalImageGroupList().get(i).getName(),Integer.valueOf(i));
                }
                // Mark the data changed before the connection check, so a reorder made while
                // offline is still recorded.
                isUpdateData=true;
                //处于未连接时
                if (!ArwenScreenDeviceManager.getInstance().isConnect()){
                    return;
                }
                //发送更新层级消息
                ArwenScreenMsgManager.getInstance().sendOrderViewMsg(nameZliviylist);
            }
        });
        LinearLayoutManager   linearLayoutManager=new LinearLayoutManager(JGDrawingBoardActivity.this,RecyclerView.HORIZONTAL,false);
        rv_layer.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_12), 0));
        rv_layer.setLayoutManager(linearLayoutManager);
        rv_layer.setAdapter(adapter);
        // Enables drag reordering in the layer strip. The reorder reaches the board through
        // onListChange.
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
        // Integer division runs before the multiply, so the height can come out a few pixels short
        // of 16:9. Width 1080 gives 67 * 9 = 603, not 607.5.
        int heightPixels =(widthPixels /16)*9;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixels,heightPixels);
        layoutParams.addRule(RelativeLayout.BELOW,R.id.name_et);

        drawing_broad_layout.setLayoutParams(layoutParams);
        // The factor from view pixels to a 1920-wide space. Width 1080 gives about 1.78.
        float proportion1920 = (float) 1920 / (float) widthPixels;
        proportion = proportion1920;
        drawing_broad.setProportion(proportion);




        jgDrawingBoardPopu=new JGDrawingBoardPopu(this);

        jgDrawingBoardPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The keyboard is closed 200 ms after dismissal rather than at once.
                handler.postDelayed(() -> shutKeyBoard(), 200);
                mtoolbar.setVisibility(View.VISIBLE);
                name_et.setVisibility(View.VISIBLE);
                // Any dismissal ends a pending replace.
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
                // The layer toggle appears only with two or more layers. With fewer, the panel and
                // toggle are hidden and the open flag is cleared so the two stay consistent.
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
                    DiyChlidPage addDiyChlidPage = new DiyChlidPage();
                    List<ArwenComponent> addArwenComponentList = new ArrayList<>();
                    addArwenComponentList.add(addArwenComponent);
                    addDiyChlidPage.setComponents(addArwenComponentList);
                    ArwenScreenMsgManager.getInstance().sendAddViewMsg(addDiyChlidPage);
                }
                // Added layers are sent only when connected but are always saved locally. Unlike
                // delete and update, this path leaves isUpdateData unchanged.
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
                // Set whether or not a device is connected, so local edits are tracked in both
                // cases.
                isUpdateData=true;
                saveDiyToSp();
            }

            @Override
            public void assemblyUpdate(ImageGroup imageGroup) {
                //处于连接时
                if (ArwenScreenDeviceManager.getInstance().isConnect()){
                    //发送修改消息
                    ArwenComponent addArwenComponent=imageGroupToComponent(imageGroup);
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
                // Rescales the stored size by the ratio of the new matrix scale to the last one
                // seen. For example, size 90 at scale 1.5 moved to scale 2.0 gives 90 / 1.5 * 2.0
                // = 120. This needs mCurrentArwenComponentExt set and mCurrentTxtScale non-zero;
                // both are set only when a type 888 layer is selected.
                float sizeEx = mCurrentArwenComponentExt.getSize() / mCurrentTxtScale * scale;
                float size=sizeEx;
                // The floor is the dp_33 dimension in pixels. The 10f test changes the result only
                // on screens where dp_33 comes out below 10 pixels.
                if (size< sca||size<10f) {
                    size=sca;
                }
                mCurrentArwenComponentExt.setSize(size);
                // Stored so that the next change is measured from this scale, not from the
                // original one.
                mCurrentTxtScale=scale;
            }
        });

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
                    if (selImageGroup.getType()==888){
                        if (selImageGroup.getArwenComponentExt()!=null) {
                            mCurrentArwenComponentExt = selImageGroup.getArwenComponentExt();
                            float[] values = new float[9];
                            selImageGroup.matrix.getValues(values);
                            float mScale = values[0];
                            mCurrentTxtScale = mScale;
                        }else {
                            // A type 888 layer with no extension data opens the words popup, but
                            // only in edit mode.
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
                // Holds the board position, not the adapter index.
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
                // Double-clicking a type 3 or video layer starts a replace. Other types are
                // ignored.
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

        title_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    title_edt.setTextColor(getResources().getColor(R.color.white));
                    inVisibleGreenFrame();
                    // Gravity is set again on focus because the content otherwise centres itself
                    // on a repeat tap.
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
                // toString() never returns null here. Only the empty case matters, and it resets
                // the counter to 0.
                if (checkString==null||checkString.length()<1){
                    mTitleCount.setText("0" + "/" + mTitleMaxlength);
                    return;
                }

                // Only the first invalid character is removed per pass. setText calls this watcher
                // again, and that nested pass removes the next one. The return stops work on the
                // old string.
                for (int i = 0; i < checkString.length(); i++) {
                    if (!isValidString(checkString.substring(i, i + 1))) { //substring(1,2)表示从索引1开始找到索引2上一位尾部截至如ab (1,2)表示b
                        title_edt.setText(checkString.substring(0, i) + checkString.substring(i + 1));
                        // If the removed character was the last one, the cursor is clamped to the
                        // new end, and to 0 for empty text. Example: "ab#" becomes "ab" with the
                        // cursor at 2.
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
                // Drops the last character, not the one at the cursor. setText calls the watcher
                // again, so a long paste shrinks one character per pass until it reaches
                // mTitleMaxlength. The count label is updated by that final pass.
                if (s.length() > mTitleMaxlength) {
                    title_edt.setText(checkString.substring(0,s.length()-1));
                    title_edt.setSelection(mTitleMaxlength);
                    long nowTime = System.currentTimeMillis();
                    // The length toast shows at most once every 2000 ms. oldTime starts at
                    // construction, so no toast appears in the first 2 seconds.
                    if ((nowTime - oldTime) > 2000) {
                        oldTime = nowTime;
                        ToastUtils.showShort(getString(R.string.album_titl_length_tip));
                    }
                } else {
                    mTitleCount.setText(s.length() + "/" + mTitleMaxlength);
                }
            }

        });
        // Shows the count for any text already present before the first edit.
        mTitleCount.setText(title_edt.length() + "/" + mTitleMaxlength);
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
                    // Adapter index 0 is the top layer. Codes: 1 moves up one, 2 down one, 3 to
                    // the top, 4 to the bottom. At a limit, a single layer returns silently;
                    // otherwise a toast explains and nothing changes.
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
                                // Remove the item and reinsert it at the front. Its neighbours
                                // keep their order.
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
                    // Any successful move opens the layer panel so the change is visible.
                    if (!layarIsOpen) {
                        ll_rv_layout.setVisibility(View.VISIBLE);
                        rl_open.setVisibility(View.INVISIBLE);
                        layarIsOpen = !layarIsOpen;
                    }
                    adapter.setData(data);
                    // The index is taken in adapter order, before the list is reversed for the
                    // board.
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
}
