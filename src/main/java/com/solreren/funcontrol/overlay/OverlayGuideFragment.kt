/*
 * Displays one guide step from the OverlayGuideBean in its arguments and forwards button clicks,
 * tagged with the bean's index, to a listener set by the host. newInstance supplies the arguments,
 * onCreateView styles the status bar and inflates the layout, and onViewCreated fills the layout
 * and wires the clicks.
 */
package com.solreren.funcontrol.overlay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.solreren.funcontrol.R
import com.solreren.funcontrol.overlay.bean.OverlayGuideBean
import com.solreren.uicommon.utils.barutils.ImmersionBar

class OverlayGuideFragment : Fragment() {

    /**
     * Assigned by the host after construction and not kept in arguments; while it is null, clicks
     * do nothing.
     */
    var stepListener: OnOverlayGuideListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Sets dark status bar text each time the view is created.
        ImmersionBar.with(requireActivity()).statusBarDarkFont(true, 0.2f).init()
        return inflater.inflate(R.layout.fragment_overlay_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or non-bean argument returns early, leaving the layout unfilled and neither
        // click listener attached.
        val bean =
            arguments?.getSerializable("bean") as? OverlayGuideBean
                ?: return
        val imgGuide: ImageView = view.findViewById(R.id.img_guide)
        val imgStep: ImageView = view.findViewById(R.id.img_step)
        val tvStepTitle: TextView = view.findViewById(R.id.tv_step_title)
        val tvStepDesc: TextView = view.findViewById(R.id.tv_step_desc)
        val confirmButton: TextView = view.findViewById(R.id.confirm_button)
        imgGuide.setImageResource(bean.guideImg)
        imgStep.setImageResource(bean.stepImg)
        tvStepTitle.text = bean.title
        tvStepDesc.text = bean.desc
        confirmButton.text = bean.btnText
        confirmButton.setOnClickListener {
            // Sends the step's own index rather than a target, so the activity decides where each
            // step leads.
            stepListener?.onNextStep(bean.index)
        }
        view.findViewById<View>(R.id.iv_back).setOnClickListener {
            stepListener?.onPreviousStep(bean.index)
        }
    }

    companion object {
        fun newInstance(bundle: Bundle): OverlayGuideFragment {
            val fragment = OverlayGuideFragment()
            // Stored as arguments so the bean stays with the fragment.
            fragment.arguments = bundle
            return fragment
        }
    }
}
