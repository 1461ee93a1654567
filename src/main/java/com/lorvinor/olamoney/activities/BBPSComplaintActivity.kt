/*
 * Hosts the bill-payment complaint flow in a navigation host fragment, gated by an action blocker.
 * Each launch or new intent asks the blocker whether the "service" action is blocked. If it is, a
 * KYC web view opens with request code 303. The blocker's unBlocked result then either inflates
 * the complaint nav graph or finishes the activity. Once running, screen changes arrive through
 * the view model's mScreenChangeAction LiveData, whose integers are handed to the NavController as
 * destination or action ids.
 */
package com.lorvinor.olamoney.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavGraph
import androidx.navigation.findNavController
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.viewmodel.BBPSComplaintViewModel
import com.lorvinor.olamoneyrest.models.BlockDetail
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker
import com.lorvinor.olamoneyrest.utils.OlaLog
import com.lorvinor.olamoneyrest.utils.Utils
import java.util.UUID

class BBPSComplaintActivity : AppCompatActivity() {

    private lateinit var mViewModel: BBPSComplaintViewModel
    private lateinit var mBaseView: FragmentContainerView
    private var mBBPSNavGraph: NavGraph? = null
    private var mSoftKycShown = false

    private val blocker = object : AbstractActionBlocker() {
        override fun block(blockDetail: BlockDetail?) {
            // Each block appends a fresh random session id to the block detail's attributes, so
            // every KYC web view launch carries a distinct id.
            Utils.startKYCWebViewActivity(this@BBPSComplaintActivity, null,
                    blockDetail!!.action, Utils.addSessionId(blockDetail.attr, UUID.randomUUID().toString()),
                    303)
        }

        // A true status means the action is now allowed and the flow starts; false closes the
        // activity.
        override fun unBlocked(status: Boolean, action: String?) {
            if (status) {
                onUnblocked()
            } else {
                finish()
            }
        }

        override fun onClick(v: View?) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bbps_complaint)

        mBaseView = findViewById(R.id.nav_host_fragment)

        mViewModel = ViewModelProvider(this).get(BBPSComplaintViewModel::class.java)
        mViewModel.mScreenChangeAction.observe(this, mScreenChangeActionObserver)

        launchRespectiveFragment()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent stores the new intent so later getIntent calls see it rather than the one that
        // first created the activity.
        setIntent(intent)
        launchRespectiveFragment()
    }

    private fun launchRespectiveFragment() {
        // When mSoftKycShown is set, the blocker check is bypassed and the graph is inflated at
        // once.
        if (mSoftKycShown) {
            onUnblocked()
            return
        }

        blocker.isBlocked("service", "service")
    }

    private fun onUnblocked() {
        // Each unblock inflates a fresh graph, replacing any graph held from an earlier call.
        mBBPSNavGraph = mBaseView.findNavController()
                .navInflater
                .inflate(R.navigation.bbps_complaint_nav)
    }

    var mScreenChangeActionObserver: Observer<Int> = object : Observer<Int> {
        override fun onChanged(t: Int) {
            try {
                // The emitted Int must be a destination or action id reachable from the current
                // destination; anything else throws, and the catch logs it and leaves the current
                // screen in place.
                mBaseView.findNavController().navigate(t)
            } catch (e: Exception) {
                OlaLog.e("FragmentLaunchException", "The action provided doesn't map with any screen")
                return
            }
        }
    }

}
