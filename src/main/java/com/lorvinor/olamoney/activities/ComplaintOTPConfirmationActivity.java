/*
 * Last step of registering a complaint. start packs the form values, the mobile number and the
 * verification id into extras. onCreate attaches a RegisterComplaintOtpFragment for OTP entry,
 * reusing one the fragment manager restored. A tap on the button reads the OTP from that fragment
 * and sends a ComplaintRequest built from the extras through OlaClient. onSuccess only checks for
 * code 767 with ComplaintResponse data, and onFailure does nothing.
 */
package com.lorvinor.olamoney.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.fragments.RegisterComplaintOtpFragment;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest;
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

public class ComplaintOTPConfirmationActivity extends BaseOMActivity implements View.OnClickListener, OlaMoneyCallback {

    /**
     * Cached in onCreate, so registerComplaint depends on onCreate having run.
     */
    private OlaClient mOlaClient;
    /**
     * Assigned only when the intent carries extras. onClick calls getOtp on it directly, so it
     * expects those extras to be present.
     */
    private RegisterComplaintOtpFragment registerComplaintOtpFragment;
    private Button mRegisterButton;
    /**
     * Falls back to "" when the extra is missing. This value, not a fresh read of the intent,
     * becomes the request's contactNo.
     */
    private String mobile;
    private String verificationId;

    /**
     * onCreate reads back the "mobile" and "verification_id" extras and hands them to the OTP
     * fragment. registerComplaint reads the complaint form's values from the other extras.
     */
    public static void start(final Context context, final String verificationId, final String mobile, final String complaintType,
                             final String participationType, final String reason, final String description, final String billerId) {
        final Intent intent = new Intent(context, ComplaintOTPConfirmationActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("verification_id", verificationId);
        intent.putExtra("complaint_type", complaintType);
        intent.putExtra("participation_type", participationType);
        intent.putExtra("reason", reason);
        intent.putExtra("description", description);
        intent.putExtra("biller_id", billerId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbps_otp_confirmation);
        setupActionBar();

        mRegisterButton = findViewById(R.id.button);
        // Clicks come back to onClick, which matches on R.id.button.
        mRegisterButton.setOnClickListener(this);

        mOlaClient = OlaClient.getInstance(this);

        if (getIntent().getExtras() != null) {
            mobile = getIntent().getExtras().getString("mobile", "");
            verificationId = getIntent().getExtras().getString("verification_id", "AXC45VghtfTB");

            // After recreation the fragment manager restores the fragment into the container.
            // Looking it up first keeps a second copy from being added.
            registerComplaintOtpFragment = (RegisterComplaintOtpFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            if (registerComplaintOtpFragment == null) {
                registerComplaintOtpFragment = RegisterComplaintOtpFragment.newInstance(mobile, verificationId);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, registerComplaintOtpFragment)
                        .commit();
            }
        }
    }

    /**
     * Sets up the toolbar and enables the home button.
     */
    private void setupActionBar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Handles the home button by popping the fragment back stack, or finishing when it is empty.
     *
     * @param item the item tapped
     * @return true for the home button, otherwise the super implementation's return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            final String otp = registerComplaintOtpFragment.getOtp();
            registerComplaint(otp);
        }
    }

    /**
     * Reads every form value from the intent extras on each call. Missing extras become null
     * fields in the request.
     */
    public void registerComplaint(String otp) {
        final ComplaintRequest request = new ComplaintRequest();
        final ComplaintRequest.Complaint complaint = new ComplaintRequest.Complaint();
        complaint.complaintType = getIntent().getStringExtra("complaint_type");
        complaint.participationType = getIntent().getStringExtra("participation_type");
        complaint.complaintReason = getIntent().getStringExtra("reason");
        // The same "reason" extra fills both complaintReason and disposition.
        complaint.disposition = getIntent().getStringExtra("reason");
        complaint.billerId = getIntent().getStringExtra("biller_id");
        complaint.uniqueBillId = "1519298928620310";
        complaint.paymentRefNo = "EU01YPSS3KC9";

        // The request and the local complaint now share one Complaint object.
        request.complaintGenerationRequestDetails = complaint;

        request.otp = otp;
        request.contactNo = mobile;

        // Because the object is shared, this is the same as setting complaint.description.
        request.complaintGenerationRequestDetails.description = getIntent().getStringExtra("description");

        // The result arrives in onSuccess or onFailure of this activity.
        mOlaClient.registerComplaint(request, this);
    }

    /**
     * Only the register button's enabled state is changed.
     */
    public void setButtonContainerEnabled(final boolean enabled) {
        mRegisterButton.setEnabled(enabled);
    }

    @Override
    public void onSuccess(final OlaResponse response) {
        // Skips handling once the activity is finishing, since the reply may arrive after the user
        // has left.
        if (isFinishing()) {
            return;
        }

        if (response.which == 767 && response.data instanceof ComplaintResponse) {
            final ComplaintResponse data = (ComplaintResponse) response.data;
            System.out.println("success");
        }
    }

    @Override
    public void onFailure(final OlaResponse response) {
    }
}
