/*
 * Holds app-wide helpers: it forwards initialisation to the network config and keeps a shared
 * concurrent map of discovered devices. It also builds dewarping commands and sends them through
 * the plugin bridge. The fitting variants always send a JSON object with cmd and param fields
 * under the fitting message type. The other variants ask the device manager whether JSON dewarping
 * commands are in use; if so they send the same JSON under the dewarping message type, otherwise
 * reset and pattern fall back to a prefixed text form and exit and suspend send nothing. Each send
 * catches and prints any exception, so callers get no failure signal.
 */
package com.solreren.funcontrol.activity.global;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.CallbackContext;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.devicecontrol.devicemanager.PluginBridging;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class JGKongGlobal {
    /**
     * There is one map for the process, and the getter returns it directly, so every caller reads
     * and writes the same entries from any thread without extra locking.
     */
    private static ConcurrentHashMap<String, LelinkServiceInfo> leboDevices = new ConcurrentHashMap<>();
    public static final int NET_RET_OK = 0;
    public static final int ZORE_NUM = 0;
    public static final int ONE_NUM = 1;
    public static final int TWO_NUM = 2;
    public static final int THREE_NUM = 3;
    public static final int FOUR_NUM = 4;

    public static void init(Context context) {
        JGNetGlobal.init(context);
    }

    public static ConcurrentHashMap<String, LelinkServiceInfo> getLeboDevices() {
        return leboDevices;
    }

    public static void fittingResetImgCorrect() {
        try {
            // The callback id is a fixed literal shared by every method here that passes a
            // callback context.
            CallbackContext callbackContext = new CallbackContext("callbackId");
            JSONObject json = new JSONObject();
            json.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_RESET);
            // Reset takes no argument, so param is an empty string.
            json.put("param", "");
            PluginBridging.getInstance().sendDewarpingToDevice(callbackContext, json.toString(), JGStringConfig.MSG_TYPE_FITTING_CMD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetImgCorrect() {
        try {
            CallbackContext callbackContext = new CallbackContext("callbackId");
            StringBuilder sb = new StringBuilder();
            // The array is built before the branch even though only the text path uses it.
            int[] data = getResetData();
            if (JGArwenManager.getInstance().isDewarpingCmd()) {
                JSONObject json = new JSONObject();
                json.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_RESET);
                json.put("param", "");
                PluginBridging.getInstance().sendDewarpingToDevice(callbackContext, json.toString(), JGStringConfig.MSG_TYPE_DEWARPING_CMD);
            } else {
                sb.append("JMGO_IMAGE_CORRECTION:");
                // Values are joined with commas and no trailing comma, so the array becomes
                // "101,33,19,0,0,..." after the prefix, 1257 numbers in all.
                for (int i = 0; i < data.length; i++) {
                    if (i != 0) sb.append(",");
                    sb.append(data[i]);
                }
                PluginBridging.getInstance().sendDewarpingToDevice(callbackContext, sb.toString(), JGStringConfig.MSG_TYPE_DEWARPING_CORRECT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fittingExitDewarping(String title) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_EXIT);
            // The title is carried as the param value, and no callback context is passed for exit,
            // unlike reset and pattern.
            json.put("param", title);
            PluginBridging.getInstance().sendDewarpingToDevice(null, json.toString(), JGStringConfig.MSG_TYPE_FITTING_CMD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exitDewarping(String title) {
        try {
            // When JSON commands are not in use, nothing is sent at all.
            if (JGArwenManager.getInstance().isDewarpingCmd()) {
                JSONObject json = new JSONObject();
                json.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_EXIT);
                json.put("param", title);
                PluginBridging.getInstance().sendDewarpingToDevice(null, json.toString(), JGStringConfig.MSG_TYPE_DEWARPING_CMD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void suspendDearping() {
        try {
            // Uses the same gate as exitDewarping and sends the suspend command with an empty
            // param and no callback.
            if (JGArwenManager.getInstance().isDewarpingCmd()) {
                JSONObject json = new JSONObject();
                json.put("cmd", JGStringConfig.MSG_TYPE_SUSPEND_DEWARPING);
                json.put("param", "");
                PluginBridging.getInstance().sendDewarpingToDevice(null, json.toString(), JGStringConfig.MSG_TYPE_DEWARPING_CMD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fittingSetPattern(String pattern) {
        try {
            CallbackContext callbackContext = new CallbackContext("callbackId");
            JSONObject json = new JSONObject();
            json.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_PATTERN);
            json.put("param", pattern);
            PluginBridging.getInstance().sendDewarpingToDevice(callbackContext, json.toString(), JGStringConfig.MSG_TYPE_FITTING_CMD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPattern(String pattern) {
        try {
            CallbackContext callbackContext = new CallbackContext("callbackId");
            StringBuilder sb = new StringBuilder();
            if (JGArwenManager.getInstance().isDewarpingCmd()) {
                JSONObject json = new JSONObject();
                json.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_PATTERN);
                json.put("param", pattern);
                PluginBridging.getInstance().sendDewarpingToDevice(callbackContext, json.toString(), JGStringConfig.MSG_TYPE_DEWARPING_CMD);
            } else {
                // The text form carries a fixed word after the prefix rather than the pattern
                // argument.
                sb.append("JMGO_IMAGE_CORRECTION:").append("pattern");
                PluginBridging.getInstance().sendDewarpingToDevice(callbackContext, sb.toString(), JGStringConfig.MSG_TYPE_DEWARPING_PATTERN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh 1257-element array on each call; only the first three entries are set, and
     * the rest keep Java's default of zero.
     */
    private static int[] getResetData() {
        int[] data = new int[1257];
        data[0] = 101;
        data[1] = 33;
        data[2] = 19;
        return data;
    }
}
