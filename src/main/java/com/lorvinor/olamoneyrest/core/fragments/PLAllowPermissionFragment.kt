/*
 * Runs the permission step of a loan sign-up flow: it shows consent text from a shared
 * PLViewModel, asks that model for device sync data, then checks runtime permissions before
 * opening KYCActivity. Control moves through the view model's progressState flow, the DataUtils
 * permission checks and the fragment's permission and activity result callbacks. The JSON request
 * parsed in readDeviceData is kept in dataRequest and reused by every later permission check, so
 * those callbacks rely on it having been set first. A denial opens a retry bottom sheet, whose
 * positive result leads to the app settings page and a re-check on return.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.KYCActivity
import com.lorvinor.olamoneyrest.core.adapters.AllowPermissionAdapter
import com.lorvinor.olamoneyrest.core.bottomsheet.PLBottomSheetError
import com.lorvinor.olamoneyrest.core.dataextraction.DataUtils
import com.lorvinor.olamoneyrest.databinding.FragmentAllowPermissionBinding
import com.lorvinor.olamoneyrest.models.responses.DeviceSyncInfoResponse
import com.lorvinor.olamoneyrest.presentation.PLViewModel
import com.lorvinor.olamoneyrest.presentation.managers.IPermissionManager
import com.lorvinor.olamoneyrest.presentation.managers.PermissionManager
import com.lorvinor.olamoneyrest.presentation.managers.PermissionsViewController
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import kotlinx.coroutines.flow.collectLatest
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.util.HashMap

class PLAllowPermissionFragment : Fragment(), PermissionsViewController,
    View.OnClickListener {

    val TAG: String = "PLAllowPermissionFragment"
    var binding: FragmentAllowPermissionBinding? = null
    private lateinit var allowPermissionAdapter: AllowPermissionAdapter

    /**
     * Taken from the activity's ViewModelProvider, so the same PLViewModel instance is shared with
     * the host activity and its other fragments.
     */
    private var layoutModel: PLViewModel? = null
    private var bottomSheetCameraError: PLBottomSheetError? = null

    /**
     * Used both as the runtime permission request code and as the request code for the settings
     * screen, so onRequestPermissionsResult and onActivityResult each branch on this value.
     */
    private val READ_DEVICE_DATA_REQUEST = 107
    val IS_FROM_CAMERA = "isFromCamera"
    /**
     * Request code given to the retry bottom sheet through setTargetFragment; onActivityResult
     * matches it to tell the sheet's result apart from the settings return.
     */
    val DIALOG_FRAGMENT = 1
    lateinit var permissionManager: IPermissionManager
    private var deviceSyncInfoResponse: String? = null
    /**
     * Filled by readDeviceData and passed to each DataUtils call afterwards, so checkSMSPermission
     * and onRequestPermissionsResult see whatever request was parsed last.
     */
    private var dataRequest: JsonObject? = null
    private var mRequestedPermission = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentAllowPermissionBinding.inflate(inflater, container, false)
        binding?.lifecycleOwner = this
        binding?.executePendingBindings()
        // requireActivity scoping means the model outlives this fragment's view and keeps its
        // state across re-creations of the fragment.
        layoutModel = ViewModelProvider(requireActivity()).get(PLViewModel::class.java)
        permissionManager = PermissionManager(requireContext())
        // Starts the consent fetch; its answer arrives later as SMS_CONSENT_RESPONSE through the
        // observer set up just below.
        layoutModel?.getSmsConsent()

        setObservers()
        mRequestedPermission = false

        EventTagger.tagPLEvent("pl_reg_SMS_PageView",
            "",
            "",
            requireContext(),
            TAG)

        return binding?.root
    }

    private fun setObservers() {
        // Bound to the view lifecycle and launched only while started, so no binding is touched
        // after the view is gone or before it is shown.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            layoutModel?.progressState?.collectLatest { state ->
                when (state) {
                    is PLViewModel.ProgressState.PROGRESS_START -> {
                        binding?.doneBtn?.startProgress()
                    }
                    is PLViewModel.ProgressState.PROGRESS_STOP -> {
                        binding?.doneBtn?.stopProgress()
                    }
                    is PLViewModel.ProgressState.DEVICE_SYNC_DATA -> {
                        // Device sync data is what the done button asked for, so the spinner stops
                        // before the permission check begins.
                        binding?.doneBtn?.stopProgress()
                        sendDeviceData(state.data)
                    }

                    is PLViewModel.ProgressState.SMS_CONSENT_RESPONSE -> {
                        binding?.doneBtn?.stopProgress()
                        val data = state.data
                        if (data != null) {
                            binding?.successPaymentTextheader?.text = data.stepId?.title
                            binding?.transactionText?.text = data.stepId?.value

                            // Title and description are joined with no separator between them.
                            binding?.successPaymentSubText?.text =
                                data.body?.title +
                                        data.body?.desc

                            binding?.permissionTCTv?.text =
                                Html.fromHtml(data.body?.tnc, Html.FROM_HTML_MODE_LEGACY)

                            binding?.tvPermissionSecurity?.text = data.footer?.title
                            binding?.doneBtn?.text = data.footer?.cta
                            // Lets the links in the HTML terms text be tapped.
                            binding?.permissionTCTv?.movementMethod =
                                LinkMovementMethod.getInstance()

                            setupRecyclerAdapter(data.body?.value)
                        }
                    }
                }

            }
        }
    }

    internal fun setupRecyclerAdapter(value: List<String>?) {
        // The list is shown only for two or more entries: ["a","b"] makes it visible, while ["a"],
        // an empty list or null leaves the view as the layout defines it.
        if (value != null && value.size > 1) {
            binding?.rvPermissions?.visibility = View.VISIBLE
            allowPermissionAdapter = AllowPermissionAdapter()
            binding?.rvPermissions?.layoutManager = LinearLayoutManager(requireContext())
            allowPermissionAdapter.setItems(value)
            binding?.rvPermissions?.adapter = allowPermissionAdapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClickListeners()
    }

    private fun setClickListeners() {
        binding?.imgBackButton?.setOnClickListener(this)
        binding?.doneBtn?.setOnClickListener(this)
    }

    internal fun sendDeviceData(deviceSyncInfoData: DeviceSyncInfoResponse?) {
        // The response is turned into a Gson string and rebuilt as a JSONObject; a JSONException
        // is logged and no permission check runs.
        val deviceStr = Gson().toJson(deviceSyncInfoData)
        try {
            val deviceData = JSONObject(deviceStr)
            this.deviceSyncInfoResponse = deviceData.toString()

            readDeviceData(deviceData.toString())

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Final gate before KYC; on devices below API 23 it does nothing. If DataUtils reports STATUS
     * "GRANTED" it registers the worker, logs two events and opens KYC, and any other status shows
     * the retry sheet.
     */
    fun checkSMSPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val result = DataUtils.areMandatoryPermissionsGranted(
                requireActivity() as Activity,
                dataRequest
            )
            if ("GRANTED" == result.get("STATUS").asString) {
                DataUtils.registerWorker(
                    requireContext(),
                    requireActivity().packageName,
                    dataRequest
                )
                EventTagger.tagPLEvent("pl_reg_SMS_prmsn_grntd",
                    "",
                    "",
                    requireContext(), TAG)

                EventTagger.tagPLEvent("pl_reg_device_prmsn_grntd",
                    "",
                    "",
                    requireContext(), TAG)

                openKYCActivity()

            } else {
                openPLRetryBottomSheet()
            }
        }
    }

    private fun openKYCActivity() {
        var url: String? = null
        var params: HashMap<String, String> = HashMap()
        // Gets the session's journey map, or an empty map when none is stored; an empty map stops
        // the method before any Intent is built.
        params = getAfmJourneyResponse()
        if (params == null || params.size <= 0)
            return
        val identifierId: HashMap<String, String>? =
            OMSessionInfo.getInstance().getmAfmJourneyID()

        if (identifierId != null) {
            // The KYC URL comes from the "action" entry of the same session map whose contents are
            // sent as params.
            url = identifierId["action"]
        }

        val kycActivity =
            Intent(requireContext(), KYCActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a running KYCActivity and removes any activities
        // stacked above it.
        kycActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        kycActivity.putExtra("url", url)
        kycActivity.putExtra(
            "params",
            params as Serializable?
        )
        kycActivity.putExtra("disable_screenshot", true)
        startActivity(kycActivity)
        // After KYC is launched, this fragment is popped so that going back does not return to the
        // permission screen.
        val fragmentManager = fragmentManager
        fragmentManager?.popBackStack()
    }

    private fun getAfmJourneyResponse(): HashMap<String, String> {
        val journeyresponse = HashMap<String, String>()
        val params =
            OMSessionInfo.getInstance().getmAfmJourneyID()
        if (params != null && params.size > 0) return params
        return journeyresponse
    }

    private fun readDeviceData(requestJson: String) {

        try {

            if (TextUtils.isEmpty(requestJson)) {
                return
            }


            // The also block stores the parsed request in dataRequest before DataUtils sees it, so
            // later callbacks can use it even when DataUtils requests permissions under code 107.
            if (DataUtils.checkRequiredPermissionsForFragment(
                    this, JsonParser().parse(requestJson).asJsonObject.also { dataRequest = it },
                    READ_DEVICE_DATA_REQUEST
                )
            ) {
                val result =
                    DataUtils.areMandatoryPermissionsGranted(
                        requireActivity() as Activity,
                        dataRequest
                    )
                // When the check returns true, a GRANTED status registers the worker without
                // opening KYC, DENIED opens the retry sheet, and any other status does nothing.
                if ("GRANTED" == result.get("STATUS").asString) {
                    DataUtils.registerWorker(
                        requireContext(),
                        requireActivity().packageName,
                        dataRequest
                    )
                } else if ("DENIED" == result.get("STATUS").asString) {
                    openPLRetryBottomSheet()
                }
            }

        } catch (e: Exception) {

        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only answers to this fragment's own request code are handled; DataUtils is given the
        // user's grant results along with the stored request.
        if (requestCode == READ_DEVICE_DATA_REQUEST) {
            mRequestedPermission = true
            val result = DataUtils.areMandatoryPermissionsGranted(
                requireActivity() as Activity,
                dataRequest, permissions, grantResults
            )

            // A grant runs checkSMSPermission, which checks again and opens KYC on success.
            if ("GRANTED" == result.get("STATUS").asString) {
                checkSMSPermission()
            } else if (("DENIED" == result.get("STATUS").asString ||
                        "REJECTED" == result.get("STATUS").asString)
                && mRequestedPermission
            ) {
                openPLRetryBottomSheet()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Pops this fragment and runs the pending transaction at once instead of waiting for
            // the next frame.
            R.id.img_back_button -> {
                requireActivity().supportFragmentManager.popBackStack()
                requireActivity().supportFragmentManager.backStackEntryCount
                requireActivity().supportFragmentManager.executePendingTransactions()
            }
            R.id.done_btn -> {
                val identifierId: HashMap<String, String>? =
                    OMSessionInfo.getInstance().getmAfmJourneyID()
                var actionVal: String? = null
                if (identifierId != null) {
                    // The "Journey-Id" entry of the session map is sent to syncInfo as text; its
                    // result comes back as DEVICE_SYNC_DATA in the observer.
                    actionVal = identifierId["Journey-Id"]
                }

                EventTagger.tagPLEvent("pl_reg_allow_permisiion_clicked",
                    "",
                    "",
                    requireContext(), TAG)
                layoutModel?.syncInfo(requireContext(), actionVal.toString())
            }
        }
    }

    fun openSettingsForPermission() {
        // Opens the system details page for this app's package, where the user can grant
        // permissions by hand; returning delivers code 107 to onActivityResult.
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivityForResult(intent, READ_DEVICE_DATA_REQUEST)
    }

    private fun openPLRetryBottomSheet() {
        bottomSheetCameraError = PLBottomSheetError(false)
        val args = Bundle()
        args.putBoolean(IS_FROM_CAMERA, true)
        // Setting this fragment as target lets the sheet report its choice through
        // onActivityResult with DIALOG_FRAGMENT.
        bottomSheetCameraError?.setTargetFragment(this, DIALOG_FRAGMENT)
        bottomSheetCameraError?.show(requireActivity().supportFragmentManager, "Data")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RESULT_OK from the retry sheet leads to the settings page, and coming back from
        // settings, under code 107, runs the permission check again.
        if (requestCode == DIALOG_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK) {
                openSettingsForPermission()
            }
        } else if (requestCode == READ_DEVICE_DATA_REQUEST) {
            checkSMSPermission()
        }
    }

}
