/*
 * Shows the phone's contacts in a searchable list and hands the picked number back to the host
 * screen through the activity-scoped BBPSViewModel. onCreateView wires the views and the search
 * watcher. onResume either starts the contacts loader, when READ_CONTACTS is granted, or registers
 * a permission callback with the hosting BBPSActivity and asks for the permission once. The loader
 * callback fills mContacts, and setAdapter rebuilds the list from it, filtered by the search text.
 * Denied or blocked permissions lead to a bottom sheet that lets the user ask again or open
 * settings.
 */
package com.lorvinor.olamoneyrest.utils

import android.Manifest
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.adapters.ContactsAdapter
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.TimedContactDetails

class ContactSelectionHelper : Fragment(), ActivityCompat.OnRequestPermissionsResultCallback {
    lateinit var mView: View
    lateinit var mViewModel: BBPSViewModel
    lateinit var mContactsList: RecyclerView
    lateinit var mContactSearchText: AppCompatEditText
    private var mContactAdapter: ContactsAdapter? = null
    /**
     * Full unfiltered contact list; it is cleared and refilled on every load result, and each
     * search filters from it rather than from the shown list.
     */
    var mContacts: ArrayList<TimedContactDetails> = ArrayList()
    val READ_CONTACT_REQUESTED_CODE = 100
    /**
     * Stops onResume from firing a new permission request on every resume; only the "Ask Again"
     * button resets it.
     */
    var mPermissionRequestShown: Boolean = false
    /**
     * The column order matters, because onLoadFinished reads index 1 as the name and index 2 as
     * the normalized number.
     */
    private val PROJECTION = arrayOf(
        ContactsContract.CommonDataKinds.Phone._ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)

    companion object {
        @JvmStatic
        fun newInstance(bundle : Bundle): ContactSelectionHelper {
            val fragment = ContactSelectionHelper()
                fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.phone_contacts_fragment, container, false)
        mView = view
        // Scoped to the activity, so the selected number is still there for the host after this
        // fragment is popped.
        mViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
        mContactsList = mView.findViewById(R.id.contacts_list_view)
        mContactSearchText = mView.findViewById(R.id.et_contact_search)
        mContactSearchText.addTextChangedListener(mTextWatcher)
        return mView
    }

    override fun onResume() {
        super.onResume()
        // Without permission the host is cast to BBPSActivity, so this fragment must live in that
        // activity, which forwards the permission result to the callback.
        if(PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
            startLoadingContacts()
        } else {
            (activity as BBPSActivity).setPermissionCallback(mPermissionResultCallback)
        }
        // Runs on both paths, but it does nothing once permission is granted or already requested.
        showPermissionRequest()
    }
    var mTextWatcher: TextWatcher = object: TextWatcher{
        override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {
        }
        override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {
        }
        // Each edit refilters by name prefix, ignoring case: typing "ra" keeps "Rahul" and "RAVI"
        // but drops "Arav".
        override  fun afterTextChanged(s:Editable?) {
            var searchString = s.toString()
           setAdapter(searchString)
        }
    }

    private fun startLoadingContacts() {
        // The progress dialog appears only while the fragment is attached and visible, and
        // onLoadFinished closes it.
        if (isAdded && isVisible) {
            BBPSUtils.showProgressDialog(context, "Fetching Contacts...")
        }
        // Id 0 is reused, so on later resumes the existing loader and its cursor are reused
        // instead of creating a new query.
        LoaderManager.getInstance(this).initLoader(0,null,mLoaderManagerCallback)
    }

