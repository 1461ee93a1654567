/*
 * Takes payment for a wallet load and reports the outcome to the caller through setResult. The
 * payment can be made by saved or new UPI ID, saved or new card, netbanking or PayZapp. onCreate
 * turns the launch extras into the amount, bill, load type and header rows, then starts server
 * requests. Their replies come back to onSuccess or onFailure, chosen by the response's which
 * code. The saved UPI and saved card replies each set a fetched flag, and whichever arrives second
 * calls openDefaultCard to swap the loader for the options. Each open method collapses every other
 * section. A started payment keeps one ProgressButton in mActiveButton, which blocks further
 * clicks until stopButtonProgress. The outcome arrives through onActivityResult, or through the
 * charge reply for PayZapp.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.transition.TransitionManager;

import com.enstage.wibmo.sdk.PayZappActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.activities.UPIActivity;
import com.lorvinor.olamoneyrest.core.adapters.BankAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.CreditCardEditText;
import com.lorvinor.olamoneyrest.core.widgets.CvvEditText;
import com.lorvinor.olamoneyrest.core.widgets.ExpiryDateEditText;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.Bill;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.PayZappChargeRequest;
import com.lorvinor.olamoneyrest.models.UPIKeyValue;
import com.lorvinor.olamoneyrest.models.ViewDetails;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PayZappBillResponse;
import com.lorvinor.olamoneyrest.models.responses.PayZappChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.UPIRechargeTypeResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * onClick takes every click and chooses what to do by the view's id. The OlaMoneyCallback methods
 * take every server reply and branch on its which value.
 */
