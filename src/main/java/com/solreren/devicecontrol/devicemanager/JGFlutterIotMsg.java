/*
 * Forwards IoT messages to Flutter over the MethodChannel "com.solreren.channel:common", always
 * invoking "sendIotMessage" with a map of machine serial, scene and data. Each sender builds its
 * map inside a runnable given to ThreadUtils.runOnUiThread. The channel is made on first use from
 * the FlutterBoost engine, so that engine must exist before the first send. Control and plain
 * arwen messages pass the string unchanged; the page and flow senders wrap it in a nested map with
 * dataType "page", an action and the app version code. The class also stores the Flutter-reported
 * IoT link state that DeviceManager.isConnect reads.
 */
package com.solreren.devicecontrol.devicemanager;

import com.idlefish.flutterboost.FlutterBoost;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.json.JSONObject;

public class JGFlutterIotMsg {
    /**
     * Only 1 counts as connected and only 0 as offline, so the initial -1 is neither.
     */
    private int iotConnect = -1;//-1 初始 0 链接丢失 1 已链接
    private static final String FLUTTER_TYPE_IOT_CONTROL = "scene_control_iot";
    private static final String FLUTTER_TYPE_IOT_ARWEN = "scene_arwen";
    private static final String FLUTTER_IOT_MSG = "sendIotMessage";
    private static class SingletonHolder {
        /**
         * Built when getInstance first loads the holder class; the JVM's class initialisation
         * makes this one instance.
         */
        private static final JGFlutterIotMsg INSTANCE = new JGFlutterIotMsg();
    }
    public static JGFlutterIotMsg getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private MethodChannel methodChannel = null;
    /**
     * Made on first use. Here it is only called inside UI-thread runnables, so it is created on
     * the UI thread.
     */
    private MethodChannel getMethodChannel(){
        if (methodChannel==null) {
            methodChannel = new MethodChannel(FlutterBoost.instance().getEngine().getDartExecutor().getBinaryMessenger(), "com.solreren.channel:common");
        }
        return methodChannel;
    }

