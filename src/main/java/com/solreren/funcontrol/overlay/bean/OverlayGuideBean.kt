package com.solreren.funcontrol.overlay.bean

import java.io.Serializable

/**
 * One page of the overlay guide; index is the page's zero-based position.
 */
data class OverlayGuideBean(
    val index: Int,
    val guideImg: Int,
    val stepImg: Int,
    val title: String,
    val desc: String,
    val btnText: String
) : Serializable
