/*
 * Marks one send as finished; success does so silently, while error also prints the callback id
 * and message as one debug line.
 */
package com.solreren.devicecontrol.devicemanager;

import com.solreren.config.debug.JGDebugManager;

/**
 * 一次发送的结果：写入成功或失败后即结束，clearFinished 后可再次使用。
 */
public class CallbackContext {
    private final String callbackId;
    private boolean finished = false;

    public CallbackContext(String callbackId) {
        this.callbackId = callbackId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void clearFinished() {
        finished = false;
    }

    public void success() {
        finished = true;
    }

    public void error(String message) {
        finished = true;
        // The id prefix shows which send failed in the debug output.
        JGDebugManager.getInstance().debugSendMsg(callbackId + " error: " + message);
    }
}
