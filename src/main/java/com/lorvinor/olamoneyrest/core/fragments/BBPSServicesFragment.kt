/*
 * Shows the bill-payment landing screen: a grid of payable services, a horizontal row of recently
 * paid billers, and an optional offer banner. onCreateView binds the views, routes toolbar and
 * system back presses through handleBackPress, and fills the grid either from the session's
 * enabled services or from a user-config request. onViewCreated observes the activity-scoped
 * BBPSViewModel and asks it for recent transactions; the observer then drives the progress dialog,
 * the error sheet and the recent list. Grid taps are handed to mBlocker, whose unBlocked override
 * tags analytics events and starts BBPSActivity with a recharge type and service key. onResume may
 * start a biometric prompt and sets the shared IsComingFromBG flag.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.adapters.BBPSRecentTransactionsAdapter
import com.lorvinor.olamoneyrest.core.adapters.BBPSServiceAdapter
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BlockDetail
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.OlaResponse
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker
import com.lorvinor.olamoneyrest.utils.BiometricCallback
import com.lorvinor.olamoneyrest.utils.BiometricHelper
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils

import java.io.Serializable

/**
 * Implements BiometricCallback so that this fragment can be passed to BiometricHelper in onResume
 * as the receiver of authentication results.
 */
class BBPSServicesFragment : BaseOMFragment(),BiometricCallback {