    val mLoaderManagerCallback: LoaderManager.LoaderCallbacks<Cursor?> = object : LoaderManager.LoaderCallbacks<Cursor?> {
        override fun onCreateLoader(id:Int, args: Bundle?):Loader<Cursor?> {
            if (activity == null) {
                throw IllegalStateException()
            } else {
                // Sorted by display name, ascending; the prefix filter keeps this order.
                return CursorLoader(
                    activity as Context,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PROJECTION,
                    null,
                    null,
                    "display_name ASC"
                )
            }
        }

        override fun onLoadFinished(loader: Loader<Cursor?>, data: Cursor?) {
            // Cleared first so a repeated delivery of the same cursor does not duplicate entries.
            mContacts.clear()
            data?.let {
                // A reused cursor may still sit at its end from the last pass, so it is rewound to
                // before the first row.
                it.moveToPosition(-1)
                while (it.moveToNext()) {
                    mContacts.add(TimedContactDetails().apply {
                        mContactName = it.getString(1)
                        mContactNumber = it.getString(2)
                    })
                }
            }
            BBPSUtils.stopProgressDialog()
            // An empty search string matches every name, because any string starts with "", so the
            // full list is shown.
            setAdapter("")

        }
        override fun onLoaderReset(loader: Loader<Cursor?>) {
            // Drops the adapter when the loader's cursor is reset.
            mContactsList.setAdapter(null)
        }
    }

    private fun showPermissionRequest()  {
        if(!PermissionUtil.isPermissionGranted(context,Manifest.permission.READ_CONTACTS) && !mPermissionRequestShown) {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS),READ_CONTACT_REQUESTED_CODE)
            mPermissionRequestShown = true;
        }
    }

    val mPermissionResultCallback: PermissionUtil.IPermissionStatusCallback = object : PermissionUtil.IPermissionStatusCallback {
        override fun isDenied() {
            // The flag stays set so a resume does not prompt again while the sheet is shown; "Ask
            // Again" clears it and then requests.
            mPermissionRequestShown = true
            showGenericError("Permission Denied", "Please Grant permission to show contact list", "Ask Again",
                object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        mPermissionRequestShown = false
                        showPermissionRequest()
                    }
                })
        }
        override fun isBlocked() {
           // When blocked, the system no longer shows the dialog, so the only route left is the
           // app's settings page.
           showGenericError("Permission Denied", "You have to grant permission from settings", "Go to Settings",
               object: View.OnClickListener{
                   override fun onClick(v: View?) {
                       PermissionUtil.startSettingsActivity(activity)
                   }
               })
        }
        override fun isGranted() {
           startLoadingContacts()
        }
    }

    var mContactSelectionHandler: ContactsAdapter.OnContactClickListener =
        ContactsAdapter.OnContactClickListener { thumbnailUri, contactName, contactNumber, operatorId ->
            if(contactNumber != null) {
                // Keep only the last 10 digits of longer numbers
                if (contactNumber.length > 10) {
                    // For example, "+919876543210" (13 characters) becomes "9876543210".
                    mViewModel.mSelectedNumber =
                        contactNumber.substring(contactNumber.length - 10)
                } else {
                    mViewModel.mSelectedNumber = contactNumber
                }
            }
            // Runs even when the number is null, which leaves any earlier selection in the view
            // model unchanged.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }


    /**
     * Creates a new layout manager and adapter on each call; nothing happens while the fragment
     * has no context.
     */
    private fun setAdapter( searchString: String) {
        val filteredContacts: MutableList<TimedContactDetails> = ArrayList()
        mContacts.forEachIndexed { index, details ->
            if(details.mContactName.startsWith(searchString, true)) {
                filteredContacts.add(details)
            }
        }
        context?.let {
            mContactsList.layoutManager = LinearLayoutManager(
                it, RecyclerView.VERTICAL, false
            )
            mContactsList.adapter = ContactsAdapter(
                it,
                filteredContacts ,"Contacts", mContactSelectionHandler
            )
        }
    }

    private fun showGenericError(header: String, message: String, buttonText: String, postiveClickListener: View.OnClickListener) {
        // If no sheet view comes back, nothing is shown; an empty header falls back to the generic
        // error string.
        val erroBottomSheetView = CommonUtils.getInterventionSheetView(requireContext(), BottomSheetViewBuilder()
            .setImageResource(R.drawable.om_error)
            .setHeader(if (!TextUtils.isEmpty(header)) header else getString(R.string.generic_error_user_canceled))
            .setMessage(message)
            .setButton(buttonText,true)) ?: return
        // The click listener is attached to the green call-to-action button inside the sheet.
        CommonUtils.showAsBottomSheet(requireContext(),erroBottomSheetView,erroBottomSheetView.findViewById(R.id.cta_btn_green),postiveClickListener,null)
    }
}
