package com.dalsaria.castscreen.config

/**
 * Stream size asked of the sender. RES_AUTO follows the phone screen (0 x 0); the receiver's
 * maximum size clamps every choice.
 */
sealed class Resolutions(val name: String, val width: Int, val height: Int) {
    object RES_AUTO : Resolutions("AUTO", 0, 0)
    object RES_1080P : Resolutions("1080P", 1920, 1080)
}
