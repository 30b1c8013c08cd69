package com.solreren.funcontrol.activity.arwen;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.solreren.base.ToastUtils;
import com.solreren.bean.AssemblyComponentBean;
import com.solreren.bean.AssemblyComponentData;
import com.solreren.bean.DiyAddBean;
import com.solreren.bean.DiyReplaceParamBean;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.DiyResourcesAdapter;
import com.solreren.funcontrol.activity.adapter.MyGridLayoutManager;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.uicommon.view.DecalView;
import com.solreren.uicommon.view.JGDrawingBoardPopu;
import com.solreren.uicommon.view.JGSpaceItemDecoration;
import java.util.List;

public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {

    private DecalView drawing_broad;
    private FrameLayout name_et;
    private Toolbar mtoolbar;
    private JGDrawingBoardPopu jgDrawingBoardPopu;
    private List<AssemblyComponentBean> otherBeans;
    private List<AssemblyComponentBean> weatherBeans;
    private List<AssemblyComponentBean> clockBeans;
    private List<AssemblyComponentBean> effectsBeans;
    private List<AssemblyComponentBean> stickerBeans;
    private List<AssemblyComponentBean> musicBeans;
    private DiyResourcesAdapter clockAdapter;
    private DiyResourcesAdapter weatherAdapter;
    private String from;
    private boolean replaceing;
    private final Handler handler;

    /**
     * Builds the pendant picker content for a popup type. Type 1 gives weather and clock tabs,
     * plus music and other tabs in high mode. Type 3 gives effects and type 4 gives stickers, each
     * as a single tab. Any other type fills no list.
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
        // Hidden by default. Only popup type 1 in high mode makes this tab visible.
        musice.setVisibility(View.INVISIBLE);

        LinearLayout other = view.findViewById(R.id.popu_other_video_layout);
        TextView other_title = view.findViewById(R.id.popu_other_video_title);
        View other_line = view.findViewById(R.id.popu_other_video_line);
        other.setVisibility(View.INVISIBLE);

        RecyclerView pic_rv = view.findViewById(R.id.pic_rv);
        // Three columns with 5dp spacing, the same as video_rv below.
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
                // Glide loads the image asynchronously. When it arrives, position is used to index
                // the adapter's list again, so that list should still hold the same items then.
                String url = weatherAdapter.getDatas().get(position).getViewImgUrl();
                Glide.with(JGDrawingBoardActivity.this)
                        .asBitmap()
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                Gson gson = new Gson();
                                // The bitmap handed to the board is sized from the list item's own
                                // width and height, not the downloaded size.
                                Bitmap bitmap = drawing_broad.setImgSize(resource, weatherAdapter.getDatas().get(position).getWidth(), weatherAdapter.getDatas().get(position).getHeight());
                                AssemblyComponentData assemblyComponentData = gson.fromJson(weatherAdapter.getDatas().get(position).getData(), AssemblyComponentData.class);
                                // This switches on the popup type, not on the item's typePass.
                                // Weather (1), effects (3) and stickers (4) each check and stamp
                                // their own decal type: 1, 5 and 6. These match the second
                                // argument given to weatherAdapter.setDatas below.
                                switch (type) {
                                    case 1:
                                        if (replaceing) {
                                            //替换
                                            if (1 == drawing_broad.getselImageGroup().getType()) {
                                                DiyReplaceParamBean bean = new DiyReplaceParamBean();
                                                // The replace bean carries the board's current width
                                                // and height along with the scaled bitmap.
                                                bean.setW(drawing_broad.getWidth());
                                                bean.setH(drawing_broad.getHeight());
                                                bean.setBitmap(bitmap);
                                                bean.setUrl(url);
                                                bean.setStyle(assemblyComponentData.getStyle());
                                                bean.setRule(assemblyComponentData.getDiyRule());
                                                drawing_broad.replace(bean);
                                                // After a replace the popup closes. The add path
                                                // leaves it open so that several items can be added
                                                // in a row.
                                                if (jgDrawingBoardPopu.isShowing()) {
                                                    jgDrawingBoardPopu.dismiss();
                                                }
                                            } else {
                                                // When the selected decal is of a different type,
                                                // only the tip is shown and the popup stays open.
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
                                // The clock adapter only gets data in popup type 1, and video_rv
                                // is hidden for types 3 and 4, so only case 1 acts here.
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
                                                // The 30-decal cap is checked before the rule. If
                                                // the rule blocks the item, nothing is added and no
                                                // tip is shown.
                                                if (!isAntiVideoRule(assemblyComponentData.getDiyRule(), true, false)) {
                                                    ToastUtils.showShort(getResources().getString(R.string.see_arwen));
                                                    DiyAddBean diyAddBean = new DiyAddBean();
                                                    diyAddBean.setBitmap(bitmap);
                                                    diyAddBean.setPicurl(url2);
                                                    diyAddBean.setVideourl(null);
                                                    // The clock adapter is shared by the clock, music
                                                    // and other tabs (data types 2, 8 and 9), so the
                                                    // decal type is taken from typePass, not a fixed
                                                    // value.
                                                    diyAddBean.setType(typePass);
                                                    diyAddBean.setStyle(assemblyComponentData.getStyle());
                                                    diyAddBean.setExt(null);
                                                    // Clock-side decals keep the parsed component data,
                                                    // including its rule. Weather, effects and sticker
                                                    // decals pass null here.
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
                // Weather items are tagged type 1 and clock items type 2.
                weatherAdapter.setDatas(weatherBeans, 1);
                clockAdapter.setDatas(clockBeans, 2);
                pic_title.setText(R.string.weather);
                video_title.setText(R.string.clock);
                //背景模式的升级判断
                musice.setVisibility(View.INVISIBLE);
                music_title.setText(R.string.music_type);
                other.setVisibility(View.INVISIBLE);
                other_title.setText(R.string.other_type);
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
                        // The clock tab sets the clock data again because the music and other tabs
                        // swap their own lists into the same adapter and RecyclerView.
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
                        // Music and other reuse video_rv and clockAdapter rather than having their
                        // own lists. Only the data and its type (8 or 9) change.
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
                        // performClick runs the tab listeners set just above, so those listeners
                        // must be set before this block.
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
            case 3:
                weatherAdapter.setDatas(effectsBeans, 5);
                pic_title.setText(R.string.effects);
                video.setVisibility(View.GONE);
                // Effects and stickers have a single tab, so the second tab and the first tab's
                // underline are hidden.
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
        // The first tab starts selected by default.
        pic_title.setSelected(true);

        jgDrawingBoardPopu.setView(view);
        // The view is only handed to the popup here. Showing is left to message 0, which is queued
        // rather than handled inside this call.
        handler.sendEmptyMessageDelayed(0, 0L);
    }

}
