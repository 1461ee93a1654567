/*
 * Shows a non-dismissable bottom sheet while a BBPS payment completes. The sheet runs a 60-second
 * countdown that moves a progress bar and, every 2 seconds, asks PollingEvents for a status update
 * once a transaction id is known. It observes BottomSheetProgressViewModel for the transaction id,
 * the polling status and a polling handler. It then routes to the receipt, failure or pending
 * screen through BBPSViewModel.launchScreen. PollingStatus and TrasactionId are written by the
 * observers and read by the timer and navigateTo. The timer is started before the observers are
 * attached, because navigateTo cancels it without checking that it was assigned.
 */
package com.lorvinor.olamoneyrest.presentation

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
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents
import com.lorvinor.olamoneyrest.databinding.BottomsheetProgressBinding
import com.lorvinor.olamoneyrest.presentation.extension.observe.observe
import com.lorvinor.olamoneyrest.utils.EventTagger
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class BottomSheetPopUpProgressDialog : BottomSheetDialogFragment() {


    /**
     * Raw status text from pollingStatus. "Completed" and "Failed" are matched ignoring case,
     * while the wait check in navigateTo needs an exact "Pending".
     */
    var PollingStatus = "Pending"
    /**
     * Stays empty until popUpCallBack supplies an id; polling on each tick is skipped while it is
     * empty.
     */
    var TrasactionId = ""
    private lateinit var mDataBinding: BottomsheetProgressBinding
    private var mBbpsViewModel: BBPSViewModel? = null
    lateinit var timer: CountDownTimer
    /**
     * Countdown length in milliseconds; with the 2000 ms interval this gives about 30 ticks.
     */
    private var loadingTime: Long = 60000
    private var layoutModel: BottomSheetProgressViewModel? = null
    private var screenLauncher: CircleUtilityActivity.ScreenLauncher? = null
    var callPollingUpdate = false;
    private var isFromPrepaid: Boolean? = false
    var pollingEvents: PollingEvents? = null
    /**
     * Holds a handler registered through registerPolling without keeping it alive; startTimer and
     * navigateTo prefer it to the pollingEvents field.
     */
    private var wPollingEvents: WeakReference<PollingEvents>? = null
    var isTimerRunning = false
    private var res: Boolean? = true

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        try {

            mDataBinding = BottomsheetProgressBinding.inflate(inflater, container, false)
            // Both view models are scoped to the activity, so the amount, service type and result
            // streams are shared with the activity's other screens.
            mBbpsViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
            layoutModel = ViewModelProvider(requireActivity()).get(
                    BottomSheetProgressViewModel::class.java
            )

            mDataBinding.model = layoutModel

            // Fills the completing_ format string with the amount held by BBPSViewModel.
            mDataBinding.progressSubHeader.setText(
                    String.format(
                            java.lang.String.valueOf(
                                    resources.getString(R.string.completing_)
                            ), mBbpsViewModel!!.mAmount
                    )
            )

            val container = dialog
            // Taps outside the sheet do not close it; a cancel still reaches onCancel.
            container?.setCanceledOnTouchOutside(false)
        } catch (e: Exception) {
            Log.e("Exception: ", e.message.toString())
        }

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
        initProgressBar()
        initObservers()

    }

    fun registerPollingEventsCallback(pollingEvents: PollingEvents?) {
        wPollingEvents = WeakReference(pollingEvents)
    }

    private fun initProgressBar() {
        startTimer()
    }

    private fun initObservers() {

        layoutModel?.let {
            observe(it.popUpCallBack) { result ->
                result?.let {
                    // The id is stored before navigating, so later timer ticks can poll with it.
                    result.transactionId?.let { TrasactionId = result.transactionId }
                    navigateTo(result.resultState)
                }
            }
        }
        // Only "Completed" and "Failed" trigger navigation; any other value just updates
        // PollingStatus and leaves the sheet running.
        observe(layoutModel!!.pollingStatus) { result ->
            result?.let {
                PollingStatus = result.toString()
                if (PollingStatus.equals("Completed", true)) {
                    navigateTo(InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS)
                } else if (PollingStatus.equals("Failed", true)) {
                    navigateTo(InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE)
                }

            }

        }

        observe(layoutModel!!.registerPolling) { result ->
            result?.let {
                // The new handler is picked up at the next navigateTo; the running timer keeps the
                // pollingEvents value it had until then.
                registerPollingEventsCallback(result)

            }
        }

    }

    private fun startTimer() {
        // Falls back to the view model's handler when none was registered or the weak reference
        // was cleared.
        pollingEvents = wPollingEvents?.get()
        if (pollingEvents == null)
            pollingEvents = layoutModel?.getPollingData()

        Log.e("response", "startTimer _new" + pollingEvents)
        if (TrasactionId.length > 0) {
        }
        try {
            timer = object : CountDownTimer(loadingTime, 2000) {
                override fun onTick(millisUntilFinished: Long) {
                    mDataBinding.progressbar.setProgress(
                            100 - ((millisUntilFinished.toFloat() / loadingTime) * 100).roundToInt()
                    )
                    if (OlaClient.getRefreshCount() >= 3) {
                        // Cancelling here also suppresses onFinish, so after three refreshes the
                        // timer neither polls again nor opens the pending screen.
                        timer.cancel()
                    }


                    if (pollingEvents != null && TrasactionId.length > 0) {

                        pollingEvents?.pollForStatusUpdate(TrasactionId)

                    }

                }

                override fun onFinish() {
                    timer.cancel()
                    // Reached only if the full 60 seconds pass without a cancel, and it shows the
                    // payment as pending.
                    mBbpsViewModel?.launchScreen(R.id.pending_payment)
                }
            }
            timer.start()
        } catch (e: java.lang.Exception) {
            Log.e("exc: ", e.message.toString())
        }

    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Stops both the countdown and the polling before the sheet is dismissed.
        timer.cancel()
        pollingEvents?.cancelPolling()
        dismiss()
    }

    override fun onDestroyView() {
        // Skips the cancel when the timer was never assigned.
        if (::timer.isInitialized) timer.cancel()
        super.onDestroyView()
    }

    fun navigateTo(resultState: Int): Boolean {
        // Refreshes the handler from the weak reference and keeps the current one if that
        // reference is empty.
        pollingEvents = wPollingEvents?.get() ?: pollingEvents
        when (resultState) {
            InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING -> {
                // While a handler exists and the status is still exactly "Pending", nothing
                // happens and the countdown keeps running. Otherwise the stored status decides the
                // screen, and an unknown status leads to the pending screen.
                if (pollingEvents != null && PollingStatus.equals("Pending")) {
                    // still polling, wait for the final status
                } else if (PollingStatus.equals("Completed", true)) {
                    timer.cancel()

                    mBbpsViewModel?.launchScreen(R.id.action_show_receipt)
                } else if (PollingStatus.equals("Failed", true)) {
                    timer.cancel()
                    mBbpsViewModel?.launchScreen(R.id.failure_payment)
                } else {
                    timer.cancel()
                    mBbpsViewModel?.launchScreen(R.id.pending_payment)
                }
            }
            InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS -> {
                // A success result opens the receipt whatever PollingStatus says, and it is logged
                // as an analytics event.
                timer.cancel()

                mBbpsViewModel?.launchScreen(R.id.action_show_receipt)

                EventTagger.tagBBPSServiceEvent(
                        "bbps_success_payment_screen_launch",
                        mBbpsViewModel?.mServiceType,
                        context,
                        OlaMoneyActivity.TAG
                )
            }
            InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE -> {
                timer.cancel()

                mBbpsViewModel?.launchScreen(R.id.failure_payment)


            }
            else -> {
                // Other result states act only when polling has already reached a final status;
                // otherwise the countdown continues.
                if (PollingStatus.equals("Completed", true)) {
                    timer.cancel()

                    mBbpsViewModel?.launchScreen(R.id.action_show_receipt)
                } else if (PollingStatus.equals("Failed", true)) {
                    timer.cancel()

                    mBbpsViewModel?.launchScreen(R.id.failure_payment)
                }
            }
        }
        // The return value is always false.
        return false
    }

}
