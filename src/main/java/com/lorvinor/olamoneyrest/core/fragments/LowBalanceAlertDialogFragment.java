/*
 * Shows a dialog that compares the caller's required amount with the user's spendable balance and,
 * when it falls short, offers amounts to add and starts an add-money payment. After the view is
 * created it requests the balance, and the user config when no KYC detail is cached, through
 * mOlaMoneyCallback. That callback switches on response.which to render the suggestions, route the
 * add-money reply to one of three payment flows, or read the final payment status. Payment
 * outcomes arrive either through onActivityResult or through events from the activity-scoped
 * JuspayPaymentViewModel, and both paths end in handleResult, which swaps the form for a result
 * panel. The LowBalanceDialogCallback given to getInstance hears of a cancel, a failure, a success
 * or an already sufficient balance; a success first refreshes the balance and then waits two
 * seconds before reporting.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.adapters.LowBalanceAmountAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.JuspayPaymentViewModel;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.JuspaySdkResponse;
import com.lorvinor.olamoneyrest.models.LoadPayAttribute;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.HandleAddMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LowBalanceAlertDialogFragment extends DialogFragment {

    /**
     * Outcomes reported to the host; isActivityFullScreen is also read when the payment is started
     * through the view model.
     */
    public interface LowBalanceDialogCallback {
        void onLoadCancelled();
        void onLoadFailed();
        void onLoadSuccessful();
        void onAlreadyHadEnoughAmount();
        boolean isActivityFullScreen();
    }

    public static final String TAG = "LowBalanceAlertDialogFragment";
    /**
     * Set only as a field in getInstance, not in the arguments bundle, so a fragment the system
     * recreates from saved state has it null.
     */
    private LowBalanceDialogCallback mDialogCallback;
    private TextView mCurrentBalanceTxt;
    private TextView mAmountPayableTxt;
    private TextView mAmountNeededDescriptionTxt;
    private RecyclerView mPaymentsuggestionsRecyclerView;
    private LowBalanceAmountAdapter mLowBalanceAmountAdapter;
    private View mProgressLayout;
    private Button mDoneButton;
    private LinearLayout mResultLayout;
    private LinearLayout mLowBalanceAlertLayout;
    private ImageView mResultImage;
    private TextView mResultTitle;
    private TextView mResultMessage;
    private JuspayPaymentViewModel mJuspayViewModel;

    private OlaClient mOlaClient;
    private OMSessionInfo mOMSessionInfo;
    private static final int PAYU_RESULT = 100;
    private static final String CAN_USE_PPP_BALANCE = "can_use_pp+_balance";
    private static final String BUNDLE_AMOUNT = "amount";
    /**
     * Whole units rounded up from the amount argument; it stays 0 when the string does not parse.
     */
    private int mRequiredAmount;
    /**
     * Balance shown to the user and subtracted from mRequiredAmount; what it includes depends on
     * the wallet preference branch taken in showDataAndSuggestions.
     */
    private int mCurrentBalance;
    /**
     * Integer part of the outstanding balance; besides reducing credit headroom, any positive
     * value keeps the extra default suggestion out of the list.
     */
    private int mCreditBalance;
    private boolean mCanUsePPPBalance;
    /**
     * Set on the add money click; onJuspayResult hides the dialog on a hide_loader event only
     * after this is true, so loader events from the early initiate call leave the form visible.
     */
    private boolean mIsAddMoneyClicked = false;

    /**
     * Overload with credit balance use turned off.
     */
    public static LowBalanceAlertDialogFragment getInstance(LowBalanceDialogCallback listener, String amount) {
        return getInstance(listener, amount, false);
    }

    /**
     * The amount travels as a string and is parsed in onCreateView; the listener goes into a field
     * while the amount and flag go into the arguments bundle, which later also holds the
     * transaction id.
     */
    public static LowBalanceAlertDialogFragment getInstance(LowBalanceDialogCallback listener, String amount, boolean canUsePPPBalance) {
        LowBalanceAlertDialogFragment fragment = new LowBalanceAlertDialogFragment();
        fragment.mDialogCallback = listener;
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_AMOUNT, amount);
        bundle.putBoolean(CAN_USE_PPP_BALANCE, canUsePPPBalance);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set layout
        View view = inflater.inflate(R.layout.low_balance_dialog, container, false);
        // The no-title feature has to be requested before the dialog content is set, which is why
        // it happens here rather than after the view is returned.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Setup Views
        initUi(view);
        // Get Arguments
        if (getArguments() != null) {
            String amountString = getArguments().getString(BUNDLE_AMOUNT, "0");
            mCanUsePPPBalance = getArguments().getBoolean(CAN_USE_PPP_BALANCE, false);
            try {
                // Rounded up so a fractional bill is covered, e.g. "149.2" becomes 150. A parse
                // failure leaves the field at 0.
                mRequiredAmount = (int) Math.ceil(Double.parseDouble(amountString));
            } catch (NumberFormatException ignored) {
            }
        }
        mOlaClient = OlaClient.getInstance(getContext());
        mOMSessionInfo = OMSessionInfo.getInstance();
        mOMSessionInfo.tagEvent("load and pay dialog show event");
        // Scoped to the activity, so the view model outlives this dialog and is the same instance
        // any other JuspayPaymentViewModel lookup in that activity gets.
        mJuspayViewModel = new ViewModelProvider(requireActivity(),new ViewModelProvider.NewInstanceFactory()).get(JuspayPaymentViewModel.class);
        Log.e("response_ mJuspayViewModel", requireActivity().toString());
        // Observed with the view lifecycle so no events are handled after onDestroyView;
        // OneTimeEvent keeps a redelivered event from being handled twice.
        mJuspayViewModel.getJuspayEventData().observe(getViewLifecycleOwner(), this::onJuspayResult);
        // A tap outside would otherwise close the dialog without any LowBalanceDialogCallback
        // method being called.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user config reply, success or failure, only reruns the add_money block check.
        if (mOMSessionInfo.getKycDetail() == null) {
            OlaClientHelper.getUserConfig(mOlaClient, getContext(), mOlaMoneyCallback, new VolleyTag(getActivity().getClass().getSimpleName(), TAG, null));
        }
        // Whether this request succeeds or fails, the reply goes to showUI, which hides the
        // progress layout and fills the form.
        OlaClientHelper.getBalance(mOlaClient, getContext(), mOlaMoneyCallback, new VolleyTag(null, TAG, null));
    }

    private void initUi(View view) {
        mLowBalanceAlertLayout = (LinearLayout) view.findViewById(R.id.low_balance_alert_layout);
        mResultLayout = (LinearLayout) view.findViewById(R.id.result_layout);
        mCurrentBalanceTxt = (TextView) view.findViewById(R.id.current_balance_txt);
        mAmountPayableTxt = (TextView) view.findViewById(R.id.amount_payable_txt);
        mAmountNeededDescriptionTxt = (TextView) view.findViewById(R.id.amount_neededmessage_txt);
        mPaymentsuggestionsRecyclerView = (RecyclerView) view.findViewById(R.id.payment_suggestions_recyclerview);
        mResultImage = (ImageView) view.findViewById(R.id.result_image);
        mResultTitle = (TextView) view.findViewById(R.id.result_title);
        mResultMessage = (TextView) view.findViewById(R.id.result_message);
        mDoneButton = (Button) view.findViewById(R.id.done_button);
        // Both buttons go through the action blocker, whose onClick below dispatches by view id.
        view.findViewById(R.id.cancel_btn).setOnClickListener(blocker);
        view.findViewById(R.id.add_money_btn).setOnClickListener(blocker);
        mProgressLayout = view.findViewById(R.id.progress_layout);
        // Created here but shown only during the add money request and the status check.
        mProgressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);
    }

    /**
     * Works out the balance to display from the summary, ends early through
     * onAlreadyHadEnoughAmount and dismiss when the preference-specific check finds enough funds,
     * and otherwise fills the amounts, the description and the suggestion list.
     */
    private void showDataAndSuggestions(AccountSummary accountSummary) {
        LoadPayAttribute loadPayDefaultAttribute = null;
        if (accountSummary != null) {
            if (accountSummary.balances != null && accountSummary.balances.length > 0) {
                double amount = -1;
                // When several entries share a name the last one wins; amount stays -1 when there
                // is no cash entry.
                for (Balance balance : accountSummary.balances) {
                    if (balance.name.equals(Constants.BalanceTypes.cash.name())) {
                        amount = balance.amount;
                    } else if (balance.name.equals(Constants.BalanceTypes.outstanding.name())) {
                        mCreditBalance = (int) balance.amount;
                    }
                }
                // creditLimit is divided by 100 before the outstanding amount is taken off, e.g. a
                // limit of 50000 with 200 outstanding adds 500 - 200 = 300 to cash. If the
                // preference matches none of the branches below, this total is what gets shown.
                double creditAmount = mCanUsePPPBalance && accountSummary.isPPplusUser ? (accountSummary.userAttributes.creditLimit / 100.0) - mCreditBalance : 0;
                mCurrentBalance = (int) (amount + creditAmount);

                //for PP+ balance addition to cash balance (to check with prefernce)
                if (OMSessionInfo.getInstance().getWalletPrefernce().equalsIgnoreCase("walletOnly")) {

                    //wallet balance
                    mCurrentBalance = (int) mOMSessionInfo.getWalletBalance();

                    // For walletOnly the shown balance comes from the session wallet, but the
                    // enough-funds test uses the summary's cash amount.
                    if (amount >= mRequiredAmount) {
                        if (mDialogCallback != null) {
                            mDialogCallback.onAlreadyHadEnoughAmount();
                        }
                        dismiss();
                        return;
                    }
                } else if (OMSessionInfo.getInstance().getWalletPrefernce().equalsIgnoreCase("walletAndPP")) {
                    // The session wallet balance alone covering the bill closes the dialog before
                    // any credit is counted.
                    if (OMSessionInfo.getInstance().getWalletBalance() >= mRequiredAmount) {
                        if (mDialogCallback != null) {
                            mDialogCallback.onAlreadyHadEnoughAmount();
                        }
                        dismiss();
                        return;
                    }

                    // Here credit headroom depends on the session's postpaid flag rather than the
                    // summary's isPPplusUser.
                    creditAmount = mCanUsePPPBalance && OMSessionInfo.getInstance().isPostPaidUser() ? (accountSummary.userAttributes.creditLimit / 100.0) - mCreditBalance : 0;
                    mCurrentBalance = (int) (amount + creditAmount);
                    // Only postpaid users who are not postpaid-plus have credit counted toward the
                    // check; everyone else is shown the cash amount alone.
                    if (!OMSessionInfo.getInstance().isPostPaidPlusUser() && OMSessionInfo.getInstance().isPostPaidUser()) {
                        if (mCurrentBalance >= mRequiredAmount) {
                            if (mDialogCallback != null) {
                                mDialogCallback.onAlreadyHadEnoughAmount();
                            }
                            dismiss();
                            return;
                        }
                    } else {
                        mCurrentBalance = (int) amount;
                    }

                } else if (OMSessionInfo.getInstance().getWalletPrefernce().equalsIgnoreCase("walletAndPPP")) {

                    if (OMSessionInfo.getInstance().getWalletBalance() >= mRequiredAmount) {
                        if (mDialogCallback != null) {
                            mDialogCallback.onAlreadyHadEnoughAmount();
                        }
                        dismiss();
                        return;
                    }

                    // Same shape as the branch above, but credit counts only for postpaid-plus
                    // users.
                    creditAmount = mCanUsePPPBalance && accountSummary.isPPplusUser ? (accountSummary.userAttributes.creditLimit / 100.0) - mCreditBalance : 0;
                    mCurrentBalance = (int) (amount + creditAmount);
                    if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
                        if (mCurrentBalance >= mRequiredAmount) {
                            if (mDialogCallback != null) {
                                mDialogCallback.onAlreadyHadEnoughAmount();
                            }
                            dismiss();
                            return;
                        }
                    } else {
                        mCurrentBalance = (int) amount;
                    }

                }
            }

            // The last entry becomes the default suggestion only when the list holds at least
            // three items.
            if (accountSummary.loadPayAttributes != null && accountSummary.loadPayAttributes.size() >= 3) {
                loadPayDefaultAttribute = accountSummary.loadPayAttributes.get(accountSummary.loadPayAttributes.size() - 1);
            }
        } else { //whene account summary api failed
            // Fallback when the summary request failed: the service-usable balance if credit use
            // is allowed, else the wallet balance; only walletOnly checks here for enough funds.
            mCurrentBalance = (int) ((mCanUsePPPBalance) ? mOMSessionInfo.getServiceUsableBalance() : mOMSessionInfo.getWalletBalance());

            if (OMSessionInfo.getInstance().getWalletPrefernce().equalsIgnoreCase("walletOnly")) {
                mCurrentBalance = (int) mOMSessionInfo.getWalletBalance();
                if (OMSessionInfo.getInstance().getWalletBalance() >= mRequiredAmount) {
                    if (mDialogCallback != null) {
                        mDialogCallback.onAlreadyHadEnoughAmount();
                    }
                    dismiss();
                    return;
                }
            }
        }

        mCurrentBalanceTxt.setText(getString(R.string.rs_format, String.valueOf(mCurrentBalance)));
        mAmountPayableTxt.setText(getString(R.string.rs_format, String.valueOf(mRequiredAmount)));
        // Shortfall, e.g. 150 required with 120 available gives 30; it is the first suggestion and
        // is also passed to the adapter.
        int amountNeeded = mRequiredAmount - mCurrentBalance;
        int descriptionLine = R.string.load_pay_amount_desc;
        ArrayList<LoadPayAttribute> loadPayAmount = new ArrayList<>();
        loadPayAmount.add(new LoadPayAttribute(String.valueOf(amountNeeded), null));
        // The default suggestion and the minimum-amount wording are added only when nothing is
        // outstanding and a default was found.
        if (mCreditBalance <= 0 && loadPayDefaultAttribute != null) {
            loadPayAmount.add(loadPayDefaultAttribute);
            descriptionLine = R.string.load_min_amount_desc;
        }
        mAmountNeededDescriptionTxt.setText(getString(descriptionLine, String.valueOf(amountNeeded)));
        mLowBalanceAmountAdapter = new LowBalanceAmountAdapter(getActivity(), String.valueOf(amountNeeded), loadPayAmount);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mPaymentsuggestionsRecyclerView.setLayoutManager(llm);
        mPaymentsuggestionsRecyclerView.setAdapter(mLowBalanceAmountAdapter);
        // Checks the add_money action with the blocker, whose block and unBlocked overrides below
        // handle the outcome.
        blocker.isBlocked("add_money", "add_money");
    }

    /**
     * Reached from both the balance success and failure paths; a null mAccountSummary selects the
     * session-balance fallback.
     */
    private void showUI(){
        mProgressLayout.setVisibility(View.GONE);
        mLowBalanceAlertLayout.setVisibility(View.VISIBLE);

        showDataAndSuggestions(mAccountSummary);
    }

    private AccountSummary mAccountSummary;
    /**
     * Nothing is sent until a balance reply has built the adapter and an amount is selected in it.
     */
    private void checkAndLoad() {
        if (mLowBalanceAmountAdapter != null && mLowBalanceAmountAdapter.getSelectedAmount() != null) {
            Utils.hideKeyboard(getActivity());
            mProgressDialog.show();
            try {
                // The selected amount has to be a plain integer string; anything else, such as
                // "30.5", is caught and only closes the progress dialog.
                int selectedAmount = Integer.parseInt(mLowBalanceAmountAdapter.getSelectedAmount());
                Log.i(TAG, "Sending add money request");
                // The source tag depends on whether the session reports the cabs app; the reply
                // comes back with response.which 697.
                mOlaClient.handleAddMoney(selectedAmount, "", mOMSessionInfo.isThisCabsApp() ? "load_n_pay_ola" : "load_n_pay_om", mOlaMoneyCallback, new VolleyTag(null, TAG, null));
            } catch (NumberFormatException e) {
                Log.i(TAG, "Amount not valid");
                mProgressDialog.dismiss();
            }
        } else {
            Toast.makeText(getActivity(), "Select an amount to recharge", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One callback for every request issued with TAG here: balance, user config, add money and
     * payment status, told apart by response.which.
     */
    private OlaMoneyCallback mOlaMoneyCallback = new OlaMoneyCallback() {

        @Override
        public void onSuccess(OlaResponse response) {
            Log.d("PaymentDebug", "onSuccess triggered with response.which = " + response.which);
            
            // Stores the summary so showUI can render from it.
            if (response.which == 100) {
                Log.d("PaymentDebug", "Processing GET_BALANCE_OPERATION");
                mAccountSummary = (AccountSummary) response.data;
                showUI();
            } else if (response.which == 686) {
                Log.d("PaymentDebug", "Processing GET_USER_CONFIG_OPERATION");
                blocker.isBlocked("add_money", "add_money");
            } else if (response.which == 697) {
                Log.d("PaymentDebug", "Processing GET_ADD_MONEY_OPERATION");
                if (response.data instanceof HandleAddMoneyResponse) {
                    HandleAddMoneyResponse handleAddMoneyData = (HandleAddMoneyResponse) response.data;
                    Log.d("PaymentDebug", "Add money response received for pg: " + handleAddMoneyData.pg);
                    
                    // Gateway names are compared case-insensitively; the dialog is hidden rather
                    // than dismissed so it can be shown again when the outcome comes back through
                    // the view model.
                    if ("JusPay".equalsIgnoreCase(handleAddMoneyData.pg)) {
                        Log.d("PaymentDebug", "Processing JUSPAY Payment");
                        if (getDialog() != null) {
                            getDialog().hide();
                        }
                        
                        HashMap<String, String> hashMap = new HashMap<>();
                        // Copies the bill into a String map; a non-null value that is not a String
                        // would throw ClassCastException on this cast.
                        Iterator iterator = handleAddMoneyData.jusPayBill.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Object> data = (Map.Entry<String, Object>) iterator.next();
                            String value = (data.getValue() != null) ? (String) data.getValue() : null;
                            hashMap.put(data.getKey(), value);
                        }
                        handleJuspayBill(hashMap);
                        
                    } else if ("RazorPay".equalsIgnoreCase(handleAddMoneyData.pg)) {
                        Log.d("PaymentDebug", "Processing RazorPay Payment");
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (getDialog() != null) {
                            getDialog().hide();
                        }
                        // This branch hands the bill to Utils and dismisses right away, without
                        // reporting through the dialog callback here.
                        Utils.initiatePaymentActivity(requireActivity(), handleAddMoneyData.jusPayBill);
                        dismiss();

                    } else if (handleAddMoneyData.payuBill != null) {
                        Log.d("PaymentDebug", "Processing PayU Payment");
                        if (getDialog() != null) {
                            getDialog().hide();
                        }
                        
                        OMSessionInfo.getInstance().tagEvent("load and pay add money event");
                        Intent intent = new Intent(getContext(), RechargePayUActivity.class);
                        // Sent as a Float; checkAndLoad already parsed the same string as an
                        // integer before this request was made.
                        intent.putExtra("amount", Float.valueOf(mLowBalanceAmountAdapter.getSelectedAmount()));
                        intent.putExtra("add_money_bill", handleAddMoneyData.payuBill);
                        startActivityForResult(intent, PAYU_RESULT);
                        
                    } else {
                        // Handle case where none of the payment methods match
                        Log.d("PaymentDebug", "Unknown payment mode - Showing failure message");
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        showFailureMessage();
                    }
                } else {
                    // Handle case where response.data is not HandleAddMoneyResponse
                    Log.d("PaymentDebug", "HandleAddMoneyResponse not received - Showing failure message");
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    showFailureMessage();
                }
            } else if (response.which == 699) {
                Log.d("PaymentDebug", "Processing GET_ADD_MONEY_JUSPAY_STATUS_OPERATION");
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                String status = "failed";
                PaymentIntentData paymentIntentData;
                // A reply without a non-empty status counts as failed.
                if ((response.data instanceof PaymentIntentData) && !TextUtils.isEmpty((paymentIntentData = (PaymentIntentData) response.data).status)) {
                    status = paymentIntentData.status;
                    Log.d("PaymentDebug", "Juspay Status received: " + status);
                }
                handleResult(status);
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            // Logged for every failing request type, not just the balance request.
            OlaLog.e("Failed to obtain account balance", response.message);
            if (response.which == 100) {
                // With the summary cleared, showDataAndSuggestions falls back to the session
                // balances.
                mAccountSummary = null;
                showUI();

            } else if (response.which == 686) {
                blocker.isBlocked("add_money", "add_money");
            } else if (response.which == 697) {
                Log.i(TAG, "Getting failure on add money operation");
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                String message = null;
                if (response.data instanceof ErrorResponse) {
                    message = ((ErrorResponse) response.data).message;
                }
                // The server's error message, when present, replaces the default failure text.
                showFailureMessage(message);
            } else if (response.which == 699) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                handleResult("failed");
            }
        }
    };

    private ProgressDialog mProgressDialog;

    /**
     * Removes transaction_id from the map before the SDK call, so the bill passed on no longer
     * contains it and the id is kept in the arguments for the later status query.
     */
    private void handleJuspayBill(HashMap<String, String> juspayBill) {
        Log.e("lOAD_SUCCESSFUL","6 ");
        putTransactionIdInArgument(juspayBill.remove("transaction_id"));
        Log.i(TAG, "Start Juspay Payment called");
        // Passes whether the host is full screen; the outcome returns as an event to
        // onJuspayResult.
        mJuspayViewModel.startJuspayPayment(juspayBill,mDialogCallback.isActivityFullScreen(),true);
    }

    /**
     * Kept in the arguments bundle, which is saved with the fragment's state.
     */
    private void putTransactionIdInArgument(String transactionId) {
        if (getArguments() != null) {
            getArguments().putString("transaction_id", transactionId);
        }
    }

    private String getTransactionIdFromArgument() {
        if (getArguments() != null) {
            return getArguments().getString("transaction_id");
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with TAG so their callbacks do not reach views that are
        // gone.
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        super.onDestroyView();
    }

    /**
     * Handles clicks and the add_money permission check in one object.
     */
    private final AbstractActionBlocker blocker = new AbstractActionBlocker() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel_btn) {
                OMSessionInfo.getInstance().tagEvent("load and pay cancel event");
                if (mDialogCallback != null) {
                    mDialogCallback.onLoadCancelled();
                }
                dismiss();
            } else if (id == R.id.add_money_btn) {
                Log.i(TAG, "Add money clicked");
                mIsAddMoneyClicked = true;
                checkAndLoad();
            }
        }

        @Override
        protected void unBlocked(boolean isDefinedForAttribute, String action) {
            // Ignored once the fragment is detached, since requireActivity and dismiss need a
            // host.
            if (isAdded()) {
                if (mDialogCallback != null) {
                    // The SDK is initiated as soon as the action is allowed, before any add money
                    // click.
                    mJuspayViewModel.initiateJuspay(requireActivity());
                } else {
                    dismiss();
                }
                // When the attribute is not defined the dialog closes and the host hears it as a
                // cancel.
                if (!isDefinedForAttribute) {
                    dismiss();
                    if (mDialogCallback != null) {
                        mDialogCallback.onLoadCancelled();
                    }
                }
            }
        }

        @Override
        protected void block(BlockDetail blockDetail) {
            // Opens the KYC web view under request code 303 with a fresh random session id;
            // onActivityResult passes that result back to the blocker.
            Utils.startKYCWebViewActivity(getActivity(),LowBalanceAlertDialogFragment.this, blockDetail.action, Utils.addSessionId(blockDetail.attr, UUID.randomUUID().toString()), 303);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the hidden dialog again and reads a PaymentIntentData from the "result" extra; a
        // missing intent or an empty status counts as failed.
        if (requestCode == PAYU_RESULT) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (getDialog() != null) {
                getDialog().show();
            }
            String status = "failed";
            if(data != null) {
                PaymentIntentData result = data.getParcelableExtra("result");
                if (result != null && !TextUtils.isEmpty(result.status)) {
                    status = result.status;
                }
            }
            handleResult(status);
        } else if (requestCode == 303) {
            blocker.onResult(getContext());
        }else if (requestCode == 304) {
            // Code 304 carries a boolean under RazorPay_Result; a missing extra counts as failure,
            // and a null intent shows no result at all.
            if (data != null){
                boolean result = false;
                if (data != null && data.hasExtra("RazorPay_Result")){
                    result = data.getBooleanExtra("RazorPay_Result", false);
                    Toast.makeText(requireActivity(), result +": Result", Toast.LENGTH_SHORT).show();
                }
                if (result){
                    handleResult("success");
                }else {
                    handleResult("failed");
                }
            }

        }
    }

    /**
     * hide_loader closes the progress dialog and hides the form only after an add money click;
     * init_data_loaded and do_init_retry initiate the SDK again; any other event is taken as the
     * payment outcome.
     */
    private void onJuspayResult(OneTimeEvent<JuspaySdkResponse> result) {
        JuspaySdkResponse data = result.getContentIfNotHandled();
        if (data != null) {
            if ("hide_loader".equals(data.event)) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (getDialog() != null && mIsAddMoneyClicked) {
                    getDialog().hide();
                }
            } else if ("init_data_loaded".equals(data.event) || "do_init_retry".equals(data.event)) {
                mJuspayViewModel.initiateJuspay(requireActivity());

            } else {
                propagateResult(data.data);
            }
        }
    }

    /**
     * Shows the dialog again with the progress spinner and asks the server for the status of the
     * stored transaction; the reply is handled under response.which 699.
     */
    private void propagateResult(JSONObject data) {
        Log.e("lOAD_SUCCESSFUL","4 ");
        OMSessionInfo.getInstance().isFromJuspay(true);
        if (getDialog() != null) {
            getDialog().show();
        }
        if (mProgressDialog != null) {
            if(!mProgressDialog.isShowing())
                mProgressDialog.show();
        }
        // Null when handleJuspayBill has not stored an id.
        String transactionId = getTransactionIdFromArgument();
        EventTagger.tagJuspayResult("add_money", transactionId, data.toString());
        mOlaClient.getAddMoneyJuspayStatus(transactionId, mOlaMoneyCallback, new VolleyTag(null, TAG, null));

    }

    /**
     * Maps a status string, ignoring case, to the result panel: success, pending shown in the
     * failure layout with the pending text, and anything else as failure.
     */
    private void handleResult(String status) {
        if ("success".equalsIgnoreCase(status)) {
            showSuccessMessage();
        } else if ("pending".equalsIgnoreCase(status)) {
            try {
                // getString throws when the fragment is detached; the exception is swallowed, so a
                // late pending result changes nothing.
                showFailureMessage(getString(R.string.text_recharge_pending));
            } catch (Exception ignored) {}
        } else {
            showFailureMessage();
        }
    }

    private void showSuccessMessage() {
        mResultLayout.setVisibility(View.VISIBLE);
        mLowBalanceAlertLayout.setVisibility(View.GONE);
        mResultImage.setImageResource(R.drawable.icon_tick_24);
        mResultTitle.setText(R.string.recharge_success);
        // The adapter is null only when no balance reply built the form, so the generic message is
        // used.
        if(mLowBalanceAmountAdapter==null) {
            mResultMessage.setText(R.string.recharge_success_generic_message);
        }else {
            mResultMessage.setText(getString(R.string.recharge_success_message, mLowBalanceAmountAdapter.getSelectedAmount()));
        }
        mDoneButton.setVisibility(View.GONE);
        // Refreshes the balance and reports success whatever the reply; the Done button is hidden,
        // so the dialog closes on its own.
        OlaClientHelper.getBalance(mOlaClient, getContext(), mGetBalanceCallback, new VolleyTag(null, TAG, null));
    }

    private void showFailureMessage() {
        showFailureMessage(null);
    }

    private void showFailureMessage(String message) {
        mResultLayout.setVisibility(View.VISIBLE);
        mLowBalanceAlertLayout.setVisibility(View.GONE);
        mResultImage.setImageResource(R.drawable.icon_failed_tick);
        mResultTitle.setText(R.string.recharge_fail);
        // A null or empty message falls back to the generic failure text.
        String resultText = TextUtils.isEmpty(message) ? getString(R.string.recharge_failed_message) : message;
        mResultMessage.setText(resultText);
        // A failure waits for the user: only the Done button reports onLoadFailed and closes the
        // dialog.
        mDoneButton.setOnClickListener(v -> {
            if (mDialogCallback != null) {
                mDialogCallback.onLoadFailed();
            }
            if(getActivity()!=null) {
                dismiss();
            }
        });
    }

    // Get Balance Callback
    private final OlaMoneyCallback mGetBalanceCallback = new OlaMoneyCallback() {
        // Both outcomes report success, since the payment has already succeeded and this refresh
        // only updates the balances.
        @Override
        public void onSuccess(OlaResponse response) {
            sendSuccessToCaller();
        }

        @Override
        public void onFailure(OlaResponse response) {
            sendSuccessToCaller();
        }
    };

    private void sendSuccessToCaller() {
        //Show Message for 2 seconds and inform caller response
        new Handler().postDelayed(() -> {
            // Runs after two seconds on the looper of the thread that posted it;
            // dismissAllowingStateLoss is used because the host's state may already be saved by
            // then.
            if (mDialogCallback != null) {
                mDialogCallback.onLoadSuccessful();
            }
            if(getActivity() != null) {
                dismissAllowingStateLoss();
            }
        }, 2000L);
    }
}
