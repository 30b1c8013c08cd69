package com.solreren.funcontrol.overlay.event

/**
 * The device's answer to an overlay command: 0 done, 1 send another capture, other codes failed.
 */
data class ImageOverlayEvent(val code: Int, val message: String)
