/*
 * Shows a searchable list for a BBPS bill-pay step. Depending on the "list_type" argument, the
 * list holds operators, cities or states, and it is filtered by the text in the search bar.
 * onCreateView binds the views, gets the activity-scoped BBPSViewModel, builds the header from the
 * service type, and fills the list once with an empty query so every entry appears. Each later
 * text change runs setRecyclerViewList again, which filters the view model's data into a new list
 * and installs a new adapter. Row selection is passed to adapters as weak references to handlers
 * held on the hosting BBPSActivity. Analytics events are tagged on launch, on back and on search
 * bar taps.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter
import com.lorvinor.olamoneyrest.core.adapters.TextSearchAdapter
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.utils.EventTagger
import java.lang.ref.WeakReference

/**
 * Implements View.OnClickListener only so that taps on the search bar can be tagged. It registers
 * itself on that one view in onCreateView.
 */
class SearchOperatorFragment : Fragment(), View.OnClickListener {
    lateinit var mViewModel: BBPSViewModel
    /**
     * Raw value of the "bbps" argument, typed Any? because it is read with the untyped Bundle.get.
     * onClick compares it against string keys. A missing or non-matching value means a tap tags no
     * event.
     */
    private var mScreen: Any? = null
    /**
     * Chooses which list setRecyclerViewList builds. It defaults to "operator" when the key is
     * absent, and stays null when there are no arguments at all, in which case no list is ever
     * shown.
     */
    private var listType: String? = null
    lateinit var mToolbar: Toolbar
    lateinit var mView: View
    private lateinit var mOperatorRecyclerView: RecyclerView
    private lateinit var mOperatorTitle: AppCompatTextView
    private lateinit var mSearchBar: AppCompatEditText
    private lateinit var mBBPSLogo: AppCompatImageView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        mScreen = arguments?.get("bbps")
        mView = inflater.inflate(R.layout.fragment_search_operator, container, false)
        // Scoped to requireActivity(), so this fragment shares the same BBPSViewModel instance
        // with the activity and its other fragments. mServiceType, mOperatorList, mStates, mCities
        // and mSearchBarHint are read from it rather than from arguments, so they must be filled
        // before this view is created.
        mViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
        mToolbar = mView.findViewById(R.id.search_bbps_toolbar)
        mOperatorRecyclerView = mView.findViewById(R.id.bbps_merch_list)
        mSearchBar = mView.findViewById(R.id.bbps_merch_search)
        mBBPSLogo = mView.findViewById(R.id.bbps_image)
        mOperatorTitle = mView.findViewById(R.id.bbps_operator_header)
        mSearchBar.hint = mViewModel.mSearchBarHint
        // Runs after mOperatorTitle is bound, because setHeader writes straight into it.
        setHeader()
        // Adds a vertical divider between rows. It is added once per view creation, while adapters
        // are swapped on every keystroke without touching the decoration.
        mOperatorRecyclerView.addItemDecoration(
                DividerItemDecoration(
                        mOperatorRecyclerView.context,
                        DividerItemDecoration.VERTICAL
                )
        )
        // The toolbar back arrow tags two events with the current service type before handing the
        // press to the activity's back dispatcher. The events are tagged even if the activity is
        // already gone, because context may then be null.
        mToolbar.setNavigationOnClickListener {
            EventTagger.tagBBPSServiceEvent(
                    "bbps_selected_service_operator_screen_back_click",
                    mViewModel.mServiceType,
                    context,
                    OlaMoneyActivity.TAG
            )
            EventTagger.tagBBPSServiceEvent(
                    "bbps_search_operator_screen_close_click",
                    mViewModel.mServiceType,
                    context,
                    OlaMoneyActivity.TAG
            )
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        mSearchBar.addTextChangedListener(textChangeHandler)
        mSearchBar.setOnClickListener(this)
        mOperatorRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Must be read before the first setRecyclerViewList call below. Otherwise listType is
        // still null and the when matches nothing.
        listType = arguments?.getString("list_type", "operator")
        // An empty query matches every entry, because contains("") is true for any string, so the
        // full list is shown on open.
        setRecyclerViewList("")
        EventTagger.tagBBPSServiceEvent(
                "bbps_search_operator_screen_launch",
                mViewModel.mServiceType,
                context,
                OlaMoneyActivity.TAG
        )
        return mView
    }

