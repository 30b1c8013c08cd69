/*
 * Runs a four-step guide by swapping one of four OverlayGuideFragment instances into R.id.content.
 * Each fragment's bean carries an index from 0 to 3, which it passes back through
 * OnOverlayGuideListener when its confirm or back control is clicked. This activity maps that
 * index to the neighbouring fragment. Entering the second step sends
 * ImageOverlayCmd.SHOW_SERVER_PATTERN through OverlayUtils, and leaving it in either direction
 * sends RESET_SCREEN.
 */
package com.solreren.funcontrol.overlay

import android.os.Bundle
import androidx.core.os.bundleOf
import com.solreren.funcontrol.R
import com.solreren.funcontrol.activity.base.BaseActivity
import com.solreren.funcontrol.overlay.bean.OverlayGuideBean
import com.solreren.funcontrol.overlay.util.ImageOverlayCmd
import com.solreren.funcontrol.overlay.util.OverlayUtils
import com.solreren.uicommon.utils.IntentUtils

class OverlayGuideActivity : BaseActivity(), OnOverlayGuideListener {

    /**
     * Built lazily so getString runs only once the activity has a context. Each step keeps one
     * fragment instance that is reused whenever navigation returns to it. The bean index must
     * match the branch numbers in onNextStep and onPreviousStep.
     */
    private val firstStepFragment by lazy {
        OverlayGuideFragment.newInstance(
            bundleOf(
                "bean" to OverlayGuideBean(
                    0,
                    R.drawable.ic_overlay_guide1,
                    R.drawable.ic_overlay_step1,
                    getString(R.string.text_overlay_step1_title),
                    getString(R.string.text_overlay_step1_desc),
                    getString(R.string.text_overlay_step1_btn)
                )
            )
        )
    }

    private val secondStepFragment by lazy {
        OverlayGuideFragment.newInstance(
            bundleOf(
                "bean" to OverlayGuideBean(
                    1,
                    R.drawable.ic_overlay_guide2,
                    R.drawable.ic_overlay_step2,
                    getString(R.string.text_overlay_step2_title),
                    getString(R.string.text_overlay_step2_desc),
                    getString(R.string.text_overlay_step2_btn)
                )
            )
        )
    }

    private val thirdStepFragment by lazy {
        OverlayGuideFragment.newInstance(
            bundleOf(
                "bean" to OverlayGuideBean(
                    2,
                    R.drawable.ic_overlay_guide3,
                    R.drawable.ic_overlay_step3,
                    getString(R.string.text_overlay_step3_title),
                    getString(R.string.text_overlay_step3_desc),
                    getString(R.string.text_overlay_step3_btn)
                )
            )
        )
    }

    private val fourthStepFragment by lazy {
        OverlayGuideFragment.newInstance(
            bundleOf(
                "bean" to OverlayGuideBean(
                    3,
                    R.drawable.ic_overlay_guide4,
                    R.drawable.ic_overlay_step4,
                    getString(R.string.text_overlay_step4_title),
                    getString(R.string.text_overlay_step4_desc),
                    getString(R.string.text_overlay_step4_btn)
                )
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overlay_guide)
        // These first accesses create every lazy fragment and attach the listener before any
        // fragment is shown.
        firstStepFragment.stepListener = this
        secondStepFragment.stepListener = this
        thirdStepFragment.stepListener = this
        fourthStepFragment.stepListener = this
        // replace without addToBackStack records no back stack entries, so moving between steps
        // goes only through the callbacks below.
        supportFragmentManager.beginTransaction().replace(R.id.content, firstStepFragment)
            .commit()
    }

    /**
     * Maps the index of the clicked step to the following step, and an index outside 0 to 3 does
     * nothing. For example, index 0 puts the second fragment in place and then sends
     * SHOW_SERVER_PATTERN.
     */
    override fun onNextStep(step: Int) {
        when (step) {
            0 -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.content, secondStepFragment)
                    .commit()
                OverlayUtils.sendMessage(ImageOverlayCmd.SHOW_SERVER_PATTERN, "")
            }

            1 -> {
                // Leaving the second step sends RESET_SCREEN before the third fragment is shown.
                OverlayUtils.sendMessage(ImageOverlayCmd.RESET_SCREEN, "")
                supportFragmentManager.beginTransaction()
                    .replace(R.id.content, thirdStepFragment)
                    .commit()
            }

            2 -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.content, fourthStepFragment)
                    .commit()
            }

            3 -> {
                // The last step passes RecordScreenActivity to IntentUtils.instence.intent and
                // closes the guide.
                IntentUtils.instence.intent(RecordScreenActivity::class.java)
                finish()
            }
        }
    }

    /**
     * Mirrors onNextStep backwards. Index 0 closes the guide, and index 2 returns to the second
     * step and sends SHOW_SERVER_PATTERN again, so that command accompanies the second step from
     * either direction.
     */
    override fun onPreviousStep(step: Int) {
        when (step) {
            0 -> {
                finish()
            }

            1 -> {
                OverlayUtils.sendMessage(ImageOverlayCmd.RESET_SCREEN, "")
                supportFragmentManager.beginTransaction().replace(R.id.content, firstStepFragment)
                    .commit()
            }

            2 -> {
                supportFragmentManager.beginTransaction().replace(R.id.content, secondStepFragment)
                    .commit()
                OverlayUtils.sendMessage(ImageOverlayCmd.SHOW_SERVER_PATTERN, "")
            }

            3 -> {
                supportFragmentManager.beginTransaction().replace(R.id.content, thirdStepFragment)
                    .commit()
            }
        }
    }
}
