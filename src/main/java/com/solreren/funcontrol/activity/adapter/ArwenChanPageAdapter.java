/*
 * Renders a vertical list of channel sections, where each row is either a swipeable poster banner
 * with a dot indicator or a titled two-column grid, chosen by the bean's showType. For banner
 * rows, onBindViewHolder builds the pages into the field imageViewList. initDot then builds the
 * matching dots into imageViews, and a new GuidePageChangeListener captures that array, so these
 * three steps must run in this order within one bind. Clicks in either kind of row follow the same
 * flow. If JGInforTips reports no connection the click stops; otherwise it logs a card-click event
 * (1020) and an introduction-view event (1021) and opens ArwenManaRecomInfoActivity with the video
 * id. It also finishes the host ArwenChanPagerActivity when JGArwenManager's mana type is select
 * or change.
 */
package com.solreren.funcontrol.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solreren.base.JGTextBoldView;
import com.solreren.bean.ArwenChanPagerBean;
import com.solreren.bean.JGUserEventData;
import com.solreren.bean.ManaRecommendItemList;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.arwen.ArwenChanPagerActivity;
import com.solreren.funcontrol.activity.arwen.ArwenManaRecomInfoActivity;
import com.solreren.funcontrol.fragment.adapter.JianguokongPagerAdapter;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGUserEventManager;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.view.JGSpaceItemDecoration;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArwenChanPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes. getItemViewType returns them and onCreateViewHolder matches on them.
     */
    private final int RECYCLER_LAYOUT = 0;
    private final int PAGER_LAYOUT = 1;


    /**
     * The constructor replaces this with the caller's list reference, so later edits to that list
     * show here once the caller notifies the adapter.
     */
    private List<ArwenChanPagerBean> data = new ArrayList<>();
    private Context context;


    /**
     * Page views of the banner row being bound, passed to JianguokongPagerAdapter.
     */
    private List<View> imageViewList;
    /**
     * Dot views for that banner, in the same order as imageViewList. initDot fills this.
     */
    private ImageView[] imageViews;


    public ArwenChanPageAdapter(Context context, List<ArwenChanPagerBean> data) {
        super();
        this.context = context;
        this.data = data;
    }

    /**
     * showType 0 selects the grid and 1 selects the banner. Any other value, and an empty list,
     * fall back to the base adapter's type 0, which is the grid layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (data.size() > 0) {
            if (data.get(position).getShowType() == 0) {
                return RECYCLER_LAYOUT;
            } else if (data.get(position).getShowType() == 1) {
                return PAGER_LAYOUT;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        if (i == RECYCLER_LAYOUT) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View recyclerView = inflater.inflate(R.layout.arwen_title_recyclerview_layout_container, viewGroup, false);
            RecyclerviewViewHolder holder = new RecyclerviewViewHolder(recyclerView);
            return holder;
        } else if (i == PAGER_LAYOUT) {
            View pagerView = inflater.inflate(R.layout.arwen_pager_point_layout_container, viewGroup, false);
            PagerViewViewHolder holder = new PagerViewViewHolder(pagerView);
            return holder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, final int position) {
        // The 1-based row number, logged as vstr2 by the 1020 event in both row kinds. For
        // example, the third row logs "3".
        final int floor = position + 1;
        if (getItemViewType(position) == PAGER_LAYOUT) {
            final PagerViewViewHolder holder = (PagerViewViewHolder) itemHolder;
            // imageViewList and imageViews are fields shared by every banner row. Each banner bind
            // replaces them; each row's dot listener keeps the dots built for that row.
            imageViewList = new ArrayList<View>();
            // A recycled holder still has the dots from its last bind. Without this step initDot
            // would add a second set.
            holder.layout_dot.removeAllViews();
            for (int i = 0; i < data.get(position).getManaRecommendItemList().size(); i++) {
                View view = View.inflate(context, R.layout.activity_chanpage_pageimage, null);
                RoundedImageView imageView = view.findViewById(R.id.changepageImage);
                imageView.setCornerRadius(32);

                try {
                    String imageUrl = data.get(position).getManaRecommendItemList().get(i).getPosterImageUrl();
                    // A null URL throws here and the catch below handles it, so the poster is left
                    // unloaded. An empty URL skips loading.
                    if(!imageUrl.isEmpty()&&!"".equals(imageUrl)){
                        ImageUtil.load(imageView, imageUrl);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Captures this page's index for its listener. vstr4 logs it 1-based, so the
                // second page logs "2".
                final int sel = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                            return;
                        }

                        JGUserEventData data = new JGUserEventData();
                        data.setEvent_code(1020);
                        // The timestamp is whole seconds since the epoch, cast to int.
                        data.setIts((int)(new Date().getTime() / 1000L));
                        data.setEvent_name("mana_page_card_click");
                        data.setVstr1(JGEventManager.getInstance().getTabName());
                        data.setVstr2(""+floor);
                        data.setVstr3("banner");
                        data.setVstr4(""+(sel+1));
                        // The local event object named data shadows the field, so the list is
                        // reached through ArwenChanPageAdapter.this.
                        data.setVstr5(""+ArwenChanPageAdapter.this.data.get(position).getManaRecommendItemList().get(sel).getManaInfo().getVideoId());
                        data.setVstr6(ArwenChanPageAdapter.this.data.get(position).getManaRecommendItemList().get(sel).getManaInfo().getName());
                        JGUserEventManager.getInstance().add(data);

                        JGUserEventData data2 = new JGUserEventData();
                        data2.setEvent_code(1021);
                        data2.setIts((int)(new Date().getTime() / 1000L));
                        data2.setEvent_name("mana_introduction_page_view");
                        data2.setVstr1(context.getString(R.string.art_scene_channel_page));
                        data2.setVstr2(JGEventManager.getInstance().getTabName());
                        data2.setVstr4(""+(sel+1));
                        data2.setVstr5(""+ArwenChanPageAdapter.this.data.get(position).getManaRecommendItemList().get(sel).getManaInfo().getVideoId());
                        JGUserEventManager.getInstance().add(data2);

                        Intent intent = new Intent(ArwenChanPageAdapter.this.context, ArwenManaRecomInfoActivity.class);
                        intent.putExtra("id", ArwenChanPageAdapter.this.data.get(position).getManaRecommendItemList().get(sel).getManaInfo().getVideoId() + "");
                        ArwenChanPageAdapter.this.context.startActivity(intent);

                        // When the mana type matches, the cast requires context to be an
                        // ArwenChanPagerActivity, otherwise it throws ClassCastException.
                        if (JGArwenManager.getInstance().getManaType().equals(JGStringConfig.MSG_TYPE_SELECT_MANA)
                                || JGArwenManager.getInstance().getManaType().equals(JGStringConfig.MSG_TYPE_CHANGE_MANA)) {
                            ((ArwenChanPagerActivity) ArwenChanPageAdapter.this.context).finish();
                        }
                    }
                });

                imageViewList.add(imageView);
            }

            // The pager height is two thirds of the screen width minus dp_50. Integer division
            // happens before the multiplication. For example, a width of 1080 with dp_50 = 150 px
            // gives (930/3)*2 = 620 px.
            int screenWidth = ((Activity) holder.mViewPager.getContext()).getWindowManager().getDefaultDisplay().getWidth();

            ViewGroup.LayoutParams pagerLayoutParams = holder.mViewPager.getLayoutParams();
            pagerLayoutParams.height = ((screenWidth - holder.mViewPager.getContext().getResources().getDimensionPixelSize(R.dimen.dp_50)) / 3) * 2;
            holder.mViewPager.setLayoutParams(pagerLayoutParams);
            JianguokongPagerAdapter adapter = new JianguokongPagerAdapter(context, imageViewList);
            holder.mViewPager.setAdapter(adapter);
            // The offscreen limit equals the page count, so no page is destroyed while swiping.
            holder.mViewPager.setOffscreenPageLimit(imageViewList.size());
            initDot(holder.layout_dot);
            // Created after initDot because the listener captures the imageViews array when it is
            // constructed.
            holder.mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
        } else if (getItemViewType(position) == RECYCLER_LAYOUT) {
            RecyclerviewViewHolder holder = (RecyclerviewViewHolder) itemHolder;

            final String name = data.get(position).getTitle();
            holder.one_type.setText(data.get(position).getTitle());
            // Two columns, and canScrollVertically is overridden to return true.
            MyGridLayoutManager myGridLayoutManager = new MyGridLayoutManager(context, 2) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };
            holder.one_type_list.setLayoutManager(myGridLayoutManager);
            // The field is overwritten on each grid bind. The listener below gets its items from
            // lists, not from this field.
            adapter = new ArwenScenAdapter(data.get(position).getManaRecommendItemList());

            // Captured so a click reads this row's items even after later binds replace the
            // adapter field.
            final List<ManaRecommendItemList> lists = data.get(position).getManaRecommendItemList();

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int index) {
                    if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                        return;
                    }

                    JGUserEventData data = new JGUserEventData();
                    data.setEvent_code(1020);
                    data.setIts((int)(new Date().getTime() / 1000L));
                    data.setEvent_name("mana_page_card_click");
                    data.setVstr1(JGEventManager.getInstance().getTabName());
                    data.setVstr2(""+floor);
                    data.setVstr3(name);
                    // index is the clicked item's position in this row's grid, logged 1-based.
                    data.setVstr4((index + 1) + "");
                    data.setVstr5(lists.get(index).getManaInfo().getVideoId() + "");
                    data.setVstr6(lists.get(index).getManaInfo().getName());
                    JGUserEventManager.getInstance().add(data);

                    JGUserEventData data2 = new JGUserEventData();
                    data2.setEvent_code(1021);
                    data2.setIts((int)(new Date().getTime() / 1000L));
                    data2.setEvent_name("mana_introduction_page_view");
                    data2.setVstr1(context.getResources().getString(R.string.art_scene_channel_page));
                    data2.setVstr2(JGEventManager.getInstance().getTabName());
                    // Unlike the banner path, the 1021 event here also carries the section title
                    // in vstr3.
                    data2.setVstr3(name);
                    data2.setVstr4((index + 1) + "");
                    data2.setVstr5(lists.get(index).getManaInfo().getVideoId() + "");
                    JGUserEventManager.getInstance().add(data2);

                    Intent intent = new Intent(context, ArwenManaRecomInfoActivity.class);
                    intent.putExtra("id", lists.get(index).getManaInfo().getVideoId() + "");
                    context.startActivity(intent);

                    if (JGArwenManager.getInstance().getManaType().equals(JGStringConfig.MSG_TYPE_SELECT_MANA)
                            || JGArwenManager.getInstance().getManaType().equals(JGStringConfig.MSG_TYPE_CHANGE_MANA)) {
                        ((ArwenChanPagerActivity) context).finish();
                    }
                }
            });

            holder.one_type_list.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class RecyclerviewViewHolder extends RecyclerView.ViewHolder {
        JGTextBoldView one_type;
        RecyclerView one_type_list;

        public RecyclerviewViewHolder(View itemView) {
            super(itemView);
            one_type = (JGTextBoldView) itemView.findViewById(R.id.one_type);
            one_type_list = (RecyclerView) itemView.findViewById(R.id.one_type_list);
            // Added once per holder in the constructor, so rebinding a recycled row does not stack
            // decorations. The values are dp_9 and dp_15.
            one_type_list.addItemDecoration(
                    new JGSpaceItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.dp_9),
                            context.getResources().getDimensionPixelSize(R.dimen.dp_15)));
        }
    }

    private ArwenScenAdapter adapter;

    class PagerViewViewHolder extends RecyclerView.ViewHolder {
        ViewPager mViewPager;
        ViewGroup layout_dot;

        public PagerViewViewHolder(View itemView) {
            super(itemView);
            mViewPager = (ViewPager) itemView.findViewById(R.id.mViewpager);
            // The dp_25 page gap is also set once per holder, not on each bind.
            mViewPager.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.dp_25));
            layout_dot = (ViewGroup) itemView.findViewById(R.id.layout_dot);
        }
    }

    /**
     * The page last selected in any banner row, written by onPageSelected.
     */
    public int currentViewIndex;


    /**
     * Makes one dot per page. The first dot starts as dot_sel_black and the rest as dot_nor_black,
     * each 6dp square with a 10dp left margin. With no pages the array is empty and no dots are
     * added. The index only advances at the end of the loop body.
     */
    private void initDot(ViewGroup group) {
        imageViews = new ImageView[imageViewList.size()];
        for (int i = 0; i < imageViewList.size(); ) {
            ImageView imageView = new ImageView(context);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.mipmap.dot_sel_black);
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.dot_nor_black);
            }

            LinearLayout.LayoutParams dotParm = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.dp_6), context.getResources().getDimensionPixelSize(R.dimen.dp_6));

            dotParm.setMargins(context.getResources().getDimensionPixelSize(R.dimen.dp_10), 0, 0,
                    0);
            try {
                group.addView(imageViews[i], dotParm);
            } catch (Exception e) {
                e.printStackTrace();
            }

            i++;
        }
    }

    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Holds the array that was current when this listener was built.
         */
        private final ImageView[] imageViews = ArwenChanPageAdapter.this.imageViews;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Page arg0's dot gets arwen_gray_point_bg and every other dot gets arwen_grey_point_bg.
         * With 3 pages, selecting page 1 sets dot 1 to gray and dots 0 and 2 to grey. These
         * drawables replace the mipmap dots that initDot set.
         */
        @Override
        public void onPageSelected(int arg0) {
            currentViewIndex = arg0;
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[currentViewIndex].setBackgroundResource(R.drawable.arwen_gray_point_bg);
                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.arwen_grey_point_bg);
                }
            }
        }
    }
}
