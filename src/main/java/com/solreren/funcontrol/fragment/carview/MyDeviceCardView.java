/*
 * Shows one device's card: a picture, a display name, a connection status line and, in debug mode,
 * an ip/sn line. setData is the only entry point. It keeps a private cached MyDeviceInfo holding
 * just the last address and connection flag, and uses it to decide what to redraw. The child views
 * are looked up in onFinishInflate, so setData must not run before inflation finishes.
 */
package com.solreren.funcontrol.fragment.carview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solreren.bean.DeviceImgUrlBean;
import com.solreren.bean.MyDeviceInfo;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGInforManager;

public class MyDeviceCardView extends LinearLayout {

    ImageView conn_iv;
    ImageView mDeviceIv;
    TextView status_tv;
    TextView deviceName;
    TextView mDeviceIp;

    /**
     * Cache compared against each incoming info; only its address and connection flag are ever
     * written.
     */
    private MyDeviceInfo myDeviceInfo = new MyDeviceInfo();
    private String tempIp = "";
    private String tempSn = "";

    public MyDeviceCardView(Context context) {
        super(context);
    }

    public MyDeviceCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDeviceCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }


    public void initView() {
        conn_iv = findViewById(R.id.status_img);
        mDeviceIv = findViewById(R.id.device_img);
        status_tv = findViewById(R.id.status_tv);
        deviceName = findViewById(R.id.device_name);
        mDeviceIp = findViewById(R.id.device_ip);
    }


    public void setData(MyDeviceInfo myDeviceInfo) {
        // These are stored before any redraw because setDebugText, reached through
        // setDeviceImageAndName, prints them, so the debug line always shows the values from this
        // call.
        tempIp = myDeviceInfo.getAddress();
        tempSn = myDeviceInfo.getSn();
        // Name and image are reloaded only when this check against the cached address fails;
        // otherwise the call just updates the status text.
        if (myDeviceInfo.getAddress() != this.myDeviceInfo.getAddress()) {
            this.myDeviceInfo.setAddress(myDeviceInfo.getAddress());
            setDeviceImageAndName(myDeviceInfo.getDeviceName(), myDeviceInfo.getWholeSn());
        }

        // Status text and colours change only when the connection flag differs from the cached
        // one, and the cache is updated first so the next call compares against it.
        if (myDeviceInfo.isConnect() != this.myDeviceInfo.isConnect()) {
            this.myDeviceInfo.setConnect(myDeviceInfo.isConnect());
            if (myDeviceInfo.isConnect()) {
                status_tv.setText(getResources().getString(R.string.realconnect));
                status_tv.setTextColor(getResources().getColor(R.color.blue_007AFF));
                deviceName.setTextColor(JGNetGlobal.getApplicationContext().getResources().getColor(R.color.black));
            } else {
                status_tv.setText(getResources().getString(R.string.wait_connect));
                status_tv.setTextColor(getResources().getColor(R.color.black_60));
                deviceName.setTextColor(getResources().getColor(R.color.black_80));
            }
        }
    }

    /**
     * The custom name is looked up by the whole serial, while the image and sales-name info are
     * looked up by device name.
     */
    private void setDeviceImageAndName(String type, String mac) {
        String nickName = JGInforTips.getInstance().getCustomName(mac);
        DeviceImgUrlBean deviceImgUrlBean = JGInforManager.getInstance().getDeviceImgUrlBean(type);
        String defaultDeviceNaem = getResources().getString(R.string.device_default_name);
        if (deviceImgUrlBean != null) {
            String str = deviceImgUrlBean.getSalesName();
            // A custom name wins over the sales name. With no custom name and sales name "X", "X"
            // is shown.
            if (TextUtils.isEmpty(nickName)) {
                nickName = str;
            }

            if (JGDebugManager.getInstance().isIpAdd()) {
                // An empty sales name forces the default name even when a custom name exists:
                // custom "Kitchen" with sales name "" shows the default.
                deviceName.setText(!TextUtils.isEmpty(deviceImgUrlBean.getSalesName()) ?
                        nickName : defaultDeviceNaem);
                setDebugText();
            } else {
                deviceName.setText(!TextUtils.isEmpty(deviceImgUrlBean.getSalesName()) ?
                        nickName : defaultDeviceNaem);
            }

            // The image is loaded as a Bitmap into a SimpleTarget, and onResourceReady puts the
            // decoded bitmap on the ImageView.
            Glide.with(mDeviceIv.getContext())
                    .asBitmap()
                    .load(deviceImgUrlBean.getImg())
                    .placeholder(R.mipmap.device_connect_icon)
                    .error(R.mipmap.device_connect_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mDeviceIv.setImageBitmap(resource);
                        }
                    });
        } else {
            // When there is no image info for this type, the bundled icon and
            // the default name are shown instead.
            mDeviceIv.setImageResource(R.mipmap.device_connect_icon);
            if (JGDebugManager.getInstance().isIpAdd()) {
                deviceName.setText(defaultDeviceNaem);
                setDebugText();
            } else {
                deviceName.setText(defaultDeviceNaem);
            }
        }
    }


    /**
     * Called only when the debug ip option is on.
     */
    private void setDebugText() {
        mDeviceIp.setVisibility(View.VISIBLE);
        mDeviceIp.setText("debug:ip" + tempIp + ",sn=" + tempSn);
    }
}
