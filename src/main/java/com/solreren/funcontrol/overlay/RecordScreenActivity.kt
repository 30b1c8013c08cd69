/*
 * Runs the phone side of image overlay: a Camera2 preview of the back camera in a SurfaceView,
 * plus a JPEG ImageReader that receives still shots. Tapping the shutter sends START, waits 3 s
 * and takes a photo; savePhoto re-encodes the JPEG, Base64-encodes it and sends it as CAPTURE
 * while the flow is still running. ImageOverlayEvent replies drive the loop: code 1 takes another
 * shot after 500 ms, code 0 opens the success result, and any other code opens the failure result.
 * JGKongData disconnect or failed-send events open the network-error result. The camera opens only
 * with permission, a back camera id and a valid surface, from the permission callback,
 * surfaceCreated or onResume, and camera callbacks run on the bgThread handler.
 */
package com.solreren.funcontrol.overlay

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import cn.bertsir.zbar.utils.PermissionUtils

import com.solreren.base.ToastUtils
import com.solreren.config.GsonUtils
import com.solreren.config.JGStringConfig
import com.solreren.config.events.JGKongData
import com.solreren.funcontrol.R
import com.solreren.funcontrol.activity.base.BaseActivity
import com.solreren.funcontrol.infor.JGInforTips
import com.solreren.funcontrol.overlay.event.ImageOverlayEvent
import com.solreren.funcontrol.overlay.util.ImageOverlayCmd
import com.solreren.funcontrol.overlay.util.OverlayUtils
import com.solreren.uicommon.utils.IntentUtils
import com.solreren.uicommon.utils.barutils.ImmersionBar

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

private const val TAG = "RecordScreenActivity"

// 事件定义
private const val EVENT_OVERLAY_SUCCESS = 0
private const val EVENT_OVERLAY_FAILED = -1
private const val EVENT_OVERLAY_CANCELED = -2
private const val EVENT_OVERLAY_PARAM_ERROR = -3
private const val EVENT_OVERLAY_ALGORITHM_ERROR = -4
private const val EVENT_OVERLAY_CONTINUE = 1

class RecordScreenActivity : BaseActivity(), SurfaceHolder.Callback {
    private val PERMISSION_CAMERA = 1001
    /**
     * Requested width and height of each still JPEG from the ImageReader.
     */
    private val IMG_WIDTH = 1920
    private val IMG_HEIGHT = 1080

    private lateinit var surfaceView: SurfaceView
    private lateinit var surfaceHolder: SurfaceHolder
    private var takePhotoImage: ImageView? = null
    private lateinit var cameraManager: CameraManager
    private var cameraDevice: CameraDevice? = null
    private var imageReader: ImageReader? = null
    private var captureSession: CameraCaptureSession? = null
    private var backCameraId: String? = null

    private var previewRequest: CaptureRequest? = null

    private var bgThread: HandlerThread? = null
    private var bgHandler: Handler? = null

    /**
     * True from the shutter tap until cancel, success or failure. It is also what allows a photo
     * to be sent in savePhoto and makes onDestroy send CANCEL.
     */
    private var isCaptureStarted = false
    /**
     * Gates takePhoto and the preview restart after each shot; startPreview sets it only while
     * isCaptureStarted is true.
     */
    private var isPreviewing = false
    private var captureJob: Job? = null

    /**
     * Last overlay command set locally; resetCaptureState keeps it unless another value is passed.
     */
    private var currentState: ImageOverlayCmd?=null
    /**
     * Set only by the back button; onDestroy then sends CANCEL even when no capture is running.
     */
    private var sendCancelMsg = false


