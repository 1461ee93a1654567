/*
 * Collects a complaint form and, after requesting an OTP, hands the form's values to the OTP
 * confirmation screen. The complaint type and a ComplaintConfig in JSON come in as extras. From
 * the config's reasons for the matching type, the code builds a map from participant type to a
 * list of reasons, and the map's keys fill the participant picker. Participant, reason and biller
 * are each picked from one shared bottom sheet dialog, and the mode field records which picker was
 * opened so onItemSelected knows which field to fill. Choosing a participant shows the biller or
 * agent field and reveals the reason and description fields.
 */
package com.lorvinor.olamoney.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.BottomSheetView;
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout;
import com.lorvinor.olamoneyrest.models.ComplaintConfig;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterComplaintActivity extends BaseOMActivity implements View.OnClickListener, BottomSheetView.SheetItemClickCallback, OperatorSelectionLayout.OperatorSelectionInterface, OlaMoneyCallback {

    /**
     * Values for mode. The IntDef has source retention, so it only feeds lint checks and is gone
     * at run time.
     */
    public static final int PARTICIPANTS = 0;
    public static final int BILLER = 1;
    public static final int REASON = 2;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PARTICIPANTS, BILLER, REASON})
    public @interface BottomSheetMode {}

    private List<String> mParticipantList = new ArrayList<>();
    /**
     * Replaced in onCreate by the map of the matching config entry. If no entry matches, it stays
     * empty and the participant picker lists nothing.
     */
    private Map<String, List<String>> mReasonsMap = new HashMap<>();

    private SessionInfo mSessionInfo;

    private BottomSheetDialog mBottomSheetLayout;
    private EditText mParticipantText;
    private EditText mBillerText;
    private EditText mAgentText;
    private EditText mReasonText;
    private EditText mComplaintDescText;
    private TextInputLayout mBillerLayout;
    private TextInputLayout mReasonLayout;

    /**
     * Built on the first biller tap and kept, so later taps reuse the same operator list and
     * adapter.
     */
    private View mBillerSheetLayout;
    private OperatorAdapter mBillerAdapter;

    private ComplaintConfig mComplaintConfig;
    /**
     * Set only by a biller pick and cleared when the participant switches to Agent. It is null
     * when no biller was chosen, and is passed on as it is.
     */
    private String mBillerId;

    private OlaClient mOlaClient;
    /**
     * Records which picker the shared sheet was last opened for. onItemSelected reads it, so each
     * click branch sets it before showing the sheet.
     */
    int mode = PARTICIPANTS;
    /**
     * onCreate and onSuccess read both extras without checking, so the screen needs them. config
     * has to be JSON that Gson can map to ComplaintConfig.
     */
    public static void start(Context context, String config, String type) {
        Intent intent = new Intent(context, RegisterComplaintActivity.class);
        intent.putExtra("config", config);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_complaint);
        setupActionBar((Toolbar) findViewById(R.id.toolbar));

        mSessionInfo = SessionInfo.getInstance(this);
        mOlaClient = OlaClient.getInstance(this);

        mBottomSheetLayout = new BottomSheetDialog(this);
        mParticipantText = findViewById(R.id.participation_type);
        mAgentText = findViewById(R.id.agent_id);
        mBillerText = findViewById(R.id.biller);
        mBillerLayout = findViewById(R.id.biller_layout);
        mReasonLayout = findViewById(R.id.complaint_reason_layout);

        mComplaintDescText = findViewById(R.id.complaint_desc);
        mReasonText = findViewById(R.id.complaint_reason);

        ((EditText) findViewById(R.id.mobile_no)).setText(mSessionInfo.getPhoneNumber());
        EditText mComplaintType = findViewById(R.id.complaint_type);
        String type = getIntent().getExtras().getString("type");
        String configString = getIntent().getExtras().getString("config");
        // The whole config is parsed once here. Its agentId is used later when the participant is
        // Agent.
        mComplaintConfig = (new Gson()).fromJson(configString, ComplaintConfig.class);
        mComplaintType.setText(type);
        // The loop has no break, so if several entries match the type (case-insensitively), the
        // last one wins. Entries with a null type are skipped.
        for (ComplaintConfig.Reason reason : mComplaintConfig.reason) {
            if (reason.complaintType != null && reason.complaintType.equalsIgnoreCase(type))
                mReasonsMap = reason.reasonsByParticipation;
        }
        // The keys are copied once, so the participant list does not follow later changes to
        // mReasonsMap.
        mParticipantList.addAll(mReasonsMap.keySet());
        setupSelectionListeners();
        findViewById(R.id.register_complaint_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.register_complaint_button) {
            // Submitting requests an OTP for the session phone number. The next screen opens from
            // onSuccess, with the form's values.
            mOlaClient.generateOtp(mSessionInfo.getPhoneNumber(), this);
        } else if (id == R.id.participation_type){
            mode = PARTICIPANTS;
            // One dialog is reused for all pickers; setContentView swaps in a fresh list each
            // time.
            mBottomSheetLayout.setContentView(new BottomSheetView(this, com.lorvinor.olamoneyrest.R.string.participation_type_hint, this, mParticipantList));
            mBottomSheetLayout.show();
        } else if (id == R.id.biller){
            mode = BILLER;
            // The adapter and layout are created only once. The adapter reaches this activity only
            // through a weak reference, and onOperatorSelected is the callback it calls.
            if (mBillerSheetLayout == null) {
                if (mBillerAdapter == null)
                    mBillerAdapter = new OperatorAdapter(this, OperatorUtils.getOperators(this, RechargeTypeEnum.TYPE_ALL), com.lorvinor.olamoneyrest.R.drawable.ic_postpaid, new WeakReference<OperatorSelectionLayout.OperatorSelectionInterface>(this));
                mBillerSheetLayout = new OperatorSelectionLayout(this, RechargeTypeEnum.TYPE_ALL, mBillerAdapter);
            }
            mBottomSheetLayout.setContentView(mBillerSheetLayout);
            mBottomSheetLayout.show();
        } else if (id == R.id.complaint_reason){
            mode = REASON;
            // Reasons are looked up by the participant text exactly as shown. The reason field
            // becomes visible only after a participant pick, so the text normally holds a map key.
            mBottomSheetLayout.setContentView(new BottomSheetView(this, com.lorvinor.olamoneyrest.R.string.participation_type_hint, this, mReasonsMap.get(mParticipantText.getText().toString())));
            mBottomSheetLayout.show();
        }
    }

    private void setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupSelectionListeners() {
        mParticipantText.setOnClickListener(this);
        mBillerText.setOnClickListener(this);
        mReasonText.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(String item) {
        // The sheet is closed first in every mode, including picks that arrive through
        // onOperatorSelected.
        mBottomSheetLayout.dismiss();
        if (mode == PARTICIPANTS) {
            mParticipantText.setText(item);
            updateForParticipantSelection(item);
            showReasonLayout();
        } else if (mode == REASON) {
            mReasonText.setText(item);
        } else if (mode == BILLER){
            mBillerText.setText(item);
        }
    }

    /**
     * A biller tapped in the biller sheet fills the biller field, as onItemSelected does in BILLER
     * mode, and its operator id is kept for the complaint.
     */
    @Override
    public void onOperatorSelected(Operator operator) {
        mBillerId = operator.operator;
        onItemSelected(operator.operatorName);
    }

    private void updateForParticipantSelection(String type) {
        // Only "Biller" and "Agent" (ignoring case) change the layout; any other participant
        // leaves the fields as they are. Switching from one type to the other clears the reason,
        // since the reason list depends on the participant. For example, Agent then Biller hides
        // the agent id and empties the reason field.
        if("Biller".equalsIgnoreCase(type)) {
            mBillerLayout.setVisibility(View.VISIBLE);
            if (mAgentText.getVisibility() == View.VISIBLE) {
                mAgentText.setVisibility(View.GONE);
                mReasonText.setText("");
            }
        } else if("Agent".equalsIgnoreCase(type)) {
            if(mBillerLayout.getVisibility() == View.VISIBLE) {
                mBillerLayout.setVisibility(View.GONE);
                mBillerText.setText("");
                mBillerId = null;
                mReasonText.setText("");
            }
            mAgentText.setVisibility(View.VISIBLE);
            // The agent id from the config is formatted into the agent_id string resource and
            // shown read-only in the form.
            mAgentText.setText(getString(com.lorvinor.olamoneyrest.R.string.agent_id, mComplaintConfig.agentId));
        }
    }

    private void showReasonLayout() {
        mComplaintDescText.setVisibility(View.VISIBLE);
        mReasonLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onSuccess(OlaResponse ratingDetailsResponse) {
        // 120: response to the generate-OTP request
        if (ratingDetailsResponse.which == 120 && ratingDetailsResponse.data instanceof BareBoneResponse) {
            // The form's values are read when the OTP response arrives, not when the button was
            // pressed, so edits made in between are the ones sent. The complaint type is taken
            // from the intent again.
            ComplaintOTPConfirmationActivity.start(this, ((BareBoneResponse) ratingDetailsResponse.data).verificationId, mSessionInfo.getPhoneNumber(),
                    getIntent().getExtras().getString("type"), mParticipantText.getText().toString(), mReasonText.getText().toString(),
                    mComplaintDescText.getText().toString(), mBillerId);
        }
    }

    /**
     * Failures show a short message, and the form stays as it is.
     */
    @Override
    public void onFailure(OlaResponse ratingDetailsResponse) {
        Toast.makeText(this, "Could not send OTP. Please try again.", Toast.LENGTH_SHORT).show();
    }
}
