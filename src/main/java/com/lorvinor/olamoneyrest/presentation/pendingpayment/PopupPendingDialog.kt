/*
 * Shows the pending-payment screen and shares two activity-scoped view models with its host
 * activity. onCreateView binds the layout to BottomSheetProgressViewModel and subscribes to its
 * popup-result, close and done events. onViewCreated then gets BBPSViewModel and builds the header
 * text from it. Result codes become screen launches on BBPSViewModel, while close and done send
 * the host back to its dashboard and log an analytics event.
 */
package com.lorvinor.olamoneyrest.presentation.pendingpayment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.databinding.FragmentPaymentPendingBinding
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel
import com.lorvinor.olamoneyrest.presentation.extension.observe.observe
import com.lorvinor.olamoneyrest.utils.EventTagger

class PopupPendingDialog : Fragment() {

    private var layoutModel: BottomSheetProgressViewModel? = null
    private lateinit var mDataBinding: FragmentPaymentPendingBinding
    /**
     * Set only in onViewCreated, after the observers exist. Until then the safe calls skip
     * navigation and tag a null service type.
     */
    private var mBbpsViewModel: BBPSViewModel? = null
    private var loadingTime: Long = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        try {
            mDataBinding = FragmentPaymentPendingBinding.inflate(inflater, container, false)
            // Fetched through requireActivity(), so the fragment and its host activity share the
            // same instance and its events.
            mDataBinding.model = ViewModelProvider(requireActivity()).get(BottomSheetProgressViewModel::class.java)
            mDataBinding.lifecycleOwner = this
            mDataBinding.executePendingBindings()
            initObservers()
        } catch (e: Exception) {
            Log.e("Exception: ", e.message.toString())
        }
        return mDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBbpsViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
        // The bbps_pending_payment string is a format pattern, and setHeader()'s result fills its
        // placeholder.
        val appName = String.format(
                resources.getString(R.string.bbps_pending_payment),
                mBbpsViewModel!!.setHeader()
        )
        mDataBinding.pendingPaymentTextheader.text = appName
        initProgressBar()

    }

    private fun initProgressBar() {
    }

    private fun initObservers() {
        // If the binding has no model, no observers are registered and none of the events below
        // are handled.
        mDataBinding.model?.let { vmodel ->
            observe(vmodel.popUpCallBack) { result ->
                result?.let {
                    // Only a non-null result is routed, and its result code picks the next screen.
                    navigateTo(it.resultState)
                }
            }
            observe(vmodel.closeButtonClick) { result ->
                result?.let {
                    // Only BBPSActivity and CircleUtilityActivity hosts return to their dashboard.
                    // Any other host gets no navigation.
                    if (activity is BBPSActivity) (activity as? BBPSActivity)?.goToDashBoard() else if (activity is CircleUtilityActivity) (activity as? CircleUtilityActivity)?.goToDashBoard() else Unit
                }
                // Sits outside the let, so the close event is tagged even when the emitted value
                // is null.
                EventTagger.tagBBPSServiceEvent(
                        "bbps_payment_pending_screen_close_clicked",
                        mBbpsViewModel?.mServiceType,
                        context, OlaMoneyActivity.TAG
                )
            }

            observe(vmodel.doneButtonClick) { result ->
                result?.let {
                    if (activity is BBPSActivity) (activity as? BBPSActivity)?.goToDashBoard() else if (activity is CircleUtilityActivity) (activity as? CircleUtilityActivity)?.goToDashBoard() else Unit
                }
                // Tagged whether or not the host activity navigated.
                EventTagger.tagBBPSServiceEvent(
                        "bbps_payment_pending_screen_done_clicked",
                        mBbpsViewModel?.mServiceType,
                        context,
                        OlaMoneyActivity.TAG
                )
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, after the view is attached. It stretches the containing ViewGroup to
        // full height, and returns early when the parent is not a ViewGroup.
        val parentView = requireView().parent as? ViewGroup ?: return
        parentView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    // 100: successful payment, 101: pending payment, 103: failed payment
    fun navigateTo(resultState: Int): Boolean {
        // A code matching none of the three constants launches nothing. The result is false in
        // every case.
        if (resultState == InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS) {
            mBbpsViewModel?.launchScreen(R.id.action_show_receipt)
        } else if (resultState == InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING) {
            mBbpsViewModel?.launchScreen(R.id.pending_payment)
        } else if (resultState == InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE) {
            mBbpsViewModel?.launchScreen(R.id.failure_payment)
        }
        return false
    }

}
