/*
 * Screen for sending money to a person or paying a merchant: the user gives a 10-digit payee
 * number and a whole-rupee amount, and the send button then opens TransactionOtpFragment. Two text
 * watchers share mPhoneNumber and mAmount, and each one turns the send button on or off from both
 * values. onCreate must fill the payee fields from the arguments before onCreateView reads them,
 * and onCreateView builds the grey rupee prefix before the amount watcher can run. The fragment
 * also asks OlaClient for balances and receives the results through onSuccess and onFailure. There
 * it refreshes the balance hint, moves the payment dialog to a pending, success or failure state,
 * and tags analytics events for each payee type.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.AddBeneficiaryVM;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MerchantNameResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.TransferResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.TextViewUtils;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OlaMoneyCallback so OlaClient can report results here, with response.which telling
 * which request a result belongs to.
 */
public class P2PTransferFragment extends Fragment implements OlaMoneyCallback {

    /**
     * Argument key for the payee type. newInstance does not set it, so unless a caller adds it to
     * the arguments, onCreate falls back to TYPE_USER.
     */
    public static final String P2P_TYPE = "p2p_type";
    /**
     * Argument key that defaults to true; when false, the toolbar is hidden and onActivityCreated
     * does not install it as the action bar.
     */
    public static final String SHOW_TOOLBAR = "show_toolbar";
    public static final String TAG = P2PTransferFragment.class.getSimpleName();
    /**
     * Argument key read as a long into mBeneficiaryId, with 0 when it is absent.
     */
    public static final String ENTITY_BENEFICIARY = "beneficiary";
    private static final String URI = "uri";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    /**
     * Passed to Utils.showError together with the maximum-amount message.
     */
    private static final long TIME_INTERVAL = 4000;
    /**
     * The rupee sign plus a space, two characters in all. The amount watcher cuts exactly two
     * characters with substring(2), so this prefix must stay that length.
     */
    private static final String RUPEE_SYMBOL = "\u20B9 ";
    /**
     * Set on each send to "p2m" for the merchant types or "p2p" for user and beneficiary, then
     * passed to TransactionOtpFragment.
     */
    String flow;
    private View mAmountInfoImage;
    /**
     * Plain int constants with source retention, so they exist only at compile time. TYPE_USER and
     * TYPE_BENEFICIARY are treated as a person payee, and the two merchant types as a merchant
     * payee.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface P2PTypeEnum {
        int TYPE_USER = 1;
        int TYPE_MERCHANT_DIRECT = 2;
        int TYPE_MERCHANT_QR = 3;
        int TYPE_BENEFICIARY = 4;
    }
    /**
     * The payee number with spaces removed. The send button is enabled only when this has exactly
     * 10 characters.
     */
    private String mPhoneNumber;
    private EditText mAmountText;
    /**
     * Whole-number amount parsed from the text after the prefix and capped at 5000; 0 means there
     * is no valid amount.
     */
    private int mAmount;
    private Toolbar mToolbar;
    private CheckBox mBeneficiaryCheckBox;
    private ScrollView mScrollView;
    private long mBeneficiaryId;
    private InAppPaymentDialog mDialog;
    private OlaClient mOlaClient;
    private OlaMoneyDashboard mDashboad;
    private BorderButtonLayout mSendButton;
    private int mP2PType;
    /**
     * Set to true once a transfer response moves the dialog to the pending or success state.
     */
    private boolean mIsTxnSuccessful;
    private float mBitmapSize;
    private float mThumbTextSize;
    private TextView mErrorText;
    private LinearLayout mAddBeneficiaryll;
    private TextView mBeneficiaryLimit;
    private String mName;
    private String mPhotoUri;
    /**
     * Display form of the number, built by Utils.formatNumber in onCreate; the number watcher
     * overwrites it with the raw typed text.
     */
    private String mNumber;
    private EditText mCommentText;
    private AlertDialog mProgressDialog;
    private OMSessionInfo mOMSessionInfo;
    /**
     * Copied from OMSessionInfo by fillBalances. A cash balance of -1 makes the hint and the info
     * icon hidden.
     */
    private double mUserBalance = 0.0;
    private double mCashBalance = 0.0;
    private double mVoucherBalance = 0.0;
    private TextView mAmountHintText;
    private RatingDetailResponse mRatingDetailResponse;
    private AddBeneficiaryVM mAddBeneficiaryVM;
    private PopupWindow mPopupWindow;
    private boolean mShowToolbar = true;
    /**
     * The grey prefix that the amount field starts with and that the amount watcher puts back.
     */
    private Spannable mGreySpannable;
    private SharedPreferences mSharedPrefences;
    private TransferResponse transferResponse;

