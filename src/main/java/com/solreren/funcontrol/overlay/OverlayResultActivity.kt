/*
 * Shows the outcome of an overlay capture, chosen by the boolean extras "result" and "netError".
 * Success shows success_group and hides the failure layout. Failure shows the failure layout with
 * either the network-error text or the re-record text and group. The confirm, cancel, close and
 * back controls each just finish the screen, and tv_help2 opens the customer-service web page only
 * when JGManager reports an internet connection.
 */
package com.solreren.funcontrol.overlay

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.solreren.base.ToastUtils
import com.solreren.funcontrol.R
import com.solreren.funcontrol.activity.base.BaseActivity
import com.solreren.funcontrol.activity.me.FruitCircleOtherH5Activity
import com.solreren.manager.JGManager
import com.solreren.uicommon.utils.IntentUtils
import com.solreren.uicommon.utils.barutils.ImmersionBar

class OverlayResultActivity : BaseActivity() {
    private var mFailLayout: View? = null
    private var mSuccessGroup: Group? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overlay_result)
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init()
        initViews()
    }

    private fun initViews() {
        mFailLayout = findViewById(R.id.fail_layout)
        mSuccessGroup = findViewById(R.id.success_group)

        val failGroup: View = findViewById(R.id.fail_group)
        val tvFail = findViewById<TextView>(R.id.tv_fail)
        val tvFailDesc = findViewById<TextView>(R.id.tv_fail_desc)

        // Missing extras or a missing bundle count as false, so launching without extras shows the
        // failure layout with the re-record text.
        val result = intent.extras?.getBoolean("result", false) ?: false
        val isNetError = intent.extras?.getBoolean("netError", false) ?: false

        if (result) {
            mSuccessGroup?.visibility = View.VISIBLE
            mFailLayout?.visibility = View.GONE
        } else {
            mSuccessGroup?.visibility = View.GONE
            mFailLayout?.visibility = View.VISIBLE
            // Network errors hide fail_group and show tv_fail_desc; other failures do the
            // opposite.
            if (isNetError) {
                failGroup.visibility = View.GONE
                tvFailDesc.visibility = View.VISIBLE
                tvFail.setText(R.string.dewarping_net_error)
            } else {
                failGroup.visibility = View.VISIBLE
                tvFailDesc.visibility = View.GONE
                tvFail.setText(R.string.text_re_record)
            }
        }

        findViewById<View>(R.id.confirm_button).setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.cancel_button).setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.iv_close).setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.tv_help2).setOnClickListener {
            // The page type and title travel in the bundle; offline, a toast asks the user to
            // check the network instead.
            if(JGManager.getInstance().isConnectInternet()){
                var bundle = Bundle()
                bundle.putString("h5_type", "customerService")
                bundle.putString("act_title",this.getString(R.string.service_expert))
                IntentUtils.getInstence().intent(FruitCircleOtherH5Activity::class.java,bundle)
            }else{
                ToastUtils.showShort(this.getString(R.string.please_look_net_status))
            }
        }
    }
}
