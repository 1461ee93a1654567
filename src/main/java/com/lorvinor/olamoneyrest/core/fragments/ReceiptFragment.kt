/*
 * Shows the receipt screen after a bill payment. It fills the header texts from the shared
 * BBPSViewModel, plays a success sound, and asks the view model for the receipt. The fragment
 * observes the receipt response and stores the parsed receipt, or shows a generic error if the
 * request fails. One click listener is shared by four views: it handles downloading the receipt as
 * a PDF, returning to the dashboard and opening the transaction screen. The launchers are
 * registered in onCreate. The view model is bound to the activity, so it must already hold the
 * amount and transaction id before the view is created.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton
import com.lorvinor.olamoneyrest.databinding.FragmentReceiptBinding
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OlaMoneyDownloadService

class ReceiptFragment: Fragment() {

    val SUCCESS_STATUS = "completed"
    val PENDING_STATUS = "Pending"
    val FAILED_STATUS = "failed"
    /**
     * Request code for the receipt download. The same value is passed when the PDF creator is
     * registered and when the download starts, so the two calls refer to the same task.
     */
    private val DOWNLOAD_RECEIPT_TASK = 101
    lateinit var billReceiptData: BillReceiptResponse
    lateinit var mViewModel: BBPSViewModel
    private lateinit var mDataBinding: FragmentReceiptBinding
    lateinit var mStoragePermissionLauncher: ActivityResultLauncher<String>
    lateinit var mFileCreatorLauncher: ActivityResultLauncher<String>
    private var mediaPlayer: MediaPlayer? = null
    lateinit var mDone : ProgressButton


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        try {
            mDataBinding = FragmentReceiptBinding.inflate(inflater, container, false)
            // The view model comes from the activity's scope, so it holds the amount, transaction
            // id and service type set by earlier screens of the same activity.
            mViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
            mDataBinding.lifecycleOwner = this

            mDataBinding.executePendingBindings()

            // The format string takes two arguments: the view model's header text, and the rupee
            // symbol joined to mAmount. For example, an amount of 250 gives the symbol followed by
            // "250".
            val header1 =  String.format(resources.getString(R.string.bbps_payment_success),mViewModel.setHeader(),resources.getString(R.string.rupees_symbol)+mViewModel.mAmount)
            mDataBinding.successPaymentTextheader.text = header1

            val header2 =  String.format(resources.getString(R.string.transactionid),mViewModel.mTransactionId)
            mDataBinding.successPaymentSubheader.text = header2

        }catch (e:Exception){

        }
        return mDataBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // AndroidX requires result launchers to be registered before the fragment is started,
        // which is why this happens in onCreate rather than on click.
        mFileCreatorLauncher =
            OlaMoneyDownloadService.registerFragmentAsPDFCreator(this, DOWNLOAD_RECEIPT_TASK)

        // If permission is granted, the download continues. If it is denied, a short snackbar is
        // shown on the binding's root view.
        mStoragePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {isGranted ->
            if (isGranted) {
                continueDownload()
            } else {
                Snackbar.make(mDataBinding.getRoot(), getString(R.string.storage_permission_denied), Snackbar.LENGTH_SHORT).show()
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new player is created and started each time the view is created. It is released in
        // onDestroyView.
        mediaPlayer = MediaPlayer.create(context, R.raw.payment_success_sound)
        mediaPlayer?.start()


        setListeners()

        // The observer is attached before loadData runs, so the response to this fetch reaches
        // mReceiptObserver. It is tied to the view lifecycle and stops when the view is destroyed.
        mViewModel.mReceiptResponse.observe(viewLifecycleOwner, mReceiptObserver)
        loadData()
    }


    private fun setListeners(){
        mDataBinding.downloadLayout.setOnClickListener(mOnClickListener)

        mDataBinding.doneBtn.setOnClickListener(mOnClickListener)

        mDataBinding.transactionLayout.setOnClickListener(mOnClickListener)

        mDataBinding.cancelButton.setOnClickListener(mOnClickListener)
    }



    private fun loadData(){
        mViewModel.fetchReceipt()
    }

    val mReceiptObserver = Observer<OneTimeEvent<NetworkStatus<BillReceiptResponse>>> {
        // The observer acts only when getContentIfNotHandled returns content. A success stores the
        // receipt body, and an error shows its header and message; both may be null.
        it.getContentIfNotHandled()?.let { receiptData ->
        if (receiptData is NetworkStatus.Success) {
            setReceiptData(receiptData.body as? BillReceiptResponse)
        }
        else if (receiptData is NetworkStatus.Error) {
            val billerError: ErrorResponse? =  receiptData.error
            BBPSUtils.showGenericError(this.context,billerError?.header,billerError?.message)
        }

        }
    }


    private fun setReceiptData(receiptResponse: BillReceiptResponse?) {
        // A null body leaves billReceiptData unset. It is a lateinit field, so reading it before a
        // successful response throws.
        if (receiptResponse != null) {
            receiptResponse.amountData
            this.billReceiptData = receiptResponse
        }
    }


    /**
     * One listener serves the download, done, transaction and cancel views, and dispatches on the
     * clicked view's id.
     */
    val mOnClickListener = View.OnClickListener { view: View? ->
        when (view?.id) {
            R.id.download_layout -> {
                EventTagger.tagBBPSServiceEvent("bbps_success_screen_download_receipt_clicked", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)
                context?.let {
                    // The file creator needs no storage permission, so the download starts at once.
                    continueDownload()
                }
            }

            R.id.done_btn -> {
                EventTagger.tagBBPSServiceEvent("bbps_success_screen_done_clicked", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)
                // Only BBPSActivity and CircleUtilityActivity hosts go to the dashboard. With any
                // other host, the click is tagged but does nothing else.
                activity.let {
                    when (it) {
                        is BBPSActivity -> {
                            it.goToDashBoard()

                        }
                        is CircleUtilityActivity -> {
                            it.goToDashBoard()
                        }
                    }
                }
            }

            R.id.transaction_layout -> {
                // The transaction screen is launched through the view model's navigation action,
                // and only for the two known host activities. This click records no analytics
                // event.
                activity.let {
                    when (it) {
                        is BBPSActivity , is CircleUtilityActivity -> {
                            mViewModel.launchScreen(R.id.action_view_transction)
                        }
                        else -> {
                        }
                    }
                }
            }

            R.id.cancel_button -> {
                // This tags a close event but otherwise behaves exactly like the done button.
                EventTagger.tagBBPSServiceEvent("bbps_success_screen_close_clicked", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)
                activity.let {
                    when (it) {
                        is BBPSActivity -> {
                            it.goToDashBoard()
                        }
                        is CircleUtilityActivity -> {
                            it.goToDashBoard()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun continueDownload() {
        // The file creator launcher, the same request code and the fixed file name
        // "OlaInvoice.pdf" are passed to the view model, which starts the download.
        mViewModel.startDownloadingReceipt(requireContext(),mFileCreatorLauncher,DOWNLOAD_RECEIPT_TASK,"OlaInvoice.pdf")
    }
}
