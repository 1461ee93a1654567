/*
 * Lets the user pay a given recharge amount by UPI, a saved card, a newly typed card, netbanking
 * or PayZapp, and turns the outcome into the host activity's result. getInstance packs the
 * arguments that onCreate reads. initializeNetworkCall fetches the bill, the saved UPI ids and the
 * SI info, and a bill reply in turn fetches the bank list and saved cards. Every request reports
 * to the one mOlaMoneyCallback, which branches on response.which and fills shared fields such as
 * mAddMoneyBill. The pay button picks the mode from whichever detail view is visible, and each
 * finished payment puts a PaymentIntentData under BUNDLE_RESULT and finishes the activity.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.enstage.wibmo.sdk.PayZappActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.activities.UPIActivity;
import com.lorvinor.olamoneyrest.core.adapters.UPIAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.SiOnboardingCancelEvent;
import com.lorvinor.olamoneyrest.core.facilitators.UPIPaymentHelper;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.CreditCardEditText;
import com.lorvinor.olamoneyrest.core.widgets.ExpiryDateEditText;
import com.lorvinor.olamoneyrest.core.widgets.NoPasteActionModeCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.PayZappChargeRequest;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.UPIKeyValue;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.LoadMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PayZappBillResponse;
import com.lorvinor.olamoneyrest.models.responses.PayZappChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.PayuStatusResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;
import com.lorvinor.olamoneyrest.utils.ZoomOutPageTransformer;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Implements SavedCardFragmentInterface so that the PayuSavedCardFragment it opens, which receives
 * this fragment in getInstance, can call processSavedCard back. The view tree is inflated once and
 * kept in mRootView, so chosen modes, typed fields and fetched lists survive the fragment being
 * replaced by the saved-card screen and popped back.
 */
public class PayuRechargeFragment extends Fragment implements PayuSavedCardFragment.SavedCardFragmentInterface {

    public static final String TAG = "PayuRechargeFragment";

    /**
     * Key under which every outcome intent carries its PaymentIntentData, both in this fragment's
     * callbacks and in the static finishWithPayuStatus.
     */
    public static final String BUNDLE_RESULT = "result";

    /**
     * Result code set by the OK button of showErrorDialog. Every error dialog uses it, whatever
     * the error was, not only a monthly-limit one.
     */
    private static final int RESULT_MONTHLY_LIMIT = 666;
    /**
     * Display time handed to Utils.showError for each inline message shown in mErrorText.
     */
    private static final long ERROR_TIME = 2000;
    /**
     * Language and country of the locale used to format the amount on the pay button in
     * onCreateView.
     */
    private static final String LOCALE_EN = "en";
    private static final String LOCALE_IN = "in";
    /**
     * Alpha given to popular-bank tiles whose bank is not a key of the netbanking response, and by
     * highlightNetbankOption to an unavailable tile.
     */
    private static final float DISABLED_ALPHA = 0.4f;
    /**
     * Keys of the netbanking response map behind the six popular-bank tiles. updateGridLayout,
     * findBankCodeFromGrid and findBankNameFromGrid compare them verbatim, so a different spelling
     * from the server leaves the tile disabled.
     */
    private static final String HDFC_BANK = "HDFC Bank";
    private static final String SBI = "State Bank of India";
    private static final String ICICI = "ICICI Netbanking";
    private static final String AXIS = "Axis Bank NetBanking";
    /**
     * Differs from AXIS only in case; either key makes the AXIS tile available, and the lookups
     * try AXIS before it.
     */
    private static final String AXIS_LARGE = "AXIS Bank NetBanking";
    private static final String YES_BANK = "Yes Bank";
    private static final String CANARA = "Canara Bank";
    /**
     * Placeholder key that removeCommonBanksFromList drops before the bank names go into the
     * dropdown.
     */
    private static final String SELECT_BANK = "Select your bank";

    private static final String BUNDLE_PROMO_CODE = "promo_code";
    private static final String ARG_AMOUNT = "amount";
    /**
     * Argument keys read back in onCreate; the bill itself travels under the literal key
     * add_money_bill.
     */
    private static final String BUNDLE_SI_USER_INFO_ATTRIBUTE = "user info attribute";

    /**
     * Fragment tag given to the PayuSavedCardFragment that addSavedCardFragment puts in the
     * recharge container.
     */
    public static final String TAG_FRAGMENT_SAVED_CARD = "fragment_saved_card";

    /**
     * Brand string matched case-insensitively in forwardSavedCardLogic, next to the VISA and MAST
     * enum names.
     */
    private static final String CARD_BRAND_MASTERCARD = "MASTERCARD";

    /**
     * Inflated once in onCreateView and returned again on later calls, so every view field below
     * stays bound to the same tree for the fragment's whole life.
     */
    private View mRootView;
    /**
     * Amount to pay, read from the arguments; it is sent with every load request, shown on the pay
     * button and used in the success texts.
     */
    private float mRechargeAmount;
    /**
     * Transaction id of the PayZapp bill. It goes to the checkout as txnid and back to the server
     * in the charge request built by onPayZappResponse.
     */
    private String mTransactionId;
    /**
     * Transaction id from the WibmoTxnId extra of the PayZapp checkout result, forwarded as
     * payzappTxnid.
     */
    private String mWibmoTxnId;
    /**
     * Bill for this recharge. Non-null selects the bill-based load calls, null selects loadMoney.
     * It comes from the arguments or a bill reply and is cleared by SiOnboardingCancelEvent.
     */
    private GetBillResponse mAddMoneyBill;
    /**
     * SI details from the arguments or from the SI info reply; the delete dialog compares its
     * maskCard with a saved card's number.
     */
    private SiUserInfoResponse mSiUserInfoResponse;
    /**
     * Spinner shown on first opening of netbanking until the bank list answers; case 108 treats it
     * being visible as netbanking still open.
     */
    private View mNetbankingLoader;
    /**
     * Saved card last passed to forwardSavedCardLogic; addSavedCardFragment needs it set, and
     * reopens it after SI onboarding is left with back.
     */
    private Card mTransactionCard;

    private Spinner mNetbankingSpinner;
    /**
     * Dropdown entries: the choose_another_bank text at position 0, then the sorted bank names
     * from the response.
     */
    private ArrayAdapter<String> mNetbankingAdapter;

    private RadioButton mUPIButton;
    private RadioButton mDebitCardButton;
    private RadioButton mSavedCardButton;


    private LinearLayout mDebitCardHeader;
    private LinearLayout mSavedCardHeader;
    private LinearLayout mNetBankingHeader;
    private LinearLayout mPayZappHeader;
    private LinearLayout mSavedCardsLayout;

    private View mDebitCardDetails;
    private View mNetBankingDetails;
    private View mPayZappDetail;

    private CheckBox mCardCheckBox;

    private RadioButton mNetbankingButton;
    private RadioButton mPayZappButon;

    private BorderButtonLayout mPayNowBtn;

    private CreditCardEditText mDebitCardNumber;
    private ExpiryDateEditText mDebitCardDate;
    private EditText mDebitCardCvv;
    private TextView mPopularBanksText;

    /**
     * Views inflated from the two UPI stubs; each stays null until showHideUPIView first inflates
     * its stub.
     */
    private View mHasUPIInflatedLayout;
    private View mNoUPIInflatedLayout;
    private ViewStub mNoUPILayout;
    private ViewStub mHasUPILayout;

    private OlaClient mOlaClient;
    private AlertDialog mAlertDialog;
    private ViewPager mSavedCardDetailsPager;
    private SavedCardsPagerAdapter mSavedCardsAdapter;

    private RelativeLayout mNetbankGrid;
    /**
     * Bank name to bank code, as received in the netbanking reply; getBankCode and the grid
     * lookups read it.
     */
    private Map mNetBankingDetailResponse;

    /**
     * Saved UPI ids from the list reply; null after a failed fetch. A non-empty array decides that
     * showHideUPIView inflates the list layout rather than the manual entry form.
     */
    private UPIKeyValue[] mUPIList;
    private AppCompatEditText mUPIIdEditText;
    private RecyclerView mUPIRecyclerView;

    /**
     * Copied from the SI info argument in onCreate. mSiStatus decides both whether SI info is
     * fetched and whether a saved card goes to SI onboarding; it stays null without SI info.
     */
    private long mSiBalanceThreshold;
    private SiStatusEnum mSiStatus;
    private OMSessionInfo mOMSessionInfo;
    private RelativeLayout mSaveCardInfoLayout;

    private RechargePayUActivity mActivity;
    private View mYesBankGrid, mCanaraBankGrid, mHdfcBankGrid, mSbiBankGrid, mIciciBankGrid, mAxisBankGrid;
    private String mPromoCode;
    private UPIAdapter mUPIAdapter;
    /**
     * True only between a grid tap that moves the dropdown and the dropdown's next selection
     * callback, which clears it again.
     */
    private boolean mSelectedFromGrid;
    /**
     * Dropdown position of the chosen bank; position 0 is the placeholder, so getBankCode only
     * reads positions above 0. onGridItemSelected sets it to -1.
     */
    private int mCurrentlySelectedSpinnerBank;
    /**
     * Child index of the chosen tile in mNetbankGrid, or -1 after a dropdown choice. Any value of
     * 0 or more makes getBankCode and getBankName read the grid before the dropdown.
     */
    private int mCurrentlySelectedGridBank;
    private SharedPreferences mPrefs;
    private UPIPaymentHelper mUPIPaymentHelper;
    private TextView mErrorText;
    private TextView mTapToSelect;
    private ScrollView mScrollContainer;
    /**
     * Set after the first netbanking or saved-card reply, success or failure alike, so
     * initializeNetworkCall and later bill replies do not request that list again.
     */
    private boolean mWasNetbankingFetched;
    private boolean mWasSavedCardFetched;


    /**
     * Shared by the mode headers and the UPI button. Pay is enabled before dispatching, so
     * showHidePayZappView, which runs afterwards, can still turn it off when PayZapp is disabled.
     */
    private View.OnClickListener mRadioButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mPayNowBtn.setEnabled(true);

