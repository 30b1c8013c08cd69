package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelor.jgupload.OOSUpload;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.base.ToastUtils;
import com.solreren.base.ViewUtil;
import com.solreren.bean.AssemblyBean;
import com.solreren.bean.AssemblyComponentBean;
import com.solreren.bean.ImageGroup;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.DiyResourcesAdapter;
import com.solreren.funcontrol.activity.adapter.LayerAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.base.DiyFlutterBoostActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.screen.socket.ArwenScreenDeviceManager;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.view.DecalView;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {
    private LayerAdapter adapter;
    private DiyResourcesAdapter clockAdapter;
    private DecalView drawing_broad;
    private boolean isEdit;
    private boolean isOldArwen;
    private LinearLayout ll_alpha;
    private LinearLayout ll_city;
    private LinearLayout ll_content;
    private LinearLayout ll_controller;
    private LinearLayout ll_copy;
    private LinearLayout ll_cut;
    private LinearLayout ll_frame;
    private LinearLayout ll_replace;
    private LinearLayout ll_style;
    private LinearLayout ll_typesetting;
    private boolean normalExit;
    private float proportion;
    private EditText title_edt;
    private DiyResourcesAdapter weatherAdapter;
    private DiyChlidPage diyChlidPage;
    private List<AssemblyComponentBean> weatherBeans;
    private List<AssemblyComponentBean> clockBeans;
    private List<AssemblyComponentBean> picBeans;
    private List<AssemblyComponentBean> videoBeans;
    private List<AssemblyComponentBean> effectsBeans;
    private List<AssemblyComponentBean> stickerBeans;
    private List<AssemblyComponentBean> frameBeans;
    private List<AssemblyComponentBean> artBeans;
    private List<AssemblyComponentBean> musicBeans;
    private List<AssemblyComponentBean> otherBeans;
    private List<AssemblyBean> assemblyBeans;
    private boolean isLocalEdit;
    private String sourceName;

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
                        // Each group's components are kept only when the device version lies
                        // inside their minimum..maximum range, both ends inclusive. Group types
                        // other than 1..9 and 1001 are ignored. Results are appended to the
                        // existing lists.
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
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the weather and clock adapters are refreshed here, and only
                                // while editing with no page loaded and both adapters created.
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

            // A failed request leaves all component lists as they were.
            @Override
            public void onFailure(String errString, JGHttpRequest.FailMessage msg) {
            }
        });
    }


    private long coolSaveTime;
    //输入框不允许输入特殊字符
    private boolean isValidString(String str) {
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
        // The limit of 9 child pages applies only to new pages. A page that already has a positive
        // child page id can always be saved again, even when 9 or more exist.
        if (childNum >= 9 && !(diyChlidPage != null && diyChlidPage.getChildPageId() > 0)) {
            ToastUtils.showShort(getResources().getString(R.string.over_max_diy_num));
            return;
        }
        if (ImageUtil.isDestroy(this)){
            return;
        }
        long curTime = System.currentTimeMillis();
        //如果短时间内多次点击，则不往下执行
        if (coolSaveTime > 0 && curTime - coolSaveTime < 2000){
            return;
        }
        coolSaveTime = System.currentTimeMillis();
        JGInforTips.getInstance().showLoading(this, JGNetGlobal.getApplicationContext().getString(R.string.syncing), false);
        // Clears the selection before the components are collected and the board is captured.
        drawing_broad.setSelImage(-1);
        if (diyChlidPage == null) {
            diyChlidPage = new DiyChlidPage();
            diyChlidPage.setName("\u7a7a\u767d\u6a21\u677f");
        }
        List<ArwenComponent> arwenComponentList = new ArrayList<>();
        for (int i = 0; i < drawing_broad.getmDecalImageGroupList().size(); i++) {
            arwenComponentList.add(imageGroupToComponent((ImageGroup) drawing_broad.getmDecalImageGroupList().get(i)));
        }
        diyChlidPage.setComponents(arwenComponentList);
        // A blank or whitespace-only title is replaced with a generated name. The name is written
        // back to the field, so the saved title matches what is shown.
        if (TextUtils.isEmpty(title_edt.getText().toString().trim())) {
            title_edt.setText(JGArwenManager.getInstance().getDiyNewName());
        }
        diyChlidPage.setTitle(title_edt.getText().toString());
        diyChlidPage.setEdited(true);//标记为编辑过
        Bitmap bitmap = ViewUtil.getViewGroupBitmapNoBg(drawing_broad, Bitmap.Config.RGB_565);
        // Two captures of the same board. The RGB_565 one is uploaded first and becomes the
        // rounded thumbnail. The ARGB_8888 one is uploaded second and becomes the preview URL.
        Bitmap bitmapOri = ViewUtil.getViewGroupBitmapNoBg(drawing_broad, Bitmap.Config.ARGB_8888);
        String oosUrl = JGNetAddress.HOST_GET_ARWEN_OSS+ "picture";
        OOSUpload uploadManager = new OOSUpload();
        uploadManager.uploadData(getApplicationContext(), bitMap2Byte(bitmap), oosUrl, "jmgoapp/wall/diy/picture/", false, new OOSUpload.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                JGDebugManager.getInstance().debugFlutterMsg("bitmapBlack=" + url);
                // The query asks the storage service to resize to a fixed 306 x 172, round the
                // corners with radius 24 and return PNG.
                String roundThum = url + "?x-oss-process=image/resize,m_fixed,h_172,w_306/rounded-corners,r_24" + "/format,png";
                diyChlidPage.setRoundThum(roundThum);
                // The second upload starts only after the first succeeds. If either upload fails,
                // the loading dialog is closed and the activity finishes without adding or
                // updating the page. The round thumbnail may already be set on diyChlidPage at
                // that point.
                new OOSUpload().uploadData(getApplicationContext(), bitMap2Byte(bitmapOri), oosUrl, "jmgoapp/wall/diy/picture/", false, new OOSUpload.UploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        JGDebugManager.getInstance().debugFlutterMsg("bitmap=" + url);
                        JGInforTips.getInstance().dismissLoading();
                        if (ArwenScreenDeviceManager.getInstance().isConnect()) {
                            screenExit(true);
                        }
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                diyChlidPage.setPreUrl(url);
                                long diyId = JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY);
                                // A child page id of 0 or less means the page has not been stored
                                // yet, so it is added. Otherwise the existing page is updated,
                                // with the diy page id narrowed to int.
                                if (diyChlidPage.getChildPageId() <= 0) {
                                    JGArwenManager.getInstance().addChildPage(diyChlidPage, diyId, true);
                                    sendEvent1044(false);
                                } else {
                                    JGArwenManager.getInstance().updateChildPage(diyChlidPage, (int) (diyId), true);
                                    sendEvent1044(true);
                                }
                                // Set before finish() so the exit is recorded as a save.
                                normalExit = true;
                                openSaveFlutter();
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

            @Override
            public void onFailure(String str) {
                JGInforTips.getInstance().dismissLoading();
                finish();
            }
        });
    }

    private void openSaveFlutter() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("templateData", GsonUtils.toJson(diyChlidPage));
        // isLocalEdit always wins. Otherwise an empty sourceName is sent as "arwenPage" and any
        // other value is sent as is.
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
        // Started in a new task. The caller finishes this activity right after launching it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    protected byte[] bitMap2Byte(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes are already copied out.
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }


    //根据选中组件类型显示相应控制条
    private void showBtn(int type) {
        ll_controller.setVisibility(View.VISIBLE);
        // For the old device only replace can appear, and only for groups whose name contains
        // "photo" or "full_screen". The type is not consulted.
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
                // Effects show no buttons, although the bar itself stays visible.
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
                // Text-style components show only the content, style and typesetting buttons.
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
                // Unknown types leave each button's visibility as it was before the call.
                default:
                    break;
            }

        }
    }


    /**
     * -1 means no selection, for both the board and the layer list.
     */
    private void clearSel() {
        drawing_broad.setSelImage(-1);
        ll_controller.setVisibility(View.GONE);
        adapter.setSelIndex(-1);
    }

    /**
     * Turns a stored component into the board's matrix. Stored coordinates and scales are divided
     * by proportion, so with proportion 2 a component at x 600 is drawn at 300.
     */
    private void fillData(ArwenComponent component, ImageGroup group) {
        group.setZ(component.getZ());
        Matrix matrix = new Matrix();
        float scaleX = component.getScaleX() / proportion;
        // Keeps each displayed side at 100 px or more. For a 50 px wide bitmap with scaleX 1 and
        // proportion 2, the width would be 25, so scaleX becomes 100 / 50 = 2 and the width is
        // 100.
        if (group.getBitmapWidht() * component.getScaleX() / proportion < 100) {//宽高最小不能小于100
            scaleX = 100.0f / group.getBitmapWidht();
        }
        float scaleY = component.getScaleY() / proportion;
        if (group.getBitmapHight() * component.getScaleY() / proportion < 100) {
            scaleY = 100.0f / group.getBitmapHight();
        }
        matrix.postScale(scaleX, scaleY); //缩放
        // The scale-only matrix is stored on the group before the centre is requested. Rotation
        // and translation are then applied around that point, so this order matters.
        group.matrix.set(matrix);
        PointF pointF = drawing_broad.getCenterPoint(group);//获取中心点
        matrix.postRotate(component.getRotate(), pointF.x, pointF.y);
        // Rotating about the centre leaves the centre fixed. This translation then moves it to (x
        // / proportion, y / proportion), so component x and y describe the centre.
        matrix.postTranslate(component.getX() / proportion - pointF.x, component.getY() / proportion - pointF.y);
        group.setmDegree(component.getRotate());
        // An opacity of 0 leaves the group's current alpha unchanged. Other values map 0..1 to
        // 0..255 with truncation, so 0.5 gives 127.
        if (component.getOpacity() != 0) {
            group.setmAlpha((int) (component.getOpacity() * 255));
        }
        group.matrix.set(matrix);

        drawing_broad.invalidate();
    }

}
