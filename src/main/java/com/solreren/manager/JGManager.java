/*
 * Holds process-wide app state in one lazily built singleton: the current device's info as a JSON
 * string, per-serial maps of the current and all known devices, feature flags, login ids and
 * cached bitmaps. Device data arrives as maps (updateCurDevice, updateAllDevice,
 * setIotDevicesInfor) or as a raw JSON string. flushDeviceInfor normalizes it into
 * deviceLocalInfo, and the getters reparse that string on every call. Normalizing also pushes
 * values into JGNetGlobal, SPUtils and JGArwenManager, after which setDevicesInfor posts EventBus
 * notices so listeners re-read the state. Wi-Fi helpers combine WifiManager and
 * ConnectivityManager lookups into a display name and post an event when the cached SSID changes.
 */
package com.solreren.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreren.base.JGUtil;
import com.solreren.bean.ListDataSave;
import com.solreren.bean.MyDeviceInfo;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.R;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.devicecontrol.devicemanager.JGFlutterIotMsg;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * =======================================================================
 * @描述 : 数据总管理类
 * =======================================================================
 */
public class JGManager {
    private static final int BASE_BARDIS = 15;
    private static final int BASE_BARHEIGHT = 90;
    // 设备是否支持阿文
    private boolean arwenSupport = false;
    /**
     * Rewritten by every successful flushDeviceInfor from the "joystick" key, and reset to false
     * when that key is absent.
     */
    private boolean joySupport = false;
    // 获取登录凭证
    private String bbtoken = "";
    // 用户id
    private int bbid = 0;

    public boolean isHomePrivate() {
        return homePrivate;
    }

    public void setHomePrivate(boolean homePrivate) {
        this.homePrivate = homePrivate;
    }
    private boolean isConnectFailToast = true;

    public boolean isAmbientSupport() {
        return isAmbientSupport;
    }

    public void setAmbientSupport(boolean ambientSupport) {
        isAmbientSupport = ambientSupport;
    }
    // 是否首次进入
    private boolean isConnectFirst = true;

    /**
     * Holds only the last value read: getDataBaseIp reloads it from SPUtils on every call.
     */
    private String dataBaseIp = "";
    // 返回首页图片
    private ArrayList<Bitmap> bitArr = new ArrayList<>();
    //设备信息
    private String deviceLocalInfo = "";
    //管理系统的id,创建相册的id
    private long manaId = -1;
    /**
     * Last SSID stored by getWifiSpecName. An empty string means no usable name was found, and
     * each change posts MSG_WIFI_NAME_CHANGE.
     */
    private String wifiName = "";
    //快速分享保存的壁纸的bitmap缓存的问题
    private Bitmap bitmapDiy = null;
    // 当前的设备
    private HashMap<String, String> currentDevices = new HashMap<String, String>();
    // 所有设备的数据
    private HashMap<String, String> allDevices = new HashMap<String, String>();
    /**
     * Used until setStatusBarHeight is called. getStatusBarHeight replaces any value of zero or
     * below with 105.
     */
    private int barHeight = 105;
    // 来源是否是私人主页
    private boolean homePrivate = false;
    // 声音的大小
    private int volumeValue = -1;

    /**
     * Every caller shares this one instance. This includes flushDeviceInfor, which updates flags
     * through getInstance() rather than through this, reaching the same object.
     */
    public static JGManager getInstance(){
        return SingletonHolder.instance;
    }

    //支持的设备列表
    private final List<String> SUPPORTED_DEVICES = Arrays.asList("C62A", "C631","C632");

    /**
     * Private, so SingletonHolder is the only place the instance is created.
     */
    private JGManager() {

    }

    /**
     * Changed only through setAmbientSupport. flushDeviceInfor records ambient-light support as a
     * supportLight key in the JSON and does not touch this flag.
     */
    private boolean isAmbientSupport = false;

