// Stand-in for the Alibaba Cloud OSS Android SDK's ServiceException: the service answered with an
// error status; the message carries the status and the service's reply.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
