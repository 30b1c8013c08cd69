/*
 * Wraps one shared OkHttp client for asynchronous GET and POST calls that report back through
 * typed callbacks keyed by a caller tag. Each request method stores the tag on the request and
 * uses the JGNetGlobal default headers when none are given. It then hands the request to requestR,
 * which enqueues it and sorts the outcome into success or failure. RetryIntercepter repeats
 * non-2xx responses before any callback sees them, and the stored tag lets cancelTag find the call
 * later among the dispatcher's queued or running calls. On success the body is decoded as JSON,
 * text or bytes, depending on which callback subtype the caller passes.
 */
package com.solreren.network.net;

import com.solreren.config.JGNetGlobal;
import com.solreren.config.debug.JGDebugManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 简化OKHttp操作
 */
public class JGHttpRequest {
    /**
     * 超时时间
     */
    public static final int TIME_OUT = 5;//s

    /**
     * Built once in the private constructor; every request made through this class shares its
     * connection pool and dispatcher.
     */
    private OkHttpClient client = null;

    private static JGHttpRequest instance = null;

    /**
     * Creates the instance on first use; later calls return the same object and therefore the same
     * client.
     */
    public static JGHttpRequest getInstance() {
        if (instance == null) {
            instance = new JGHttpRequest();
        }
        return instance;
    }

    private JGHttpRequest() {
        // Read and connect timeouts apply to each attempt, TIME_OUT seconds each. With the
        // interceptor allowing 2 retries and a 1-second pause between them, one call can make up
        // to three attempts.
        client = new OkHttpClient.Builder()
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(new JGHttpRequest.RetryIntercepter(2))
                .build();

        // At most 10 calls run at once and further enqueued calls wait in the dispatcher's queue,
        // which is why cancelTag and cancelAll scan both the queued and the running lists.
        client.dispatcher().setMaxRequests(10);
    }

    /**
     * Application interceptor that repeats the same request while the response is not 2xx. With
     * maxRetry 2, a server that answers 500 every time is hit three times, with about two seconds
     * of sleeping, and the last response is returned as it is.
     */
    public class RetryIntercepter implements Interceptor{
        public int maxRetry;  //最大重试次数

        public RetryIntercepter(int maxRetry) {
            this.maxRetry = maxRetry;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The first attempt is made outside the loop; an IOException here or in a retry
            // propagates straight to the call's onFailure without further retries.
            Response response = chain.proceed(request);
            int retryNum = 0;

            while (!response.isSuccessful() && retryNum < maxRetry){
                try {
                    // The pause blocks the OkHttp worker thread that is running this call.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and turns the interruption into an IOException,
                    // so OkHttp reports it through onFailure.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
                retryNum++;
                // The previous response is closed before proceeding again so that its connection
                // is released.
                response.close();
                response = chain.proceed(request);
            }

            return response;
        }

    }
    public OkHttpClient getOkHttpClient() {
        return client;
    }


    //===========================[CallBackDefine]==============================
    public interface RequestCallBack {
        void onFailure(String tag, FailMessage message);
    }

    public interface RequestStringCallback extends RequestCallBack {
        void onSuccess(String tag, String result);
    }

    public interface RequestJsonCallback extends RequestCallBack {
        void onSuccess(String tag, JSONObject result);
    }

    public interface RequestBytesCallback extends RequestCallBack {
        void onSuccess(String tag, ByteBuffer data);
    }

    /**
     * Failure details passed to onFailure; code holds either an HTTP status or one of the
     * constants below.
     */
    public class FailMessage {
        /**
         * 指定网络错误的关键字
         * OkHttp  0 表示其他 IOException 导致的失败
         * OkHttp >0 表示由 HttpResponse 获取的网络错误；JSON数据异常也算作网络错误；
         * 自定义错误 >5000 表示由异常捕获获取的异常；
         */

        public static final int CLOSED = 5001;
        public static final int TIMEOUT = 5002;
        public static final int CONNECT_ERROR = 5003;
        public static final int RESPONSE_ERROR = 5004;

        public int code = 0;
        public String message = "";

        public FailMessage(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() { return code; }
        public String getMessage() { return message; }

        @Override
        public String toString() {
            return "code=" + code + ", message=" + message;
        }
    }
    //==========================================================================

    public Call requestGet(String host, String tag, RequestCallBack callBack) {
        return requestGet(host, tag, callBack, null);
    }

    public Call requestGet(String host, String tag, RequestCallBack callBack, Headers headers) {
        JGDebugManager.getInstance().debugHttpMsg("requestGet host = " + host);
        // A null headers argument selects the shared defaults; any Headers passed in replace them
        // entirely, because Request.Builder.headers does not merge.
        Headers headersT = (headers == null ? JGNetGlobal.getHttpHeaders() : headers);
        // The tag stored here is what cancelTag later compares against.
        Request request = new Request.Builder().tag(tag).url(host).headers(headersT).get().build();
        return requestR(request, tag, callBack);
    }

    public Call requestPost(String host, String tag,  Map<String, String> maps, RequestCallBack callBack) {
        return requestPost(host, tag, maps, callBack, null);
    }

    public Call requestBodyPost(String host, String tag, RequestBody postBody, RequestCallBack callBack, Headers headers) {
        JGDebugManager.getInstance().debugHttpMsg("requestBodyPost host = " + host);
        Headers headersT = (headers == null ? JGNetGlobal.getHttpHeaders() : headers);
        Request request = new Request.Builder().tag(tag).url(host).headers(headersT).post(postBody).build();
        return requestR(request, tag, callBack);
    }

