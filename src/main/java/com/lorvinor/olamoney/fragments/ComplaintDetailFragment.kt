/*
 * Shows the details of one bill-payment complaint, held by a view model that is shared with the
 * hosting activity. After authentication, onPostAuth opens a progress dialog and asks the view
 * model for the detail. The observer registered during onCreateView then fills the header and
 * detail rows on success or shows an error, and it stops the dialog on every emission. The
 * satisfied and not-satisfied buttons appear only for assigned complaints, and each sends a close
 * or reject request through the same view model.
 */
package com.lorvinor.olamoney.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.viewmodel.BBPSComplaintViewModel
import com.lorvinor.olamoneyrest.core.fragments.BaseOMFragment
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.ComplaintStatusResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ComplaintDetailFragment : BaseOMFragment() {

    lateinit var mBillerIcon: AppCompatImageView
    lateinit var mHeader: AppCompatTextView
    lateinit var mComplaintDate: AppCompatTextView
    lateinit var mStatus: AppCompatTextView
    lateinit var mDetailsLayout: LinearLayout
    lateinit var mSatisfied: Button
    lateinit var mNotSatisfied: Button
    lateinit var mBBPSImage: AppCompatImageView
    lateinit var mToolbar: Toolbar
    lateinit var mView: View
    lateinit var mViewModel: BBPSComplaintViewModel
    /**
     * Becomes true once the detail rows have been added and stays true for this fragment object,
     * so later successful responses change neither the rows nor the button visibility.
     */
    var isvisible: Boolean = false

    /**
     * When contentIfNotHandled yields null or a status other than Success or Error, neither branch
     * runs, but the progress dialog is still stopped.
     */
    private val mComplaintStatusObserver = Observer<OneTimeEvent<NetworkStatus<ComplaintStatusResponse>>> {
        when (val status = it.contentIfNotHandled) {
            is NetworkStatus.Success -> {
                prepareAdditionalUI(status.body)
            }
            is NetworkStatus.Error -> {
                BBPSUtils.showGenericError(context, status.error?.header, status.error?.message)
            }
        }
        BBPSUtils.stopProgressDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_complaint_detail, container, false)
        // The view model is scoped to the activity, so fetchComplaintDetail takes no arguments and
        // relies on the complaint already chosen in that shared instance.
        mViewModel = ViewModelProvider(requireActivity()).get(BBPSComplaintViewModel::class.java)
        mToolbar = mView.findViewById(R.id.toolbar)
        mBillerIcon = mView.findViewById(R.id.biller_icon)
        mHeader = mView.findViewById(R.id.complaint_id)
        mComplaintDate = mView.findViewById(R.id.complaint_date)
        mStatus = mView.findViewById(R.id.complaint_state)
        mDetailsLayout = mView.findViewById(R.id.scroll_container)
        mBBPSImage = mView.findViewById(R.id.bbps_image)
        mSatisfied = mView.findViewById(R.id.btn_satisfied)
        mNotSatisfied = mView.findViewById(R.id.btn_not_satisfied)
        // setListeners reads mToolbar and mViewModel, so it must stay after the lookups above.
        setListeners()
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSatisfied.setOnClickListener {
            // The action string goes to the view model unchanged, and no response to these
            // requests is observed in this class.
            mViewModel.sendComplaintRequest("complaintclose")
        }
        mNotSatisfied.setOnClickListener {
            mViewModel.sendComplaintRequest("complaintreject")
        }
    }

    private fun loadBBPSImage() {
        context?.let {
            // The drawable is shown as a placeholder until the image at the session's image path
            // has loaded.
            val options = RequestOptions.placeholderOf(ContextCompat.getDrawable(it, com.lorvinor.olamoneyrest.R.drawable.ic_postpaid_wrapped))
            OMSessionInfo.getInstance().imageLoader.load(Utils.formatIconUrl(context, OMSessionInfo.getInstance().bbpsImagePath))
                    .apply(options)
                    .into(mBBPSImage)
        }
    }

    private fun setListeners () {
        mToolbar.setNavigationOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        // The observer is bound to the fragment's own lifecycle, so it receives updates only while
        // the fragment is at least started.
        mViewModel.mComplaintStatusResponse.observe(this, mComplaintStatusObserver)
    }

    private fun prepareAdditionalUI(complaintStatusResponse: ComplaintStatusResponse?) {
        // The detail rows are added only once per view
        if (isvisible || complaintStatusResponse == null) return
        bindHeader(complaintStatusResponse)
        val inflater = LayoutInflater.from(context)
        isvisible = true
        // Two-line rows from detailedKeys come first, followed by single-line rows from shortKeys,
        // all appended after anything mDetailsLayout already holds.
        complaintStatusResponse.detailedKeys.forEach {
            // Passing the container with attach set to false gives the row layout params suited to
            // that container; addView then attaches it.
            val row = inflater.inflate(R.layout.two_line_item, mDetailsLayout, false)
            (row.findViewById(R.id.header) as TextView).text = it.name
            (row.findViewById(R.id.desc) as TextView).text = it.value
            mDetailsLayout.addView(row)
        }
        complaintStatusResponse.shortKeys.forEach {
            val row = inflater.inflate(R.layout.single_line_item, mDetailsLayout, false)
            (row.findViewById(R.id.key) as TextView).text = it.name
            (row.findViewById(R.id.value) as TextView).text = it.value
            mDetailsLayout.addView(row)
        }

        // The comparison ignores case, so "assigned" also shows the buttons, while a null or any
        // other status hides them.
        if (complaintStatusResponse.complaintStatus.equals("ASSIGNED", ignoreCase = true)) {
            mSatisfied.visibility = View.VISIBLE
            mNotSatisfied.visibility = View.VISIBLE
        } else {
            mSatisfied.visibility = View.GONE
            mNotSatisfied.visibility = View.GONE
        }
    }

    private fun bindHeader(details: ComplaintStatusResponse) {
        mHeader.text = mView.resources.getString(com.lorvinor.olamoneyrest.R.string.complaint_id_prefix, details.complaintId)
        // createdAt is read as epoch milliseconds and formatted in the device's time zone; for
        // example, 0 becomes "01-01-1970 00:00" under UTC.
        mComplaintDate.text = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH).format(Date(details.createdAt))
        mStatus.text = details.complaintStatus
        // The URL is a plain concatenation, so "img/" plus "a.png" gives "img/a.png"; if either
        // part is empty, the biller icon keeps its layout default.
        if (!details.imagePath.isNullOrEmpty() && !details.imagesBasePath.isNullOrEmpty()) {
            Glide.with(mView).load(details.imagesBasePath + details.imagePath).into(mBillerIcon)
        }
    }

    /**
     * The dialog opened here is closed by mComplaintStatusObserver once the fetch result arrives.
     */
    override fun onPostAuth() {
        BBPSUtils.showProgressDialog(context, "Fetching Details")
        mViewModel.fetchComplaintDetail()
    }
}
