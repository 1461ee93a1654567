/*
 * A bottom-sheet shows a progress bar while a bill payment's status is polled, then routes to a
 * success, failure, receipt or pending screen. onCreateView binds the layout to two view models
 * shared at activity scope, and onViewCreated starts a 60-second countdown before it attaches
 * observers. Results arrive through three streams on BottomSheetProgressViewModel, and each one
 * ends in navigateTo, which cancels the timer and asks BBPSViewModel to launch the next screen.
 * The polling callback is held weakly and is copied into pollingEvents only by startTimer and
 * navigateTo.
 */
package com.lorvinor.olamoneyrest.presentation.pendingpayment

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents
import com.lorvinor.olamoneyrest.databinding.BottomsheetProgressBinding
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel
import com.lorvinor.olamoneyrest.presentation.extension.observe.observe
import com.lorvinor.olamoneyrest.utils.EventTagger
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * isPrepaid selects the prepaid routes in onFinish and navigateTo; the non-prepaid routes there
 * also require booleanParam to be false.
 */
class prepaidScreen(val isPrepaid: Boolean) : BottomSheetDialogFragment() {
    private lateinit var mDataBinding: BottomsheetProgressBinding
    private var mBbpsViewModel: BBPSViewModel? = null
    private var screenLauncher: CircleUtilityActivity.ScreenLauncher? = null
    var pollingEvents: PollingEvents? = null
    /**
     * Weak, so get() can return null; then polling and cancelPolling are skipped through the
     * null-safe calls.
     */
    private var wPollingEvents: WeakReference<PollingEvents>? = null
    /**
     * Compared to Completed and Failed case-insensitively in most places, but the pending branch
     * of navigateTo checks "Pending" case-sensitively.
     */
    var PollingStatus: String = "Pending"
    var TrasactionId: String = ""
    /**
     * Total countdown in milliseconds; with the 2000 ms interval in startTimer that gives about 30
     * ticks.
     */
    private var loadingTime: Long = 60000L
    var callPollingUpdate: Boolean = false
    private var layoutModel: BottomSheetProgressViewModel? = null
    lateinit var timer: CountDownTimer
    var isTimerRunning: Boolean = false
    private var isFromPrepaid: Boolean? = false
    /**
     * Holds true in the shown code, so branches guarded by !booleanParam!! are skipped while it
     * stays true.
     */
    private  var booleanParam: Boolean? = true
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        try {
            mDataBinding = BottomsheetProgressBinding.inflate(inflater, container, false)
            mBbpsViewModel =
                ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
            layoutModel =
                ViewModelProvider(requireActivity()).get(BottomSheetProgressViewModel::class.java)

            mDataBinding.model = layoutModel
            // The amount comes from the shared BBPSViewModel; a null view model throws inside the
            // try and is only logged.
            mDataBinding.progressSubHeader.text = String.format(
                resources.getString(R.string.completing_), mBbpsViewModel!!.mAmount
            )
            isFromPrepaid = isPrepaid
            // Outside taps no longer dismiss the sheet; the back key still cancels, which runs
            // onCancel.
            dialog?.setCanceledOnTouchOutside(false)
        } catch (e: Exception) {
            Log.e("Exception: ", e.message.toString())
        }
        // Sits outside the try, so the launch event is tagged even when setup failed.
        EventTagger.tagBBPSServiceEvent(
            "bbps_processing_payment_screen_launch",
            mBbpsViewModel?.mServiceType,
            context,
            OlaMoneyActivity.TAG
        )

