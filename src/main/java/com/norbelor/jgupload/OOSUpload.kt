/*
 * Uploads a bitmap, byte array or local file to Alibaba Cloud OSS and reports the final URL
 * through UploadCallback. Each public entry stores its inputs in instance fields.
 * getOSSParams2Upload then fetches the bucket, endpoint and temporary STS credentials, builds an
 * OSSClient and a PutObjectRequest, and the private uploadData sends it asynchronously. When the
 * avatar flag is set, a successful upload is followed by a POST whose returned avatar URL is
 * reported instead. The fields are read only when the token response arrives, so a second call on
 * the same instance before then replaces the pending inputs.
 */
package com.norbelor.jgupload

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.solreren.config.JGNetAddress
import com.solreren.network.net.JGHttpRequest
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID

/**
 * OSS阿里上传
 */

class OOSUpload(private var mActivity: Activity? = null) {

    /**
     * Context handed to OSSClient; each upload entry sets it, and it is read only once the token
     * response arrives.
     */
    private var upContext: Context? = null
    /**
     * When non-empty, the upload is sent from this file path and mNeedUploadData is ignored; the
     * byte-array entry clears it to null.
     */
    private var mNeedUploadFilePath: String? = null
    private var mSavePath: String? = null
    /**
     * Read only when mNeedUploadFilePath is empty, which happens only after the byte-array entry
     * has assigned this, so the lateinit is set before use.
     */
    private lateinit var mNeedUploadData: ByteArray
    private var mIsUserAvatar: Boolean = false
    private var mUploadCallback: UploadCallback? = null
    /**
     * A non-empty value switches on the Content-MD5 header; only uploadVideoData sets it, and the
     * other entries blank it.
     */
    private var md5Value: String? = null

    /**
     * Token endpoint and object key prefix used by uploadBitmap; both are public vars, so changing
     * them affects later uploadBitmap calls.
     */
    var OSSTOKENUrl = JGNetAddress.HOST_GET_ARWEN_OSS + "picture"
    var OSS_PATH_PIC = "sampleapp/wall/diy/picture/"

    /**
     * Compresses the bitmap to JPEG and uploads it as bytes without the avatar step, so success
     * reports the download host plus object key.
     */
    fun uploadBitmap(cont: Context?, picbitmap: Bitmap, uploadCallback: UploadCallback?) {
        uploadData(cont, bitMap2Byte(picbitmap), OSSTOKENUrl, OSS_PATH_PIC, false, uploadCallback)
    }


