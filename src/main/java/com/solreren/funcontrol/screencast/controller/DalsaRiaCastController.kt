/*
 * Casts the phone screen to receivers found on the local network. prepareCast stores the context
 * and MediaProjectionManager, installs the discovery listener, and starts and binds
 * RecordScreenService, whose ServiceConnection wires SDK sender callbacks to EventBus posts.
 * connectDevice looks up the target in a deduplicated device list, shows a one-pixel float,
 * optionally asks for audio permission, and then launches the system screen-capture consent.
 * onActivityResult passes the grant to the service, which starts recording. prepareCast must run
 * before anything else, and the host Activity must forward its permission and activity results
 * here.
 */
package com.solreren.funcontrol.screencast.controller

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.dalsaria.castscreen.RecordScreenService
import com.dalsaria.castscreen.config.CastConfig
import com.dalsaria.castscreen.config.Resolutions
import com.dalsaria.castscreen.discover.CastScreenDiscoverService
import com.dalsaria.castscreen.discover.OnDiscoveryListener
import com.dalsaria.castscreen.entity.DeviceInfo
import com.dalsaria.castscreen.stream.sender.OnSenderListener
import com.dalsaria.castscreen.utils.LogUtils
import com.solreren.base.ToastUtils
import com.solreren.config.JGNetGlobal
import com.solreren.config.JGStringConfig
import com.solreren.config.events.JGKongData
import com.solreren.funcontrol.R
import com.solreren.funcontrol.infor.JGInforTips
import com.solreren.funcontrol.screencast.ScreenCastActivity
import com.solreren.funcontrol.screencast.bean.ScreenDevice
import com.solreren.funcontrol.screencast.helper.ScreenCastHelper
import com.solreren.funcontrol.screencast.inter.CastScanResultCallback
import com.solreren.funcontrol.screencast.inter.CastScreenController
import com.solreren.manager.JGEventManager
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern

import java.net.InetAddress
import java.util.Arrays
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.json.JSONTokener

/**
 * One instance holds the discovered list, the bound service and the chosen device for a cast
 * session. Because mContext is lateinit, calling any flow that reads it before prepareCast throws
 * UninitializedPropertyAccessException.
 */
class DalsaRiaCastController : CastScreenController {

    companion object {
        private const val TAG = "DalsaRiaCastController"
        /**
         * The same tag is given to the overlay in createFloat and to every
         * EasyFloat.dismissAppFloat call, so the dismiss calls close that one window.
         */
        private const val FLOAT_TAG = "ScreenCastFloat"
        // 录屏权限请求code
        private const val PERMISSION_RECORD_SCREEN_CODE = 0x1234
        // 录音权限请求code
        private const val PERMISSION_RECORD_AUDIO_CODE = 0x1235

        /**
         * Wait between the SDK's onConnected and the hide of the connecting page. A second connect
         * within this window cancels the pending runnable and re-arms it. Disconnect, socket
         * failure and stopCast remove it, so the page is not later closed as a success.
         */
        private const val CAST_START_STABLE_DELAY_MS = 1000L
    }

    /**
     * Makes startScan and stopScan idempotent, and makes the discovery listener drop found and
     * lost events that arrive while no scan is requested.
     */
    private var scanRequested = false
    private val floatTag = FLOAT_TAG

    /**
     * Resolved on first use from startScan, stopScan or initListener, so constructing the
     * controller does not touch discovery.
     */
    private val castScreenDiscoverService by lazy {
        createCastScreenDiscoverService()
    }

    private fun createCastScreenDiscoverService(): CastScreenDiscoverService {
        return CastScreenDiscoverService.getInstance()
    }

    /**
     * Devices from discovery, from the bound service and from QR injection. foundDevice
     * deduplicates with isSame, removeDevice removes with isLostSame, and lookups in
     * startCastScreen and isHaveDevice match by ip plus show name. stopScan does not clear it, so
     * entries outlive a scan.
     */
    private var castDeviceList: MutableList<DeviceInfo> = arrayListOf()

