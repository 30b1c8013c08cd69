// Stand-in for the JsBridge library's BridgeWebView (X5 flavour): a web view with a two-way call bridge
// between the app and the page script. Handlers the app registers are kept by name; a page call
// (JGBridge.callHandler in the page, or deliver() from a host playing the page) runs the handler and
// its answer goes back to the caller. App-to-page calls (callHandler) are recorded in order
// (getSentMessages) and posted to the page script; the page, or a host, answers one with respond().
// The page side (window.JGBridge) is injected when a page has loaded.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String NATIVE_NAME = "JGBridgeNative";
    private static final String PAGE_SCRIPT = "(function(){if(window.JGBridge)return;var h={},c={},n=0;"
            + "window.JGBridge={callHandler:function(name,data,cb){var id='';if(cb){id='page_cb_'+(++n);c[id]=cb;}"
            + NATIVE_NAME + ".send(name,data==null?null:String(data),id);},"
            + "registerHandler:function(name,fn){h[name]=fn;},"
            + "_fromNative:function(m){var fn=h[m.handlerName];if(fn){fn(m.data,function(r){if(m.callbackId)"
            + NATIVE_NAME + ".response(m.callbackId,r==null?null:String(r));});}},"
            + "_response:function(id,data){var cb=c[id];if(cb){delete c[id];cb(data);}}};"
            + "document.dispatchEvent(new Event('JGBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final List<Message> sentMessages = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId = 0;

    public static class Message {
        public final String handlerName;
        public final String data;
        public final String callbackId;

        Message(String handlerName, String data, String callbackId) {
            this.handlerName = handlerName;
            this.data = data;
            this.callbackId = callbackId;
        }
    }

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageSide(), NATIVE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(PAGE_SCRIPT, null);
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        String callbackId = "";
        if (responseCallback != null) {
            callbackId = "app_cb_" + (++uniqueId);
            responseCallbacks.put(callbackId, responseCallback);
        }
        Message message = new Message(handlerName, data, callbackId);
        sentMessages.add(message);
        // A call made before a page has loaded and the script has been injected is only recorded
        // in sentMessages and never reaches the page. The library holds such startup messages and
        // sends them once the page has finished loading.
        evaluateJavascript("window.JGBridge&&JGBridge._fromNative({handlerName:" + JSONObject.quote(handlerName)
                + ",data:" + (data == null ? "null" : JSONObject.quote(data))
                + ",callbackId:" + JSONObject.quote(callbackId) + "});", null);
    }

    public boolean deliver(String handlerName, String data, CallBackFunction function) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            return false;
        }
        handler.handler(data, function);
        return true;
    }

    public boolean respond(String callbackId, String data) {
        CallBackFunction callback = responseCallbacks.remove(callbackId);
        if (callback == null) {
            return false;
        }
        callback.onCallBack(data);
        return true;
    }

    public List<Message> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    private class PageSide {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            mainHandler.post(() -> deliver(handlerName, data, responseData -> {
                if (callbackId != null && !callbackId.isEmpty()) {
                    evaluateJavascript("window.JGBridge&&JGBridge._response(" + JSONObject.quote(callbackId) + ","
                            + (responseData == null ? "null" : JSONObject.quote(responseData)) + ");", null);
                }
            }));
        }

        @JavascriptInterface
        public void response(String callbackId, String data) {
            mainHandler.post(() -> respond(callbackId, data));
        }
    }
}
