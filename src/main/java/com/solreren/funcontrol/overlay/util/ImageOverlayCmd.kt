package com.solreren.funcontrol.overlay.util

/**
 * Commands of the image overlay flow. The lower-case name is the "cmd" the device receives.
 */
enum class ImageOverlayCmd {
    START,
    CANCEL,
    CAPTURE,
    SERVER_IP,
    SHOW_SERVER_PATTERN,
    RESET_SCREEN
}