    /**
     * Main-looper handler used for the delayed page hide, for the delayed toasts, and as the
     * handler for the MediaProjection callback, so onStop is delivered on the main thread.
     */
    internal val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Posts the hide event with true, marking success. The failure paths post the same key with
     * false instead and remove this runnable first.
     */
    internal val finishConnectingRunnable = Runnable {
        Log.d(TAG, "[CastTrace] cast startup stable, close connecting page")
        EventBus.getDefault().post(JGKongData("hide_connecting_dialog", true))
    }

    /**
     * Lazy, so the same callback object is registered in onConnected and unregistered in
     * onDisConnected and stopCast. Unregistering only works with the instance that was registered.
     */
    private val mediaProjectionCallback by lazy {
        object : MediaProjection.Callback() {
            override fun onStop() {
                // MediaProjection stops when capture ends, including when the system or the user
                // revokes it. The helper's connected flag is cleared, but no EventBus event is
                // posted from here.
                Log.d("CastDebug", "MediaProjection onStop: ${Thread.currentThread().name}")
                ScreenCastHelper.getInstance().setCastConnected(false)
            }
        }
    }

    /**
     * When this is null, changeList returns without building a list.
     */
    private var castScanResultCallback: CastScanResultCallback? = null

    /**
     * Set by prepareCast. Binding, the capture consent and the float need an Activity here.
     * startCastScreen casts it straight to Activity for the audio request, while startCastService
     * and requestRecording skip their work and only log for other contexts.
     */
    internal lateinit var mContext: Context

    /**
     * Assigned only in onServiceConnected, so it stays null until the bind completes. Every use
     * therefore goes through a safe call, and onActivityResult refuses to record without it.
     */
    private var recordScreenService: RecordScreenService? = null

    /**
     * Null until prepareCast runs. requestRecording logs and stops when it is missing.
     */
    private var mediaProjectionManager: MediaProjectionManager? = null

    /**
     * Written by grantedAudioPermission or deniedAudioPermission just before the capture consent.
     * onActivityResult passes the latest value to startRecord.
     */
    private var hasAudioPermission: Boolean = false
    /**
     * Chosen in startCastScreen before any permission dialog and read back in onActivityResult.
     * Nothing resets it after a cast ends.
     */
    private var currentDevice: DeviceInfo? = null

