/*
 * Forwards remote-control input to a device over one of two links, picked on each call. These
 * inputs are keys, text, mouse moves, fling URIs and info requests. When DeviceManager reports a
 * local connection, the data goes through RemoteMessageManager. Otherwise, if the IoT link is up,
 * the data is wrapped in JSON (mostly an action name plus controlData) and handed to
 * JGFlutterIotMsg. Methods that check the links send nothing when neither is up. A local send that
 * registers a callback holds it as the one pending callback until notifyWriteDataResult answers
 * it.
 */
package com.solreren.devicecontrol.devicemanager;

import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.devicecontrol.anymote.Key;

import org.json.JSONObject;

public class PluginBridging {

    private static final String TAG = "PluginBridging";
    /**
     * Callback of the latest local send that still awaits a write result, or null when none is
     * pending. Only one is held, so a second send before the first result replaces the first
     * callback.
     */
    private CallbackContext sendCommandCallbackContext = null;
    /**
     * Error text given to a callback that was replaced before its result came back, so its caller
     * can tell this apart from the send_fail error of notifyWriteDataResult.
     */
    private static final String REMOVE_CALLBACK = "removecallback";

    private static PluginBridging instance;

    /**
     * Creates the instance on first call and returns that same object afterwards, so every caller
     * shares one pending callback.
     */
    public static PluginBridging getInstance() {
        if (instance == null) {
            instance = new PluginBridging();
        }
        return instance;
    }