    /**
     * When the comment field gains focus, scrolls the page to the bottom half a second later on
     * the thread that attached the listener.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                new Handler().postDelayed(() -> mScrollView.smoothScrollTo(0, mScrollView.getBottom()), 500);
            }
        }
    };
    /**
     * Each click on the info icon inflates a new popup and stores it in mPopupWindow, so onPause
     * can dismiss only the most recent one.
     */
    private final View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();
        if (id == R.id.amount_hint_image) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View inflatedView = layoutInflater.inflate(R.layout.layout_info_popup, null, false);
            mPopupWindow = createPopupWindow(inflatedView);
            mPopupWindow.showAsDropDown(mAmountInfoImage);
        }
    };
    /**
     * Attached only for TYPE_MERCHANT_DIRECT, where the user types the merchant number by hand.
     */
    private TextWatcher mNumberTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mNumber = s.toString();
            // Spaces are removed before the length check, so "98765 43210" becomes "9876543210"
            // with length 10.
            mPhoneNumber = !TextUtils.isEmpty(mNumber) ? mNumber.replace(" ", "") : "";
            // Both conditions are needed; a valid number with mAmount still 0 keeps the button
            // disabled.
            if (mPhoneNumber.length() == 10 && mAmount > 0) {
                mSendButton.setEnabled(true);
            } else {
                mSendButton.setEnabled(false);
            }
        }
    };
    private TextWatcher mAmountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String amount = s.toString();
            // Restores the grey prefix if the user deleted it. The watcher is still attached here,
            // so this setText runs afterTextChanged again for the restored text, and this call
            // then stops without using the old string.
            if (!amount.startsWith(RUPEE_SYMBOL)) {
                mAmountText.setText(mGreySpannable);
                mAmountText.setSelection(mAmountText.getText().length());
                return;
            }

            // A length above 2 means at least one character follows the prefix. For example, "₹
            // 250" gives "250".
            if (amount.length() > 2) {
                amount = amount.substring(2);
                int amountVal = 0;
                // Text that is not a number, or too large for an int, leaves amountVal at 0, and
                // the else branch then sets mAmount to 0.
                try {
                    amountVal = Integer.parseInt(amount);
                } catch (NumberFormatException e) {
                    OlaLog.e(TAG, e.getMessage(), e);
                }
                if (amountVal > 0) {
                    if (mPhoneNumber.length() == 10) {
                        mSendButton.setEnabled(true);
                    }

                    // Amounts above 5000 are cut back by dropping trailing digits until within the
                    // limit: typing a 1 after 5000 gives 50001, which becomes 5000. The watcher is
                    // detached while the text is rewritten so this rewrite does not re-enter it,
                    // and mAmount takes the shortened value shown.
                    if (amountVal > 5000) {
                        int shortened = amountVal;
                        while (shortened > 5000) {
                            shortened /= 10;
                        }
                        mAmount = shortened;
                        mAmountText.removeTextChangedListener(mAmountTextWatcher);
                        mAmountText.setText(mGreySpannable);
                        mAmountText.append(String.valueOf(shortened));
                        mAmountText.setSelection(mAmountText.getText().length());
                        mAmountText.addTextChangedListener(mAmountTextWatcher);
                        Utils.showError(mErrorText, getString(R.string.p2p_max_amount_hit), TIME_INTERVAL);
                    } else {
                        mAmount = amountVal;
                    }
                } else {
                    mAmount = 0;
                }
            } else {
                // Only the prefix is left, so the amount is cleared and sending is blocked
                // whatever the number is.
                mAmount = 0;
                mSendButton.setEnabled(false);
            }
        }
    };




    /**
     * Sends only when mAmount is positive; otherwise a toast asks for a valid amount and nothing
     * is committed.
     */
    private View.OnClickListener mOnButtonClickListener = v -> {
        Boolean isBeneficiary = false;
        if (mAmount > 0) {
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction =  fragmentManager
                    .beginTransaction();
            if(mP2PType != P2PTypeEnum.TYPE_USER && mP2PType != P2PTypeEnum.TYPE_BENEFICIARY){
                flow = "p2m";
            }else{
                flow = "p2p";
            }

            // The add-beneficiary call is made before navigation and its result is not awaited. A
            // null name is sent as a single space.
            if (mBeneficiaryCheckBox.isChecked()) {
                isBeneficiary = true;
                if(mName==null)
                    mName = " ";
                mAddBeneficiaryVM.addBeneficiary(mPhoneNumber, mName, null,
                        null, "p2p", getContext(), true);
            }
            // For example, TYPE_MERCHANT_QR gives flow "p2m" and payee type "merchant", while
            // TYPE_BENEFICIARY gives "p2p" and "user".
            String payeeType = mP2PType == P2PTypeEnum.TYPE_USER || mP2PType == P2PTypeEnum.TYPE_BENEFICIARY?
                    "user" : "merchant";
            // Replaces the content of fragment_container and adds the change to the back stack, so
            // going back from the OTP screen returns here.
            fragmentTransaction.replace(R.id.fragment_container, TransactionOtpFragment
                    .newInstance(mPhotoUri, mName, mNumber, mAmount, flow, payeeType,isBeneficiary));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        else
            Utils.showCustomTextToast(getActivity(), "Enter valid amount.");
    };

    /**
     * Any of the three values may be null. Spaces in the number are removed later, in onCreate.
     */
    public static P2PTransferFragment newInstance(String uri, String name, String number) {
        P2PTransferFragment fragment = new P2PTransferFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URI, uri);
        bundle.putString(NAME, name);
        bundle.putString(NUMBER, number);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates a transfer with no prefilled payee.
     */
    public static P2PTransferFragment newInstance() {
        return newInstance(null, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set on the whole activity window, which stops screenshots and screen
        // recording while the window is shown.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams
                .FLAG_SECURE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPhotoUri = bundle.getString(URI);
            mName = bundle.getString(NAME);
            mNumber = bundle.getString(NUMBER);
            mP2PType = bundle.getInt(P2P_TYPE, P2PTypeEnum.TYPE_USER);
            mShowToolbar = bundle.getBoolean(SHOW_TOOLBAR, true);
            // The number is stripped first and then reformatted from the stripped form, so
            // mPhoneNumber and mNumber hold the same digits.
            mPhoneNumber = TextUtils.isEmpty(mNumber) ? "" : mNumber.replace(" ", "");
            mNumber = Utils.formatNumber(mPhoneNumber);
            mBeneficiaryId = bundle.getLong(ENTITY_BENEFICIARY, 0);
        }
        mOMSessionInfo = OMSessionInfo.getInstance();
        // Both are shared instances reached through getInstance.
        mOlaClient = OlaClient.getInstance(getContext());
        mDashboad = new OlaMoneyDashboard();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_p2p_transfer, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        TextInputLayout mNameEditLayout = view.findViewById(R.id.fragment_p2p_transfer_name_edit_layout);
        EditText mNameEdit = view.findViewById(R.id.name_edit);
        mAmountText = view.findViewById(R.id.amount_text);
        mScrollView = view.findViewById(R.id.p2p_scroll);
        mAmountHintText = view.findViewById(R.id.enter_amount_hint);
        mAmountInfoImage = view.findViewById(R.id.amount_hint_image);
        mCommentText = view.findViewById(R.id.comment_text);
        mCommentText.setOnFocusChangeListener(mFocusChangeListener);
        mSendButton = view.findViewById(R.id.send_money);
        mSendButton.setButtonClickListener(mOnButtonClickListener);
        mErrorText = view.findViewById(R.id.error_text);
        mBeneficiaryLimit = view.findViewById(R.id.add_beneficiary_tv);
        mAddBeneficiaryll = view.findViewById(R.id.beneficiary_ll);
        mBeneficiaryCheckBox = view.findViewById(R.id.add_beneficiary_checkbox);
        // Scoped to the activity, so this view model is shared with other fragments of the same
        // activity.
        mAddBeneficiaryVM = new ViewModelProvider(requireActivity()).get(AddBeneficiaryVM.class);
        mToolbar.setNavigationOnClickListener(view1 -> handleBackPress());
        // The toolbar arrow and the system back button both go to handleBackPress. The callback is
        // tied to the view lifecycle, so it is removed when the view is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        TextViewUtils.disableCopyPaste(mNameEdit);
        // On a first show mAmount is 0, so the button starts disabled. mAmount outlives the view,
        // so returning from the back stack can enable it at once.
        if (mPhoneNumber.length() == 10 && mAmount > 0) {
            mSendButton.setEnabled(true);
        } else {
            mSendButton.setEnabled(false);
        }

        // Converts 25 dp and 12 dp into pixels for the current screen density.
        float density = getResources().getDisplayMetrics().density;
        mBitmapSize = density * 25;
        mThumbTextSize = density * 12;

        if (!mShowToolbar) {
            mToolbar.setVisibility(View.GONE);
        }
        // Shows the number alone when there is no name, or name and number through the
        // display_text format. When no number is given, the field is left as it is.
        if (TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mNumber)) {
            mNameEdit.setText(mNumber);
        } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mNumber)) {
            mNameEdit.setText(getResources().getString(R.string.display_text, mName, mNumber));
        }

        // The span is exclusive at both ends, so digits typed after the prefix do not take the
        // grey color.
        mGreySpannable = new SpannableString(RUPEE_SYMBOL);
        mGreySpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text)), 0, mGreySpannable
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The amount watcher is attached only while the field has focus. On focus, an empty field
        // gets the prefix before the watcher is added, so that setText does not run it. On blur,
        // the watcher is removed first and a field holding only the prefix is emptied so the hint
        // shows again.
        mAmountText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                mAmountText.removeTextChangedListener(mAmountTextWatcher);
                if (mAmountText.getText().length() <= 2) {
                    mAmountText.setText("");
                }
            } else {
                if (mAmountText.getText().length() == 0) {
                    mAmountText.setText(mGreySpannable);
                    mAmountText.setSelection(mAmountText.getText().length());
                }
                mAmountText.addTextChangedListener(mAmountTextWatcher);
            }
        });

        mNameEditLayout.setHintAnimationEnabled(true);
        // Sets up the payee field for each type; any type other than the two merchant types gets
        // the person setup.
        switch (mP2PType) {
            // The merchant number is typed here: digits only, at most 10, checked live by the
            // number watcher.
            case P2PTypeEnum.TYPE_MERCHANT_DIRECT:
                mNameEditLayout.setHint(getString(R.string.enter_merchant_mobile));
                mNameEdit.setFocusable(true);
                mNameEdit.setFocusableInTouchMode(true);
                mNameEdit.addTextChangedListener(mNumberTextWatcher);
                if (mNameEdit.getText().length() < 10) {
                    mSendButton.setEnabled(false);
                }
                mSendButton.setButtonText(R.string.pay);
                mNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                mNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            // Pay at store: the comment field is hidden, the amount field fills the width, and the
            // keyboard opens on the amount field.
            case P2PTypeEnum.TYPE_MERCHANT_QR:
                mToolbar.setTitle(R.string.pay_at_store_label);
                mNameEditLayout.setHint(getString(TextUtils.isEmpty(mName) ? R.string.merchant_number : R.string
                        .merchant_name));
                View amountTextLayout = view.findViewById(R.id.amount_text_layout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) amountTextLayout.getLayoutParams();
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.ola_smallish_margin);
                amountTextLayout.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) mAmountText.getLayoutParams();
                layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mAmountText.setLayoutParams(layoutParams2);
                Utils.showKeyboard(mAmountText);
                view.findViewById(R.id.comment_text_layout).setVisibility(View.GONE);
                mSendButton.setButtonText(R.string.pay);
                break;
            // The add-beneficiary row is shown, with its limit text read from shared preferences,
            // or an empty string when no value is stored.
            case P2PTypeEnum.TYPE_BENEFICIARY:
            case P2PTypeEnum.TYPE_USER:
            default:
                mNameEditLayout.setHint(getString(R.string.search_hint));
                mAddBeneficiaryll.setVisibility(View.VISIBLE);
                mSharedPrefences = getContext().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
                mBeneficiaryLimit.setText(mSharedPrefences.getString("Beneficiary_limit", ""));
                mNameEdit.setOnClickListener(mOnClickListener);
                Utils.showKeyboard(mAmountText);
        }
        // Shows the cached balances at once. The requests below return to onSuccess, whose balance
        // cases call fillBalances again with fresh values.
        fillBalances();
        if (mOlaClient != null) {
            VolleyTag tag = new VolleyTag(null, TAG, null);
            mOlaClient.getBalance(this, tag);
            mOlaClient.getBalanceSplit(this, tag);
        }
        return view;
    }

    /**
     * Pops the parent back stack when it has entries; otherwise the whole activity is closed.
     */
    private void handleBackPress() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }



    /**
     * Balances are shown as whole rupees because the cast cuts off the fraction, so 150.75 is
     * shown as "150". The info icon opens the popup only when the cash balance is known.
     */
    private void fillBalances() {
        mUserBalance = mOMSessionInfo.getWalletBalance();
        mCashBalance = mOMSessionInfo.getCashBalance();
        mVoucherBalance = mOMSessionInfo.getVoucherBalance();

        if (mCashBalance != -1) {
            mAmountHintText.setText(getString(R.string.enter_amount_hint_text, String.valueOf((int) mCashBalance)));
            mAmountInfoImage.setOnClickListener(mOnClickListener);
        } else {
            mAmountHintText.setVisibility(View.GONE);
            mAmountInfoImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Installs the toolbar as the action bar only when it is shown and the host is an
        // AppCompatActivity.
        if (mShowToolbar && getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }
    }

    /**
     * Any touch on the popup dismisses it and the touch is consumed. Labels use the session texts,
     * or string resources when those texts are empty, and the balance amounts are cut to whole
     * rupees.
     */
    private PopupWindow createPopupWindow(View view) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ola_border));
        popupWindow.setElevation(12);
        popupWindow.setTouchInterceptor((v, event) -> {
            popupWindow.dismiss();
            return true;
        });

        TextView walletBalanceText = view.findViewById(R.id.wallet_balance_text);
        walletBalanceText.setText(getString(R.string.wallet_balance_amount, String.valueOf((int) mUserBalance)));
        String transferBalanceText = mOMSessionInfo.getCashBalanceText();
        transferBalanceText = TextUtils.isEmpty(transferBalanceText) ? getString(R.string.can_transfer) :
                transferBalanceText;
        TextView transferableBalanceText = view.findViewById(R.id.transferable_balance_text);
        transferableBalanceText.setText(getString(R.string.amount_string, transferBalanceText, String.valueOf
                ((int) mCashBalance)));

        String cashbackBalanceTxt = mOMSessionInfo.getVoucherBalanceText();
        cashbackBalanceTxt = TextUtils.isEmpty(cashbackBalanceTxt) ?
                getString(R.string.cashback_amount) : cashbackBalanceTxt;
        TextView popupInstruction = view.findViewById(R.id.popup_instruction);
        popupInstruction.setText(getString(R.string.p2p_popup_instruction, cashbackBalanceTxt.toLowerCase(Locale
                .ENGLISH)));

        TextView cashbackBalanceText = view.findViewById(R.id.cashback_balance_text);
        cashbackBalanceText.setText(getString(R.string.amount_string, cashbackBalanceTxt, String.valueOf((int)
                mVoucherBalance)));

        return popupWindow;
    }


    /**
     * Results can arrive after the fragment has been detached; the isAdded check returns early
     * before getString or view updates are reached.
     */
    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        switch (response.which) {
            // balance responses
            case 100:
            case 723:
                fillBalances();
                break;
            // transfer response
            case 156:
                transferResponse = (TransferResponse) response.data;
                Log.e("transferresponse", transferResponse.toString());
                InAppPaymentDialog.InAppResultWrapper wrapper = new InAppPaymentDialog.InAppResultWrapper();
                wrapper.isAmountDebited = true;
                // Only "pending", in any letter case, counts as pending; any other status is
                // treated as success. A pending message goes to the status line, while a success
                // message goes to mmessage.
                if ("pending".equalsIgnoreCase(transferResponse
                        .status)) {
                    wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING;
                    wrapper.statusByLineText = transferResponse.message;
                    switch (mP2PType) {
                        case P2PTypeEnum.TYPE_BENEFICIARY:
                            mOMSessionInfo.tagEvent("send money beneficiary pending event");
                            break;
                        case P2PTypeEnum.TYPE_MERCHANT_DIRECT:
                            mOMSessionInfo.tagEvent("Pay phone number payment pending");
                            break;
                        case P2PTypeEnum.TYPE_MERCHANT_QR:
                            mOMSessionInfo.tagEvent("Pay payment pending");
                            break;
                    }
                } else {
                    wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS;
                    wrapper.mmessage = transferResponse.message;
                    switch (mP2PType) {
                        case P2PTypeEnum.TYPE_BENEFICIARY:
                            mOMSessionInfo.tagEvent("send money beneficiary success event");
                            break;
                        case P2PTypeEnum.TYPE_MERCHANT_DIRECT:
                            mOMSessionInfo.tagEvent("Pay phone number payment successful");
                            break;
                        case P2PTypeEnum.TYPE_MERCHANT_QR:
                            mOMSessionInfo.tagEvent("Pay payment successful");
                            break;
                    }
                }
                mDialog.moveToResultState(wrapper);
                mIsTxnSuccessful = true;
                break;
            // merchant name response
            case 760:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (response.data instanceof MerchantNameResponse) {
                    mOMSessionInfo.tagEvent("Pay phone number name fetched");
                    mName = ((MerchantNameResponse) response.data).name;
                }
                break;
            // rating detail response
            case 752:
                if (response.data instanceof RatingDetailResponse) {
                    mRatingDetailResponse = (RatingDetailResponse) response.data;
                }
                break;
        }
    }

    /**
     * Like onSuccess, does nothing once the fragment has been detached.
     */
    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        switch (response.which) {
            // transfer response
            case 156:
                ErrorResponse errorResponse;
                String failureReason;
                // The reason comes from the error body when one is present, otherwise from the
                // response message. When it is empty, props stays null and the merchant events are
                // tagged without attributes.
                if (response.data instanceof ErrorResponse) {
                    errorResponse = (ErrorResponse) response.data;
                    failureReason = errorResponse.message;
                } else {
                    failureReason = response.message;
                }
                Map<String, String> props = TextUtils.isEmpty(failureReason) ? null : new HashMap<String, String>() {{
                    put("failure_reason", failureReason);
                }};

                // The amount attribute is the raw field text including the prefix, for example "₹
                // 250".
                switch (mP2PType) {
                    case P2PTypeEnum.TYPE_BENEFICIARY:
                        mOMSessionInfo.tagEvent("send money beneficiary failure event", new HashMap<String,
                                String>() {{
                            put("send money amount attribute", mAmountText.getText().toString());
                            put("send money balance attribute", String.valueOf(mOMSessionInfo
                                    .getWalletBalance()));
                        }
                        });
                        break;
                    case P2PTypeEnum.TYPE_MERCHANT_DIRECT:
                        if (props == null) {
                            mOMSessionInfo.tagEvent("Pay phone number payment failure");
                        } else {
                            mOMSessionInfo.tagEvent("Pay phone number payment failure", props);
                        }
                        break;
                    case P2PTypeEnum.TYPE_MERCHANT_QR:
                        if (props == null) {
                            mOMSessionInfo.tagEvent("Pay payment failed");
                        } else {
                            mOMSessionInfo.tagEvent("Pay payment failed", props);
                        }
                        break;
                    case P2PTypeEnum.TYPE_USER:
                    default:
                        mOMSessionInfo.tagEvent("send money failure event", new HashMap<String, String>() {{
                            put("send money amount attribute", mAmountText.getText().toString());
                            put("send money balance attribute", String.valueOf(mOMSessionInfo.getWalletBalance
                                    ()));
                        }});
                        break;
                }
                // Tagged for every payee type after the type-specific event. For TYPE_USER and the
                // default case, this means the same event name is recorded twice for one failure.
                OMSessionInfo.getInstance().tagEvent("send money failure event", new HashMap<String, String>
                        () {{
                            put("send money amount attribute", mAmountText.getText().toString());
                            put("send money balance attribute", String.valueOf(mOMSessionInfo.getWalletBalance
                                    ()));
                        }});

                // A failure is shown as not debited, with the write-to-us button and the same
                // reason rule used for the status line.
                InAppPaymentDialog.InAppResultWrapper wrapper = new InAppPaymentDialog.InAppResultWrapper();
                wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE;
                wrapper.isAmountDebited = false;
                wrapper.isWriteToUsButtonShown = true;
                wrapper.statusByLineText = response.data instanceof ErrorResponse ? ((ErrorResponse) response.data)
                        .message : response.message;
                mDialog.moveToResultState(wrapper);

                break;
            // merchant name response
            case 760:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
