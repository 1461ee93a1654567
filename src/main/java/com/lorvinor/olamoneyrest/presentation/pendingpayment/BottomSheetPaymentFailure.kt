/*
 * Shows a payment-failure bottom sheet whose done button sends the host activity to its dashboard
 * and logs an analytics event. onCreateView binds the layout to the activity-scoped
 * BottomSheetProgressViewModel and registers the done-button observer; onViewCreated then fetches
 * the activity's BBPSViewModel, used only for the event's service type.
 */
package com.lorvinor.olamoneyrest.presentation.pendingpayment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.databinding.PaymentFailureBottomsheetBinding
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel
import com.lorvinor.olamoneyrest.presentation.extension.observe.observe
import com.lorvinor.olamoneyrest.utils.EventTagger

class BottomSheetPaymentFailure : BottomSheetDialogFragment() {
    private lateinit var mDataBinding: PaymentFailureBottomsheetBinding
    private var mBbpsViewModel: BBPSViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        try {
            mDataBinding = PaymentFailureBottomsheetBinding.inflate(inflater, container, false)
            mDataBinding.apply {
                // Activity-scoped, so the sheet shares the model the activity updates.
                model = ViewModelProvider(requireActivity())[BottomSheetProgressViewModel::class.java]
                this.lifecycleOwner = this@BottomSheetPaymentFailure
            }.executePendingBindings()
            // Must follow the model assignment above, because initObservers dereferences model
            // with !!.
            initObservers()
            // Tapping outside the sheet does not dismiss it.
            dialog?.setCanceledOnTouchOutside(false)
        } catch (e: Exception) {
            Log.e("Exception: ", e.message.toString())
        }
        return mDataBinding.root
    }

    private fun initObservers() {
        observe(mDataBinding.model!!.doneButtonClick) {
            // Navigation only happens for a non-null value and a BBPSActivity or
            // CircleUtilityActivity host; any other host stays put.
            it?.let {
                if (activity is BBPSActivity)
                    (activity as? BBPSActivity)?.goToDashBoard()
                else if (activity is CircleUtilityActivity)
                    (activity as? CircleUtilityActivity)?.goToDashBoard() else Unit
            }
            // Logged on every emission, including null ones; the safe call on mBbpsViewModel
            // passes null as service type if onViewCreated has not yet set it.
            EventTagger.tagBBPSServiceEvent(
                "bbps_failure_screen_okay_clicked",
                mBbpsViewModel?.mServiceType,
                context,
                OlaMoneyActivity.TAG
            )

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBbpsViewModel = ViewModelProvider(requireActivity())[BBPSViewModel::class.java]
    }
}