    /**
     * Encodes at JPEG quality 100, the highest setting; the bytes are copied out before the stream
     * is closed, and a close failure is only logged.
     */
    protected fun bitMap2Byte(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val bs = baos.toByteArray()
        try {
            baos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bs
    }


    /**
     * Receives the outcome of a started upload: onSuccess with the final URL, or onFailure with a
     * message that may be null.
     */
    interface UploadCallback {
        fun onSuccess(url: String)
        fun onFailure(msg: String?)
    }

    fun uploadData(cont: Context?, needUploadData: ByteArray?, OSSTokenUrl: String,
                   savePath: String?, isUserAvatar: Boolean, uploadCallback: UploadCallback?) {
        md5Value = ""
        // Null or empty data returns at once without calling either callback, so the caller gets
        // no signal for this case.
        if (needUploadData == null || needUploadData.isEmpty()) {
            return
        }
        upContext = cont
        mUploadCallback = uploadCallback
        mSavePath = savePath
        mNeedUploadData = needUploadData
        // Cleared so getOSSParams2Upload builds the byte-array request rather than reusing a path
        // left by an earlier file upload.
        mNeedUploadFilePath = null
        mIsUserAvatar = isUserAvatar
        getOSSParams2Upload(OSSTokenUrl)
    }

    fun uploadData(cont: Context?, needUploadFilePath: String?, OSSTokenUrl: String,
                   savePath: String?, isUserAvatar: Boolean, uploadCallback: UploadCallback?) {
        // Blanked so a plain file upload never carries the Content-MD5 header that uploadVideoData
        // may have enabled.
        md5Value = ""
        // A null or empty path returns without any callback.
        if (TextUtils.isEmpty(needUploadFilePath)) {
            return
        }
        upContext = cont
        mUploadCallback = uploadCallback
        mSavePath = savePath
        mNeedUploadFilePath = needUploadFilePath
        mIsUserAvatar = isUserAvatar
        getOSSParams2Upload(OSSTokenUrl)
    }

    /**
     * Same as the file-path uploadData, except that a non-empty passMd5 makes the request carry a
     * Content-MD5 header.
     */
    fun uploadVideoData(cont: Context?, needUploadFilePath: String?, OSSTokenUrl: String,
                        savePath: String?, isUserAvatar: Boolean, passMd5: String?, uploadCallback: UploadCallback?) {
        if (TextUtils.isEmpty(needUploadFilePath)) {
            return
        }
        upContext = cont
        mUploadCallback = uploadCallback
        mSavePath = savePath
        mNeedUploadFilePath = needUploadFilePath
        mIsUserAvatar = isUserAvatar
        md5Value = passMd5
        getOSSParams2Upload(OSSTokenUrl)
    }


    /**
     * 1 获取OSS Secretkey AccessId token
     */
    private fun getOSSParams2Upload(url: String) {
        // The token response must have code 0, plus data.bucket, data.endpoint and
        // data.credentials holding accessKeyId, securityToken and accessKeySecret.
        val httpInstance = JGHttpRequest.getInstance()
        httpInstance.requestGet(url, "getOSSParams2Upload", object : JGHttpRequest.RequestStringCallback {
            override fun onSuccess(tag: String, jsonStr: String) {
                try {
                    val jo = JSONObject(jsonStr)
                    val code = jo.getInt("code")
                    // A non-zero code reports the server's msg, or an empty string when it is
                    // absent, and no upload starts.
                    if (code != 0) {
                        executeFailCallback(jo.optString("msg"))
                        return
                    }
                    val data = jo.getJSONObject("data")
                    val bucket = data.getString("bucket")
                    val endpoint = data.getString("endpoint")

                    val credentials = data.getJSONObject("credentials")
                    val accessKeyId = credentials.getString("accessKeyId")
                    val securityToken = credentials.getString("securityToken")
                    val accessKeySecret = credentials.getString("accessKeySecret")

                    // 上传需要的信息
                    val credentialProvider: OSSCredentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
                    // Timeouts are in milliseconds: 30 * 1000 is 30 seconds to connect, and 5 * 60
                    // * 1000 is 300000, five minutes, for the socket.
                    val conf = ClientConfiguration()
                    conf.connectionTimeout = 30 * 1000 // 连接超时
                    conf.socketTimeout = 5 * 60 * 1000 // socket超时


                    // The client carries the STS credentials from this response, so each upload
                    // builds its own client.
                    val oss = OSSClient(upContext, endpoint, credentialProvider, conf)

                    // The object key is the save path followed by a UUID with its dashes removed,
                    // which leaves 32 hex digits, e.g. "sampleapp/wall/diy/picture/" plus 32
                    // characters for uploadBitmap. A null savePath is joined as the text "null".
                    val put: PutObjectRequest
                    if (TextUtils.isEmpty(mNeedUploadFilePath)) {
                        put = PutObjectRequest(bucket, mSavePath + UUID.randomUUID().toString().replace("-", ""), mNeedUploadData)
                    } else {
                        put = PutObjectRequest(bucket, mSavePath + UUID.randomUUID().toString().replace("-", ""), mNeedUploadFilePath)
                    }

                    //设置md5
                    if (!TextUtils.isEmpty(md5Value)) {

                        // The header value is the Base64 MD5 computed from the file at
                        // mNeedUploadFilePath, not md5Value, which only acts as the switch.
                        val meta = ObjectMetadata()
                        meta.setHeader("Content-MD5", BinaryUtil.calculateBase64Md5(mNeedUploadFilePath));
                        // Reset so the next upload on this instance sends no header unless
                        // uploadVideoData sets it again.
                        md5Value = ""
                        put.metadata = meta
                    }

                    uploadData(oss, put, mIsUserAvatar)
                } catch (e: JSONException) {
                    // A missing key or a malformed body reports the exception message as the
                    // failure.
                    executeFailCallback(e.message)
                    e.printStackTrace()
                }

            }

            override fun onFailure(tag: String?, message: JGHttpRequest.FailMessage) {
                // A failed token request is reported with the request library's message.
                executeFailCallback(message.message)
            }
        })
    }

    /**
     * Sends the put asynchronously and routes its outcome to the callback helpers.
     */
    private fun uploadData(oss: OSS, put: PutObjectRequest, isUserAvatar: Boolean) {
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult?) { // 上传成功
                // For avatars the object key goes on to getUserAvatar, whose answer becomes the
                // success URL. Otherwise the URL is the download host joined directly to the key,
                // e.g. host + "sampleapp/wall/diy/picture/" + 32 hex digits.
                if (isUserAvatar) {
                    getUserAvatar(request.objectKey)
                } else {
                    executeSucCallback(DOWN_LOAD_HOST + request.objectKey)
                }
            }

            override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) { // 上传失败
                // Both exception messages are joined with ";" into one failure string; the SDK
                // passes null for the one that did not happen.
                executeFailCallback(clientExcepion?.message + ";" + serviceException?.message)
                clientExcepion?.printStackTrace()
            }
        })
    }

    internal fun getUserAvatar(path: String) {
        // Posts with no body to the avatar host plus "/" plus the object key. A code 0 response
        // gives data.avatar as the reported URL, and any other code reports msg.
        val url = AVA_HOST + "/" + path
        val httpInstance = JGHttpRequest.getInstance()
        httpInstance.requestPost(url, "getUserAvatar", null, object : JGHttpRequest.RequestStringCallback {
            override fun onSuccess(tag: String, jsonStr: String) {
                try {
                    val jo = JSONObject(jsonStr)
                    val code = jo.getInt("code")
                    if (code == 0) {
                        val data = jo.getJSONObject("data")
                        val imageUrl = data.getString("avatar")
                        executeSucCallback(imageUrl)
                    } else {
                        executeFailCallback(jo.optString("msg"))
                    }
                } catch (e: JSONException) {
                    executeFailCallback(e.message)
                    e.printStackTrace()
                }

            }

            override fun onFailure(tag: String?, message: JGHttpRequest.FailMessage) {
                executeFailCallback(message.message)
            }
        })
    }

    /**
     * Does nothing when no callback was given. Without an Activity the callback runs on whichever
     * thread delivered the result; with one, it is posted to the UI thread.
     */
    internal fun executeSucCallback(url: String) {
        mUploadCallback ?: return
        if (mActivity == null) {
            mUploadCallback!!.onSuccess(url)
        } else {
            mActivity!!.runOnUiThread { mUploadCallback!!.onSuccess(url) }
        }
    }

    /**
     * Mirrors executeSucCallback for failures, with the same threading and null-callback rules.
     */
    internal fun executeFailCallback(msg: String?) {
        mUploadCallback ?: return
        if (mActivity == null) {
            mUploadCallback!!.onFailure(msg)
        } else {
            mActivity!!.runOnUiThread { mUploadCallback!!.onFailure(msg) }
        }
    }

    companion object {
        /**
         * Fixed for every instance and taken from JGNetAddress.
         */
        private val DOWN_LOAD_HOST = JGNetAddress.HOST_OSS_DOWNLOAD
        private val AVA_HOST = JGNetAddress.HOST_APP_AVATAR
    }

}
