/*
 * Holds app-wide device state in one lazily built instance: a map of LelinkServiceInfo entries,
 * two support flags, and the last device IP and device info kept in SPUtils storage.
 * connectJoystick and disconnectJoystick send a fixed JGKongGlobal message through PluginBridging
 * on an IO thread. addNewHistoryIp maintains a JSON list of MyDeviceInfo in ListDataSave and puts
 * new addresses in front. ipNameMsg turns an IP into a display label.
 */
package com.solreren.funcontrol.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.global.JGKongGlobal;
import com.solreren.funcontrol.devicemanager.CallbackContext;
import com.solreren.funcontrol.devicemanager.ListDataSave;
import com.solreren.funcontrol.devicemanager.PluginBridging;
import com.solreren.funcontrol.fragment.bean.MyDeviceInfo;
import com.solreren.funcontrol.utils.SPUtils;
import com.solreren.funcontrol.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class JGManager {
    /**
     * Returned by reference from getLeboDevices, so callers add and remove entries directly; the
     * concurrent map allows that from several threads.
     */
    private ConcurrentHashMap<String, LelinkServiceInfo> leboDevices = new ConcurrentHashMap();
    private boolean arwenSupport = false;
    private boolean joySupport = false;
    /**
     * Cache only: getDataBaseIp overwrites it from SPUtils on every successful read.
     */
    private String dataBaseIp = "";
    private String devicesInfor = "";

    public static JGManager getInstance()
    {
        return JGManager.SingletonHolder.instance;
    }

    private static class SingletonHolder
    {
        private static final JGManager instance = new JGManager();
    }

    private JGManager(){

    }

    public void connectJoystick(){
        connectMsg(JGKongGlobal.CONNECT_WAIT_MSG);
    }

    public void disconnectJoystick(){
        connectMsg(JGKongGlobal.DISCONNECT_WAIT_MSG);
    }

    public ConcurrentHashMap<String, LelinkServiceInfo> getLeboDevices() {
        return leboDevices;
    }

    /**
     * Loads the saved list, clears every entry's connect flag, and saves it back. An address not
     * yet listed goes in front, marked connected, after the entry at index 2 is dropped. So [A, B,
     * C] plus D gives [D, A, B], while shorter lists just grow. An address already listed changes
     * no order.
     */
    public void addNewHistoryIp(String ip){
        ListDataSave dataSave = new ListDataSave(JGKongGlobal.getApplicationContext(), "baiyu");
        List<MyDeviceInfo> dataList =new ArrayList<MyDeviceInfo>();
        String strJson = dataSave.getDataList("javaBean");
        // An empty stored string means no list yet, so the empty ArrayList stands.
        if(!"".equals(strJson)){
            Gson gson = new Gson();
            dataList = gson.fromJson(strJson, new TypeToken<ArrayList<MyDeviceInfo>>(){}.getType());
        }

        boolean ipSaved = false;
        MyDeviceInfo dev = null;
        for( int i = 0; i < dataList.size(); i++){
            MyDeviceInfo device = dataList.get(i);

            device.setConnect(false);

            if(i==2){
                dev = device;
            }

            if(ip.equals(device.getAddress())) {
                ipSaved = true;
            }
        }

        // a new address drops the third entry before it is put in front
        if(null!=dev&&!ipSaved){
            dataList.remove(dev);
        }

        if(!ipSaved) {
            dataList.add(0, new MyDeviceInfo(ip, true));
        }
        dataSave.setDataList("javaBean", dataList);
    }

    /**
     * Sends on an IO thread so the caller is not blocked; the success, cancel and fail callbacks
     * are empty, so no outcome comes back.
     */
    private void connectMsg(String input_content){
        final CallbackContext callbackContext = new CallbackContext("connectMsg");
        ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                PluginBridging.getInstance().sendTextToDevice(callbackContext, input_content);
                callbackContext.isFinished();
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {

            }
        });
    }

    public boolean isArwenSupport() {
        return arwenSupport;
    }

    public void setArwenSupport(boolean arwenSupport) {
        this.arwenSupport = arwenSupport;
    }

    public boolean isJoySupport() {
        return joySupport;
    }

    public void setJoySupport(boolean joySupport) {
        this.joySupport = joySupport;
    }

    /**
     * Reloads from SPUtils on each call, with "" as the default. If the read or cast throws, it
     * returns "" and leaves the cached field as it was.
     */
    public String getDataBaseIp(){
        try {
            dataBaseIp = (String) SPUtils.get(JGKongGlobal.MSG_DEVICE_IP, "");
        }catch ( Exception e){
            e.printStackTrace();
            return "";
        }
        return dataBaseIp;
    }

    public void setDataBaseIp(String dataBaseIp) {
        this.dataBaseIp = dataBaseIp;
        SPUtils.put(JGKongGlobal.MSG_DEVICE_IP, dataBaseIp);
    }


    public String getDevicesInfor() {
        try{
            devicesInfor = (String) SPUtils.get(JGKongGlobal.MSG_DEVICE_INFO, "");
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

        return devicesInfor;
    }

    /**
     * Only persists; the field is refreshed on the next getDevicesInfor call.
     */
    public void setDevicesInfor(String devicesInfor) {
        SPUtils.put(JGKongGlobal.MSG_DEVICE_INFO, devicesInfor);
    }

    public String ipNameMsg(String device_ip){
        int lastDotPos = device_ip.lastIndexOf(".");
        String msgStr = JGKongGlobal.getApplicationContext().getString(R.string.wait_connect);

        if(lastDotPos+1<device_ip.length())
            msgStr = "JmGO_"+device_ip.substring(lastDotPos+1, device_ip.length()) + JGKongGlobal.getApplicationContext().getString(R.string.his_jmgo);

        return msgStr;
    }
}
