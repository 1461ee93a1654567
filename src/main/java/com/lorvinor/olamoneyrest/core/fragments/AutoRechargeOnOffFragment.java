/*
 * Shows whether auto recharge is on and lets the user flip it with a switch, confirming each
 * change in a dialog. onCreateView reads the SiUserInfoResponse passed through newInstance to set
 * the initial switch, label and instruction text. Turning on only posts SiOnboardContinueEvent.
 * Turning off sends subscribeSi with the status set to inactive and then waits for onSuccess or
 * onFailure. Code that sets the switch detaches the listener first so onCheckedChanged does not
 * reopen a dialog, and onActivityCreated creates mOlaClient and mProgressDialog, which the dialog
 * buttons and onDestroyView use.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.SiOnboardContinueEvent;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

public class AutoRechargeOnOffFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, OlaMoneyCallback {

    private static final String TAG = "AutoRechargeOnOffFragment";

    /**
     * Argument key shared by newInstance, which stores the response, and onCreateView, which reads
     * it back.
     */
    private static final String SI_USER_INFO = "si_user_info";
    private SiUserInfoResponse siUserInfoResponse;
    /**
     * Status held before a turn-off request; onFailure restores it so siUserInfoResponse matches
     * the switch again.
     */
    private SiStatusEnum mPreviousSiStatus;
    private Switch mSwitch;

    private OlaClient mOlaClient;
    private AlertDialog mAlertDialog;
    private ProgressDialog mProgressDialog;

    private Toolbar toolbar;
    private TextView mStatusTv, mStatusInstructionText;

    public AutoRechargeOnOffFragment() {
        // Required empty public constructor
    }

    public static AutoRechargeOnOffFragment newInstance(SiUserInfoResponse siUserInfoResponse) {
        Bundle args = new Bundle();
        args.putParcelable(SI_USER_INFO,siUserInfoResponse);
        AutoRechargeOnOffFragment fragment = new AutoRechargeOnOffFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_recharge_on_off, container, false);
        // siUserInfoResponse is dereferenced just below, so the fragment must be created through
        // newInstance with a non-null response.
        if(getArguments() != null) {
            siUserInfoResponse = (SiUserInfoResponse) getArguments().get(SI_USER_INFO);
        }
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mSwitch = (Switch) view.findViewById(R.id.faroo_switch);
        mStatusTv = (TextView) view.findViewById(R.id.faroo_status_value);
        mStatusInstructionText = (TextView)view.findViewById(R.id.si_on_off_instruction_text);

        // Any status other than active leaves the switch and status label as inflated and shows
        // the turn-on text.
        if(SiStatusEnum.active.equals(siUserInfoResponse.omSiStatus)) {
            mStatusTv.setText(getString(R.string.on));
            mSwitch.setChecked(true);
            mStatusInstructionText.setText(R.string.si_turn_off_description);
        } else {
            mStatusInstructionText.setText(R.string.si_turn_on_description);
        }

        // Set after the initial setChecked so restoring the saved state does not trigger a
        // confirmation dialog.
        mSwitch.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
            }
        }

        // Created here rather than in onCreateView; the dialog buttons and response handlers
        // assume onActivityCreated has already run.
        mProgressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);

        mOlaClient = OlaClient.getInstance(getActivity());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (getContext() == null) return;

        if (isChecked) {
            // The label changes at once, and the cancel button below reverts both the label and
            // the switch.
            mStatusTv.setText(getString(R.string.on));
            mAlertDialog = LollipopAlertDialog.showAlertDialog(getContext(), getString(R.string.si_reactivate_title),
                    getString(R.string.si_reactivate_message), "TURN ON",
                    (dialog, which) -> {
                        // Defaults apply only when no response is held: threshold 20000, target
                        // 40000 and the current time as start. With a response, all three come
                        // from it, and the start is its omSiEndDt.
                        long siStart = System.currentTimeMillis();
                        long siThreshold = 20000;
                        long siTarget = 40000;
                        if(siUserInfoResponse != null) {
                            siThreshold = siUserInfoResponse.omSiThreshold;
                            siTarget = siUserInfoResponse.omSiTarget;
                            siStart = siUserInfoResponse.omSiEndDt;
                        }
                        EventBus.getDefault().post(new SiOnboardContinueEvent(siThreshold, siTarget, siStart));
                    },
                    getString(R.string.text_cancel), (dialog, which) -> {
                        // Removing the listener around setChecked keeps the revert from calling
                        // onCheckedChanged again and opening another dialog.
                        mSwitch.setOnCheckedChangeListener(null);
                        mSwitch.setChecked(!mSwitch.isChecked());
                        mSwitch.setOnCheckedChangeListener(this);
                        mStatusTv.setText(getString(R.string.off));
                    }, false);
        } else {

            mStatusTv.setText(getString(R.string.off));
            mAlertDialog = LollipopAlertDialog.showAlertDialog(getContext(), getString(R.string.turn_off_auto_recharge),
                    (String) null
                    , "TURN OFF",
                    (dialog, which) -> {
                        // The held response is changed in place to inactive before the request is
                        // sent; onFailure puts the saved status back.
                        mPreviousSiStatus = siUserInfoResponse.omSiStatus;
                        siUserInfoResponse.omSiStatus = SiStatusEnum.inactive;
                        // Tagged with this TAG so onDestroyView can cancel the request by the same
                        // tag.
                        mOlaClient.subscribeSi(siUserInfoResponse, this, new VolleyTag(AutoRechargeActivity.TAG, TAG, null));
                        mProgressDialog.show();
                    }, getString(R.string.text_cancel), (dialog, which) -> {
                        mSwitch.setOnCheckedChangeListener(null);
                        mSwitch.setChecked(!mSwitch.isChecked());
                        mSwitch.setOnCheckedChangeListener(this);
                        mStatusTv.setText(getString(R.string.on));
                    }, false);
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // Only 215 is handled. The switch already shows the new state, so just the instruction
        // text is brought in line with it.
        if (response.which == 215 && isAdded()) {
            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if(mSwitch.isChecked()) {
                mStatusInstructionText.setText(R.string.si_turn_off_description);
            } else {
                mStatusInstructionText.setText(R.string.si_turn_on_description);
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {

        if (response.which == 215 && isAdded()) {

            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Undoes the failed change: the status is restored, the switch is flipped back without
            // re-entering onCheckedChanged, and the label and text are made to match the restored
            // switch.
            siUserInfoResponse.omSiStatus = mPreviousSiStatus;
            mSwitch.setOnCheckedChangeListener(null);
            mSwitch.setChecked(!mSwitch.isChecked());
            mSwitch.setOnCheckedChangeListener(this);
            if(mSwitch.isChecked()) {
                mStatusTv.setText(getString(R.string.on));
                mStatusInstructionText.setText(R.string.si_turn_off_description);
            } else {
                mStatusTv.setText(getString(R.string.off));
                mStatusInstructionText.setText(R.string.si_turn_on_description);
            }

            if(response.data instanceof ErrorResponse) {
                ErrorResponse errorResponse = (ErrorResponse) response.data;
                // The extra info dialog appears only when the response message names the inactive
                // status and the error code is insufficient_permissions. It uses a built-in
                // message when the server sends an empty one.
                if(SiStatusEnum.inactive.name().equals(response.message)) {
                    if(Constants.serverErrorCodes.insufficient_permissions.name().equals(errorResponse.errorCode)) {
                        String message = TextUtils.isEmpty(errorResponse.message) ? getString(R.string.turn_off_si_fail_ride_message) : errorResponse.message;
                        LollipopAlertDialog.showInfoDialog(getContext(), getString(R.string.turn_off_si_fail_title),
                                message, getString(R.string.got_it), null);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this fragment's TAG, then closes both dialogs;
        // mAlertDialog is still null here if the switch was never changed.
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        Utils.closeDialogs(new ArrayList<Dialog>(Arrays.asList(mProgressDialog, mAlertDialog)));
        super.onDestroyView();
    }
}