        return mDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The timer starts before observers attach, so the first ticks may run without a
        // transaction id.
        initProgressBar()
        initObservers()
    }

    fun registerPollingEventsCallback(p_pollingEvents: PollingEvents?) {
        wPollingEvents = WeakReference(p_pollingEvents)
    }

    private fun initProgressBar() {
        startTimer()
    }


    private fun initObservers() {
        if (layoutModel != null) {
            // The transaction id is stored before navigating so that later ticks can poll with it.
            observe(layoutModel!!.popUpCallBack) {
                if (it!=null)
                {
                    if (it.transactionId != null)
                    {
                        TrasactionId=it.transactionId
                    }


                    navigateTo(it.resultState)
                }
            }
        }

        // Only Completed or Failed navigate here; other values are just stored for the checks in
        // navigateTo.
        observe(layoutModel!!.pollingStatus) {
            if (it != null) {
                PollingStatus = it.toString()
                if (PollingStatus.equals("Completed", true)) {
                    navigateTo(InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS)

                } else if (PollingStatus.equals("Failed", true)) {
                    navigateTo(InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE)
                }

            }

        }

        // pollingEvents picks this callback up only the next time startTimer or navigateTo reads
        // the weak reference.
        observe(layoutModel!!.registerPolling) {
            if (it != null) {
                registerPollingEventsCallback(it)
            }
        }
    }



    private fun startTimer() {
        pollingEvents = wPollingEvents?.get()

        try {
            timer = object : CountDownTimer(loadingTime, 2000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Progress rises as time runs out; with 30000 ms left, 30000/60000*100 = 50,
                    // so the bar shows 50.
                    mDataBinding.progressbar.progress =
                        (100 - (((millisUntilFinished.toFloat() / loadingTime) * 100).roundToInt()))

                    // Polling waits until popUpCallBack has supplied a non-empty transaction id.
                    if ((pollingEvents != null) && (TrasactionId.isNotEmpty())) {
                        pollingEvents?.pollForStatusUpdate(TrasactionId)

                    }

                }

                // Reached when no result ended the countdown within loadingTime: prepaid opens its
                // pending view, otherwise pending_payment opens if booleanParam is false.
                override fun onFinish() {
                    timer.cancel()
                    if (isPrepaid) {
                        mBbpsViewModel?.openPendingForPrepaid()
                    } else if (!booleanParam!!) {
                        mBbpsViewModel?.launchScreen(R.id.pending_payment)

                    }

                }
            }
            timer.start()
        } catch (e: Exception) {
            Log.e("exc: ", e.message.toString())
        }
    }


    /**
     * Listener to hide the bottomsheet in case it's cancelled
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Stops the ticks and asks the callback to stop polling before the sheet is dismissed.
        timer.cancel()
        pollingEvents?.cancelPolling()
        dismiss()

    }

    override fun onDestroyView() {
        // The check covers the case where startTimer never assigned the timer.
        if (::timer.isInitialized) timer.cancel()
        super.onDestroyView()
    }

    /**
     * Listener to navigate to different screens based on payment polling result
     */
    fun navigateTo(resultState: Int): Boolean {
        // Re-reads the weak reference so that a callback registered after startTimer is seen here.
        pollingEvents = wPollingEvents?.get()
        when (resultState) {
            InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS -> {
                timer.cancel()
                if (isPrepaid) {
                    mBbpsViewModel?.launchScreenForPrepaid("success")
                } else if (!booleanParam!!) {
                    mBbpsViewModel?.launchScreen(R.id.action_show_receipt)
                }
                EventTagger.tagBBPSServiceEvent(
                    "bbps_success_payment_screen_launch",
                    mBbpsViewModel?.mServiceType, context, OlaMoneyActivity.TAG
                )

            }

            InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING -> {
                // Acts only when there is no callback or the status is not exactly "Pending"; it
                // then routes by status and defaults to pending_payment. For example, with a
                // callback and status "Pending", nothing happens and the timer keeps running.
                when {
                    (!((pollingEvents != null && PollingStatus.equals("Pending")))) -> {

                        when {
                            PollingStatus.equals("Completed", true) -> {
                                timer.cancel()
                                mBbpsViewModel?.launchScreen(R.id.action_show_receipt)
                            }
                            PollingStatus.equals("Failed", true) -> {
                                timer.cancel()
                                mBbpsViewModel?.launchScreen(R.id.failure_payment)
                            }
                            else -> {
                                timer.cancel()
                                mBbpsViewModel?.launchScreen(R.id.pending_payment)
                            }
                        }
                    }
                }
            }

            InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE -> {
                timer.cancel()
                if (isPrepaid) {
                    mBbpsViewModel?.launchScreenForPrepaid("failure")
                } else if (!booleanParam!!) {
                    mBbpsViewModel?.launchScreen(R.id.failure_payment)
                }
            }
            else -> {
                // Any other result state navigates only if polling has already reported Completed
                // or Failed.
                when {
                    (PollingStatus != null && PollingStatus.equals("Completed", true)) -> {
                        timer.cancel()
                        mBbpsViewModel?.launchScreen(R.id.action_show_receipt)
                    }
                    (PollingStatus != null && PollingStatus.equals("Failed", true)) -> {
                        timer.cancel()
                        mBbpsViewModel?.launchScreen(R.id.failure_payment)
                    }
                }
            }

        }


        // The result is false on every path.
        return false
    }

}
