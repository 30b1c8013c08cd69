/*
 * A stateless static helper that request code calls with each server code and message.
 */
package com.solreren.network.net;

import com.solreren.config.debug.JGDebugManager;

/**
 * 服务端返回码的统一处理。各请求的回调自己处理 0（成功）和 2004（token 过期，刷新后重试）等业务码，
 * 这里只把非 0 的返回码记入网络调试日志。
 */
public class JGHttpErrorCode {
    public static void processCode(int code, String msg) {
        if (code == 0) {
            return;
        }
        // Example: code 2004 with msg "expired" logs "server code=2004, msg=expired".
        JGDebugManager.getInstance().debugHttpMsg("server code=" + code + ", msg=" + msg);
    }
}
