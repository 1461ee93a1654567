/*
 * Redeems a recharge code. The button checks that the field is not empty, shows a progress dialog
 * and sends the upper-cased code as recharge_code through OlaClient call 3.
 * mRechargeCodeVerifyCallback turns the reply into an alert. On a success alert, OK finishes the
 * activity with RESULT_OK; on a failure alert, OK clears the field for another try. Both dialogs
 * are closed in onDestroyView.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RechargeCodeFragment extends Fragment {

    private EditText mRechargeCodeEditText;
    private Button mRechargeButton;
    private TextView mErrorView;
    private AlertDialog mAlertDialog;
    /**
     * A new one is created on every submit. Both callbacks dismiss it before they check isAdded.
     */
    protected ProgressDialog mProgressDialog;

    private OlaMoneyCallback mRechargeCodeVerifyCallback = new OlaMoneyCallback() {
        @Override
        public void onFailure(final OlaResponse response) {
            OlaLog.e(RechargeCodeFragment.class.getName(), "Failed verify recharge code:" + response.message);
            mProgressDialog.dismiss();
            // A reply that comes after the fragment has left its screen (rotation, close) shows nothing.
            if (!isAdded()) {
                return;
            }
            // An empty server message falls back to the generic connection-error text.
            if (TextUtils.isEmpty(response.message)) {
                showAlertDialog(getString(R.string.om_connection_error_desc), getString(R.string.om_connection_error_title), false);
            } else {
                showAlertDialog(response.message, getString(R.string.om_connection_error_title), false);
            }
            OMSessionInfo.getInstance().tagEvent("Recharge Voucher Failed");
        }

        @Override
        public void onSuccess(final OlaResponse response) {
            mProgressDialog.dismiss();
            if (!isAdded()) {
                return;
            }
            // Success needs which to be 3 and the data to be a Map, whose title and desc keys fill
            // the alert. Any other reply is reported as a failure with the response's own message.
            if (response.which == 3 && response.data instanceof Map) {
                final Map moneyCodeSuccess = (Map) response.data;
                final String title = (String) moneyCodeSuccess.get("title");
                final String message = (String) moneyCodeSuccess.get("desc");
                showAlertDialog(message, title, true);
                OMSessionInfo.getInstance().tagEvent("Recharge Voucher Successful");
            } else {
                // error
                showAlertDialog(response.message, getString(R.string.om_connection_error_title), false);
                OMSessionInfo.getInstance().tagEvent("Recharge Voucher Failed");
            }
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            if (id == R.id.recharge_button) {
                // check for empty characters
                if (TextUtils.isEmpty(mRechargeCodeEditText.getText())) {
                    mErrorView.setText(getString(R.string.invalid_recharge_code_error));
                    mErrorView.setVisibility(View.VISIBLE);
                } else {
                    mErrorView.setVisibility(View.GONE);
                    mProgressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
                    mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.om_loader_progress_background));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    // The request map holds a single key. Upper-casing means abc123 is sent as
                    // ABC123.
                    OlaClient.getInstance(getContext()).call(3, new HashMap<String, Object>() {{
                        put("recharge_code", mRechargeCodeEditText.getText().toString().toUpperCase());
                    }}, mRechargeCodeVerifyCallback);
                }
            }
        }
    };

    /**
     * public factory method.
     */
    public static RechargeCodeFragment newInstance() {

        // Attaches an empty argument bundle.
        RechargeCodeFragment fragment = new RechargeCodeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * success decides what OK does: true finishes the host activity with RESULT_OK, false clears
     * the code field. No dialog is shown when the inflater service returns null.
     */
    private void showAlertDialog(String message, String title, final boolean success) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != inflater) {
            final View view = inflater.inflate(R.layout.om_view_dialog_ok_button, null, false);
            mAlertDialog = new AlertDialog.Builder(getContext()).setView(view).create();
            ((TextView) view.findViewById(R.id.item_header)).setText(title);
            ((TextView) view.findViewById(R.id.item_message)).setText(message);
            view.findViewById(R.id.button_ok).setOnClickListener(view1 -> {
                if (success) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    mRechargeCodeEditText.setText("");
                }
                mAlertDialog.dismiss();
            });
            mAlertDialog.show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_recharge_code, container, false);
        mRechargeCodeEditText = (EditText) view.findViewById(R.id.recharge_code_edittext);
        mErrorView = (TextView) view.findViewById(R.id.error_message);
        mRechargeButton = (Button) view.findViewById(R.id.recharge_button);
        mRechargeButton.setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are passed as they are, and each stays null until its dialog has been
        // created.
        Utils.closeDialogs(new ArrayList<>(Arrays.asList(new AlertDialog[]{mAlertDialog, mProgressDialog})));
    }
}
