package com.solreren.funcontrol.activity.arwen;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.solreren.funcontrol.activity.adapter.MyGridLayoutManager;
import com.solreren.funcontrol.activity.adapter.PopuGalleryPicAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.uicommon.view.DecalView;
import com.solreren.uicommon.view.JGDrawingBoardPopu;
import com.solreren.uicommon.view.JGSpaceItemDecoration;
import com.wlf.mediapick.MediaPicker;
import java.util.List;

public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {
    private DecalView drawing_broad;
    private JGDrawingBoardPopu jgDrawingBoardPopu;
    /**
     * Time of the last accepted device-pick tap, shared by both tabs' debounce.
     */
    private long oldTime = System.currentTimeMillis();
    private FrameLayout name_et;
    /**
     * When true, a chosen item replaces the selected decal instead of adding a new one.
     */
    private boolean replaceing;
    private List<AssemblyComponentBean> picBeans, videoBeans, artBeans;

    private String from;
    private Toolbar mtoolbar;
    private final Handler handler;

    /**
     * Builds the gallery popup with up to three tabs and shows it. Despite their names, the pic_*
     * views form the video tab (videoBeans, adapter type 4) and the video_* views form the photo
     * tab (picBeans, adapter type 3). The music_* views form the art tab, which reuses pic_rv and
     * picAdapter.
     */
    private void showPicPopup() {
        // The toolbar and name field are hidden while the popup is up. INVISIBLE keeps the
        // toolbar's space.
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
        // The art tab is shown only when isHighModeChange() is true. INVISIBLE otherwise keeps its
        // slot in the row.
        if (JGArwenManager.getInstance().isHighModeChange()) {
            musicLayout.setVisibility(View.VISIBLE);
        }


        RecyclerView pic_rv = view.findViewById(R.id.pic_rv);
        pic_rv.setLayoutManager(new MyGridLayoutManager(this, 2));
        pic_rv.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_11), getResources().getDimensionPixelSize(R.dimen.dp_11)));
        final PopuGalleryPicAdapter picAdapter = new PopuGalleryPicAdapter(this);
        // Starts in video mode to match the video tab, which is selected by default below.
        picAdapter.setType(4);
        picAdapter.setItemClickCallback(new PopuGalleryPicAdapter.ItemClickCallback() {
            @Override
            public void click(final int position, final int ctrltype) {
                // Position 0 is the "pick from device" entry, so data rows are offset by one and
                // are read with position - 1.
                if (position == 0) {
                    long newtime = System.currentTimeMillis();
                    // 1000 ms debounce on the device-pick entry. oldTime is shared by both tabs
                    // and starts at construction time, so a pick within the first second is also
                    // ignored.
                    if (newtime - oldTime < 1000) {
                        return;
                    }
                    oldTime = newtime;

                    // Without storage read permission, an explanation is shown and the permission
                    // is requested with code 103. The picker opens only on a later tap once
                    // permission is granted.
                    if (ContextCompat.checkSelfPermission(JGDrawingBoardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        JGInforTips.getInstance().popPermissionDesc(JGDrawingBoardActivity.this, getResources().getString(R.string.permission_desc_title), getResources().getString(R.string.permission_desc_camera));
                        ActivityCompat.requestPermissions(JGDrawingBoardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                    } else {
                        if (replaceing) {
                            //从相册选择
                            if (JGStringConfig.isVideoType(drawing_broad.getselImageGroup().getType())) {
                                // Both tabs launch the picker with request code 9982 and a single
                                // pick. Only the media type differs: 2 here, 1 in the photo tab.
                                MediaPicker.create(JGDrawingBoardActivity.this)
                                        .setMaxPickNum(1)
                                        .setMediaType(2)
                                        .forResult(9982);
                            } else {
                                ToastUtils.showShort(getResources().getString(R.string.replac_defferent_tips));
                            }
                        } else {
                            // Adding is capped at 30 decals in total. checkPicAndVideo returning
                            // true also blocks the add, with its own tip.
                            if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                if (!checkPicAndVideo()) {
                                    // Local picks have no rule yet, so the check gets an empty
                                    // rule. When it returns true, the picker is not opened.
                                    if (!isAntiVideoRule("", true, true)) {
                                        MediaPicker.create(JGDrawingBoardActivity.this)
                                                .setMaxPickNum(1)
                                                .setMediaType(2)
                                                .forResult(9982);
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

                    final String oldimgurl = picAdapter.getDatas().get(position - 1).getViewImgUrl();
                    // Everything below runs only once Glide has delivered the thumbnail bitmap.
                    // The replace flag, the selection and the decal count are read at that moment,
                    // not at click time. If the load fails, onResourceReady never runs and the
                    // click has no effect.
                    Glide.with(JGDrawingBoardActivity.this).asBitmap()
                            .load(oldimgurl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    AssemblyComponentData dataBean = new Gson().fromJson(picAdapter.getDatas().get(position - 1).getData(), AssemblyComponentData.class);
                                    // The rule from the list item overwrites any rule parsed from
                                    // the item's JSON.
                                    dataBean.setDiyRule(picAdapter.getDatas().get(position - 1).getDiyRule());
                                    if (replaceing) {
                                        if (drawing_broad.getselImageGroup() == null) {
                                            return;
                                        } else {
                                            if (JGStringConfig.isVideoType(drawing_broad.getselImageGroup().getType())) {
                                                drawing_broad.getselImageGroup().setPicUrl(oldimgurl);
                                                drawing_broad.getselImageGroup().setManaId(dataBean.getManaId());
                                                // A positive ctrltype turns the selected group into
                                                // type 7, the same type that later makes this popup
                                                // open on the art tab.
                                                if(ctrltype > 0){
                                                    drawing_broad.getselImageGroup().setType(7);
                                                }
                                                // If the component has no video URL, the thumbnail
                                                // URL is used as the replacement source instead.
                                                String useedurl = dataBean.getVideoUrl();
                                                if (TextUtils.isEmpty(useedurl)) {
                                                    useedurl = oldimgurl;
                                                }
                                                DiyReplaceParamBean replaceParamBean = new DiyReplaceParamBean();
                                                // The replacement is sized to the board's current
                                                // width and height.
                                                replaceParamBean.setW(drawing_broad.getWidth());
                                                replaceParamBean.setH(drawing_broad.getHeight());
                                                replaceParamBean.setBitmap(resource);
                                                replaceParamBean.setUrl(useedurl);
                                                replaceParamBean.setStyle(dataBean.getStyle());
                                                replaceParamBean.setRule(dataBean.getDiyRule());
                                                drawing_broad.replace(replaceParamBean);
                                                // The popup is closed only after a successful
                                                // replace. On a type mismatch it stays open with a
                                                // toast.
                                                if (jgDrawingBoardPopu.isShowing()) {
                                                    jgDrawingBoardPopu.dismiss();
                                                }
                                            } else {
                                                ToastUtils.showShort(getResources().getString(R.string.replac_defferent_tips));
                                            }
                                        }

                                    } else {
                                        if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                            if (!checkPicAndVideo()) {
                                                //资源使用
                                                if (!checkManaMax() || ctrltype <= 0) {

                                                    // When the rule check returns true, nothing is added
                                                    // and no "see arwen" tip is shown.
                                                    if (!isAntiVideoRule(dataBean.getDiyRule(), true, true)) {
                                                        //出现提示
                                                        ToastUtils.showShort(getResources().getString(R.string.see_arwen));
                                                        // Type 4 by default, or 7 for items with a positive
                                                        // ctrltype. Only type 4 decals carry the video MD5.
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
        // The second argument is -1 for the video and photo lists and 1 for the art list.
        picAdapter.setDatas(videoBeans,-1);

        RecyclerView video_rv = view.findViewById(R.id.video_rv);
        video_rv.setLayoutManager(new MyGridLayoutManager(this, 3));
        video_rv.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_5), getResources().getDimensionPixelSize(R.dimen.dp_5)));
        final PopuGalleryPicAdapter videoAdapter = new PopuGalleryPicAdapter(this);
        videoAdapter.setType(3);
        video_rv.setAdapter(videoAdapter);
        videoAdapter.setDatas(picBeans,-1);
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
                                        .forResult(9982);
                            } else {
                                ToastUtils.showShort(getResources().getString(R.string.replac_defferent_tips));
                            }

                        } else {
                            if (drawing_broad.getmDecalImageGroupList().size() < 30) {
                                if (!checkPicAndVideo()) {
                                    MediaPicker.create(JGDrawingBoardActivity.this)
                                            .setMaxPickNum(1)
                                            .setMediaType(1)
                                            .forResult(9982);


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
                                                // Photo decals are always type 3, with no video URL
                                                // and no component data attached.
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
        // Art tab: switches picAdapter to type 7 and to the art list. The data is swapped on the
        // shared adapter, so positions always refer to whichever list is currently shown.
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
        // Video tab: restores adapter type 4 and the video list that the art tab may have
        // replaced.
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
        // Photo tab: only toggles visibility. video_rv's data is set once, when the popup is
        // built.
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
        // In replace mode, all tabs are hidden and only the one matching the selected decal's type
        // is shown and clicked. Type 7 opens the art tab, other video types open the video tab,
        // and type 3 opens the photo tab. Any other type leaves every tab hidden. With no
        // selection, the normal tab bar stays.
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

        picTitle.setSelected(true);
        jgDrawingBoardPopu.setView(view);
        // Sent with zero delay, so the handler's work runs after this method returns and the popup
        // view has been set.
        handler.sendEmptyMessageDelayed(0, 0);


    }




}