    public Call requestPost(String host, String tag,  Map<String, String> maps, RequestCallBack callBack, Headers headers) {
        JGDebugManager.getInstance().debugHttpMsg("requestPost host = " + host);
        Headers headersT = (headers == null ? JGNetGlobal.getHttpHeaders() : headers);
        // The map becomes a form-encoded body; a null map gives an empty form.
        RequestBody requestBody = setRequestBody(maps);
        Request request = new Request.Builder().tag(tag).url(host).headers(headersT).post(requestBody).build();
        return requestR(request, tag, callBack);
    }

    /**
     * Enqueues the request and returns the Call at once, so the caller can cancel it. Both
     * callback methods run on OkHttp's dispatcher threads, not on the Android main thread.
     */
    public Call requestR(Request request, String tag, final RequestCallBack requestCallBack) {
        final String host = request.url().toString();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelled calls end silently with no failure callback, whether they were
                // cancelled by cancelTag, cancelAll or the returned Call.
                if (call.isCanceled()) return;
                int errorCode = 0;
                // ConnectException is a subclass of SocketException, so it must be tested first to
                // yield CONNECT_ERROR rather than CLOSED; UnknownHostException (a DNS failure) is
                // grouped with it. Any other IOException keeps code 0.
                if (e instanceof ConnectException || e instanceof UnknownHostException) errorCode = FailMessage.CONNECT_ERROR;
                else if (e instanceof SocketException) errorCode = FailMessage.CLOSED;
                else if (e instanceof SocketTimeoutException) errorCode = FailMessage.TIMEOUT;
                else if (e instanceof IOException && "Canceled".equals(e.getMessage())) {  //这个异常是手动取消，不需要回调给错误信息
                    // A second cancellation guard, detected only through the exception message.
                    return;
                }

                sendCallBackFailure(requestCallBack, tag, host, errorCode, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success; any other status, including other 2xx codes,
                // goes to onFailure with the HTTP code and its reason phrase.
                if (response.code() == 200) {
                    try {
                        if (requestCallBack != null) {
                            if(requestCallBack instanceof  RequestJsonCallback) {
                                String strData = response.body().string();
                                // A body that is not JSON is reported as CONNECT_ERROR with a
                                // fixed message instead of throwing.
                                if(!JGNetGlobal.isJson(strData)){
                                    sendCallBackFailure(requestCallBack, tag, host, FailMessage.CONNECT_ERROR, "json net error");
                                    return;
                                }
                                JSONObject obj = new JSONObject(strData);
                                // The body must carry an integer "code". If it is missing, getInt
                                // throws, onSuccess is never called, and the catch below reports
                                // RESPONSE_ERROR. "msg" is optional and defaults to empty.
                                int rsCode = obj.getInt("code");
                                String rsMsg = "";
                                if (obj.has("msg")) {
                                    rsMsg = obj.getString("msg");
                                }

                                ((RequestJsonCallback) requestCallBack).onSuccess(tag, obj);

                                // 100 和 103 不交给错误码处理
                                if (rsCode != 100 && rsCode != 103) {
                                    // By this point the caller's onSuccess has already run, so a
                                    // body whose code is, say, 7 reaches both onSuccess and
                                    // JGHttpErrorCode.
                                    JGHttpErrorCode.processCode(rsCode, rsMsg);
                                }

                            }else if(requestCallBack instanceof  RequestStringCallback){
                                String strData = response.body().string();
                                ((RequestStringCallback) requestCallBack).onSuccess(tag, strData);
                            }else if(requestCallBack instanceof  RequestBytesCallback){
                                // The whole body is read into memory and wrapped, so the buffer
                                // starts at position 0 and covers every byte.
                                byte[] byteData = response.body().bytes();
                                ((RequestBytesCallback) requestCallBack).onSuccess(tag, ByteBuffer.wrap(byteData));
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while decoding, or by the caller's onSuccess, lands
                        // here and becomes RESPONSE_ERROR carrying the exception's message.
                        e.printStackTrace();
                        sendCallBackFailure(requestCallBack, tag, host, FailMessage.RESPONSE_ERROR, e.getMessage());
                    }
                } else {
                    sendCallBackFailure(requestCallBack, tag, host, response.code(), response.message());
                }
                response.close();
            }
        });
        return call;
    }

    private void sendCallBackFailure(RequestCallBack requestCallBack, String tag, String host, int code, String message) {
        final RequestCallBack mRequestCallBack = requestCallBack;
        // With no callback, failures are dropped.
        if (mRequestCallBack == null) return;

        final FailMessage fail = new FailMessage(code, message);
        mRequestCallBack.onFailure(tag, fail);
    }

    /**
     * Adds each map entry to the form in the map's iteration order.
     */
    private RequestBody setRequestBody(Map<String, String> maps) {
        FormBody.Builder build = new FormBody.Builder();
        if (maps != null) {
            for (String key : maps.keySet()) {
                build.add(key, maps.get(key));
            }
        }
        return build.build();
    }

    /**
     * Uses equals against each request's tag, so any String equal to the tag given at request time
     * matches; a null tag does nothing. Matching calls end quietly, because onFailure ignores
     * cancelled calls.
     */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /**
     * Cancels every call on the shared client, including calls that other code made through
     * getOkHttpClient.
     */
    public void cancelAll() {
        for (Call call : getOkHttpClient().dispatcher().queuedCalls())
            call.cancel();
        for (Call call : getOkHttpClient().dispatcher().runningCalls())
            call.cancel();
    }
}