    private var mListLastUpateTime: Long = 0
    /**
     * Bound in startCastService. On connect it captures the service and hooks its sender events
     * into the UI event flow.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder from any other service would make this cast throw ClassCastException.
            val binder: RecordScreenService.RecordBinder = service as RecordScreenService.RecordBinder
            Log.d(TAG, "[CastTrace] service connected, name=$name, binder=${binder.javaClass.name}")
            // apply configures the notification target, icon, text and sender listener on the
            // service, then returns the service so it is stored in recordScreenService.
            recordScreenService = binder.getRecordService().apply {
                setNotificationStartActivity(ScreenCastActivity::class.java)
                setNotificationIcon(R.mipmap.ic_launcher_round)
                setNotificationText("正在录屏...")
                setSenderListener(object :OnSenderListener{
                    override fun onNetBad() {
                        Log.w(TAG, "[CastTrace] SDK network bad")
                    }
                    override fun onNetGood() {
                    }

                    override fun onConnecting(device: DeviceInfo?) {
                        Log.d(TAG, "[CastTrace] SDK connecting, device=${device?.getShowName()}/${device?.getIp()}")
                    }
                    override fun onConnected(device: DeviceInfo?) {
                        Log.d(TAG, "[CastTrace] SDK connected, device=${device?.getShowName()}/${device?.getIp()}")
                        // Muting starts here. Every path that ends a session (onDisConnected,
                        // onSocketConnectFail, stopCast, and disconnectDevice while recording)
                        // calls setMute(false).
                        recordScreenService?.setMute(true)
                        recordScreenService?.getMediaProjection()
                            ?.registerCallback(mediaProjectionCallback, mainHandler)
                        // Only a non-null device triggers the state-change post with sdkType 1 and
                        // arms the hide runnable. The runnable is removed before posting so that
                        // at most one stays pending.
                        device?.let {
                            val data = ScreenDevice(it.showName, it.ip, 1)
                            EventBus.getDefault()
                                .post(JGKongData(JGStringConfig.MSG_CAST_STATE_CHANGE, data))

                            mainHandler.removeCallbacks(finishConnectingRunnable)
                            mainHandler.postDelayed(finishConnectingRunnable, CAST_START_STABLE_DELAY_MS)
                        }

                        // API 29 is the level from which startCastScreen may request audio. There
                        // the toast uses db_cast_screen_unmute; on older versions it uses
                        // db_cast_screen_mute. Either way it shows 1000 ms after connect.
                        if (Build.VERSION.SDK_INT >= 29) {
                            mainHandler.postDelayed({
                                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(
                                    R.string.db_cast_screen_unmute
                                ))
                            }, 1000)

                        } else {
                            mainHandler.postDelayed({
                                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(
                                    R.string.db_cast_screen_mute
                                ))
                            }, 1000)

                        }
                        // Reports the value 1 on every SDK connect, including a repeated one.
                        JGEventManager.setSendUserEventCast(1)
                    }

                    override fun onDisConnected(device: DeviceInfo?) {
                        Log.w(TAG, "[CastTrace] SDK disconnected, device=${device?.getShowName()}/${device?.getIp()}")
                        // Removes the pending success hide so that a drop inside the 1000 ms
                        // window does not close the page as connected.
                        mainHandler.removeCallbacks(finishConnectingRunnable)
                        recordScreenService?.setMute(false)
                        recordScreenService?.getMediaProjection()
                            ?.unregisterCallback(mediaProjectionCallback)
                        EventBus.getDefault()
                            .post(JGKongData(JGStringConfig.MSG_CAST_DISCONNECT, 1))
                    }

                    override fun onSocketConnectFail(device: DeviceInfo?) {
                        Log.e(TAG, "[CastTrace] SDK socket connect failed, device=${device?.getShowName()}/${device?.getIp()}")
                        // Cancels the success runnable and posts the hide with false, so the UI
                        // takes the failure path instead.
                        mainHandler.removeCallbacks(finishConnectingRunnable)
                        EventBus.getDefault()
                            .post(JGKongData("hide_connecting_dialog", false))
                        recordScreenService?.setMute(false)
                    }
                })


            }
            // A device the service already holds is merged into castDeviceList, so lookups by ip
            // and name can find it. changeList is not called here, so the scan callback only sees
            // it on the next list change.
            recordScreenService?.getCastDevice()?.let { foundDevice(it) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Only logs. recordScreenService keeps its old reference.
            Log.w(TAG, "[CastTrace] service disconnected, name=$name, isRecording=${recordScreenService?.isRecording()}")
        }
    }

    /**
     * Context and manager are stored first because startCastService reads mContext. initListener
     * runs before the service is bound, so the discovery listener is in place before any
     * startScan.
     */
    override fun prepareCast(context: Context) {
        mediaProjectionManager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        mContext = context;
        Log.d(
            TAG,
            "[CastTrace] prepareCast, context=${context.javaClass.name}, sdk=${Build.VERSION.SDK_INT}, overlayAllowed=${Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)}"
        )

        initListener();
        startCastService();
    }

    override fun startScan() {
        if (scanRequested) return
        scanRequested = true
        // Turns on the SDK's own logging for each scan request.
        LogUtils.isLoggable = true
        Log.d(TAG, "startScan controller=${System.identityHashCode(this)}")
        try {
            castScreenDiscoverService.startDiscover()
        } catch (e: RuntimeException) {
            scanRequested = false
            Log.e(TAG, "startScan failed", e)
        }
    }

