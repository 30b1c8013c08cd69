package com.solreren.funcontrol.activity.arwen;

import android.content.res.AssetManager;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.gson.Gson;
import com.norbelor.jgupload.OOSUpload;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.base.ToastUtils;
import com.solreren.bean.ArwenAddressBean;
import com.solreren.bean.Citys;
import com.solreren.bean.ImageGroup;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.screen.socket.ArwenScreenDeviceManager;
import com.solreren.screen.socket.ArwenScreenMsgManager;
import com.solreren.uicommon.utils.DialogUtil;
import com.solreren.uicommon.utils.DiyAddressArwenPopup;
import com.solreren.uicommon.view.DecalView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {
    private DecalView drawing_broad;
    private boolean normalExit;
    private TextView tv_preview;
    private ProgressBar progressBar;
    private int previewStutas;
    private LinearLayout ll_preview;
    private Drawable preview;
    private Drawable previewingIcon;
    private boolean isEdit;
    private boolean isOldArwen;
    private int childPageId;
    private EditText title_edt;

    private Timer timer;
    private long taskSaveTime;
    private final Handler handler;
    private DiyChlidPage diyChlidPage;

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
                // Removes this child page from the DIY page, found by type, then closes the
                // editor. Cancel does nothing.
                JGArwenManager.getInstance().deleteChildPage(childPageId, JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY));
                finish();
            }
        });
        dialogUtil.show();
    }

    private List<ArwenAddressBean> arwenAddressBeanList;
    private List<String> province;

    private void getAddressCity() {
        // Drops any earlier request under this tag so two responses do not both rebuild the list.
        JGHttpRequest.getInstance().cancelTag("getAddressCity");
        String url = JGNetAddress.HOST_ADDRESS_CITY;
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code 0 is handled. A null data field returns before the list is
                    // cleared, so earlier results stay.
                    if (object.getInt("code") == 0) {
                        if (object.isNull("data")) {
                            return;
                        }
                        JSONArray array = object.getJSONArray("data");
                        arwenAddressBeanList.clear();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject jsonObject = array.getJSONObject(j);
                            // A province is recorded only when present. An entry without "citys"
                            // adds its province to the name list but no bean, and an entry with
                            // "citys" but no province gets an empty province name.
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


    private LinearLayout ll_city;

    public void setAddress() {
        // On the first call the city list is only fetched and no popup is shown; the user has to
        // trigger this again after the response has filled the list.
        if (arwenAddressBeanList.size() <= 0) {
            getAddressCity();
            return;
        }
        DiyAddressArwenPopup diyAddressArwenPopup = new DiyAddressArwenPopup(this);
        diyAddressArwenPopup.setData(arwenAddressBeanList);
        diyAddressArwenPopup.setOnConfirm(new DiyAddressArwenPopup.OnConfirm() {
            @Override
            public void confirm(String province, String city) {
                // The city id is applied only when both the province and city names match an
                // entry. The single updated component is pushed to the screen only while the
                // socket is connected.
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
        // A city id of 0 means none is set, so nothing is preselected. If several cities share the
        // id, the last match wins.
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
     * True only when exactly nine components are pictures (type 3) or videos.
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
     * A page is accepted only if it has at least one type-0 component; a null or empty list fails.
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

    private float proportion;

    private ArwenComponent imageGroupToComponent(ImageGroup imageGroup) {
        ArwenComponent arwenComponent = new ArwenComponent();
        // Missing URLs or MD5 give empty lists, never null lists.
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

        // The four source points are the bitmap corners in the order top-left, top-right,
        // bottom-left, bottom-right; the distance calls below depend on this order.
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
        // Width is the length of the mapped top edge and hight the mapped right edge, so rotation
        // does not change them. Example: a 200x100 bitmap scaled by 1.5 and rotated 30° gives
        // width 300 and hight 150; the int cast truncates, so 150.7 becomes 150.
        int width = (int) drawing_broad.getDistance(dst[0], dst[1], dst[2], dst[3]);
        int hight = (int) drawing_broad.getDistance(dst[2], dst[3], dst[6], dst[7]);
        // Scale is measured against the stored bitmap size, not bitmap.getWidth(). Example: a
        // mapped width of 300 with getBitmapWidht() of 200 gives scaleX 1.5, which is then
        // multiplied by proportion.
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
        // Type 888 reports its on-screen mapped size. Every other type reports the stored bitmap
        // size and relies on scaleX/scaleY for the on-screen size.
        if (imageGroup.getType() == 888) {
            arwenComponent.setWidth((float) width);
            arwenComponent.setHeight((float) hight);
        } else {
            arwenComponent.setWidth((float) imageGroup.bitmapWidht);
            arwenComponent.setHeight((float) imageGroup.bitmapHight);
        }

        PointF pointF = drawing_broad.getCenterPoint(imageGroup);
        // Position and scale are converted with proportion, but width, height and rotation are
        // sent unconverted.
        arwenComponent.setX(pointF.x * proportion);
        arwenComponent.setY(pointF.y * proportion);
        // Z is the drawing order, taken from the list position; a group not in the list gets -1.
        arwenComponent.setZ(drawing_broad.getmDecalImageGroupList().indexOf(imageGroup));
        arwenComponent.setScaleX(scaleX * proportion);
        arwenComponent.setScaleY(scaleY * proportion);
        arwenComponent.setRotate(imageGroup.mDegree);
        // Alpha 0..255 is mapped to 0..1, e.g. 128 becomes about 0.502.
        arwenComponent.setOpacity((float) imageGroup.mAlpha / Float.valueOf(255));
        arwenComponent.setName(imageGroup.getName());
        // Type 888 passes ext through as is, possibly null. Type 1 always gets an ext carrying the
        // city id. Other types get an ext only when a frame bitmap exists, and its frame fields
        // overwrite whatever ext already held.
        ArwenComponentExt ext = imageGroup.getArwenComponentExt();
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

    protected void handleBackOnclick() {
        // The keyboard is closed first so the dialog is not drawn under it.
        shutKeyBoard();
        if (isEdit) {
            DialogUtil dialogUtil = new DialogUtil(this, R.style.DialogTheme);
            dialogUtil.setMessage(getResources().getString(R.string.have_save_chang_content));
            dialogUtil.setLeft_btn(getResources().getString(R.string.unsave));
            dialogUtil.setRight_btn(getResources().getString(R.string.save));
            dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
                @Override
                public void leftBtnClick() {
                    // Discarding marks the exit as normal. Saving runs only if canRunArwen allows
                    // it, and otherwise the dialog closes without leaving.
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
     * Runs on the main thread with priority 100, so it is delivered before lower-priority
     * subscribers of the same event.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData jgKongData) {
        String eventName = jgKongData.getEventName();
        if (eventName.equals(JGStringConfig.DEVICE_MSG_CONNECT_ARWENSCREEN)) {//socket连接成功发送
            // While the socket is retrying, connect, error and disconnect events are ignored so
            // the "retrying" state shown by case 2 is not overwritten.
            if (ArwenScreenDeviceManager.getInstance().getConnectState() == ArwenScreenDeviceManager.ConnectState.RETRY_CONNECT) {
                return;
            }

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
            // Message 2 is removed when MSG_SCREEN_START_SUC arrives, so it only fires if the
            // screen does not confirm the preview within 4 seconds.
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

    private void timaTaskSave() {
        saveDiyToSp();
    }

    private void saveDiyToSp() {
        // Old-style pages are never autosaved. An empty board yields null, so nothing is written
        // and any previously saved draft stays.
        if (isOldArwen) {
            return;
        }
        DiyChlidPage diyChlidPage = getDiyChlidPage();
        if (diyChlidPage != null) {
            SPUtils.put("diyJson", new Gson().toJson(diyChlidPage));
            // The template id is stored only when the launching intent carried one.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("templateId")) {
                    SPUtils.put("diyTemplateId", getIntent().getExtras().getString("templateId"));
                }
            }
        }
    }

    private DiyChlidPage getDiyChlidPage() {
        if (drawing_broad.getmDecalImageGroupList().size() == 0) {
            return null;
        }
        DiyChlidPage diyChlidPage = new DiyChlidPage();
        // Name, id and preview URL are carried over from the page being edited. The title is
        // copied too but is then replaced by the text field.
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

    private void creatTask() {
        TimerTask timaTask = new TimerTask() {
            @Override
            public void run() {
                timaTaskSave();
            }
        };

        timer = new Timer();
        // Runs on the Timer's own thread, first immediately and then every taskSaveTime
        // milliseconds. A period of 0 or less makes schedule throw IllegalArgumentException.
        timer.schedule(timaTask, 0, taskSaveTime);

    }

    private void uploadVideoBitmap(ImageGroup imageGroup) {
        String oosUrl = JGNetAddress.HOST_GET_ARWEN_OSS + "picture";
        OOSUpload oosUpload = new OOSUpload();
        oosUpload.uploadData(getApplicationContext(), bitMap2Byte(imageGroup.getBitmap()), oosUrl, "jmgoapp/wall/diy/picture/", false, new OOSUpload.UploadCallback() {
            @Override
            public void onSuccess(String imageUrl) {
                // On success the uploaded URL is attached and the change listener is told. On
                // failure picUrl keeps its old value.
                imageGroup.setPicUrl(imageUrl);
                drawing_broad.getAssemblyChangeLinstener().assemblyUpdate(imageGroup);
            }

            @Override
            public void onFailure(String error) {

            }
        });

    }

    public String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = getAssets();
            //打开本地json文件并读取
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // Lines are joined without separators, which JSON tolerates. An IOException returns
            // whatever was read so far, possibly an empty string.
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
        // The status is stored before the UI changes, so the event handler's previewStutas == 1
        // check sees the new state. States 0 and 4 look identical, there is no case 3, and any
        // other value only updates the status.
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
}
