package com.solreren.funcontrol.overlay.util

import com.solreren.config.JGStringConfig
import com.solreren.devicecontrol.devicemanager.PluginBridging
import org.json.JSONObject
import java.util.Locale

/**
 * Sends one overlay command to the connected device as {"cmd","param"} on the image_overlay
 * channel. The device answers on the same channel with {code, detail}.
 */
object OverlayUtils {
    @JvmStatic
    fun sendMessage(cmd: ImageOverlayCmd, param: String) {
        val json = JSONObject()
        json.put("cmd", cmd.name.lowercase(Locale.ROOT))
        json.put("param", param)
        PluginBridging.getInstance().commonSendInfor(JGStringConfig.MSG_DOMAIN_IMAGE_OVERLAY, json.toString())
    }
}
