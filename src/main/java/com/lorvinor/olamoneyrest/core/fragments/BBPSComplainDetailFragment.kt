/*
 * Shows a form for raising a complaint against a transaction. The form's state is kept in a view
 * model shared with the host activity. On creation it fills in the mobile number and complaint
 * type, then asks the view model for the complaint config behind a blocking progress dialog. The
 * config observer builds the list of dispositions and dismisses the dialog. Tapping the
 * disposition field opens that list in a bottom sheet, and the chosen item is written back into
 * the field. Tapping register validates the form and stores a ComplaintRequest on the view model.
 * It then requests an OTP and disables the button until the OTP observer re-enables it, which on
 * success also opens the OTP screen.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.viewmodel.RegisterComplaintViewModel
import com.lorvinor.olamoneyrest.core.widgets.BottomSheetView
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils

/**
 * The fragment is the click listener for both the register button and the disposition field, and
 * it receives bottom-sheet picks through onItemSelected.
 */
class BBPSComplainDetailFragment : BaseOMFragment(), View.OnClickListener, BottomSheetView.SheetItemClickCallback {

    private lateinit var mView: View
    /**
     * Because the view model is scoped to the activity, the transaction id, config, verification
     * id and complaint request set here stay visible to other fragments of that activity.
     */
    private lateinit var mViewModel: RegisterComplaintViewModel

    private lateinit var mToolbar: Toolbar
    private lateinit var mComplaintDescLayout: TextInputLayout
    private lateinit var mTransactionIdText: AppCompatEditText
    private lateinit var mComplaintDescText: AppCompatEditText
    private lateinit var mDispositionLayout: TextInputLayout
    private lateinit var mDispositionText: AppCompatEditText
    private lateinit var mMobileText: AppCompatEditText
    private lateinit var mTypeET: AppCompatEditText
    private lateinit var mBBPSImage: AppCompatImageView
    private lateinit var mRegisterButton: Button
    /**
     * The bottom sheet is created only when a context is available, so every use goes through a
     * null-safe call.
     */
    private var mBottomSheetLayout: BottomSheetDialog? = null

    private var mReasonsMap: Map<String, List<String>> = HashMap()
    private var mProgressAlertDialog: AlertDialog? = null
    private var mServiceType: RechargeTypeEnum? = null