    // sn是否在列表
    public boolean isSnInSide(String sn){
        boolean result = false;
        try{
            // Both sides are lower-cased, so "abc1" matches a stored key "ABC1". A null sn throws
            // here; the exception is caught and the method returns false.
            sn = sn.toLowerCase();
            if(allDevices != null){
                for (Map.Entry<String, String> entry : allDevices.entrySet()){
                    if(sn.equals(entry.getKey().toLowerCase())){
                        result = true;
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the app's ApplicationInfo flags. Any failure while reading
     * them counts as not debuggable.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isScan = false;

    public boolean isSupportScreenshot() {
        return supportScreenshot;
    }

    public void setSupportScreenshot(boolean supportScreenshot) {
        this.supportScreenshot = supportScreenshot;
    }

    private boolean supportScreenshot;

    public Bitmap getBitmapDiy() {
        return bitmapDiy;
    }

    /**
     * Stores the bitmap under the instance lock, then saves it to the gallery on the IO pool and
     * clears the cache once saved. The task's own setBitmapDiy(null) call schedules one more task,
     * which finds null and does nothing.
     */
    public void setBitmapDiy(Bitmap bitmapDiy) {
        synchronized (this) {
            this.bitmapDiy = bitmapDiy;
        }
        ThreadUtils.getIoPool().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    // Re-reads the field instead of using the argument. If a newer bitmap replaced
                    // this one before the task ran, the newer bitmap is the one saved.
                    Bitmap saved = JGManager.getInstance().getBitmapDiy();
                    if(saved!=null){
                        JGUtil.saveImageToGallery(JGNetGlobal.getApplicationContext(),saved);
                        synchronized (JGManager.this) {
                            // Identity check under the lock. The cache is cleared only if no other
                            // bitmap arrived during the save, so a later bitmap is not dropped
                            // before its own task saves it.
                            if(JGManager.getInstance().getBitmapDiy()==saved){
                                JGManager.getInstance().setBitmapDiy(null);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取wifi名称.
     */
    public String getWifiName(){
        String result = "";
        try{
            // Refreshes wifiName before the cases below read it.
            getWifiSpecName();
            // An empty name gives the connecting-state text. The literal placeholder gives the
            // no-Wi-Fi text only when isConnectWifi reports neither Wi-Fi nor mobile available;
            // otherwise the result stays empty. Any other value is returned as the SSID itself.
            if("".equals(wifiName)){
                result = JGNetGlobal.getApplicationContext().getResources().getString(R.string.state_wifi_connect);
            }else {
                if("<unknown ssid>".equals(wifiName)){
                    if(!isConnectWifi()){
                        result = JGNetGlobal.getApplicationContext().getResources().getString(R.string.no_conect_wifi);
                    }
                }else{
                    result = wifiName;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves the SSID first through getWifiSSID, then directly from WifiManager, and caches it
     * in wifiName. A value taken from the direct getSSID() fallback is not quote-stripped, unlike
     * the first source.
     */
    public void getWifiSpecName(){
        try {
            String result = "";
            result = getWifiSSID(JGNetGlobal.getApplicationContext());
            // The fallback runs only on an empty or placeholder result. A null from getWifiSSID
            // skips it and flows on as null.
            if("".equals(result) || "<unknown ssid>".equals(result)) {
                WifiManager wifiMgr = (WifiManager) JGNetGlobal.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                result = wifiInfo.getSSID();
                if("".equals(result) || "<unknown ssid>".equals(result)) {
                    result = "";
                }
            }
            if("<unknown ssid>".equals(result) && isConnectWifi()){
                result = "";
            }
            // A null result keeps the previous wifiName and posts nothing. The event fires only on
            // an actual change, so repeated polls that find the same SSID stay silent.
            if(result!=null && !result.equals(wifiName)){
                wifiName = result;
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_WIFI_NAME_CHANGE));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tries three sources in order, each only if the previous one left the value empty or
     * "<unknown ssid>" (compared ignoring case). First comes WifiInfo with enclosing quotes
     * stripped, so '"Home"' becomes 'Home'. Next comes the active NetworkInfo's extra info with
     * all quotes removed. Last comes the saved configuration whose network id matches, returned
     * exactly as stored. Exceptions are swallowed, and whatever ssid held at that point is
     * returned, possibly null.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public String getWifiSSID(Context context) {
        String ssid = null;
        try{
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
            }
            if (ssid != null) {
                ssid = ssid.trim();
            }
            // Strips a pair of double quotes only when both the first and the last character are
            // quotes.
            if (!TextUtils.isEmpty(ssid) && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid.trim())) {
                NetworkInfo netInfo = getNetworkInfo(context);
                if (netInfo != null && netInfo.isConnected() && netInfo.getExtraInfo() != null) {
                    ssid = netInfo.getExtraInfo().replace("\"", "");
                }
            }
            if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid.trim())) {
                ssid = getSSIDByNetworkId(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ssid;
    }

    /**
     * Returns the active network, or null when the service is missing or the lookup throws.
     */
    public NetworkInfo getNetworkInfo(Context mContext) {
        try{
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager != null ? manager.getActiveNetworkInfo() : null;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True once updateAllDevice has stored at least one entry with a non-empty sn.
     */
    public boolean getAllDevicesHave(){
        return allDevices.size()>0;
    }

    // 如果获取不到连接的wifi
    private String getSSIDByNetworkId(Context context) {
        // Starts with the placeholder, so callers get "<unknown ssid>" when the service is missing
        // or no configured network has the current id.
        String result = "<unknown ssid>";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager!=null){
            int networkId = wifiManager.getConnectionInfo().getNetworkId();
            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                if (wifiConfiguration.networkId == networkId) {
                    result = wifiConfiguration.SSID;
                    break;
                }
            }
            return result;
        }else {
            return result;
        }

    }


    /**
     * 是否联上wifi
     * @return
     */
    public static boolean isConnectWifi() {
        // Counts either Wi-Fi or mobile being available as connected, so mobile data alone makes
        // this true. If any lookup throws, it also returns true.
        try{
            ConnectivityManager cm = (ConnectivityManager) JGNetGlobal.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mWifi.isAvailable()||mMobile.isAvailable()) {
                return true;
            } else {
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Keeps at most one bitmap, because the list is cleared before each add. getBitMap returns the
     * latest bitmap set, or null if none was set.
     */
    public void setBitMap(Bitmap bitmap){
        bitArr.clear();
        bitArr.add(bitmap);
    }

    public Bitmap getBitMap(){
        if(bitArr.size()>0){
            return bitArr.get(0);
        }
        return null;
    }

    /**
     * Updates the persisted recent-device list and clears every entry's connect flag. If ip is not
     * already stored, it drops the entry at index 2 and inserts the current device at the front,
     * marked connected. For example, stored [A,B,C] plus a new ip gives [new,A,B]; stored
     * [A,B,C,D] gives [new,A,B,D]; with two or fewer entries nothing is dropped. If ip is already
     * present, only the flags are cleared and that entry is not marked connected. Comparison is
     * exact, and a null ip never matches.
     */
    public void addNewHistoryIp(String ip){
        final ListDataSave dataSave = new ListDataSave(JGNetGlobal.getApplicationContext(), "mydevicelist");
        List<MyDeviceInfo> dataList = new ArrayList<MyDeviceInfo>();
        String strJson = dataSave.getDataList("javaBean");
        if(!"".equals(strJson)){
            // Gson restores the list saved under the same key. An empty stored string keeps the
            // fresh empty list.
            dataList = new Gson().fromJson(strJson, new TypeToken<ArrayList<MyDeviceInfo>>() {}.getType());
        }
        MyDeviceInfo temp = null;
        boolean ipSaved = false;
        for(int i=0;i<dataList.size();i++){
            dataList.get(i).setConnect(false);
            // Remembers the third entry as the one to evict. It is removed only when ip is not
            // already stored.
            if(i == 2){
                temp = dataList.get(i);
            }
            if(ip!=null && ip.equals(dataList.get(i).getAddress())){
                ipSaved = true;
            }
        }
        if(temp!=null && !ipSaved){
            dataList.remove(temp);
        }
        String deviceName = JGManager.getInstance().getDeviceName();
        String productModel = JGManager.getInstance().getProductModel();
        // Name and model are read from deviceLocalInfo, so flushDeviceInfor must already have
        // stored this device. If the name is empty, the evicted entry is still gone and nothing is
        // inserted. getProductModel falls back to a default rather than empty, so only the name
        // check can fail for lack of info.
        if(!ipSaved && !TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(productModel)){
            dataList.add(0,new MyDeviceInfo(ip,productModel,deviceName,true));
        }
        dataSave.setDataList("javaBean", dataList);
    }

    public boolean isArwenSupport() {
        return arwenSupport;
    }

    /**
     * Turning support off also resets JGArwenManager content. Turning it on changes only the flag.
     */
    public void setArwenSupport(boolean arwenSupport) {
        this.arwenSupport = arwenSupport;

        if(!arwenSupport) {
            JGArwenManager.getInstance().resetArwenContent();
        }
    }

    public boolean isJoySupport() {
        return joySupport;
    }

    public void setJoySupport(boolean joySupport) {
        this.joySupport = joySupport;
    }

    /**
     * Re-reads the stored IP and overwrites the field on every call. If the read or cast fails, it
     * returns an empty string and leaves the field unchanged.
     */
    public String getDataBaseIp() {
        try {
            dataBaseIp = (String) SPUtils.get(JGStringConfig.MSG_DEVICE_IP,"");
            return dataBaseIp;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Updates the field and writes the same value through SPUtils, which getDataBaseIp reads back.
     */
    public void setDataBaseIp(String dataBaseIp) {
        this.dataBaseIp = dataBaseIp;
        SPUtils.put(JGStringConfig.MSG_DEVICE_IP,dataBaseIp);
    }

    public String ipNameMsg(String device_ip){
        int lastDotPos = device_ip.lastIndexOf(".");
        String msgStr = JGNetGlobal.getApplicationContext().getString(R.string.wait_connect);

        if(lastDotPos+1<device_ip.length())
            msgStr = "JmGO_"+device_ip.substring(lastDotPos+1, device_ip.length()) + JGNetGlobal.getApplicationContext().getString(R.string.his_jmgo);

        return msgStr;
    }

    /**
     * Replaces the current-device map with one entry keyed by sn, whose value is the whole map as
     * JSON. A null map, a missing sn key or an empty sn clears the map instead. setIotDevicesInfor
     * then rebuilds deviceLocalInfo from the same map. If sn is not a String, the cast throws and
     * is caught, leaving the map unchanged.
     */
    public void updateCurDevice(HashMap<String, Object> obj){
        try{
            if(obj==null || !obj.containsKey("sn")){
                currentDevices.clear();
                return ;
            }
            String sn = (String)obj.get("sn");
            if(TextUtils.isEmpty(sn)){
                currentDevices.clear();
                return ;
            }
            if (obj.containsKey("iotStatus")) {
                // Pushed to JGFlutterIotMsg before the map is replaced. A value that is not an
                // Integer throws, and the exception skips every later step.
                int iotStatus = (Integer)obj.get("iotStatus");
                JGFlutterIotMsg.getInstance().setIotConnectState(iotStatus);
            }
            String deviceInfor = GsonUtils.toJson(obj);
            currentDevices.clear();
            currentDevices.put(sn, deviceInfor);
            setIotDevicesInfor(obj);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds allDevices from the list, keyed by non-empty sn with each entry stored as JSON; a
     * later duplicate sn replaces an earlier one. Returns true if any entry with iotStatus 1 has
     * an address key whose value is empty. JGArwenManager receives the arwenVersion of the last
     * such entry that has one, or 0 if none does. A null list leaves allDevices untouched and
     * returns false. An exception partway through leaves the map partly rebuilt and skips the
     * JGArwenManager update.
     */
    public boolean updateAllDevice(ArrayList<HashMap<String, Object>> data) {
        boolean isLocalAdressEmpty = false;
        if(data!=null){
            try{
                int arwenversion = 0;
                allDevices.clear();
                for(int i=0;i<data.size();i++){
                    HashMap<String, Object> obj = data.get(i);
                    if(obj!=null){
                        if (obj.containsKey("sn")) {
                            String sn = (String)obj.get("sn");
                            if(sn!=null&&!"".equals(sn)){
                                String deviceInfor = GsonUtils.toJson(obj);
                                if (allDevices.containsKey(sn)) {
                                    allDevices.remove(sn);
                                }
                                allDevices.put(sn, deviceInfor);
                            }
                        }
                        if(obj.containsKey("iotStatus")&&(Integer)obj.get("iotStatus") == 1){
                            if(obj.containsKey("address") && TextUtils.isEmpty((String)obj.get("address"))){
                                isLocalAdressEmpty = true;
                            }
                            if(obj.containsKey("arwenVersion")){
                                arwenversion = (Integer)obj.get("arwenVersion");
                                JGDebugManager.getInstance().debugFlutterMsg("arwenVersion="+arwenversion);
                            }
                        }
                    }
                }
                JGArwenManager.getInstance().setIotObjArwenVer(arwenversion);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return isLocalAdressEmpty;
    }

    public void setStatusBarHeight(int barHeight){
        this.barHeight = barHeight;
    }

    /**
     * Non-positive stored heights, such as 0 or -1, fall back to 105.
     */
    public int getStatusBarHeight(){
        if(barHeight>0){
            return barHeight;
        }else{
            return 105;
        }
    }

    /**
     * Fills the caller's list in place. The list is always cleared first, even when allDevices is
     * empty. Each entry takes sn from the map key, and img, address and deviceName from the stored
     * JSON when present. An entry whose JSON fails to parse is skipped. Order follows HashMap
     * iteration, not insertion order.
     */
    public void getMyDevices(List<MyDeviceInfo> dataList){
        if(allDevices.size()>0){
            dataList.clear();
            for (Map.Entry<String, String> entry : allDevices.entrySet()){
                MyDeviceInfo deviceInfo = new MyDeviceInfo();
                deviceInfo.setSn(entry.getKey());
                try {
                    JSONObject obj = new JSONObject(entry.getValue());
                    if(obj.has("img")){
                        deviceInfo.setDeviceImageName(obj.getString("img"));
                    }
                    if(obj.has("address")){
                        deviceInfo.setAddress(obj.getString("address"));
                    }
                    if(obj.has("deviceName")){
                        deviceInfo.setDeviceName(obj.getString("deviceName"));
                    }
                    dataList.add(deviceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            dataList.clear();
        }
    }

    /**
     * Translates the map's camelCase keys into the snake_case keys that flushDeviceInfor reads,
     * such as uiVersion to ui_version, productName to product_model and systemVersion to
     * system_version. Other keys are copied unchanged, and absent keys stay absent, except
     * support_fitting, which defaults to false. A null map yields an empty object. If that object
     * is applied, it still resets flags such as joystick and arwen support.
     */
    public void setIotDevicesInfor(HashMap<String, Object> hashMap){
        try{
            JSONObject obj = new JSONObject();
            if(hashMap!=null){
                if(hashMap.containsKey("img")){
                    obj.put("img",hashMap.get("img"));
                }
                if(hashMap.containsKey("memory")){
                    obj.put("memory",hashMap.get("memory"));
                }
                if(hashMap.containsKey("address")){
                    obj.put("address",hashMap.get("address"));
                }
                if(hashMap.containsKey("arwen")){
                    obj.put("arwen",hashMap.get("arwen"));
                }
                if(hashMap.containsKey("joystick")){
                    obj.put("joystick",hashMap.get("joystick"));
                }
                if(hashMap.containsKey("storage")){
                    obj.put("storage",hashMap.get("storage"));
                }
                if(hashMap.containsKey("uiVersion")){
                    obj.put("ui_version",hashMap.get("uiVersion"));
                }
                if(hashMap.containsKey("customName")){
                    obj.put("customName",hashMap.get("customName"));
                }
                if(hashMap.containsKey("nickname")){
                    obj.put("nickname",hashMap.get("nickname"));
                }
                if(hashMap.containsKey("salesName")){
                    obj.put("salesName",hashMap.get("salesName"));
                }
                if(hashMap.containsKey("deviceName")){
                    obj.put("deviceName",hashMap.get("deviceName"));
                }
                if(hashMap.containsKey("systemVersion")){
                    obj.put("system_version",hashMap.get("systemVersion"));
                }
                if(hashMap.containsKey("userId")){
                    obj.put("userId",hashMap.get("userId"));
                }
                if(hashMap.containsKey("productName")){
                    obj.put("product_model",hashMap.get("productName"));
                }
                if(hashMap.containsKey("bluetoothAddress")){
                    obj.put("bluetooth_address",hashMap.get("bluetoothAddress"));
                }
                if(hashMap.containsKey("supportMotorPtz")){
                    obj.put("support_motor_ptz",hashMap.get("supportMotorPtz"));
                }
                if(hashMap.containsKey("btRemoteType")){
                    obj.put("bt_remote_type",hashMap.get("btRemoteType"));
                }
                if(hashMap.containsKey("mac")){
                    obj.put("mac",hashMap.get("mac"));
                }
                if(hashMap.containsKey("bigImg")){
                    obj.put("bigImg",hashMap.get("bigImg"));
                }
                if(hashMap.containsKey("name")){
                    obj.put("name",hashMap.get("name"));
                }
                if(hashMap.containsKey("iotStatus")){
                    obj.put("iotStatus",hashMap.get("iotStatus"));
                }
                if(hashMap.containsKey("sn")){
                    obj.put("sn",hashMap.get("sn"));
                }
                if(hashMap.containsKey("volume")){
                    obj.put("volume",hashMap.get("volume"));
                }
                if(hashMap.containsKey("dewarpingVersion")){
                    obj.put("dewarping_version",hashMap.get("dewarpingVersion"));
                }
                if(hashMap.containsKey("arwenVersion")){
                    obj.put("arwenVersion",hashMap.get("arwenVersion"));
                }
                if(hashMap.containsKey("remoteVersion")){
                    obj.put("remote_version",hashMap.get("remoteVersion"));
                }
                if(hashMap.containsKey("supportFitting")){
                    obj.put("support_fitting",hashMap.get("supportFitting"));
                }else{
                    obj.put("support_fitting",false);
                }
            }
            JGDebugManager.getInstance().debugFlutterMsg("iotdeviceinformsg="+obj.toString()+",isLocalConnect="+ DeviceManager.getInstance().isLocalConnect());
            // Applied only when DeviceManager reports no local connection, so a locally connected
            // device's info is not replaced by these updates. The call posts no info-update event
            // because isModifyEvent is false.
            if(!DeviceManager.getInstance().isLocalConnect()){
                setDevicesInfor(obj.toString(), false,false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty string makes flushDeviceInfor blank deviceLocalInfo without touching any other
     * state. setDevicesInfor still posts the zone-mode event.
     */
    public void clearDevicesInfor(){
        setDevicesInfor("", false,false);
    }

    /**
     * Returns -1 when there is no device info, when the key is missing or null, or when parsing or
     * reading the value as an int fails.
     */
    public int getDewarpingCfg() {
        int dewarpingVer = -1;
        if(!TextUtils.isEmpty(deviceLocalInfo)) {
            try {
                JSONObject obj = new JSONObject(deviceLocalInfo);

                if (!obj.isNull("dewarping_version")) {
                    dewarpingVer = obj.getInt("dewarping_version");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return dewarpingVer;
    }

    public String getDeviceInfo() {
        return deviceLocalInfo;
    }

    /**
     * Normalizes and stores the info through flushDeviceInfor, then always posts
     * MSG_ZONEMODE_CHANGE. MSG_DEVICEINFO_UPDATE follows only when isModifyEvent is true and the
     * stored info is non-empty. If parsing fails, deviceLocalInfo keeps its previous value, so
     * that event can fire with the old info.
     */
    public void setDevicesInfor(String deviceInfo,boolean isModifyEvent,boolean isFromWifi){
        JGDebugManager.getInstance().debugReceiveMsg("debugsyscfg setDevicesInfor");
        flushDeviceInfor(deviceInfo,isFromWifi);
        JGDebugManager.getInstance().debugReceiveMsg("debugsyscfg wifi="+isFromWifi+",passData="+deviceInfo);
        JGDebugManager.getInstance().debugReceiveMsg("debugsyscfg wifi="+isFromWifi+",deviceLocalInfo="+deviceLocalInfo);
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ZONEMODE_CHANGE));
        if(!"".equals(deviceLocalInfo)&&isModifyEvent){
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_DEVICEINFO_UPDATE));
        }
    }

    /**
     * Parses the JSON and applies its values to JGNetGlobal, SPUtils, this singleton and
     * JGArwenManager, fills defaults for missing keys, and stores the rewritten JSON as
     * deviceLocalInfo. An empty or null string blanks deviceLocalInfo and skips all other steps.
     * Side effects happen as each key is read. A wrong-typed later key therefore throws
     * JSONException after earlier effects are already applied, and deviceLocalInfo keeps its old
     * value.
     */
    public void flushDeviceInfor(String deviceInfo,boolean isFromWifi){
        JGDebugManager.getInstance().debugReceiveMsg("debugsyscfg flushDeviceInfor");
        if(TextUtils.isEmpty(deviceInfo)){
            deviceLocalInfo = deviceInfo;
            return;
        }
        try{
            JSONObject obj = new JSONObject(deviceInfo);
            // product_model feeds both the machine model and the ambient-light check. supportLight
            // is added only when the model is in SUPPORTED_DEVICES; it is never written as false.
            if(!obj.isNull("product_model")){
                String productModel = obj.getString("product_model");
                boolean ambientSupport = isAmbientLightSupport(productModel);
                if (ambientSupport) {
                    obj.put("supportLight", ambientSupport);
                }
                JGNetGlobal.setMachineDevice(productModel);
            }
            // A missing address stores an empty string, so the previous device's Bluetooth address
            // does not linger.
            if(!obj.isNull("bluetooth_address")){
                String bluetoothAddress = obj.getString("bluetooth_address");
                SPUtils.put(JGStringConfig.MSG_TYPE_BLEMAC_INFO,bluetoothAddress);
            }else{
                SPUtils.put(JGStringConfig.MSG_TYPE_BLEMAC_INFO,"");
            }
            // Putting the int back normalizes the value, so a numeric string such as "1" becomes
            // 1, and a missing key becomes 0. bt_remote_type below follows the same rule.
            if(!obj.isNull("support_motor_ptz")){
                int support_motor_ptz = obj.getInt("support_motor_ptz");
                obj.put("support_motor_ptz",support_motor_ptz);
            }else{
                obj.put("support_motor_ptz",0);
            }
            if(!obj.isNull("bt_remote_type")){
                int bt_remote_type = obj.getInt("bt_remote_type");
                obj.put("bt_remote_type",bt_remote_type);
            }else{
                obj.put("bt_remote_type",0);
            }
            if(!obj.isNull("memory")){
                String memory = obj.getString("memory");
            }
            if(!obj.isNull("ui_version")){
                String uiVersion = obj.getString("ui_version");
                JGNetGlobal.setMachineUI(uiVersion);
            }
            if(!obj.isNull("system_version")){
                String systemVersion = obj.getString("system_version");
                JGNetGlobal.setMachineSys(systemVersion);
            }
            if(!obj.isNull("storage")){
                String storage = obj.getString("storage");
            }
            // Cleared before reading, so info without an sn leaves no serial from an earlier
            // device.
            JGNetGlobal.setMachineSN("");
            if(!obj.isNull("sn")){
                String device_sn = obj.getString("sn");
                JGNetGlobal.setMachineSN(device_sn);
            }
            // A missing volume becomes 0, distinct from the field's initial -1.
            if(!obj.isNull("volume")){
                volumeValue = obj.getInt("volume");
            }else{
                volumeValue = 0;
            }
            // Both the joystick and arwen flags default to false when their key is absent. For
            // arwen, the setter then also resets JGArwenManager content, and the else branch
            // additionally resets its high mode.
            if(!obj.isNull("joystick")){
                boolean isSupport = obj.getBoolean("joystick");
                JGManager.getInstance().setJoySupport(isSupport);
            }else{
                JGManager.getInstance().setJoySupport(false);
            }
            if(!obj.isNull("arwen")){
                boolean isSupport = obj.getBoolean("arwen");
                JGManager.getInstance().setArwenSupport(isSupport);
            }else{
                //不支持就清空
                JGManager.getInstance().setArwenSupport(false);
                JGArwenManager.getInstance().resetHighModeArwen();
            }
            // Example of the threshold: 264 or above calls setbPowerNew(true) and 263 calls false.
            // A missing key leaves the flag as it was.
            if(!obj.isNull("remote_version")){
                int remoteVersion = obj.getInt("remote_version");
                if(remoteVersion >= 264){
                    //遥控器电压发送协议更新
                    JGArwenManager.getInstance().setbPowerNew(true);
                }else{
                    JGArwenManager.getInstance().setbPowerNew(false);
                }
                obj.put("remote_version",remoteVersion);
            }
            if(!obj.isNull("arwenVersion")){
                int arwenVersion = obj.getInt("arwenVersion");
                JGArwenManager.getInstance().setExtVersionCode(arwenVersion,"json");
            }
            // Must run after the arwen flag is set above. When support ended up false, any version
            // read earlier is overridden with 0, both in JGArwenManager and in the JSON.
            if(!JGManager.getInstance().isArwenSupport()){
                JGArwenManager.getInstance().setExtVersionCode(0,"json");
                obj.put("arwenVersion",0);
            }
            // Moves deviceName into customName, then overwrites deviceName with device. Doing
            // these in the other order would copy device into both fields.
            if(isFromWifi){
                if(!obj.isNull("deviceName")){
                    obj.put("customName",obj.getString("deviceName"));
                }
                if(!obj.isNull("device")){
                    obj.put("deviceName",obj.getString("device"));
                }
            }
            if(!obj.isNull("support_fitting")){
                obj.put("support_fitting",obj.getBoolean("support_fitting"));
            }else{
                obj.put("support_fitting",false);
            }

            // device is checked against the same list, so a match on either device or
            // product_model sets supportLight.
            if (!obj.isNull("device")) {
                boolean ambientSupport = isAmbientLightSupport(obj.getString("device"));
                if (ambientSupport) {
                    obj.put("supportLight", ambientSupport);
                }
            }

            // Reached only after every step above succeeds. This is the single point where the
            // normalized info is stored.
            deviceLocalInfo = obj.toString();
            JGDebugManager.getInstance().debugReceiveMsg("debugsyscfg deviceLocalInfo flush");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive match against the fixed model list. A null device gives false.
     */
    public boolean isAmbientLightSupport(String device) {
        return SUPPORTED_DEVICES.contains(device);
    }

    public String getDevicesInfor(){
        return deviceLocalInfo;
    }

    /**
     * Looks in the current-device map first, then in the all-devices map, both by exact sn;
     * isSnInSide ignores case, but this does not. Returns an empty string when neither map has the
     * key.
     */
    public String getFlutterDeviceInfor(String sn){
        if(TextUtils.isEmpty(sn)){
            return "";
        }
        String result = "";
        result = currentDevices.get(sn);
        if(!TextUtils.isEmpty(result)){
            return result;
        }
        result = allDevices.get(sn);
        if(!TextUtils.isEmpty(result)){
            return result;
        }
        return "";
    }
    public String getBbtoken() {
        return bbtoken;
    }

    public void setBbtoken(String bbtoken) {
        this.bbtoken = bbtoken;
    }

    public int getBbid() {
        return bbid;
    }

    public void setBbid(int bbid) {
        this.bbid = bbid;
    }

    public long getManaId() {
        return manaId;
    }

    public void setManaId(long manaId) {
        this.manaId = manaId;
    }
    public void shutKeyBoard(AppCompatActivity activity) {
        InputMethodManager imm = (InputMethodManager) JGNetGlobal.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor view yet, so the keyboard is
        // hidden only for an existing view and none is created.
        if (activity.getWindow().peekDecorView() != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }
    //是否联网
    public boolean isConnectInternet(){
        ConnectivityManager conManager = (ConnectivityManager) JGNetGlobal.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself available. Unlike
        // isConnectWifi, exceptions here are not caught.
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 是否是wifi联网
     * @return
     */
    public boolean isWifiConnected(){
        ConnectivityManager conManager = (ConnectivityManager) JGNetGlobal.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // Checks only the active network's type, so Wi-Fi that is up but not the active
            // network returns false.
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    // 热点是否开启
    public static boolean isHotspotEnabledLegacy() {
        // Reads WifiManager's getWifiApState method and WIFI_AP_STATE_ENABLED constant by
        // reflection. If either is missing or inaccessible, the exception is caught and the
        // hotspot is reported off.
        try {
            WifiManager wifiManager = (WifiManager) JGNetGlobal.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(wifiManager);
            Field field = wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            field.setAccessible(true);
            int expectedState = (Integer) field.get(wifiManager);
            return actualState == expectedState;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getCustomName(){
        String result = "";
         // Reparses deviceLocalInfo on every call. Empty info, a missing key or a parse failure
         // all return an empty string.
         if("".equals(deviceLocalInfo)){
            return "";
        }
         try{
             JSONObject obj = new JSONObject(deviceLocalInfo);
             if(!obj.isNull("customName")){
                 result = obj.getString("customName");
             }
         }catch (Exception e){
             e.printStackTrace();
         }
         return result;
    }

    public String getDeviceName(){
        String result = "";
        // Same pattern as getCustomName. After a Wi-Fi flush, this key holds the value copied from
        // device.
        if("".equals(deviceLocalInfo)){
            return "";
        }
        try{
            JSONObject obj = new JSONObject(deviceLocalInfo);
            if(!obj.isNull("deviceName")){
                result = obj.getString("deviceName");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public String getProductModel(){
        String result = "JmGO";
        // 无设备信息时返回默认型号
        if("".equals(deviceLocalInfo)){
            return result;
        }
        // A missing key or a parse failure also returns the default, not an empty string.
        try{
            JSONObject obj = new JSONObject(deviceLocalInfo);
            if(!obj.isNull("product_model")){
                result = obj.getString("product_model");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取产品型号（device）
     * @return
     */
    public String getProductDevice(){
        // Empty string when device is absent. flushDeviceInfor uses this key for the ambient-light
        // check and, for Wi-Fi info, copies it into deviceName.
        String result = "";
        if("".equals(deviceLocalInfo)){
            return result;
        }
        try{
            JSONObject obj = new JSONObject(deviceLocalInfo);
            if(!obj.isNull("device")){
                result = obj.getString("device");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public boolean isConnectFailToast() {
        return isConnectFailToast;
    }

    public void setConnectFailToast(boolean connectFailToast) {
        isConnectFailToast = connectFailToast;
    }

    public boolean isConnectFirst() {
        return isConnectFirst;
    }

    public void setConnectFirst(boolean connectFirst) {
        isConnectFirst = connectFirst;
    }

    /**
     * 是不是扫描过来的
     * @return
     */
    public boolean isScanConnect() {
        return isScan;
    }

    public void setScanConnect(boolean scan) {
        isScan = scan;
    }

    /**
     * 清除登录数据.
     */
    public static void clearLoginData(String fromWho){
        // Resets each stored login field: strings become empty and numeric ids, gender and head
        // index become 0. It then posts the change event so listeners reload the login id. The
        // in-memory bbtoken and bbid fields are not reset here.
        JGDebugManager.getInstance().debugLoginLog("clearlogin reason="+fromWho);
        //友屏登陆信息去除
        //token
        SPUtils.put(JGStringConfig.MSG_ACCESSTOKEN, "");
        //登录ID
        SPUtils.put(JGStringConfig.MSG_USERID, 0);
        //手机号
        SPUtils.put(JGStringConfig.MSG_MOBILE, "");
        //名称
        SPUtils.put(JGStringConfig.MSG_NIKENAME, "");
        //头像
        SPUtils.put(JGStringConfig.MSG_AVATAR, "");
        //性别
        SPUtils.put(JGStringConfig.MSG_GENDER, 0);
        SPUtils.put(JGStringConfig.MSG_BIRTHDAY, "");
        SPUtils.put(JGStringConfig.MSG_ADDRESS, "");
        SPUtils.put(JGStringConfig.MSG_HEADINDEX, 0);
        //账号
        SPUtils.put(JGStringConfig.MSG_ACCOUNT, "");
        //论坛ID
        SPUtils.put(JGStringConfig.MSG_BBS_BBSID, 0);
        //论坛登录信息
        SPUtils.put(JGStringConfig.MSG_BBS_ACCESSTOKEN, "");
        //微信头像
        SPUtils.put(JGStringConfig.MSG_WXHEADURL, "");
        //微信名称
        SPUtils.put(JGStringConfig.MSG_WXNAME, "");
        //退出后同步更新登录ID
        EventBus.getDefault().post(new JGKongData("EVENT_FLUTTER_BBSCHANGE"));
    }

    /**
     * Same test as isConnectInternet, but against the given context instead of the application
     * context.
     */
    public static boolean checkEnable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    public int getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(int volumeValue) {
        this.volumeValue = volumeValue;
    }
    /**
     * Loaded only when getInstance first touches it. The JVM's class initialization then builds
     * the instance once, even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final JGManager instance = new JGManager();
    }
}
