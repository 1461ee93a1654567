/*
 * Base fragment for bill-payment service screens: it inflates one shared layout, binds its views,
 * and fills the header, title, icon and search hint from abstract hooks that each subclass
 * implements. The BBPSViewModel is scoped to the activity, so the fragment shares operator,
 * service-type and search-bar state with other screens in that activity. onViewCreated wires two
 * observers, one for the operator list and one for recent transactions, and asks for the recent
 * list. onResume shows a blocking progress dialog and calls the subclass's getOperators. The
 * observers then render results, show an error bottom sheet, or keep the progress dialog up.
 * Tapping a recent item opens one of two destinations, chosen by whether that operator supports
 * fetching a bill.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.adapters.BBPSRecentTransactionsAdapter
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton
import com.lorvinor.olamoneyrest.database.OlaMoneyDB
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils
import java.lang.ref.WeakReference

abstract class UtilityBBSFragment : Fragment(), View.OnClickListener {
    var mView: View? = null
    lateinit var mViewModel: BBPSViewModel
    fun setFastTagVisiblity() {
        if (showFastTagText()) {
            mFindFastTag.visibility = View.VISIBLE
        } else mFindFastTag.visibility = View.GONE
    }

    lateinit var rvRecyclerView: RecyclerView
    /**
     * One progress dialog is reused across loads. It is closed by setOperators, by
     * setRecentTransactions and by the error branches of both observers.
     */
    private var mProgressAlertDialog: AlertDialog? = null
    lateinit var mOMSessionInfo: OMSessionInfo
    private var db: OlaMoneyDB? = null
    lateinit var mHeader: AppCompatTextView
    lateinit var mTitle: AppCompatTextView
    lateinit var mSearchOperator: AppCompatEditText
    lateinit var mOperatorRecyclerView: RecyclerView
    lateinit var mToolbar: Toolbar
    lateinit var mBBPSLogo: AppCompatImageView
    lateinit var mIcon: AppCompatImageView
    lateinit var mTVRecentlyPaid: TextView
    lateinit var mNothingToShowLayout: View
    lateinit var mLinearLayoutRecentlyPaid: LinearLayout
    lateinit var mFindFastTag: AppCompatTextView



    /**
     * Every lateinit view field is bound inside the apply block below. Any other member that
     * touches those views must therefore run after this method.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_utility_bbps, container, false)
        // Scoping the view model to requireActivity() means every fragment in the same activity
        // receives the same instance and the same LiveData.
        mViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
        mOMSessionInfo = OMSessionInfo.getInstance()

        mView?.apply {
            mHeader = findViewById(R.id.utility_bbps_header)
            mTitle = findViewById(R.id.utility_bbps_title)
            mIcon = findViewById(R.id.utility_bbps_icon)
            mTVRecentlyPaid = findViewById(R.id.tv_recently_paid)
            val tvPayANewBill = findViewById<TextView>(R.id.tv_pay_a_new_bill)
            // The pay-a-new-bill label stays hidden on these screens whatever the service.
            tvPayANewBill.visibility = View.GONE
            mLinearLayoutRecentlyPaid = findViewById(R.id.LinearLayoutRecentlyPaid)
            rvRecyclerView = findViewById(R.id.rv_recent_transactions)
            mSearchOperator = findViewById(R.id.utility_bbps_search)
            mOperatorRecyclerView = findViewById(R.id.utility_bbps_merch_list)
            mToolbar = findViewById(R.id.utility_bbps_toolbar)
            mBBPSLogo = findViewById(R.id.bbps_image)
            mNothingToShowLayout = findViewById(R.id.nothing_to_show_layout)
            mFindFastTag = findViewById(R.id.find_operator_bbps)
        }

        mToolbar.setNavigationOnClickListener(this)
        mSearchOperator.setOnClickListener(this)
        mToolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        mFindFastTag.visibility = View.GONE
        setFastTagVisiblity()
        mFindFastTag.setOnClickListener(this)
        mHeader.text = getHeader()
        mTitle.text = getTitle()
        // This must follow the view binding and the view-model assignment above, because it writes
        // the hint both into mSearchOperator and into the view model.
        setSearchOperatorTypeHint()
        mIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), getDrawableAddress()))
        db = OMSessionInfo.getInstance().databaseInstance
        var divider = DividerItemDecoration(mOperatorRecyclerView.context, DividerItemDecoration.VERTICAL)
        mOperatorRecyclerView.addItemDecoration(divider)
        return mView
    }

    /**
     * The hint is derived from the title. For "Select your operator", the case-insensitive replace
     * turns every "select" into "Search", giving "Search your operator". For "Electricity Board",
     * the else branch gives "Search your Electricity Board". If the title is null, apply is
     * skipped and neither the hint nor the view-model fields change. The title and hint are copied
     * into the view model for the search-bar screen.
     */
    private fun setSearchOperatorTypeHint() {
        getTitle()?.apply {
            if (contains("select", true)) {
                mSearchOperator.hint = replace("select", "Search", true)
            } else mSearchOperator.hint = "Search your $this"
            mViewModel.mSearchBarScreenHeader = this
            mViewModel.mSearchBarHint = mSearchOperator.hint as String
        }
    }

    abstract fun getHeader(): String
    abstract fun getServiceType(): String
    abstract fun getTitle(): String?
    abstract fun getOperatorListIdentifier(): String?
    abstract fun getDrawableAddress(): Int
    abstract fun getOperators()
    abstract fun showFastTagText(): Boolean
    abstract fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Operator results are delivered to mOperatorListObserver, which drives the operator list,
        // the empty layout and the progress dialog.
        mViewModel.mOperators.observe(this, mOperatorListObserver)
        mViewModel.mRecentTransactions.observe(viewLifecycleOwner, mRecentlyTransactionListObserver)
        // Recent transactions are requested only when mServiceType is set and maps to a plan type.
        // If either step yields null, no request is made and the recently-paid section keeps its
        // layout default. At most MAX_RECENT_LIST_SIZE items are asked for.
        mViewModel.mServiceType?.let {
            RechargeTypeEnum.getTypeOfPlanForRechargeTypeEnum(it)?.apply {
                mViewModel.fetchRecentTransactions(this.toString(), MAX_RECENT_LIST_SIZE)
            }

        }

    }

    /**
     * On each resume the keyboard is hidden, then the blocking dialog is shown, and only then is
     * getOperators called. That order leaves the dialog up until an observer branch or
     * setOperators dismisses it.
     */
    override fun onResume() {
        super.onResume()
        Utils.hideKeyboard(activity as Activity?)
        showProgressDialog(null)
        getOperators()
    }

    /**
     * Any dialog already showing is dismissed and dropped, and a new one is built. A null or empty
     * message falls back to the please_wait string. The dialog cannot be cancelled by back or an
     * outside touch. The isAdded check comes before requireContext, which would throw on a
     * detached fragment.
     */
    protected open fun showProgressDialog(message: String?) {
        mNothingToShowLayout.visibility = View.GONE
        if (!isAdded) return
        if (mProgressAlertDialog != null && mProgressAlertDialog?.isShowing == true) {
            mProgressAlertDialog?.dismiss()
            mProgressAlertDialog = null
        }
        if (mProgressAlertDialog == null) mProgressAlertDialog = LollipopAlertDialog.showProgressDialogWithMessage(requireContext(),
            if (TextUtils.isEmpty(message)) getString(R.string.please_wait) else message)
        mProgressAlertDialog?.show()
        mProgressAlertDialog?.setCancelable(false)
        mProgressAlertDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * If the fragment is detached or the list is null, the screen is left as it is. An empty list
     * shows the nothing-to-show layout. A non-empty list gets a new vertical layout manager and
     * adapter on every call. The progress dialog is dismissed in every case. The subclass callback
     * reaches the adapter only through a WeakReference.
     */
    private fun setOperators(operators: List<Operator?>?) {
        val activity = activity
        if (activity != null && operators != null) {
            if (operators.isNotEmpty()) {
                mNothingToShowLayout.visibility = View.GONE
                mOperatorRecyclerView.setLayoutManager(LinearLayoutManager(activity,
                    RecyclerView.VERTICAL, false))
                mOperatorRecyclerView.setAdapter(OperatorAdapter(activity, operators as List<Operator>,
                    RechargeTypeEnum.getIconForService(mViewModel.mServiceType), WeakReference(getOperatorSelectionCallback())))
            } else {
                mNothingToShowLayout.visibility = View.VISIBLE
            }
        }
        mProgressAlertDialog?.dismiss()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.utility_bbps_search -> {
                // Navigation to the search screen is left to the view model, which receives the
                // action id.
                mViewModel.launchScreen(R.id.action_search_bar_clicked)
                EventTagger.tagBBPSServiceEvent("bbps_operator_list_screen_search_option_clicked", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)
            }
            R.id.find_operator_bbps -> {
                EventTagger.tagBBPSServiceEvent("bbps_fasTag_where_to_find_clicked", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)
                // The fast-tag sheet cannot be cancelled, so the button inside it is the only way
                // to close it. Analytics events are tagged both before and after the sheet is
                // shown.
                val dialog = BottomSheetDialog(requireContext(), R.style.OMBottomSheetDialog)
                val view = layoutInflater.inflate(R.layout.find_on_bill_dialog, null)
                view.findViewById<ProgressButton>(R.id.proceed_pay_button).setOnClickListener { dialog.dismiss() }
                dialog.setCancelable(false)
                dialog.setContentView(view)
                dialog.show()
                EventTagger.tagBBPSServiceEvent("bbps_fasTag_where_to_find_screen_launch", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)
            }
        }
    }

    /**
     * At most one error sheet is kept. Any showing sheet is dismissed before a new one replaces
     * this reference.
     */
    private var mErrorDialog: BottomSheetDialog? = null
    private fun showGenericError(header: String?, message: String?) {
        if (mErrorDialog != null && mErrorDialog?.isShowing == true) mErrorDialog?.dismiss()
        // A null or empty header becomes "Error Occured". If no sheet view can be built, the
        // method returns without showing anything.
        val errorView = CommonUtils.getInterventionSheetView(requireContext(),
            BottomSheetViewBuilder().setImageResource(R.drawable.om_error)
                .setHeader(if (TextUtils.isEmpty(header)) "Error Occured" else header)
                .setMessage(message).setButton(getString(R.string.got_it),
                    true)) ?: return
        val errorAction = errorView.findViewById<ProgressButton>(R.id.cta_btn_green)
        mErrorDialog = CommonUtils.showAsBottomSheet(requireContext(), errorView, errorAction, { mErrorDialog?.dismiss() }, null)
        mErrorDialog?.setCancelable(false)
        mErrorDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * The content taken from the event can be null. A null value, or any status that is neither
     * Success nor Error, falls into the else branch, which hides the list and shows the progress
     * dialog.
     */
    private val mOperatorListObserver = Observer<OneTimeEvent<NetworkStatus<List<Operator>>>> { listOneTimeEvent ->
        val content = listOneTimeEvent.contentIfNotHandled
        when {
            content is NetworkStatus.Success -> {
                mOperatorRecyclerView.visibility = View.VISIBLE
                setOperators((content as NetworkStatus.Success<List<Operator?>?>).body)
            }

            content is NetworkStatus.Error -> {
                // Both the Error and the else branches act only while OlaClient.getRefreshCount()
                // is below 3. At 3 or more those states change nothing on screen, so an open
                // progress dialog stays open.
                if (OlaClient.getRefreshCount() < 3) {
                    EventTagger.tagBBPSError("bbps_selected_service_operator_screen_error",
                        mViewModel.mServiceType,
                        content.error?.message,
                        context, OlaMoneyActivity.TAG)
                    showGenericError("Some Error Occured", "We cant Load Operators at this moment")
                    mProgressAlertDialog?.dismiss()
                    mNothingToShowLayout.visibility = View.VISIBLE
                }
            }
            else -> {
                if (OlaClient.getRefreshCount() < 3) {
                    showProgressDialog(null)
                    mOperatorRecyclerView.visibility = View.GONE
                    mNothingToShowLayout.visibility = View.GONE
                }
            }

        }
    }
    /**
     * This observer mirrors the operator observer for recent transactions. The default error text
     * is the msg_error_recently_paid_list string, replaced by the error's own message whenever an
     * error object is present.
     */
    private val mRecentlyTransactionListObserver = Observer<OneTimeEvent<NetworkStatus<List<Operator>>>> { listOneTimeEvent ->
        val content = listOneTimeEvent.contentIfNotHandled
        when {
            content is NetworkStatus.Success -> {
                setRecentTransactions((content as NetworkStatus.Success<List<Operator?>?>).body)
            }

            // The refresh-count test is part of the Error condition here. With a count of 3, an
            // Error skips this branch, then fails the same test in else, so nothing happens.
            content is NetworkStatus.Error && OlaClient.getRefreshCount() < 3 -> {
                var message = getString(R.string.msg_error_recently_paid_list)
                content.error?.let {
                    message = it.message
                }
                showGenericError("Error", message)
                mProgressAlertDialog?.dismiss()
            }
            else -> {
                if (OlaClient.getRefreshCount() < 3) {
                    showProgressDialog(null)
                }
            }

        }
    }

    /**
     * Recent items are shown as a horizontal strip. An empty list hides the whole recently-paid
     * section. A null list or a detached fragment leaves the section untouched, but the progress
     * dialog is dismissed in every case.
     */
    private fun setRecentTransactions(operators: List<Operator?>?) {
        val activity = activity
        if (activity != null && operators != null) {
            if (operators.isNotEmpty()) {
                mLinearLayoutRecentlyPaid.visibility = View.VISIBLE
                rvRecyclerView.setLayoutManager(LinearLayoutManager(context,
                    RecyclerView.HORIZONTAL, false))
                // The illustration comes from the service type, or from the placeholder when no
                // service type is set.
                val illustrationIcon: Int = mViewModel.mServiceType?.mIllustrationIconId ?: R.drawable.ic_insurance_place_holder_small
                val adapter = BBPSRecentTransactionsAdapter(activity, operators as List<Operator>, mRecentItemClicked, illustrationIcon)
                rvRecyclerView.setAdapter(adapter)
            } else {
                mLinearLayoutRecentlyPaid.visibility = View.GONE
            }
        }
        mProgressAlertDialog?.dismiss()
    }


    /**
     * The tapped operator is stored in the shared view model before navigation, even when it is
     * null. A null operator then navigates nowhere. Operators without bill fetch go to
     * OperatorInputFragment, and those with it go to BillDetailFragment.
     */
    private val mRecentItemClicked: BBPSRecentTransactionsAdapter.ItemClickInterface = object : BBPSRecentTransactionsAdapter.ItemClickInterface {
        override fun viewClicked(view: View?, omTransaction: Operator?) {
            mViewModel.setOperatorFromRecentTransaction(omTransaction)
            if (omTransaction != null) {
                if (!omTransaction.supportsFetchBill())
                    findNavController().navigate(R.id.OperatorInputFragment) else
                    findNavController().navigate(R.id.BillDetailFragment)
            }
        }
    }

    companion object {
        /** Identifiers  */
        val TAG: String = UtilityBBSFragment::class.java.simpleName
        /**
         * This is the count passed to fetchRecentTransactions in onViewCreated, capping the
         * recent-transaction request at 3 items.
         */
        val MAX_RECENT_LIST_SIZE = 3
    }
}
