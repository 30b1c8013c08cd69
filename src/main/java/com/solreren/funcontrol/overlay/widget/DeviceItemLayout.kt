/*
 * A FrameLayout that inflates its row layout into itself and looks up its four child views once in
 * init. bindData then fills them in for one device.
 */
package com.solreren.funcontrol.overlay.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.solreren.funcontrol.R
import com.solreren.uicommon.utils.ImageUtil

/**
 * One projector row of the overlay screen: picture, name, ip and link state.
 */
class DeviceItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val deviceImg: ImageView
    private val deviceName: TextView
    private val deviceIp: TextView
    private val deviceState: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_overlay_device_item, this, true)
        deviceImg = findViewById(R.id.device_img)
        deviceName = findViewById(R.id.device_name)
        deviceIp = findViewById(R.id.device_ip)
        deviceState = findViewById(R.id.device_state)
    }

    fun bindData(tag: String?, ip: String, isConnected: Boolean, imgUrl: String?) {
        // A null tag shows as an empty name.
        deviceName.text = tag ?: ""
        deviceIp.text = ip
        // The state text is a fixed English string chosen only from the boolean.
        deviceState.text = if (isConnected) "Connected" else "Not connected"
        // With a null or empty url the image view is not touched and keeps whatever it showed
        // before.
        if (!imgUrl.isNullOrEmpty()) {
            ImageUtil.load(deviceImg, imgUrl)
        }
    }
}