    /**
     * Locally, keyCode and action are mapped to Key.Code and Key.Action by number before sending.
     * Over IoT they go as raw integers: keyCode 4 with action 1 becomes controlData
     * {"action":1,"keycode":4} under action keyEvent.
     */
    public void sendCommandToDevice(final CallbackContext callbackContext, int keyCode, int action) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            // Fails the earlier pending callback before the field is overwritten; otherwise that
            // caller would never get an answer.
            if (sendCommandCallbackContext != null) {
                sendCommandCallbackContext.error(REMOVE_CALLBACK);
            }
            this.sendCommandCallbackContext = callbackContext;
            Key.Code code = Key.Code.forNumber(keyCode);
            Key.Action actionX = Key.Action.forNumber(action);
            RemoteMessageManager.getInstance().sendKeyEvent(code, actionX);
        } else if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            // The IoT path never stores callbackContext, so notifyWriteDataResult never answers
            // callers on this path. A JSON error is printed and nothing is sent.
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("action", "keyEvent");
                JSONObject subObject = new JSONObject();
                subObject.put("action", action);
                subObject.put("keycode", keyCode);
                object.put("controlData", subObject);
                JGFlutterIotMsg.getInstance().sendIotControlMsg(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Locally, the dewarping and fitting command types are sent as text tagged with that same
     * type, and callbackContext is not stored. Any other msgType falls through to
     * sendTextToDevice, which sends plain text and registers the callback. Over IoT, every msgType
     * is sent, with type and data inside controlData.
     */
    public void sendDewarpingToDevice(CallbackContext callbackContext, String sendMsg, String msgType) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            if (JGStringConfig.MSG_TYPE_DEWARPING_CMD.equals(msgType)) {
                RemoteMessageManager.getInstance().sendInputText(sendMsg, JGStringConfig.MSG_TYPE_DEWARPING_CMD);
            } else if (JGStringConfig.MSG_TYPE_FITTING_CMD.equals(msgType)) {
                RemoteMessageManager.getInstance().sendInputText(sendMsg, JGStringConfig.MSG_TYPE_FITTING_CMD);
            } else {
                sendTextToDevice(callbackContext, sendMsg, JGStringConfig.MSG_TYPE_DEWARPING);
            }
        } else if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("action", "dewarping");
                JSONObject subObject = new JSONObject();
                subObject.put("type", msgType);
                subObject.put("data", sendMsg);
                object.put("controlData", subObject);
                JGFlutterIotMsg.getInstance().sendIotControlMsg(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on a local connection. msgType is passed as the text tag unchanged, and
     * callbackContext is never stored, so no write result reaches it. Over IoT nothing is sent.
     */
    public void sendPtzToDevice(CallbackContext callbackContext, String sendMsg, String msgType) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            RemoteMessageManager.getInstance().sendInputText(sendMsg, msgType);
        }
    }

    /**
     * The request string is sent as is in both modes. Over IoT it becomes the controlData value as
     * a JSON string, not as a nested object.
     */
    public void sendCommonReqestInfor(CallbackContext callbackContext, String sreqestinfo) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            if (sendCommandCallbackContext != null) {
                sendCommandCallbackContext.error(REMOVE_CALLBACK);
            }
            this.sendCommandCallbackContext = callbackContext;
            JGDebugManager.getInstance().debugSendMsg("sendCommonReqestInfor=" + sreqestinfo);
            RemoteMessageManager.getInstance().sendInputText(sreqestinfo, "reqestinfo");
        } else if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("action", "reqestinfo");
                object.put("controlData", sreqestinfo);
                JGFlutterIotMsg.getInstance().sendIotControlMsg(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Locally, every message is sent with the fixed tag com.google.tv.string, whatever type is.
     * The type only matters over IoT, where only MSG_TYPE_INPUT messages are forwarded and any
     * other type is dropped.
     */
    public void sendTextToDevice(CallbackContext callbackContext, String sendMsg, String type) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            if (sendCommandCallbackContext != null) {
                sendCommandCallbackContext.error(REMOVE_CALLBACK);
            }
            this.sendCommandCallbackContext = callbackContext;
            JGDebugManager.getInstance().debugSendMsg("sendTextToDevice=" + sendMsg);
            RemoteMessageManager.getInstance().sendInputText(sendMsg, "com.google.tv.string");
        } else if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            if (JGStringConfig.MSG_TYPE_INPUT.equals(type)) {
                JSONObject object = null;
                try {
                    object = new JSONObject();
                    object.put("action", "text");
                    object.put("controlData", sendMsg);
                    JGFlutterIotMsg.getInstance().sendIotControlMsg(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks no connection state. It always replaces the pending callback and hands the config to
     * RemoteMessageManager tagged appconfig.
     */
    public void sendKongCfgToDevice(CallbackContext callbackContext, String sKongCfg) {
        if (sendCommandCallbackContext != null) {
            sendCommandCallbackContext.error(REMOVE_CALLBACK);
        }
        this.sendCommandCallbackContext = callbackContext;
        JGDebugManager.getInstance().debugSendMsg("sendKongCfgToDevice=" + sKongCfg);
        RemoteMessageManager.getInstance().sendInputText(sKongCfg, "appconfig");
    }


    /**
     * Locally sends the caller's request string. Over IoT the string is ignored: a fixed
     * getDesktop page request carrying the app version code is built instead and sent through
     * sendIotArwenMsg rather than the control channel.
     */
    public void requestArwenDeskTopInfor(CallbackContext callbackContext, String sreqestinfo) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            if (sendCommandCallbackContext != null) {
                sendCommandCallbackContext.error(REMOVE_CALLBACK);
            }
            this.sendCommandCallbackContext = callbackContext;
            JGDebugManager.getInstance().debugSendMsg("requestArwenDeskTopInfor=" + sreqestinfo);
            RemoteMessageManager.getInstance().sendInputText(sreqestinfo, "reqestinfo");
        } else if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("dataType", "page");
                object.put("action", "getDesktop");
                object.put("versionCode", JGNetGlobal.getVerCode());
                JGFlutterIotMsg.getInstance().sendIotArwenMsg(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param sreqestinfo {"req":107,"param":"Living Room TV"}
     */
    public void requestCustomizeDeviceName(CallbackContext callbackContext, String sreqestinfo) {
        // sreqestinfo here is the name itself, not a request; both paths wrap it under the
        // CUSTOM_DEVICE_NAME request key.
        if (DeviceManager.getInstance().isLocalConnect()) {
            if (sendCommandCallbackContext != null) {
                sendCommandCallbackContext.error(REMOVE_CALLBACK);
            }
            this.sendCommandCallbackContext = callbackContext;
            JGDebugManager.getInstance().debugSendMsg("requestCustomizeDeviceName=" + sreqestinfo);
            // The name is quoted as a JSON string, e.g. {"req":"set_device_name","param":"Living Room TV"}.
            String sreqestinfo2 = "{\"req\":\"" + JGStringConfig.CUSTOM_DEVICE_NAME + "\",\"param\":" + JSONObject.quote(sreqestinfo) + "}";
            RemoteMessageManager.getInstance().sendInputText(sreqestinfo2, "reqestinfo");
        } else if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                // Over IoT the request is a nested object marked from iot, e.g. controlData
                // {"req":CUSTOM_DEVICE_NAME,"param":"Living Room TV","from":"iot"} under action
                // reqestinfo.
                object.put("req", JGStringConfig.CUSTOM_DEVICE_NAME);
                object.put("param", sreqestinfo);
                object.put("from", "iot");

                JSONObject json = new JSONObject();
                json.put("action", "reqestinfo");
                json.put("controlData", object);
                JGFlutterIotMsg.getInstance().sendIotControlMsg(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Behaves like requestArwenDeskTopInfor, except that the IoT getDesktop request goes through
     * sendIotControlMsg instead of sendIotArwenMsg.
     */
    public void requestArwenDeskTopCfg(CallbackContext callbackContext, String sreqestinfo) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            if (sendCommandCallbackContext != null) {
                sendCommandCallbackContext.error(REMOVE_CALLBACK);
            }
            this.sendCommandCallbackContext = callbackContext;
            JGDebugManager.getInstance().debugSendMsg("requestArwenDeskTopInfor=" + sreqestinfo);
            RemoteMessageManager.getInstance().sendInputText(sreqestinfo, "reqestinfo");
        } else if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("dataType", "page");
                object.put("action", "getDesktop");
                object.put("versionCode", JGNetGlobal.getVerCode());
                JGFlutterIotMsg.getInstance().sendIotControlMsg(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Locally, sFling goes through sendFlippingMsg whatever isSendMsg is. Over IoT, isSendMsg
     * picks the envelope: true sends sFling as text on the control channel, false wraps it as a
     * fling uri sent through sendIotArwenMsg.
     */
    public void sendFlingToDevice(CallbackContext callbackContext, String sFling, boolean isSendMsg) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            if (sendCommandCallbackContext != null) {
                sendCommandCallbackContext.error(REMOVE_CALLBACK);
            }
            this.sendCommandCallbackContext = callbackContext;
            // An empty sFling is logged through debugHeartMsg rather than debugSendMsg, but is
            // still sent.
            if (!"".equals(sFling)) {
                JGDebugManager.getInstance().debugSendMsg("sendFlingToDevice=" + sFling);
            } else {
                JGDebugManager.getInstance().debugHeartMsg("sendFlingToDevice=" + sFling);
            }
            RemoteMessageManager.getInstance().sendFlippingMsg(sFling);
        } else if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            if (isSendMsg) {
                JSONObject object = null;
                try {
                    object = new JSONObject();
                    object.put("action", "text");
                    object.put("controlData", sFling);
                    JGFlutterIotMsg.getInstance().sendIotControlMsg(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject object = null;
                try {
                    object = new JSONObject();
                    object.put("action", "fling");
                    JSONObject subObject = new JSONObject();
                    subObject.put("uri", sFling);
                    object.put("controlData", subObject);
                    JGFlutterIotMsg.getInstance().sendIotArwenMsg(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Completes whichever callback was registered last. It is cleared here, so each callback is
     * answered at most once.
     */
    public void notifyWriteDataResult(boolean isOk) {
        if (sendCommandCallbackContext != null) {
            if (isOk) {
                sendCommandCallbackContext.success();
            } else {
                sendCommandCallbackContext.error("send_fail");
            }
            // Clearing the field also stops a later send from giving removecallback to a callback
            // that has already been answered.
            sendCommandCallbackContext = null;
        }
    }

    /**
     * xDelta and yDelta pass unchanged on both paths. Over IoT they sit in controlData under
     * action mouseEvent.
     */
    public void sendMouseEventToDevice(CallbackContext callbackContext, int xDelta, int yDelta) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            if (sendCommandCallbackContext != null) {
                sendCommandCallbackContext.error(REMOVE_CALLBACK);
            }
            this.sendCommandCallbackContext = callbackContext;
            RemoteMessageManager.getInstance().sendMouseEvent(xDelta, yDelta);
        } else if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("action", "mouseEvent");
                JSONObject subObject = new JSONObject();
                subObject.put("xDelta", xDelta);
                subObject.put("yDelta", yDelta);
                object.put("controlData", subObject);
                JGFlutterIotMsg.getInstance().sendIotControlMsg(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors sendMouseEventToDevice, with the scroll values under action mouseWheel.
     */
    public void sendMouseWheelToDevice(CallbackContext callbackContext, int xScroll, int yScroll) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            if (sendCommandCallbackContext != null) {
                sendCommandCallbackContext.error(REMOVE_CALLBACK);
            }
            this.sendCommandCallbackContext = callbackContext;
            RemoteMessageManager.getInstance().sendMouseWheel(xScroll, yScroll);
        } else if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("action", "mouseWheel");
                JSONObject subObject = new JSONObject();
                subObject.put("xScroll", xScroll);
                subObject.put("yScroll", yScroll);
                object.put("controlData", subObject);
                JGFlutterIotMsg.getInstance().sendIotControlMsg(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the send on an IO thread through ThreadUtils.executeByIo, using a new CallbackContext
     * named connectMsg rather than one from a caller.
     */
    private void connectMsg(String input_content) {
        final CallbackContext callbackContext = new CallbackContext("connectMsg");
        ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                // Tagged MSG_TYPE_GAMEHANDLE, so over IoT (which forwards only MSG_TYPE_INPUT)
                // nothing is sent. Locally, this internal callback displaces any pending caller
                // callback, which then gets removecallback.
                PluginBridging.getInstance().sendTextToDevice(callbackContext, input_content, JGStringConfig.MSG_TYPE_GAMEHANDLE);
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

    /**
     * connectJoystick and disconnectJoystick share connectMsg and differ only in the fixed message
     * constant they send.
     */
    public void connectJoystick() {
        connectMsg(JGStringConfig.CONNECT_WAIT_MSG);
    }

    public void disconnectJoystick() {
        connectMsg(JGStringConfig.DISCONNECT_WAIT_MSG);
    }

    /**
     * Sent without a connection check and without a callback, tagged MSG_AMBIENT_LIGHT.
     */
    public void sendAmbientLightInfor(String sAmbientLight) {
        JGDebugManager.getInstance().debugSendMsg("requestAmbientLightInfor=" + sAmbientLight);
        RemoteMessageManager.getInstance().sendInputText(sAmbientLight, JGStringConfig.MSG_AMBIENT_LIGHT);
    }

    /**
     * 按指定类型向设备端转发消息
     */
    public void commonSendInfor(String type, String info) {
        // No connection check and no callback. The type becomes the text tag exactly as given.
        JGDebugManager.getInstance().debugSendMsg("commonSendInfor=" + info);
        RemoteMessageManager.getInstance().sendInputText(info, type);
    }

    /**
     * 请求设备端app版本信息
     */
    public void requestAppInfor(CallbackContext callbackContext, String iotInfo) {
        // Builds {"req":"get_app_version","param":iotInfo} and sends it tagged reqestinfo with no
        // connection check. The callback is swapped only after the JSON is built, so a JSON error
        // leaves the earlier pending callback in place.
        try {
            JSONObject object = new JSONObject();
            object.put("req", "get_app_version");
            object.put("param", iotInfo);
            String sreqestinfo2 = object.toString();
            if (sendCommandCallbackContext != null) {
                sendCommandCallbackContext.error(REMOVE_CALLBACK);
            }
            this.sendCommandCallbackContext = callbackContext;
            JGDebugManager.getInstance().debugSendMsg("requestAppInfor=" + sreqestinfo2);
            RemoteMessageManager.getInstance().sendInputText(sreqestinfo2, "reqestinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