    override fun stopScan() {
        // A no-op when no scan was requested. stopCast also calls this, so a cast stop ends
        // discovery too.
        if (!scanRequested) return
        scanRequested = false
        Log.d(TAG, "stopScan controller=${System.identityHashCode(this)}")
        castScreenDiscoverService.stopDiscover()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.d(
            TAG,
            "[CastTrace] permission result, requestCode=$requestCode, permissions=${Arrays.toString(permissions)}, grantResults=${Arrays.toString(grantResults)}, currentDevice=${currentDevice?.getShowName()}/${currentDevice?.getIp()}"
        )
        // Only the audio request code with exactly one permission and one result is handled. The
        // platform returns empty arrays when the request is interrupted, and such results are
        // ignored. Either outcome of a handled result continues to the screen-capture consent; a
        // denial only drops audio.
        if (requestCode == PERMISSION_RECORD_AUDIO_CODE && permissions.size == 1 && grantResults.size == 1) {
            //dismiss
            JGInforTips.getInstance().disMissPermissionDescDialog()

            if (permissions[0] == Manifest.permission.RECORD_AUDIO
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                grantedAudioPermission()
            } else {
                deniedAudioPermission()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(
            TAG,
            "[CastTrace] activity result, requestCode=$requestCode, resultCode=$resultCode, hasData=${data != null}, serviceReady=${recordScreenService != null}, currentDevice=${currentDevice?.getShowName()}/${currentDevice?.getIp()}, audioAllowed=$hasAudioPermission, overlayAllowed=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(mContext) else true}"
        )
        // A result of RESULT_OK with a null Intent is treated like a denial, because
        // initProjection needs the data.
        if (requestCode == PERMISSION_RECORD_SCREEN_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The service may still be unbound, or no device may have been chosen. In that
                // case the page is hidden with false and the float is dismissed, because no cast
                // will follow.
                if (recordScreenService == null || currentDevice == null) {
                    Log.e(
                        TAG,
                        "[CastTrace] cannot start record: serviceReady=${recordScreenService != null}, currentDevice=${currentDevice?.getShowName()}/${currentDevice?.getIp()}"
                    )
                    EventBus.getDefault()
                        .post(JGKongData("hide_connecting_dialog", false))
                    EasyFloat.dismissAppFloat(tag = floatTag)
                    return
                }
                try {
                    // Recent platform versions need a running foreground service before a
                    // MediaProjection is obtained. The service is therefore started in foreground
                    // mode and shows its notification before initProjection.
                    ContextCompat.startForegroundService(mContext, Intent(mContext, RecordScreenService::class.java))
                    recordScreenService?.showNotification()
                    Log.d(TAG, "[CastTrace] record service restarted and promoted to foreground")

                    recordScreenService?.initProjection(resultCode, data)
                    // Records to currentDevice with the latest audio flag and automatic
                    // resolution. Success is not known here: the page closes only after SDK
                    // onConnected plus CAST_START_STABLE_DELAY_MS.
                    recordScreenService?.startRecord(
                        currentDevice,
                        hasAudioPermission,
                        CastConfig(Resolutions.RES_AUTO)
                    )

                } catch (e: Exception) {
                    Log.e(TAG, "[CastTrace] initProjection/startRecord failed", e)
                    // 链接持续显示与进度条 任务停止 隐藏进度条，显示设备列表
                    EventBus.getDefault().post(JGKongData("hide_connecting_dialog", false))
                    EasyFloat.dismissAppFloat(tag = floatTag)
                    return
                }
                Log.d(
                    TAG,
                    "[CastTrace] startRecord invoked; wait for SDK startup stability, isRecording=${recordScreenService?.isRecording()}, device=${currentDevice?.getShowName()}/${currentDevice?.getIp()}"
                )
            } else {
                Log.w(
                    TAG,
                    "[CastTrace] screen record permission denied/canceled, resultCode=$resultCode, hasData=${data != null}"
                )
                // 链接持续显示与进度条 任务停止 隐藏进度条，显示设备列表
                EventBus.getDefault().post(JGKongData("hide_connecting_dialog", false))
                // A denied, cancelled or failed capture dismisses the float. After a successful
                // start the float stays up.
                EasyFloat.dismissAppFloat(tag = floatTag)
            }
        }
    }

    override fun stopCast() {
        Log.d(TAG, "stopCast")
        // Cancels the pending success hide first, then unmutes, unregisters the projection
        // callback, stops recording and ends discovery. currentDevice, the device list and the
        // float are left as they are.
        mainHandler.removeCallbacks(finishConnectingRunnable)
        recordScreenService?.setMute(false)
        recordScreenService?.getMediaProjection()?.unregisterCallback(mediaProjectionCallback)
        recordScreenService?.stopRecord()
        stopScan()
    }

    override fun connectDevice(device: ScreenDevice) {
        Log.d(TAG, "connectDevice")
        // The ScreenDevice is resolved against castDeviceList inside startCastScreen, so a device
        // that was never found or injected is not cast to.
        startCastScreen(device);
    }

    override fun disconnectDevice(device: ScreenDevice) {
        Log.d(TAG, "disconnectDevice")
        // The device argument is not consulted: whatever is recording is stopped. When nothing is
        // recording, nothing happens.
        if (recordScreenService?.isRecording() == true) {
            Log.d(TAG, "disconnectDevice isRecording")
            recordScreenService?.stopRecord()
            recordScreenService?.setMute(false)
        }
    }

    override fun isCasting(): Boolean {
        // False while the service is still unbound.
        return recordScreenService?.isRecording() == true;
    }

    override fun scanDevices(): MutableList<ScreenDevice> {
        Log.d(TAG, "scanDevices")
        // Always returns a new empty list. Discovered devices reach callers only through the
        // CastScanResultCallback set with setScanResultCallback.
        return arrayListOf()
    }

    fun initListener() {
        // Found and lost events are dropped unless scanRequested is true. Otherwise each one
        // updates castDeviceList and pushes a full rebuilt list to the callback.
        castScreenDiscoverService.setOnDiscoveryListener(object : OnDiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {
                Log.d(TAG, "onDiscoveryStarted:" + serviceType)
            }

            override fun onServiceFound(info: DeviceInfo) {
                if (!scanRequested) return
                Log.d(TAG, "onServiceFound:" + info.ip + " " + info.showName)
                foundDevice(info)
                changeList();
            }

            override fun onServiceLost(info: DeviceInfo) {
                if (!scanRequested) return
                Log.d(
                    TAG,
                    ("onServiceLost:" + info.ip + ":" + info.port + " " + info.showName) + " " + info.macAddress
                )
                // The lost event is matched with isLostSame, which is a different comparison from
                // the isSame used when adding.
                removeDevice(info)
                changeList()
            }

            override fun onDiscoveryStopped() {
                Log.d(TAG, "onDiscoveryStopped")
            }
        })
    }

