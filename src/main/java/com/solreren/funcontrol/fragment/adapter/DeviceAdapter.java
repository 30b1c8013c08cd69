/*
 * Shows network devices in a list that mixes placeholder rows with rows for real devices.
 * setFreshData copies the map values into both listBean and the base adapter's mData and refreshes
 * the whole list; convert then either fills a placeholder row or calls setDeviceImageAndName. That
 * method picks a display name from the device's own name or a custom name stored for its serial
 * number. It also looks up a model by serial number and, when an image entry exists for that
 * model, loads the model picture with Glide. A debug flag from JGDebugManager adds an IP and
 * serial line under the name.
 */
package com.solreren.funcontrol.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solreren.bean.DeviceImgUrlBean;
import com.solreren.bean.ListDataSave;
import com.solreren.bean.RemoteDevice;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGInforManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceAdapter extends BaseQuickAdapter<RemoteDevice, BaseViewHolder> {

    public DeviceAdapter() {
        super(R.layout.device_list_item);    // 布局文件
    }

    private ListDataSave dataSave;
    private List<RemoteDevice> listBean = new ArrayList<RemoteDevice>();

    /**
     * Fills both listBean and mData from the map values and reports the whole data set as
     * changed, as the row count may differ from the last call.
     */
    public void setFreshData(ConcurrentHashMap<String, RemoteDevice> concurrentMap) { //bean res
        listBean.clear();
        for (Object o : concurrentMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            RemoteDevice bean = (RemoteDevice) entry.getValue();
            listBean.add(bean);
        }
        mData.clear();
        mData.addAll(listBean);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listBean.size();
    }

    private Context baseContext = null;

    public void passContext(Context c) {
        this.baseContext = c;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RemoteDevice bean) {
        // Placeholder rows get the default icon, the fixed "same model only" text and the
        // disconnect status in the black_80 and black_40 colours, and they skip the IP and name
        // lookups.
        if (bean.isHolder) {
            baseViewHolder.setImageResource(R.id.device_img, R.drawable.ic_def_device)
                    .setText(R.id.device_name, baseViewHolder.itemView.getResources().getString(R.string.text_same_model_only))
                    .setText(R.id.status_tv, baseViewHolder.itemView.getResources().getString(R.string.disconnect))
                    .setTextColor(R.id.status_tv, baseViewHolder.itemView.getResources().getColor(R.color.black_80))
                    .setTextColor(R.id.device_name, baseViewHolder.itemView.getResources().getColor(R.color.black_40));
        } else {
            baseViewHolder.setText(R.id.device_ip, "IP: " + bean.address);
            setDeviceImageAndName(baseViewHolder, bean);
        }
    }

    /**
     * Colours are set again on every bind, so a recycled view that last showed a placeholder row
     * gets the normal colours back.
     */
    private void setDeviceImageAndName(BaseViewHolder baseViewHolder, RemoteDevice bean) {
        baseViewHolder.setTextColor(R.id.device_name, baseViewHolder.itemView.getResources().getColor(R.color.black_80));
        baseViewHolder.setTextColor(R.id.status_tv, baseViewHolder.itemView.getResources().getColor(R.color.blue_201c));
        String name = "";
        // AP-mode devices use their own name; other devices use the custom name stored for their
        // serial number, and an empty result is replaced further down.
        if (bean.connectType == RemoteDevice.ConnectType.ap) {
            name = bean.getName();
        } else {
            name = JGInforTips.getInstance().getCustomName(bean.getSn());
        }
        // An empty model string leads to the default icon; a non-empty one is the key for the
        // image and sales-name lookup.
        String deviceName = JGInforTips.getInstance().getDevice(bean.getSn());
        ImageView img = (ImageView) baseViewHolder.getView(R.id.device_img);
        TextView show = (TextView) baseViewHolder.getView(R.id.device_name);
        show.setSelected(true);
        if (TextUtils.isEmpty(deviceName)) {
            //没有机型给一个默认的图片,显示名称
            String defaultStr = baseViewHolder.itemView.getResources().getString(R.string.device_default_name);
            if (TextUtils.isEmpty(name)) {
                name = defaultStr;
            }
            img.setImageResource(R.mipmap.device_connect_icon);
            if (JGDebugManager.getInstance().isIpAdd()) {
                show.setText(name);
                //调试警告
                TextView tv = (TextView) baseViewHolder.getView(R.id.device_ip);
                setDebugText(bean, tv);
            } else {
                show.setText(name);
            }
        } else {
            // When the model has no entry, the row gets the same default icon and name as an
            // unknown model, and the method returns before the Glide load.
            DeviceImgUrlBean deviceImgUrlBean = JGInforManager.getInstance().getDeviceImgUrlBean(deviceName);;
            if (deviceImgUrlBean == null) {
                String defaultStr = baseViewHolder.itemView.getResources().getString(R.string.device_default_name);
                if (TextUtils.isEmpty(name)) {
                    name = defaultStr;
                }
                img.setImageResource(R.mipmap.device_connect_icon);
                if (JGDebugManager.getInstance().isIpAdd()) {
                    show.setText(name);
                    //调试警告
                    TextView tv = (TextView) baseViewHolder.getView(R.id.device_ip);
                    setDebugText(bean, tv);
                } else {
                    show.setText(name);
                }
                return;
            }
            //显示图片,显示名称
            String defaultStr = baseViewHolder.itemView.getResources().getString(R.string.device_default_name);
            if (!TextUtils.isEmpty(name)) {
                defaultStr = name;
            }
            // The name shown is the chosen name first, then the sales name, then the default
            // string. For example, an empty name with sales name "S" shows "S"; name "Hall" with
            // an empty sales name shows defaultStr, which is "Hall"; if both are empty, the
            // default string is shown.
            String txt = deviceImgUrlBean.getSalesName();
            if (TextUtils.isEmpty(name)) {
                name = txt;
            }
            // Both branches set the same text; the debug branch also fills the IP and serial line.
            if (JGDebugManager.getInstance().isIpAdd()) {
                String showtext = name;
                if (TextUtils.isEmpty(deviceImgUrlBean.getSalesName())) {
                    showtext = defaultStr;
                }
                baseViewHolder.setText(R.id.device_name, showtext);
                //调试警告
                TextView tv = (TextView) baseViewHolder.getView(R.id.device_ip);
                setDebugText(bean, tv);
            } else {
                String showtext = name;
                if (TextUtils.isEmpty(deviceImgUrlBean.getSalesName())) {
                    showtext = defaultStr;
                }
                baseViewHolder.setText(R.id.device_name, showtext);
            }

            //显示图片
            Glide.with(img.getContext())
                    .asBitmap()
                    .load(deviceImgUrlBean.getImg())
                    .placeholder(R.mipmap.device_connect_icon)         //加载中 的占位图
                    .error(R.mipmap.device_connect_icon)                                             //加载 错误  的占位图
                    .diskCacheStrategy(DiskCacheStrategy.ALL)    // 缓存全尺寸
                    .into(((ImageView) baseViewHolder.getView(R.id.device_img)));
        }

    }

    /**
     * Only the debug branches call this; it makes the IP view visible and replaces the "IP: " text
     * that convert set.
     */
    private void setDebugText(RemoteDevice bean, TextView tv) {
        tv.setVisibility(View.VISIBLE);
        tv.setText("debug:ip" + bean.getAddress() + ",sn=" + bean.getSn());
    }

}
