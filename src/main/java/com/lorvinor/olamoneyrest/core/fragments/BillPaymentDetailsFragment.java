/*
 * Shows a gas or electricity bill for the account and operator passed in the arguments, lets the
 * user edit the amount and pick a promo code, and pays the bill from the wallet through an in-app
 * payment dialog. onCreateView reads the arguments, resolves the operator and sends a bill-details
 * request; mFetchBillDetailsCallback renders the reply and later also receives the payment reply.
 * A pay tap parses the amount and compares it with the wallet balance: a short balance opens the
 * low-balance dialog, otherwise createDialog opens the payment dialog and calls payBill at once.
 * The payment status then moves that dialog into its success, failure or pending state.
 * mDetailsResponse, mSelectedPromoCode, mCouponMessage and mDialog are shared state that these
 * steps read and write in turn.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.DiscoverableCouponsActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.UtilityDisplayFields;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest;
import com.lorvinor.olamoneyrest.models.responses.CouponFetchResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.InputField;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment's own onSuccess and onFailure handle only responses whose which is 209 (coupon
 * list) or 208 (status); bill fetches and payments report to mFetchBillDetailsCallback instead.
 */
public class BillPaymentDetailsFragment extends Fragment implements OlaMoneyCallback {
    public static final String TAG = "BillPaymentDetailsFragment";
    private static final String TAG_PROMO_REQUEST = "promo_request_tag";
    private static final String TAG_POLLING_REQUEST = "polling_request_tag";
    /**
     * The amount field always starts with this symbol, so every reader strips it before parsing
     * the amount or sending it.
     */
    private static final String RUPEE_SYMBOL = "₹";
    /**
     * Request code for the coupons activity; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int DISCOVERABLE_COUPONS_ID = 4;
    private static final int STATE_CALLED = 1;
    private static final int STATE_FINISHED = 2;
    private static final long TIME_INTERVAL = 4000;
    /**
     * Kept in a field so that onDestroyView can close the fetch-failure dialog along with the
     * payment dialog.
     */
    private AlertDialog mAlertDialog;
    private int mPaymentCallStatus;
    private View view;
    private Toolbar mToolbar;
    private String mAccountNumber;
    private Operator mOperator;
    private RechargeTypeEnum mServiceType;
    private OlaClient mOlaClient;
    private ScrollView mScrollView;
    private View mLoaderLayout, mAccountIdLayout, mDueDateLayout, mBillDateLayout, mCustomerNameLayout, mBillAmountLayout;
    private ImageView mProviderImg;
    private TextView mProviderNameTxt, mAccountIdTxt, mCustomerNameTxt, mBillDateTxt, mDueDateTxt, mBillamounttextview;
    private EditText mBillAmountTxt;
    private TextView mChangeAmountTxt, mBillAmountTextView;
    private BorderButtonLayout payBtn;
    /**
     * Rebuilt by each createDialog call and null until the first payment attempt.
     */
    private InAppPaymentDialog mDialog;
    /**
     * Set only by a successful bill fetch; the pay listener reads its valid flag and payBill reads
     * its uniqueBillId.
     */
    private UtilityBillDetailResponse mDetailsResponse;
    private OMSessionInfo mOMSessionInfo;
    /**
     * Amount parsed by the last pay tap; onLoadCancelled compares it with the wallet balance
     * again.
     */
    private double mAmount;
    private String mCycleNumber;

    /**
     * Filled from a 209 response and set to null when that call fails; its size drives the promo
     * status text.
     */
    private ArrayList<PromoCode> mPromoCodes;
    protected TextView mPromoStatusText;
    protected TextView mPromoApplyButton;
    protected TextView mErrorMessage;
    protected View mPromoCodeLayout;
    protected ProgressBar mPromoProgressBar;
    /**
     * Null when nothing is chosen, and "" after the coupons activity returns without a choice;
     * setPromoCodeLayout treats both as no code.
     */
    private String mSelectedPromoCode;
    /**
     * Message from the coupons activity, shown as the promo status line in the payment dialog.
     */
    private String mCouponMessage;

