/*
 * Lets the user pick a second device of a matching model on the local network, connect to it, and
 * then start screen overlay. On creation, the device connected at that moment is bound to the
 * fixed card and its IP is kept in slaveDeviceIp. A placeholder entry fills the list while
 * DeviceManager scans and reports devices through freshWifiData. Tapping a listed device starts a
 * connection; a successful connect event for a different IP swaps the list for the host card, the
 * next sysconfig event binds that card, and a domain-property event sets isOverlaySupport. The
 * start button sends the saved IP as SERVER_IP and moves on to the guide screen.
 */
package com.solreren.funcontrol.overlay

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solreren.base.ToastUtils
import com.solreren.bean.DeviceImgUrlBean
import com.solreren.bean.RemoteDevice
import com.solreren.config.JGStringConfig
import com.solreren.config.events.JGKongData
import com.solreren.devicecontrol.devicemanager.DeviceManager
import com.solreren.funcontrol.R
import com.solreren.funcontrol.activity.base.BaseActivity
import com.solreren.funcontrol.activity.ui.IpConActivity
import com.solreren.funcontrol.fragment.adapter.DeviceAdapter
import com.solreren.funcontrol.infor.JGInforTips
import com.solreren.funcontrol.overlay.util.ImageOverlayCmd
import com.solreren.funcontrol.overlay.util.OverlayUtils
import com.solreren.funcontrol.overlay.widget.DeviceItemLayout
import com.solreren.manager.JGInforManager
import com.solreren.manager.JGManager
import com.solreren.uicommon.utils.IntentUtils
import com.solreren.uicommon.utils.LogUtil
import com.solreren.uicommon.utils.barutils.ImmersionBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class OverlayMainActivity : BaseActivity(), DeviceManager.DateCallback {
    companion object {
        /**
         * Message codes for mHandler; both are handled the same way, by calling dismissLoading.
         */
        private const val DISMISS_LOADING = 3
        private const val MSG_LOADING = 4
        private const val MSG_LOADING_TIME = 5000L
        private const val MSG_CONNECT_TIME = 2000L
    }

    private var fixedDevice: DeviceItemLayout? = null
    private var hostDevice: DeviceItemLayout? = null
    private var startOverlayBtn: TextView? = null
    private var deviceList: RecyclerView? = null
    private var ipConnectBtn: TextView? = null

    private val deviceAdapter by lazy { DeviceAdapter() }
    /**
     * Keyed by device address, plus one "holder" key for the placeholder. The placeholder is
     * removed the first time a matching device is stored, and the whole map is handed to the
     * adapter after each change.
     */
    private val deviceMap = ConcurrentHashMap<String, RemoteDevice>()
    /**
     * IP connected when the screen opened. A connect result for this same IP is ignored, and this
     * is the value sent as SERVER_IP when overlay starts.
     */
    private var slaveDeviceIp: String? = null
    /**
     * Set only from the domain-property event, so it stays false until the device reports the
     * support key; until then the start button only shows a toast.
     */
    var isOverlaySupport = false
    /**
     * Set together with waitingHostSysConfig when a new device connects; the time until the next
     * sysconfig event is logged as cost.
     */
    private var connectSuccessTime = 0L
    /**
     * The next MSG_TYPE_CONFIG event binds the host card only while this is true.
     */
    private var waitingHostSysConfig = false

    /**
     * Bound to the main looper, so delayed messages run dismissLoading on the UI thread.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                DISMISS_LOADING, MSG_LOADING -> {
                    dismissLoading()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overlay_main)
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init()
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
        // initView must run first, because initData binds fixedDevice and feeds deviceAdapter, and
        // both must already be set up.
        initData()
    }

    private fun initView() {
        fixedDevice = findViewById(R.id.fixed_device)
        hostDevice = findViewById(R.id.host_device)
        startOverlayBtn = findViewById(R.id.btn_next_step)
        ipConnectBtn = findViewById(R.id.btn_ip_connect)
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // 手动连接IP
        ipConnectBtn?.setOnClickListener {
            IntentUtils.instence.intent(IpConActivity::class.java)
        }
        // 开启屏幕叠投
        startOverlayBtn?.setOnClickListener {
            if (!isOverlaySupport) {
                ToastUtils.showShort("当前设备不支持屏幕叠投")
            } else {
                // slaveDeviceIp is the device connected on entry; if it is null, an empty string
                // is sent.
                OverlayUtils.sendMessage(ImageOverlayCmd.SERVER_IP, slaveDeviceIp ?: "")
                IntentUtils.instence.intent(OverlayGuideActivity::class.java)
                finish()
            }
        }

        deviceList = findViewById(R.id.rv_device_list)
        deviceList?.itemAnimator = null
        deviceList?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        deviceList?.adapter = deviceAdapter
        deviceAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // 点击holder数据，无响应
                if ((adapter.getItem(position) as? RemoteDevice)?.isHolder == true) {
                    return
                }
                // Two dismiss timers are armed: showLoading posts MSG_LOADING at 5 s and this line
                // posts DISMISS_LOADING at 10 s. The dialog closes at 5 s, and the later message
                // calls dismissLoading again.
                showLoading()
                mHandler.removeMessages(DISMISS_LOADING)
                mHandler.sendEmptyMessageDelayed(DISMISS_LOADING, 10L * 1000)
                // Passes the tapped address, a caller tag built from this class name, and the
                // value getSnTool derives from the device's sn.
                DeviceManager.getInstance().userClickDeviceConnect(
                    (adapter.getItem(position) as RemoteDevice).address,
                    this.javaClass.toString() + " convert()",
                    JGInforTips.getInstance().getSnTool((adapter.getItem(position) as RemoteDevice).sn)
                )
                JGManager.getInstance().setConnectFirst(true);
            }
        })

    }

    private fun showLoading() {
        JGInforTips.getInstance().showLoading(
            this,
            this.getString(R.string.connectting),
            false
        )
        // 启动一个延迟操作，超时后关闭加载框
        mHandler.removeMessages(MSG_LOADING)
        // removeMessages comes first so only one timeout is pending; a repeated tap restarts the 5
        // s window instead of stacking timeouts.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOADING), MSG_LOADING_TIME)
    }

    private fun dismissLoading() {
        JGInforTips.getInstance().dismissLoading()
    }

    private fun initData() {
        // 固定holder类型， 用于填充item占位
        val device = RemoteDevice().apply {
            isHolder = true
        }
        // The placeholder keeps the list from being empty before the first scan result, and
        // tapping it is ignored.
        deviceMap["holder"] = device
        // Captured once, before the scan; later connections change curConnectIp but not this
        // value.
        slaveDeviceIp = DeviceManager.getInstance().curConnectIp
        setFixedDeviceData()
        // The callback is set before scanDevices, so results from this scan reach freshWifiData.
        DeviceManager.getInstance().setCallback(this)
        deviceAdapter.setFreshData(deviceMap)
        startSearchDevice()
    }

    private fun startSearchDevice() {
        // Stopping first restarts any scan that is already running.
        DeviceManager.getInstance().stopScanDevices();
        DeviceManager.getInstance().scanDevices()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onEvent(event: JGKongData) {
        // Runs on the main thread (ThreadMode.MAIN), so views are changed directly.
        if (event.eventName == JGStringConfig.MSG_CONNECT_RESULT) {
            val connectState = event.data as? Int
            val currentIp = DeviceManager.getInstance().curConnectIp
            LogUtil.d("connectState = $connectState ,currentIp = $currentIp,slaveDeviceIp = $slaveDeviceIp")
            // Proceeds only on state 1 for an IP other than the one held on entry; for example,
            // reconnecting to the original device (same IP) changes nothing here.
            if (connectState == null || connectState != 1 ||
                slaveDeviceIp == currentIp
            ) {
                return
            }

            // Switches from the selection list to the host card and the start button.
            startOverlayBtn?.visibility = View.VISIBLE
            ipConnectBtn?.visibility = View.GONE
            deviceList?.visibility = View.GONE
            hostDevice?.visibility = View.VISIBLE
            // 进入等待sysconfig阶段，等收到sysconfig再绑定数据
            waitingHostSysConfig = true
            connectSuccessTime = System.currentTimeMillis()
            Log.d("HomeOverlay", "connect success, wait sysconfig start, ip=$currentIp")
            // 请求支持叠投信息
            DeviceManager.getInstance().requestDevicesSupportOverlay()
        } else if (event.eventName == JGStringConfig.MSG_TYPE_CONFIG) {
            // Ignored unless a new connection is waiting. The flag is cleared before binding, so
            // later config events do not rebind the card.
            if (waitingHostSysConfig) {
                val cost = if (connectSuccessTime > 0) System.currentTimeMillis() - connectSuccessTime else -1L
                Log.d("HomeOverlay", "sysconfig received, cost=${cost}ms")
                waitingHostSysConfig = false
                setHostDeviceData()
            }
        }else if (event.eventName == JGStringConfig.MSG_DOMAIN_PROP) {
            LogUtil.d("data = ${event.data}")
            // A non-string payload becomes an empty string. That, or any malformed text, makes the
            // JSONObject constructor throw JSONException, which onEvent declares instead of
            // catching.
            val data = event.data as? String ?: ""
            val jsonObject = JSONObject(data)
            if (jsonObject.has("key")) {
                val key = jsonObject.getString("key")
                // Only this property key changes support; optBoolean yields false when the value
                // is missing or cannot be read as a boolean.
                if ("vendor.jmgo.support.image.overlay" == key) {
                    kotlin.runCatching {
                        isOverlaySupport = jsonObject.optBoolean("value", false)
                    }
                }
            }
        }
    }


    /**
     * Same lookup as setFixedDeviceData, but bound to the host card and only after the sysconfig
     * event. The custom name wins; an empty one falls back to the device name, and a null IP is
     * shown as an empty string.
     */
    private fun setHostDeviceData() {
        Log.d("HomeOverlay", "bind host device after sysconfig, deviceInfo=${JGManager.getInstance().getDevicesInfor()}")
        val deviceName = JGManager.getInstance().getDeviceName()
        var deviceTag = JGManager.getInstance().getCustomName()
        val currentIp = DeviceManager.getInstance().curConnectIp
        if (TextUtils.isEmpty(deviceTag)) {
            deviceTag = deviceName
        }
        val imgUrlBean: DeviceImgUrlBean? =
            JGInforManager.getInstance().getDeviceImgUrlBean(deviceName)
        hostDevice?.bindData(deviceTag, currentIp ?: "", true, imgUrlBean?.img)
    }

    /**
     * Binds the fixed card from the connection present in initData. With no custom name the device
     * name is shown, and the image is looked up by device name.
     */
    private fun setFixedDeviceData() {
        val deviceName = JGManager.getInstance().getDeviceName()
        var deviceTag = JGManager.getInstance().getCustomName()
        val currentIp = DeviceManager.getInstance().curConnectIp
        if (TextUtils.isEmpty(deviceTag)) {
            deviceTag = deviceName
        }
        val imgUrlBean: DeviceImgUrlBean? =
            JGInforManager.getInstance().getDeviceImgUrlBean(deviceName)
        fixedDevice?.bindData(deviceTag, currentIp ?: "", true, imgUrlBean?.img)
    }

    // KD21CN, KD11CN 和 K983CN 兼容
    private fun isSpecialDevice(model: String): Boolean {
        val specialModels = listOf("KD21CN", "KD11CN", "K983CN")
        return specialModels.contains(model)
    }

    /**
     * Called by DeviceManager for each scanned device; null results and the currently connected
     * address are skipped.
     */
    override fun freshWifiData(device: RemoteDevice?) {
        if (device == null || device.address == DeviceManager.getInstance().curConnectIp) {
            LogUtil.d("ignore current connect device ")
            return
        }
        val deviceModel = JGManager.getInstance().productDevice
        // If the local model is in the special list, any listed model counts as a match; otherwise
        // the product names must be equal. For example, a listed local model accepts any other
        // listed model, while an unlisted one accepts only its own name.
        val isTarget = if (isSpecialDevice(deviceModel)) {
            isSpecialDevice(device.productName)
        } else {
            device.productName == deviceModel
        }

        if (isTarget) {
            val address = device.address
            // A repeated address overwrites its entry, so the list holds one row per address; the
            // placeholder is dropped in both branches.
            if (deviceMap.containsKey(address)) {
                // 刷新数据
                deviceMap.remove("holder")
                // 替换
                deviceMap.replace(address, device)
            } else {
                deviceMap.remove("holder")
                deviceMap[address] = device
            }
            // 更新数据显示
            deviceAdapter.setFreshData(deviceMap)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Ends the scan started in initData and drops the callback registered there.
        DeviceManager.getInstance().stopScanDevices()
        DeviceManager.getInstance().setCallback(null)
    }
}