    /* ---------- 生命周期 ---------- */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_screen)
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .init()
        sendCancelMsg = false
        initViews()
        initCameraComponents()
        // The permission check runs before the surface exists; the camera itself opens later, from
        // surfaceCreated or the permission callback.
        checkCameraPermission()
        registerEventBusIfNeeded()
    }

    private fun initViews() {
        // 初始化控件
        surfaceView = findViewById(R.id.surface_view)

        // 返回按钮
        val back = findViewById<View>(R.id.iv_back)
        back.setOnClickListener { handleBackClick() }

        // 拍照按钮
        takePhotoImage = findViewById(R.id.take_photo)
        takePhotoImage?.setOnClickListener { handleTakePhotoClick() }
    }

    private fun initCameraComponents() {
        // 初始化 Camera2 相关对象
        surfaceHolder = surfaceView.holder
        surfaceHolder.addCallback(this)
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    private fun registerEventBusIfNeeded() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /* ---------- 事件处理 ---------- */
    private fun handleBackClick() {
        sendCancelMsg = true
        finish()
    }

    private fun handleTakePhotoClick() {
        // The shutter toggles: a second tap while running cancels instead of starting again.
        if (isCaptureStarted) {
            cancelCaptureFlow()
        } else {
            startCaptureFlow()
        }
    }

    /* ---------- 状态控制 ---------- */
    private fun startCaptureFlow() {
        isCaptureStarted = true
        updateShutterIcon(true)
        currentState= ImageOverlayCmd.START
        // Set directly because the session is already previewing; startPreview only sets it when
        // the camera is reopened.
        isPreviewing = true
        OverlayUtils.sendMessage(ImageOverlayCmd.START,"")
        runOnUiThread { ToastUtils.showShort("3秒后开始叠投，请不要移动手机") }
        // Cancels any pending shot so only one delayed takePhoto is queued. The check after the
        // delay drops the shot if the flow was cancelled within the 3 s window.
        captureJob?.cancel()
        captureJob = CoroutineScope(Dispatchers.Main).launch {
            delay(3000L)
            if (isCaptureStarted) takePhoto()
        }
    }

    private fun cancelCaptureFlow() {
        resetCaptureState(ImageOverlayCmd.CANCEL)
        // State is reset before CANCEL is sent, so a late image in savePhoto sees isCaptureStarted
        // as false and is not sent.
        OverlayUtils.sendMessage(ImageOverlayCmd.CANCEL,"")
    }

    /**
     * The default argument keeps currentState; success and failure call it that way, while cancel
     * passes CANCEL.
     */
    private fun resetCaptureState(state: ImageOverlayCmd?=currentState) {
        isCaptureStarted = false
        updateShutterIcon(false)
        captureJob?.cancel()
        captureJob = null
        currentState= state
        isPreviewing = false
    }

    private fun updateShutterIcon(pressed: Boolean) {
        val icon = if (pressed) R.drawable.icon_shutter_pressed else R.drawable.icon_shutter_released
        takePhotoImage?.setBackgroundResource(icon)
    }

    /* ---------- 权限 ---------- */
    private fun checkCameraPermission() {
        // Without permission, an explanation dialog is shown over the system request, and both
        // outcomes dismiss it.
        if (!PermissionUtils.isGranted(this, Manifest.permission.CAMERA)) {
            JGInforTips.getInstance().popPermissionDesc(
                this,
                resources.getString(R.string.permission_desc_title),
                resources.getString(R.string.permission_desc_camera)
            )
            PermissionUtils.permission(Manifest.permission.CAMERA)
                .rationale { req -> req.again(true) }
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        JGInforTips.getInstance().disMissPermissionDescDialog()
                        // surfaceCreated may already have run and skipped opening because
                        // permission was missing, so the camera is opened here once the surface is
                        // valid.
                        getBackCameraId()

                        // 如果预览 surface 已 ready，直接开启相机
                        if (surfaceHolder.surface.isValid) {
                            startBgThread()
                            openCamera()
                        }
                    }
                    override fun onDenied(deniedForever: MutableList<String>?, denied: MutableList<String>?) {
                        JGInforTips.getInstance().disMissPermissionDescDialog()
                        finish()
                    }
                })
                .request()
        } else {
            // With permission already held, only the id is looked up; surfaceCreated opens the
            // camera.
            getBackCameraId()
        }
    }

    /**
     * Picks the first camera whose LENS_FACING is back. The return sits inside an inline forEach,
     * so it leaves getBackCameraId itself and skips the toast and finish below. Reaching them
     * means there is no back camera, or the id list is empty or null.
     */
    private fun getBackCameraId() {
        cameraManager.let { manager ->
            manager.cameraIdList?.forEach { id ->
                val characteristics = manager.getCameraCharacteristics(id)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    backCameraId = id
                    return
                }
            }
        }
        ToastUtils.showShort(getString(R.string.no_rear_camera))
        finish()
    }

    /* ---------- SurfaceHolder.Callback ---------- */
    override fun surfaceCreated(holder: SurfaceHolder) {
        // Both preconditions are needed: openCamera dereferences backCameraId and returns early
        // without permission.
        if (!backCameraId.isNullOrEmpty() &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            startBgThread()
            openCamera()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // 这里如果需要可根据 width/height 重新配置（Camera2 通常不需要在这里改 surface size）
    }

    /**
     * The camera objects depend on this surface, so they are closed when it goes away;
     * surfaceCreated opens them again.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopBgThread()
        releaseCamera()
    }

    /* ---------- Camera2 核心 ---------- */
    @SuppressLint("MissingPermission")
    private fun openCamera() {
        // The callers have already checked permission; the check is repeated because
        // CameraManager.openCamera requires it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            return
        }
        try {
            // Callbacks run on bgHandler; onOpened continues straight into session setup.
            cameraManager.openCamera(backCameraId!!, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    cameraDevice = camera
                    createCaptureSession()
                }
                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    cameraDevice = null
                }
                // An open error closes the device and ends the screen after a toast.
                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    cameraDevice = null
                    runOnUiThread { ToastUtils.showShort(getString(R.string.camera_open_failed)) }
                    finish()
                }
            }, bgHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createCaptureSession() {
        val cameraId = cameraDevice?: return
        val previewSurface = surfaceHolder.surface
        // maxImages is 1, so each image must be closed (savePhoto does so in finally) before the
        // next capture can be acquired.
        val reader = ImageReader.newInstance(IMG_WIDTH, IMG_HEIGHT, ImageFormat.JPEG, 1)
        imageReader = reader

        // The listener already runs on bgHandler; the read-and-send work is posted again onto the
        // same thread.
        reader.setOnImageAvailableListener({ r ->
            bgHandler?.post {
                val image = r.acquireNextImage()
                savePhoto(image)
            }
        }, bgHandler)

        // Both the preview and the reader surface are declared here, because a capture request can
        // only target surfaces configured in the session.
        val surfaces = listOf(previewSurface, reader.surface)
        try {
            cameraId.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    captureSession = session
                    startPreview(previewSurface)
                }
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    // On failure only a toast is shown; captureSession stays null, so takePhoto
                    // refuses to run.
                    runOnUiThread {
                        ToastUtils.showShort(getString(R.string.camera_session_create_failed))
                    }
                }
            }, bgHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startPreview(surface: Surface) {
        val camera = cameraDevice ?: return
        val session = captureSession ?: return
        try {
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(surface)
                // 设置自动对焦/测光等（可按需修改）
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            }
            previewRequest = builder.build()
            session.setRepeatingRequest(previewRequest!!, null, bgHandler)
            // Follows isCaptureStarted, so a camera reopened during a running flow (for example
            // after onResume) allows the next takePhoto. An idle screen keeps it false until the
            // shutter is tapped.
            isPreviewing = isCaptureStarted
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun takePhoto() {
        // Any missing camera object, or no running flow, ends with a toast and no capture request.
        if (!isPreviewing || cameraDevice == null || captureSession == null || imageReader == null) {
            runOnUiThread { ToastUtils.showShort(getString(R.string.preview_not_started)) }
            return
        }
        try {
            // 发送一次 capture request
            val camera = cameraDevice!!
            val session = captureSession!!
            val reader = imageReader!!

            // The still request targets only the reader surface, so the JPEG reaches savePhoto
            // through the ImageReader listener.
            val captureBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(reader.surface)
                // 保持与预览相同的自动对焦设置（可根据需要调整）
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
                // 旋转角度请根据需要处理
                set(CaptureRequest.JPEG_ORIENTATION, 0)
            }

            session.capture(captureBuilder.build(), object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
                    super.onCaptureCompleted(session, request, result)
                    // 拍摄完成后恢复预览（如果需要保持预览继续）
                    if (isPreviewing) {
                        session.setRepeatingRequest(previewRequest!!, null, bgHandler)
                    }
                }
            }, bgHandler)

        } catch (e: Exception) {
            e.printStackTrace()
            // Errors building or submitting the request show a toast; the flow flags are left as
            // they are.
            runOnUiThread { ToastUtils.showShort(getString(R.string.photo_failed)) }
        }
    }

    // 图片压缩
    private fun compressQuality(data: ByteArray, quality: Int): ByteArray {
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return data
        val initialFileSize = data.size / 1024f
        val initialByteBuffer = bitmap.getByteCount()
        Log.d("CompressTag", "initialFileSizeKB =  " + initialFileSize + " KB, initialBitmapSizeKB:" +
            (initialByteBuffer / 1024f) + " KB, 尺寸: " + bitmap.width + "x" + bitmap.height)

        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)

        val compressedByteArray = stream.toByteArray()
        val compressedSizeKB = compressedByteArray.size / 1024f
        Log.d("CompressTag", "【压缩后】文件体积: ${compressedSizeKB} KB")

        // The bitmap is recycled once its bytes have been written to the stream.
        bitmap.recycle()
        return stream.toByteArray()
    }

    /**
     * Runs on the camera background thread, posted from the ImageReader listener.
     */
    private fun savePhoto(image: Image?) {
        image?:return
        try {
            // A JPEG Image carries the whole compressed file in its single plane.
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            // ✅ 压缩处理
            val compressedBytes = compressQuality(bytes, 100)
            // 转 Base64
            val base64 = android.util.Base64.encodeToString(
                compressedBytes, android.util.Base64.NO_WRAP
            )
            // Checked here because a cancel, success or failure may have happened after the still
            // was requested.
            if (isCaptureStarted == true) {
                Log.d("RecordScreenActivity", "send overlay image, bytes=${compressedBytes.size}, base64Length=${base64.length}")
                OverlayUtils.sendMessage(ImageOverlayCmd.CAPTURE,base64)
            } else {
                Log.d("RecordScreenActivity", "ignore captured image because overlay capture has stopped")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing frees the reader's single slot for the next capture, also when encoding
            // throws.
            image.close()
        }
    }

    /**
     * No threadMode is given, so EventBus calls this handler and the one below on the posting
     * thread.
     */
    @Subscribe
    fun onEvent(event: ImageOverlayEvent) {
        Log.d("RecordScreenActivity", "ImageOverlayEvent code=${event.code}, message=${event.message}")
        // Code 0 ends in success and 1 asks for the next shot. Every other value, for example -1
        // or -4, is shown as a non-network failure.
        when (event.code) {
            0 -> handleOverlaySuccess()
            1 -> scheduleNextCapture()
            else -> handleOverlayFailed(isNetError = false)
        }
    }

    @Subscribe
    fun onEvent(event: JGKongData) {
        Log.d("RecordScreenActivity", "receiver JGKongData = ${GsonUtils.toJson(event)}")
        if(event.eventName.equals(JGStringConfig.MSG_TYPE_DISCONFIG)){
            handleOverlayFailed(isNetError = true)
        }
        else if(event.eventName.equals(JGStringConfig.MSG_SEND_RESULT)){
            val data= event.data
            // Anything but Boolean true, including null or a non-boolean payload, counts as a
            // failed send.
            if((data as? Boolean) != true)
            {
                handleOverlayFailed(isNetError = true)
            }
        }
    }

    private fun handleOverlaySuccess() {
        Log.d("RecordScreenActivity", "overlay capture success")
        // Clearing isCaptureStarted here stops onDestroy from sending CANCEL after a successful
        // overlay.
        resetCaptureState()
        IntentUtils.instence.intent(
            OverlayResultActivity::class.java,
            bundleOf("result" to true)
        )
        finish()
    }

    private fun handleOverlayCanceled() {
        Log.d("RecordScreenActivity", "overlay capture canceled by device")
        resetCaptureState(ImageOverlayCmd.CANCEL)
    }

    private fun handleOverlayFailed(isNetError: Boolean) {
        Log.d("RecordScreenActivity", "overlay capture failed")
        // The result screen gets netError so it can choose between the network text and the
        // re-record text.
        resetCaptureState()
        IntentUtils.instence.intent(
            OverlayResultActivity::class.java,
            bundleOf("result" to false,"netError" to isNetError)
               // activity携带的数据
        )
        finish()
    }

    private fun scheduleNextCapture() {
        // A continue reply that arrives after cancel, or after a finished flow, is dropped.
        if (!isCaptureStarted) {
            Log.d("RecordScreenActivity", "ignore continue event because overlay capture has stopped")
            return
        }
        // Replacing the job keeps at most one pending shot; for example, two quick continue
        // replies yield a single takePhoto, 500 ms after the second.
        captureJob?.cancel()
        captureJob = CoroutineScope(Dispatchers.Main).launch {
            delay(500L)
            takePhoto()
        }
    }

    /* ---------- 后台线程 ---------- */
    private fun startBgThread() {
        // A new thread and handler are created on each call; openCamera, the session and the
        // ImageReader all post to bgHandler.
        bgThread = HandlerThread("Camera2Bg").also { it.start() }
        bgHandler = Handler(bgThread!!.looper)
    }

    private fun stopBgThread() {
        // quitSafely lets already-due messages run, then join waits for the thread to end; the
        // fields are cleared only if join returns normally.
        bgThread?.quitSafely()
        try {
            bgThread?.join()
            bgThread = null
            bgHandler = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* ---------- 资源释放 ---------- */
    private fun releaseCamera() {
        // 关闭 session、device、imagereader
        try {
            // Each close has its own try, so one failure does not stop the rest from being
            // released.
            captureSession?.stopRepeating()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            captureSession?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            cameraDevice?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            imageReader?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        captureSession = null
        cameraDevice = null
        imageReader = null
        // Reset so takePhoto refuses until startPreview runs on a reopened camera.
        isPreviewing = false
    }

    /* ---------- 生命周期管理 ---------- */
    override fun onResume() {
        super.onResume()
        // 回到前台时重新打开相机（如果已有权限且 surface ready）
        if (!backCameraId.isNullOrEmpty() &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // After onPause the camera and thread are released, so bgThread is null here and the
            // camera is reopened; if the surface is not valid yet, surfaceCreated opens it
            // instead.
            if (bgThread == null && surfaceHolder.surface.isValid) {
                startBgThread()
                openCamera()
            }
        }
    }

    override fun onPause() {
        // The camera is released before the thread its callbacks use is stopped.
        releaseCamera()
        stopBgThread()
        super.onPause()
    }

    override fun onDestroy() {
        // CANCEL is sent when the user left with the back button or while a capture is running.
        if(sendCancelMsg==true || isCaptureStarted){
            OverlayUtils.sendMessage(ImageOverlayCmd.CANCEL,"")
        }
        // Cancels the pending delayed shot so takePhoto cannot run after the screen is gone.
        captureJob?.cancel()
        captureJob = null
        // Repeated after onPause; once the fields are already null, these calls only reset them.
        releaseCamera()
        stopBgThread()
        super.onDestroy()
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }
}
