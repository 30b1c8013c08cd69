/*
 * Callback contract by which a guide step reports forward or backward navigation.
 */
package com.solreren.funcontrol.overlay

interface OnOverlayGuideListener {
    fun onNextStep(step: Int)
    fun onPreviousStep(step: Int)
}