            int id = v.getId();
            if (id == R.id.upi_button) {
                showHideUPIView();
            } else if (id == R.id.savedCards) {
                showHideSavedCardView();
            } else if (id == R.id.debitCard) {
                showHideDebitCreditCardView();
            } else if (id == R.id.net_banking_header) {
                showHideNetbankingView();
            } else if (id == R.id.payzapp_header) {
                showHidePayZappView();
            }
        }
    };

    /**
     * Picks the payment mode from the first visible detail view in this order: saved-card pager,
     * card form, manual UPI form, saved UPI list, netbanking details, then a checked PayZapp
     * button that isPayzappEnabled allows. The showHide methods hide the other detail views when
     * one opens.
     */
    private View.OnClickListener mPayButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mSavedCardDetailsPager.getVisibility() == View.VISIBLE) {

                // The card under the pager's current page goes either to SI onboarding or to the
                // saved-card screen.
                forwardSavedCardLogic(mSavedCardsAdapter.getCurrentCard());

            } else if (mDebitCardDetails.getVisibility() == View.VISIBLE) {
                // Null when the form fails any check in getCardFromDetails, which leads to the
                // invalid_card_details message below.
                Card card = getCardFromDetails();
                Map<String, String> propertyMap = new HashMap<>();
                propertyMap.put("mode", "credit card");
                OMSessionInfo.getInstance().tagEvent("payment mode", propertyMap);

                if (card != null) {
                    // With a bill the card load is charged against that bill; without one
                    // loadMoney gets the card, no bank code and the mode label credit card.
                    if (mAddMoneyBill != null) {
                        showProgressDialog();
                        mOlaClient.loadCardMoney(card, mAddMoneyBill, mPromoCode, mRechargeAmount,
                                mActivity, mOlaMoneyCallback);
                    } else {
                        showProgressDialog();
                        mOlaClient.loadMoney(card, mRechargeAmount, null, mPromoCode,
                                "credit card",
                                mActivity, mOlaMoneyCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
                    }
                    // Hides the keyboard the card fields left open, once the request has been
                    // sent.
                    removeKeyboard();
                } else {
                    Utils.showError(mErrorText, getString(R.string.invalid_card_details), ERROR_TIME);
                }
            } else if (mNoUPIInflatedLayout!= null && mNoUPIInflatedLayout.getVisibility() == View.VISIBLE) {
                final String upiId = mUPIIdEditText.getText().toString();
                // The whole id must have at least one character on each side of an @: name@bank
                // passes, @bank and name@ do not.
                if(upiId.matches(".+@.+")) {
                    startUpiPayment(upiId);
                } else {
                    Utils.showError(mErrorText, getString(R.string.enter_valid_upi_id), ERROR_TIME);
                }
            } else if (mHasUPIInflatedLayout!= null && mHasUPIInflatedLayout.getVisibility() == View.VISIBLE) {
                // The adapter is created by setupUPIList when the saved-UPI layout is first
                // inflated; without it the generic error is shown.
                if(mUPIAdapter != null) {
                    final String upiId = mUPIAdapter.getSelectedUPIId();
                    if (TextUtils.isEmpty(upiId)) {
                        Utils.showError(mErrorText, getString(R.string.please_choose_upi), ERROR_TIME);
                    } else {
                        startUpiPayment(upiId);
                    }
                } else {
                    Utils.showError(mErrorText, getString(R.string.something_went_wrong), ERROR_TIME);
                }
            } else if (mNetBankingDetails.getVisibility() == View.VISIBLE) {
                // Null when nothing is chosen, the placeholder is chosen or the chosen bank has no
                // code in the response.
                String bankcode = getBankCode();
                Map<String, String> propertyMap = new HashMap<>();
                propertyMap.put("mode", "netbanking");
                propertyMap.put("bank selection", mSelectedFromGrid? "popular" : "dropdown");
                OMSessionInfo.getInstance().tagEvent("payment mode", propertyMap);
                // As with cards, an existing bill selects loadNetbankingMoney; otherwise loadMoney
                // gets the bank code in place of a card.
                if (bankcode != null && mAddMoneyBill != null) {
                    showProgressDialog();
                    mOlaClient.loadNetbankingMoney(bankcode, mAddMoneyBill, mPromoCode, mRechargeAmount,
                            getActivity(), mOlaMoneyCallback);
                } else if (bankcode != null) {
                    showProgressDialog();
                    mOlaClient.loadMoney(null, mRechargeAmount, bankcode, mPromoCode, "netbanking",
                            getActivity(), mOlaMoneyCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
                }
                else {
                    Utils.showError(mErrorText, getString(R.string.please_choose_netbank), ERROR_TIME);
                }
            } else if (mPayZappButon.isChecked() && mOMSessionInfo.isPayzappEnabled()) {
                OMSessionInfo.getInstance().tagEvent("payzapp payment add button");
                showProgressDialog();
                mOlaClient.generatePayZappBill(mRechargeAmount, mPromoCode, new OlaMoneyCallback() {
                    @Override
                    public void onSuccess(OlaResponse response) {
                        hideProgressDialog();
                        if (response != null && response.data instanceof PayZappBillResponse) {
                            // The bill goes to PayZapp's checkout; its answer reaches
                            // onPayZappResponse() through the host, which sends the charge request.
                            mTransactionId = ((PayZappBillResponse)response.data).txnid;
                            mActivity.startActivityForResult(new Intent(mActivity, PayZappActivity.class)
                                    .putExtra("txnid", mTransactionId)
                                    .putExtra("amount", String.valueOf(mRechargeAmount)),
                                    RechargePayUActivity.REQUEST_PAYZAPP);
                        } else {
                            Utils.showError(mErrorText, getString(R.string.something_went_wrong), ERROR_TIME);
                        }
                    }

                    @Override
                    public void onFailure(OlaResponse error) {
                        // The reply may come after the fragment has left its activity; then
                        // nothing is shown.
                        if (isAdded()) {
                            hideProgressDialog();
                            String errorMessage;
                            if (error != null && error.data != null) {
                                ErrorResponse errorResponse = (ErrorResponse) error.data;
                                errorMessage = errorResponse.message;
                                try {
                                    // valueOf throws IllegalArgumentException for a code not in
                                    // serverErrorCodes, and the catch keeps the server message or
                                    // falls back. Example: code monthly_limit_exceeded with an
                                    // empty message shows the monthly-limit text; an unknown code
                                    // with an empty message shows something_went_wrong.
                                    if (errorResponse.errorCode != null
                                            && Constants.serverErrorCodes.valueOf(errorResponse.errorCode).
                                            equals(Constants.serverErrorCodes.monthly_limit_exceeded)) {
                                        if (TextUtils.isEmpty(errorMessage)) {
                                            errorMessage = getString(R.string.text_monthly_limit_exceeded_error);
                                        }
                                    } else if (TextUtils.isEmpty(errorMessage)) {
                                        errorMessage = getString(R.string.something_went_wrong);
                                    }
                                } catch (IllegalArgumentException e) {
                                    if (TextUtils.isEmpty(errorMessage)) {
                                        errorMessage = getString(R.string.something_went_wrong);
                                    }
                                }
                            } else {
                                errorMessage = getString(R.string.something_went_wrong);
                            }
                            // The dialog's OK button closes the activity, so a failed PayZapp bill
                            // ends this screen.
                            showErrorDialog(getString(R.string.sorry_header), errorMessage);
                        }
                    }
                });
            } else {
                // Reached when no detail view is visible and PayZapp is not both checked and
                // enabled, for example before any mode was opened.
                Utils.showError(mErrorText, getString(R.string.something_went_wrong), ERROR_TIME);
            }
        }
    };

    /**
     * Opens UPIActivity on its pay page with the amount and promo code. It uses request code 450
     * like the pending screen, so onActivityResult handles both results the same way.
     */
    private View.OnClickListener mAddUpiButtonListener = view -> {
        Intent intent = new Intent(getContext(), UPIActivity.class);
        intent.putExtra("landing_page", "pay");
        intent.putExtra(PayuRechargeFragment.ARG_AMOUNT, mRechargeAmount);
        intent.putExtra(BUNDLE_PROMO_CODE, mPromoCode);
        startActivityForResult(intent, 450);
    };

    /**
     * Hands UPIPaymentHelper this fragment's progress dialog, inline error text, attach state and
     * activity, and opens the polling screen when the helper reports a pending payment.
     */
    private UPIPaymentHelper.UPIPaymentInterface mUPIPaymentInterface = new UPIPaymentHelper.UPIPaymentInterface() {
        @Override
        public void showProgressDialog() {
            PayuRechargeFragment.this.showProgressDialog();
        }

        @Override
        public void dismissProgressDialog() {
            PayuRechargeFragment.this.hideProgressDialog();
        }

        @Override
        public boolean isFragmentAdded() {
            return PayuRechargeFragment.this.isAdded();
        }

        @Override
        public Activity getAttachedActivity() {
            return PayuRechargeFragment.this.getActivity();
        }

        @Override
        public void showError(String errorString) {
            Utils.showError(mErrorText, errorString, ERROR_TIME);
        }

        @Override
        public void gotoPendingScreen(String transactionId, long pollingDuration, long pollingInterval) {
            // The polling screen opens only while the fragment is attached; its result also comes
            // back under request code 450.
            if(getActivity() != null) {
                Intent intent = new Intent(getContext(), UPIActivity.class);
                intent.putExtra("landing_page", "poll");
                intent.putExtra("transaction_id", transactionId);
                intent.putExtra("polling_duration", pollingDuration);
                intent.putExtra("polling_interval", pollingInterval);
                startActivityForResult(intent, 450);
            }
        }
    };

    /**
     * Keeps the grid and the dropdown to one choice. A selection made in the dropdown clears the
     * grid highlight and index, while one caused by onGridItemSelected, with mSelectedFromGrid
     * true, leaves them. The flag is reset on every call, so only the first callback after a grid
     * tap is exempt.
     */
    AdapterView.OnItemSelectedListener mOnNetBankingItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            if(!mSelectedFromGrid) {
                unhighlightNetbankOption();
                mCurrentlySelectedGridBank = -1;
            }
            mCurrentlySelectedSpinnerBank = position;
            mSelectedFromGrid = false;
            // Announces the chosen entry for accessibility; position 0 announces the placeholder
            // text.
            Utils.announceForAccessibility(view, getResources().getString(R.string.bank_selected_cd, mNetbankingAdapter.getItem(position)));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * One callback for every request of this fragment; response.which tells the requests apart and
     * each case updates the shared fields and views. Replies arriving after the fragment has left
     * its activity are dropped.
     */
    private OlaMoneyCallback mOlaMoneyCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {

            if (!isAdded())
                return;

            switch (response.which) {
                // A bill, whether asked for directly or returned by a load, is stored and then
                // used to fetch whichever of the bank list and saved cards has not been fetched
                // yet.
                case 695: // the bill a load fetched
                case 115: // bill
                    hideProgressDialog();
                    if (response.data instanceof GetBillResponse) {
                        mAddMoneyBill = ((GetBillResponse) response.data);
                        if (!mWasNetbankingFetched)
                            getBankList(mAddMoneyBill);
                        if (!mWasSavedCardFetched)
                            getSavedCards(mAddMoneyBill);
                    } else {
                        showErrorDialog(getResources().getString(R.string.sorry_header), getResources().getString(R.string.something_went_wrong));
                    }
                    break;

                case 108: // netbanking details
                    //got response from net banking details
                    mWasNetbankingFetched = true;
                    // The map holds bank names as keys and codes as values. The details view is
                    // shown only if the loader is still visible, meaning netbanking is still the
                    // open mode after showHideNetbankingView.
                    if (response.data instanceof Map) {
                        if (mNetbankingLoader.getVisibility() == View.VISIBLE) {
                            mNetBankingDetails.setVisibility(View.VISIBLE);
                        }
                        mNetbankGrid.setVisibility(View.VISIBLE);
                        mNetbankingSpinner.setVisibility(View.VISIBLE);
                        mNetBankingDetailResponse = (Map) response.data;

                        // Example: keys {B, SELECT_BANK, A} become [placeholder, A, B]. The
                        // SELECT_BANK key is removed, the rest sorted, and the choose_another_bank
                        // text put at position 0, which getBankCode never reads.
                        ArrayList<String> netbankingList = new ArrayList<>(mNetBankingDetailResponse.keySet());
                        removeCommonBanksFromList(netbankingList);
                        Collections.sort(netbankingList);

                        netbankingList.add(0, getResources().getString(R.string.choose_another_bank));

                        mNetbankingAdapter.clear();
                        mNetbankingAdapter.addAll(netbankingList);
                        mNetbankingAdapter.notifyDataSetChanged();
                        // Uses the full key set, not the trimmed list, to decide which
                        // popular-bank tiles are available.
                        updateGridLayout(mNetBankingDetailResponse.keySet());
                    }
                    //hide the netbanking loader
                    mNetbankingLoader.setVisibility(View.GONE);
                    break;

                case 106: // saved cards
                    mWasSavedCardFetched = true;
                    hideProgressDialog();
                    // A non-empty list fills the pager; an empty one makes showSavedCardList hide
                    // the saved-card header and pager, while mSavedCardsLayout is still made
                    // visible.
                    if (response.data instanceof ArrayList) {
                        @SuppressWarnings("unchecked") ArrayList cardsInfo = (ArrayList) response.data;
                        showSavedCardList(cardsInfo);
                        mSavedCardsLayout.setVisibility(View.VISIBLE);
                    } else {
                        mSavedCardsLayout.setVisibility(View.GONE);
                    }
                    break;
                case 135: // delete saved card
                    // The reply carries the deleted Card, which deleteCard then removes from the
                    // pager.
                    if (response.data != null)
                        deleteCard((Card) response.data);
                    break;
                case 210: // SI user info
                    if (response.data instanceof SiUserInfoResponse) {
                        mSiUserInfoResponse = (SiUserInfoResponse) response.data;
                    }
                    break;
                case 221: // PayZapp charge
                    hideProgressDialog();
                    if (response.data instanceof PayZappChargeResponse) {
                        PayZappChargeResponse chargeResponse = (PayZappChargeResponse) response.data;
                        // On success the charged amount is shown divided by 100, with the charge
                        // txnid in the result.
                        if (chargeResponse.status.equals(PayZappChargeResponse.StatusEnum.success)) {
                            OMSessionInfo.getInstance().tagEvent("payzapp capture success");
                            PaymentIntentData data = new PaymentIntentData("success", getString(R.string.recharge_success),
                                    getString(R.string.text_recharge_success, String.valueOf(chargeResponse.amount / 100)),
                                    chargeResponse.txnid);
                            if (getActivity() != null) {
                                Intent intent = new Intent();
                                intent.putExtra(BUNDLE_RESULT, data);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        } else {
                            OMSessionInfo.getInstance().tagEvent("payzapp capture failed");
                            PaymentIntentData data = new PaymentIntentData("failed", getString(R.string.sorry_header),
                                    getString(R.string.text_recharge_fail), chargeResponse.txnid);
                            if (getActivity() != null) {
                                Intent intent = new Intent();
                                intent.putExtra(BUNDLE_RESULT, data);
                                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                                getActivity().finish();
                            }
                        }
                    } else {
                        OMSessionInfo.getInstance().tagEvent("payzapp capture failed");
                        PaymentIntentData data = new PaymentIntentData("failed", getString(R.string.sorry_header),
                                getString(R.string.text_recharge_fail), null);
                        if (getActivity() != null) {
                            Intent intent = new Intent();
                            intent.putExtra(BUNDLE_RESULT, data);
                            getActivity().setResult(Activity.RESULT_CANCELED, intent);
                            getActivity().finish();
                        }
                    }
                    break;
                // Turns the server's PayU status into the activity result; it reads
                // mAddMoneyBill.transactionId, so the bill must still be set when this reply
                // arrives, as onPayUResponse requires.
                case 693: // PayU payment status
                    hideProgressDialog();
                    finishWithPayuStatus(getActivity(), (PayuStatusResponse) response.data,
                            String.valueOf(mRechargeAmount), mAddMoneyBill.transactionId);
                    break;
                case 687: // saved UPI list
                    hideProgressDialog();
                    // Storing the array and calling displayUPIUi opens the UPI mode; an empty
                    // array still opens it, in the manual entry form.
                    if (response.data instanceof UPIKeyValue[]) {
                        mUPIList = (UPIKeyValue[]) response.data;
                        displayUPIUi();
                    }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(OlaResponse response) {

            if (!isAdded()) {
                return;
            }

            // Failures are sorted by the same request codes as in onSuccess.
            switch (response.which) {
                case 115: // bill
                    hideProgressDialog();
                    // The server message wins; only when it is empty is a monthly-limit or generic
                    // text used. The dialog below shows it unless response.status is 637, and its
                    // OK button closes the activity.
                    String errorMessage;
                    if (response.data != null) {
                        ErrorResponse errorResponse = (ErrorResponse) response.data;
                        errorMessage = errorResponse.message;
                        try {
                            if (errorResponse.errorCode != null
                                    && Constants.serverErrorCodes.valueOf(errorResponse.errorCode).
                                    equals(Constants.serverErrorCodes.monthly_limit_exceeded)) {
                                if (TextUtils.isEmpty(errorMessage)) {
                                    errorMessage = getString(R.string.text_monthly_limit_exceeded_error);
                                }
                            } else if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = getString(R.string.something_went_wrong);
                            }
                        } catch (IllegalArgumentException e) {
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = getString(R.string.something_went_wrong);
                            }
                        }

                    } else {
                        errorMessage = getString(R.string.something_went_wrong);
                    }

                    //since bill call failed, we want closure, to not allow user to do any other option.
                    if (response.status != 637)
                        showErrorDialog(getResources().getString(R.string.sorry_header), errorMessage);
                    break;

                // A failed bank list hides the loader, grid and dropdown and replaces the
                // popular-banks caption with bank_not_available; the flag stops any refetch.
                case 108: // netbanking details
                    mWasNetbankingFetched = true;
                    mNetbankingLoader.setVisibility(View.GONE);
                    mNetbankGrid.setVisibility(View.GONE);
                    mNetbankingSpinner.setVisibility(View.GONE);
                    mPopularBanksText.setText(getResources().getString(R.string.bank_not_available));
                    break;

                case 106: // saved cards
                    mWasSavedCardFetched = true;
                    hideProgressDialog();
                    mSavedCardsLayout.setVisibility(View.GONE);
                    break;
                case 135: // delete saved card
                    hideProgressDialog();
                    if (response.data instanceof ErrorResponse) {
                        ErrorResponse errorResponse = (ErrorResponse) response.data;
                        // invalid_parameter with a card number in response.message removes the
                        // first saved card whose number matches it case-insensitively, just as a
                        // successful delete would. insufficient_permissions shows an info dialog
                        // with the server message or a default text.
                        if (Constants.serverErrorCodes.invalid_parameter.name().equals(errorResponse.errorCode)) {
                            if (!TextUtils.isEmpty(response.message)) {
                                for (Card card : mSavedCardsAdapter.mStoredCardList) {
                                    if (card.cardNo.equalsIgnoreCase(response.message)) {
                                        deleteCard(card);
                                        break;
                                    }
                                }
                            }
                        } else if (Constants.serverErrorCodes.insufficient_permissions.name().equals(errorResponse.errorCode)) {
                            String deleteErrorMessage = TextUtils.isEmpty(errorResponse.message) ?
                                    getString(R.string.delete_card_fail_ride_message) : errorResponse.message;
                            mAlertDialog = LollipopAlertDialog.showInfoDialog(getContext(),
                                    getString(R.string.delete_card_fail_ride_title), deleteErrorMessage, getString(R.string.got_it), null);
                        } else {
                            Utils.showError(mErrorText, getString(R.string.text_delete_card_failed), ERROR_TIME);
                            Utils.requestFocus(mErrorText);
                        }
                    } else {
                        // A failure without an ErrorResponse shows the delete error and reloads
                        // the saved cards from the server.
                        Utils.showError(mErrorText, getString(R.string.text_delete_card_failed), ERROR_TIME);
                        Utils.requestFocus(mErrorText);
                        mOlaClient.loadSavedCards(getActivity(), mAddMoneyBill, mOlaMoneyCallback);
                    }
                    break;
                // Both cases leave the user on this screen to try another mode.
                case 0: // the card or netbanking load was not initiated
                case 693: // PayU payment status
                    hideProgressDialog();
                    Utils.showError(mErrorText, getString(R.string.payment_failed_try_other_mode), ERROR_TIME);
                    break;
                case 221: // PayZapp charge
                    OMSessionInfo.getInstance().tagEvent("payzapp capture failed");
                    hideProgressDialog();
                    // A failed charge request closes the activity with a failed result and no
                    // transaction id.
                    PaymentIntentData data = new PaymentIntentData("failed", getString(R.string.sorry_header),
                            getString(R.string.text_recharge_fail), null);
                    Intent intent = new Intent();
                    intent.putExtra(BUNDLE_RESULT, data);
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_CANCELED, intent);
                        getActivity().finish();
                    }
                    break;
                case 687: // saved UPI list
                    // Clearing the list makes a later showHideUPIView inflate the manual entry
                    // form.
                    mUPIList = null;
                    hideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Packs the amount, promo code, SI info and an optional bill into the arguments. Passing a
     * bill lets initializeNetworkCall skip the bill request and fetch the lists directly.
     */
    public static PayuRechargeFragment getInstance(float requestedAmount, String promoCode,
                                                   SiUserInfoResponse siUserInfoResponse,
                                                   GetBillResponse addMoneyBill) {
        PayuRechargeFragment fragment = new PayuRechargeFragment();
        Bundle args = new Bundle();
        args.putFloat(ARG_AMOUNT, requestedAmount);
        args.putString(BUNDLE_PROMO_CODE, promoCode);
        args.putParcelable(BUNDLE_SI_USER_INFO_ATTRIBUTE, siUserInfoResponse);
        args.putParcelable("add_money_bill", addMoneyBill);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RechargePayUActivity or this cast throws; mActivity supplies the
        // adapter context, the fragment manager, the PayZapp launch and the keyboard service.
        mActivity = (RechargePayUActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the amount stays 0 and no bill, promo code or SI info is set.
        if (getArguments() != null) {
            mRechargeAmount = getArguments().getFloat(ARG_AMOUNT);
            mPromoCode = getArguments().getString(BUNDLE_PROMO_CODE);
            mSiUserInfoResponse = getArguments().getParcelable(BUNDLE_SI_USER_INFO_ATTRIBUTE);
            mAddMoneyBill = getArguments().getParcelable("add_money_bill");
        }
        // Without SI info mSiStatus stays null, so neither the SI info fetch nor SI onboarding can
        // start.
        if (mSiUserInfoResponse != null) {
            mSiBalanceThreshold = mSiUserInfoResponse.omSiThreshold;
            mSiStatus = mSiUserInfoResponse.omSiStatus;
        }

        // Built once with the application context and filled later by the netbanking reply;
        // onCreateView attaches it to the spinner.
        mNetbankingAdapter = new ArrayAdapter<>(
                mActivity.getApplicationContext(),
                R.layout.ola_spinner_item);
        mNetbankingAdapter.setDropDownViewResource(R.layout.item_drop_down);

        mOlaClient = OlaClient.getInstance(getActivity());
        mOMSessionInfo = OMSessionInfo.getInstance();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating only while mRootView is null keeps the views and their state when the fragment
        // is replaced by the saved-card screen and then popped back, which calls onCreateView
        // again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_payu_recharge, container, false);

            Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(view -> mActivity.onBackPressed());

            /*
             * The ISO3 lookups may throw MissingResourceException; in that case
             * no formatter is used and the raw amount is displayed.
             */
            Locale locale = new Locale(LOCALE_EN, LOCALE_IN);
            NumberFormat inr_rupees = null;
            try {
                // Example: an amount of 1500.0 is formatted with en-IN grouping and no fraction
                // digits as 1,500.
                if (locale.getISO3Language() != null && locale.getISO3Country() != null) {
                    inr_rupees = NumberFormat.getNumberInstance(locale);
                    inr_rupees.setMaximumFractionDigits(0);
                }
            } catch (MissingResourceException e) {
                OlaLog.e(TAG, "" + e.getMessage());
            }

            mPayNowBtn = (BorderButtonLayout) mRootView.findViewById(R.id.button_pay_now);
            mPayNowBtn.setButtonText(getResources().getString(R.string.text_pay_now,
                    inr_rupees == null ? mRechargeAmount : inr_rupees.format((mRechargeAmount))));
            mPayNowBtn.setButtonClickListener(mPayButtonListener);
            // Pay stays disabled until a mode is picked through mRadioButtonListener or the saved
            // UPI list arrives.
            mPayNowBtn.setEnabled(false);

            mScrollContainer = (ScrollView) mRootView.findViewById(R.id.scroll_container);
            mUPIButton = (RadioButton) mRootView.findViewById(R.id.upi_button);
            mUPIButton.setOnClickListener(mRadioButtonListener);
            mNoUPILayout = (ViewStub) mRootView.findViewById(R.id.no_upi_layout);
            mHasUPILayout = (ViewStub) mRootView.findViewById(R.id.has_upi_layout);
            mDebitCardHeader = (LinearLayout) mRootView.findViewById(R.id.debitCard);
            mDebitCardHeader.setOnClickListener(mRadioButtonListener);
            mSavedCardHeader = (LinearLayout) mRootView.findViewById(R.id.savedCards);
            mSavedCardHeader.setOnClickListener(mRadioButtonListener);
            mNetBankingHeader = (LinearLayout) mRootView.findViewById(R.id.net_banking_header);
            mNetBankingHeader.setOnClickListener(mRadioButtonListener);
            mPayZappHeader = (LinearLayout) mRootView.findViewById(R.id.payzapp_header);
            mPayZappHeader.setOnClickListener(mRadioButtonListener);

            mDebitCardDetails = mRootView.findViewById(R.id.debit_card_details);
            mNetBankingDetails = mRootView.findViewById(R.id.net_banking_details);
            mSavedCardDetailsPager = (ViewPager) mRootView.findViewById(R.id.saved_card_details);
            mSavedCardsLayout = (LinearLayout) mRootView.findViewById(R.id.saved_cards_layout);
            // The pager starts hidden; showHideSavedCardView reveals it.
            mSavedCardDetailsPager.setVisibility(View.GONE);

            mDebitCardButton =  (RadioButton) mRootView.findViewById(R.id.debit_card_button);
            mSavedCardButton =  (RadioButton) mRootView.findViewById(R.id.saved_cards_button);
            mNetbankingButton = (RadioButton) mRootView.findViewById(R.id.net_banking_button);
            mPayZappButon = (RadioButton) mRootView.findViewById(R.id.payzapp_button);

            mDebitCardNumber = (CreditCardEditText) mDebitCardDetails.findViewById(R.id.cardNumberEditText);
            mDebitCardDate = (ExpiryDateEditText) mDebitCardDetails.findViewById(R.id.dateEditText);
            mDebitCardCvv = (EditText) mDebitCardDetails.findViewById(R.id.cvvEditText);
            Drawable cvvDrawable = getResources().getDrawable(R.drawable.cvv_icon);
            // Shrinks the CVV icon to 70% of its intrinsic width and height before placing it at
            // the field's right.
            cvvDrawable.setBounds(0, 0, (int) (cvvDrawable.getIntrinsicWidth() * 0.7), (int) (cvvDrawable.getIntrinsicHeight() * 0.7));
            mDebitCardCvv.setCompoundDrawables(null, null, cvvDrawable, null);
            mDebitCardCvv.setCustomSelectionActionModeCallback(new NoPasteActionModeCallback());

            mSaveCardInfoLayout = (RelativeLayout) mDebitCardDetails.findViewById(R.id.save_card_description_container);
            View knowMoreButton = mDebitCardDetails.findViewById(R.id.save_card_know_more_button);
            knowMoreButton.setOnClickListener(view -> {
                OMSessionInfo.getInstance().tagEvent("Know more save card clicked");
                mAlertDialog = LollipopAlertDialog.showInfoDialog(getContext(), null,
                        R.layout.layout_save_card_info, getString(R.string.got_it), null);
            });
            mCardCheckBox = (CheckBox) mRootView.findViewById(R.id.promocode_checkbox);
            // Checking the box hides the explanation block and unchecking shows it again;
            // getCardFromDetails reads the same box into canStore.
            mCardCheckBox.setOnCheckedChangeListener((compoundButton, state) -> {
                Map<String, String> propertyMap = new HashMap<>();
                propertyMap.put("save card check status", String.valueOf(state));
                OMSessionInfo.getInstance().tagEvent("save card check clicked", propertyMap);
                if (state) {
                    mSaveCardInfoLayout.setVisibility(View.GONE);
                } else {
                    mSaveCardInfoLayout.setVisibility(View.VISIBLE);
                }
            });

            mNetbankingSpinner = (Spinner) mRootView.findViewById(R.id.ola_netbanking_spinner);
            // The listener keeps grid and dropdown in step; see mOnNetBankingItemSelected.
            mNetbankingSpinner.setOnItemSelectedListener(mOnNetBankingItemSelected);
            mPopularBanksText = (TextView) mRootView.findViewById(R.id.popular_bank_text);
            mNetbankGrid = (RelativeLayout) mRootView.findViewById(R.id.ola_bank_grid);
            mNetbankingSpinner.setAdapter(mNetbankingAdapter);
            // The six popular-bank tiles; disable() tags each with its availability once the bank
            // list arrives.
            mHdfcBankGrid = mRootView.findViewById(R.id.hdfc);
            mSbiBankGrid = mRootView.findViewById(R.id.sbi);
            mIciciBankGrid = mRootView.findViewById(R.id.icici);
            mAxisBankGrid = mRootView.findViewById(R.id.axis);
            mYesBankGrid = mRootView.findViewById(R.id.yes_bank);
            mCanaraBankGrid = mRootView.findViewById(R.id.canara);

            mPayZappDetail = mRootView.findViewById(R.id.wallets_details);

            mErrorText = (TextView) mRootView.findViewById(R.id.error_text);
            mTapToSelect = (TextView) mRootView.findViewById(R.id.tap_to_select);

            // Hidden at first; showHideNetbankingView shows it only until the first bank-list
            // reply.
            mNetbankingLoader = mRootView.findViewById(R.id.netbanking_loader);
            mNetbankingLoader.setVisibility(View.GONE);
        }
        return mRootView;
    }

    /**
     * Without a bill, the bill is requested first and its reply fetches banks and cards. With a
     * bill, both lists are requested directly, but only if at least one is still unfetched; when
     * both were fetched nothing is sent. The saved UPI list is requested in both branches, and SI
     * info only while mSiStatus is active.
     */
    public void initializeNetworkCall() {
        if (mAddMoneyBill == null) {
            showProgressDialog();
            mOlaClient.getBill(mRechargeAmount, mPromoCode, mOlaMoneyCallback,
                    new VolleyTag(RechargePayUActivity.TAG, TAG, null));
            showProgressDialog();
            mOlaClient.getSavedUPIList(mOlaMoneyCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));

            if (mSiStatus == SiStatusEnum.active) {
                mOlaClient.getSiUserInfo(mOlaMoneyCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
            }
        } else if (!mWasNetbankingFetched || !mWasSavedCardFetched) {
            showProgressDialog();
            getBankList(mAddMoneyBill);
            getSavedCards(mAddMoneyBill);
            mOlaClient.getSavedUPIList(mOlaMoneyCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));

            if (mSiStatus == SiStatusEnum.active) {
                mOlaClient.getSiUserInfo(mOlaMoneyCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers a SiOnboardingCancelEvent posted while this fragment was
        // not registered.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onResume() {
        if (getView() != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides any open keyboard each time the fragment resumes.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Unregisters in onStop to pair with registerSticky in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Runs after SI onboarding is left with back, result code 4 in onActivityResult. Clearing the
     * bill makes processSavedCard use loadMoney, removing the sticky event stops it firing again
     * on the next onStart, and the card chosen before onboarding opens in the saved-card screen.
     */
    public void onEventMainThread(SiOnboardingCancelEvent event) {
        mAddMoneyBill = null;
        EventBus.getDefault().removeStickyEvent(event);
        addSavedCardFragment();
    }

    private void removeKeyboard(){
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Tries to close the keyboard for each card field, then for the fragment's own window.
        imm.hideSoftInputFromInputMethod(mDebitCardNumber.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.hideSoftInputFromInputMethod(mDebitCardDate.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.hideSoftInputFromInputMethod(mDebitCardCvv.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void startUpiPayment(String upiId) {
        Map<String, String> propertyMap = new HashMap<>();
        propertyMap.put("mode", "UPI");
        OMSessionInfo.getInstance().tagEvent("payment mode", propertyMap);
        // A new helper per payment carries the id, amount and promo code and reports back through
        // mUPIPaymentInterface.
        mUPIPaymentHelper = new UPIPaymentHelper(upiId, mRechargeAmount, mPromoCode, mUPIPaymentInterface);
        mUPIPaymentHelper.startRecharge();
    }

    private void showHideUPIView() {
        // Does nothing while either UPI stub already reports itself shown. A non-empty saved list
        // gets the list layout, otherwise the manual id form; each stub is inflated on first use
        // and only made visible after that.
        if (!mNoUPILayout.isShown() && !mHasUPILayout.isShown())  {
            TransitionManager.beginDelayedTransition((ViewGroup) mScrollContainer);

            if (mUPIList != null && mUPIList.length != 0) {
                if (mHasUPIInflatedLayout == null) {
                    mHasUPIInflatedLayout = mHasUPILayout.inflate();
                    mUPIRecyclerView = (RecyclerView) mHasUPIInflatedLayout.findViewById(R.id.upi_list);
                    // setupUPIList needs mUPIRecyclerView, so it runs after the lookup and before
                    // the add button is wired.
                    setupUPIList();
                    View addUpi = mHasUPIInflatedLayout.findViewById(R.id.add_upi_button);
                    addUpi.setOnClickListener(mAddUpiButtonListener);
                } else {
                    mHasUPIInflatedLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (mNoUPIInflatedLayout == null) {
                    mNoUPIInflatedLayout = mNoUPILayout.inflate();
                    mUPIIdEditText = (AppCompatEditText) mNoUPIInflatedLayout.findViewById(R.id.upi_edit_text);
                } else {
                    mNoUPIInflatedLayout.setVisibility(View.VISIBLE);
                }
            }
            mTapToSelect.setVisibility(View.GONE);
            mSavedCardDetailsPager.setVisibility(View.GONE);
            mDebitCardDetails.setVisibility(View.GONE);
            mNetBankingDetails.setVisibility(View.GONE);

            mUPIButton.setChecked(true);
            mSavedCardButton.setChecked(false);
            mDebitCardButton.setChecked(false);
            mNetbankingButton.setChecked(false);
            mPayZappButon.setChecked(false);

            mPayZappDetail.setVisibility(View.GONE);
            mNetbankingLoader.setVisibility(View.GONE);
        }
    }

    private void showHideSavedCardView() {
        // Opens the saved-card pager and its tap-to-select hint and hides every other mode; taps
        // while the pager is open do nothing.
        hideSoftKeyboard(mActivity.getCurrentFocus());
        if (mSavedCardDetailsPager.getVisibility() == View.GONE) {
            TransitionManager.beginDelayedTransition((ViewGroup) mScrollContainer);
            if (mNoUPIInflatedLayout != null) {
                mNoUPIInflatedLayout.setVisibility(View.GONE);
            }
            if (mHasUPIInflatedLayout != null) {
                mHasUPIInflatedLayout.setVisibility(View.GONE);
            }
            mDebitCardDetails.setVisibility(View.GONE);
            mNetBankingDetails.setVisibility(View.GONE);

            mUPIButton.setChecked(false);
            mSavedCardButton.setChecked(true);
            mDebitCardButton.setChecked(false);
            mNetbankingButton.setChecked(false);
            mPayZappButon.setChecked(false);
            mPayZappDetail.setVisibility(View.GONE);
            mNetbankingLoader.setVisibility(View.GONE);
            mSavedCardDetailsPager.setVisibility(View.VISIBLE);
            mTapToSelect.setVisibility(View.VISIBLE);
        }
    }

    private void showHideDebitCreditCardView() {
        // Taps while the card form is already open do nothing.
        if (mDebitCardDetails.getVisibility() == View.GONE) {
            TransitionManager.beginDelayedTransition((ViewGroup) mScrollContainer);

            // Setting GONE on a ViewStub that has been inflated hides the view it produced, so
            // both UPI layouts are covered here without null checks.
            mNoUPILayout.setVisibility(View.GONE);
            mHasUPILayout.setVisibility(View.GONE);
            mSavedCardDetailsPager.setVisibility(View.GONE);
            mNetBankingDetails.setVisibility(View.GONE);

            mDebitCardDetails.setVisibility(View.VISIBLE);
            mUPIButton.setChecked(false);
            mDebitCardButton.setChecked(true);
            mSavedCardButton.setChecked(false);
            mNetbankingButton.setChecked(false);
            mPayZappButon.setChecked(false);

            mPayZappDetail.setVisibility(View.GONE);
            mNetbankingLoader.setVisibility(View.GONE);
            mScrollContainer.scrollTo(0, mDebitCardDetails.getBottom());
            mTapToSelect.setVisibility(View.GONE);
        }
    }

    private void showHideNetbankingView() {
        // On first use the loader shows instead of the details, and the netbanking reply reveals
        // the details if the loader is still up. Once the list was fetched, the details show at
        // once.
        hideSoftKeyboard(mActivity.getCurrentFocus());
        if (mNetBankingDetails.getVisibility() == View.GONE) {
            TransitionManager.beginDelayedTransition((ViewGroup) mScrollContainer);
            if (mNoUPIInflatedLayout != null) {
                mNoUPIInflatedLayout.setVisibility(View.GONE);
            }
            if (mHasUPIInflatedLayout != null) {
                mHasUPIInflatedLayout.setVisibility(View.GONE);
            }
            mSavedCardDetailsPager.setVisibility(View.GONE);
            mDebitCardDetails.setVisibility(View.GONE);
            mUPIButton.setChecked(false);
            mNetbankingButton.setChecked(true);
            mSavedCardButton.setChecked(false);
            mDebitCardButton.setChecked(false);
            mPayZappButon.setChecked(false);

            mPayZappDetail.setVisibility(View.GONE);
            mScrollContainer.scrollTo(0, mNetBankingDetails.getBottom());
            if (!mWasNetbankingFetched) {  // show loading only if this is first time
                mNetbankingLoader.setVisibility(View.VISIBLE);
            } else {
                mNetBankingDetails.setVisibility(View.VISIBLE);
            }
            mTapToSelect.setVisibility(View.GONE);
        }
    }

    private void showHidePayZappView() {
        // Guarded by the button's checked state rather than a view's visibility. isPayzappEnabled
        // decides use: if false the logo is disabled, pay is turned off after mRadioButtonListener
        // enabled it, and an error explains why.
        if (!mPayZappButon.isChecked()) {
            TransitionManager.beginDelayedTransition((ViewGroup) mScrollContainer);
            OMSessionInfo.getInstance().tagEvent("payzapp selected");
            hideSoftKeyboard(mActivity.getCurrentFocus());
            if (mNoUPIInflatedLayout != null) {
                mNoUPIInflatedLayout.setVisibility(View.GONE);
            }
            if (mHasUPIInflatedLayout != null) {
                mHasUPIInflatedLayout.setVisibility(View.GONE);
            }
            mUPIButton.setChecked(false);
            mSavedCardDetailsPager.setVisibility(View.GONE);
            mDebitCardDetails.setVisibility(View.GONE);
            mPayZappButon.setChecked(true);
            mPayZappDetail.setVisibility(View.VISIBLE);
            if (mOMSessionInfo.isPayzappEnabled()) {
                mPayZappDetail.findViewById(R.id.payzapp_image).setEnabled(true);
                mPayNowBtn.setEnabled(true);
            } else {
                mPayZappDetail.findViewById(R.id.payzapp_image).setEnabled(false);
                mPayNowBtn.setEnabled(false);
                Utils.showError(mErrorText, getString(R.string.payzapp_disabled_error_text), ERROR_TIME);
            }
            mNetbankingButton.setChecked(false);
            mSavedCardButton.setChecked(false);
            mDebitCardButton.setChecked(false);
            mNetbankingLoader.setVisibility(View.GONE);
            mNetBankingDetails.setVisibility(View.GONE);
            mTapToSelect.setVisibility(View.GONE);
        }
    }

    private void setupUPIList() {
        // Lays the saved UPI ids out in one horizontal row; mUPIAdapter is built from mUPIList as
        // it stands at inflation.
        if (mUPIRecyclerView != null) {
            LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            mUPIRecyclerView.setLayoutManager(llm);
            mUPIRecyclerView.setClipToPadding(false);
            mUPIAdapter = new UPIAdapter(mUPIList);
            mUPIRecyclerView.setAdapter(mUPIAdapter);
        }
    }

    private void hideSoftKeyboard(View focusedView) {
        // Nothing happens when no view has focus.
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }


    public void getBankList(GetBillResponse addMoneyBill) {
        // Does nothing before onCreate has created mOlaClient or while detached; the reply arrives
        // in case 108.
        if (mOlaClient != null && getActivity() != null) {
            mOlaClient.loadNetbankingDetails(getActivity(), addMoneyBill, mOlaMoneyCallback);
        }
    }

    private void removeCommonBanksFromList(List<String> list) {
        // Only the SELECT_BANK key is removed; the popular banks remain in the dropdown as well as
        // on their tiles.
        list.remove(SELECT_BANK);
    }


    /**
     * Called with a tapped tile. While the netbanking details are open it makes that tile the
     * choice and moves the dropdown to match; while the PayZapp details are open it toggles the
     * tile's selected state and border. The Boolean tag that disable() sets tells whether the bank
     * is available.
     */
    public void onGridItemSelected(View v) {
        //if user has clicked on grid item, we first see if netbanking tab is selected
        if (v != null) {
            if (mNetbankGrid != null && mNetBankingDetails.getVisibility() == View.VISIBLE) {
                unhighlightNetbankOption();
                mCurrentlySelectedGridBank = mNetbankGrid.indexOfChild(v);
                if ((boolean) v.getTag()) {
                    highlightNetbankOption();
                    // mSelectedFromGrid is set before setSelection(), only when the position
                    // changes, so that mOnNetBankingItemSelected does not un-highlight the grid
                    // tile and reset mCurrentlySelectedGridBank. The listener clears the flag
                    // again once it has seen the selection.
                    // The spinner is moved to the full bank name so both controls agree.
                    // getPosition() returns -1 if the name is not in the adapter.
                    int bankPosition = mNetbankingAdapter.getPosition(getBankName());
                    mSelectedFromGrid = mNetbankingSpinner.getSelectedItemPosition() != bankPosition;
                    mNetbankingSpinner.setSelection(bankPosition);
                } else {
                    // An unavailable tile shows and announces an error and resets the dropdown to
                    // the placeholder, with the flag off so the dropdown callback treats it as a
                    // dropdown choice.
                    Utils.showError(mErrorText, getString(R.string.bank_unavailable), ERROR_TIME);
                    mSelectedFromGrid = false;
                    mNetbankingSpinner.setSelection(0);
                    Utils.announceForAccessibility(mErrorText, getString(R.string.bank_unavailable));
                }
                // With the dropdown index cleared, getBankCode reads the grid choice until the
                // dropdown changes again.
                mCurrentlySelectedSpinnerBank = -1;
            } else if (mPayZappDetail.getVisibility() == View.VISIBLE) {
                if (!v.isSelected()) {
                    v.setSelected(true);
                    v.setBackgroundResource(R.drawable.ola_nb_border_yellow);
                } else {
                    v.setSelected(false);
                    v.setBackgroundResource(R.drawable.ola_border);
                }
            }
        }
    }

    private void unhighlightNetbankOption() {
        // Restores the plain border of the tile at the current index only; a negative index means
        // no tile to reset.
        if (mCurrentlySelectedGridBank >= 0 && mNetbankGrid != null) {
            View view = mNetbankGrid.getChildAt(mCurrentlySelectedGridBank);
            if (view != null) {
                view.setBackgroundResource(R.drawable.ola_border);
            }
        }
    }

    public void highlightNetbankOption() {
        // An available tile gets the yellow border; an unavailable one is dimmed to
        // DISABLED_ALPHA.
        if (mCurrentlySelectedGridBank >= 0 && mNetbankGrid != null) {
            View view = mNetbankGrid.getChildAt(mCurrentlySelectedGridBank);
            if (view != null) {
                if ((boolean) view.getTag()) {
                    view.setBackgroundResource(R.drawable.ola_nb_border_yellow);
                } else {
                    view.setAlpha(DISABLED_ALPHA);
                }
            }
        }
    }

    public String getBankCode() {
        // The grid wins whenever the tile index is 0 or more, and the tile's name text is mapped
        // to a response key. Otherwise a dropdown position above 0 is looked up directly: position
        // 3 reads the name at adapter index 3 and returns its code, and the placeholder at 0 gives
        // null.
        if (mCurrentlySelectedGridBank >= 0) { //selection from grid
            if (mNetbankGrid != null) {
                // The name TextView inside a tile is the one tagged with the bank_name string.
                TextView bankTextView = (TextView) mNetbankGrid.getChildAt(mCurrentlySelectedGridBank).findViewWithTag(getResources().getString(R.string.bank_name));
                return findBankCodeFromGrid(bankTextView.getText().toString());
            }
        } else if (mCurrentlySelectedSpinnerBank > 0 && mNetbankingAdapter != null && mNetBankingDetailResponse != null) { //selection from spinner
            String bankTextName = mNetbankingAdapter.getItem(mCurrentlySelectedSpinnerBank);
            if ((bankTextName != null) && (!bankTextName.isEmpty())) {
                return (String) mNetBankingDetailResponse.get(bankTextName);
            }
        }
        return null;
    }

    public String getBankName() {
        // Same choice rules as getBankCode, but returns the full response key, which
        // onGridItemSelected passes to the dropdown's getPosition.
        if (mCurrentlySelectedGridBank >= 0) { //selection from grid
            if (mNetbankGrid != null) {
                TextView bankTextView = (TextView) mNetbankGrid.getChildAt(mCurrentlySelectedGridBank).findViewWithTag(getResources().getString(R.string.bank_name));
                return findBankNameFromGrid(bankTextView.getText().toString());
            }
        } else if (mCurrentlySelectedSpinnerBank > 0 && mNetbankingAdapter != null && mNetBankingDetailResponse != null) { //selection from spinner
            String bankTextName = mNetbankingAdapter.getItem(mCurrentlySelectedSpinnerBank);
            if ((bankTextName != null) && (!bankTextName.isEmpty())) {
                return bankTextName;
            }
        }
        return null;
    }

    private String findBankCodeFromGrid(String bankName) {
        // Maps a tile's display name, compared with the hdfc, sbi and the other string resources,
        // to the code stored under the matching constant key; an unknown name, a missing key or no
        // response gives null.
        if (mNetBankingDetailResponse == null)
            return null;
        String bankCode = null;
        if ((bankName != null) && (!bankName.isEmpty())) {
            if (bankName.equals(getResources().getString(R.string.hdfc))) {
                bankCode = (String) mNetBankingDetailResponse.get(HDFC_BANK);
            } else if (bankName.equals(getResources().getString(R.string.sbi))) {
                bankCode = (String) mNetBankingDetailResponse.get(SBI);
            } else if (bankName.equals(getResources().getString(R.string.icici))) {
                bankCode = (String) mNetBankingDetailResponse.get(ICICI);
            } else if (bankName.equals(getResources().getString(R.string.axis))) {
                //the response may use either spelling of the Axis key
                bankCode = (String) ((mNetBankingDetailResponse.get(AXIS) == null) ? mNetBankingDetailResponse.get(AXIS_LARGE) : mNetBankingDetailResponse.get(AXIS));
            } else if (bankName.equals(getResources().getString(R.string.yes_bank))) {
                bankCode = (String) mNetBankingDetailResponse.get(YES_BANK);
            } else if (bankName.equals(getResources().getString(R.string.canara))) {
                bankCode = (String) mNetBankingDetailResponse.get(CANARA);
            }
        }
        return bankCode;
    }

    private String findBankNameFromGrid(String bankName) {
        // Like findBankCodeFromGrid but returns the key itself; for AXIS it returns whichever
        // spelling the response holds, falling back to AXIS_LARGE when AXIS is absent.
        if (mNetBankingDetailResponse == null)
            return null;
        String fullBankName = null;
        if ((bankName != null) && (!bankName.isEmpty())) {
            if (bankName.equals(getResources().getString(R.string.hdfc))) {
                fullBankName = HDFC_BANK;
            } else if (bankName.equals(getResources().getString(R.string.sbi))) {
                fullBankName = SBI;
            } else if (bankName.equals(getResources().getString(R.string.icici))) {
                fullBankName = ICICI;
            } else if (bankName.equals(getResources().getString(R.string.axis))) {
                //the response may use either spelling of the Axis key
                fullBankName = (mNetBankingDetailResponse.get(AXIS) == null) ? AXIS_LARGE : AXIS;
            } else if (bankName.equals(getResources().getString(R.string.yes_bank))) {
                fullBankName = YES_BANK;
            } else if (bankName.equals(getResources().getString(R.string.canara))) {
                fullBankName = CANARA;
            }
        }
        return fullBankName;
    }

    public void getSavedCards(GetBillResponse addMoneyBill) {
        // The progress dialog shown here is hidden by the case 106 reply, success or failure.
        if (mOlaClient != null && getActivity() != null) {
            showProgressDialog();
            mOlaClient.loadSavedCards(getActivity(), addMoneyBill, mOlaMoneyCallback);
        }
    }

    private void showSavedCardList(ArrayList<Card> listOfSavedCards) {
        // Only a non-empty list builds the pager; the adapter keeps this same list, so removals
        // through deleteCard change it.
        if (listOfSavedCards != null && listOfSavedCards.size() != 0) {
            mSavedCardsAdapter = new SavedCardsPagerAdapter(this.mActivity.getApplicationContext(), listOfSavedCards);
            if (mActivity != null && !mActivity.isFinishing()) {
                int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                        getResources().getDisplayMetrics());
                // A negative margin of 70dp makes neighbouring pages overlap by that much, and the
                // zoom transformer animates them as the user swipes.
                mSavedCardDetailsPager.setPageMargin(-pageMarginPx);
                mSavedCardDetailsPager.setAdapter(mSavedCardsAdapter);
                mSavedCardDetailsPager.setPageTransformer(true, new ZoomOutPageTransformer());
            }
        } else {
            hideSavedCards();
        }
    }

    private void hideSavedCards() {
        // Hides the whole saved-card mode, header included, so it can no longer be chosen.
        mSavedCardHeader.setVisibility(View.GONE);
        mSavedCardDetailsPager.setVisibility(View.GONE);
        mTapToSelect.setVisibility(View.GONE);
    }

    @Override
    public void processSavedCard(Card selectedCard) {
        if (mAddMoneyBill != null) {
            showProgressDialog();
            mOlaClient.loadSavedCardMoney(selectedCard, mAddMoneyBill, mPromoCode, mRechargeAmount, getActivity(), mOlaMoneyCallback);
        }
        else {
            showProgressDialog();
            mOlaClient.loadMoney(selectedCard, mRechargeAmount, null, mPromoCode, "saved card", getActivity(), mOlaMoneyCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
        }
    }

    private void forwardSavedCardLogic(Card selectedCard) {
        mTransactionCard = selectedCard;
        // Example: with SI status enabled or accepted, a card of type cc and brand VISA opens
        // AutoRechargeActivity with request 200. The same card while the status is active, or any
        // card not of type cc, goes straight to the saved-card screen.
        if ((SiStatusEnum.enabled.equals(mSiStatus) || SiStatusEnum.accepted.equals(mSiStatus))
                && "cc".equalsIgnoreCase(selectedCard.cardType) &&
                (CARD_BRAND_MASTERCARD.equalsIgnoreCase(selectedCard.cardBrand) ||
                        Card.CardType.VISA.name().equalsIgnoreCase(selectedCard.cardBrand) ||
                        Card.CardType.MAST.name().equalsIgnoreCase(selectedCard.cardBrand))) {
            Intent intent = new Intent(getContext(), AutoRechargeActivity.class);
            intent.putExtra("balance_threshold", mSiBalanceThreshold);
            // The amount is cast to int, dropping any fraction: 499.5 becomes 499.
            intent.putExtra("load_amount", (int) mRechargeAmount);
            intent.putExtra("launch_state", AutoRechargeActivity.AutoRechargeActivityEnum.onboarding);
            intent.putExtra("si_card_token", selectedCard.cardToken);
            if (getActivity() != null) {
                startActivityForResult(intent, 200);
            }
        } else {
            addSavedCardFragment();
        }
    }

    private void addSavedCardFragment() {
        // Replaces the recharge container and adds the change to the back stack, so back returns
        // to this fragment with its cached view.
        if (mTransactionCard != null) {
            FragmentManager fm = mActivity.getSupportFragmentManager();
            PayuSavedCardFragment fragment = PayuSavedCardFragment.
                    getInstance(mTransactionCard, mRechargeAmount, this);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.recharge_screen_payu, fragment, TAG_FRAGMENT_SAVED_CARD);
            ft.addToBackStack("savedCard");
            ft.commit();
        } else {
            Utils.showError(mErrorText, getString(R.string.something_went_wrong), ERROR_TIME);
        }
    }

    private void deleteCard(Card selectedCard) {
        // Pages are rebuilt by setting the adapter again because their click listeners hold the
        // position they were built at, and this adapter keeps the default getItemPosition, under
        // which notifyDataSetChanged leaves existing pages in place. When the last card goes, pay
        // is disabled and the mode is hidden.
        hideSoftKeyboard(mActivity.getCurrentFocus());
        if (mSavedCardsAdapter != null) {
            mSavedCardsAdapter.removeCard(selectedCard);
            if (mSavedCardsAdapter.getCount() > 0) {
                mSavedCardsAdapter.notifyDataSetChanged();
                mSavedCardDetailsPager.setAdapter(mSavedCardsAdapter);
            } else {
                mPayNowBtn.setEnabled(false);
                hideSavedCards();
            }
        }
        hideProgressDialog();
    }

    private String formatCardNumber(String cardBin, String cardNumber) {
        // Groups the number for display by the type Card.getCardType gives for the BIN. For the
        // listed types two spaces follow every fourth character; for AMEX they follow the fourth
        // character and the one five before the end, so 15 characters split 4-6-5. One trailing
        // space is then trimmed, and any other type gives an empty string.
        Card.CardType type = Card.getCardType(cardBin);
        StringBuilder tempCard = new StringBuilder();
        int i;
        switch (type) {
            case VISA:
            case MAES:
            case MAST:
            case RUPAY:
            case SMAE:
            case JCB:
            case DINR:
            case LASER:
            case DEFAULT:
                //Standard format 4-4-4-4
                for (i = 1; i <= cardNumber.length(); i++) {
                    tempCard.append(cardNumber.charAt(i - 1));
                    if (i % 4 == 0)
                        tempCard.append("  ");
                }
                if (tempCard.length() > 0 && tempCard.charAt(tempCard.length() - 1) == ' ')
                    tempCard.deleteCharAt(tempCard.length() - 1);
                break;
            case AMEX:
                for (i = 1; i <= cardNumber.length(); i++) {
                    tempCard.append(cardNumber.charAt(i - 1));
                    if ((i == 4) || i == cardNumber.length() - 5)
                        tempCard.append("  ");
                }
                if (tempCard.length() > 0 && tempCard.charAt(tempCard.length() - 1) == ' ')
                    tempCard.deleteCharAt(tempCard.length() - 1);
                break;
            default:
                break;
        }
        return tempCard.toString();
    }

    private Card getCardFromDetails() {

        // Builds a Card from the form, or returns null at the first failed check, which the pay
        // button turns into invalid_card_details.
        Card dbc = new Card();

        if (mDebitCardNumber != null && mDebitCardNumber.getCardNumber() != null && !mDebitCardNumber.getCardNumber().isEmpty()) {
            dbc.cardNo = mDebitCardNumber.getCardNumber();
        } else {
            return null;
        }

        // The type comes from the number with its spaces removed. Month and year are required
        // unless the type is SMAE.
        Card.CardType cardType = Card.getCardType(dbc.cardNo.replace(" ", ""));
        //check exp date for non-maestro cards
        if (!cardType.equals(Card.CardType.SMAE) && (mDebitCardDate == null || mDebitCardDate.getExpiryMonth() == null || mDebitCardDate.getExpiryMonth().isEmpty())) {
            return null;
        }
        dbc.expiryMonth = mDebitCardDate.getExpiryMonth();

        //check exp date for non-maestro cards
        if (!cardType.equals(Card.CardType.SMAE) && (mDebitCardDate == null || mDebitCardDate.getExpiryYear() == null || mDebitCardDate.getExpiryYear().isEmpty())) {
            return null;
        }
        dbc.expiryYear = mDebitCardDate.getExpiryYear();

        // The CVV must have 4 characters for AMEX and 3 for any other type, so a VISA number with
        // CVV 12 returns null; for SMAE it is taken unchecked.
        if (cardType.equals(Card.CardType.SMAE)) {
            //cvv is not validated for maestro cards
            dbc.cvv = mDebitCardCvv.getText().toString();

        } else {
            if ((mDebitCardCvv == null) || (TextUtils.isEmpty(mDebitCardCvv.getText()))) {
                return null;
            }
            String cvv = mDebitCardCvv.getText().toString();
            if (Card.CardType.AMEX.equals(cardType) && cvv.length() != 4) {
                return null;
            } else if (!Card.CardType.AMEX.equals(cardType) && cvv.length() != 3) {
                return null;
            }
            dbc.cvv = cvv;
        }

        //setting save card option
        dbc.canStore = mCardCheckBox != null && mCardCheckBox.isChecked();
        return dbc;
    }

    public void hideProgressDialog() {
        // Both delegate to the host's BaseOMActivity and do nothing once detached, so late
        // callbacks can call them.
        if (getActivity() != null) {
            ((BaseOMActivity) getActivity()).hideProgressDialog();
        }
    }

    public void showProgressDialog() {
        if (getActivity() != null) {
            ((BaseOMActivity) getActivity()).showProgressDialog();
        }
    }

    /**
     * Pager adapter over the saved cards. A tap on a page's card pays with it, and its delete
     * button asks for confirmation first. It works on the list handed in, so removeCard changes
     * the list that showSavedCardList received.
     */
    private class SavedCardsPagerAdapter extends PagerAdapter {

        LayoutInflater mLayoutInflater;
        List<Card> mStoredCardList;
        Context mContext;

        public SavedCardsPagerAdapter(Context context, ArrayList<Card> storedCardList) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mStoredCardList = storedCardList;

        }

        @Override
        public int getCount() {
            return mStoredCardList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (mStoredCardList == null || mStoredCardList.get(position) == null || mLayoutInflater == null)
                return null;
            View itemView = mLayoutInflater.inflate(R.layout.view_saved_card_small, container, false);
            final SavedCardViewHolder viewHolder = new SavedCardViewHolder(itemView);
            viewHolder.setCard(mStoredCardList.get(position));
            viewHolder.setCardData();
            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this page was built; deleteCard rebuilds the
                    // pages so that it keeps matching the list.
                    forwardSavedCardLogic(mStoredCardList.get(position));
                }
            });
            viewHolder.deleteCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener deleteCardListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes only with data connectivity; the reply reaches case 135 of
                            // either callback.
                            if (Utils.hasDataConnectivity(getActivity())) {
                                showProgressDialog();
                                mOlaClient.deleteSavedCard(mStoredCardList.get(position), mOlaMoneyCallback);
                            } else {
                                Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    // A card whose number matches the SI info's masked card, ignoring case, gets
                    // the SI-specific warning text; both dialogs run the same delete action.
                    if (mSiUserInfoResponse != null && mStoredCardList.get(position).cardNo.equalsIgnoreCase(mSiUserInfoResponse.maskCard)) {
                        mAlertDialog = LollipopAlertDialog.showAlertDialog(getContext(),
                                getString(R.string.confirm_delete_card_si_title),
                                getString(R.string.confirm_delete_card_si_message),
                                getString(R.string.text_delete),
                                deleteCardListener,
                                getString(R.string.cancel_dialog),
                                null
                        );

                    } else {
                        mAlertDialog = LollipopAlertDialog.showAlertDialog(getContext(),
                                getString(R.string.confirm_delete_card_title),
                                getString(R.string.confirm_delete_card_message),
                                getString(R.string.text_yes),
                                deleteCardListener,
                                getString(R.string.text_no),
                                null
                        );
                    }
                }
            });
            itemView.setTag(viewHolder);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The root of view_saved_card_small must be a RelativeLayout for this cast to hold.
            container.removeView((RelativeLayout) object);
        }

        public Card getCurrentCard() {
            // Card under the pager's current page; the list must not be empty here.
            return mStoredCardList.get(mSavedCardDetailsPager.getCurrentItem());
        }

        public boolean removeCard(Card card) {
            // Removes the first element equal to card by Card.equals and reports whether one was
            // found.
            return mStoredCardList.remove(card);
        }
    }

    /**
     * Holds the views of one saved-card page and fills them from its Card.
     */
    private class SavedCardViewHolder {
        View parentView;
        RelativeLayout card;
        ImageView cardLogo;
        TextView cardName;
        ImageButton deleteCard;
        TextView cardExpiryDate;
        TextView cardExpiryLabel;
        TextView cardNumber;
        Card cardData;

        public SavedCardViewHolder(View view) {
            parentView = view;
            card = (RelativeLayout) view.findViewById(R.id.rl_card);
            cardLogo = (ImageView) view.findViewById(R.id.img_card_logo);
            cardName = (TextView) view.findViewById(R.id.txt_card_name);
            deleteCard = (ImageButton) view.findViewById(R.id.btn_delete);
            cardExpiryDate = (TextView) view.findViewById(R.id.txt_card_expiry_date);
            cardExpiryLabel = (TextView) view.findViewById(R.id.txt_card_expiry_label);
            cardNumber = (TextView) view.findViewById(R.id.txt_card_number);
        }

        public void setCard(Card data) {
            cardData = data;
        }

        /**
         * Expiry reads the month, a slash and the year's last two characters, so a four-digit year
         * is cut to two and the year needs at least two characters. The number is grouped by
         * formatCardNumber, MAESTRO brands get text size 16, and the logo and name follow.
         */
        public void setCardData() {

            /* set card expiry date and card number */
            String cardExpiryDateString = cardData.expiryMonth + "/" + cardData.expiryYear.substring(cardData.expiryYear.length() - 2);
            cardExpiryDate.setText(cardExpiryDateString);
            cardNumber.setText(formatCardNumber(cardData.cardBin, cardData.cardNo));
            if (cardData.cardBrand != null && cardData.cardBrand.equalsIgnoreCase("MAESTRO")) {
                cardNumber.setTextSize(16);
            }

            setImage(cardData.cardBrand, cardData.cardBin);

            // With a BIN match the name is the upper-cased brand, or the BIN's card type when the
            // brand is null, then the first lookup field and the bank suffix. Without a match it
            // is the brand, or the card type when the brand is empty or UNKNOWN, plus the suffix.
            String[] cardDetails = Card.bankLookup.get(cardData.cardBin);
            if (cardDetails != null) {
                String brandText = cardData.cardBrand != null ? cardData.cardBrand.toUpperCase()
                        : Card.getCardType(cardData.cardBin).toString().toUpperCase();
                cardName.setText(brandText + " " + cardDetails[0] + " " + getResources().getString(R.string.text_bank_suffix));
            } else {
                if (!TextUtils.isEmpty(cardData.cardBrand) && !cardData.cardBrand.equalsIgnoreCase("UNKNOWN")) {
                    cardName.setText(cardData.cardBrand.toUpperCase() + " " + getResources().getString(R.string.text_bank_suffix));
                } else {
                    cardName.setText(Card.getCardType(cardData.cardBin).toString().toUpperCase() + " " + getResources().getString(R.string.text_bank_suffix));
                }
            }
            addCardContentForAccessibility(cardData.cardNo);
        }

        private void addCardContentForAccessibility(String cardNumber) {
            // Describes the card by its last four characters, or by the whole number when it has
            // four or fewer, so a 16-character number reads from index 12.
            int startingIndex = 0;
            if (cardNumber.length() > 4) {
                startingIndex = cardNumber.length() - 4;
            }
            String a11yText = getString(R.string.card_ending_in_xxx_cd, cardNumber.substring(startingIndex));
            card.setContentDescription(a11yText);
        }

        public String getCardToken() {
            return (cardData.cardToken);
        }

        public Card getUserCardData() {
            return cardData;
        }

        private void setImage(String bankname, String cardBin) {
            // Picks the logo from the brand name, ignoring case. UNKNOWN falls back to the BIN,
            // while an empty or unlisted brand leaves the layout's own image.
            if (bankname == null || bankname.isEmpty())
                return;

            if (bankname.equalsIgnoreCase("MASTERCARD")) {
                setImageResource(R.drawable.icon_master_card);
            } else if (bankname.equalsIgnoreCase("VISA")) {
                setImageResource(R.drawable.icon_visa_card);
            } else if (bankname.equalsIgnoreCase("MAESTRO")) {
                setImageResource(R.drawable.icon_maestro_card);
            } else if (bankname.equalsIgnoreCase("RUPAY")) {
                setImageResource(R.drawable.icon_rupay_card);
            } else if (bankname.equalsIgnoreCase("AMEX")) {
                setImageResource(R.drawable.icon_amex_card);
            } else if (bankname.equalsIgnoreCase("UNKNOWN")) {
                setImageByBin(cardBin);
            }
        }

        private void setImageByBin(String cardBIN) {
            // Only VISA, MAES, MAST, AMEX and RUPAY types have logos here; any other type leaves
            // the image unchanged.
            Card.CardType cardBrand = Card.getCardType(cardBIN);
            switch (cardBrand) {
                case VISA:
                    setImageResource(R.drawable.icon_visa_card);
                    break;
                case MAES:
                    setImageResource(R.drawable.icon_maestro_card);
                    break;
                case MAST:
                    setImageResource(R.drawable.icon_master_card);
                    break;
                case AMEX:
                    setImageResource(R.drawable.icon_amex_card);
                    break;
                case RUPAY:
                    setImageResource(R.drawable.icon_rupay_card);
                    break;
                default:
                    break;
            }
        }

        private void setImageResource(final int resId) {
            cardLogo.setImageResource(resId);
        }

    }

    private void displayUPIUi() {
        // Opens the UPI mode and enables pay once a saved UPI list has arrived; showHideUPIView
        // skips its switch when a UPI layout is already shown.
        if (mUPIList != null) {
            showHideUPIView();
            mPayNowBtn.setEnabled(true);
        }
    }

    private void showErrorDialog(String header, String subText) {
        // Every error dialog closes the activity: OK sets RESULT_MONTHLY_LIMIT and finishes, and a
        // touch outside does not dismiss it.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.om_view_dialog_ok_button, null, false);
        mAlertDialog = new AlertDialog.Builder(mActivity)
                .setView(dialogView)
                .create();

        TextView headerText = (TextView) dialogView.findViewById(R.id.item_header);
        headerText.setText(header);
        TextView titleText = (TextView) dialogView.findViewById(R.id.item_message);
        titleText.setText(subText);

        View doneButton = dialogView.findViewById(R.id.button_ok);
        doneButton.setOnClickListener(view -> {
                    mAlertDialog.dismiss();
                    getActivity().setResult(RESULT_MONTHLY_LIMIT);
                    getActivity().finish();
                });
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    private void updateGridLayout(Set<String> netbankingList) {
        // Tags each tile with its availability from the full key set; the AXIS tile counts as
        // present under either spelling.
        disable(mHdfcBankGrid, !netbankingList.contains(HDFC_BANK));
        disable(mSbiBankGrid, !netbankingList.contains(SBI));
        disable(mIciciBankGrid, !netbankingList.contains(ICICI));
        disable(mAxisBankGrid, !(netbankingList.contains(AXIS) || netbankingList.contains(AXIS_LARGE)));
        disable(mYesBankGrid, !netbankingList.contains(YES_BANK));
        disable(mCanaraBankGrid, !netbankingList.contains(CANARA));
    }

    private void disable(View v, boolean hide) {
        // A missing bank's tile is dimmed, tagged false and made unfocusable; a present bank's
        // tile is tagged true.
        if (hide) {
            v.setAlpha(DISABLED_ALPHA);
            v.setTag(false);
            v.setFocusable(false);
        } else {
            v.setTag(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests through cancelRequestWithTag with a VolleyTag built from TAG,
        // closes any dialog held in mAlertDialog and hides the progress dialog.
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        Utils.closeDialogs(new ArrayList<>(Collections.singletonList(mAlertDialog)));
        hideProgressDialog();

        super.onDestroyView();
    }

    /**
     * PayU's checkout answers a card or netbanking load here (request 0 of the host): paid, the
     * server is asked for the payment's status; not paid, the other modes are offered.
     */
    public void onPayUResponse(int resultCode) {
        hideProgressDialog();
        // Without a bill there is no transaction id to query, so even an OK result shows the
        // try-another-mode message.
        if (resultCode == Activity.RESULT_OK && mAddMoneyBill != null) {
            showProgressDialog();
            mOlaClient.getPayuStatus(mAddMoneyBill.transactionId, null, mOlaMoneyCallback,
                    new VolleyTag(RechargePayUActivity.TAG, TAG, null));
        } else {
            Utils.showError(mErrorText, getString(R.string.payment_failed_try_other_mode), ERROR_TIME);
        }
    }

    /**
     * The server's PayU status of the bill becomes the activity's result, and the activity closes.
     */
    static void finishWithPayuStatus(Activity activity, PayuStatusResponse status, String amount, String transactionId) {
        // Only the exact status success counts as paid; any other value, null included, gives
        // RESULT_CANCELED with a failed result. The status object itself must not be null.
        boolean paid = "success".equals(status.status);
        PaymentIntentData payuResult = paid
                ? new PaymentIntentData("success", activity.getString(R.string.recharge_success),
                activity.getString(R.string.text_recharge_success, amount), transactionId)
                : new PaymentIntentData("failed", activity.getString(R.string.sorry_header),
                activity.getString(R.string.text_recharge_fail), transactionId);
        activity.setResult(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().putExtra(BUNDLE_RESULT, payuResult));
        activity.finish();
    }

    /**
     * Handles the PayZapp checkout result. payzappChargeRequest sends mTransactionId and the
     * checkout's WibmoTxnId when the result is OK or, on any other result, when an intent came
     * back; a non-OK result without an intent closes the activity with a failed result directly.
     * The charge reply arrives in case 221.
     */
    public void onPayZappResponse(int resultCode, Intent data) {
        showProgressDialog();
        if (data != null) {
            mWibmoTxnId = data.getStringExtra("WibmoTxnId");
        }
        PayZappChargeRequest requestData = new PayZappChargeRequest();
        requestData.txnid = mTransactionId;
        requestData.payzappTxnid = mWibmoTxnId;
        if (resultCode == Activity.RESULT_OK) {
            OMSessionInfo.getInstance().tagEvent("payzapp ok");
            mOlaClient.payzappChargeRequest(requestData, mOlaMoneyCallback);
        } else {
            OMSessionInfo.getInstance().tagEvent("payzapp cancel");
            // A non-OK result marks the request as failure and adds the checkout's ResCode before
            // sending it.
            requestData.status = PayZappChargeRequest.StatusEnum.failure;
            requestData.payzappTxnid = mWibmoTxnId;
            if (data != null) {
                requestData.resCode = data.getStringExtra("ResCode");
                mOlaClient.payzappChargeRequest(requestData, mOlaMoneyCallback);
            } else if (getActivity() != null) {
                PaymentIntentData paymentData = new PaymentIntentData("failed", getString(R.string.sorry_header),
                        getString(R.string.text_recharge_fail), null);
                Intent intent = new Intent();
                intent.putExtra(BUNDLE_RESULT, paymentData);
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request 200 from SI onboarding and 450 from UPIActivity; any other request code
        // only reaches super.
        if (requestCode == 200) { // SI onboarding
            PaymentIntentData resultData = null;
            int recharge_result = Activity.RESULT_CANCELED;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    String result = data.getStringExtra("result");
                    try {
                        // Gson returns null for a null result string, and the check below treats
                        // that as a failure; malformed JSON is caught further down.
                        LoadMoneyResponse loadMoneyResponse = new Gson().fromJson(result, LoadMoneyResponse.class);
                        // Only a load with transactioStatus success reaches the SI check, and
                        // RESULT_OK also needs siStatus success, both ignoring case; a successful
                        // load with a failed SI still ends in RESULT_CANCELED.
                        if (loadMoneyResponse != null && "success".equalsIgnoreCase(loadMoneyResponse.transactioStatus)) {
                            if ("success".equalsIgnoreCase(loadMoneyResponse.siStatus)) {
                                recharge_result = Activity.RESULT_OK;
                                OMSessionInfo.getInstance().tagEvent("si payu success");
                                String brand = data.getStringExtra("card_brand");
                                String number = Card.getSecretFormatted8DigitNumber(data.getStringExtra("card_number"));
                                // The brand shown is empty when missing, kept when it is VISA, and
                                // replaced by the master_card text for any other value.
                                if (brand == null) {
                                    brand = "";
                                } else if (!Card.CardType.VISA.name().equals(brand)) {
                                    brand = getString(R.string.master_card);
                                }
                                resultData = new PaymentIntentData("success", "Activated",
                                        getString(R.string.si_success_dialog_string, brand, number),
                                        loadMoneyResponse.transactionId);
                            } else {
                                OMSessionInfo.getInstance().tagEvent("si payu failed");
                                resultData = new PaymentIntentData("failed", "Failed",
                                        getString(R.string.si_failure_dialog_string),
                                        loadMoneyResponse.transactionId);
                            }
                        } else {
                            OMSessionInfo.getInstance().tagEvent("si payu failed");
                            resultData = new PaymentIntentData("failed", "Failed",
                                    getString(R.string.si_failure_dialog_string),
                                    loadMoneyResponse != null ? loadMoneyResponse.transactionId : null);
                        }
                    } catch (JsonSyntaxException e) {
                        Map<String, String> propertyMap = new HashMap<>();
                        propertyMap.put("failure_reason", "JSONParseException");
                        OMSessionInfo.getInstance().tagEvent("si payu failed", propertyMap);
                        resultData = new PaymentIntentData("failed", "Failed", getString(R.string.si_failure_dialog_string), null);
                    }
                } else {
                    resultData = new PaymentIntentData("failed", "Failed", getString(R.string.si_failure_dialog_string), null);
                }

                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra(BUNDLE_RESULT, resultData);
                    getActivity().setResult(recharge_result, intent);
                    getActivity().finish();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                OMSessionInfo.getInstance().tagEvent("si payu failed");
                resultData = new PaymentIntentData("failed", "Failed", getString(R.string.si_failure_dialog_string), null);
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra(BUNDLE_RESULT, resultData);
                    getActivity().setResult(Activity.RESULT_CANCELED, intent);
                    getActivity().finish();
                }

            } else if (resultCode == 4) { // SI onboarding left with back
                // Result code 4 keeps this screen open; the sticky event reaches
                // onEventMainThread, which reopens the saved-card screen for mTransactionCard. Any
                // other result code leaves everything as it was.
                EventBus.getDefault().postSticky(new SiOnboardingCancelEvent());
            }
        } else if (requestCode == 450) { // UPI
            // UPI results close the activity only for status success, pending or failed, and
            // pending is reported with RESULT_CANCELED. A missing intent or any other status
            // leaves the user on this screen.
            PaymentIntentData resultData = null;
            int recharge_result = Activity.RESULT_CANCELED;
            if(data != null){
                final String result = data.getStringExtra("status");
                final String transactionId = data.getStringExtra("transaction_id");
                if("success".equals(result)) {
                    recharge_result = Activity.RESULT_OK;
                    OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Successful");
                    resultData = new PaymentIntentData(result, getString(R.string.recharge_success),
                            getString(R.string.text_recharge_success, String.valueOf(mRechargeAmount)), transactionId);
                }  else if ("pending".equals(result)) {
                    OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Pending");
                    resultData = new PaymentIntentData("pending", getString(R.string.recharge_pending),
                            getString(R.string.text_recharge_pending), transactionId);
                } else if("failed".equals(result)) {
                    OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Failed");
                    resultData = new PaymentIntentData("failed", getString(R.string.sorry_header),
                            getString(R.string.text_recharge_fail), transactionId);
                }
                if(resultData != null && null != getActivity()) {
                    Intent intent = new Intent();
                    intent.putExtra(BUNDLE_RESULT, resultData);
                    getActivity().setResult(recharge_result, intent);
                    getActivity().finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the float amount widened to double.
     */
    public double getRechargeAmount() {
        return mRechargeAmount;
    }

}
