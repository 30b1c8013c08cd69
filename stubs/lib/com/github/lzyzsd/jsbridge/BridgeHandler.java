// Stand-in for the JsBridge library's BridgeHandler: the app's handler for one named call from the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