public class LoadActivity extends BaseOMActivity implements View.OnClickListener,
        OlaMoneyCallback {

  public static final String TAG = "LoadActivity";

  /**
   * Intent extra keys that only the two launch methods below write and only onCreate reads.
   * TNC_TEXT and LOAD_TYPE are private, so no other class can supply them.
   */
  public static final String ADD_MONEY_BILL = "add_money_bill";
  public static final String AMOUNT = "amount";
  public static final String SIGNATURE = "signature";
  public static final String VIEW_JSON = "view_json";
  public static final String DEBIT_BILL = "debit_bill";
  public static final String BUNDLE_FROM_CREDIT = "bundle_from_credit";
  private static final String TNC_TEXT = "tnc_string";
  public static final String WALLET_BALANCE = "wallet_balance";
  public static final String DUE_AMOUNT = "due_amount";
  /**
   * A ViewDetails item whose header equals this value is removed from the header list by
   * handleDisabledCredit and shown in the disabled-credit banner instead.
   */
  private static final String POSTPAID_DISABLED = "pp_disabled";
  /**
   * Passed to Utils.showError by showErrorWithTimer, and used only for messages shown through that
   * method.
   */
  private static final long ERROR_TIMER = 4000; // 4 seconds
  private static final String LOAD_TYPE = "load_type";

  /**
   * Keys looked up in the netbanking map, one per grid tile in setupBankGrid's order. AXIS and
   * AXIS_LARGE differ only in letter case. Map lookups are case-sensitive, so the fourth tile
   * tries both spellings.
   */
  private static final String SBI = "State Bank of India";
  private static final String HDFC_BANK = "HDFC Bank";
  private static final String ICICI = "ICICI Netbanking";
  private static final String YES_BANK = "Yes Bank";
  private static final String AXIS = "Axis Bank NetBanking";
  private static final String AXIS_LARGE = "AXIS Bank NetBanking";

  /**
   * Request code for the UPIActivity polling screen started from the UPI reply. onActivityResult
   * matches it to read the status extra.
   */
  public static final int UPI_REQUEST_ID = 2000;

  private View mHeaderLayout;

  private ScrollView mScrollContainer;
  private View mLoaderView;
  private LinearLayout mContainerRoot;
  private TextView mErrorText;

  private LinearLayout mSavedCardListLayout;
  private LinearLayout mSavedUPIListLayout;
  /**
   * Filled from the saved-cards reply. Each row's radio button holds its index into this list as a
   * tag, and payWithSavedCard uses that index to find the Card.
   */
  private List<Card> mListOfSavedCards;
  /**
   * Saved UPI entries from their reply. It stays null if that request fails, and displayUPIUi then
   * adds no rows.
   */
  private UPIKeyValue[] mUPIList;
  private RadioButton mNewUPIRadioButton;
  private View mNewUPILayout;
  private LinearLayout mOpenableNewUPILayout;
  private EditText mNewUPIEditText;
  private ProgressButton mNewUPIPayButton;

  private RadioButton mDebitCardRadioButton;
  private LinearLayout mDebitCardLayout;
  private CreditCardEditText mCardEditText;
  private ExpiryDateEditText mExpiryEditText;
  private CvvEditText mCvvEditText;
  private CheckBox mSaveCardCheckbox;

  private RadioButton mNetBankingRadioButton;
  private LinearLayout mNetBankingLayout;
  private View mBankShimmerView;
  private View mBank1;
  private View mBank2;
  private View mBank3;
  private View mBank4;
  private View mBank5;
  private LinearLayout mBankGrid;
  private BankAdapter mAdapter;
  private Button mOtherBankButton;
  private TextView mNetbankingUnavailableText;
  private FrameLayout mPayNetbankingButtonBg;

  private LinearLayout mOtherPaymentParentLayout;
  private RadioButton mOtherPaymentRadioButton;
  private LinearLayout mOtherPaymentLayout;
  private FrameLayout mOtherPaymentButtonBg;

  /**
   * The pay label is set in onCreate before any request is sent. The saved UPI and saved card row
   * builders copy it onto every row's pay button, so it must already hold its final text when
   * their replies arrive.
   */
  private String mButtonText;

  private BottomSheetDialog mBottomSheetDialog;

  /**
   * Maps a bank display name to its netbanking code. It stays null until the netbanking reply
   * arrives, which is why payWithNetbanking checks it first.
   */
  private Map<String, String> mNetBankingDetailResponse;

  private OlaClient mOlaClient;
  private String mWibmoTxnId;
  /**
   * Non-null exactly while a payment request is in flight. onClick drops every click except close
   * while it is set. stopButtonProgress clears it.
   */
  private ProgressButton mActiveButton;

  /**
   * Set to "clear_credit" when no debit bill came in. Otherwise it is the access token of the
   * parsed debit Bill. It is sent with every event tag and passed to the UPI polling screen.
   */
  private String mMerchantId;
  private String mDebitBill;
  private String mSignature;
  private String mLoadType;
  private double mAmountToLoad;
  /**
   * Set from the credit launch extras, or replaced by a bill reply. The pay methods use it through
   * loadMoneyNoCheck only while mOlaClient reports an expiry time still in the future.
   */
  private GetBillResponse mAddMoneyBill;

  /**
   * The payment mode label of the card or netbanking attempt in progress. It is read when the
   * result comes back and reset to null after a failure.
   */
  private String mPaymentModeForEvent;
  /**
   * Window y of the header's bottom edge. 0 means it has not been measured yet, and onOpenSection
   * then measures it on first use.
   */
  private int mStaticHeaderBottom;
  /**
   * Transaction id from the PayZapp bill reply. It is echoed back in the charge request built in
   * onActivityResult.
   */
  private String mPayZappTransactionId;

  /**
   * Set when the saved-card step finishes. Together with mSavedUpiFetched it decides which
   * finishing reply opens the default section.
   */
  private boolean mSavedCardFetched;
  private boolean mSavedUpiFetched;
  /**
   * True when the bank was picked by tapping a grid tile, false when it came from the bottom
   * sheet. payWithNetbanking reads the bank code from the grid or from the button text according
   * to this flag.
   */
  private boolean mSelectedFromGrid;
  private AlertDialog mAlertDialog;

  private TextWatcher mUPITextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      if (s.length() > 0 && s.toString().matches(".+@.+")) {
        mNewUPIPayButton.setAlpha(1.0f);
        mNewUPIPayButton.setEnabled(true);
      } else {
        mNewUPIPayButton.setAlpha(0.5f);
        mNewUPIPayButton.setEnabled(false);
      }
    }
  };

  /**
   * Installed on each saved-card CVV field. It assumes the field's grandparent view is a
   * TextInputLayout. Gaining focus sets the cvv_text hint. Losing focus restores the enter_cvv
   * hint only when the field is still empty.
   */
  private View.OnFocusChangeListener mCvvFocusChangeListener = (view, b) -> {
    if (b) {
      ((TextInputLayout) view.getParent().getParent())
          .setHint(getString(R.string.cvv_text));
    } else {
      if (((EditText) view).getText().length() == 0) {
        ((TextInputLayout) view.getParent().getParent())
            .setHint(getString(R.string.enter_cvv));
      }
    }
  };

  /**
   * Runs when a bank is picked in the bottom sheet. The sheet must already exist, and it does,
   * since showOtherBankList creates it before showing it. The bank name written on the button
   * becomes the map key that payWithNetbanking looks up.
   */
  private BankSelectionLayout.BankClickCallback mBankSelectedCallback = bankName -> {

    if (mBottomSheetDialog.isShowing()) {
      mBottomSheetDialog.dismiss();
    }

    // Cleared even when the name matches a grid tile and selectBankForBottomSheet highlights it.
    // The code is therefore always looked up by the button text for sheet picks.
    mSelectedFromGrid = false;
    resetSelectedBank();
    selectBankForBottomSheet(bankName);
    mOtherBankButton.setText(bankName);
    mPayNetbankingButtonBg.setVisibility(View.VISIBLE);
  };

  /**
   * Launch path used by the credit flow. The amount comes from the bill, not from dueAmount. No
   * view JSON is sent, so onCreate builds the header from fallback strings using dueAmount and
   * walletBalance. BUNDLE_FROM_CREDIT makes onCreate remap the load type and use this bill
   * directly instead of fetching one.
   */
  public static void launchLoadActivityWithAddBill(Activity callingActivity,
      GetBillResponse getBillResponse, double dueAmount, double walletBalance,
      String loadType, int requestCode) {

    Intent intent = new Intent(callingActivity, LoadActivity.class);
    intent.putExtra(ADD_MONEY_BILL, getBillResponse);
    intent.putExtra(AMOUNT, getBillResponse.amount);
    intent.putExtra(WALLET_BALANCE, walletBalance);
    intent.putExtra(DUE_AMOUNT, dueAmount);
    intent.putExtra(LOAD_TYPE, loadType);
    intent.putExtra(BUNDLE_FROM_CREDIT, true);

    callingActivity.startActivityForResult(intent, requestCode);
  }

  /**
   * Launch path that passes the debit bill JSON, its signature, the header rows as a JSON string
   * and terms text in HTML. No bill object is sent, so onCreate asks the server for one.
   */
  public static void launchLoadActivityForResult(Activity callingActivity, String debitBill,
      String signature, double amount, String viewDetailsList,
      String tnc, String loadType, int requestCode) {

    Intent intent = new Intent(callingActivity, LoadActivity.class);
    intent.putExtra(DEBIT_BILL, debitBill);
    intent.putExtra(SIGNATURE, signature);
    intent.putExtra(AMOUNT, amount);
    intent.putExtra(VIEW_JSON, viewDetailsList);
    intent.putExtra(LOAD_TYPE, loadType);
    intent.putExtra(TNC_TEXT, tnc);

    callingActivity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void applyTheme() {
    setTheme(R.style.LoadTheme);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_load_and_pay);
    // The slide-up entry animation pairs with the slide-down exit set in finish.
    overridePendingTransition(R.anim.om_slide_up, 0);

    mHeaderLayout = findViewById(R.id.header_layout);
    View closeButton = findViewById(R.id.iv_close);
    TextView header = findViewById(R.id.l_header);
    TextView value = findViewById(R.id.l_value);

    mScrollContainer = findViewById(R.id.scroll_container);
    mLoaderView = findViewById(R.id.loader_view);
    mContainerRoot = findViewById(R.id.root_view);
    mErrorText = findViewById(R.id.error_text);

    View postpaidDisabledLayout = findViewById(R.id.postpaid_disabled_layout);
    TextView postpaidDisabledText = findViewById(R.id.postpaid_disable);

    mSavedCardListLayout = findViewById(R.id.saved_card_layout);
    mSavedUPIListLayout = findViewById(R.id.saved_upi_layout);
    mNewUPILayout = findViewById(R.id.new_upi_container);
    mNewUPIRadioButton = findViewById(R.id.new_upi_button);
    mOpenableNewUPILayout = findViewById(R.id.new_upi_closable_layout);
    mNewUPIEditText = findViewById(R.id.upi_edit_text);
    mNewUPIPayButton = findViewById(R.id.pay_upi_new_button);

    mDebitCardRadioButton = findViewById(R.id.debit_card_button);
    mDebitCardLayout = findViewById(R.id.layout_credit_card);
    mCardEditText = findViewById(R.id.card_number_edit);
    mExpiryEditText = findViewById(R.id.expiry_edit);
    mCvvEditText = findViewById(R.id.cvv_edit);
    mSaveCardCheckbox = findViewById(R.id.save_card_checkbox);
    ProgressButton payCreditButton = findViewById(R.id.pay_credit_button);

    mNetBankingRadioButton = findViewById(R.id.net_banking_button);
    mNetBankingLayout = findViewById(R.id.layout_net_banking);
    mBankShimmerView = findViewById(R.id.bank_shimmer_layout);
    mBankGrid = findViewById(R.id.bank_grid_layout);

    // Five tiles are inflated in index order. setupBankGrid assigns mBank1 to mBank5 from the
    // index, so these fields are set before the setBankActivated calls below use them.
    LayoutInflater inflater = LayoutInflater.from(this);
    for (int i = 0; i < 5; i++) {
      View itemRoot = inflater.inflate(R.layout.layout_selectable_grid_item, mBankGrid, false);
      setupBankGrid(i, itemRoot);
      mBankGrid.addView(itemRoot);
    }

    mOtherBankButton = findViewById(R.id.other_bank_button);
    mPayNetbankingButtonBg = findViewById(R.id.pay_net_bank_button_bg);
    mNetbankingUnavailableText = findViewById(R.id.net_banking_unavailable_text);

    mOtherPaymentParentLayout = findViewById(R.id.other_payment_option_layout);
    mOtherPaymentRadioButton = findViewById(R.id.other_option_button);
    mOtherPaymentLayout = findViewById(R.id.layout_other_payment);
    View payzapp = mOtherPaymentLayout.findViewById(R.id.payzapp_root);
    mOtherPaymentButtonBg = findViewById(R.id.pay_other_button_bg);

    final TextView tncTextView = findViewById(R.id.tnc_text);

    closeButton.setOnClickListener(this);
    mDebitCardRadioButton.setOnClickListener(this);
    mNewUPIRadioButton.setOnClickListener(this);
    mNewUPIEditText.addTextChangedListener(mUPITextWatcher);
    mNewUPIPayButton.setOnClickListener(this);
    payCreditButton.setOnClickListener(this);

    mNetBankingRadioButton.setOnClickListener(this);
    // Every tile starts activated. updateGridWithList later deactivates only the tiles whose bank
    // is missing from the server's map.
    setBankActivated(mBank1, true);
    mBank1.setOnClickListener(this);
    setBankActivated(mBank2, true);
    mBank2.setOnClickListener(this);
    setBankActivated(mBank3, true);
    mBank3.setOnClickListener(this);
    setBankActivated(mBank4, true);
    mBank4.setOnClickListener(this);
    setBankActivated(mBank5, true);
    mBank5.setOnClickListener(this);
    mOtherBankButton.setOnClickListener(this);
    mPayNetbankingButtonBg.findViewById(R.id.pay_net_bank_button).setOnClickListener(this);

    mOtherPaymentRadioButton.setOnClickListener(this);
    payzapp.setOnClickListener(this);
    mOtherPaymentButtonBg.findViewById(R.id.pay_other_button).setOnClickListener(this);

    String viewDetailsJson = null;
    boolean fromCredit = false;
    if (getIntent() != null) {

      Intent intent = getIntent();

      // Defaults to 0 when the extra is absent, and a zero amount ends the activity just below.
      mAmountToLoad = intent.getDoubleExtra(AMOUNT, 0);
      mDebitBill = intent.getStringExtra(DEBIT_BILL);
      // An empty or missing debit bill sets the fixed merchant id. Otherwise the JSON is parsed
      // with Gson and its access token becomes the merchant id.
      if (TextUtils.isEmpty(mDebitBill)) {
        mMerchantId = "clear_credit";
      } else {
        Gson gson = new Gson();
        Bill debitBill = gson.fromJson(mDebitBill, Bill.class);
        mMerchantId = debitBill.accessToken;
      }
      mSignature = intent.getStringExtra(SIGNATURE);
      viewDetailsJson = intent.getStringExtra(VIEW_JSON);
      mLoadType = intent.getStringExtra(LOAD_TYPE);

      // Credit launches map "load_pay" to "load_n_pay" and any other value, null included, to
      // "clear_pp". Other launches with no load type then fall back to "load_n_pay".
      fromCredit = intent.getBooleanExtra(BUNDLE_FROM_CREDIT, false);
      if (fromCredit) {
        if ("load_pay".equals(mLoadType)) {
          mLoadType = "load_n_pay";
        } else {
          mLoadType = "clear_pp";
        }
      }

      if (TextUtils.isEmpty(mLoadType)) {
        mLoadType = "load_n_pay";
      }

      // Only the credit launcher puts this extra, so for other launches the field is null until a
      // bill reply arrives.
      mAddMoneyBill = intent.getParcelableExtra(ADD_MONEY_BILL);
      double walletBalance = intent.getDoubleExtra(WALLET_BALANCE, 0);
      double pendingDues = intent.getDoubleExtra(DUE_AMOUNT, 0);

      // Example: a credit launch with load type load_n_pay and a wallet balance of 120 uses the
      // load fallback template with the formatted dues and "120.0". A zero balance or clear_pp
      // uses the direct template with the dues only.
      if (fromCredit && TextUtils.isEmpty(viewDetailsJson)) {
        if ("load_n_pay".equals(mLoadType) && walletBalance > 0) {
          viewDetailsJson = getString(R.string.load_postpaid_fallback_json,
              Utils.formatAmountInTwoDigitDecimals(String.valueOf(pendingDues)),
              String.valueOf(walletBalance));
        } else {
          viewDetailsJson = getString(R.string.direct_postpaid_fallback_json,
              Utils.formatAmountInTwoDigitDecimals(String.valueOf(pendingDues)));
        }
      }

      String tncText = intent.getStringExtra(TNC_TEXT);
      if (!TextUtils.isEmpty(tncText)) {
        tncTextView.setText(Html.fromHtml(tncText), TextView.BufferType.SPANNABLE);
      }

      // The click callback is installed even when no terms text was given, so tagging depends only
      // on links present in the view's text.
      Utils.stripUnderlines(this, tncTextView, view ->
          EventTagger.tagTncClicked(mMerchantId, String.valueOf(mAmountToLoad), mLoadType,
              OlaClient.getInstance(this).getSessionId()));

      tncTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // A non-positive amount finishes at once with RESULT_SUCCESS. Otherwise RESULT_FAILED is
    // preset, so closing or going back reports failure unless a later success overwrites it.
    if (mAmountToLoad <= 0) {
      setResult(PayActivity.RESULT_SUCCESS);
      finish();
      return;
    } else {
      setResult(PayActivity.RESULT_FAILED);
    }

    String amount = Utils.formatAmountInTwoDigitDecimals(String.valueOf(mAmountToLoad));

    // The anonymous TypeToken subclass keeps the generic list type that Gson needs to build
    // ViewDetails elements.
    Type listType = new TypeToken<ArrayList<ViewDetails>>() {
    }.getType();
    Gson gson = new Gson();
    List<ViewDetails> viewDetailsList = gson.fromJson(viewDetailsJson, listType);
    // Gson returns null for a null JSON string, so a missing, empty or empty-array header all
    // reach this branch. load_n_pay and debit_pay_direct use the load template, and every other
    // type uses the postpaid template, each formatted with the amount.
    if (viewDetailsList == null || viewDetailsList.isEmpty()) {
      int fallbackRes = R.string.postpaid_fallback_json;
      if ("load_n_pay".equals(mLoadType) || "debit_pay_direct".equals(mLoadType)) {
        fallbackRes = R.string.load_fallback_json;
      }

      viewDetailsJson = getString(fallbackRes, amount);
      viewDetailsList = gson.fromJson(viewDetailsJson, listType);
    }

    // This runs before bindClosableHeader because it removes the large-text and disabled items, so
    // the closable rows never repeat them.
    handleDisabledCredit(viewDetailsList, header, value, postpaidDisabledLayout,
        postpaidDisabledText);
    bindClosableHeader(mHeaderLayout, viewDetailsList);

    // clear_pp uses the clear-dues label everywhere. Other types show the amount on the pay
    // buttons and a verify-and-pay label on the new-UPI button.
    if ("clear_pp".equals(mLoadType)) {
      mButtonText = getString(R.string.clear_dues);
      mNewUPIPayButton.setText(mButtonText);
    } else {
      mButtonText = getString(R.string.pay_rs_format_camel, amount);
      mNewUPIPayButton.setText(getString(R.string.verify_and_pay_camel, amount));
    }

    payCreditButton.setText(mButtonText);
    ((ProgressButton) mPayNetbankingButtonBg.findViewById(R.id.pay_net_bank_button))
        .setText(mButtonText);
    ((ProgressButton) mOtherPaymentButtonBg.findViewById(R.id.pay_other_button))
        .setText(mButtonText);

    mOlaClient = OlaClient.getInstance(this);
    // Credit launches already carry a bill, so saved cards and netbanking load at once. clear_pp
    // skips UPI entirely and marks it fetched so the saved-card reply alone opens the default
    // section.
    if (fromCredit) {
      if ("clear_pp".equalsIgnoreCase(mLoadType)) {
        mNewUPILayout.setVisibility(View.GONE);
        mSavedUpiFetched = true;
      } else {
        mOlaClient.getSavedUPIList(this, new VolleyTag(LoadActivity.TAG, null, null));
        mOlaClient.getConfig(this, new VolleyTag(TAG, null, null));
      }
      // Before saved cards and netbanking load, an empty userCredentialKey is replaced with
      // merchantKey. The bill replies in onSuccess apply the same rule.
      if (TextUtils.isEmpty(mAddMoneyBill.userCredentialKey)) {
        mAddMoneyBill.userCredentialKey = mAddMoneyBill.merchantKey;
      }
      mOlaClient.loadSavedCards(this, mAddMoneyBill, this);
      mOlaClient.loadNetbankingDetails(this, mAddMoneyBill, this);
    } else {
      // Non-credit launches request a bill first. Saved cards and netbanking load only from the
      // bill reply in onSuccess, so their loading depends on that reply.
      if (!"clear_pp".equals(mLoadType)) {
        if (!"debit_pay_direct".equals(mLoadType)) {
          mOlaClient.getBill(mAmountToLoad, "", this);
          mOlaClient.getSavedUPIList(this, new VolleyTag(LoadActivity.TAG, null, null));
          mOlaClient.getConfig(this, new VolleyTag(TAG, null, null));
        } else {
          mSavedUpiFetched = true;
          // In this branch the load type is debit_pay_direct, so the debit bill is passed with its
          // signature.
          mOlaClient.getBillForRepayment(mAmountToLoad, "",
              "debit_pay_direct".equals(mLoadType) ? mDebitBill : null, mSignature, this);
          mNewUPILayout.setVisibility(View.GONE);
        }
      } else {
        mSavedUpiFetched = true;
        // In this branch the load type is clear_pp, so null is passed where the debit bill would
        // go.
        mOlaClient.getBillForRepayment(mAmountToLoad, "",
            "debit_pay_direct".equals(mLoadType) ? mDebitBill : null, mSignature, this);
        mNewUPILayout.setVisibility(View.GONE);
      }
    }

    EventTagger.tagLoadScreenLauch(mMerchantId, String.valueOf(mAmountToLoad),
        mLoadType, OlaClient.getInstance(this).getSessionId());
  }

  /**
   * Adds one body_item row per ViewDetails, with its header and text, into the header's
   * view_container. A null list adds nothing, and rows are appended to whatever the container
   * already holds.
   */
  private void bindClosableHeader(View header, List<ViewDetails> viewDetails) {
    LinearLayout parentLayout = header.findViewById(R.id.view_container);
    if (viewDetails != null) {
      LayoutInflater inflater = LayoutInflater.from(getBaseContext());
      for (int i = 0; i < viewDetails.size(); i++) {
        View mHeaderItemRoot = inflater.inflate(R.layout.body_item, parentLayout, false);
        TextView header1 = mHeaderItemRoot.findViewById(R.id.info);
        TextView value1 = mHeaderItemRoot.findViewById(R.id.info_msg);
        header1.setText(viewDetails.get(i).header);
        value1.setText(viewDetails.get(i).text);
        parentLayout.addView(mHeaderItemRoot);
      }
    }
  }

  /**
   * Walks the list with an Iterator so items can be removed during the walk without a
   * ConcurrentModificationException. The list must be non-null, which onCreate's fallback
   * provides. If several items have largeText, the last one's values stay in the large header.
   */
  private void handleDisabledCredit(List<ViewDetails> list,
      TextView largeHeader, TextView largeValue,
      View disabled, TextView disableText) {

    Iterator<ViewDetails> iterator = list.iterator();
    while (iterator.hasNext()) {
      ViewDetails details = iterator.next();
      if (!TextUtils.isEmpty(details.largeText)) {
        iterator.remove();
        largeHeader.setText(details.largeText);
        largeValue.setText(details.text);
      } else if (POSTPAID_DISABLED.equals(details.header)) {
        iterator.remove();
        disabled.setVisibility(View.VISIBLE);
        disableText.setText(details.text);
        EventTagger.tagPostpaidUnavailableEvent(mMerchantId, String.valueOf(mAmountToLoad),
            mLoadType, OlaClient.getInstance(this).getSessionId());
      }
    }
  }

  /**
   * Locks the section radio buttons and every saved UPI radio button. Saved-card rows are not
   * locked here, but onClick ignores them through the mActiveButton check.
   */
  private void startButtonProgress(ProgressButton button) {
    mActiveButton = button;
    button.startProgress();

    mNewUPIRadioButton.setClickable(false);
    mDebitCardRadioButton.setClickable(false);
    mNetBankingRadioButton.setClickable(false);
    mOtherPaymentRadioButton.setClickable(false);

    for (int i = 0; i < mSavedUPIListLayout.getChildCount(); i++) {
      mSavedUPIListLayout.getChildAt(i).findViewById(R.id.upi_radio_button).setClickable(false);
    }
  }

  /**
   * Does nothing when no button is active, so a second call after a result changes nothing.
   */
  private void stopButtonProgress() {
    if (mActiveButton != null) {
      mActiveButton.stopProgress();
      mActiveButton = null;

      mNewUPIRadioButton.setClickable(true);
      mDebitCardRadioButton.setClickable(true);
      mNetBankingRadioButton.setClickable(true);
      mOtherPaymentRadioButton.setClickable(true);

      for (int i = 0; i < mSavedUPIListLayout.getChildCount(); i++) {
        mSavedUPIListLayout.getChildAt(i).findViewById(R.id.upi_radio_button).setClickable(true);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The keyboard is hidden for every click, including the clicks that are then ignored while a
    // payment runs.
    Utils.hideKeyboard(this);
    if (mActiveButton != null) {
      if (v.getId() != R.id.iv_close) {
        return;
      }
    }
    int id = v.getId();
    if (id == R.id.iv_close) {
      EventTagger.tagLoadCancelClicked(mMerchantId, String.valueOf(mAmountToLoad),
          mLoadType, OlaClient.getInstance(this).getSessionId());
      finish();
    } else if (id == R.id.saved_card_button) {
      // The saved-card row's click handler holds the row's root view as its tag. The open method
      // searches that root for the row's radio button and panel.
      openSavedCardLayout((View) v.getTag());
    } else if (id == R.id.saved_card_pay_button) {
      payWithSavedCard(v);
    } else if (id == R.id.upi_radio_button) {
      openSavedUPILayout((View) v.getTag());
    } else if (id == R.id.upi_pay_button) {
      EventTagger.tagSavedUPIPayClicked(mMerchantId, String.valueOf(mAmountToLoad),
          mLoadType, OlaClient.getInstance(this).getSessionId());
      // A saved UPI row's pay button holds its VPA string as its tag. That string is the UPI ID
      // sent for payment.
      payWithUPI((String) v.getTag(), (ProgressButton) v);
    } else if (id == R.id.new_upi_button) {
      openNewUPILayout();
    } else if (id == R.id.pay_upi_new_button) {
      EventTagger.tagNewUPIPayClicked(mMerchantId, String.valueOf(mAmountToLoad),
          mLoadType, OlaClient.getInstance(this).getSessionId());
      payWithUPI(mNewUPIEditText.getText().toString(), (ProgressButton) v);
    } else if (id == R.id.debit_card_button) {
      openDebitCardLayout();
    } else if (id == R.id.pay_credit_button) {
      payWithDebitCard((ProgressButton) v);
    } else if (id == R.id.net_banking_button) {
      openNetbankingLayout();
    } else if (id == R.id.grid_root) {
      selectNetbankingBank(v);
    } else if (id == R.id.other_bank_button) {
      showOtherBankList();
    } else if (id == R.id.pay_net_bank_button) {
      payWithNetbanking();
    } else if (id == R.id.other_option_button) {
      openOtherPaymentLayout();
    } else if (id == R.id.payzapp_root) {
      selectPayZapp(v);
    } else if (id == R.id.pay_other_button) {
      payWithPayZapp();
    }
  }

  /**
   * Acts only when this row's panel is closed. It unchecks and collapses every other saved card,
   * saved UPI and section, then opens this row. The delayed transition is begun before the changes
   * so they animate. onOpenSection runs even when the row was already open, so a repeat tap
   * scrolls it back under the header.
   */
  private void openSavedCardLayout(View layout) {
    View openableLayout = layout.findViewById(R.id.openable_saved_layout);
    if (openableLayout.getVisibility() != View.VISIBLE) {
      Utils.hideKeyboard(this);
      removeError();
      TransitionManager.beginDelayedTransition(mContainerRoot);
      for (int i = 0; i < mSavedCardListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedCardListLayout.getChildAt(i)
            .findViewById(R.id.saved_card_radio_button)).setChecked(false);
        mSavedCardListLayout.getChildAt(i).findViewById(R.id.openable_saved_layout)
            .setVisibility(View.GONE);
      }
      ((RadioButton) layout.findViewById(R.id.saved_card_radio_button)).setChecked(true);
      layout.findViewById(R.id.openable_saved_layout).setVisibility(View.VISIBLE);

      for (int i = 0; i < mSavedUPIListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedUPIListLayout.getChildAt(i)
            .findViewById(R.id.upi_radio_button)).setChecked(false);
        mSavedUPIListLayout.getChildAt(i).findViewById(R.id.openable_upi_layout)
            .setVisibility(View.GONE);
      }
      mNewUPIRadioButton.setChecked(false);
      mOpenableNewUPILayout.setVisibility(View.GONE);
      mDebitCardRadioButton.setChecked(false);
      mDebitCardLayout.setVisibility(View.GONE);
      mNetBankingRadioButton.setChecked(false);
      mNetBankingLayout.setVisibility(View.GONE);
      mOtherPaymentRadioButton.setChecked(false);
      mOtherPaymentLayout.setVisibility(View.GONE);
    }
    onOpenSection(layout);
  }

  /**
   * Same collapse-all pattern as the saved-card opener, keyed on the UPI row's openable_upi_layout
   * and upi_radio_button instead.
   */
  private void openSavedUPILayout(View layout) {
    View openableLayout = layout.findViewById(R.id.openable_upi_layout);
    if (openableLayout.getVisibility() != View.VISIBLE) {
      Utils.hideKeyboard(this);
      removeError();
      TransitionManager.beginDelayedTransition(mContainerRoot);
      for (int i = 0; i < mSavedCardListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedCardListLayout.getChildAt(i)
            .findViewById(R.id.saved_card_radio_button)).setChecked(false);
        mSavedCardListLayout.getChildAt(i).findViewById(R.id.openable_saved_layout)
            .setVisibility(View.GONE);
      }
      for (int i = 0; i < mSavedUPIListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedUPIListLayout.getChildAt(i)
            .findViewById(R.id.upi_radio_button)).setChecked(false);
        mSavedUPIListLayout.getChildAt(i).findViewById(R.id.openable_upi_layout)
            .setVisibility(View.GONE);
      }
      ((RadioButton) layout.findViewById(R.id.upi_radio_button)).setChecked(true);
      layout.findViewById(R.id.openable_upi_layout).setVisibility(View.VISIBLE);

      mNewUPIRadioButton.setChecked(false);
      mOpenableNewUPILayout.setVisibility(View.GONE);
      mDebitCardRadioButton.setChecked(false);
      mDebitCardLayout.setVisibility(View.GONE);
      mNetBankingRadioButton.setChecked(false);
      mNetBankingLayout.setVisibility(View.GONE);
      mOtherPaymentRadioButton.setChecked(false);
      mOtherPaymentLayout.setVisibility(View.GONE);
    }
    onOpenSection(layout);
  }

  /**
   * Opens the new-UPI section after collapsing every saved row and other section. Its pay button
   * stays as the text watcher last left it.
   */
  private void openNewUPILayout() {
    if (mOpenableNewUPILayout.getVisibility() != View.VISIBLE) {
      Utils.hideKeyboard(this);
      removeError();
      TransitionManager.beginDelayedTransition(mContainerRoot);
      for (int i = 0; i < mSavedCardListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedCardListLayout.getChildAt(i)
            .findViewById(R.id.saved_card_radio_button)).setChecked(false);
        mSavedCardListLayout.getChildAt(i).findViewById(R.id.openable_saved_layout)
            .setVisibility(View.GONE);
      }
      for (int i = 0; i < mSavedUPIListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedUPIListLayout.getChildAt(i)
            .findViewById(R.id.upi_radio_button)).setChecked(false);
        mSavedUPIListLayout.getChildAt(i).findViewById(R.id.openable_upi_layout)
            .setVisibility(View.GONE);
      }
      mNewUPIRadioButton.setChecked(true);
      mOpenableNewUPILayout.setVisibility(View.VISIBLE);
      mDebitCardRadioButton.setChecked(false);
      mDebitCardLayout.setVisibility(View.GONE);
      mNetBankingRadioButton.setChecked(false);
      mNetBankingLayout.setVisibility(View.GONE);
      mOtherPaymentRadioButton.setChecked(false);
      mOtherPaymentLayout.setVisibility(View.GONE);
    }
    onOpenSection(mNewUPIRadioButton);
  }

  /**
   * Opens the new-card form after collapsing every saved row and other section. The typed card
   * details are kept while the form is hidden.
   */
  private void openDebitCardLayout() {
    if (mDebitCardLayout.getVisibility() != View.VISIBLE) {
      Utils.hideKeyboard(this);
      removeError();
      TransitionManager.beginDelayedTransition(mContainerRoot);
      for (int i = 0; i < mSavedCardListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedCardListLayout.getChildAt(i)
            .findViewById(R.id.saved_card_radio_button)).setChecked(false);
        mSavedCardListLayout.getChildAt(i).findViewById(R.id.openable_saved_layout)
            .setVisibility(View.GONE);
      }
      for (int i = 0; i < mSavedUPIListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedUPIListLayout.getChildAt(i)
            .findViewById(R.id.upi_radio_button)).setChecked(false);
        mSavedUPIListLayout.getChildAt(i).findViewById(R.id.openable_upi_layout)
            .setVisibility(View.GONE);
      }
      mNewUPIRadioButton.setChecked(false);
      mOpenableNewUPILayout.setVisibility(View.GONE);
      mDebitCardRadioButton.setChecked(true);
      mDebitCardLayout.setVisibility(View.VISIBLE);
      mNetBankingRadioButton.setChecked(false);
      mNetBankingLayout.setVisibility(View.GONE);
      mOtherPaymentRadioButton.setChecked(false);
      mOtherPaymentLayout.setVisibility(View.GONE);
    }
    onOpenSection(mDebitCardRadioButton);
  }

  /**
   * Opens netbanking after collapsing every saved row and other section. If the bank map arrives
   * later, enableNetbanking scrolls this section into view again.
   */
  private void openNetbankingLayout() {
    if (mNetBankingLayout.getVisibility() != View.VISIBLE) {
      Utils.hideKeyboard(this);
      removeError();
      TransitionManager.beginDelayedTransition(mContainerRoot);
      for (int i = 0; i < mSavedCardListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedCardListLayout.getChildAt(i)
            .findViewById(R.id.saved_card_radio_button)).setChecked(false);
        mSavedCardListLayout.getChildAt(i).findViewById(R.id.openable_saved_layout)
            .setVisibility(View.GONE);
      }
      for (int i = 0; i < mSavedUPIListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedUPIListLayout.getChildAt(i)
            .findViewById(R.id.upi_radio_button)).setChecked(false);
        mSavedUPIListLayout.getChildAt(i).findViewById(R.id.openable_upi_layout)
            .setVisibility(View.GONE);
      }
      mNewUPIRadioButton.setChecked(false);
      mOpenableNewUPILayout.setVisibility(View.GONE);
      mDebitCardRadioButton.setChecked(false);
      mDebitCardLayout.setVisibility(View.GONE);
      mNetBankingRadioButton.setChecked(true);
      mNetBankingLayout.setVisibility(View.VISIBLE);
      mOtherPaymentRadioButton.setChecked(false);
      mOtherPaymentLayout.setVisibility(View.GONE);
    }
    onOpenSection(mNetBankingRadioButton);
  }

  /**
   * Opens the PayZapp section after collapsing every saved row and other section. Its pay button
   * appears only once selectPayZapp runs.
   */
  private void openOtherPaymentLayout() {
    if (mOtherPaymentLayout.getVisibility() != View.VISIBLE) {
      Utils.hideKeyboard(this);
      removeError();
      TransitionManager.beginDelayedTransition(mContainerRoot);
      for (int i = 0; i < mSavedCardListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedCardListLayout.getChildAt(i)
            .findViewById(R.id.saved_card_radio_button)).setChecked(false);
        mSavedCardListLayout.getChildAt(i).findViewById(R.id.openable_saved_layout)
            .setVisibility(View.GONE);
      }
      for (int i = 0; i < mSavedUPIListLayout.getChildCount(); i++) {
        ((RadioButton) mSavedUPIListLayout.getChildAt(i)
            .findViewById(R.id.upi_radio_button)).setChecked(false);
        mSavedUPIListLayout.getChildAt(i).findViewById(R.id.openable_upi_layout)
            .setVisibility(View.GONE);
      }
      mNewUPIRadioButton.setChecked(false);
      mOpenableNewUPILayout.setVisibility(View.GONE);
      mDebitCardRadioButton.setChecked(false);
      mDebitCardLayout.setVisibility(View.GONE);
      mNetBankingRadioButton.setChecked(false);
      mNetBankingLayout.setVisibility(View.GONE);
      mOtherPaymentRadioButton.setChecked(true);
      mOtherPaymentLayout.setVisibility(View.VISIBLE);
    }
    onOpenSection(mOtherPaymentRadioButton);
  }

  @Override
  public void onSuccess(OlaResponse olaResponse) {
    // Replies arriving after finish has started are dropped, so no view or result changes once the
    // activity is closing.
    if (isFinishing()) {
      return;
    }
    // Bill replies, for the normal bill and the repayment bill. Storing the bill and then loading
    // saved cards and netbanking from it is what fills those sections on non-credit launches.
    if (olaResponse.which == 115
        || olaResponse.which == 691) {
      if (olaResponse.data instanceof GetBillResponse) {

        mAddMoneyBill = ((GetBillResponse) olaResponse.data);
        if (TextUtils.isEmpty(mAddMoneyBill.userCredentialKey)) {
          mAddMoneyBill.userCredentialKey = mAddMoneyBill.merchantKey;
        }
        mOlaClient.loadSavedCards(this, mAddMoneyBill, this);
        mOlaClient.loadNetbankingDetails(this, mAddMoneyBill, this);
      }
    } else if (olaResponse.which == 687) {
      // The flag is set even when the payload is not an array. In that case the saved-card reply
      // alone opens the default section.
      mSavedUpiFetched = true;
      if (olaResponse.data instanceof UPIKeyValue[]) {
        mUPIList = (UPIKeyValue[]) olaResponse.data;
        displayUPIUi();
      }
    } else if (olaResponse.which == 106) {
      if (olaResponse.data instanceof ArrayList) {
        mListOfSavedCards = (ArrayList<Card>) olaResponse.data;
        showSavedCardUI();
      }
    } else if (olaResponse.which == 108) {
      // The full key set drives the grid, including any placeholder. The sheet's list drops the
      // "Select your bank" placeholder and is sorted alphabetically. For example, keys {"B",
      // "Select your bank", "A"} give the sheet ["A", "B"].
      if (olaResponse.data instanceof Map) {
        mNetBankingDetailResponse = (Map<String, String>) olaResponse.data;
        List<String> bankList =
            new ArrayList<>(mNetBankingDetailResponse.keySet());
        bankList.remove("Select your bank");
        enableNetbanking();
        updateGridWithList(mNetBankingDetailResponse.keySet());
        Collections.sort(bankList);
        mAdapter = new BankAdapter(getApplicationContext(), bankList,
            mBankSelectedCallback);
      }
    } else if (olaResponse.which == 220) {
      // The bill goes to PayZapp's checkout, whose answer onActivityResult sends as the charge.
      // Any other data type is reported as a failed payment.
      if (olaResponse.data instanceof PayZappBillResponse) {
        PayZappBillResponse response = (PayZappBillResponse)olaResponse.data;
        mPayZappTransactionId = response.txnid;
        startActivityForResult(new Intent(this, PayZappActivity.class).putExtra("txnid",
            mPayZappTransactionId).putExtra("amount", String.valueOf(mAmountToLoad)),
            RechargePayUActivity.REQUEST_PAYZAPP);
      } else {
        showError(getString(R.string.payment_failed_try_other_mode));
      }
    } else if (olaResponse.which == 221) {
      // Progress stops first so that both a successful finish and an error shown on screen leave
      // the buttons unlocked.
      stopButtonProgress();
      if (olaResponse.data instanceof PayZappChargeResponse) {
        PayZappChargeResponse response = (PayZappChargeResponse) olaResponse.data;
        if (response.status.equals(PayZappChargeResponse.StatusEnum.success)) {
          EventTagger.tagLoadSuccess(mMerchantId, String.valueOf(mAmountToLoad),
              mLoadType, "payzapp",
              OlaClient.getInstance(this).getSessionId());

          setResult(PayActivity.RESULT_SUCCESS);
          finish();
        } else {
          EventTagger.tagLoadFailure(mMerchantId, String.valueOf(mAmountToLoad),
              mLoadType, "payzapp", null,
              OlaClient.getInstance(this).getSessionId());
          showError(getString(R.string.payment_failed_try_other_mode));
        }
      } else {
        OMSessionInfo.getInstance().tagEvent("payzapp capture failed");
        showError(getString(R.string.payment_failed_try_other_mode));
      }
    } else if (olaResponse.which == 688) {

      if (olaResponse.data instanceof UPIRechargeTypeResponse) {
        stopButtonProgress();

        UPIRechargeTypeResponse response = (UPIRechargeTypeResponse) olaResponse.data;
        if (response.response != null) {
          // Poll interval and duration arrive in seconds and are passed on in milliseconds. For
          // example, 5 and 120 become 5000 and 120000.
          long waitTime = response.response.pollInterval * 1000L;
          long duration = response.response.pollDuration * 1000L;

          // The polling screen opens when a collect request was sent now or one already exists.
          // Otherwise an error is shown and the failure is tagged. A reply with no inner response
          // only stops the progress.
          if (response.response.collectRequestSent ||
              response.response.existingCollectRequest) {
            Intent intent = new Intent(this, UPIActivity.class);
            intent.putExtra("landing_page", "poll");
            intent.putExtra("transaction_id", response.response.orderId);
            intent.putExtra("polling_duration", duration);
            intent.putExtra("polling_interval", waitTime);
            intent.putExtra("amount", (float)mAmountToLoad);
            intent.putExtra("inapp_flow", true);
            intent.putExtra("merchant_id", mMerchantId);
            intent.putExtra("load_type", mLoadType);
            startActivityForResult(intent, UPI_REQUEST_ID);
          } else {
            showError(getString(R.string.initiate_upi_payment_failure));
            EventTagger.tagLoadFailure(mMerchantId, String.valueOf(mAmountToLoad),
                mLoadType, "UPI", getString(R.string.initiate_upi_payment_failure),
                OlaClient.getInstance(this).getSessionId());
          }
        }
      }
    } else if (olaResponse.which == 695) {
      if (olaResponse.data instanceof GetBillResponse) {
        // Replaces the stored bill and unlocks the buttons.
        mAddMoneyBill = ((GetBillResponse) olaResponse.data);
        stopButtonProgress();
      }
    } else if (olaResponse.which == 211) {
      if (olaResponse.data instanceof ConfigResponse) {
        ConfigResponse configResponse = (ConfigResponse) olaResponse.data;
        // A config reply sets whether the PayZapp section is shown.
        handlePayZappVisibility(configResponse);
      }
    }
  }

  @Override
  public void onFailure(OlaResponse olaResponse) {
    if (isFinishing()) {
      return;
    }
    // A failed bill request ends the activity with RESULT_FAILED. display_message and show_retry
    // are passed back for the caller to use. For example, an error code of monthly_limit_exceeded
    // with an empty message gives the monthly-limit text and no retry.
    if (olaResponse.which == 115
        || olaResponse.which == 691) {
      String errorMessage;
      boolean needShowRetry;
      if( olaResponse.data != null ) {
        ErrorResponse errorResponse = (ErrorResponse) olaResponse.data;
        errorMessage = errorResponse.message;
        // Enum valueOf throws IllegalArgumentException for a code that isn't one of the enum's
        // names. That case falls back to the incomplete-payment text with retry.
        try {
          if ( !TextUtils.isEmpty(errorResponse.errorCode) &&
              Constants.serverErrorCodes.valueOf(errorResponse.errorCode).equals(
                  Constants.serverErrorCodes.monthly_limit_exceeded)) {
            needShowRetry = false;
            OMSessionInfo.getInstance().tagEvent("monthly add limit exceeded");
            if( TextUtils.isEmpty(errorMessage) ) {
              errorMessage = getString(R.string.monthly_limit_exceeded);
            }
          } else {
            if (TextUtils.isEmpty(errorMessage)) {
              errorMessage = getString(R.string.payment_incomplete);
            }
            needShowRetry = true;
          }
        } catch ( IllegalArgumentException e ) {
          if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.payment_incomplete);
          }
          needShowRetry = true;
        }
      } else {
        // With no error body, status 637 picks the unable-to-connect text and any other status
        // picks the incomplete-payment text. Both offer retry.
        needShowRetry = true;
        if( olaResponse.status == 637) {
          errorMessage = getString(R.string.unable_to_connect_to_server);
        } else {
          errorMessage = getString(R.string.payment_incomplete);
        }
      }

      Intent intent = new Intent();
      intent.putExtra("display_message", errorMessage);
      intent.putExtra("show_retry", needShowRetry);
      setResult(PayActivity.RESULT_FAILED, intent);
      finish();
    } else if (olaResponse.which == 687) {
      // mUPIList is still null, so no rows are built. The UPI step still counts as fetched, and
      // the default section can open.
      displayUPIUi();
    } else if (olaResponse.which == 106) {
      showSavedCardUI();
    } else if (olaResponse.which == 108) {
      // Only the shimmer is replaced by the unavailable text. The grid and its pay button become
      // visible only in enableNetbanking, which this path does not call.
      disableNetbanking();
    } else if (olaResponse.which == 220) {
      String errorMessage;
      if (olaResponse.data instanceof ErrorResponse) {
        ErrorResponse errorResponse = (ErrorResponse) olaResponse.data;
        errorMessage = errorResponse.message;
        try {
          // Unlike the bill branch, only a null code is skipped here. An empty code reaches
          // valueOf, throws, and is caught, giving the generic message when the body's message is
          // empty.
          if (errorResponse.errorCode != null &&
              Constants.serverErrorCodes.valueOf(errorResponse.errorCode).equals(
                  Constants.serverErrorCodes.monthly_limit_exceeded)) {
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
      // The dialog's button adds a lasting inline error. The dialog is kept in mAlertDialog so
      // onDestroy can close it.
      mAlertDialog = LollipopAlertDialog.showInfoDialog(this,
          getString(R.string.sorry_header), errorMessage, getString(R.string.got_it),
          (dialog, which) -> showError(getString(R.string.payment_failed_try_other_mode)));
      stopButtonProgress();
    } else if (olaResponse.which == 221) {
      stopButtonProgress();
      showError(getString(R.string.payment_failed_try_other_mode));
      EventTagger.tagLoadFailure(mMerchantId, String.valueOf(mAmountToLoad),
          mLoadType, "payzapp", null,
          OlaClient.getInstance(this).getSessionId());
    } else if (olaResponse.which == 688) {
      stopButtonProgress();
      showError(getString(R.string.initiate_upi_payment_failure));
      EventTagger.tagLoadFailure(mMerchantId, String.valueOf(mAmountToLoad),
          mLoadType, "UPI", getString(R.string.initiate_upi_payment_failure),
          OlaClient.getInstance(this).getSessionId());
    } else if (olaResponse.which == 0) {
      // A failure with which 0 is tagged with the current mode and a fixed reason, and the mode is
      // then cleared for the next attempt.
      stopButtonProgress();
      showError(getString(R.string.payment_failed_try_other_mode));
      EventTagger.tagLoadFailure(mMerchantId, String.valueOf(mAmountToLoad),
          mLoadType, mPaymentModeForEvent, "PayU request not initiated",
          OlaClient.getInstance(this).getSessionId());
      mPaymentModeForEvent = null;
    } else if (olaResponse.which == 211) {
      // A failed config request passes null, which leaves the PayZapp section visible.
      handlePayZappVisibility(null);
    }
  }

  /**
   * Called once both the UPI and saved-card steps are done. Clicks are posted so they run after
   * the newly added rows are laid out. The order of choice is the first saved UPI row, then the
   * first saved card row, then new UPI if its container is visible, otherwise the new-card form.
   * Each callOnClick goes through onClick to the matching open method.
   */
  private void openDefaultCard() {
    mLoaderView.setVisibility(View.GONE);
    mScrollContainer.setVisibility(View.VISIBLE);
    mContainerRoot.post(() -> {
      if (mSavedUPIListLayout.getChildCount() > 0) {
        mSavedUPIListLayout.getChildAt(0).findViewById(R.id.upi_radio_button)
            .callOnClick();
      } else if (mSavedCardListLayout.getChildCount() > 0) {
        mSavedCardListLayout.getChildAt(0).findViewById(R.id.saved_card_button)
            .callOnClick();
      } else if (mNewUPILayout.getVisibility() == View.VISIBLE) {
        mNewUPIRadioButton.callOnClick();
      } else {
        mDebitCardRadioButton.callOnClick();
      }
    });
  }

  /**
   * The header bottom is measured once, in window coordinates. After 600 ms the view's own window
   * position is read and the scroll moves by the difference. For example, a header bottom of 300
   * and a view top of 900 scroll down by 600. A view above the header gives a negative delta and
   * scrolls up.
   */
  private void onOpenSection(View view) {
    if (mStaticHeaderBottom == 0) {
      int[] xy = new int[2];
      mHeaderLayout.getLocationInWindow(xy);
      mStaticHeaderBottom = xy[1] + mHeaderLayout.getMeasuredHeight();
    }
    mScrollContainer.postDelayed(() -> {
      int[] loc = new int[2];
      view.getLocationInWindow(loc);
      mScrollContainer.smoothScrollBy(0, loc[1] - mStaticHeaderBottom);
    }, 600);
  }

  private void displayUPIUi() {
    mSavedUpiFetched = true;
    if (mUPIList != null) {
      LayoutInflater inflater = LayoutInflater.from(this);
      for (UPIKeyValue upiKeyValue : mUPIList) {
        // Each row's radio button holds the row root, and its pay button holds the VPA. onClick
        // uses these tags to open the row or to pay with that ID.
        View upiView = inflater.inflate(R.layout.layout_individual_upi, mSavedUPIListLayout,
            false);
        RadioButton radioButton = upiView.findViewById(R.id.upi_radio_button);
        ProgressButton button = upiView.findViewById(R.id.upi_pay_button);
        radioButton.setText(upiKeyValue.vpa);
        button.setText(mButtonText);
        radioButton.setTag(upiView);
        button.setTag(upiKeyValue.vpa);
        radioButton.setOnClickListener(this);
        button.setOnClickListener(this);
        mSavedUPIListLayout.addView(upiView);
      }
      mSavedUPIListLayout.setVisibility(View.VISIBLE);
    }
    if (mSavedCardFetched) {
      openDefaultCard();
    }
  }

  private void payWithUPI(String upi, ProgressButton button) {
    removeError();
    // The same one-or-more, @, one-or-more rule as the text watcher is checked again, because
    // saved rows pass their VPA here without going through the watcher. The reply comes back as
    // the UPI initiation branch of onSuccess or onFailure.
    if (!TextUtils.isEmpty(upi) && upi.matches(".+@.+")) {
      startButtonProgress(button);
      mOlaClient.doUPIRecharge(true, upi, (float) mAmountToLoad,
          "", this, null);
    } else {
      showErrorWithTimer(getString(R.string.enter_valid_upi_id));
    }
  }

  private void showSavedCardUI() {
    mSavedCardFetched = true;
    if (mListOfSavedCards != null) {
      View savedCardView;
      LayoutInflater inflater = LayoutInflater.from(this);
      for (int i = 0; i < mListOfSavedCards.size(); i++) {
        Card card = mListOfSavedCards.get(i);
        savedCardView = inflater.inflate(R.layout.layout_saved_card, mSavedCardListLayout,
            false);
        View cardFocusHandler = savedCardView.findViewById(R.id.saved_card_button);
        RadioButton cardRadioButton = savedCardView.findViewById(R.id.saved_card_radio_button);
        ImageView cardIcon = savedCardView.findViewById(R.id.saved_card_logo);
        EditText cvvEditText = savedCardView.findViewById(R.id.cvv_edit);

        String cardNumber = card.cardNo;
        int length = card.cardNo.length();
        // Keeps the last four characters. For example, "4111111111111234" gives "1234". A number
        // of three or fewer characters is kept whole.
        cardNumber = cardNumber.substring(length > 3 ? card.cardNo.length() - 4 : 0);

        String label = "CC".equals(card.cardMode)
            ? getString(R.string.credit_card_number, cardNumber)
            : getString(R.string.debit_card_number, cardNumber);
        cardRadioButton.setText(label);
        cardRadioButton.setFocusable(false);
        cardRadioButton.setFocusableInTouchMode(false);
        // A positive resource id sets the network logo. Otherwise the logo view is hidden.
        int resId = getNetworkResId(card.cardBrand);
        if (resId > 0) {
          cardIcon.setImageResource(resId);
        } else {
          cardIcon.setVisibility(View.GONE);
        }
        // An AMEX brand, matched ignoring case, allows four CVV digits and every other brand
        // allows three. The limit is stored on the field as its tag so payWithSavedCard can
        // require exactly that many.
        int cvvLength = 3;
        if (Card.CardType.AMEX.name().equalsIgnoreCase(card.cardBrand)) {
          cvvLength = 4;
        }
        cvvEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(cvvLength)});
        cvvEditText.setOnFocusChangeListener(mCvvFocusChangeListener);
        ProgressButton payCard = savedCardView.findViewById(R.id.saved_card_pay_button);
        payCard.setText(mButtonText);
        cardFocusHandler.setOnClickListener(this);
        payCard.setOnClickListener(this);

        cardFocusHandler.setTag(savedCardView);
        // The radio button is not focusable and has no click listener. Taps on the row go to
        // saved_card_button, and this tag only records the card's index in mListOfSavedCards.
        cardRadioButton.setTag(i);
        cvvEditText.setTag(cvvLength);
        payCard.setTag(savedCardView);
        mSavedCardListLayout.addView(savedCardView);
      }
      mSavedCardListLayout.setVisibility(View.VISIBLE);
    }

    if (mSavedUpiFetched) {
      openDefaultCard();
    }
  }

  private int getNetworkResId(String cardType) {
    Objects.requireNonNull(cardType);
    return -1;
  }

  /**
   * The CVV length must equal the field's tag exactly. For example, a four-digit-CVV card with
   * three digits typed shows the verify-CVV error. The CVV is written onto the Card object held in
   * mListOfSavedCards before the request is sent.
   */
  private void payWithSavedCard(View view) {
    removeError();
    View cardLayout = (View) view.getTag();
    EditText cvv = cardLayout.findViewById(R.id.cvv_edit);
    if (cvv.getText().length() == (int) cvv.getTag()) {

      View radioButton = cardLayout.findViewById(R.id.saved_card_radio_button);
      Card card = mListOfSavedCards.get((int) radioButton.getTag());
      if (card != null) {
        card.cvv = cvv.getText().toString();
        startButtonProgress((ProgressButton) view);
        // Routing: a stored bill that has not expired goes straight to loadMoneyNoCheck. Otherwise
        // load_n_pay uses loadMoney and every other type uses the repayment call, which gets the
        // debit bill only for debit_pay_direct.
        if (mAddMoneyBill != null && mOlaClient.getBillExpiryTime() > System.currentTimeMillis()) {
          mOlaClient.loadMoneyNoCheck(card, mAddMoneyBill,
              mAmountToLoad, null, "saved card", this, this);
        } else if (mAmountToLoad > 0) {
          if ("load_n_pay".equals(mLoadType)) {
            mOlaClient.loadMoney(card, mAmountToLoad,
                null, "", "saved card", this, this);
          } else {
            mOlaClient.loadMoneyForRepayment(card, mAmountToLoad,
                null, "", "saved card",
                "debit_pay_direct".equals(mLoadType) ? mDebitBill : null, mSignature,
                this, this);
          }
        }
        mPaymentModeForEvent = "saved card";
        EventTagger.tagPayWithPayUPayZappClicked(mMerchantId, String.valueOf(mAmountToLoad), mLoadType,
            mPaymentModeForEvent, OlaClient.getInstance(this).getSessionId());
      } else {
        showErrorWithTimer(getString(R.string.something_went_wrong));
      }
    } else {
      showErrorWithTimer(getString(R.string.verify_cvv_no));
    }
  }

  private void payWithDebitCard(ProgressButton view) {
    removeError();
    // getCard shows its own error and returns null when a field fails, so a null card here needs
    // no further message and starts no progress.
    Card card = getCard();
    if (card != null) {
      startButtonProgress(view);

      if (mAddMoneyBill != null && mOlaClient.getBillExpiryTime() > System.currentTimeMillis()) {
        mOlaClient.loadMoneyNoCheck(card, mAddMoneyBill,
            mAmountToLoad, null, "credit card", this, this);
      } else if (mAmountToLoad > 0) {
        if ("load_n_pay".equals(mLoadType)) {
          mOlaClient.loadMoney(card, mAmountToLoad,
              null, "", "credit card", this, this);
        } else {
          mOlaClient.loadMoneyForRepayment(card, mAmountToLoad,
              null, "", "credit card",
              "debit_pay_direct".equals(mLoadType) ? mDebitBill : null, mSignature,
              this, this);
        }
      }
      // The mode label "credit card" is used for new cards of either kind. The result handler
      // reads it back when the payment returns.
      mPaymentModeForEvent = "credit card";
      EventTagger.tagPayWithPayUPayZappClicked(mMerchantId, String.valueOf(mAmountToLoad), mLoadType,
          mPaymentModeForEvent, OlaClient.getInstance(this).getSessionId());
    }
  }

  /**
   * Returns null after showing an error for the first field that fails. Spaces are removed from
   * the number only for the type check, and the stored cardNo keeps them. For the SMAE type, the
   * expiry and CVV checks are skipped but the fields are still read. For any other type, an empty
   * expiry month, expiry year or CVV stops at that field.
   */
  public Card getCard() {
    Card card = new Card();

    if (mCardEditText == null || mCardEditText.getCardNumber() == null
        || mCardEditText.getCardNumber().isEmpty()) {
      showErrorWithTimer(getString(R.string.invalid_card_details));
      return null;
    } else {
      card.cardNo = mCardEditText.getCardNumber();
    }

    String number = card.cardNo.replace(" ", "");

    if (!Card.getCardType(number).equals(Card.CardType.SMAE)) {
      if (mExpiryEditText == null || mExpiryEditText.getExpiryMonth() == null
          || mExpiryEditText.getExpiryMonth().isEmpty()) {
        showErrorWithTimer(getString(R.string.invalid_expiry));
        return null;
      }
    }
    card.expiryMonth = mExpiryEditText.getExpiryMonth();

    if (!Card.getCardType(number).equals(Card.CardType.SMAE)) {
      if (mExpiryEditText == null || mExpiryEditText.getExpiryYear() == null
          || mExpiryEditText.getExpiryYear().isEmpty()) {
        showErrorWithTimer(getString(R.string.invalid_expiry));
        return null;
      }
    }
    card.expiryYear = mExpiryEditText.getExpiryYear();

    if (!Card.getCardType(number).equals(Card.CardType.SMAE)) {
      if (mCvvEditText == null || mCvvEditText.getCvv(number) == null
          || mCvvEditText.getCvv(number).isEmpty()) {
        showErrorWithTimer(getString(R.string.verify_cvv_no));
        return null;
      }
    }
    card.cvv = mCvvEditText.getCvv(number);
    // Whether the card is stored follows the save checkbox at the moment of payment.
    card.canStore = mSaveCardCheckbox.isChecked();

    return card;
  }

  /**
   * The index sets the tile's field, logo and label. This order must match the name constants used
   * by getBankCodeFromGrid, getBankNameFromGrid and selectBankForBottomSheet, which all identify
   * tiles by field.
   */
  private void setupBankGrid(int i, View root) {
    switch (i) {
      case 0:
        mBank1 = root;
        ((ImageView) root.findViewById(R.id.grid_image))
            .setImageResource(R.drawable.hdfc_small_logo);
        ((TextView) root.findViewById(R.id.grid_name)).setText(R.string.hdfc);
        break;

      case 1:
        mBank2 = root;
        ((ImageView) root.findViewById(R.id.grid_image))
            .setImageResource(R.drawable.sbi_small_logo);
        ((TextView) root.findViewById(R.id.grid_name)).setText(R.string.sbi);
        break;

      case 2:
        mBank3 = root;
        ((ImageView) root.findViewById(R.id.grid_image))
            .setImageResource(R.drawable.icici_small_logo);
        ((TextView) root.findViewById(R.id.grid_name)).setText(R.string.icici);
        break;

      case 3:
        mBank4 = root;
        ((ImageView) root.findViewById(R.id.grid_image))
            .setImageResource(R.drawable.axis_small_logo);
        ((TextView) root.findViewById(R.id.grid_name)).setText(R.string.axis);
        break;

      case 4:
        mBank5 = root;
        ((ImageView) root.findViewById(R.id.grid_image))
            .setImageResource(R.drawable.axis_small_logo);
        ((TextView) root.findViewById(R.id.grid_name)).setText(R.string.yes_bank);
        break;
    }
  }

  /**
   * Deactivates only tiles whose bank is missing from the map and never reactivates one. The
   * fourth tile stays active if either spelling of its name is present.
   */
  private void updateGridWithList(Set<String> keySet) {
    if (!keySet.contains(HDFC_BANK)) {
      setBankActivated(mBank1, false);
    }

    if (!keySet.contains(SBI)) {
      setBankActivated(mBank2, false);
    }

    if (!keySet.contains(ICICI)) {
      setBankActivated(mBank3, false);
    }

    if (!keySet.contains(AXIS) && !keySet.contains(AXIS_LARGE)) {
      setBankActivated(mBank4, false);
    }

    if (!keySet.contains(YES_BANK)) {
      setBankActivated(mBank5, false);
    }
  }

  /**
   * Swaps the shimmer for the grid, the other-bank button and the pay button. If the netbanking
   * section is already open, it is scrolled again because it has grown.
   */
  private void enableNetbanking() {
    mBankShimmerView.setVisibility(View.GONE);
    mBankGrid.setVisibility(View.VISIBLE);
    mOtherBankButton.setVisibility(View.VISIBLE);
    mPayNetbankingButtonBg.setVisibility(View.VISIBLE);
    if (mNetBankingLayout.getVisibility() == View.VISIBLE) {
      onOpenSection(mNetBankingRadioButton);
    }
  }

  private void disableNetbanking() {
    mBankShimmerView.setVisibility(View.GONE);
    mNetbankingUnavailableText.setVisibility(View.VISIBLE);
  }

  /**
   * The activated state is what selectNetbankingBank checks to allow a pick. Alpha only mirrors
   * it, at 1.0 for activated and 0.5 for not.
   */
  private void setBankActivated(View bankView, boolean b) {
    bankView.setActivated(b);
    if (b) {
      bankView.setAlpha(1.0f);
    } else {
      bankView.setAlpha(0.5f);
    }
  }

  /**
   * Tapping the tile that is already selected does nothing. Any other tap clears the grid first.
   * An inactive tile then shows an error and resets the button label. An active tile becomes the
   * selection, its name goes on the button, and the sheet's adapter is told the same bank.
   */
  private void selectNetbankingBank(View view) {
    if (!view.isSelected()) {
      resetSelectedBank();

      if (view.isActivated()) {
        selectBankGrid(view);
        mSelectedFromGrid = true;
        String bankName = getBankNameFromGrid(view);
        if (TextUtils.isEmpty(bankName)) {
          mOtherBankButton.setText(R.string.other_banks);
        } else {
          mOtherBankButton.setText(bankName);
        }

        mAdapter.setSelectedBankName(bankName);
        mAdapter.notifyDataSetChanged();
        mPayNetbankingButtonBg.setVisibility(View.VISIBLE);
      } else {
        showErrorWithTimer(getString(R.string.bank_unavailable));
        mOtherBankButton.setText(R.string.other_banks);
      }
    }
  }

  /**
   * Clears the selected state on every tile and on each tile's frame and image, so no selected
   * highlight stays behind.
   */
  private void resetSelectedBank() {
    mBank1.setSelected(false);
    mBank2.setSelected(false);
    mBank3.setSelected(false);
    mBank4.setSelected(false);
    mBank5.setSelected(false);

    mBank1.findViewById(R.id.grid_frame).setSelected(false);
    mBank2.findViewById(R.id.grid_frame).setSelected(false);
    mBank3.findViewById(R.id.grid_frame).setSelected(false);
    mBank4.findViewById(R.id.grid_frame).setSelected(false);
    mBank5.findViewById(R.id.grid_frame).setSelected(false);

    mBank1.findViewById(R.id.grid_image).setSelected(false);
    mBank2.findViewById(R.id.grid_image).setSelected(false);
    mBank3.findViewById(R.id.grid_image).setSelected(false);
    mBank4.findViewById(R.id.grid_image).setSelected(false);
    mBank5.findViewById(R.id.grid_image).setSelected(false);
  }

  /**
   * Selection is set on the tile and on its frame and image, the same three views
   * resetSelectedBank clears. Then the section is scrolled into view.
   */
  private void selectBankGrid(View view) {
    view.setSelected(true);

    if (view == mBank1) {
      mBank1.findViewById(R.id.grid_frame).setSelected(true);
      mBank1.findViewById(R.id.grid_image).setSelected(true);
    } else if (view == mBank2) {
      mBank2.findViewById(R.id.grid_frame).setSelected(true);
      mBank2.findViewById(R.id.grid_image).setSelected(true);
    } else if (view == mBank3) {
      mBank3.findViewById(R.id.grid_frame).setSelected(true);
      mBank3.findViewById(R.id.grid_image).setSelected(true);
    } else if (view == mBank4) {
      mBank4.findViewById(R.id.grid_frame).setSelected(true);
      mBank4.findViewById(R.id.grid_image).setSelected(true);
    } else if (view == mBank5) {
      mBank5.findViewById(R.id.grid_frame).setSelected(true);
      mBank5.findViewById(R.id.grid_image).setSelected(true);
    }
    onOpenSection(mNetBankingRadioButton);
  }

  /**
   * The sheet is created on the first call and reused afterwards. Its content is set only if the
   * adapter already exists at that moment. Clearing the parent's background leaves only the
   * layout's own background visible. The sheet is shown only once mAdapter exists.
   */
  private void showOtherBankList() {
    if (mBottomSheetDialog == null) {
      mBottomSheetDialog = new BottomSheetDialog(this);
      if (mAdapter != null) {
        View view = new BankSelectionLayout(getApplicationContext(), mAdapter);
        mBottomSheetDialog.setContentView(view);
        if (view.getParent() != null) {
          ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }
      }
    }

    if (mAdapter != null) {
      mBottomSheetDialog.show();
      EventTagger.tagBankSelectionSheetLaunch(mMerchantId, String.valueOf(mAmountToLoad),
          mLoadType, OlaClient.getInstance(this).getSessionId());
    } else {
      showErrorWithTimer(getString(R.string.bank_list_not_loaded));
    }
  }

  /**
   * The code comes from the selected grid tile, or from the button text used as a map key unless
   * that text is still the other-banks label. A missing or empty code shows bank_unavailable.
   * Routing then matches the card flows, with a null card and the bank code passed instead.
   */
  private void payWithNetbanking() {
    removeError();
    if (mNetBankingDetailResponse == null) {
      showErrorWithTimer(getString(R.string.bank_not_available));
    } else {
      String bankCode = null;
      if (mSelectedFromGrid) {
        bankCode = getBankCodeFromGrid();
      } else {
        if (!getString(R.string.other_banks).equals(mOtherBankButton.getText().toString())) {
          bankCode = mNetBankingDetailResponse.get(mOtherBankButton.getText().toString());
        }
      }

      if (!TextUtils.isEmpty(bankCode)) {
        startButtonProgress((ProgressButton) mPayNetbankingButtonBg
            .findViewById(R.id.pay_net_bank_button));
        if (mAddMoneyBill != null && mOlaClient.getBillExpiryTime() > System.currentTimeMillis()) {
          mOlaClient.loadMoneyNoCheck(null, mAddMoneyBill, mAmountToLoad,
              bankCode, "netbanking", this, this);
        } else if (mAmountToLoad > 0) {
          if ("load_n_pay".equals(mLoadType)) {
            mOlaClient.loadMoney(null, mAmountToLoad,
                bankCode, "", "netbanking", this, this);
          } else {
            mOlaClient.loadMoneyForRepayment(null, mAmountToLoad,
                bankCode, "", "netbanking",
                "debit_pay_direct".equals(mLoadType) ? mDebitBill : null, mSignature,
                this, this);
          }
        }
        mPaymentModeForEvent = "netbanking";
        EventTagger.tagPayWithPayUPayZappClicked(mMerchantId, String.valueOf(mAmountToLoad), mLoadType,
            mPaymentModeForEvent, OlaClient.getInstance(this).getSessionId());
      } else {
        showErrorWithTimer(getString(R.string.bank_unavailable));
      }
    }
  }

  /**
   * The first selected tile in field order decides. The fourth tile tries the AXIS key first and
   * falls back to AXIS_LARGE when that lookup is empty.
   */
  private String getBankCodeFromGrid() {
    String bankCode = null;

    if (mBank1.isSelected()) {
      bankCode = mNetBankingDetailResponse.get(HDFC_BANK);
    } else if (mBank2.isSelected()) {
      bankCode = mNetBankingDetailResponse.get(SBI);
    } else if (mBank3.isSelected()) {
      bankCode = mNetBankingDetailResponse.get(ICICI);
    } else if (mBank4.isSelected()) {
      bankCode = mNetBankingDetailResponse.get(AXIS);
      if (TextUtils.isEmpty(bankCode)) {
        bankCode = mNetBankingDetailResponse.get(AXIS_LARGE);
      }
    } else if (mBank5.isSelected()) {
      bankCode = mNetBankingDetailResponse.get(YES_BANK);
    }

    return bankCode;
  }

  /**
   * Needs the netbanking map to be loaded for the fourth tile. That tile yields AXIS_LARGE only
   * when the map has no AXIS key, so the adapter receives the spelling the map actually uses.
   */
  private String getBankNameFromGrid(View view) {

    String bankName = null;

    if (view == mBank1) {
      bankName = HDFC_BANK;
    } else if (view == mBank2) {
      bankName = SBI;
    } else if (view == mBank3) {
      bankName = ICICI;
    } else if (view == mBank4) {
      bankName = !mNetBankingDetailResponse.containsKey(AXIS) ? AXIS_LARGE : AXIS;
    } else if (view == mBank5) {
      bankName = YES_BANK;
    }

    return bankName;
  }

  /**
   * Names outside the five grid banks leave the grid with nothing selected. An empty name returns
   * before the switch, whose string cases would throw on null.
   */
  private void selectBankForBottomSheet(String bankName) {

    if (TextUtils.isEmpty(bankName)) {
      return;
    }

    switch (bankName) {
      case HDFC_BANK:
        selectBankGrid(mBank1);
        break;
      case SBI:
        selectBankGrid(mBank2);
        break;
      case ICICI:
        selectBankGrid(mBank3);
        break;
      case AXIS:
      case AXIS_LARGE:
        selectBankGrid(mBank4);
        break;
      case YES_BANK:
        selectBankGrid(mBank5);
        break;
    }
  }

  /**
   * Hides the section only when payZappStatus equals "disabled", ignoring case. For example,
   * "DISABLED" hides it, while "enabled", an empty status or a null config shows it.
   */
  private void handlePayZappVisibility(ConfigResponse configResponse) {
    mOtherPaymentParentLayout.setVisibility((configResponse != null &&
        !TextUtils.isEmpty(configResponse.payZappStatus) &&
        configResponse.payZappStatus.equalsIgnoreCase("disabled")) ?
        View.GONE : View.VISIBLE);
  }

  /**
   * Marks the tile, frame and image selected and shows the pay button. Nothing here clears that
   * selection, so repeated taps change nothing.
   */
  private void selectPayZapp(View view) {
    view.setSelected(true);
    view.findViewById(R.id.payzapp_grid_frame).setSelected(true);
    view.findViewById(R.id.payzapp_grid_image).setSelected(true);
    mOtherPaymentButtonBg.setVisibility(View.VISIBLE);
    onOpenSection(mOtherPaymentRadioButton);
  }

  /**
   * Only requests a PayZapp bill. The bill reply starts the PayZapp screen, and a failed reply
   * shows the error dialog.
   */
  private void payWithPayZapp() {
    removeError();
    startButtonProgress((ProgressButton) mOtherPaymentButtonBg.findViewById(R.id.pay_other_button));
    mOlaClient.generatePayZappBill(mAmountToLoad, "", this);
    EventTagger.tagPayWithPayUPayZappClicked(mMerchantId, String.valueOf(mAmountToLoad), mLoadType,
        "payzapp", OlaClient.getInstance(this).getSessionId());
  }

  /**
   * The message is shown through Utils.showError with ERROR_TIMER. showError below keeps its
   * message until removeError hides it, which happens when a section opens or a payment starts.
   */
  private void showErrorWithTimer(String message) {
    Utils.showError(mErrorText, message, ERROR_TIMER);
  }

  private void showError(String message) {
    mErrorText.setText(message);
    mErrorText.setVisibility(View.VISIBLE);
  }

  private void removeError() {
    mErrorText.setVisibility(View.GONE);
  }

  /**
   * Request code 0 carries the card and netbanking result. mAddMoneyBill must be non-null here. It
   * is read for the transaction id and then cleared, so the next attempt fetches a fresh bill
   * instead of reusing this one through loadMoneyNoCheck. Result codes other than OK or CANCELED
   * only stop the progress and show nothing. PayZapp's answer goes to the server as the charge,
   * whose reply (221) ends the load.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 0) {
      String transactionId = mAddMoneyBill.transactionId;
      mAddMoneyBill = null;
      stopButtonProgress();

      if (resultCode == Activity.RESULT_OK) {

        Intent intent = new Intent();
        intent.putExtra("transaction_id", transactionId);
        setResult(PayActivity.RESULT_SUCCESS, intent);
        EventTagger.tagLoadSuccess(mMerchantId, String.valueOf(mAmountToLoad), mLoadType,
            mPaymentModeForEvent, OlaClient.getInstance(this).getSessionId());
        finish();

      } else if (resultCode == Activity.RESULT_CANCELED) {
        showError(getString(R.string.payment_failed_try_other_mode));

        EventTagger.tagLoadFailure(mMerchantId, String.valueOf(mAmountToLoad),
            mLoadType, mPaymentModeForEvent, null,
            OlaClient.getInstance(this).getSessionId());

        mPaymentModeForEvent = null;
      }
    } else if (requestCode == UPI_REQUEST_ID && data != null) {
      // A UPI result is read only when data is non-null. Success finishes with RESULT_SUCCESS. A
      // pending status shows the timeout message unless the user cancelled. A failure shows the
      // returned message, or the generic one when it is empty.
      String statusMessage = data.getStringExtra("status");
      if ("success".equals(statusMessage)) {
        setResult(PayActivity.RESULT_SUCCESS);
        EventTagger.tagLoadSuccess(mMerchantId, String.valueOf(mAmountToLoad),
            mLoadType, "UPI", OlaClient.getInstance(this).getSessionId());
        finish();
      } else if ("pending".equals(statusMessage)) {
        boolean isCancelled = data.getBooleanExtra("user_cancelled", false);
        if (!isCancelled) {
          showError(getString(R.string.upi_inapp_timeout_message));
        }
      } else if ("failed".equals(statusMessage)) {
        String failureMessage = data.getStringExtra("response_message");
        EventTagger.tagLoadFailure(mMerchantId, String.valueOf(mAmountToLoad),
            mLoadType, "UPI", failureMessage,
            OlaClient.getInstance(this).getSessionId());

        showError(TextUtils.isEmpty(failureMessage)
            ? getString(R.string.payment_failed_try_other_mode) : failureMessage);
      }
    } else if (requestCode == RechargePayUActivity.REQUEST_PAYZAPP) {
      // Data may be null here, and the ids and result code are then sent as null. The status is
      // set to failure only for a result other than OK. For OK it keeps whatever
      // PayZappChargeRequest starts with.
      mWibmoTxnId = data == null ? null : data.getStringExtra("WibmoTxnId");
      PayZappChargeRequest request = new PayZappChargeRequest();
      request.txnid = mPayZappTransactionId;
      request.payzappTxnid = mWibmoTxnId;
      if (resultCode != Activity.RESULT_OK) {
        request.status = PayZappChargeRequest.StatusEnum.failure;
        request.resCode = data == null ? null : data.getStringExtra("ResCode");
      }
      mOlaClient.payzappChargeRequest(request, this);
    }
  }

  @Override
  public void onOverrideBackPress() {
    // The cancel event is tagged before the base class handles the back press. The result stays
    // whatever was last set, RESULT_FAILED unless a success replaced it.
    EventTagger.tagLoadCancelClicked(mMerchantId, String.valueOf(mAmountToLoad),
        mLoadType, OlaClient.getInstance(this).getSessionId());
    super.onOverrideBackPress();
  }

  @Override
  public void finish() {
    super.finish();
    // Applied after super.finish so the slide-down exit replaces the default transition, mirroring
    // the slide-up in onCreate.
    overridePendingTransition(0, R.anim.om_slide_down);
  }

  @Override
  protected void onDestroy() {
    // Hands the bottom sheet and the alert dialog, either of which may be null, to
    // Utils.closeDialogs before the activity's window goes away.
    Utils.closeDialogs(new ArrayList<>(
        Arrays.asList(new AppCompatDialog[] {mBottomSheetDialog, mAlertDialog})));
    super.onDestroy();
  }
}
