/*
 * Holds the casting settings, currently only the resolution, which defaults to RES_1080P.
 */
package com.dalsaria.castscreen.config

data class CastConfig(
    var resolutions: Resolutions = Resolutions.RES_1080P
) {
    companion object {
        @JvmStatic
        fun createDefault(): CastConfig {
            return CastConfig()
        }
    }

}
