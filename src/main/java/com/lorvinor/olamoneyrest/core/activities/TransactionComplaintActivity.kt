/*
 * Runs the register-complaint flow behind a service access check. onCreate copies the bill,
 * payment, transaction and operator ids from the intent into RegisterComplaintViewModel. It then
 * subscribes to the view model's screen-change ids and asks the blocker whether the flow may
 * start. A block opens the KYC web view, an unblock loads the navigation graph, and a refused
 * status finishes the activity.
 */
package com.lorvinor.olamoneyrest.core.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavGraph
import androidx.navigation.findNavController

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.viewmodel.RegisterComplaintViewModel
import com.lorvinor.olamoneyrest.models.BlockDetail
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker
import com.lorvinor.olamoneyrest.utils.OlaLog
import com.lorvinor.olamoneyrest.utils.Utils

import java.util.UUID

class TransactionComplaintActivity : AppCompatActivity() {

    lateinit var mViewModel: RegisterComplaintViewModel
    lateinit var mContainer: FrameLayout
    lateinit var mNavGraph: NavGraph
    private var mSoftKycShown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_complaint)
        mViewModel = ViewModelProvider(this)[RegisterComplaintViewModel::class.java]
        mContainer = findViewById(R.id.fragment_container)
        // Absent extras become "UNKNOWN", so these view model fields are never null.
        intent?.also {
            mViewModel.mUniqueBillID = it.getStringExtra("uniqueBillId")
                ?: "UNKNOWN"
            mViewModel.mPaymentRefNo = it.getStringExtra("paymentRefNo")
                ?: "UNKNOWN"
            mViewModel.mTransactionId = it.getStringExtra("transaction_id")
                ?: "UNKNOWN"
            mViewModel.mBillerID = it.getStringExtra("operator_id")
                ?: "UNKNOWN"
        }
        // Needs mViewModel assigned above; the observer property already exists because properties
        // initialize at construction.
        mViewModel.mScreenChangeAction.observe(this, mScreenChangeObserver)
        launchRespectiveFragment()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the stored intent and the access check are refreshed here; the extras are copied to
        // the view model only in onCreate.
        setIntent(intent)
        launchRespectiveFragment()
    }

    private fun launchRespectiveFragment() {
        if (mSoftKycShown) onUnblocked()
        else blocker.isBlocked("service", "service")
    }

    var blocker: AbstractActionBlocker = object : AbstractActionBlocker() {
        override fun block(blockDetail: BlockDetail?) {
            // Needs a non-null blockDetail, since the !! throws otherwise; the attr value gets a
            // new random session id on every block.
            Utils.startKYCWebViewActivity(
                this@TransactionComplaintActivity,
                null,
                blockDetail!!.action,
                Utils.addSessionId(blockDetail.attr, UUID.randomUUID().toString()),
                303
            )
        }

        override fun unBlocked(status: Boolean, action: String?) {
            // A false status closes the screen instead of loading the flow.
            if (status) onUnblocked() else finish()
        }

        override fun onClick(v: View?) {}
    }

    private fun onUnblocked() {
        mNavGraph = mContainer.findNavController().navInflater.inflate(R.navigation.register_complaint_nav)
    }

    val mScreenChangeObserver = object : Observer<Int> {
        override fun onChanged(t: Int) {
            try {
                // The Int is a destination or action id; an id not reachable from the current
                // destination is caught and logged instead of crashing.
                mContainer.findNavController().navigate(t)
            } catch (e: Exception) {
                OlaLog.e("FragmentChangeException", "The action is not found from current destination")
            }
        }
    }
}