    /**
     * Rebuilds the whole list on every change, skipping entries without an ip, and gives every
     * entry sdkType 1. For example, a device with an ip and one with a null ip produce a
     * one-element list.
     */
    private fun changeList() {
        if (castScanResultCallback == null) return
        var list = kotlin.collections.ArrayList<ScreenDevice>()
        for (info in castDeviceList) {
            if (info != null && info.ip != null) {
                val data = ScreenDevice(info.showName, info.ip, 1)
                list.add(data)
            }
        }
        castScanResultCallback!!.onResultList(list)
    }

    fun setScanResultCallback(callBack: CastScanResultCallback?) {
        // Passing null stops list updates, because changeList then returns early.
        castScanResultCallback = callBack
    }

    fun addQrDevice(screenDevice: ScreenDevice) {
        // Without registerInfo the method returns silently. Any parse or validation failure below
        // is caught, shows a toast and posts active_disconnect.
        val registerInfo = screenDevice.registerInfo ?: return
        try {
            // nextValue accepts either a JSON object or a JSON string literal. A string is parsed
            // again as an object, so registerInfo that was encoded twice is unwrapped once. Arrays
            // and numbers are rejected.
            val json = when (val value = JSONTokener(registerInfo).nextValue()) {
                is JSONObject -> value
                is String -> JSONObject(value)
                else -> throw IllegalArgumentException("Unsupported registerInfo")
            }
            val info = DeviceInfo().apply {
                // Name keys are tried in the order showName, serviceName, name, falling back to
                // the scanned name. setName below tries the same keys in reverse order.
                val showName = json.stringValue("showName", "serviceName", "name") ?: screenDevice.name
                // 优先使用扫码结果中的ip，为空时再从注册信息中取
                val ip = screenDevice.ip.ifEmpty { json.stringValue("ip", "host") ?: "" }
                val port = json.intValue("port")
                // intValue yields 0 for a missing or non-numeric port, so a port of "abc" or 0
                // throws here and lands in the catch block.
                if (ip.isEmpty() || port <= 0) {
                    throw IllegalArgumentException("registerInfo missing ip or port")
                }

                setName(json.stringValue("name", "serviceName", "showName") ?: showName)
                setShowName(showName)
                setIp(ip)
                // A literal IP address is parsed without a lookup. A host name triggers a DNS
                // lookup on the calling thread, and an unknown host throws UnknownHostException,
                // which the catch block handles.
                setHost(InetAddress.getByName(ip))
                setPort(port)
                setServiceType(json.stringValue("serviceType") ?: "_db_cast_screen._tcp.")
                macAddress = json.stringValue("macAddress", "deviceid", "deviceId") ?: screenDevice.name
                setType(1)
                setVoiceSupport(json.booleanValue("isVoiceSupport", "au"))
                setH265Support(json.booleanValue("isH265Support", "h265", "h265Support"))
                setCurrentVersion(json.intValue("currentVersion", "cV"))
                setMinSupportVersion(json.intValue("minSupportVersion", "mV"))
                setModel(json.stringValue("model"))
                setResolution(json.stringValue("resolution", "rs"))

                // maxR holds "width-height": for "1920-1080", parts gives width 1920 and height
                // 1080. Any other number of parts is ignored, and a non-numeric side becomes 0.
                json.stringValue("maxR", "maxResolution")?.split("-")?.let { parts ->
                    if (parts.size == 2) {
                        setMaxWidth(parts[0].toIntOrNull() ?: 0)
                        setMaxHeight(parts[1].toIntOrNull() ?: 0)
                    }
                }
                // maxWidth and maxHeight here are the DeviceInfo's own fields. A zero left by maxR
                // falls back to separate maxWidth and maxHeight keys.
                if (maxWidth == 0) setMaxWidth(json.intValue("maxWidth"))
                if (maxHeight == 0) setMaxHeight(json.intValue("maxHeight"))
            }
            // foundDevice skips duplicates matched with isSame, but changeList runs regardless, so
            // the callback is refreshed even when nothing was added.
            foundDevice(info)
            changeList()
            Log.d(TAG, "[CastTrace] QR device injected: $info")
        } catch (e: Exception) {
            Log.e(TAG, "[CastTrace] invalid QR registerInfo=$registerInfo", e)
            ToastUtils.showShort("投屏注册信息解析失败")
            EventBus.getDefault().post(JGKongData("active_disconnect"))
        }
    }

