// Stand-in for the Alibaba Cloud OSS Android SDK's OSSClient. asyncPutObject really stores the object
// over HTTP: a PUT of the bytes (or the file) to <endpoint>/<bucket>/<key> (path style; an endpoint
// without a scheme gets https://), with the STS security token and an OSS-style signature
// ("Authorization: OSS <key id>:<Base64 HMAC-SHA1>") plus any metadata headers. The callback runs on
// the HTTP worker thread: onSuccess for a 2xx answer, else onFailure with a ServiceException (the
// service answered) or a ClientException (it could not be reached, or the file could not be read).
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OSSClient implements OSS {
    private static final String CONTENT_TYPE = "application/octet-stream";

    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final OkHttpClient httpClient;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration configuration) {
        String base = endpoint.contains("://") ? endpoint : "https://" + endpoint;
        this.endpoint = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        this.credentialProvider = credentialProvider;
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(configuration.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(configuration.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(configuration.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public void asyncPutObject(PutObjectRequest request,
                               OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        byte[] body;
        try {
            body = request.getUploadFilePath() != null
                    ? Files.readAllBytes(new File(request.getUploadFilePath()).toPath())
                    : request.getUploadData();
        } catch (IOException e) {
            callback.onFailure(request, new ClientException("cannot read " + request.getUploadFilePath(), e), null);
            return;
        }
        String resource = "/" + request.getBucketName() + "/" + request.getObjectKey();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        String contentMd5 = "";
        Request.Builder builder = new Request.Builder().url(endpoint + resource).header("Date", date);
        if (request.getMetadata() != null) {
            for (Map.Entry<String, Object> header : request.getMetadata().getRawMetadata().entrySet()) {
                builder.header(header.getKey(), String.valueOf(header.getValue()));
                if ("Content-MD5".equalsIgnoreCase(header.getKey())) {
                    contentMd5 = String.valueOf(header.getValue());
                }
            }
        }
        String token = credentialProvider.getSecurityToken();
        String signed = "PUT\n" + contentMd5 + "\n" + CONTENT_TYPE + "\n" + date + "\n"
                + (token == null ? "" : "x-oss-security-token:" + token + "\n") + resource;
        if (token != null) {
            builder.header("x-oss-security-token", token);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentialProvider.getAccessKeySecret().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            builder.header("Authorization", "OSS " + credentialProvider.getAccessKeyId() + ":"
                    + Base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        } catch (Exception e) {
            callback.onFailure(request, new ClientException("cannot sign the request", e), null);
            return;
        }
        builder.put(RequestBody.create(body, MediaType.get(CONTENT_TYPE)));
        httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(request, new ClientException(e.getMessage(), e), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response answer = response) {
                    if (answer.isSuccessful()) {
                        callback.onSuccess(request, new PutObjectResult(answer.header("ETag")));
                    } else {
                        String reply = answer.body() == null ? "" : answer.body().string();
                        callback.onFailure(request, null, new ServiceException(answer.code() + " " + reply));
                    }
                }
            }
        });
    }
}
