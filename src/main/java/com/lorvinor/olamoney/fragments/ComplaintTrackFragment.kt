/*
 * Shows the user's recent complaints and lets them narrow the list by complaint ID. onPostAuth
 * asks the BBPSComplaintViewModel to fetch complaints, and the result comes back through its
 * mRecentComplaintResponse LiveData to mRecentComplaintObserver. On success the observer keeps the
 * full list in mComplaintList and builds an unfiltered adapter; each later edit of the search
 * field rebuilds the adapter from that same full list. Tapping a row stores the matching complaint
 * in the ViewModel before asking it to open the detail screen, and the add button opens the
 * transactions screen for a result.
 */
package com.lorvinor.olamoney.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.adapter.RecentComplaintAdapter
import com.lorvinor.olamoney.viewmodel.BBPSComplaintViewModel
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity
import com.lorvinor.olamoneyrest.core.fragments.BaseOMFragment
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton
import com.lorvinor.olamoneyrest.models.ComplaintBasicDetails
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.RecentComplaintResponse
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils

/**
 * Acts as the click listener for the search and add buttons and as the adapter's row-tap callback,
 * so it passes itself to setListeners and to every RecentComplaintAdapter it creates.
 */
class ComplaintTrackFragment : BaseOMFragment(), View.OnClickListener,
    RecentComplaintAdapter.RecentComplaintClickedCallback {

    /**
     * Request code handed to OMTransactionsActivity.startForResult when the add-complaint button
     * is pressed.
     */
    val TRANSACTION_REQUEST_CODE = 1010
    lateinit var mView: View
    lateinit var mSearchView: AppCompatEditText
    lateinit var mSearchButton: AppCompatTextView
    lateinit var mRecyclerView: RecyclerView
    lateinit var mViewModel: BBPSComplaintViewModel
    lateinit var mAddComplaintButton: ProgressButton
    lateinit var mProgressBar: ProgressBar
    /**
     * Full unfiltered list from the last successful response; it stays null until one arrives, and
     * while null, typing in the search field does no filtering.
     */
    var mComplaintList: List<ComplaintBasicDetails>? = null
    lateinit var mToolbar: Toolbar
    lateinit var mBBPSImage: AppCompatImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_complaint_track, container, false)
        // Scoped to the activity rather than the fragment, so other fragments in the same activity
        // share this instance, including mSelectedComplaint.
        mViewModel =
            ViewModelProvider(requireActivity()).get(BBPSComplaintViewModel::class.java)
        mSearchView = mView.findViewById(R.id.complaint_id_edit)
        mSearchButton = mView.findViewById(R.id.search)
        mRecyclerView = mView.findViewById(R.id.recent_complaints_list)
        mAddComplaintButton = mView.findViewById(R.id.add_complaint_button)
        mProgressBar = mView.findViewById(R.id.progress_bar)
        mToolbar = mView.findViewById(R.id.toolbar)
        mBBPSImage = mView.findViewById(R.id.bbps_image)
        // Must run after every findViewById above, because setListeners reads these lateinit
        // fields and would throw if any were unassigned.
        setListeners()
        mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
        return mView
    }

    private fun loadBBPSImage() {
        context?.let {
            OMSessionInfo.getInstance().imageLoader
                .load(
                    Utils.formatIconUrl(
                        context,
                        OMSessionInfo.getInstance().getBBPSImagePath()
                    )
                )
                .apply(
                    RequestOptions.placeholderOf(
                        ContextCompat.getDrawable(
                            it,
                            com.lorvinor.olamoneyrest.R.drawable.ic_postpaid_wrapped
                        )
                    )
                )
                .into(mBBPSImage)
        }

    }

    private fun setListeners() {
        mSearchView.addTextChangedListener(mSearchTextWatcher)
        mSearchButton.setOnClickListener(this)
        mAddComplaintButton.setOnClickListener(this)
        mToolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered once the views exist, because the observer writes to mRecyclerView and
        // mProgressBar.
        mViewModel.mRecentComplaintResponse.observe(this, mRecentComplaintObserver)
    }

    // Enables the search button only when text is entered and filters the list by it
    val mSearchTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            if (TextUtils.isEmpty(java.lang.String.valueOf(s))) {
                mSearchButton.isEnabled = false
                context?.let {
                    mSearchButton.setTextColor(
                        ContextCompat.getColor(
                            it,
                            R.color.text_light_black
                        )
                    )
                }
            } else {
                mSearchButton.isEnabled = true
                context?.let {
                    mSearchButton.setTextColor(
                        ContextCompat.getColor(
                            it,
                            R.color.container_green
                        )
                    )
                }
            }
            // Filtering always starts from the full list, so deleting characters widens the
            // results again.
            if (mComplaintList != null) {
                setAdapter(java.lang.String.valueOf(s), mComplaintList)
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
            }
            R.id.add_complaint_button -> {
                // The same request code is used every time, so a result for this screen can be
                // told apart by it.
                OMTransactionsActivity.startForResult(activity, TRANSACTION_REQUEST_CODE)
            }
        }
    }

    override fun onPostAuth() {
        // Only starts the request; the list reaches the screen later through
        // mRecentComplaintObserver.
        mViewModel.fetchComplaints()
    }

    override fun onComplaintClicked(complaintId: String) {
        if (mComplaintList != null) {
            // The loop does not stop at the first hit, so with duplicate IDs the last matching
            // complaint becomes the selection; with no match the previous selection stays.
            for (complaint in mComplaintList!!) {
                if (complaint.complaintId.equals(complaintId)) {
                    mViewModel.mSelectedComplaint = complaint
                }
            }
        }
        // Runs even when mComplaintList is null or no ID matched, so the detail screen may open
        // with an earlier selection.
        mViewModel.launchScreen(R.id.action_open_complaint_detail)
    }

    private fun setAdapter(searchString: String, masterList: List<ComplaintBasicDetails>?) {
        val complaintList = ArrayList<ComplaintBasicDetails>()
        if (masterList != null) {
            for (complaint in masterList) {
                // Matching ignores case and looks anywhere in the ID, so "ab" keeps "XAB12"; an
                // empty search string keeps every complaint.
                if (complaint.complaintId.contains(searchString, true)) {
                    complaintList.add(complaint)
                }
            }
        }
        // A new adapter is built on every call instead of updating the old one, and the progress
        // bar is hidden whether or not anything matched.
        mRecyclerView.adapter = RecentComplaintAdapter(context, this, complaintList)
        mProgressBar.visibility = View.GONE
    }

    private val mRecentComplaintObserver =
        Observer { recentComplaintResponseOneEvent: OneTimeEvent<NetworkStatus<RecentComplaintResponse>> ->
            when (val recentComplaintResponse =
                recentComplaintResponseOneEvent.contentIfNotHandled) {
                is NetworkStatus.Success -> {
                    // A null body or response leaves mComplaintList null, and setAdapter then
                    // shows an empty list.
                    mComplaintList = recentComplaintResponse.body?.response
                    setAdapter("", mComplaintList)
                }
                is NetworkStatus.Error -> {
                    mProgressBar.visibility = View.GONE
                    // Any other status, or a null from contentIfNotHandled, matches neither branch
                    // and leaves the screen unchanged.
                    BBPSUtils.showGenericError(context,recentComplaintResponse.error?.header,recentComplaintResponse.error?.message)
                }
            }
        }
}