    /**
     * Initialised as a property when the fragment is constructed, so it already exists when
     * onCreateView registers it. Only afterTextChanged does work: it rebuilds the list from the
     * whole current text after each edit.
     */
    private val textChangeHandler = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            setRecyclerViewList(s.toString())
        }
    }

    /**
     * Routes the query by listType. Any value other than the three handled here leaves the current
     * adapter untouched, so typing then changes nothing.
     */
    private fun setRecyclerViewList(searchString: String) {
        when (listType) {
            "operator" -> {
                setMerchantsDetail(searchString)
            }
            "city" -> {
                setCityList(searchString)
            }
            "state" -> {
                setStateList(searchString)
            }
        }
    }

    private fun setHeader() {

        Log.e("operator_ service", "" + mViewModel.mServiceType)
        // The header is "<service label>  <suffix>", with two spaces between the parts. The suffix
        // is the biller, insurar or change_operator string, depending on the branch. For example,
        // TYPE_ELECTRICITY gives the electricity string, two spaces, then the biller string.
        when (mViewModel.mServiceType) {
            RechargeTypeEnum.TYPE_ELECTRICITY -> {
                mOperatorTitle.text = resources.getString(R.string.electricity) + "  " + resources.getString(R.string.biller)
            }
            RechargeTypeEnum.TYPE_GAS -> mOperatorTitle.text = resources.getString(R.string.gas) + "  " + resources.getString(
                    R.string.change_operator
            )
            RechargeTypeEnum.TYPE_BROADBAND -> mOperatorTitle.text =
                    resources.getString(R.string.broadband_billpay_dashboard_name) + "  " + resources.getString(
                            R.string.change_operator
                    )
            RechargeTypeEnum.TYPE_LANDLINE -> mOperatorTitle.text =
                    resources.getString(R.string.landline_billpay_dashboard_name) + "  " + resources.getString(
                            R.string.change_operator
                    )
            RechargeTypeEnum.TYPE_WATER -> mOperatorTitle.text = resources.getString(R.string.water_billpay_dashboard_name) + "  " + resources.getString(
                    R.string.biller
            )
            RechargeTypeEnum.TYPE_INSURANCE -> mOperatorTitle.text = resources.getString(R.string.insurance_header) + "  " + resources.getString(
                    R.string.change_operator
            )
            RechargeTypeEnum.TYPE_DTH -> mOperatorTitle.text =
                    resources.getString(R.string.dth) + "  " + resources.getString(R.string.change_operator)
            RechargeTypeEnum.TYPE_MOBILE_BILL -> mOperatorTitle.text =
                    resources.getString(R.string.recent_mobile_bills) + "  " + resources.getString(
                            R.string.change_operator
                    )
            RechargeTypeEnum.TYPE_CABLETV -> mOperatorTitle.text =
                    resources.getString(R.string.cable) + "  " + resources.getString(
                            R.string.change_operator
                    )
            RechargeTypeEnum.TYPE_EDUCATION -> mOperatorTitle.text =
                    resources.getString(R.string.education) + "  " + resources.getString(
                            R.string.change_operator
                    )
            RechargeTypeEnum.TYPE_CREDIT_CARD -> mOperatorTitle.text =
                    resources.getString(R.string.credit_card) + "  " + resources.getString(
                            R.string.change_operator
                    )
            RechargeTypeEnum.TYPE_FASTAG -> mOperatorTitle.text =
                    resources.getString(R.string.fastag) + "  " + resources.getString(
                            R.string.change_operator
                    )
            RechargeTypeEnum.TYPE_HEALTH_INSURANCE -> mOperatorTitle.text =
                    resources.getString(R.string.health_insurance) + "  " + resources.getString(R.string.insurar)
            RechargeTypeEnum.TYPE_LIFE_INSURANCE -> mOperatorTitle.text =
                    resources.getString(R.string.bbps_life_insurance) + "  " + resources.getString(
                            R.string.insurar
                    )
            RechargeTypeEnum.TYPE_LOAN -> mOperatorTitle.text =
                    resources.getString(R.string.bbps_loan_repayment) + "  " + resources.getString(
                            R.string.biller
                    )
            RechargeTypeEnum.TYPE_LPG -> mOperatorTitle.text =
                    resources.getString(R.string.bbps_lpg_gas) + "  " + resources.getString(
                            R.string.biller
                    )
            RechargeTypeEnum.TYPE_MUNICIPAL_TAX -> mOperatorTitle.text =
                    resources.getString(R.string.bbps_municipal_tax) + "  " + resources.getString(
                            R.string.change_operator
                    )
            RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE -> mOperatorTitle.text =
                    resources.getString(R.string.bbps_municipal_service) + "  " + resources.getString(
                            R.string.change_operator
                    )
            RechargeTypeEnum.TYPE_SUBSCRIPTION -> mOperatorTitle.text =
                    resources.getString(R.string.bbps_subscription) + "  " + resources.getString(
                            R.string.change_operator
                    )
            RechargeTypeEnum.TYPE_HOSPITAL -> mOperatorTitle.text =
                    resources.getString(R.string.bbps_hospital) + "  " + resources.getString(
                            R.string.change_operator
                    )
            // This branch joins its two strings with a single space, unlike the others.
            RechargeTypeEnum.TYPE_PREPAID -> mOperatorTitle.text =
                    resources.getString(R.string.bbpsPrepaid) + " " + resources.getString(
                            R.string.change_operator
                    )
            else -> {
                // Any service type without its own branch, including null, shows only the
                // change_operator string.
                mOperatorTitle.text = resources.getString(R.string.change_operator)
            }
        }
    }

    private fun setMerchantsDetail(searchString: String) {
        // A new list is built on every call, so no filtered state is kept between keystrokes. A
        // null mOperatorList yields an empty adapter rather than an error.
        val mMerchantList = java.util.ArrayList<Operator>()
        mViewModel.mOperatorList?.let {
            for (i in it) {
                Log.e("operators_1", i.type + mViewModel.mBBPSRepo)
                // Matching is a case-insensitive substring test on operatorName. The list keeps
                // the view model's original order.
                if (matchOperators(i, searchString)) {
                    mMerchantList.add(i)
                }
            }
        }
        // Replaces the adapter rather than updating the old one. The icon comes from the service
        // type. requireContext() and the cast to BBPSActivity both throw if the fragment is
        // detached or hosted by a different activity.
        mOperatorRecyclerView.adapter = OperatorAdapter(
                requireContext(),
                mMerchantList,
                RechargeTypeEnum.getIconForService(mViewModel.mServiceType),
                WeakReference((activity as BBPSActivity).mOperatorSelectionHandler)
        )
    }

    /**
     * Searches for the state from list of states and lets the user select the desired one
     * @param searchString to be matched for the state
     */
    private fun setStateList(searchString: String) {
        val mStatesList: ArrayList<String> = arrayListOf()
        // Case-insensitive substring match, in the view model's order. For example, a query of
        // "GO" keeps "Goa".
        mViewModel.mStates.forEach { state ->
            if (state.contains(searchString, true)) {
                mStatesList.add(state)
            }
        }
        // Unlike setMerchantsDetail, this skips the update when the fragment has no context. The
        // old adapter then stays in place. The cast to BBPSActivity inside still requires that
        // host.
        context?.let {
            mOperatorRecyclerView.adapter = TextSearchAdapter(
                    it,
                    mStatesList,
                    WeakReference((activity as BBPSActivity).mTextSearchSelectionHandler),
                    "state"
            )
        }
    }

    /**
     * Searches for the city from list of cities and lets the user select the desired one
     * @param searchString to be matched for the city
     */
    private fun setCityList(searchString: String) {
        val mCitiesList: ArrayList<String> = arrayListOf()
        // Same filtering as the state list: case-insensitive substring matching over
        // mViewModel.mCities, in its original order.
        mViewModel.mCities.forEach { city ->
            if (city.contains(searchString, true)) {
                mCitiesList.add(city)
            }
        }
        context?.let {
            // Shares the text-search selection handler with the state list. The last argument is
            // the only thing that tells the two adapters apart. Here it is "cities", while this
            // branch is reached with a listType of "city".
            mOperatorRecyclerView.adapter = TextSearchAdapter(
                    it,
                    mCitiesList,
                    WeakReference((activity as BBPSActivity).mTextSearchSelectionHandler),
                    "cities"
            )
        }
    }

    /**
     * An empty input matches every operator. Case is ignored, so "ab" matches a name containing
     * "AB".
     */
    private fun matchOperators(operator: Operator, input: String) =
            operator.operatorName.contains(input, true)

    /**
     * Only clicks on the search bar view are handled. The event's service type comes from the
     * "bbps" argument string, not from mViewModel.mServiceType, so the two can differ. Keys not
     * listed below, such as broadband or fastag screens, tag nothing.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.bbps_merch_search) {
            when (mScreen) {
                "electricity" -> {
                    EventTagger.tagBBPSServiceEvent(
                            "bbps_biller_search_option_clicked",
                            RechargeTypeEnum.TYPE_ELECTRICITY,
                            context,
                            OlaMoneyActivity.TAG
                    )
                }

                "gas" -> {
                    EventTagger.tagBBPSServiceEvent(
                            "bbps_biller_search_option_clicked",
                            RechargeTypeEnum.TYPE_GAS,
                            context,
                            OlaMoneyActivity.TAG
                    )
                }

                "dth" -> {
                    EventTagger.tagBBPSServiceEvent(
                            "bbps_biller_search_option_clicked",
                            RechargeTypeEnum.TYPE_DTH,
                            context,
                            OlaMoneyActivity.TAG
                    )
                }

                "water" -> {
                    EventTagger.tagBBPSServiceEvent(
                            "bbps_biller_search_option_clicked",
                            RechargeTypeEnum.TYPE_WATER,
                            context,
                            OlaMoneyActivity.TAG
                    )
                }

                "mobile_postpaid" -> {
                    EventTagger.tagBBPSServiceEvent(
                            "bbps_biller_search_option_clicked",
                            RechargeTypeEnum.TYPE_MOBILE_BILL,
                            context,
                            OlaMoneyActivity.TAG
                    )
                }

                "lpg_gas" -> {
                    // The key "lpg_gas" maps to TYPE_LPG, separate from the "gas" key above, which
                    // tags TYPE_GAS.
                    EventTagger.tagBBPSServiceEvent(
                            "bbps_biller_search_option_clicked",
                            RechargeTypeEnum.TYPE_LPG,
                            context,
                            OlaMoneyActivity.TAG
                    )
                }

                "insurance" -> {
                    EventTagger.tagBBPSServiceEvent(
                            "bbps_biller_search_option_clicked",
                            RechargeTypeEnum.TYPE_INSURANCE,
                            context,
                            OlaMoneyActivity.TAG
                    )
                }

                "municipal_taxes" -> {
                    // The plural key "municipal_taxes" is tagged as TYPE_MUNICIPAL_TAX. No key
                    // here maps to TYPE_MUNICIPAL_SERVICE.
                    EventTagger.tagBBPSServiceEvent(
                            "bbps_biller_search_option_clicked",
                            RechargeTypeEnum.TYPE_MUNICIPAL_TAX,
                            context,
                            OlaMoneyActivity.TAG
                    )
                }

                "education_fees" -> {
                    EventTagger.tagBBPSServiceEvent(
                            "bbps_biller_search_option_clicked",
                            RechargeTypeEnum.TYPE_EDUCATION,
                            context,
                            OlaMoneyActivity.TAG
                    )
                }

                "cable_tv" -> {
                    // The last mapped key. Any other mScreen value falls through the when with no
                    // event.
                    EventTagger.tagBBPSServiceEvent(
                            "bbps_biller_search_option_clicked",
                            RechargeTypeEnum.TYPE_CABLETV,
                            context,
                            OlaMoneyActivity.TAG
                    )
                }

            }
        }
    }
}
