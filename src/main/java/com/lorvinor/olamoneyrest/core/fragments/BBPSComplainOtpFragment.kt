/*
 * Collects the complaint OTP and passes it to the activity-scoped RegisterComplaintViewModel. It
 * then reacts to two one-time NetworkStatus streams on that view model. The register button calls
 * registerComplaint and is disabled until an answer arrives. The resend link calls
 * resendComplaintOtp, and a successful resend stores the new verification id back on the view
 * model.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.viewmodel.RegisterComplaintViewModel
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.BBPSUtils

/**
 * OTP step of a BBPS transaction complaint: the OTP sent by BBPSComplainDetailFragment confirms
 * the request it stored on the shared view model. A registered complaint shows its id and closes
 * the screen; a refusal shows the server's message and stays.
 */
class BBPSComplainOtpFragment : BaseOMFragment(), View.OnClickListener {

    private lateinit var mViewModel: RegisterComplaintViewModel
    private lateinit var mOtpText: AppCompatEditText
    private lateinit var mRegisterButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_complaint_otp, container, false)
        // The detail screen's instance, holding mComplaintRequest and the number the OTP went to.
        mViewModel = ViewModelProvider(requireActivity()).get(RegisterComplaintViewModel::class.java)
        mOtpText = view.findViewById(R.id.otp_number_input)
        mRegisterButton = view.findViewById(R.id.otp_continue_button)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        mRegisterButton.setOnClickListener(this)
        view.findViewById<View>(R.id.otp_resend).setOnClickListener(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes both observers when the view is destroyed, so
        // a recreated view does not register them twice.
        mViewModel.mComplaintResponse.observe(viewLifecycleOwner, mComplaintResponseObserver)
        // A resend posts here too; consuming it keeps the detail screen from opening this one again.
        mViewModel.mBareBoneResponse.observe(viewLifecycleOwner, mResendObserver)
    }

    override fun onClick(clickedView: View?) {
        when (clickedView?.id) {
            R.id.otp_continue_button -> {
                // The input is trimmed, so an OTP made only of spaces counts as empty; null text
                // becomes "".
                val otp = mOtpText.text?.toString()?.trim().orEmpty()
                if (otp.isEmpty()) {
                    Toast.makeText(context, "Please provide valid input", Toast.LENGTH_SHORT).show()
                } else {
                    // Blocks repeat taps until the server answers.
                    mRegisterButton.isEnabled = false
                    mViewModel.registerComplaint(otp)
                }
            }
            // A resend does not disable any button, so repeated taps each send a request.
            R.id.otp_resend -> mViewModel.resendComplaintOtp()
        }
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when onViewCreated
     * registers it. A null from contentIfNotHandled falls into the else branch and does nothing.
     */
    val mComplaintResponseObserver = Observer<OneTimeEvent<NetworkStatus<ComplaintResponse>>> {
        when (val event = it.contentIfNotHandled) {
            is NetworkStatus.Success -> {
                // The application context is used because the activity is finished on the next
                // line and the toast outlives it.
                Toast.makeText(requireContext().applicationContext,
                    getString(R.string.complaint_id_prefix, event.body.complaintId), Toast.LENGTH_LONG).show()
                requireActivity().finish()
            }
            is NetworkStatus.Error -> {
                // The button is re-enabled so the user can correct the OTP and submit again.
                mRegisterButton.isEnabled = true
                BBPSUtils.showGenericError(context, event.error?.header, event.error?.message)
            }
            else -> {}
        }
    }

    /**
     * Unlike the complaint observer, a resend error shows a fixed message and ignores the server's
     * error header and text.
     */
    val mResendObserver = Observer<OneTimeEvent<NetworkStatus<BareBoneResponse>>> {
        when (val event = it.contentIfNotHandled) {
            is NetworkStatus.Success -> {
                // Replaces the view model's verification id with the one from this resend; a null
                // body stores null.
                mViewModel.mVerficationId = event.body?.verificationId
                Toast.makeText(context, getString(R.string.otp_sent_successfully), Toast.LENGTH_SHORT).show()
            }
            is NetworkStatus.Error ->
                BBPSUtils.showGenericError(context, null, "Unable to generate complaintOTP at the moment")
            else -> {}
        }
    }
}
