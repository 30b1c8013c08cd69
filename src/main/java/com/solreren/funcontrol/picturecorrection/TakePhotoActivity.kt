/*
 * Drives a debug screen for a connected device, all from a single Activity. It shows a live
 * back-camera preview with GoldenEye and turns a captured frame into correction numbers through
 * the native image-correction library. It then sends those numbers as comma-joined text after a
 * fixed header over PluginBridging. It can also send a preset reset array, a joystick event built
 * from typed fields as JSON, and paired DeviceManager codes. The camera opens in onResume only
 * once permission is granted, and onPause releases it, so every resume builds a new camera.
 */
package com.solreren.funcontrol.picturecorrection

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.TextureView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.infinum.goldeneye.GoldenEye
import co.infinum.goldeneye.InitCallback
import co.infinum.goldeneye.PictureCallback
import co.infinum.goldeneye.models.Facing
import com.solreren.base.ToastUtils
import com.solreren.bean.JoystickEvent
import com.solreren.config.GsonUtils
import com.solreren.config.JGStringConfig
import com.solreren.config.ThreadUtils
import com.solreren.devicecontrol.devicemanager.CallbackContext
import com.solreren.devicecontrol.devicemanager.DeviceManager
import com.solreren.devicecontrol.devicemanager.PluginBridging
import com.solreren.funcontrol.R
import com.solreren.uicommon.utils.LogUtil
import com.solreren.image_correction.ImageCorrectionNative

class TakePhotoActivity : AppCompatActivity() {

    /**
     * Each text payload starts with one of these headers: the image-correction one for the
     * pattern, captured and reset data, and the joystick one for the JSON event.
     */
    companion object {
        const val TAG = "TakePhotoActivity"
        private const val JMGO_CONTROLLER_IMAGE_CORRECTION_HEAD = "JMGO_IMAGE_CORRECTION:"
        private const val JMGO_CONTROLLER_JOYSTICK_HEAD = "JMGO_CONTROLLER_JOYSTICK:"
    }