    // Which selection the bottom sheet is currently showing
    private var mode = 0
    /**
     * This list stays null until the first successful config arrives, so a tap on the disposition
     * field before then passes null to BottomSheetView.
     */
    private var mDispositionList: ArrayList<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_bbps_complain_detail, container, false)
        mViewModel = ViewModelProvider(requireActivity()).get(RegisterComplaintViewModel::class.java)

        mToolbar = mView.findViewById(R.id.toolbar)
        mComplaintDescLayout = mView.findViewById(R.id.complaint_desc_layout)
        mComplaintDescText = mView.findViewById(R.id.complaint_desc)
        mTransactionIdText = mView.findViewById(R.id.transaction_id_text)
        mDispositionLayout = mView.findViewById(R.id.disposition_layout)
        mDispositionText = mView.findViewById(R.id.disposition_text)
        mMobileText = mView.findViewById(R.id.mobile_no)
        mTypeET = mView.findViewById(R.id.complaint_type)
        mRegisterButton = mView.findViewById(R.id.register_complaint_button)
        mBBPSImage  = mView.findViewById(R.id.bbps_image)

        mMobileText.setText(OMSessionInfo.getInstance().phoneNumber)
        // Places the cursor at the end of the prefilled number, using 0 when the text is null.
        mMobileText.setSelection((mMobileText.text?.length ?: 0))
        mTypeET.setText("Transactional")
        setupSelectionListeners()
        context?.let {
            mBottomSheetLayout =
                BottomSheetDialog(it)
        }
        // The config result is not returned here; it arrives through mComplaintConfigObserver,
        // which onViewCreated attaches.
        startFetchingConfig()
        return mView
    }

    private fun startFetchingConfig() {
        showProgressDialog("Fetching Details")
        mViewModel.fetchComplaintConfig()
    }

    private fun loadBBPSImage() {
        context?.let { contexts->
            OMSessionInfo.getInstance().imageLoader.load(Utils.formatIconUrl(context,OMSessionInfo.getInstance().bbpsImagePath)).apply(RequestOptions.placeholderOf(ContextCompat.getDrawable( contexts, R.drawable.ic_postpaid_wrapped))).into(mBBPSImage)
        }
    }

    /**
     * The disposition list is rebuilt from scratch on each call. For every reason whose
     * complaintType matches "Transaction" ignoring case, it appends every list in
     * reasonsByParticipation, in order and without removing duplicates. For example, two
     * participations holding ["A","B"] and ["B","C"] give ["A","B","B","C"].
     */
    private fun setUI() {
        mTransactionIdText.setText(mViewModel.mTransactionId)
        mDispositionList = ArrayList<String>()
        if (mViewModel.mComplaintConfig?.reason != null) {
            val complaintConfig =
                mViewModel.mComplaintConfig?.reason
            if (complaintConfig != null) {
                // Collect every disposition offered for transaction complaints
                for (complaintTypeList in complaintConfig) {
                    if (TRANSACTION.equals(complaintTypeList.complaintType, true)) {
                        for (entrySet in complaintTypeList.reasonsByParticipation) {
                            mDispositionList!!.addAll(entrySet.value)
                        }
                    }
                }
            }
        }
        // Resetting to the placeholder marks the field as unselected for validateInputs. It also
        // fires mTextWatcher, which clears both field errors.
        mDispositionText.setText(DEFAULT_DISPOSITION)
    }

    /**
     * A value that is neither Success nor Error, including null, matches no branch, so the
     * progress dialog stays up.
     */
    val mComplaintConfigObserver = Observer<OneTimeEvent<NetworkStatus<ComplaintConfig>>> {
        val event = it.contentIfNotHandled
        when (event) {
            is NetworkStatus.Success -> {
                // The body must be stored before setUI runs, because setUI reads
                // mViewModel.mComplaintConfig.
                mViewModel.mComplaintConfig = event.body
                setUI()
                mProgressAlertDialog?.dismiss()
            }
            is NetworkStatus.Error -> {
                mProgressAlertDialog?.dismiss()
                BBPSUtils.showGenericError(context, event.error?.header, event.error?.message)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers use the fragment as lifecycle owner, so they only receive updates while
        // the fragment is active.
        mViewModel.mComplaintConfigResponse.observe(this, mComplaintConfigObserver)
        mViewModel.mBareBoneResponse.observe(this, mBareBoneResponseObserver)
    }

    val mBareBoneResponseObserver =
        Observer<OneTimeEvent<NetworkStatus<BareBoneResponse>>> {
            val event = it.contentIfNotHandled
            when (event) {
                is NetworkStatus.Success -> {
                    // The verification id is stored on the shared view model before the screen
                    // action is launched, so it is already set when that action runs.
                    mViewModel.mVerficationId = event.body?.verificationId
                    // The button is re-enabled on both success and error, undoing the disable done
                    // in onClick.
                    mRegisterButton.isEnabled=true
                    mViewModel.launchScreen(R.id.action_open_otp_screen)
                }
                is NetworkStatus.Error -> {
                    BBPSUtils.showGenericError(context, null, "Unable to generate complaintOTP at the moment")
                    mRegisterButton.isEnabled=true
                }
            }
        }

    override fun onClick(clickedView: View?) {
        when (clickedView?.id) {
            R.id.register_complaint_button-> {
                if(validateInputs()) {
                    // The OTP always goes to the session's phone number, not to the editable
                    // mobile field or mSelectedNumber.
                    val mobileNoVerifier = OMSessionInfo.getInstance().phoneNumber
                    mViewModel.callToGenerateOTP(mobileNoVerifier)
                    EventTagger.tagBBPSServiceEvent("bbps_otp_validation_for_complaint_registration",mServiceType,context,tag)
                    // Disabling the button blocks repeat OTP requests until
                    // mBareBoneResponseObserver answers.
                    mRegisterButton.isEnabled=false
                }else{
                    Toast.makeText(context,"Please provide valid input",Toast.LENGTH_SHORT).show()
                }
            }
            R.id.disposition_text -> {
                mode = DISPOSITION
                // A new BottomSheetView is built on every tap, so it always shows the current
                // mDispositionList.
                mBottomSheetLayout?.setContentView(BottomSheetView(context,
                    R.string.disposition,
                     this,mDispositionList))
                mBottomSheetLayout?.show()
            }
        }
    }

    /**
     * Both fields are checked even after the first one fails, so both errors can show at once. The
     * request is assembled either way but stored on the view model only when both checks pass.
     * contactNo comes from mViewModel.mSelectedNumber, not from the mobile field.
     */
    private fun validateInputs(): Boolean {
        var noError = true
        val complaintRequest = ComplaintRequest()
        complaintRequest.contactNo = mViewModel.mSelectedNumber
        val complaint = ComplaintRequest.Complaint()
        complaint.complaintType = "Transaction"
        complaint.paymentRefNo = mViewModel.mPaymentRefNo
        complaint.uniqueBillId = mViewModel.mUniqueBillID
        complaint.billerId = mViewModel.mBillerID

        // Only an empty description fails this check; a description made of spaces passes.
        if(mComplaintDescText.text?.length == 0){
            mComplaintDescLayout.error = mErrorText
            noError = false
        }else{
            complaint.description = mComplaintDescText.text.toString()
        }

        // The comparison is exact and case-sensitive, so only the untouched placeholder "Select
        // One Option" counts as no choice.
        if(mDispositionText.text.toString().equals(DEFAULT_DISPOSITION)){
            mDispositionLayout.error = mErrorText
            noError = false
        }else{
            complaint.disposition = mDispositionText.text.toString()
        }
        complaintRequest.complaintGenerationRequestDetails = complaint
        if(noError){
            mViewModel.mComplaintRequest = complaintRequest
        }
        return noError
    }

    override fun onItemSelected(content: String?) {
        // The sheet is dismissed before the mode check, so it closes even when the mode is not
        // DISPOSITION.
        mBottomSheetLayout?.dismiss()
        if (mode == DISPOSITION) {
            mDispositionText.setText(content)
        }
    }

    /**
     * One watcher is shared by both fields, so an edit in either field clears the errors on both.
     */
    val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            mDispositionLayout.error = null
            mComplaintDescLayout.error = null
        }
    }

    private fun setupSelectionListeners() {
        mToolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        mRegisterButton.setOnClickListener(this)
        mDispositionText.setOnClickListener(this)
        mComplaintDescText.addTextChangedListener(mTextWatcher)
        mDispositionText.addTextChangedListener(mTextWatcher)
    }

    /**
     * Does nothing if the fragment is not added, because requireContext needs an attached context.
     * A dialog that is already showing is dismissed and replaced, so at most one is tracked. A
     * null or empty message falls back to the please_wait string. The dialog cannot be cancelled
     * by back or outside taps, so only the observers' dismiss calls close it.
     */
    protected fun showProgressDialog(message: String?) {
        if (!isAdded) return
        if (mProgressAlertDialog?.isShowing == true) {
            mProgressAlertDialog?.dismiss()
            mProgressAlertDialog = null
        }
        if (mProgressAlertDialog == null) {
            mProgressAlertDialog = LollipopAlertDialog.showProgressDialogWithMessage(
                requireContext(),
                if (TextUtils.isEmpty(message)) getString(R.string.please_wait) else message!!
            )
        }

        mProgressAlertDialog?.show()
        mProgressAlertDialog?.setCancelable(false)
        mProgressAlertDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * TRANSACTION is compared ignoring case in setUI, while validateInputs writes the literal
     * "Transaction" into the request. DEFAULT_DISPOSITION is both the field's placeholder and the
     * marker for no selection. DISPOSITION is the only mode value that onItemSelected acts on.
     */
    companion object {
        const val TRANSACTION = "Transaction"
        const val DEFAULT_DISPOSITION = "Select One Option"
        const val mErrorText = "Please provide valid input for this field"
        const val DISPOSITION = 1
    }
}