    /**
     * Opens the coupons activity with the current selection and list, the operator id and plan
     * type ("" without an operator), and the typed amount when it is positive.
     */
    private View.OnClickListener mPromoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String fareStr = mBillAmountTxt.getText().toString();
            String fareStrExcludingCurrencySymbol = fareStr.replace(RUPEE_SYMBOL, "");
            double currentAmount;
            try {
                // Parses the amount without the symbol, so "₹120.5" gives 120.5; an empty or
                // unparsable value falls back to 0, and the "amount" key is then left out of the
                // bundle.
                currentAmount = TextUtils.isEmpty(fareStrExcludingCurrencySymbol) ? 0 : Double.parseDouble
                        (fareStrExcludingCurrencySymbol);
            } catch (NumberFormatException e) {
                currentAmount = 0;
            }
            Intent intent = new Intent(getContext(), DiscoverableCouponsActivity.class);
            Bundle bundle = new Bundle();
            if (currentAmount > 0) bundle.putString("amount", String.valueOf(currentAmount));
            bundle.putParcelableArrayList("promo_codes", mPromoCodes);
            bundle.putString("selected_code", mSelectedPromoCode);
            bundle.putString("promo_code_type", "debit");
            bundle.putString("biller_id", mOperator != null ? mOperator.operator : "");
            bundle.putString("service_payment_type", mOperator != null ? mOperator.typeOfPlan : "");
            intent.putExtra("args", bundle);
            intent.putExtra("show_promo_only", true);
            // The result comes back in onActivityResult, under DISCOVERABLE_COUPONS_ID.
            startActivityForResult(intent, DISCOVERABLE_COUPONS_ID);
        }
    };
    /**
     * Serves both the bill fetch and the payment request and tells them apart by response.which;
     * replies that arrive once the fragment is no longer added are dropped, so no view is touched.
     */
    private OlaMoneyCallback mFetchBillDetailsCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            if (isAdded()) {
                hideLoader();
                // Code 206 carries the bill details, which are stored before showBillDetails reads
                // them.
                if (response.which == 206) {
                    if (response.data instanceof UtilityBillDetailResponse) {
                        mDetailsResponse = (UtilityBillDetailResponse) response.data;
                        showBillDetails();
                    }
                } else if (response.which == 207) {
                    if (response.data instanceof UtilityBillPaymentResponse) {
                        UtilityBillPaymentResponse paymentResponse = (UtilityBillPaymentResponse) response.data;
                        OlaLog.i(BillPaymentDetailsFragment.this.getClass().getSimpleName(),
                                new Gson().toJson(paymentResponse));
                        // Hands the transaction id and status string to onReceiveResponse, which
                        // picks the dialog's result state.
                        onReceiveResponse(paymentResponse.transactionId, paymentResponse.status);
                    }
                }
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            if (isAdded()) {
                hideLoader();
                if (response.which == 206) {
                    // The message is taken from the ErrorResponse body first, then from
                    // response.message, and only then the fixed text.
                    String errorMessage = (response.data instanceof ErrorResponse)
                            ? ((ErrorResponse) response.data).message : (!TextUtils.isEmpty(response.message))
                            ? response.message : "Unable to fetch bill";
                    mAlertDialog = LollipopAlertDialog.showInfoDialog(getContext(),
                            getString(R.string.alert),
                            errorMessage,
                            getString(R.string.okay),
                            (dialog, which) -> {
                                // Tapping OK pops this fragment, because there is no bill to show
                                // or pay.
                                if (isAdded()) requireActivity().getSupportFragmentManager().popBackStack();
                            });
                } else if (response.which == 207) {
                    // A failed payment request puts the dialog in its failure state with retry and
                    // write-to-us buttons; the dialog exists only if createDialog has already run.
                    InAppPaymentDialog.InAppResultWrapper wrapper =
                            new InAppPaymentDialog.InAppResultWrapper();
                    wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE;
                    wrapper.isRetryButtonShown = true;
                    wrapper.isWriteToUsButtonShown = true;
                    wrapper.statusByLineText = (response.data instanceof ErrorResponse) ? ((ErrorResponse)
                            response.data).message : response.message;
                    if (mDialog != null) mDialog.moveToResultState(wrapper);
                }
            }
        }
    };
    /**
     * After the wallet is loaded, or when the balance already covered the bill, the bill's
     * validity is checked and the payment dialog opened; a cancelled load re-runs the pay tap only
     * when the balance now reaches mAmount, and a failed load does nothing.
     */
    LowBalanceAlertDialogFragment.LowBalanceDialogCallback mLowBalanceDialogCallback =
            new LowBalanceAlertDialogFragment.LowBalanceDialogCallback() {
                @Override
                public void onLoadSuccessful() {
                    createDialogIfBillValid();
                }

                @Override
                public void onLoadCancelled() {
                    // Re-running the whole click handler re-parses the amount and re-checks the
                    // bill's validity rather than trusting the earlier state.
                    if (mOMSessionInfo.getWalletBalance() >= mAmount) {
                        mPayClickListener.onClick(payBtn);
                    }
                }

                @Override
                public void onLoadFailed() {
                }

                @Override
                public void onAlreadyHadEnoughAmount() {
                    createDialogIfBillValid();
                }

                @Override
                public boolean isActivityFullScreen() {
                    return false;
                }
            };
    /**
     * Button events from the payment dialog, which is registered in createDialog.
     */
    private InAppPaymentDialog.ViewButtonEvents mViewButtonEvents = new InAppPaymentDialog.ViewButtonEvents() {
        @Override
        public void doneButtonPressed() {
            mDialog.cancel();
            if (getActivity() != null) {
                // Marks the transaction done in the session, then finishes the host activity with
                // result 302.
                mOMSessionInfo.setOMTransactionDone(true);
                getActivity().setResult(302);
                getActivity().finish();
            }
        }

        @Override
        public void confirmButtonPressed() {
            // Switches to the progress view before sending, since the reply moves the dialog on
            // later through mFetchBillDetailsCallback.
            mDialog.moveToProgressState();
            payBill();
        }

        @Override
        public void cancelButtonPressed() {
            mDialog.dismiss();
            // Cancelling dismisses the dialog and leaves this screen by popping the fragment.
            if (isAdded()) getActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public void retryButtonPressed() {
            // Retries with the same bill id, amount text and promo code, then puts the dialog back
            // into its restart state.
            payBill();
            mDialog.moveToToRestartState();
        }
    };
    /**
     * Validates the typed amount and the wallet balance before any payment dialog is opened.
     */
    private View.OnClickListener mPayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String billAmStr = mBillAmountTxt.getText().toString().replace(RUPEE_SYMBOL, "");
            // An empty field (only the symbol) counts as 0, which goes to the invalid-amount
            // branch below.
            mAmount = TextUtils.isEmpty(billAmStr) ? 0 : Double.parseDouble(billAmStr);
            if (mAmount > 0) {
                if (mOMSessionInfo.getWalletBalance() >= mAmount) {
                    // A bill that the server marked not valid ends the screen through a dialog
                    // showing the server message, or a default message when that is empty.
                    if (mDetailsResponse != null && !mDetailsResponse.valid) {
                        if (TextUtils.isEmpty(mDetailsResponse.errorMessage)) {
                            showErrorDialogForFinish(getString(R.string.bill_not_pay_error));
                        } else {
                            showErrorDialogForFinish(mDetailsResponse.errorMessage);
                        }
                    } else {
                        createDialog();
                    }
                } else {
                    // The shortfall dialog gets the amount rounded up to a whole number, so an
                    // amount of 150.40 is passed as "151".
                    LowBalanceAlertDialogFragment.getInstance(mLowBalanceDialogCallback,
                            String.valueOf((int) Math.ceil(mAmount)))
                            .show(getActivity()
                                            .getSupportFragmentManager(),
                                    LowBalanceAlertDialogFragment.TAG);
                }
            } else {
                // A zero or negative amount shows the invalid-amount message on a red banner.
                mErrorMessage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ola_red_dark));
                showError(getString(R.string.invalid_amount));
            }
        }
    };
    /**
     * Polling hooks that the payment dialog calls.
     */
    private PollingEvents mPollingEvents = new PollingEvents() {

        @Override
        public void pollForStatusUpdate(String message) {
            // No status polling is done for bill payments
        }

        @Override
        public void cancelPolling() {
            if (mOlaClient != null) {
                // The tag string is the same value as TAG_POLLING_REQUEST, so this cancels
                // requests sent under that tag.
                mOlaClient.cancelRequestWithTag(new VolleyTag(null, null, "polling_request_tag"));
            }
        }

        @Override
        public boolean isDialogShown() {
            // Reports false once the fragment has no activity.
            if (getActivity() != null) {
                return mDialog.isShowing();
            }
            return false;
        }
    };

    public BillPaymentDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments read in onCreateView: "type" (a RechargeTypeEnum), "account_number",
     * "cycle_number" and "providerName".
     */
    public static BillPaymentDetailsFragment newInstance(Bundle args) {
        BillPaymentDetailsFragment fragment = new BillPaymentDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The toolbar and mServiceType are only set in onCreateView, so the action bar is set up here,
     * after that method has run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionbar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The client is obtained here and set to null in onDetach; every use of mOlaClient checks
        // it for null, so a call made after detach sends nothing.
        mOlaClient = OlaClient.getInstance(context);
    }

    @Override
    public void onDetach() {
        mOlaClient = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field, so when onCreateView runs again on the same instance the
        // old view is reused and the bill is not fetched again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_bill_payment_details, container, false);
            mToolbar = view.findViewById(R.id.toolbar);
            mScrollView = view.findViewById(R.id.bill_scroll_view);
            mLoaderLayout = view.findViewById(R.id.loader_layout);
            mAccountIdLayout = view.findViewById(R.id.account_id_layout);
            mDueDateLayout = view.findViewById(R.id.due_date_layout);
            mBillDateLayout = view.findViewById(R.id.bill_date_layout);
            mProviderImg = view.findViewById(R.id.provider_img);
            mProviderNameTxt = view.findViewById(R.id.provider_name_txt);
            mAccountIdTxt = view.findViewById(R.id.account_id_txt);
            mCustomerNameLayout = view.findViewById(R.id.customer_name_layout);
            mCustomerNameTxt = view.findViewById(R.id.customer_name_txt);
            mBillDateTxt = view.findViewById(R.id.bill_date_txt);
            mDueDateTxt = view.findViewById(R.id.due_date_txt);
            mBillAmountLayout = view.findViewById(R.id.bill_amount__layout);
            mBillAmountTxt = view.findViewById(R.id.bill_amount_txt);
            mBillAmountTextView = view.findViewById(R.id.bill_amount_textview);
            mBillamounttextview = view.findViewById(R.id.bill_amount);
            mErrorMessage = view.findViewById(R.id.error_message);

            // Keeps the symbol prefix in place and enables the pay button only for a positive
            // amount: "₹45" enables it, "₹0" disables it, and a lone "₹" makes parseDouble("")
            // throw, which also disables it.
            mBillAmountTxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String amount = charSequence.toString();
                    if (amount.startsWith(RUPEE_SYMBOL)) {
                        try {
                            double x = Double.parseDouble(amount.replace(RUPEE_SYMBOL, ""));
                            if (x > 0) { // Enable button
                                payBtn.setEnabled(true);
                            } else { // Disable button
                                payBtn.setEnabled(false);
                            }
                        } catch (Exception e) {
                            OlaLog.e(TAG, e.getMessage());
                            payBtn.setEnabled(false);
                        }
                    } else {
                        // If the user deletes the symbol, the text is reset to just the symbol
                        // with the cursor after it; this setText runs the watcher again with "₹".
                        mBillAmountTxt.setText(RUPEE_SYMBOL);
                        mBillAmountTxt.setSelection(1);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Any edit clears the chosen code and coupon message, so a code picked for one
                    // amount is not sent with another. The promo views used here are looked up
                    // below, but the watcher only fires on later text changes, after they are set.
                    mCouponMessage = null;
                    mSelectedPromoCode = null;
                    if (mPromoCodes != null && mPromoCodes.size() > 0) {
                        mPromoStatusText.setText(getString(R.string.promo_code_available, mPromoCodes.size()));
                        mPromoApplyButton.setText(R.string.apply_now);
                    } else {
                        mPromoStatusText.setText(R.string.got_promo_code);
                        mPromoApplyButton.setText(R.string.apply_now);
                    }

                }
            });
            mPromoStatusText = view.findViewById(R.id.promo_code_text);
            mPromoApplyButton = view.findViewById(R.id.apply_now_button);
            mPromoApplyButton.setOnClickListener(mPromoClickListener);
            mPromoProgressBar = view.findViewById(R.id.coupon_progress_bar);
            mPromoCodeLayout = view.findViewById(R.id.promo_code_text_layout);
            payBtn = view.findViewById(R.id.pay_button);
            payBtn.setButtonClickListener(mPayClickListener);

            Bundle b = getArguments();
            if (b != null) {
                mServiceType = (RechargeTypeEnum) b
                        .getSerializable("type");
                mAccountNumber = b.getString("account_number");
                mCycleNumber = b.getString("cycle_number", "");
                String providerName = b.getString("providerName");
                // The operator is looked up by provider name and service type; if none is found,
                // the header stays empty and no bill is fetched.
                mOperator = OperatorUtils.getOperatorWithName(getContext(), providerName, mServiceType);
            }
            if (mOperator != null) {
                mProviderNameTxt.setText(mOperator.operatorName);
                Glide.with(mProviderImg).load(mOperator.getImageUrl(getContext())).into(mProviderImg);
                // Only gas and electricity start a bill fetch.
                if (RechargeTypeEnum.TYPE_GAS.equals(mServiceType)) {
                    fetchGasBillDetails();
                } else if (RechargeTypeEnum.TYPE_ELECTRICITY.equals(mServiceType)) {
                    fetchElectricityBillDetails();
                }
            }
        }
        // This runs on every onCreateView, even when the view is reused.
        mOMSessionInfo = OMSessionInfo.getInstance();
        fetchCoupons();
        return view;
    }

    /**
     * Gas and electricity set their own titles; for any other type the title stays as it is.
     */
    private void setupActionbar() {
        if (this.getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) this.getActivity()).setSupportActionBar(mToolbar);
            ActionBar supportActionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                if (RechargeTypeEnum.TYPE_GAS.equals(mServiceType)) {
                    supportActionBar.setTitle(getString(R.string.text_gas));
                } else if (RechargeTypeEnum.TYPE_ELECTRICITY.equals(mServiceType)) {
                    supportActionBar.setTitle(getString(R.string.text_electricity));
                }
            }
        }
    }

    /**
     * Shows the promo code loader for the current operator.
     */
    private void fetchCoupons() {
        // With no operator nothing changes. Otherwise the apply button gives way to a progress bar
        // until a 209 reply reaches setPromoCodeLayout, which swaps them back.
        if (mOperator == null) return;
        String operator = mOperator.operator;
        // Display progress bar in place of the apply button
        mPromoApplyButton.setVisibility(View.GONE);
        mPromoProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the promo code text and button for the current selection.
     */
    private void setPromoCodeLayout() {
        // Shows "applied / change" when a non-empty code is chosen. Otherwise it shows the count
        // of available codes, or the generic prompt when the list is null or empty.
        mPromoApplyButton.setVisibility(View.VISIBLE);
        mPromoProgressBar.setVisibility(View.GONE);
        if (mPromoStatusText == null || mPromoApplyButton == null) return;
        if (!TextUtils.isEmpty(mSelectedPromoCode)) {
            mPromoStatusText.setText(R.string.promo_code_applied);
            mPromoApplyButton.setText(R.string.change);
        } else {
            if (mPromoCodes != null && mPromoCodes.size() > 0) {
                mPromoStatusText.setText(getString(R.string.promo_code_available, mPromoCodes.size()));
                mPromoApplyButton.setText(R.string.apply_now);
            } else {
                mPromoStatusText.setText(R.string.got_promo_code);
                mPromoApplyButton.setText(R.string.apply_now);
            }
        }
    }

    /**
     * Also hides the pay button; hideLoader does not show it again, only showBillDetails does, so
     * after a failed fetch it stays hidden.
     */
    private void showLoader() {
        mLoaderLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        payBtn.setVisibility(View.GONE);
    }

    private void hideLoader() {
        mLoaderLayout.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for the electricity bill of mAccountNumber at the operator's id; the reply reaches
     * mFetchBillDetailsCallback as 206.
     */
    private void fetchElectricityBillDetails() {
        if (mOperator == null) return;
        showLoader();
        mPaymentCallStatus = STATE_CALLED;
        if (mOlaClient != null) {
            FetchBillRequest request = new FetchBillRequest();
            request.deviceType = "electricity";
            request.deviceNumber = mAccountNumber;
            request.operatorId = mOperator.operator;
            mOlaClient.getUtilityBillDetails(request, mFetchBillDetailsCallback);
        }
    }

    /**
     * Same request as the electricity fetch with device type "gas", but it leaves
     * mPaymentCallStatus unchanged.
     */
    private void fetchGasBillDetails() {
        if (mOperator == null) return;
        showLoader();
        if (mOlaClient != null) {
            FetchBillRequest request = new FetchBillRequest();
            request.deviceType = "gas";
            request.deviceNumber = mAccountNumber;
            request.operatorId = mOperator.operator;
            mOlaClient.getUtilityBillDetails(request, mFetchBillDetailsCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) return;
        // Acts only on this fragment's coupon request when it returns RESULT_OK with data.
        if (requestCode == DISCOVERABLE_COUPONS_ID && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("promo_code_selected", false)) {
                // A chosen code and its coupon message are stored, and any message is shown on a
                // green banner.
                mSelectedPromoCode = data.getStringExtra("selected_code");
                mCouponMessage = data.getStringExtra("coupon_response_message");
                setPromoCodeLayout();
                if (!TextUtils.isEmpty(data.getStringExtra("message"))) {
                    mErrorMessage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.container_green));
                    showError(data.getStringExtra("message"));
                }
            } else {
                // Without a choice the code becomes "", and any message is shown on a red banner.
                mSelectedPromoCode = "";
                setPromoCodeLayout();
                if (!TextUtils.isEmpty(data.getStringExtra("message"))) {
                    mErrorMessage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ola_red_dark));
                    showError(data.getStringExtra("message"));
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callers set the banner colour before calling this; the text and TIME_INTERVAL are passed to
     * Utils.showError.
     */
    public void showError(String message) {
        Utils.showError(mErrorMessage, message, TIME_INTERVAL);
    }

    /**
     * Sends the fetched bill's uniqueBillId, the amount text without the symbol and the chosen
     * code (null or "" when none), plus the fixed "" and false; the reply comes back as 207.
     */
    private void payBill() {
        if (mOlaClient != null) {
            mOlaClient.requestUtilityBillPayment(mDetailsResponse.uniqueBillId,
                    mBillAmountTxt.getText().toString().replace(RUPEE_SYMBOL, ""),
                    mSelectedPromoCode, "", false, mFetchBillDetailsCallback);
        }
    }

    /**
     * Each detail row is hidden when its value is empty; the account number comes from the
     * arguments and the rest from the response's displayFields.
     */
    private void showBillDetails() {
        payBtn.setVisibility(View.VISIBLE);
        UtilityDisplayFields displayFields = mDetailsResponse.displayFields;
        if (TextUtils.isEmpty(mAccountNumber)) {
            mAccountIdLayout.setVisibility(View.GONE);
        } else {
            mAccountIdLayout.setVisibility(View.VISIBLE);
            mAccountIdTxt.setText(mAccountNumber);
        }
        if (TextUtils.isEmpty(displayFields.customerName)) {
            mCustomerNameLayout.setVisibility(View.GONE);
        } else {
            mCustomerNameLayout.setVisibility(View.VISIBLE);
            mCustomerNameTxt.setText(displayFields.customerName);
        }
        if (TextUtils.isEmpty(displayFields.billDate)) {
            mBillDateLayout.setVisibility(View.GONE);
        } else {
            mBillDateLayout.setVisibility(View.VISIBLE);
            // Show formatted version of the date
            mBillDateTxt.setText(getFormattedDate(displayFields.billDate));
        }
        if (TextUtils.isEmpty(displayFields.billDueDate)) {
            mDueDateLayout.setVisibility(View.GONE);
        } else {
            mDueDateLayout.setVisibility(View.VISIBLE);
            // Show formatted version of due date
            mDueDateTxt.setText(getFormattedDate(displayFields.billDueDate));
        }
        // A missing amount becomes "", so the pay button is enabled only for a real amount, and
        // the field then holds just the symbol, which the watcher treats as invalid.
        String amountBill = (TextUtils.isEmpty(displayFields.billAmount)) ? "" : displayFields.billAmount;
        if (!amountBill.isEmpty()) {
            payBtn.setEnabled(true);
        }
        // With "450.00" all three amount views show "₹450.00". Setting the field also runs the
        // watcher, which rechecks the button and clears any promo selection.
        mBillAmountTxt.setText(RUPEE_SYMBOL + amountBill);

        mBillAmountTextView.setText(RUPEE_SYMBOL + amountBill);
        mBillamounttextview.setText(RUPEE_SYMBOL + amountBill);
        // The change-amount view is shown only when the bill allows partial payment, and only if
        // that view exists.
        if (mChangeAmountTxt != null) {
            mChangeAmountTxt.setVisibility(mDetailsResponse.partialPayment ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns an eight-digit year-month-day string into an abbreviated month, day and year. The
     * output formatter uses the device's default locale, so the month name follows its language;
     * if parsing fails, the error is logged and "" is returned.
     */
    private String getFormattedDate(String date) {
        try {
            Date bdate = (new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)).parse(date);
            return (new SimpleDateFormat("MMM dd, yyyy")).format(bdate);
        } catch (Exception ex) {
            OlaLog.e(TAG, ex.getMessage());
            return "";
        }
    }

    /**
     * Same validity rule as the pay listener; called from the low-balance callbacks once the
     * balance is sufficient.
     */
    private void createDialogIfBillValid() {
        if (mDetailsResponse != null && !mDetailsResponse.valid) {
            showErrorDialogForFinish(TextUtils.isEmpty(mDetailsResponse.errorMessage)
                    ? getString(R.string.bill_not_pay_error) : mDetailsResponse.errorMessage);
        } else {
            createDialog();
        }
    }

    /**
     * The payment dialog starts in its progress state and payBill runs right after show, so
     * opening the dialog also sends the payment.
     */
    private void createDialog() {
        InAppPaymentDialog.Builder builder = new InAppPaymentDialog.Builder();
        if (!TextUtils.isEmpty(mCouponMessage)) {
            builder.promoStatusText(mCouponMessage);
        }
        builder.payableAmount(mBillAmountTxt.getText().toString().replace(RUPEE_SYMBOL, ""))
                .pendingStatusDescription(R.string.pending_description_utility_payment)
                .statusTexts(0, R.string.processing_payment, R.string.bill_payment_success,
                        R.string.bill_payment_fail, R.string.confirmation_pending);
        // The first input field's label, with the account number, is shown as contact info, and
        // the merchant logo is added only when that label is non-empty.
        if (mOperator != null && mOperator.inputFields != null && !mOperator.inputFields.isEmpty()) {
            InputField inputField = mOperator.inputFields.get(0);
            if (!TextUtils.isEmpty(inputField.label)) {
                builder.contactInfo(inputField.label, mAccountNumber)
                        .merchantLogo(mOperator.getPopImageUrl(getActivity()));
            }
        }

        builder.initialState(InAppPaymentDialog.InitialState.PROGRESS_STATE);
        // Replaces any earlier dialog object; the callbacks and onDestroyView always act on the
        // latest one.
        mDialog = builder.create(getContext());
        mDialog.registerViewButtonEventsCallback(mViewButtonEvents);
        mDialog.registerPollingEventsCallback(mPollingEvents);
        mDialog.show();
        payBill();
    }

    /**
     * The dialog cannot be dismissed by a back press or an outside tap, so OK is the only way out;
     * it finishes the host activity with result 302.
     */
    private void showErrorDialogForFinish(String message) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() != null) {
                    getActivity().setResult(302);
                    getActivity().finish();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Alert");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", onClickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Does nothing if no payment dialog exists. The status is compared ignoring case, so "paid"
     * counts as success and shows the transaction id in upper case.
     */
    private void onReceiveResponse(String ecashOnlineTransactionId, String status) {
        if (mDialog == null) return;
        if (status.equalsIgnoreCase("PAID")) {
            OlaLog.i(TAG, "Response is success");
            InAppPaymentDialog.InAppResultWrapper wrapper =
                    new InAppPaymentDialog.InAppResultWrapper();
            wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS;
            wrapper.isAmountDebited = true;
            wrapper.transactionId = ecashOnlineTransactionId.toUpperCase();
            mDialog.moveToResultState(wrapper);
        } else if (status.equalsIgnoreCase("FAILURE")) {
            OlaLog.i(TAG, "Response is fail");
            InAppPaymentDialog.InAppResultWrapper wrapper =
                    new InAppPaymentDialog.InAppResultWrapper();
            wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE;
            wrapper.isRetryButtonShown = true;
            wrapper.isAmountDebited = false;
            wrapper.isWriteToUsButtonShown = true;
            mDialog.moveToResultState(wrapper);
        } else {
            OlaLog.i(TAG, "Response is pending");
            InAppPaymentDialog.InAppResultWrapper wrapper =
                    new InAppPaymentDialog.InAppResultWrapper();
            wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING;
            wrapper.isAmountDebited = true;
            wrapper.transactionId = ecashOnlineTransactionId.toUpperCase();
            mDialog.moveToResultState(wrapper);

        }
    }

    /**
     * Ignored when detached or null. Code 209 replaces the coupon list, and any other data type
     * clears it; code 208 passes a non-empty status to the dialog and tags a session event on
     * "completed".
     */
    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) return;
        if (response == null) return;
        switch (response.which) {
            case 209:
                if (response.data instanceof CouponFetchResponse) {
                    CouponFetchResponse res = (CouponFetchResponse) response.data;
                    mPromoCodes = res.coupons;
                } else {
                    mPromoCodes = null;
                }
                setPromoCodeLayout();
                break;
            case 208:
                if (response.data != null && response.data instanceof RechargeStatusResponse) {
                    Log.e("response", response.data.toString());
                    RechargeStatusResponse status = (RechargeStatusResponse) response.data;
                    if (!TextUtils.isEmpty(status.status)) {
                        Log.e("response", status.status.toString());
                        mDialog.setPollingStatus(status.status);
                        if (status.status.equals("completed")) {
                            OMSessionInfo.getInstance().tagEvent("_polling_success");
                        }
                    }
                }
                break;
            default:

        }
    }

    /**
     * Only a failed 209 is handled: the list is cleared and the apply button is restored, so the
     * progress bar from fetchCoupons does not stay visible.
     */
    @Override
    public void onFailure(OlaResponse response) {
        if (response == null) return;
        if (response.which == 209 && isAdded()) {
            mPromoCodes = null;
            setPromoCodeLayout();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Either entry may be null if that dialog was never created; both go to
        // Utils.closeDialogs, so neither outlives the view.
        ArrayList<Dialog> dialogs = new ArrayList<>(Arrays.asList(mDialog, mAlertDialog));
        Utils.closeDialogs(dialogs);
    }
}