    /**
     * The control scene carries the caller's string unchanged, with no nested map.
     */
    public void sendIotControlMsg(String data) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("sn",JGNetGlobal.getMachineSN());
                dataMap.put("scene",FLUTTER_TYPE_IOT_CONTROL);
                dataMap.put("data",data);
                getMethodChannel().invokeMethod(FLUTTER_IOT_MSG , dataMap);
            }
        });

    }

    public void sendIotArwenMsg(String data) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("sn",JGNetGlobal.getMachineSN());
                dataMap.put("scene",FLUTTER_TYPE_IOT_ARWEN);
                dataMap.put("data",data);
                getMethodChannel().invokeMethod(FLUTTER_IOT_MSG , dataMap);
            }
        });
    }

    /**
     * pageId and superPageId go as ints, unlike sendIotArwenPageSuperMsg, which sends both as
     * strings.
     */
    public void sendIotShowPageMsg(int pageId,int surperId) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> realData = new HashMap<>();
                realData.put("dataType","page");
                realData.put("action","showPage");
                realData.put("data",pageId);
                realData.put("superPageId",surperId);
                realData.put("versionCode",JGNetGlobal.getVerCode());
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("scene",FLUTTER_TYPE_IOT_ARWEN);
                dataMap.put("sn", JGNetGlobal.getMachineSN());
                dataMap.put("data",realData);
                getMethodChannel().invokeMethod(FLUTTER_IOT_MSG , dataMap);
            }
        });
    }

    /**
     * The id goes as a long in "data", and no superPageId is sent.
     */
    public void sendIotPerviewManaMsg(long manaId) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> realData = new HashMap<>();
                realData.put("dataType","page");
                realData.put("action","showManaById");
                realData.put("data",manaId);
                realData.put("versionCode",JGNetGlobal.getVerCode());
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("scene",FLUTTER_TYPE_IOT_ARWEN);
                dataMap.put("sn",JGNetGlobal.getMachineSN());
                dataMap.put("data",realData);
                getMethodChannel().invokeMethod(FLUTTER_IOT_MSG , dataMap);
            }
        });
    }

    public void sendIotArwenPageJsonMsg(String passAction,String jsonStr) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> realData = new HashMap<>();
                    realData.put("dataType","page");
                    realData.put("action",passAction);
                    //校验json格式，不合法时不发送
                    new JSONObject(jsonStr);
                    realData.put("data",jsonStr);
                    realData.put("versionCode",JGNetGlobal.getVerCode());
                    HashMap<String, Object> dataMap = new HashMap<>();
                    dataMap.put("scene",FLUTTER_TYPE_IOT_ARWEN);
                    dataMap.put("sn",JGNetGlobal.getMachineSN());
                    dataMap.put("data",realData);
                    getMethodChannel().invokeMethod(FLUTTER_IOT_MSG , dataMap);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Both ids are turned into strings with +"", so Flutter receives text rather than numbers.
     */
    public void sendIotArwenPageSuperMsg(String passAction,long pageId ,long pageSuperId) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> realData = new HashMap<>();
                realData.put("dataType","page");
                realData.put("action",passAction);
                realData.put("data",pageId+"");
                realData.put("superPageId",pageSuperId+"");
                realData.put("versionCode",JGNetGlobal.getVerCode());
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("scene",FLUTTER_TYPE_IOT_ARWEN);
                dataMap.put("sn",JGNetGlobal.getMachineSN());
                dataMap.put("data",realData);
                getMethodChannel().invokeMethod(FLUTTER_IOT_MSG , dataMap);

            }
        });
    }

    public void sendIotArwenJsonMsg(String passAction,String jsonStr ,long pageSuperId) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> realData = new HashMap<>();
                    realData.put("dataType","page");
                    realData.put("action",passAction);
                    //校验json格式，不合法时不发送
                    new JSONObject(jsonStr);
                    realData.put("data",jsonStr);
                    realData.put("superPageId",pageSuperId+"");
                    realData.put("versionCode",JGNetGlobal.getVerCode());
                    HashMap<String, Object> dataMap = new HashMap<>();
                    dataMap.put("scene",FLUTTER_TYPE_IOT_ARWEN);
                    dataMap.put("sn",JGNetGlobal.getMachineSN());
                    dataMap.put("data",realData);
                    getMethodChannel().invokeMethod(FLUTTER_IOT_MSG , dataMap);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Unlike the JSON senders, this one does not validate jsonStr before sending it.
     */
    public void sendIotArwenCommonMsg(String passAction,String jsonStr) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> realData = new HashMap<>();
                realData.put("dataType","page");
                realData.put("action",passAction);
                realData.put("data",jsonStr);
                realData.put("versionCode",JGNetGlobal.getVerCode());
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("scene",FLUTTER_TYPE_IOT_ARWEN);
                dataMap.put("sn",JGNetGlobal.getMachineSN());
                dataMap.put("data",realData);
                getMethodChannel().invokeMethod(FLUTTER_IOT_MSG , dataMap);
            }
        });

    }

    public boolean getIotConnectState() {
        // IoT debug mode reports connected no matter what the stored state is.
        if (JGDebugManager.getInstance().isDebugIot())
            return true;
        return iotConnect == 1;
    }

    public void setIotConnectState(int iotConnect){
        // Callers are expected to pass -1, 0 or 1; other values count as neither connected nor
        // offline.
        this.iotConnect = iotConnect;
    }

    public boolean isIotOffline(){
        return iotConnect == 0;
    }

    //发送arwen扩展指令
    public void sendIotFlowMsg(String action,String jsonStr , int superFlowId ,String clock ,boolean isBase) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            HashMap<String, Object> realData = new HashMap<>();
            realData.put("action",action);
            realData.put("dataType","page");
            // superPageId is fixed for every flow message, whatever the caller passes.
            realData.put("superPageId","7");
            realData.put("data",jsonStr);
            realData.put("extra",clock);
            // superFlowId is only added when positive, so 0 or a negative id leaves the key out.
            if (superFlowId>0)
                realData.put("superFlowId",superFlowId+"");
            realData.put("versionCode",JGNetGlobal.getVerCode());
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("scene",FLUTTER_TYPE_IOT_ARWEN);
            dataMap.put("sn",JGNetGlobal.getMachineSN());
            dataMap.put("data",realData);
            getMethodChannel().invokeMethod(FLUTTER_IOT_MSG , dataMap);
            }
        });

    }
}
