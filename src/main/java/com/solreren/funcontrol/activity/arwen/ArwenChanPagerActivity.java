/*
 * Shows a horizontal strip of channels with the recommended sections of the selected channel
 * listed below it. On creation it fetches the channel list, marks the first channel as selected
 * and fetches that channel's sections at once. Tapping another channel moves the selection,
 * fetches that channel's sections and stores its name in JGEventManager. Both responses are parsed
 * in their callbacks, and list changes are handed to the UI thread with runOnUiThread:
 * dataRecomList feeds the channel adapter and dataList the section adapter. The activity stays
 * registered on EventBus from onCreate to onDestroy, so a refresh event can redraw the sections.
 */
package com.solreren.funcontrol.activity.arwen;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solreren.bean.ArwenChanPagerBean;
import com.solreren.bean.ArwenReComBean;
import com.solreren.bean.ManaInfo;
import com.solreren.bean.ManaRecommendItemList;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.ArwenChanPageAdapter;
import com.solreren.funcontrol.activity.adapter.ArwenRecommendAdapter;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArwenChanPagerActivity extends BaseActivity implements View.OnClickListener {

    private ArwenRecommendAdapter arwenRecommendAdapter;
    private ArwenChanPageAdapter arwenChanPageAdapter;
    /**
     * Channel strip data. getManaArwenChannel appends to it one bean at a time, and the item click
     * listener rewrites the selection flags.
     */
    private List<ArwenReComBean> dataRecomList = new ArrayList<>();
    /**
     * Section data for the lower list. Each section response replaces its contents with clear and
     * addAll, so the adapter keeps the same list instance.
     */
    private List<ArwenChanPagerBean> dataList;

    private LinearLayout back_layout;
    private TextView right_text;
    private RecyclerView chan_rv;
    private RecyclerView mRecyclerView;
    private TextView tv_Title;
    private ImageView iv_BackArrow;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_arwen_chan_pager);
        // The guard stops a second register call for the same subscriber, which EventBus would
        // reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initView() {
        // Requests dark status bar text. The toolbar is then pushed down by the status bar height
        // in the block below.
        ImmersionBar.with(this).statusBarDarkFont(true,0.2f).init();
        tv_Title = (TextView) findViewById(R.id.tv_Title);
        iv_BackArrow = (ImageView) findViewById(R.id.iv_BackArrow);
        tv_Title.setTextColor(getResources().getColor(R.color.black));
        tv_Title.setText(getResources().getString(R.string.art_gallery));
        right_text = findViewById(R.id.right_text);
        right_text.setText(R.string.collection);
        // getDimensionPixelOffset already returns pixels, so the size is set with COMPLEX_UNIT_PX
        // and is not scaled a second time as an sp value.
        right_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.sp_13));
        right_text.setBackgroundResource(R.drawable.collection_btn_bg_r15);
        right_text.getPaint().setStrokeWidth(0.0f);
        right_text.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        Drawable top = getResources().getDrawable(R.mipmap.ic_setting);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so it is sized to its
        // minimum width and height first. It is placed to the left of the text.
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        right_text.setCompoundDrawables(top, null, null, null);
        right_text.setOnClickListener(this);
        right_text.setTextColor(getResources().getColor(R.color.black));
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        ViewGroup mViewGroup = (ViewGroup) findViewById(R.id.tb_Toolbar_new);
        back_layout = (LinearLayout) mViewGroup.findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        //toolbar 顶部距离
        try {
            ViewGroup root = (ViewGroup) findViewById(R.id.tb_Toolbar_new);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();
            // Top margin is dp_15 plus the status bar height, so the toolbar sits below the status
            // bar. For example, 45 px plus a 63 px status bar gives 108 px. The cast assumes a
            // LinearLayout parent; if it fails, the exception is only logged and the layout's own
            // margins remain.
            int topMargin = getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight();
            lp.setMargins(0, topMargin, 0, 0);
            root.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        chan_rv = findViewById(R.id.chan_rv);
        mRecyclerView = findViewById(R.id.mRecyclerView);

        //标题部分
        getManaArwenChannel();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //间隔
        chan_rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right = getResources().getDimensionPixelSize(R.dimen.dp_9);
                outRect.left = getResources().getDimensionPixelSize(R.dimen.dp_9);
            }
        });
        chan_rv.setLayoutManager(layoutManager);
        arwenRecommendAdapter = new ArwenRecommendAdapter(dataRecomList);
        chan_rv.setAdapter(arwenRecommendAdapter);
        arwenRecommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Without a network the tap is ignored and the current selection stays as it was.
                if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                    return;
                }
                // Every flag is cleared before the tapped one is set, so exactly one channel is
                // selected afterwards.
                for (int i = 0; i < dataRecomList.size(); i++) {
                    dataRecomList.get(i).setSel(false);
                }
                // Fetches the tapped channel's sections. When they arrive they replace the whole
                // of dataList.
                getManaArwenRecomChannel(dataRecomList.get(position).getId());
                dataRecomList.get(position).setSel(true);
                JGEventManager.getInstance().setTabName(dataRecomList.get(position).getName());
                arwenRecommendAdapter.notifyDataSetChanged();
            }
        });

        // A one-column grid, so the sections stack one per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        dataList = new ArrayList<>();
        arwenChanPageAdapter = new ArwenChanPageAdapter(this, dataList);
        mRecyclerView.setAdapter(arwenChanPageAdapter);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            finish();
        } else if (id == R.id.right_text) {
            // The settings entry opens DigitalArtGalleryManagerActivity only when canRunArwen
            // allows it.
            if (!JGInforTips.getInstance().canRunArwen(v.getContext(), "", 1)) {
                return;
            }
            IntentUtils.getInstence().intent(DigitalArtGalleryManagerActivity.class);
        }
    }

    private void getManaArwenChannel() {
        JGHttpRequest.getInstance().cancelTag("getManaArwenInfo");
        //获取栏目
        String path = JGNetAddress.HOST_MANA_CHANNEL;
        JGHttpRequest.getInstance().requestGet(path, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 0 with a non-null data object is parsed. Any other code, or a
                    // missing required field, stops parsing; channels already posted stay, and
                    // nothing is retried.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            dataObject.getString("title");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                            // Each channelList entry becomes one ArwenReComBean with its id and
                            // name. For example, entries A, B and C give A selected with its
                            // sections requested, and B and C unselected.
                            JSONArray jsonArrayList = dataObject.getJSONArray("channelList");
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                JSONObject manaInfoObject = jsonArrayList.getJSONObject(i);
                                int id = manaInfoObject.getInt("id");
                                String title = manaInfoObject.getString("name");
                                ArwenReComBean reComBean = new ArwenReComBean();
                                if (i == 0) {
                                    // The first channel's sections are requested as soon as that
                                    // channel is parsed, which gives the page its initial content
                                    // without a tap.
                                    getManaArwenRecomChannel(id);
                                    reComBean.setSel(true);
                                } else {
                                    reComBean.setSel(false);
                                }
                                reComBean.setId(id);
                                reComBean.setName(title);
                                // Each bean is added in its own posted runnable, so the strip
                                // fills in list order, and dataRecomList is only changed on the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataRecomList.add(reComBean);
                                        arwenRecommendAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {

            }
        });
    }

    private void getManaArwenRecomChannel(int id) {
        JGHttpRequest.getInstance().cancelTag("getManaArwenInfo");
        //获取推荐的栏目
        String path = JGNetAddress.HOST_MANA_CHANNEL_RECOM + id;
        JGHttpRequest.getInstance().requestGet(path, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if (!jsonObject.isNull("data")) {
                            // Built here and swapped in on the UI thread, so switching channels replaces the
                            // sections instead of adding to them, and never under a layout pass.
                            List<ArwenChanPagerBean> sections = new ArrayList<>();
                            JSONArray jsonArrayList = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                // Each data entry is parsed in its own try block. A section
                                // missing id, name, title, manaChannelId or showType is skipped,
                                // and the other sections are still shown.
                                try {
                                    JSONObject manaInfoObject = jsonArrayList.getJSONObject(i);
                                    int id = manaInfoObject.getInt("id");
                                    String title = manaInfoObject.getString("name");
                                    String listTitle = manaInfoObject.getString("title");
                                    int manaChannelId = manaInfoObject.getInt("manaChannelId");
                                    int showType = manaInfoObject.getInt("showType");
                                    List<ManaRecommendItemList> manaRecommendItemList = new ArrayList<>();
                                    // isNull is true both for an absent key and for a JSON null.
                                    // In either case the section gets an empty item list rather
                                    // than null.
                                    boolean manaRecommendItemListNull = manaInfoObject.isNull("manaRecommendItemList");
                                    if (!manaRecommendItemListNull) {
                                        JSONArray jsonArray = manaInfoObject.getJSONArray("manaRecommendItemList");
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                            ManaRecommendItemList manaList = new ManaRecommendItemList();
                                            // id, name and title are required for every item. If
                                            // one is missing, the exception reaches the
                                            // per-section catch and the whole section is dropped,
                                            // not just the item.
                                            int id2 = jsonObject1.getInt("id");
                                            manaList.setId(id2);
                                            manaList.setName(jsonObject1.getString("name"));
                                            manaList.setTitle(jsonObject1.getString("title"));
                                            // manaId and posterImageUrl are optional, and their
                                            // setters are called only when the value is present
                                            // and non-null.
                                            if (!jsonObject1.isNull("manaId")) {
                                                int manaId = jsonObject1.getInt("manaId");
                                                manaList.setManaId(manaId);
                                            }
                                            if (!jsonObject1.isNull("posterImageUrl")) {
                                                manaList.setPosterImageUrl(jsonObject1.getString("posterImageUrl"));
                                            }
                                            if (!jsonObject1.isNull("manaInfo")) {
                                                JSONObject manaInfoObject2 = jsonObject1.getJSONObject("manaInfo");
                                                // ManaInfo is attached only when videoSmallImage is
                                                // present. In that case name and videoId are also
                                                // required, otherwise the section is dropped.
                                                if (manaInfoObject2.has("videoSmallImage")) {
                                                    String videoSmallImage1 = manaInfoObject2.getString("videoSmallImage");

                                                    ManaInfo manaInfo = new ManaInfo();
                                                    String videoSmallImage = manaInfoObject2.getString("videoSmallImage");
                                                    manaInfo.setVideoSmallImage(videoSmallImage);
                                                    String name = manaInfoObject2.getString("name");
                                                    manaInfo.setName(name);
                                                    int videoId = manaInfoObject2.getInt("videoId");
                                                    manaInfo.setVideoId(videoId);
                                                    manaList.setManaInfo(manaInfo);
                                                }
                                            }
                                            // Items keep the order of the response array.
                                            manaRecommendItemList.add(manaList);
                                        }

                                    }
                                    ArwenChanPagerBean pagerBean = new ArwenChanPagerBean();

                                    pagerBean.setId(id);
                                    pagerBean.setName(title);
                                    pagerBean.setTitle(listTitle);
                                    pagerBean.setManaChannelId(manaChannelId);
                                    pagerBean.setShowType(showType);
                                    pagerBean.setManaRecommendItemList(manaRecommendItemList);
                                    sections.add(pagerBean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dataList.clear();
                                    dataList.addAll(sections);
                                    arwenChanPageAdapter.notifyDataSetChanged();
                                }
                            });

                        }


                    }

                } catch (Exception e) {
                    // Errors outside the per-section loop, such as a missing code or data that is
                    // not an array, abandon the response, and the sections shown before stay in
                    // place.
                    e.printStackTrace();
                }
            }

            // A failed request shows nothing and leaves the channel strip as it is.
            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {

            }
        });
    }

    /**
     * With priority 100 this handler runs before lower-priority main-thread subscribers to the
     * same event. Only MSG_FRESH_SUPERCHILD_PAGEDATA triggers a redraw, and it redraws from the
     * current dataList without sending a new request.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        if (JGStringConfig.MSG_FRESH_SUPERCHILD_PAGEDATA.equals(event.getEventName())) {
            arwenChanPageAdapter.notifyDataSetChanged();
        }

    }

}