    /**
     * Every lateinit view field below is assigned in onCreateView. Reading one before that method
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var mToolbar: Toolbar
    lateinit var mTVRecentlyPaid: TextView
    lateinit var rvRecyclerView: RecyclerView
    lateinit var mView: View
    lateinit var mGridView: GridView
    lateinit var mViewModel: BBPSViewModel
    lateinit var mNothingToShow: View
    lateinit var mLinearLayoutRecentlyPaid: LinearLayout
    /**
     * Holds a single progress dialog. showProgressDialog either reuses it or replaces it, and
     * setRecentTransactions and the error branch of the observer dismiss it.
     */
    private var mProgressAlertDialog: AlertDialog? = null
    /**
     * Holds the error bottom sheet currently shown, so that showGenericError can dismiss the old
     * sheet before showing a new one and the sheet's button can close it.
     */
    private var mErrorDialog: BottomSheetDialog? = null
    lateinit var mBBPSLogo: AppCompatImageView
    lateinit var moffertv: TextView
    lateinit var mOfferLayout: RelativeLayout
    lateinit var mtext:String
    private var mstr : String?=null
    private var mUserConfigDetail: UserConfigResponse.BbpsOffer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view returned by super is ignored. The fragment returns its own inflated layout
        // instead.
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_bbps_services, container, false)
        // The view model is scoped to the host activity, not to this fragment. Its LiveData and
        // any fetched data are therefore shared with other fragments of the same activity and
        // survive this fragment being recreated.
        mViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
        // The shared static flag is reset each time the view is built. onResume sets it to true
        // again only when it is about to start the biometric prompt.
        IsComingFromBG = false
        mToolbar = mView.findViewById(R.id.toolbar)
        mBBPSLogo = mView.findViewById(R.id.bbps_image)
        mTVRecentlyPaid = mView.findViewById(R.id.tv_recently_paid)
        // The tv_recently_paid header shows the pay_another_bill string resource. The
        // tv_pay_a_new_bill view below is forced visible with a fixed "All Services" label.
        mTVRecentlyPaid.text = getString(R.string.pay_another_bill)
        mView.findViewById<TextView>(
            R.id.tv_pay_a_new_bill
        ).apply {
            text = "All Services"
            visibility = View.VISIBLE
        }
        mLinearLayoutRecentlyPaid = mView.findViewById(R.id.LinearLayoutRecentlyPaid)
        rvRecyclerView = mView.findViewById(R.id.rv_recent_transactions)
        mGridView = mView.findViewById(R.id.bbps_service_container)
        mNothingToShow = mView.findViewById(R.id.nothing_to_show_text)
        moffertv= mView.findViewById(R.id.landingpage_tv)
        mOfferLayout=mView.findViewById(R.id.offer_layout)
        // The toolbar's navigation icon and the system back button both go through
        // handleBackPress, so both log the same event and follow the same pop-or-finish rule.
        mToolbar.setNavigationOnClickListener {
            handleBackPress()

        }
        // The callback is enabled from creation and tied to viewLifecycleOwner. It is removed when
        // this view is destroyed, so it does not intercept back presses for other screens
        // afterwards.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                }
            }
        )

        mBBPSLogo.setImageDrawable(resources.getDrawable(R.drawable.bbps))

        // The grid is filled before the offer text is set and before the recent-transaction fetch
        // starts in onViewCreated. The fetch does not depend on the grid.
        setServices()
        setBbpsOfferText()

        Utils.adjustPaddingsToInsets(mView, 2, true)
        // A launch event is tagged every time the view is created, including when the fragment
        // returns from the back stack and its view is rebuilt.
        EventTagger.tagBBPSBillPaymentPagerViewLaunch(context, OlaMoneyActivity.TAG)
        return mView
    }


    /**
     * The back-press event is logged before navigating away so that it is recorded in both
     * branches.
     */
    private fun handleBackPress() {
        EventTagger.tagBBPSBillPaymentPagerLaunchBack(context, OlaMoneyActivity.TAG)
        // If this fragment sits on top of earlier back-stack entries, only the top entry is
        // popped. When the stack is empty there is nothing to return to inside the activity, so
        // the whole host activity is finished.
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * The banner depends only on the session's cashBackOffer. When that object or its
     * bbpsLandingOfferText is null, the whole offer layout is hidden.
     */
    private  fun setBbpsOfferText(){
        var cashBackOffer = OMSessionInfo.getInstance().cashBackOffer
        // An empty string counts as present here. The layout is then shown with blank text,
        // because only null hides it.
        if(cashBackOffer?.bbpsLandingOfferText != null){
            mOfferLayout.visibility=View.VISIBLE
            moffertv.text = cashBackOffer?.bbpsLandingOfferText
        }
        else{
            mOfferLayout.visibility=View.GONE
        }

    }


    /**
     * Observation and the fetch are started here, once the view exists. The observer must be
     * attached to viewLifecycleOwner, which is only valid between onCreateView and onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the owner is viewLifecycleOwner, the observer is removed automatically when the
        // view is destroyed, and a rebuilt view registers a fresh observation.
        mViewModel.mRecentTransactions.observe(
            viewLifecycleOwner,
            mRecentlyTransactionListObserver
        )
        // Recent transactions are requested again on every view creation, with the "ALL" service
        // filter and a limit of 5 from the companion constants.
        mViewModel.fetchRecentTransactions(
            RECENT_TRANSACTION_ALL_SERVICES,
            RECENT_TRANSACTION_MAX_LIST_SIZE
        )
    }

    /**
     * Tapping a recent biller reopens BBPSActivity with that Operator as the
     * "bbps_recent_transaction" extra. No recharge_type or bbps key is set on this path.
     */
    private val mRecentItemClicked = object : BBPSRecentTransactionsAdapter.ItemClickInterface {
        override fun viewClicked(view: View?, operator: Operator?) {
            // The cast selects the Parcelable overload of putExtra. CLEAR_TOP combined with
            // SINGLE_TOP means that if BBPSActivity is already in the task, the activities above
            // it are cleared and that instance receives the intent in onNewIntent instead of a new
            // instance being created.
            startActivity(
                Intent(
                    requireActivity(),
                    BBPSActivity::class.java
                ).putExtra("bbps_recent_transaction", operator as Parcelable?).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            )
        }
    }

    /**
     * The method is called from the observer on a Success status, and it ends by dismissing any
     * progress dialog. The dismissal runs even when the activity is gone or the list is null.
     */
    private fun setRecentTransactions(operators: List<Operator>?) {
        // When the fragment is detached, activity is null. The list is then left untouched, but
        // the dialog is still dismissed below.
        activity?.let {
            // A null list changes nothing, so the section keeps its previous visibility. An empty
            // list hides the "recently paid" section. A non-empty list shows it with a new
            // adapter.
            operators?.let { listData ->
                if (listData.isNotEmpty()) {
                    mLinearLayoutRecentlyPaid.visibility = View.VISIBLE
                    // A new horizontal layout manager and a new adapter are built on each call, so
                    // each Success replaces the previous list completely instead of appending to
                    // it.
                    rvRecyclerView.layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    rvRecyclerView.adapter = BBPSRecentTransactionsAdapter(
                        it,
                        listData,
                        mRecentItemClicked,
                        R.drawable.ic_insurance_place_holder_small
                    )
                } else {
                    mLinearLayoutRecentlyPaid.visibility = View.GONE
                }
            }
        }
        // Dismissing here closes the dialog that the observer's else branch may have opened while
        // the request was in flight.
        mProgressAlertDialog?.dismiss()
    }

    /**
     * Grid data comes from the session first. The network is used only as a fallback when the
     * session list is null or empty and the deeplink flag is set.
     */
    private fun setServices(){
        val services = OMSessionInfo.getInstance().enabledServices
        // When services are missing and no deeplink flag is set, nothing is requested and the grid
        // stays empty. mNothingToShow is not shown on this path.
        if (services == null || services.isEmpty()) {
            // The flag is cleared before the request is made. A later call with still-empty
            // services therefore does not repeat the config request unless something sets the flag
            // again.
            if (mOMSessionInfo.ifDeeplinkPresent) {
                mOMSessionInfo.setDeeplinkPath(false)
                OlaClient.getInstance(activity).getUserConfigApi(activity, mConfigCallBack)
            }
        } else {
            // The deeplink flag is also consumed when services are present, so it is cleared in
            // both branches whenever it was set.
            if (mOMSessionInfo.ifDeeplinkPresent) mOMSessionInfo.setDeeplinkPath(false)
            // mBlocker goes to the adapter together with the service list. The touch listener
            // below returns true only for ACTION_MOVE, which consumes drags so the grid cannot
            // scroll, while down and up events still reach the tiles as taps.
            mGridView.adapter = BBPSServiceAdapter(services, layoutInflater, mBlocker)
            // disable scrolling gridview
            mGridView.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }

        }

    }

    /**
     * Handles the user-config request made by setServices. On success it builds the same adapter
     * and no-scroll listener that setServices would build from session data.
     */
    private val mConfigCallBack: OlaMoneyCallback = object : OlaMoneyCallback {
        override fun onSuccess(response: OlaResponse) {
            // The response can arrive after the fragment is detached or its view is destroyed. In
            // that case the layoutInflater and grid are not touched.
            if (!isAdded || view == null) return
            if (response.data != null ) {
                // The safe cast yields null when the data is not a UserConfigResponse. Neither
                // that case nor a null enabledServices changes the grid. An empty list still
                // installs an adapter with no tiles.
                var userConfigRes = (response.data) as? UserConfigResponse
                userConfigRes?.enabledServices?.let {
                    mGridView.adapter = BBPSServiceAdapter(it, layoutInflater, mBlocker)
                    // disable scrolling gridview
                    mGridView.setOnTouchListener { _, event ->
                        event.action == MotionEvent.ACTION_MOVE
                    }

                }

            }

        }

        // On failure, the mNothingToShow view is made visible. The grid is left as it was.
        override fun onFailure(response: OlaResponse) {
            mNothingToShow.visibility = View.VISIBLE
        }
    }

    /**
     * The observer reads contentIfNotHandled from the one-time event. Success fills the list.
     * Error shows the error sheet and dismisses the progress dialog, but only while
     * OlaClient.getRefreshCount() is below 3. Any other value, including null, shows the progress
     * dialog under the same count condition.
     */
    private val mRecentlyTransactionListObserver =
        Observer<OneTimeEvent<NetworkStatus<List<Operator>>>> { response ->
            when (val data = response!!.contentIfNotHandled) {
                is NetworkStatus.Success -> setRecentTransactions(data.body)
                is NetworkStatus.Error -> if (OlaClient.getRefreshCount() < 3) {
                    // Error handling is skipped entirely when the refresh count is 3 or more.
                    // showGenericError applies the same threshold again on its own.
                    val errorMsg = getString(R.string.msg_error_recently_paid_list)
                    showGenericError("Error", errorMsg)
                    mProgressAlertDialog?.dismiss()
                }
                else -> if (OlaClient.getRefreshCount() < 3) showProgressDialog(null)
            }

        }

    /**
     * The method returns early when the fragment is not added, because requireContext and
     * getString below need an attached context.
     */
    private fun showProgressDialog(message: String?) {
        if (!isAdded) return
        // A dialog that is already showing is dismissed and discarded so that a fresh one is built
        // with the new message. A dialog that exists but is hidden is reused as it is, keeping its
        // old message.
        if (mProgressAlertDialog?.isShowing == true) {
            mProgressAlertDialog?.dismiss()
            mProgressAlertDialog = null
        }
        // A null or empty message falls back to the please_wait string. For example, the
        // observer's else branch passes null, so the dialog shows that string.
        if (mProgressAlertDialog == null) {
            mProgressAlertDialog = LollipopAlertDialog.showProgressDialogWithMessage(
                requireContext(), if (TextUtils.isEmpty(
                        message
                    )
                ) getString(R.string.please_wait) else message
            )
        }
        // The dialog cannot be cancelled by back or by an outside tap. It closes only through
        // dismiss calls elsewhere in this class.
        mProgressAlertDialog?.apply {
            show()
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Builds an intervention bottom sheet with an error image, a header, the message and one "got
     * it" button, and shows it as a non-cancellable sheet.
     */
    private fun showGenericError(header: String?, message: String?) {
        // The sheet is suppressed entirely once OlaClient.getRefreshCount() reaches 3.
        if (OlaClient.getRefreshCount() >= 3) return
        // Any sheet that is still showing is dismissed first, so at most one error sheet is on
        // screen. Its reference is then overwritten below.
        if (mErrorDialog?.isShowing == true) mErrorDialog?.dismiss()

        // A null or empty header becomes "Error". When CommonUtils cannot build the view and
        // returns null, the method returns without showing anything.
        val interventionView = CommonUtils.getInterventionSheetView(
            requireContext(),
            BottomSheetViewBuilder()
                .setImageResource(R.drawable.om_error)
                .setHeader(if (TextUtils.isEmpty(header)) "Error" else header)
                .setMessage(message)
                .setButton(getString(R.string.got_it), true)
        ) ?: return

        // The view's cta_btn_green button is wired to dismiss mErrorDialog. Because cancel and
        // outside-touch are both disabled below, that button is the only way the user can close
        // the sheet.
        mErrorDialog = CommonUtils.showAsBottomSheet(
            requireContext(),
            interventionView,
            interventionView.findViewById(R.id.cta_btn_green),
            { mErrorDialog?.dismiss() },
            null
        )
        // These calls run on whatever showAsBottomSheet returned. They are skipped if it returned
        // null.
        mErrorDialog?.setCancelable(false)
        mErrorDialog?.setCanceledOnTouchOutside(false)
    }


    /**
     * The blocker instance is shared by the grid adapters built in setServices and in
     * mConfigCallBack. It is public and initialised at construction time, so it already exists
     * when onCreateView uses it.
     */
    val mBlocker: AbstractActionBlocker = object : AbstractActionBlocker() {
        override fun onClick(v: View?) {
            // Each tile id is mapped to a service key that is passed to isBlocked. Views with
            // unlisted ids, and a null view, fall into the empty else branch and do nothing.
            when (v?.id) {
                R.id.feature_mobile_bill -> {
                    isBlocked("service", "mobile_postpaid")
                }
                R.id.feature_dth -> {
                    isBlocked("service", "dth")
                }
                R.id.feature_electricity -> {
                    isBlocked("service", "electricity")
                }
                R.id.feature_mobile_prepaid -> {
                    isBlocked("service", "mobile_prepaid")
                }
                R.id.feature_gas -> {
                    isBlocked("service", "gas")
                }
                R.id.feature_broadband -> {
                    isBlocked("service", "broadband")
                }
                R.id.feature_landline -> {
                    isBlocked("service", "landline")
                }
                R.id.feature_water -> {
                    isBlocked("service", "water")
                }
                R.id.feature_cable_tv -> {
                    isBlocked("service", "cable_tv")
                }
                R.id.feature_credit_card -> {
                    isBlocked("service", "credit_card")
                }
                R.id.feature_education_fees -> {
                    isBlocked("service", "education_fees")
                }
                R.id.feature_fastag -> {
                    isBlocked("service", "fastag")
                }
                R.id.feature_health_insurance -> {
                    isBlocked("service", "health_insurance")
                }
                R.id.feature_life_insurance -> {
                    isBlocked("service", "life_insurance")
                }
                R.id.feature_loan -> {
                    isBlocked("service", "loan_repayment")
                }
                R.id.feature_lpg -> {
                    isBlocked("service", "lpg_gas")
                }
                R.id.feature_municipal_tax -> {
                    isBlocked("service", "municipal_taxes")
                }
                R.id.feature_municipal_service -> {
                    isBlocked("service", "municipal_services")
                }
                R.id.feature_subscription -> {
                    isBlocked("service", "subscription")
                }
                R.id.feature_insurance -> {
                    isBlocked("service", "insurance")
                }
                R.id.feature_hospital -> {
                    isBlocked("service", "hospital")
                }
                else -> {
                }
            }
        }

        // If the block detail or its action is null, nothing happens. Otherwise a KYC web view
        // activity is started with the host activity, this fragment, the action, the detail's attr
        // and the code 303.
        override fun block(blockDetail: BlockDetail?) {
            blockDetail?.let {
                it.action?.let { action ->
                    Utils.startKYCWebViewActivity(
                        activity as Activity?, this@BBPSServicesFragment, action,
                        it.attr, 303
                    )

                }
            }
        }

        // Every service key that onClick sends to isBlocked has a matching branch here. Adding a
        // service therefore needs a new tile id in onClick and a new branch here, both using the
        // same key.
        override fun unBlocked(status: Boolean, action: String?) {
            // requireActivity and startActivity need an attached fragment, so a call that arrives
            // after detachment is dropped.
            if (!isAdded) return
            // A false status or a null action does nothing. Unknown action keys fall into the
            // empty else branch.
            if (status && action != null) {
                // Most branches follow the same order: tag service_selected, tag
                // fetch_billers_available_for_bbps, start BBPSActivity with a recharge_type enum
                // and a bbps key, then tag operator_screen_launch. The enum and the key must agree
                // for each service.
                when (action) {
                    "mobile_postpaid" -> { EventTagger.tagBBPSServiceEvent(
                        "bbps_service_selected", RechargeTypeEnum.TYPE_MOBILE_BILL,
                        context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_MOBILE_BILL,
                            context, OlaMoneyActivity.TAG
                        )
                        // The enum is cast to Serializable to pick that putExtra overload. The
                        // same CLEAR_TOP and SINGLE_TOP flags as the recent-item path let an
                        // existing BBPSActivity in the task receive the new service selection.
                        startActivity(
                            Intent(
                                requireActivity(),
                                BBPSActivity::class.java
                            )
                                .putExtra(
                                    "recharge_type",
                                    RechargeTypeEnum.TYPE_MOBILE_BILL as Serializable
                                )
                                .putExtra("bbps", "mobile_postpaid")
                                .setFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                )
                        )
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch",
                            RechargeTypeEnum.TYPE_MOBILE_BILL,
                            context, OlaMoneyActivity.TAG
                        )
                    }
                    "dth" ->{
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_service_selected", RechargeTypeEnum.TYPE_DTH,
                        context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_DTH,
                        context, OlaMoneyActivity.TAG)
                        startActivity(
                        Intent(requireActivity(), BBPSActivity::class.java)
                            .putExtra("recharge_type", RechargeTypeEnum.TYPE_DTH as Serializable)
                            .putExtra("bbps", "dth")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        )
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch",RechargeTypeEnum.TYPE_DTH,
                            context, OlaMoneyActivity.TAG)
                    }
                    "electricity" ->
                    {
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_service_selected",RechargeTypeEnum.TYPE_ELECTRICITY,
                        context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_fetch_billers_available_for_bbps",RechargeTypeEnum.TYPE_ELECTRICITY,
                        context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                            .putExtra("recharge_type", RechargeTypeEnum.TYPE_ELECTRICITY as Serializable)
                            .putExtra("bbps", "electricity")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent("bbps_selected_service_operator_screen_launch",
                            RechargeTypeEnum.TYPE_ELECTRICITY,
                            context, OlaMoneyActivity.TAG)
                    }
                    "mobile_prepaid" ->
                    {
                        // The mobile_prepaid branch only starts the activity with TYPE_PREPAID. It
                        // makes no EventTagger calls, unlike the other branches.
                        startActivity(
                        Intent(requireActivity(), BBPSActivity::class.java)
                            .putExtra("recharge_type", RechargeTypeEnum.TYPE_PREPAID as Serializable)
                            .putExtra("bbps", "mobile_prepaid")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    )
                        }
                    "gas" -> {
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_service_selected", RechargeTypeEnum.TYPE_GAS,
                        context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_GAS,
                        context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                            .putExtra("recharge_type", RechargeTypeEnum.TYPE_GAS as Serializable)
                            .putExtra("bbps", "gas")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch", RechargeTypeEnum.TYPE_GAS,
                            context, OlaMoneyActivity.TAG)
                    }
                    "broadband" ->{
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected",RechargeTypeEnum.TYPE_BROADBAND,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps",RechargeTypeEnum.TYPE_BROADBAND,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type",RechargeTypeEnum.TYPE_BROADBAND as Serializable)
                                .putExtra("bbps", "broadband")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent("bbps_selected_service_operator_screen_launch",
                            RechargeTypeEnum.TYPE_BROADBAND,
                            context, OlaMoneyActivity.TAG)
                        }
                    "landline" -> {
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_service_selected", RechargeTypeEnum.TYPE_LANDLINE,
                        context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_LANDLINE,
                        context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                            .putExtra("recharge_type", RechargeTypeEnum.TYPE_LANDLINE as Serializable)
                            .putExtra("bbps", "landline")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch", RechargeTypeEnum.TYPE_LANDLINE,
                            context, OlaMoneyActivity.TAG)
                    }
                    "municipal_services" ->{
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected",RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps",RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type",RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE as Serializable)
                                .putExtra("bbps","municipal_services")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent("bbps_selected_service_operator_screen_launch",
                            RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE,
                            context, OlaMoneyActivity.TAG)
                    }
                    "subscription" -> {
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected", RechargeTypeEnum.TYPE_SUBSCRIPTION,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_SUBSCRIPTION,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type",RechargeTypeEnum.TYPE_SUBSCRIPTION as Serializable)
                                .putExtra("bbps","subscription")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent("bbps_selected_service_operator_screen_launch",
                            RechargeTypeEnum.TYPE_SUBSCRIPTION,
                            context, OlaMoneyActivity.TAG)
                    }
                    "fastag" -> {
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_service_selected", RechargeTypeEnum.TYPE_FASTAG,
                        context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_FASTAG,
                        context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                            .putExtra("recharge_type", RechargeTypeEnum.TYPE_FASTAG as Serializable)
                            .putExtra("bbps", "fastag")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch", RechargeTypeEnum.TYPE_FASTAG,
                            context, OlaMoneyActivity.TAG)

                    }
                    "cable_tv" ->{
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected",RechargeTypeEnum.TYPE_CABLETV,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps",RechargeTypeEnum.TYPE_CABLETV,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type",RechargeTypeEnum.TYPE_CABLETV as Serializable)
                                .putExtra("bbps", "cable_tv")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch",RechargeTypeEnum.TYPE_CABLETV,
                            context, OlaMoneyActivity.TAG)
                    }
                    "credit_card" -> {
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_service_selected", RechargeTypeEnum.TYPE_CREDIT_CARD,
                        context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_CREDIT_CARD,
                        context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                            .putExtra("recharge_type", RechargeTypeEnum.TYPE_CREDIT_CARD as Serializable)
                            .putExtra("bbps", "credit_card")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch", RechargeTypeEnum.TYPE_CREDIT_CARD,
                            context, OlaMoneyActivity.TAG)
                    }
                    "education_fees" ->{
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected",RechargeTypeEnum.TYPE_EDUCATION,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps",RechargeTypeEnum.TYPE_EDUCATION,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type",RechargeTypeEnum.TYPE_EDUCATION as Serializable)
                                .putExtra("bbps", "education_fees")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent("bbps_selected_service_operator_screen_launch",
                            RechargeTypeEnum.TYPE_EDUCATION,
                            context, OlaMoneyActivity.TAG)
                    }
                    "municipal_taxes" -> {
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected", RechargeTypeEnum.TYPE_MUNICIPAL_TAX,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_MUNICIPAL_TAX,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type",RechargeTypeEnum.TYPE_MUNICIPAL_TAX as Serializable)
                                .putExtra("bbps", "municipal_taxes")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch", RechargeTypeEnum.TYPE_MUNICIPAL_TAX,
                            context, OlaMoneyActivity.TAG)
                    }
                    "lpg_gas" ->{
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected", RechargeTypeEnum.TYPE_LPG,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_LPG,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type", RechargeTypeEnum.TYPE_LPG as Serializable)
                                .putExtra("bbps", "lpg_gas")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch", RechargeTypeEnum.TYPE_LPG,
                            context, OlaMoneyActivity.TAG)
                    }

                    "life_insurance" ->{
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected",RechargeTypeEnum.TYPE_LIFE_INSURANCE,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps",RechargeTypeEnum.TYPE_LIFE_INSURANCE,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type",RechargeTypeEnum.TYPE_LIFE_INSURANCE as Serializable)
                                .putExtra("bbps", "life_insurance")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent("bbps_selected_service_operator_screen_launch",
                            RechargeTypeEnum.TYPE_LIFE_INSURANCE,
                            context, OlaMoneyActivity.TAG)
                    }

                    "health_insurance" ->{
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected",RechargeTypeEnum.TYPE_HEALTH_INSURANCE,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps",RechargeTypeEnum.TYPE_HEALTH_INSURANCE,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type",RechargeTypeEnum.TYPE_HEALTH_INSURANCE as Serializable)
                                .putExtra("bbps", "health_insurance")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent("bbps_selected_service_operator_screen_launch",
                            RechargeTypeEnum.TYPE_HEALTH_INSURANCE,
                            context, OlaMoneyActivity.TAG)
                    }
                    "insurance" -> {
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected", RechargeTypeEnum.TYPE_INSURANCE,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_INSURANCE,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type",RechargeTypeEnum.TYPE_INSURANCE as Serializable)
                                .putExtra("bbps", "insurance")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch", RechargeTypeEnum.TYPE_INSURANCE,
                            context, OlaMoneyActivity.TAG)
                    }
                    "loan_repayment" ->{
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_service_selected",RechargeTypeEnum.TYPE_LOAN,
                            context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_fetch_billers_available_for_bbps",RechargeTypeEnum.TYPE_LOAN,
                            context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                                .putExtra("recharge_type",RechargeTypeEnum.TYPE_LOAN as Serializable)
                                .putExtra("bbps", "loan_repayment")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent("bbps_selected_service_operator_screen_launch",
                            RechargeTypeEnum.TYPE_LOAN,
                            context, OlaMoneyActivity.TAG)
                    }
                    "hospital" -> {
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_service_selected", RechargeTypeEnum.TYPE_HOSPITAL,
                        context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_HOSPITAL,
                        context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                            .putExtra("recharge_type", RechargeTypeEnum.TYPE_HOSPITAL as Serializable)
                            .putExtra("bbps", "hospital")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch", RechargeTypeEnum.TYPE_HOSPITAL,
                            context, OlaMoneyActivity.TAG)
                    }
                    "water" -> {
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_service_selected", RechargeTypeEnum.TYPE_WATER,
                        context, OlaMoneyActivity.TAG)
                        EventTagger.tagBBPSServiceEvent(
                        "bbps_fetch_billers_available_for_bbps", RechargeTypeEnum.TYPE_WATER,
                        context, OlaMoneyActivity.TAG)
                        startActivity(
                            Intent(requireActivity(), BBPSActivity::class.java)
                            .putExtra("recharge_type", RechargeTypeEnum.TYPE_WATER as Serializable)
                            .putExtra("bbps", "water")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        EventTagger.tagBBPSServiceEvent(
                            "bbps_selected_service_operator_screen_launch", RechargeTypeEnum.TYPE_WATER,
                            context, OlaMoneyActivity.TAG)
                    }
                    else -> {
                    }
                }
            }
        }
    }
    /**
     * These shared values outlive any single fragment instance. IsComingFromBG is written in
     * onCreateView and onResume and read in onAuthenticationSuccess.
     */
    companion object {
        @JvmField
        var IsComingFromBG = false
        val LOG_TAG = "BBPSServicesFragment"
        /**
         * Passed with RECENT_TRANSACTION_ALL_SERVICES to fetchRecentTransactions in onViewCreated,
         * as the list size and the service filter.
         */
        val RECENT_TRANSACTION_MAX_LIST_SIZE = 5
        val RECENT_TRANSACTION_ALL_SERVICES = "ALL"

    }

    /**
     * The biometric prompt is considered on every resume, including returns from BBPSActivity. It
     * is started only when the session reports both isThisCabsApp and appStatus.
     */
    override fun onResume() {
        super.onResume()
        Log.e("getIntent"," : onresume"+OlaMoneyDashboard.isFromNav)
        Log.e("getIntent","getActivity() instanceof service"+(activity is OlaMoneyActivity))
        // Any exception from the session lookup or the biometric setup is logged and swallowed, so
        // resume continues normally.
        try {
            if (OMSessionInfo.getInstance().isThisCabsApp) {
                if (OMSessionInfo.getInstance().appStatus
                ) {
                    Log.e("olamoney", "getIntent__12ooooo")
                    // The flag is set before the prompt is initialised. onAuthenticationSuccess
                    // therefore logs it as true for prompts started from here.
                    IsComingFromBG = true
                    // This fragment is both the callback passed to the helper's constructor and
                    // the callback passed to initializeBiometricPrompt.
                    val biometricHelper = BiometricHelper(requireActivity(), this)
                    biometricHelper.initializeBiometricPrompt(this)

                }

            }
        } catch (e: Exception) {
            // Only the exception's toString is logged. It is not rethrown.
            Log.e("getIntent", e.toString())
        }
    }

    /**
     * Success only logs the current IsComingFromBG value. The flag is not changed here.
     */
    override fun onAuthenticationSuccess() {
        Log.e("getIntent"," : onAuthenticationSuccess"+IsComingFromBG)
    }

    /**
     * Authentication errors are ignored. Neither errorCode nor errorMessage is used.
     */
    override fun onAuthenticationError(errorCode: Int, errorMessage: CharSequence) {
    }

    /**
     * A failed attempt is ignored. The screen stays as it is.
     */
    override fun onAuthenticationFailed() {
    }

}