    /**
     * Null until init runs, and replaced on every init, so each call site uses a safe call.
     */
    private var goldenEye: GoldenEye? = null
    private lateinit var callbackContext: CallbackContext
    /**
     * Stops a request loop, since the permission dialog itself pauses and resumes the Activity.
     * The shown code never clears the flag, so a denial is not asked again while this instance
     * lives.
     */
    private var cameraPermissionRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_photo)
    }

    override fun onResume() {
        super.onResume()
        // When permission is already granted, init runs on every resume, which reopens the camera
        // released in onPause.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
        ) {
            init()
        } else if (!cameraPermissionRequested) {
            cameraPermissionRequested = true
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        }
    }

    override fun onPause() {
        super.onPause()
        goldenEye?.release()
    }

    /**
     * Releases any earlier camera before building a new one, because init can run twice in a row:
     * from onResume and again from onRequestPermissionsResult. setOnClickListener replaces any
     * earlier listener, so repeated calls do not stack handlers.
     */
    fun init() {
        goldenEye?.release()
        goldenEye = GoldenEye.Builder(this).build()
        // Takes the first back-facing camera. If there is none, the preview is never opened, but
        // every button below is still wired.
        val backCamera = goldenEye?.availableCameras?.find { it.facing == Facing.BACK }

        backCamera?.let {
            goldenEye?.open(
                findViewById<TextureView>(R.id.photo_texture_view),
                it,
                object : InitCallback() {
                    override fun onError(t: Throwable) {
                    }
                })
        }

        // Every send gets a fresh one: the next send fails the previous context, which must not
        // then read as finished.
        callbackContext = CallbackContext("callbackId")
        findViewById<Button>(R.id.pattern).setOnClickListener {
            callbackContext = CallbackContext("callbackId")
            val sendString = StringBuilder()
            sendString.append(JMGO_CONTROLLER_IMAGE_CORRECTION_HEAD).append("pattern")
            PluginBridging.getInstance()
                .sendTextToDevice(callbackContext, sendString.toString(), JGStringConfig.MSG_TYPE_DEWARPING)
            // The toast appears only if the context already reports finished right after
            // sendTextToDevice returns.
            if (callbackContext.isFinished) {
                ToastUtils.showContextShort(this, "pattern发送成功")
            }
        }


        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.back_btn).setOnClickListener {
            LogUtil.d("dianji")
            finish()
        }
        findViewById<Button>(R.id.take_photo).setOnClickListener {
            goldenEye?.takePicture(object : PictureCallback() {
                override fun onPictureTaken(picture: Bitmap) {
                    //初始化矫正库
                    val imglibrary = ImageCorrectionNative.getInstance()
                    ToastUtils.showShort("curLibVer=${ImageCorrectionNative.getVersion()}")
                    val options = BitmapFactory.Options()
                    options.inScaled = false //强制不缩放


                    /// add correction
                    val btImg = picture
                    val width = btImg.width
                    val height = btImg.height

                    Log.i(TAG, "btImg width = $width , height = $height")

                    // Holds one packed ARGB int per pixel, in rows with a stride equal to the
                    // width. A 1920x1080 picture fills 2,073,600 ints.
                    val piexels = IntArray(width * height)
                    btImg.getPixels(piexels, 0, width, 0, 0, width, height)
                    val outback =
                        imglibrary.nativeImageProcessing(piexels, width, height)
                    Log.d(TAG, "correctionData:${outback.contentToString()}")
                    // The native result uses element 0 as a status, and any later elements are the
                    // correction data to send.
                    if (outback.isNotEmpty()) {
                        val correctionStatus = outback[0]
                        Log.d(TAG, "correctionStatus:$correctionStatus")
                        // Without this check, a status-only result would send the bare header. For
                        // example, [0, 5, 7, 9] sends "JMGO_IMAGE_CORRECTION:5,7,9".
                        if (outback.size > 1) {
                            // Drops the status element and keeps the remaining size-1 values in
                            // order.
                            val correctionData = outback.takeLast(outback.size - 1)
                            val sendString = StringBuilder()
                            sendString.append(JMGO_CONTROLLER_IMAGE_CORRECTION_HEAD)
                            correctionData.forEachIndexed { index, i ->
                                if (index != 0) {
                                    sendString.append(",")
                                }
                                sendString.append(i)
                            }
                            Log.d(TAG, "sendString:$sendString")
                            // Replaces the shared field, so a later tap on another button swaps
                            // this context out.
                            callbackContext = CallbackContext("callbackId")
                            PluginBridging.getInstance()
                                .sendTextToDevice(callbackContext, sendString.toString(), JGStringConfig.MSG_TYPE_DEWARPING)
                            if (callbackContext.isFinished) {
                                ToastUtils.showContextShort(this@TakePhotoActivity, "发送成功")
                            }
                        }

                    }

                }

                override fun onError(t: Throwable) {
                }
            })
        }

        findViewById<Button>(R.id.reset).setOnClickListener {
            // Runs on the IO pool, off the main thread, and uses a local context instead of the
            // shared field.
            ThreadUtils.getIoPool().execute {
                val sendString = StringBuilder()
                sendString.append(JMGO_CONTROLLER_IMAGE_CORRECTION_HEAD)
                // Sends all 1257 values, so most of the payload is zeros after the three preset
                // ones.
                val correctionData = getResetData()
                correctionData.forEachIndexed { index, i ->
                    if (index != 0) {
                        sendString.append(",")
                    }
                    sendString.append(i)
                }
                Log.d(TAG, "sendString:$sendString")
                // Because this context is local, a reset running at the same time as a main-thread
                // send cannot replace it.
                val resetContext = CallbackContext("callbackId")
                PluginBridging.getInstance()
                    .sendTextToDevice(resetContext, sendString.toString(), JGStringConfig.MSG_TYPE_DEWARPING)
                if (resetContext.isFinished) {
                    ToastUtils.showContextShort(
                        this@TakePhotoActivity,
                        "reset指令发送成功：ver=" + ImageCorrectionNative.getVersion()
                    )
                }
            }

        }

        findViewById<Button>(R.id.sendJoystickEvent).setOnClickListener {
            val joystickEvent = JoystickEvent()
            // An empty or non-numeric field leaves the event unsent. The same
            // applies to every parsed field here.
            joystickEvent.deviceId = findViewById<EditText>(R.id.et_deviceId).text.toString().toIntOrNull() ?: return@setOnClickListener
            joystickEvent.inputType = findViewById<EditText>(R.id.et_inputType).text.toString().toIntOrNull() ?: return@setOnClickListener
            // Input type 0 picks one source constant, and any other parsed value picks the other.
            joystickEvent.source = if(joystickEvent.inputType == 0) 0x501 else 0x01000010

            val keysBean1 = JoystickEvent.KeysBean()
            keysBean1.code = findViewById<EditText>(R.id.et_key_code1).text.toString().toIntOrNull() ?: return@setOnClickListener
            keysBean1.value = findViewById<EditText>(R.id.et_key_value1).text.toString().toFloatOrNull() ?: return@setOnClickListener


            // The second key is added only when its code field has text. If that text, or the
            // matching value field, does not parse, the whole event is dropped.
            if(!TextUtils.isEmpty(findViewById<EditText>(R.id.et_key_code2).text)){
                val keysBean2 = JoystickEvent.KeysBean()
                keysBean2.code = findViewById<EditText>(R.id.et_key_code2).text.toString().toIntOrNull() ?: return@setOnClickListener
                keysBean2.value = findViewById<EditText>(R.id.et_key_value2).text.toString().toFloatOrNull() ?: return@setOnClickListener
                // Keys keep the order of the fields, key 1 then key 2.
                joystickEvent.keys = listOf(keysBean1, keysBean2)
            }else{
                joystickEvent.keys = listOf(keysBean1)
            }
            val sendString =
                StringBuilder().append(JMGO_CONTROLLER_JOYSTICK_HEAD)
                    .append(GsonUtils.toJson(joystickEvent))
            Log.d(TAG, "sendString:$sendString")
            // Shows the full payload before sending, so it appears even if the send never
            // finishes.
            ToastUtils.showContextShort(this,"sendJoystickEvent:$sendString")
            // The joystick send uses the game-handle message type, not the dewarping type used by
            // the correction sends.
            callbackContext = CallbackContext("callbackId")
            PluginBridging.getInstance()
                .sendTextToDevice(callbackContext, sendString.toString(), JGStringConfig.MSG_TYPE_GAMEHANDLE)
            if (callbackContext.isFinished) {
                ToastUtils.showContextShort(
                    this@TakePhotoActivity,
                    "sendJoystickEvent指令发送成功"
                )
            }
        }
        findViewById<Button>(R.id.sendLuna).setOnClickListener {
            // Sends the same code twice back to back, first with 1 and then with 0.
            DeviceManager.getInstance().sendMsg(705,1)
            DeviceManager.getInstance().sendMsg(705,0)
        }

        findViewById<Button>(R.id.sendSleep).setOnClickListener {
            // Follows the same two-message pattern as sendLuna, with a different code.
            DeviceManager.getInstance().sendMsg(2010,1)
            DeviceManager.getInstance().sendMsg(2010,0)
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Log.d(TAG, "onActivityResult " + requestCode + "  " + permissions + " " + grantResults)
        // Matches the request code 1 used in onResume and checks only the first result, since only
        // the camera permission is requested.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
            init()
        }
    }

    /**
     * Builds a fixed array of 1257 ints. Only indices 0 to 2 are set, to 101, 33 and 19, and the
     * other 1254 stay 0, giving "101,33,19,0,0,…" once joined.
     */
    fun getResetData(): IntArray {
        val RestDataLen = 1257
        val mPanelRestData = IntArray(RestDataLen)
        mPanelRestData[0] = 101 //X
        mPanelRestData[1] = 33 //Y
        mPanelRestData[2] = 19 //Step
        return mPanelRestData
    }
}
