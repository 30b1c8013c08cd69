// Stand-in for the Alibaba Cloud OSS Android SDK's ClientException: a failure on the client side (no
// connection, unreadable file) before the service answered.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
