/*
 * Shows a searchable list of bank names from an activity-scoped BankTransferVM and reports the
 * picked bank back to it. onCreateView wires the views, back handling and adapter, subscribes
 * mBankListObserver to mRemitBankList and requests the list when needed. onActivityCreated then
 * installs the toolbar as the action bar and swaps its content for a search field. Typed text
 * flows through mSearchTextWatcher into the adapter's filter, and tapping a row posts a
 * ShowIfscSearch state to the view model. setupActionBar must run before showSearchBar, which
 * reads the support action bar it sets.
 */
package com.lorvinor.olamoney.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.adapter.SearchAdapter
import com.lorvinor.olamoney.viewModels.BankTransferVM
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView
import com.lorvinor.olamoneyrest.models.responses.IFSCSearchResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.Utils

class BankSelectionFragment : Fragment() {

    private lateinit var mBankTransferVM: BankTransferVM
    private lateinit var mBankListView: RecyclerView
    private lateinit var mSearchAdapter: SearchAdapter
    private lateinit var mEmptyView: TextView
    private lateinit var mProgressView: CircularProgressView
    private lateinit var mToolbar: Toolbar
    private lateinit var mSearchView: EditText
    /**
     * Last query sent to the adapter. It starts empty, so an empty field at start-up is never
     * filtered.
     */
    private var mSearchString = ""

    companion object {
        @JvmStatic
        fun newInstance(): BankSelectionFragment {
            // The Bundle is empty, so arguments is non-null but holds no keys.
            return BankSelectionFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bank_selection, container, false)

        mToolbar = view.findViewById(R.id.toolbar)
        mProgressView = view.findViewById(R.id.progress_view)
        mBankListView = view.findViewById(R.id.bank_list)
        mEmptyView = view.findViewById(R.id.empty_view)

        // A tap anywhere on the toolbar, not only on the up arrow, goes back the same way as the
        // system back button.
        mToolbar.setOnClickListener{
            handleBackPress()
        }

        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, so
        // recreated views do not stack extra callbacks.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        mBankListView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter starts with an empty list and is filled later by the observer. Each new view
        // gets a fresh adapter, and LiveData replays its latest value to the new observer.
        mSearchAdapter = SearchAdapter(requireContext(), ArrayList<String>(), getString(R.string.all_banks), mOnListClickListener)
        mBankListView.adapter = mSearchAdapter

        mBankTransferVM = ViewModelProvider(requireActivity()).get(BankTransferVM::class.java)
        mBankTransferVM.apply {
            mRemitBankList.observe(viewLifecycleOwner, mBankListObserver)
            // The view model is scoped to the activity, so the bank list outlives this fragment's
            // view. The list is fetched only while no successful response has been posted, so
            // recreating the view reuses it.
            if (mRemitBankList.value !is NetworkStatus.Success)
                getAllBanks()
        }
        return view
    }

    private fun handleBackPress() {
        // Pops this fragment when the parent manager has back-stack entries. With none, for
        // example when this is the first screen shown, it finishes the activity.
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    private fun showEmptyView() {
        mProgressView.visibility = View.GONE
        mEmptyView.visibility = View.VISIBLE
        mBankListView.visibility = View.GONE
    }

    /**
     * Only a Success with a non-empty ifscResponse shows the list. An empty response, and every
     * other status, hides the progress view and shows the empty view.
     */
    private val mBankListObserver = Observer<NetworkStatus<IFSCSearchResponse>> {
        when (it) {
            is NetworkStatus.Success -> {
                if (it.body!!.ifscResponse.isNotEmpty()) {
                    mBankListView.visibility = View.VISIBLE
                    mSearchAdapter.addAll(it.body!!.ifscResponse)
                    mProgressView.visibility = View.GONE
                    mEmptyView.visibility = View.GONE
                } else {
                    showEmptyView()
                }
            }
            else -> showEmptyView()
        }
    }

    private val mOnListClickListener = object : SearchAdapter.ListClickListener {
        override fun onClick(item: String) {
            mBankTransferVM.setOngoingStatus(BankTransferVM.RemitFragmentState.ShowIfscSearch(item))
            // Clearing the field runs the watcher with an empty query, which resets the filter
            // unless the query was already empty.
            mSearchView.setText("")
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard that showSearchBar opened, so it does not stay up after leaving this
        // screen.
        Utils.hideKeyboard(activity)
    }

    /**
     * Runs after onCreateView, so mToolbar is already assigned when setupActionBar uses it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupActionBar()
        showSearchBar()
    }

    private fun setupActionBar() {
        if (activity != null && activity is AppCompatActivity) {
            val appCompatActivity = activity as AppCompatActivity?
            appCompatActivity!!.setSupportActionBar(mToolbar)
        }
    }

    private fun showSearchBar() {
        val actionBarActivity = requireActivity() as AppCompatActivity
        val actionBar = actionBarActivity.supportActionBar
        if (actionBar != null) {
            actionBar.setCustomView(com.lorvinor.olamoneyrest.R.layout.action_search_view)
            val actionBarView = actionBar.customView
            mSearchView = actionBarView.findViewById(com.lorvinor.olamoneyrest.R.id.search_bar)
            mSearchView.hint = getString(R.string.search_bank)
            // setDisplayOptions replaces all flags. This shows the up arrow and the custom search
            // view and drops the title.
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_CUSTOM)
            actionBar.setHomeAsUpIndicator(com.lorvinor.olamoneyrest.R.drawable.back_arrow)
            mSearchView.addTextChangedListener(mSearchTextWatcher)
            Utils.showKeyboard(mSearchView)
            mSearchView.imeOptions = EditorInfo.IME_ACTION_DONE
        }
    }

    private val mSearchTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val text = s.toString()
            // Skips refiltering when the text equals the last query, for example clearing a field
            // that is already empty.
            if (text == mSearchString)
                return
            mSearchString = s.toString()
            mSearchAdapter.filter(mSearchString)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
}
