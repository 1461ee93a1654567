package com.lorvinor.olamoney.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.viewModels.BankTransferVM
import com.lorvinor.olamoney.widget.BottomSheetSelectionLayout
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.IFSCSearchResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.Utils

class IFSCSearchFragment : Fragment() {

    // Defines the search types that are supported by this fragment
    private enum class SearchType {
        BANK, // search for bank details
        STATE, // search for state details
        DISTRICT, // search for district details
        BRANCH // search for branch details
    }

    private lateinit var mSearchType: SearchType // decides the search type
    private var mBankName = "" // initial parameter value passed in to this fragment
    private var mStateName = ""
    private var mDistrictName = ""
    private var mBranchName = ""
    private lateinit var mBankText: EditText
    private lateinit var mStateText: EditText
    private lateinit var mDistrictText: EditText
    private lateinit var mBottomSheetSelectionLayout: BottomSheetSelectionLayout
    private lateinit var mBottomSheetDialog: BottomSheetDialog
    private lateinit var mBankTransferVm: BankTransferVM

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_ifsc_search, container, false)
        mBottomSheetDialog = BottomSheetDialog(requireContext())
        val mToolbar = view.findViewById<Toolbar>(R.id.toolbar)
        mBankText = view.findViewById(R.id.select_bank)
        mStateText = view.findViewById(R.id.select_state)
        mDistrictText = view.findViewById(R.id.select_district)
        mToolbar.setNavigationOnClickListener {
            // When back arrow is clicked go back to the earlier screen
            handleBackPress()
        }
        // Tied to the view lifecycle so the callback is removed when the view is destroyed, and
        // the system back press follows the same path as the toolbar arrow.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        mBankText.setOnClickListener(mOnClickListener)
        mStateText.setOnClickListener(mOnClickListener)
        mDistrictText.setOnClickListener(mOnClickListener)
        view.findViewById<View>(R.id.select_branch).setOnClickListener(mOnClickListener)
        // Without arguments or with an empty bank name, no view is returned and no search is
        // started, so mSearchType and the view model are never set up.
        if (arguments != null) {
            // Ensuring that the bank name parameter is available
            val bankName = requireArguments().getString(ARG_BANK_NAME)
            if (TextUtils.isEmpty(bankName)) {
                return null
            }
            mBankName = bankName!!
            mBankText.setText(mBankName)
            // With a valid bank name, the fragment should now be able to handle the search to get list of states
            mSearchType = SearchType.STATE
            mBottomSheetSelectionLayout = BottomSheetSelectionLayout(
                requireContext(),
                mSelectionInterface,
                ArrayList()
            )
            mBottomSheetDialog.setContentView(mBottomSheetSelectionLayout)
            // The sheet cannot be dismissed by the user; it is closed only when an item is chosen
            // or a search returns no data or fails.
            mBottomSheetDialog.setCancelable(false)
            mBottomSheetDialog.setCanceledOnTouchOutside(false)
            // The view model is scoped to the activity, so its search results outlive this
            // fragment's view and are shared with other fragments of the activity.
            mBankTransferVm = ViewModelProvider(requireActivity()).get(
                BankTransferVM::class.java
            )
            mBankTransferVm.mRemitIFSCSearchList.observe(
                viewLifecycleOwner,
                mIFSCSearchObserver
            )
            requestSearch()
        } else {
            return null
        }
        // Return the created view now
        return view
    }

    /**
     * Leaves this screen: pops the back stack when there is an entry, otherwise finishes the
     * hosting activity.
     */
    private fun handleBackPress() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * BANK has no search here; the bank name comes in as an argument.
     */
    private fun requestSearch() {
        when (mSearchType) {
            SearchType.STATE -> mBankTransferVm.searchIfsc(mBankName)
            SearchType.DISTRICT -> mBankTransferVm.searchIfsc(mBankName, mStateName)
            SearchType.BRANCH -> mBankTransferVm.searchIfsc(
                mBankName,
                mStateName,
                mDistrictName
            )
            else -> {}
        }
    }

    /*
     * The IFSC is the part of the branch detail string after the last comma,
     * with leading and trailing spaces removed.
     */
    private fun extractIfsc(branchDetailString: String): String {
        // With no comma, lastIndexOf gives -1, so the whole string is kept; for "Main St, X1 " the
        // text after the last comma is " X1 ".
        val stringBuilder = StringBuilder(branchDetailString.substring(branchDetailString.lastIndexOf(",") + 1))
        var start = 0
        var end = stringBuilder.length - 1
        var startSet = false
        // Only the space character is trimmed, first from the front and then from the back; " X1 "
        // gives "X1", and a string of only spaces gives "".
        while (start <= end) {
            val isSpace = stringBuilder[if (!startSet) start else end] == ' '
            if (!startSet) {
                if (!isSpace) startSet = true else start++
            } else {
                if (!isSpace) break else end--
            }
        }
        return stringBuilder.subSequence(start, end + 1).toString()
    }

    /**
     * BRANCH is the last step and stays unchanged.
     */
    private fun moveToNextState() {
        // Moving to next state for search
        when (mSearchType) {
            SearchType.BANK -> mSearchType = SearchType.STATE
            SearchType.STATE -> mSearchType = SearchType.DISTRICT
            SearchType.DISTRICT -> mSearchType = SearchType.BRANCH
            else -> {}
        }
    }

    private val mOnClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.select_bank ->                 // Since this view is used only as an indication, no need to handle further here
                // This just takes the user back to the earlier bank selection screen
                if (activity != null) {
                    parentFragmentManager.popBackStack()
                }
            // Each field can be reopened only after the step before it has a value: state needs
            // the bank, district needs the state, branch needs the district.
            R.id.select_state -> if (!TextUtils.isEmpty(mBankName)) {
                // If the bank name is available, then the search for the state name can be started
                mSearchType = SearchType.STATE
                requestSearch()
            } else {
                // User needs to select a bank first before choosing a state
                Utils.showCustomTextToast(context, getString(R.string.please_choose_bank))
            }
            R.id.select_district -> if (!TextUtils.isEmpty(mStateName)) {
                // If the state name is available, then the search for the district name can be started
                mSearchType = SearchType.DISTRICT
                requestSearch()
            } else {
                // User needs to select a state first
                Utils.showCustomTextToast(context, getString(R.string.please_choose_state))
            }
            R.id.select_branch -> if (!TextUtils.isEmpty(mDistrictName)) {
                // If the district name is available, then the search for the branch name can be started
                mSearchType = SearchType.BRANCH
                requestSearch()
            } else {
                // User needs to select a city first
                Utils.showCustomTextToast(context, getString(R.string.please_choose_city))
            }
        }
    }

    private val mSelectionInterface: BottomSheetSelectionLayout.SelectionInterface =
        object : BottomSheetSelectionLayout.SelectionInterface {
            override fun onItemSelected(itemName: String) {
                dismissBottomSheet()
                when (mSearchType) {
                    SearchType.STATE -> {
                        mStateName = itemName
                        mStateText.setText(mStateName)
                        moveToNextState()
                        // Search for the district list now
                        requestSearch()
                    }
                    SearchType.DISTRICT -> {
                        mDistrictName = itemName
                        mDistrictText.setText(mDistrictName)
                        moveToNextState()
                        // Search for the branch list now
                        requestSearch()
                    }
                    // The last step hands the IFSC taken from the chosen branch string to the view
                    // model instead of starting another search.
                    SearchType.BRANCH -> {
                        mBranchName = itemName
                        mBankText.setText(mBankName)
                        // The bank details have been selected to the fullest possible, pass the IFSC on through the view model
                        mBankTransferVm.setOngoingStatus(
                            BankTransferVM.RemitFragmentState.ShowRemit(
                                extractIfsc(
                                    mBranchName
                                )
                            )
                        )
                    }
                    else -> {}
                }
            }
        }

    private val mIFSCSearchObserver = Observer<OneTimeEvent<NetworkStatus<IFSCSearchResponse>>> { event ->
        val networkStatus = event.contentIfNotHandled
        // Null content is skipped, so an event that was already handled does not open the sheet
        // again.
        if (networkStatus != null) {
            if (networkStatus is NetworkStatus.Success) {
                // Success in reaching server, time to check if the response has any data
                val searchResponseModel = networkStatus.body
                val ifscResponse = searchResponseModel?.ifscResponse
                if (ifscResponse != null && ifscResponse.isNotEmpty()) {
                    when (mSearchType) {
                        // The result is matched to the current mSearchType, so changing the type
                        // before a response arrives shows the list under the new title.
                        SearchType.STATE -> showBottomSheet(
                            getString(
                                R.string.select_state
                            ), getString(R.string.select_state), ifscResponse
                        )
                        SearchType.DISTRICT -> showBottomSheet(
                            getString(
                                R.string.select_district
                            ), getString(R.string.select_district), ifscResponse
                        )
                        SearchType.BRANCH -> showBottomSheet(
                            getString(
                                R.string.select_branch
                            ), getString(R.string.select_branch), ifscResponse
                        )
                        else -> { }
                    }
                } else {
                    // The sheet from the previous step is closed so it does not stay open over the
                    // error message.
                    dismissBottomSheet()
                    Utils.showCustomTextToast(context, getString(R.string.no_data))
                }
            } else {
                dismissBottomSheet()
                Utils.showCustomTextToast(
                    context,
                    getString(R.string.unable_to_reach_server)
                )
            }
        }
    }

    private fun dismissBottomSheet() {
        if (mBottomSheetDialog.isShowing) {
            mBottomSheetDialog.dismiss()
        }
    }

    private fun showBottomSheet(title: String, toolbarTitle: String, headerList: List<String>) {
        // The keyboard is hidden first so it does not cover the sheet.
        Utils.hideKeyboard(activity)
        mBottomSheetSelectionLayout.updateDetails(title, toolbarTitle, headerList)
        mBottomSheetDialog.show()
    }

    companion object {
        /**
         * Bundle key for the bank name read in onCreateView.
         */
        private const val ARG_BANK_NAME = "bank_name"

        @JvmStatic
        fun newInstance(bankName: String?) = IFSCSearchFragment().apply {
            arguments = bundleOf(
                ARG_BANK_NAME to bankName
            )
        }
    }
}
