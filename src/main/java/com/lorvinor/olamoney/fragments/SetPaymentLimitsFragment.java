/*
 * Form for a monthly transaction count and a maximum amount for one payment type, filled in with
 * any existing values and sent with OlaClient.setPaymentLimit. The save button sends what was
 * entered, using -1 for an empty field. The toolbar's reset menu, which appears only when an
 * existing value is positive, sends -1 for both after the user confirms. mResetFlow records which
 * path sent the request, so the callbacks can pick the analytics tag and the message. A success
 * with ValidatePaymentLimitOtp data posts PaymentLimitEvent with its referenceId, a failure shows
 * an error dialog, and one reused progress dialog covers each request.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.events.PaymentLimitEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.ValidatePaymentLimitOtp;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

public class SetPaymentLimitsFragment extends BaseFragment implements View.OnClickListener, OlaMoneyCallback {

    private static final String PAYMENT_TYPE = "payment_type";
    private static final String TITLE = "title";
    private static final String EXISTING_LIMIT = "limit";
    private static final String EXISTING_COUNT = "count";

    /**
     * Read from the arguments; initiateUpdate maps 1 to "p2bank", 2 to "p2m" and any other value
     * to "p2p".
     */
    private int mPaymentType;
    private AlertDialog mProgressDialog;
    /**
     * True only for a request started from the reset menu. onClick sets it back to false, and the
     * callbacks read it to choose the tags and the message.
     */
    private boolean mResetFlow;
    /**
     * True when either existing value was 0 or more, which makes success say "updated" instead of
     * "saved".
     */
    private boolean mIsUpdate;
    private EditText mMonthlyTransactionLimitEdit;
    private EditText mMonthlyAmountLimitEdit;
    private Button mSetLimitsBtn;
    private OlaClient mOlaClient;

    /**
     * After any edit in either field, the save button is enabled only if at least one field parses
     * to a positive number. For example, "0" and "" disable it, while "0" and "5" enable it.
     */
    private final TextWatcher mLimitsTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing, no implementation
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing, no implementation
        }

        @Override
        public void afterTextChanged(Editable s) {
            String monthlyAmountLimitString = mMonthlyTransactionLimitEdit.getText().toString();
            String perTransactionLimitString = mMonthlyAmountLimitEdit.getText().toString();
            int monthlyAmountLimit = TextUtils.isEmpty(monthlyAmountLimitString) ? 0 : Integer.parseInt(mMonthlyTransactionLimitEdit.getText().toString());
            long perTransactionLimit = TextUtils.isEmpty(perTransactionLimitString) ? 0 : Long.parseLong(mMonthlyAmountLimitEdit.getText().toString());
            if (monthlyAmountLimit > 0 || perTransactionLimit > 0) {
                mSetLimitsBtn.setEnabled(true);
            } else {
                mSetLimitsBtn.setEnabled(false);
            }
        }
    };

    public SetPaymentLimitsFragment() {
    }

    public static SetPaymentLimitsFragment newInstance(String title, int paymentType, long existingAmount, int existingCount) {
        SetPaymentLimitsFragment fragment = new SetPaymentLimitsFragment();
        Bundle args = new Bundle();
        args.putInt(PAYMENT_TYPE, paymentType);
        args.putString(TITLE, title);
        args.putLong(EXISTING_LIMIT, existingAmount);
        args.putInt(EXISTING_COUNT, existingCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_payment_limits, container, false);
        String title = null;
        // -1 means "no existing value"; it stays -1 when there are no arguments, and it also
        // disables the prefill below.
        long existingLimit = -1l;
        int existingCount = -1;
        mSetLimitsBtn = (Button) v.findViewById(R.id.set_limits_btn);
        mSetLimitsBtn.setOnClickListener(this);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            mPaymentType = getArguments().getInt(PAYMENT_TYPE);
            existingLimit = getArguments().getLong(EXISTING_LIMIT);
            existingCount = getArguments().getInt(EXISTING_COUNT);
        }
        mMonthlyTransactionLimitEdit = (EditText) v.findViewById(R.id.monthly_transaction);
        mMonthlyAmountLimitEdit = (EditText) v.findViewById(R.id.max_amount);
        // Checked with >= 0, so an existing 0 is still shown and still marks the screen as an
        // update. For example, limit 0 with count -1 fills the amount field with "0" and sets
        // mIsUpdate, but passes false to setupActionBar, so no reset menu appears.
        if (existingLimit >= 0) {
            mIsUpdate = true;
            mMonthlyAmountLimitEdit.setText(String.valueOf(existingLimit));
            mSetLimitsBtn.setEnabled(true);
        }
        if (existingCount >= 0) {
            mIsUpdate = true;
            mMonthlyTransactionLimitEdit.setText(String.valueOf(existingCount));
            mSetLimitsBtn.setEnabled(true);
        }
        // The watchers are added after the prefill, so setText above does not run them; the button
        // state comes from the explicit setEnabled calls.
        mMonthlyAmountLimitEdit.addTextChangedListener(mLimitsTextWatcher);
        mMonthlyTransactionLimitEdit.addTextChangedListener(mLimitsTextWatcher);
        setupActionBar(v, title, existingLimit > 0 || existingCount > 0);
        mOlaClient = OlaClient.getInstance(requireContext());
        // The keyboard is shown from a posted runnable, so the field is attached and laid out when
        // it gets focus.
        mMonthlyTransactionLimitEdit.post(() -> Utils.showKeyboard(mMonthlyTransactionLimitEdit));
        return v;
    }

    /**
     * The toolbar is made the support action bar, and the options menu enabled, only in edit mode,
     * which is the only way the reset menu item appears.
     */
    private void setupActionBar(View v, String title, boolean isEdit) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener((arg0) -> {
            if (getActivity() != null) {
                getParentFragmentManager().popBackStack();
            }
        });
        if (isEdit) {
            if (getActivity() instanceof AppCompatActivity) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            }
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.set_limits_btn) {
            int monthlyTransaction;
            String monthlyTransactionString = mMonthlyTransactionLimitEdit.getText().toString();
            long maxAmount;
            // An empty field becomes -1 for the request, while a typed "0" is sent as 0.
            monthlyTransaction = TextUtils.isEmpty(monthlyTransactionString) ? -1 : Integer.parseInt(monthlyTransactionString);
            String multipleTransactionsAmountString = mMonthlyAmountLimitEdit.getText().toString();
            if (!TextUtils.isEmpty(multipleTransactionsAmountString)) {
                maxAmount = Long.parseLong(multipleTransactionsAmountString);
                // Amounts above 100000 stop the save with a toast and send no request; 100000
                // itself is allowed.
                if (maxAmount > 100000) {
                    Utils.showCustomTextToast(getContext(), getString(R.string.beneficiary_limit_exceeded, String.valueOf(100000)));
                    return;
                }
            } else {
                maxAmount = -1L;
            }
            mResetFlow = false;
            initiateUpdate(mPaymentType, monthlyTransaction, maxAmount);
            EventsManager.tagEvent("Save clicked after entering limits");
        }
    }

    /**
     * The dialog is built on first use and then re-shown on later requests, so there is at most
     * one instance per fragment.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = LollipopAlertDialog.showProgressDialogWithMessage(getActivity(), getString(R.string.please_wait));
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The keyboard opened in onCreateView is hidden when the fragment leaves its activity.
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_payment_limit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A confirmed reset sends -1 for both values with mResetFlow set; choosing "no" only sets
        // it back to false.
        if (item.getItemId() == R.id.reset_menu_item) {
            EventsManager.tagEvent("Reset all clicked");
            LollipopAlertDialog.showAlertDialog(getContext(), getString(R.string.confirm_limit_reset),
                    null, getString(R.string.yes), (dialog, which) -> {
                        mResetFlow = true;
                        initiateUpdate(mPaymentType, -1, -1l);
                    }, getString(R.string.no), (dialog, which) -> mResetFlow = false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initiateUpdate(int paymentType, int noOfTransaction, long maxAmount) {
        // For example, paymentType 2 gives "p2m", and 3 or 0 both give "p2p".
        String pt = paymentType == 1
                ? "p2bank" :
                (paymentType == 2 ? "p2m" : "p2p");
        showProgressDialog();
        mOlaClient.setPaymentLimit(this, noOfTransaction, maxAmount, pt);
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // Only a 746 response with ValidatePaymentLimitOtp data posts the event. The reset message
        // replaces the saved or updated one; for example, a reset on an update screen still says
        // "reset".
        if (isAdded() && response != null && response.which == 746 && response.data instanceof ValidatePaymentLimitOtp) {
            dismissProgressDialog();
            ValidatePaymentLimitOtp validatePaymentLimitOtp = (ValidatePaymentLimitOtp) response.data;
            String message = getString(mIsUpdate ? R.string.verified_and_updated_details : R.string.verified_and_saved_details);
            if (mResetFlow) {
                message = getString(R.string.verified_and_reset_details);
            }
            if (mResetFlow) {
                EventsManager.tagEvent("Reset all success");
            } else {
                EventsManager.tagEvent("Limit save success");
            }
            EventBus.getDefault().post(new PaymentLimitEvent(validatePaymentLimitOtp.referenceId, message));
        }
        // Dismissed again outside the check, so the dialog also closes when the response is off
        // type or the fragment is detached.
        dismissProgressDialog();
    }

    @Override
    public void onFailure(OlaResponse response) {
        // Unlike onSuccess, a response that is not 746, or one that arrives while detached, leaves
        // the progress dialog showing.
        if (isAdded() && response != null && response.which == 746) {
            if (mResetFlow) {
                EventsManager.tagEvent("Reset all failed");
            } else {
                EventsManager.tagEvent("Limit save failed");
            }
            dismissProgressDialog();
            // Falls back to the generic something_went_wrong text when the server sends no
            // message.
            String errMsg = TextUtils.isEmpty(response.message) ? getResources().getString(com.lorvinor.olamoneyrest.R.string.something_went_wrong) : response.message;
            LollipopAlertDialog.showInfoDialog(getContext(), getString(R.string.failed), errMsg, getString(com.lorvinor.olamoneyrest.R.string.okay), null);
        }
    }
}