    /**
     * The first key whose value is present, not JSON null and not empty wins, and numbers and
     * booleans come back through toString. With name empty and serviceName set to TV,
     * stringValue("name", "serviceName") returns TV.
     */
    private fun JSONObject.stringValue(vararg keys: String): String? {
        for (key in keys) {
            val value = opt(key)
            if (value != null && value != JSONObject.NULL && value.toString().isNotEmpty()) {
                return value.toString()
            }
        }
        return null
    }

    /**
     * A port stored as the number 8080 becomes "8080" and then 8080. A value such as "8.5" fails
     * toIntOrNull and gives 0, as does a missing key.
     */
    private fun JSONObject.intValue(vararg keys: String): Int = stringValue(*keys)?.toIntOrNull() ?: 0

    private fun JSONObject.booleanValue(vararg keys: String): Boolean {
        // Locale.US keeps case mapping independent of the device language. "TRUE" and "1" give
        // true; "yes" or a missing key gives false.
        val value = stringValue(*keys)?.lowercase(Locale.US)
        return value == "1" || value == "true"
    }

    private fun startCastService() {
        if (mContext is Activity) {
            val activity = mContext as Activity
            Log.d(TAG, "[CastTrace] start/bind record service, activity=${activity.javaClass.name}, serviceReady=${recordScreenService != null}")
            // Runs on every call, so the service stays started after an unbind. Binding is skipped
            // once a service reference is held, which avoids a second bind.
            activity.startService(Intent(activity, RecordScreenService::class.java))

            if (recordScreenService == null) {
                val bindIntent = Intent(activity, RecordScreenService::class.java)
                activity.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    private fun foundDevice(device: DeviceInfo): Boolean {
        // Returns true only when the device was added. Duplicates are judged with isSame against
        // every stored entry.
        if (!hasDevices(device)) {
            castDeviceList.add(device)
            return true
        } else {
            return false
        }
    }

    private fun hasDevices(device: DeviceInfo): Boolean {
        // An exception while comparing is printed, and the device then counts as new.
        try {
            for (datum in castDeviceList) {
                if (device.isSame(datum)) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun removeDevice(device: DeviceInfo) {
        for (datum in castDeviceList) {
            if (datum.isLostSame(device)) {
                // Returning right after removal stops iteration over a list that was just
                // modified, which would otherwise throw ConcurrentModificationException. Only the
                // first match is removed.
                castDeviceList.remove(datum)
                return
            }
        }
    }

    override fun isHaveDevice( device : ScreenDevice) : Boolean {
        for (datum in castDeviceList) {
            // Uses the same ip-and-show-name test as startCastScreen, so true here means
            // connectDevice can find the target. Port and mac are not compared.
            if (device.ip == datum.getIp() && device.name == datum.getShowName()) {
                return true
            }
        }
        return false;
    }

    private fun startCastScreen(objDevice: ScreenDevice) {
        Log.d(
            TAG,
            "[CastTrace] startCastScreen requested, target=${objDevice.name}/${objDevice.ip}, sdkType=${objDevice.sdkType}, discoveredCount=${castDeviceList.size}, serviceReady=${recordScreenService != null}"
        )
        var datum: DeviceInfo? = null
        // Takes the first entry whose ip and show name both match the target.
        for (temp in castDeviceList) {
            if (objDevice.ip == temp.ip) {
                if (objDevice.name == temp.showName) {
                    datum = temp
                    Log.e(TAG, "datum.macAddress:" + datum.macAddress)
                    break
                }
            }
        }
        if (datum != null) {
            Log.d(
                TAG,
                "[CastTrace] target matched, name=${datum.getShowName()}, ip=${datum.getIp()}, voiceSupport=${datum.isVoiceSupport}, minSupportVersion=${datum.getMinSupportVersion()}"
            )
            // A receiver that needs a version above 100 (the sender version the log reports) is
            // rejected. For example, 120 is rejected, while 0, meaning unknown, or 100 is allowed.
            if (datum.getMinSupportVersion() > 0
                && 100 < datum.getMinSupportVersion()
            ) {
                Log.e(
                    TAG,
                    "[CastTrace] SDK version unsupported, sdkVersion=100, required=${datum.getMinSupportVersion()}"
                )
                EventBus.getDefault().post(JGKongData("hide_connecting_dialog", false))
                return
            }

            // The float is shown before any permission dialog. onActivityResult dismisses it when
            // the capture is denied or fails to start.
            createFloat()

            // The dialog's result arrives later through onRequestPermissionsResult. Since that
            // callback is asynchronous, currentDevice is set before it can be read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && datum.isVoiceSupport) {
                // Android Q 录音权限
                ActivityCompat.requestPermissions(
                    mContext as Activity,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    PERMISSION_RECORD_AUDIO_CODE
                )
                currentDevice = datum
                Log.d(
                    TAG,
                    "[CastTrace] audio permission requested, currentGranted=${ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED}"
                )
            } else {
                //未录音
                currentDevice = datum
                // On older versions, or for receivers without voice support, the flow continues
                // directly to the capture consent without audio.
                deniedAudioPermission()
            }
        } else {
            // A target missing from castDeviceList is only logged, together with every discovered
            // name and ip.
            Log.e(
                TAG,
                "[CastTrace] target not found, target=${objDevice.name}/${objDevice.ip}, discovered=${castDeviceList.joinToString { "${it.showName}/${it.ip}" }}"
            )
        }
    }

    private fun createFloat() {
        val overlayAllowed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(mContext) else true
        Log.d(TAG, "[CastTrace] createFloat, overlayAllowed=$overlayAllowed")
        // A one-pixel overlay, shown in every pattern and not draggable, placed top-left 100 px
        // down. The registered callbacks only log, including whether overlay permission was held
        // when creation reported back.
        EasyFloat.with(context = mContext)
            .setLayout(R.layout.layout_one_pixel) //设置多次展示
            .setShowPattern(ShowPattern.ALL_TIME) //设置悬浮窗Tag
            .setTag(floatTag)
            .setDragEnable(false)
            .setGravity(Gravity.LEFT or Gravity.TOP, 0, 100)
            .registerCallback {
                createResult { isCreate, msg, view ->
                    Log.d(
                        TAG,
                        "[CastTrace] float createResult, created=$isCreate, msg=$msg, view=${view != null}, overlayAllowed=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(mContext) else true}"
                    )
                }
                show {
                    Log.d(TAG, "[CastTrace] float shown")
                }
                hide {
                    Log.d(TAG, "[CastTrace] float hidden")
                }
                dismiss {
                    Log.d(TAG, "[CastTrace] float dismissed")
                }
            }.show()

    }

    /**
     * Both permission outcomes set the flag before requestRecording, because onActivityResult
     * reads it once the consent returns.
     */
    private fun grantedAudioPermission() {
        hasAudioPermission = true
        Log.d(TAG, "[CastTrace] audio permission granted")
        requestRecording()
    }

    private fun deniedAudioPermission() {
        // Also used when audio is never requested, so hasAudioPermission is false in that case.
        hasAudioPermission = false
        Log.w(TAG, "[CastTrace] audio permission unavailable; continue without audio")
        requestRecording()
    }

    private fun createFullDisplayCaptureIntent(manager: MediaProjectionManager): Intent {
        // Builds the platform's standard screen-capture consent intent.
        val intent = manager.createScreenCaptureIntent()
        return intent
    }

    private fun requestRecording() {
        Log.d(
            TAG,
            "[CastTrace] requestRecording, managerReady=${mediaProjectionManager != null}, context=${mContext.javaClass.name}, serviceReady=${recordScreenService != null}, currentDevice=${currentDevice?.getShowName()}/${currentDevice?.getIp()}, overlayAllowed=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(mContext) else true}"
        )
        try {
            mediaProjectionManager?.let { manager ->
                val captureIntent = createFullDisplayCaptureIntent(manager)
                // Checks that some activity can handle the consent intent before launching it.
                // When none can, only a log entry is written.
                val resolveInfos = mContext.packageManager.queryIntentActivities(captureIntent, 0)
                Log.d(TAG, "[CastTrace] screen capture handlers=${resolveInfos.size}")
                if (resolveInfos.isNotEmpty()) {
                    if (mContext is Activity) {
                        val activity = mContext as Activity
                        Log.d(TAG, "[CastTrace] launching screen capture permission, activity=${activity.javaClass.name}")
                        // The grant comes back through onActivityResult with
                        // PERMISSION_RECORD_SCREEN_CODE, and recording starts there.
                        activity.startActivityForResult(captureIntent, PERMISSION_RECORD_SCREEN_CODE)
                    } else {
                        Log.e(TAG, "[CastTrace] cannot request screen capture: context is not Activity")
                    }
                } else {
                    Log.d(TAG, "您的手机暂不支持投屏")
                }
            } ?: Log.e(TAG, "[CastTrace] cannot request screen capture: MediaProjectionManager is null")
        } catch (e: Exception) {
            // A failure while resolving or launching the consent is only logged. No hide event is
            // posted from here.
            Log.e(TAG, "[CastTrace] requestRecording failed", e)
        }
    }
}
