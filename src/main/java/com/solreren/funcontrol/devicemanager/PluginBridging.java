/*
 * Keeps at most one pending callback for commands sent to the device. Each send method first fails
 * any callback still waiting with "removecallback", stores the new one, then hands the key, text,
 * config or fling payload to RemoteMessageManager. notifyWriteDataResult later answers the stored
 * callback with success or "send_fail".
 */
package com.solreren.funcontrol.devicemanager;

import android.util.Log;

import com.solreren.funcontrol.anymote.Key;

public class PluginBridging {

    private static final String TAG = "PluginBridging";
    private static final String REMOVE_CALLBACK = "removecallback";
    private CallbackContext sendCommandCallbackContext = null;
    /**
     * Lazily created shared instance, so every caller works with the same pending callback.
     */
    private static PluginBridging instance = null;

    public static PluginBridging getInstance() {
        if (instance == null) {
            instance = new PluginBridging();
        }
        return instance;
    }

    public void sendCommandToDevice(CallbackContext callbackContext, int key, int action) {
        if (sendCommandCallbackContext != null) {
            // The earlier command is abandoned rather than queued. Its caller learns this through
            // the "removecallback" error before the field is overwritten.
            sendCommandCallbackContext.error(REMOVE_CALLBACK);
        }
        sendCommandCallbackContext = callbackContext;
        // The raw ints are mapped to the Key protobuf enums by their wire numbers.
        RemoteMessageManager.getInstance().sendKeyEvent(Key.Code.forNumber(key), Key.Action.forNumber(action));
    }

    public void sendTextToDevice(CallbackContext callbackContext, String message) {
        if (sendCommandCallbackContext != null) {
            sendCommandCallbackContext.error(REMOVE_CALLBACK);
        }
        sendCommandCallbackContext = callbackContext;
        RemoteMessageManager.getInstance().sendInputText(message, RemoteMessageManager.TV_STRING_TYPE);
    }

    public void sendKongCfgToDevice(CallbackContext callbackContext,String config){
        if (sendCommandCallbackContext != null) {
            sendCommandCallbackContext.error(REMOVE_CALLBACK);
        }
        sendCommandCallbackContext = callbackContext;
        // The same Data path as text, but tagged with the "appconfig" type instead of the TV
        // string type.
        RemoteMessageManager.getInstance().sendInputText(config,RemoteMessageManager.TV_APPINFOR_TYPE);
    }

    /*****
     * 遥控翻转
     * @param callbackContext
     * @param xy
     */
    public void sendFlingToDevice(CallbackContext callbackContext, String xy) {
        if (sendCommandCallbackContext != null) {
            sendCommandCallbackContext.error(REMOVE_CALLBACK);
        }
        sendCommandCallbackContext = callbackContext;
        RemoteMessageManager.getInstance().sendFlippingMsg(xy);
    }

    /**
     * The field is cleared after reporting, so each callback is answered at most once.
     */
    public void notifyWriteDataResult(boolean status) {
        // A result that arrives with no pending callback is only logged, for example a second
        // report after the first has already cleared the field.
        if (sendCommandCallbackContext != null) {
            if (status) {
                sendCommandCallbackContext.success();
            } else {
                sendCommandCallbackContext.error("send_fail");
            }
            sendCommandCallbackContext = null;
        } else {
            Log.d(TAG, "sendCommandCallbackContext == null !!!");
        }
    }
}
