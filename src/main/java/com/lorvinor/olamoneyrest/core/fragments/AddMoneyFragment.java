/*
 * Drives the screen where a user types or picks an amount to add to the wallet, optionally
 * attaches a promo code, and starts a payment or repeats the newest stored recent payment. The
 * amount field carries a rupee-symbol prefix, which getAmount and processAddMoneyClick strip
 * before parsing. processAddMoneyClick checks the amount against limits that depend on KYC status,
 * then requests a bill. The bill reply chooses between a view-model payment, a payment activity
 * and RechargePayUActivity. Replies to this fragment's requests arrive in onSuccess or onFailure,
 * keyed by response.which, and outcomes are posted as sticky AddMoneyEvents on EventBus. The
 * fragment arguments also store the transaction_id read back when a status reply arrives, and
 * mBalanceFetched with mKycDetailFetched lets whichever startup reply lands last hide progress and
 * apply any auto amount.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.DiscoverableCouponsActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.activities.UPIActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.AddMoneyEvent;
import com.lorvinor.olamoneyrest.core.events.InitJuspayEvent;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.core.facilitators.RepeatPaymentHelper;
import com.lorvinor.olamoneyrest.core.viewmodel.JuspayPaymentViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.SharedViewModel;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.interfaces.PaymentResultListener;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.JuspayRecentsRecord;
import com.lorvinor.olamoneyrest.models.KYCDetail;
import com.lorvinor.olamoneyrest.models.LoadPayAttribute;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.PayURecentsRecord;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.PromoTile;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.UpiRecentsRecord;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.ConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.CouponFetchResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.HandleAddMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.OlaMoneyScreenHandler;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements OlaMoneyCallback so it can be passed as the listener to the OlaClient requests made
 * here. It implements PaymentResultListener for the two onRazorPayPayment callbacks at the bottom.
 */
@SuppressWarnings("unchecked")
public class AddMoneyFragment extends BaseOMFragment implements OlaMoneyCallback, PaymentResultListener {

    private static final String TAG = AddMoneyFragment.class.getSimpleName();

    /**
     * Fallback quick-amount values. They seed mLoadPayAttributes in onCreateView and stay in use
     * until a balance reply carries at least three loadPayAttributes.
     */
    public static final int DEFAULT_RECHARGE_AMOUNT1 = 599;
    public static final int DEFAULT_RECHARGE_AMOUNT2 = 999;
    public static final int DEFAULT_RECHARGE_AMOUNT3 = 1999;

    /**
     * Inclusive bounds checked by processAddMoneyClick. The range is 1 to 10000 while mIsKycDone
     * is false and 1 to 100000 once it is true, so 15000 is rejected before KYC and accepted
     * after.
     */
    private static final int MIN_RECHARGE_AMOUNT = 1;
    private static final int MAX_RECHARGE_AMOUNT = 10000;
    private static final int MAX_KYC_RECHARGE_AMOUNT = 100_000;

    /**
     * Request codes matched in onActivityResult. Results for UPI_REQUEST_ID and
     * REQUEST_JUSPAY_SAVED_CARD_CODE are forwarded to mRepeatPaymentHelper, which
     * processRepeatClick creates.
     */
    public static final int UPI_REQUEST_ID = 6;
    private static final int PROMO_REQ_CODE = 2425;
    private static final int DISCOVERABLE_COUPONS_ID = 4;

    public static final int REQUEST_JUSPAY_SAVED_CARD_CODE = 7;


    /**
     * Set as the activity result as soon as the view is built, so the caller sees this code unless
     * a later setResult replaces it.
     */
    public static final int BACK_PRESSED = 404;
    /**
     * Balances strictly below this show the low-balance title and colour. The comparison uses the
     * double value, so 149.99 counts as low and is displayed as 149.
     */
    private static final double BALANCE_THRESHOLD = 150;

    private Toolbar mToolbar;
    private TextView mErrorText;
    private EditText mAmountEditText;
    private Button mQuickAmount1;
    private Button mQuickAmount2;
    private Button mQuickAmount3;
    private TextView mQuickAmountInfoTxt;
    private ImageView mQuickArrow;
    private BorderButtonLayout mAddMoneyButton;
    private LinearLayout mPromoLayout;
    private LinearLayout mParentAmountLayout;

    private OMSessionInfo mOMSessionInfo;

    /**
     * Rupee symbol with a 0.6 relative-size span and a superscript span over its first character.
     * It is the fixed prefix of the amount field, and the text watcher restores it whenever it is
     * deleted.
     */
    private SpannableString mRupeeSymbol;

    /**
     * Holds the three quick-amount entries read by index 0 to 2 from the buttons and the text
     * watcher. It is only replaced by a list of size three or more, so those indexes stay valid.
     */
    private List<LoadPayAttribute> mLoadPayAttributes;

    private OlaClient mOlaClient;

    private TextView mPromoText;
    private TextView mPromoApplyButton;
    /**
     * Coupons from the CouponFetchResponse reply, or null until that reply arrives. Its size fills
     * the promo prompt, and the list is handed to DiscoverableCouponsActivity.
     */
    private ArrayList<PromoCode> mPromoCodes;
    /**
     * Promo code sent with handleAddMoney. It is set from the coupon screen's result and reset to
     * empty by invalidatePromoCode or by a cleared selection.
     */
    private String mSelectedPromoCode;
    /**
     * Amount the selected promo code was applied for, where -1 means none. While it is -1, any
     * parsed amount, including 0, differs from it, so invalidatePromoCode always clears the code.
     */
    private int mAmountAppliedForPromo = -1;
    private View mRepeatAddMoneyView;
    private TextView mLastAmountText;
    private TextView mBankCardText;
    private ImageView mTransactionImage;
    /**
     * Copied from the balance reply's kycDone. It stays false until that reply arrives, so the
     * lower 10000 cap applies if the user submits before then.
     */
    private boolean mIsKycDone;
    private LinearLayout mPromoContainer;
    /**
     * SI user attributes from the balance reply. They are only forwarded to RechargePayUActivity
     * in the payuBill path.
     */
    private SiUserInfoResponse mSiAttributes;
    /**
     * The newest PG recent chosen by setRepeatAddMoneyView. processRepeatClick builds its
     * RepeatPaymentHelper from it.
     */
    private RecentsRecord mRecentRecord;
    /**
     * The amount parsed on the last submit. Later replies and results read it for analytics, the
     * PayU intent and AddMoneyEvent amounts, so it reflects that submit rather than the field's
     * current text.
     */
    private int mAmountEntered;
    /**
     * Created by each repeat click and set to null by handleJuspayBill. onJuspayResult uses
     * whether it is null to decide who handles a payment result.
     */
    private RepeatPaymentHelper mRepeatPaymentHelper;
    /**
     * Set true by showProgressDialog and false by hideProgressDialog, both inside their
     * toolbar-not-null checks.
     */
    public boolean mJuspayRunning = false;

    /**
     * Activity-scoped view model that starts a payment from a bill map. Both callers only use it
     * when the host is OlaMoneyActivity.
     */
    private JuspayPaymentViewModel mJuspayViewModel;

    private SharedViewModel mPaymentViewModel;

    /**
     * The bundle becomes the arguments. This class reads kyc_shown, amount and skip_add_money from
     * it and later writes transaction_id into it.
     */
    public static AddMoneyFragment newInstance(Bundle fragmentBundle) {
        AddMoneyFragment fragment = new AddMoneyFragment();
        fragment.setArguments(fragmentBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session singleton is fetched here because onCreateView and every later callback use
        // mOMSessionInfo without a null check.
        mOMSessionInfo = OMSessionInfo.getInstance();
        mOMSessionInfo.tagEvent("add ola money screen shown");
        mPaymentViewModel = new ViewModelProvider(this).get(SharedViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity() != null) {
            // The default result is recorded before any payment starts.
            getActivity().setResult(BACK_PRESSED);
        }
        View rootView = inflater.inflate(R.layout.layout_add_money, container, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        mErrorText = rootView.findViewById(R.id.error_text);
        mAmountEditText = rootView.findViewById(R.id.amount_edit_text);
        mQuickAmount1 = rootView.findViewById(R.id.amount1);
        mParentAmountLayout = rootView.findViewById(R.id.amount_parent_layout);
        mQuickAmount2 = rootView.findViewById(R.id.amount2);
        mQuickAmount3 = rootView.findViewById(R.id.amount3);
        mQuickArrow = rootView.findViewById(R.id.arrow);
        mQuickAmountInfoTxt = rootView.findViewById(R.id.quick_amount_info_txt);
        mPromoLayout = rootView.findViewById(R.id.promo_code_text_layout);
        mPromoApplyButton = rootView.findViewById(R.id.apply_now_button);
        mPromoText = rootView.findViewById(R.id.promo_code_text);
        mRepeatAddMoneyView = rootView.findViewById(R.id.repeat_add_money);
        mTransactionImage = rootView.findViewById(R.id.card_brand_image);
        mLastAmountText = rootView.findViewById(R.id.last_amount_text);
        mBankCardText = rootView.findViewById(R.id.card_details_text);
        mAddMoneyButton = rootView.findViewById(R.id.add_money_button);
        mPromoContainer = rootView.findViewById(R.id.promo_container);


        // The hint renders the rupee string nested three <small> levels down, followed by a
        // normal-size 0.
        mAmountEditText.setHint(Html.fromHtml("<small><small><small>"+ getString(R.string.rs) +"</small></small></small>0"));
        mAmountEditText.setOnFocusChangeListener(mAmountFocusChangeListener);
        // Every click listener here is blocker, whose onClick dispatches by view id.
        mAmountEditText.setOnClickListener(blocker);
        mAmountEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mAmountEditText.setOnEditorActionListener(mEditorActionListener);
        mQuickAmount1.setText(String.format(getString(R.string.ola_amount), String.valueOf(DEFAULT_RECHARGE_AMOUNT1)));
        mQuickAmount2.setText(String.format(getString(R.string.ola_amount), String.valueOf(DEFAULT_RECHARGE_AMOUNT2)));
        mQuickAmount3.setText(String.format(getString(R.string.ola_amount), String.valueOf(DEFAULT_RECHARGE_AMOUNT3)));
        mQuickAmount1.setContentDescription(String.format(getString(R.string.add_money_default_cd), String.valueOf(DEFAULT_RECHARGE_AMOUNT1)));
        mQuickAmount2.setContentDescription(String.format(getString(R.string.add_money_default_cd), String.valueOf(DEFAULT_RECHARGE_AMOUNT2)));
        mQuickAmount3.setContentDescription(String.format(getString(R.string.add_money_default_cd), String.valueOf(DEFAULT_RECHARGE_AMOUNT3)));
        mQuickAmount1.setOnClickListener(blocker);
        mQuickAmount2.setOnClickListener(blocker);
        mQuickAmount3.setOnClickListener(blocker);
        mPromoApplyButton.setOnClickListener(blocker);
        mAddMoneyButton.setButtonClickListener(blocker);
        rootView.findViewById(R.id.repeat_button).setOnClickListener(blocker);

        // Back presses go to onBackPressed while the view exists. Registering with the view
        // lifecycle owner removes the callback when the view is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);


        String rupeeSymbol = getString(R.string.rs);

        mRupeeSymbol = new SpannableString(rupeeSymbol);
        // Both spans cover only index 0 to 1, which is the first character of the rupee string.
        mRupeeSymbol.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mRupeeSymbol.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Three defaults with empty messages are seeded so the quick buttons and the text watcher
        // have entries before the balance reply, which may replace them.
        mLoadPayAttributes = new ArrayList<>(3);
        LoadPayAttribute attribute;
        String loadCashAttr1 = String.valueOf(DEFAULT_RECHARGE_AMOUNT1);
        String loadCashAttr2 = String.valueOf(DEFAULT_RECHARGE_AMOUNT2);
        String loadCashAttr3 = String.valueOf(DEFAULT_RECHARGE_AMOUNT3);
        String message = "";
        attribute = new LoadPayAttribute(loadCashAttr1, message);
        mLoadPayAttributes.add(attribute);

        attribute = new LoadPayAttribute(loadCashAttr2, message);
        mLoadPayAttributes.add(attribute);

        attribute = new LoadPayAttribute(loadCashAttr3, message);
        mLoadPayAttributes.add(attribute);

        // Making the toolbar the support action bar lets the balance title set on mToolbar show.
        // The options menu is only enabled for cabs-app sessions.
        if(getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            if(mOMSessionInfo.isThisCabsApp()) {
                setHasOptionsMenu(true);
            }
        }

        mOlaClient = OlaClient.getInstance(getActivity());
        // Old recents are cleared before setRepeatAddMoneyView reads the recents list further
        // down.
        mOMSessionInfo.clearOldRecentsIfExists();
        // All three requests use this fragment's TAG, which is the tag onDestroyView cancels by,
        // and their replies come back to onSuccess or onFailure.
        mOlaClient.getCreditCoupons(this, new VolleyTag(OlaMoneyActivity.TAG, TAG, null));
        mOlaClient.getConfig(this, new VolleyTag(OlaMoneyActivity.TAG, TAG, null));
        mOlaClient.getPgRecents(1, this,
                new VolleyTag(OlaMoneyActivity.TAG, TAG, null));

        if(getArguments() != null) {
            // When true, the screen-launch blocker check is skipped, and the add-money and repeat
            // buttons act without going through blocker.
            mKycShown = getArguments().getBoolean("kyc_shown", false);
        }

        // setKycDetails renders the first tile from getPromotionTiles and does not read this
        // argument.
        setKycDetails(mOMSessionInfo.getKycTile());
        setRepeatAddMoneyView();

        // On API level 23 and lower the balance is fetched right away. onPostAuth also calls
        // getBalance whenever the view is visible.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            getBalance();
        }

        Utils.adjustPaddingsToInsets(rootView, 10, true);
        // Activity scope means this JuspayPaymentViewModel instance is shared with the host
        // activity and any other fragment that asks it for the same class.
        mJuspayViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(JuspayPaymentViewModel.class);
        setUpViewModel();
        return rootView;
    }

    /**
     * Becomes true once the screen-launch blocker check has run or was passed in through
     * arguments, so that check runs at most once per instance.
     */
    private boolean mKycShown;
    /**
     * True when the typed amount matches one of the quick amounts exactly. It adds the
     * from-suggestions key to the analytics in the payuBill path.
     */
    private boolean fromSuggestions;

    /**
     * Shows the repeat card for the newest PG recent (index 0) and remembers that record for
     * processRepeatClick. Each record type supplies different fields: the UPI record passes only
     * its vpa, with the mode fixed to UPI. mIsPGTxnEventSent limits the recent-shown tag to once
     * per instance, because this method runs again on each RecentsFetchEvent. A record of any
     * other type sets mRecentRecord but leaves the card's visibility as it was.
     */
    private void setRepeatAddMoneyView() {
        List<RecentsRecord> recentsList = mOMSessionInfo.getRecentsList(RecentsEnum.TYPE_PG, true);
        if(recentsList != null && recentsList.size() > 0) {
            RecentsRecord record = recentsList.get(0);
            mRecentRecord = record;
            if (record instanceof PayURecentsRecord) {
                PayURecentsRecord recentsRecord = (PayURecentsRecord) record;
                mRepeatAddMoneyView.setVisibility(View.VISIBLE);
                if(!mIsPGTxnEventSent) {
                    mOMSessionInfo.tagEvent("payu add money recent shown");
                    mIsPGTxnEventSent = true;
                }
                setRepeatAddMoneyViewValues(recentsRecord.imageName, recentsRecord.mode,
                        recentsRecord.cardType, recentsRecord.number, recentsRecord.bankName, null,
                        recentsRecord.desc);
            } else if (record instanceof JuspayRecentsRecord) {
                JuspayRecentsRecord recentsRecord = (JuspayRecentsRecord) record;
                mRepeatAddMoneyView.setVisibility(View.VISIBLE);
                if(!mIsPGTxnEventSent) {
                    mOMSessionInfo.tagEvent("juspay add money recent shown");
                    mIsPGTxnEventSent = true;
                }
                setRepeatAddMoneyViewValues(recentsRecord.imageName, recentsRecord.mode,
                        recentsRecord.cardBrand, recentsRecord.number, recentsRecord.bankName, recentsRecord.vpa,
                        recentsRecord.desc);
            } else if (record instanceof UpiRecentsRecord) {
                UpiRecentsRecord recentsRecord = (UpiRecentsRecord) record;
                mRepeatAddMoneyView.setVisibility(View.VISIBLE);

                if(!mIsPGTxnEventSent) {
                    mOMSessionInfo.tagEvent("upi add money recent shown");
                    mIsPGTxnEventSent = true;
                }

                setRepeatAddMoneyViewValues(recentsRecord.imageName, "UPI", null,
                        null, null, recentsRecord.vpa, recentsRecord.desc);
            }
        } else {
            mRepeatAddMoneyView.setVisibility(View.GONE);
        }
    }

    private void setRepeatAddMoneyViewValues(String imageName, String mode, String cardType, String
            number, String bankName, String vpa, String desc) {
        // The drawable is looked up by name. getIdentifier returns 0 when no such drawable exists,
        // so the previous image stays.
        int resource = getResources().getIdentifier(imageName,
                "drawable", getContext().getPackageName());
        if(resource > 0) {
            mTransactionImage.setImageResource(resource);
        }
        // Modes other than UPI, CARD, CC, DC and NB, in any letter case, leave the bank/card text
        // unchanged. The last-amount text is still updated.
        switch(mode.toUpperCase()) {
            case "UPI" :
                mBankCardText.setText(getString(R.string.upi_vpa, vpa));
                break;
            case "CARD":
            case "CC":
            case "DC":
                mBankCardText.setText(getString(R.string.card_name_number, cardType, number));
                // The spoken description uses only the last four characters. For a 16-character
                // number startIdx is 12, and a number of four characters or fewer is read whole.
                int startIdx = 0;
                if(number.length() > 4) {
                    startIdx = number.length() - 4;
                }

                mBankCardText.setContentDescription(String.format(getString(R.string.card_ending_in_xxx_cd),
                        number.substring(startIdx)));
                break;
            case "NB":
                mBankCardText.setText(getString(R.string.netbanking_bank, bankName));
                break;
        }

        mLastAmountText.setText(desc);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration also delivers the latest sticky RecentsFetchEvent posted before
        // onStart. Unregistering in onStop means events are only handled while the fragment is
        // started.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(getActivity() != null && getActivity() instanceof AppCompatActivity) {
            // The menu is inflated with the activity's inflater, not the one passed in.
            getActivity().getMenuInflater().inflate(R.menu.menu_olamoney, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.m_support) {
            OlaClient.getInstance(getContext()).execute(1);
            return true;
        }
        if(id == R.id.m_recent) {
            OMTransactionsActivity.start(getContext(), false, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The text watcher is attached only while the field has focus, so setText calls made while
     * unfocused skip the prefix handling. On gaining focus, an empty field gets the prefix with
     * the cursor after it, and the add button is shown. On losing focus, a field holding only the
     * prefix is emptied, and the add button hides if the repeat card is visible.
     */
    private EditText.OnFocusChangeListener mAmountFocusChangeListener = new EditText.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mAmountEditText.setSelected(hasFocus);
            if (hasFocus) {
                mAmountEditText.addTextChangedListener(mAmountTextWatcher);
                if (TextUtils.isEmpty(mAmountEditText.getText().toString())) {
                    mAmountEditText.setText(mRupeeSymbol);
                    mAmountEditText.setSelection(mRupeeSymbol.length());
                }
                mAddMoneyButton.setVisibility(View.VISIBLE);
                return;
            }
            mAmountEditText.removeTextChangedListener(mAmountTextWatcher);
            if ((mRupeeSymbol.toString()).equals(mAmountEditText.getText().toString())) {
                mAmountEditText.setText("");

                if(mRepeatAddMoneyView.getVisibility() == View.VISIBLE) {
                    mAddMoneyButton.setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * Clears the selected code whenever the new amount differs from the amount it was applied for.
     * For example, a code applied at 500 is dropped as soon as the text becomes 5000. Both
     * branches reset the button to Apply now; only the prompt depends on whether any coupons were
     * fetched.
     */
    private void invalidatePromoCode(int newAmount) {
        if(newAmount == mAmountAppliedForPromo) return;

        mSelectedPromoCode = "";
        if(mPromoCodes != null && mPromoCodes.size() > 0) {
            mPromoText.setText(getString(R.string.promo_code_available, mPromoCodes.size()));
            mPromoApplyButton.setText(R.string.apply_now);
            mPromoApplyButton.setContentDescription(getString(R.string.apply_now_cd));
        } else {
            mPromoText.setText(R.string.got_promo_code);
            mPromoApplyButton.setText(R.string.apply_now);
            mPromoApplyButton.setContentDescription(getString(R.string.apply_now_cd));
        }
    }

    private TextWatcher mAmountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While the prefix is intact: parse the amount, drop a stale promo, clear all quick
            // selections, then highlight the button whose amount string matches. With the
            // defaults, typing 999 yields "999", which equals entry 1, so mQuickAmount2 is
            // selected and fromSuggestions becomes true.
            if (s.toString().startsWith(mRupeeSymbol.toString())) {
                int amount  = getAmount(mAmountEditText.getText().toString());
                invalidatePromoCode(amount);
                mQuickAmount1.setSelected(false);
                mQuickAmount2.setSelected(false);
                mQuickAmount3.setSelected(false);

                String sAmount =String.valueOf(amount);

                if (sAmount.equals(mLoadPayAttributes.get(0).amount)) {
                    fromSuggestions = true;
                    mQuickAmount1.setSelected(true);
                } else if (sAmount.equals(mLoadPayAttributes.get(1).amount)) {
                    fromSuggestions = true;
                    mQuickAmount2.setSelected(true);
                } else if (sAmount.equals(mLoadPayAttributes.get(2).amount)) {
                    fromSuggestions = true;
                    mQuickAmount3.setSelected(true);
                } else {
                    fromSuggestions = false;
                }

            } else {
                // The prefix was deleted, so it is restored with the cursor placed after it. That
                // setText re-enters this watcher, which takes the first branch with amount 0, so
                // the following invalidatePromoCode(0) repeats a reset that has already happened.
                mAmountEditText.setText(mRupeeSymbol);
                mAmountEditText.setSelection(mRupeeSymbol.length());
                invalidatePromoCode(0);
            }
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Enter or IME Done submits only while the add button is visible. The event is
            // consumed in every case.
            if((event!= null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                if(mAddMoneyButton!= null && mAddMoneyButton.getVisibility() == View.VISIBLE) {
                   processAddMoneyClick();
                }
            }
            return true;
        }
    };

    /**
     * Gate for actions needing clearance: isBlocked is called with the actions add_money, recent
     * and screen_launch. unBlocked receives that action string back with a success flag, and block
     * opens a web view with request code 303, whose result onActivityResult hands to
     * blocker.onResult.
     */
    private AbstractActionBlocker blocker = new AbstractActionBlocker() {
        @Override
        protected void unBlocked(boolean isSuccess, String action) {
            // On success, runs the gated action. For screen_launch it first tries
            // handleAutoAddMoney, and opens the keyboard only when no auto amount was applied and
            // the repeat card is not showing. A failed screen_launch posts a sticky failed
            // AddMoneyEvent and returns early. Every other path re-renders the promo tile from the
            // session.
            if(!isAdded()) return;
            if(isSuccess) {
                if("add_money".equals(action)) {
                    processAddMoneyClick();
                } else if("recent".equals(action)) {
                    processRepeatClick();
                } else if("screen_launch".equals(action)
                        && !handleAutoAddMoney()
                        && mRepeatAddMoneyView.getVisibility() != View.VISIBLE) {
                    showKeyboard();
                }
            } else if("screen_launch".equals(action)) {
                EventBus.getDefault().postSticky(new AddMoneyEvent("failed", "", null, null, 0));
                return;
            }
            setKycDetails(mOMSessionInfo.getKycTile());

        }

        @Override
        protected void block(BlockDetail blockDetail) {
            // The web view gets the block's action, its attributes plus a fresh random session id,
            // and request code 303.
            Utils.startKYCWebViewActivity(getActivity(), AddMoneyFragment.this, blockDetail.action, Utils.addSessionId(blockDetail.attr, UUID.randomUUID().toString()), 303);
        }

        @Override
        public void onClick(View v) {
            String promoCode;
            // Each quick button focuses and clears the field, then appends its amount unless the
            // button is already selected. A second tap therefore leaves only the prefix, which the
            // watcher restores after the clear. Parsing as double and casting truncates, so
            // "599.5" appends 599. The append fires the watcher, which reselects the matching
            // button.
            if (v.getId() == R.id.amount1) {
                mAmountEditText.requestFocus();
                mAmountEditText.setText("");
                if(!v.isSelected()) {
                    LoadPayAttribute attribute = mLoadPayAttributes.get(0);
                    if (attribute != null && attribute.amount != null) {
                        int amount = (int) Double.parseDouble(attribute.amount);
                        if (amount >= 0) {
                            mAmountEditText.append(String.valueOf(amount));
                        }
                    }
                }
            } else if (v.getId() == R.id.amount2) {
                mAmountEditText.requestFocus();
                mAmountEditText.setText("");
                if(!v.isSelected()) {
                    LoadPayAttribute attribute = mLoadPayAttributes.get(1);
                    if (attribute != null && attribute.amount != null) {
                        int amount = (int) Double.parseDouble(attribute.amount);
                        if (amount > 0) {
                            mAmountEditText.append(String.valueOf(amount));
                        }
                    }
                }
            } else if (v.getId() == R.id.amount3) {
                mAmountEditText.requestFocus();
                mAmountEditText.setText("");
                if(!v.isSelected()) {
                    LoadPayAttribute attribute = mLoadPayAttributes.get(2);
                    if (attribute != null && attribute.amount != null) {
                        int amount = (int) Double.parseDouble(attribute.amount);
                        if (amount >= 0) {
                            mAmountEditText.append(String.valueOf(amount));
                        }
                    }
                }
            } else if (v.getId() == mAddMoneyButton.getButtonId()) {
                // The add button goes through blocker until the launch check has set mKycShown;
                // after that it submits directly.
                Utils.hideKeyboard(getActivity());
                if(!mKycShown) {
                    blocker.isBlocked("add_money", "add_money");
                } else {
                    processAddMoneyClick();
                }
            } else if (v.getId() == R.id.apply_now_button) {
                // The current amount is passed only when it is positive, together with the fetched
                // coupons and the current selection. show_promo_only is true outside the cabs app,
                // and the result returns under DISCOVERABLE_COUPONS_ID.
                mOMSessionInfo.tagEvent("promo code click event");

                Intent intent = new Intent(getContext(), DiscoverableCouponsActivity.class);
                Bundle bundle = new Bundle();
                if(!TextUtils.isEmpty(mAmountEditText.getText())) {
                    promoCode = mAmountEditText.getText().toString().replace(mRupeeSymbol, "");
                    int amount = TextUtils.isEmpty(promoCode) ? 0 : Integer.parseInt(promoCode);
                    if(amount > 0) {
                        bundle.putString("amount", String.valueOf(amount));
                    }
                }

                bundle.putParcelableArrayList("promo_codes", mPromoCodes);
                bundle.putString("selected_code", mSelectedPromoCode);
                intent.putExtra("args", bundle);
                intent.putExtra("show_promo_only", !mOMSessionInfo.isThisCabsApp());
                startActivityForResult(intent, DISCOVERABLE_COUPONS_ID);
            } else if(v.getId() == R.id.repeat_button) {
                if(!mKycShown) {
                    blocker.isBlocked("add_money", "recent");
                } else {
                    processRepeatClick();
                }
            }
        }
    };

    private void showKeyboard() {
        mAmountEditText.requestFocus();
        Utils.showKeyboard(getContext());
    }

    private void processRepeatClick() {
        // A new helper is built on each click from mRecentRecord and this fragment's adapter. It
        // stays referenced so activity results and onJuspayResult can reach it.
        mRepeatPaymentHelper = new RepeatPaymentHelper(mRecentRecord, mRepeatPaymentInterface);
        mRepeatPaymentHelper.repeatPayment();
    }

    /**
     * Strips the prefix and parses the rest. Empty, non-numeric or out-of-range text leaves
     * mAmountEntered at 0, which then fails the minimum check. Without KYC, 12000 shows the
     * invalid-amount error for 4 seconds and no request is sent. A valid amount shows progress and
     * requests the bill with the selected promo code and a source string chosen by isThisCabsApp.
     */
    private void processAddMoneyClick() {
        String promoCode;
        promoCode = mAmountEditText.getText().toString().replace(mRupeeSymbol, "");
        mAmountEntered = 0;
        if(!TextUtils.isEmpty(promoCode)) {
            try {
                mAmountEntered = Integer.parseInt(promoCode);
            } catch (NumberFormatException e) {
            }
        }

        if(mIsKycDone) {
            if (mAmountEntered < MIN_RECHARGE_AMOUNT || mAmountEntered > MAX_KYC_RECHARGE_AMOUNT) {
                showError(mErrorText, getString(R.string
                        .ola_recharge_invalid_amount_error_msg_kyc), 4000L);
                return;
            }
        }

        if(!mIsKycDone) {
            if (mAmountEntered < MIN_RECHARGE_AMOUNT || mAmountEntered > MAX_RECHARGE_AMOUNT) {
                showError(mErrorText, getString(R.string
                        .ola_recharge_invalid_amount_error_msg), 4000L);
                return;
            }
        }

        showProgressDialog();
        mOlaClient.handleAddMoney(mAmountEntered, mSelectedPromoCode, mOMSessionInfo.isThisCabsApp() ?
                        "normal_olacabs" : "normal_om",
                AddMoneyFragment.this,
                new VolleyTag(OlaMoneyActivity.TAG, TAG, null));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RecentsFetchEvent event) {
        // The sticky event is removed so the next registerSticky does not redeliver it, and the
        // repeat card is rebuilt from the refreshed recents.
        EventBus.getDefault().removeStickyEvent(event);
        setRepeatAddMoneyView();
    }

    private boolean mIsPGTxnEventSent;

    @Override
    public void onSuccess(OlaResponse response) {
        // Replies that arrive after the fragment is detached are ignored. Each branch keys on
        // response.which and checks the data type before casting.
        if(!isAdded()) return;
        if (response.which == 100) {
            // Counts as fetched even when the data turns out not to be an AccountSummary.
            mBalanceFetched = true;
            if (response.data instanceof AccountSummary) {
                AccountSummary summary = (AccountSummary) response.data;
                // Stays -1 when no cash entry exists, which leads to the fetch-failed error
                // instead of a title. If several entries are named cash, the last one wins.
                double balance = -1.0;
                Balance[] balanceArray = summary.balances;
                mIsKycDone = Boolean.valueOf(summary.kycDone);
                if (balanceArray != null && balanceArray.length > 0) {
                    for (Balance balance1 : balanceArray) {
                        if (balance1.name.equals(Constants.BalanceTypes.cash.name())) {
                            balance = balance1.amount;
                            OMSessionInfo.getInstance().setOlaWalletBalance(balance);
                        }
                    }
                }
                mSiAttributes = summary.siuserAttributes;

                List<LoadPayAttribute> loadAttrs = summary.loadPayAttributes;
                // Server amounts replace the defaults only when at least three are sent. Any entry
                // with a null amount falls back, per button, to the matching default constant.
                if (loadAttrs != null && loadAttrs.size() >= 3) {
                    mLoadPayAttributes = loadAttrs;
                }
                LoadPayAttribute attribute;
                attribute = mLoadPayAttributes.get(0);
                String amount = String.valueOf(attribute != null && attribute.amount != null ? attribute.amount : DEFAULT_RECHARGE_AMOUNT1);
                mQuickAmount1.setText(String.format(getString(R.string.ola_amount), amount));
                mQuickAmount1.setContentDescription(String.format(getString(R.string.add_money_default_cd), amount));

                attribute = mLoadPayAttributes.get(1);
                amount = String.valueOf(attribute != null && attribute.amount != null ? attribute.amount : DEFAULT_RECHARGE_AMOUNT2);
                mQuickAmount2.setText(String.format(getString(R.string.ola_amount), amount));
                mQuickAmount2.setContentDescription(String.format(getString(R.string.add_money_default_cd), amount));

                attribute = mLoadPayAttributes.get(2);
                amount = String.valueOf(attribute != null && attribute.amount != null ? attribute.amount : DEFAULT_RECHARGE_AMOUNT3);
                mQuickAmount3.setText(String.format(getString(R.string.ola_amount), amount));
                mQuickAmount3.setContentDescription(String.format(getString(R.string.add_money_default_cd), amount));
                // Only the third entry's message is shown under the quick buttons, and the promo
                // layout gets an 8dp top margin when it is.
                if (attribute != null && !TextUtils.isEmpty(attribute.message)) {
                    mQuickArrow.setVisibility(View.VISIBLE);
                    mQuickAmountInfoTxt.setText(attribute.message);
                    mQuickAmountInfoTxt.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPromoLayout.getLayoutParams();
                    params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8
                            , getResources().getDisplayMetrics());
                    mPromoLayout.setLayoutParams(params);
                }
                // Progress is hidden here only if the 686 reply has already arrived; otherwise
                // that branch hides it.
                if (balance < 0) {
                    if(mKycDetailFetched) {
                        hideProgressDialog();
                    }
                    showError(mErrorText, getString(R.string.fetch_balance_failed), 4000);
                    return;
                }
                SpannableString title;
                // The balance is truncated for display, so 149.99 shows as 149 in the
                // low_balance_text colour, while 150 uses the normal title.
                if (balance < BALANCE_THRESHOLD) {
                    title = new SpannableString(getString(R.string.low_balance, ((int) balance)+""));

                    title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.low_balance_text)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    title = new SpannableString(getString(R.string.text_balance, ((int) balance)+""));
                }
                mToolbar.setTitle(title);

                // Whichever of this reply and the 686 reply comes second hides progress and
                // applies any pending auto amount.
                if(mKycDetailFetched) {
                    hideProgressDialog();
                    handleAutoAddMoney();
                }
            }

        } else if (response.which == 209) {
            // Keeps the coupon list. The prompt only changes when at least one coupon exists and
            // the view is built.
            if (response.data instanceof CouponFetchResponse) {
                CouponFetchResponse couponFetchResponse = (CouponFetchResponse) response.data;
                mPromoCodes = couponFetchResponse.coupons;
            }
           
            if(mPromoCodes != null && mPromoCodes.size() > 0 && mPromoText != null) {
                mPromoText.setText(getString(R.string.promo_code_available, mPromoCodes.size()));
            }
        } else if (response.which == 211) {

            if (response.data instanceof ConfigResponse) {
                ConfigResponse configResponse = (ConfigResponse) response.data;
                String status = configResponse.payZappStatus;
                // Enabled unless the status equals "disabled" in any letter case; a missing or
                // empty status counts as enabled.
                mOMSessionInfo.setPayzappEnabled(TextUtils.isEmpty(status) || !status.equalsIgnoreCase("disabled"));
            }
        } else if(response.which == 686) {
            // Marks the second startup flag. The first time, the launch blocker check runs here
            // and its unBlocked handles auto add. Otherwise auto add waits until the balance has
            // also arrived.
            mKycDetailFetched = true;
            if(mBalanceFetched) {
                hideProgressDialog();
            }
            if(!mKycShown) {
                mKycShown = true;
                blocker.isBlocked("add_money", "screen_launch");
            } else {
                if(mBalanceFetched) {
                    handleAutoAddMoney();
                }
            }
        }  else if (response.which == 697) {
            if (response.data instanceof HandleAddMoneyResponse) {
                HandleAddMoneyResponse initPaytmResponse = (HandleAddMoneyResponse) response.data;
                // Routes by the pg field. "JusPay" copies jusPayBill into a String map and starts
                // the view-model payment; "RazorPay" hands jusPayBill to a payment activity;
                // otherwise a non-null payuBill opens RechargePayUActivity. Progress stays shown
                // in the first two branches.
                if("JusPay".equalsIgnoreCase(initPaytmResponse.pg)) {
                    HashMap<String,String> result = new HashMap<>();
                    try {
                        // Entries are copied one by one, keeping null values as null. An
                        // exception, for example from a non-String value or a null map, ends the
                        // copy, and the partial map is still used.
                        Iterator hmIterator = initPaytmResponse.jusPayBill.entrySet().iterator();

                        while (hmIterator.hasNext()) {
                            Map.Entry mapElement = (Map.Entry)hmIterator.next();
                            Object obj = mapElement.getValue();
                            String value = null;
                            if(obj != null)
                                value =  (String) obj;
                            result.put((String)mapElement.getKey(),value);
                        }
                    } catch (Exception e) {
                    }

                    handleJuspayBill(result);
                } else if("RazorPay".equalsIgnoreCase(initPaytmResponse.pg)) {
                    Utils.initiatePaymentActivity(requireActivity(), initPaytmResponse.jusPayBill);
                } else if(initPaytmResponse.payuBill != null){
                    hideProgressDialog();

                    Map<String, String> keys = new HashMap<>();
                    // The balance and amount are bucketed for analytics, and the exact amount is
                    // added only when it came from a quick button.
                    keys.put("current balance", Utils.getBucketedFormat((int)mOMSessionInfo.getWalletBalance()));
                    keys.put("RechargeAmount", Utils.getBucketedFormat(mAmountEntered));
                    if(fromSuggestions) {
                        keys.put("from suggestions", String.valueOf(mAmountEntered));
                    }
                    mOMSessionInfo.tagEvent("Add ola money clicked", keys);

                    // The amount travels as a float along with the SI attributes and the bill, the
                    // promo code only when one is selected. The activity, not this fragment, is
                    // the one that starts the intent for result code 198.
                    if(mAmountEntered > 0) {
                        Intent intent = new Intent(getContext(), RechargePayUActivity.class);
                        intent.putExtra("amount", (float)mAmountEntered);
                        intent.putExtra("si user info attribute", mSiAttributes);

                        if(!TextUtils.isEmpty(mSelectedPromoCode)) {
                            intent.putExtra("promo_code", mSelectedPromoCode);
                        }
                        intent.putExtra("add_money_bill", initPaytmResponse.payuBill);
                        if(getActivity() != null) {
                            getActivity().startActivityForResult(intent, 198);
                        }
                    }
                } else {
                    hideProgressDialog();
                    showError(mErrorText, getString(R.string.something_went_wrong), 4000);
                }
            }
        } else if(response.which == 699) {
            // Status reply: PaymentIntentData supplies its status, next action and message, or the
            // generic success text when the message is empty. Any other data is posted as failed.
            // The transaction id is read from the arguments, not from the reply.
            Log.e("Justpay :res_Success", "");
            hideProgressDialog();
            PaymentIntentData data = null;
            String message = "";
            String status = "";
            NetworkAction nextAction = null;
            if (response.data instanceof PaymentIntentData) {
                data = (PaymentIntentData) response.data;
                message = data.message;
                if(TextUtils.isEmpty(message)) {
                    message = getString(R.string.generic_recharge_success);
                }
                status = data.status;
                nextAction = data.nextAction;
                mOMSessionInfo.tagEvent("Juspay Recharge Success");
            } else {
                mOMSessionInfo.tagEvent("Juspay Recharge Failed");
                message = getString(R.string.text_recharge_fail);
                status = "failed";
            }
            EventBus.getDefault().postSticky(new AddMoneyEvent(status, message, getValueFromArgument("transaction_id")
                    , nextAction, mAmountEntered));
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        // Mirrors onSuccess. A failed balance reply still counts as fetched, so the pair check can
        // hide progress.
        if(!isAdded()) return;
        if (response.which == 100) {
            mBalanceFetched = true;
            if(mKycDetailFetched) {
                hideProgressDialog();
            }

            showError(mErrorText, getString(R.string.fetch_balance_failed), 4000);
        } else if (response.which == 115) {
            hideProgressDialog();
            if (response.data != null) {
                ErrorResponse error = (ErrorResponse) response.data;
                // An error code equal to the monthly_limit_exceeded name gets its own text. Any
                // other code, or no data at all, gets the generic message.
                if (error.errorCode != null && Constants.serverErrorCodes.monthly_limit_exceeded.name().equals(error.errorCode)) {
                    showError(mErrorText, getString(R.string.text_monthly_limit_exceeded_error), 4000);
                } else {
                    showError(mErrorText, getString(R.string.something_went_wrong), 4000);
                }
            } else {
                showError(mErrorText, getString(R.string.something_went_wrong), 4000);
            }
        } else if(response.which == 686) {
            mKycDetailFetched = true;
            if(mBalanceFetched) {
                hideProgressDialog();
            }
        }
        else if (response.which == 697) {
            // Uses the server's message when one is present, and otherwise the generic error.
            String message = null;
            if (response.data instanceof ErrorResponse) {
                ErrorResponse errorResponse = (ErrorResponse) response.data;
                message = errorResponse.message;
            }
            if (TextUtils.isEmpty(message))
                message = getString(R.string.something_went_wrong);
            hideProgressDialog();
            showError(mErrorText, message, 4000);
        } else if(response.which == 699) {
            // Message priority is the ErrorResponse message, then response.message, then the
            // generic failure text. A failed sticky event is posted in every case.
            String message = null;
            if (response.data instanceof ErrorResponse) {
                ErrorResponse errorResponse = (ErrorResponse) response.data;
                message = errorResponse.message;
            } else if(!TextUtils.isEmpty(response.message)) {
                message = response.message;
            }
            if (TextUtils.isEmpty(message))
                message = getString(R.string.text_recharge_fail);
            hideProgressDialog();
            mOMSessionInfo.tagEvent("Juspay Recharge Failed");
            EventBus.getDefault().postSticky(new AddMoneyEvent("failed", message, getValueFromArgument("transaction_id")
                    , null, mAmountEntered));
        }
    }

    @Override
    public void onDestroyView() {
        // Pending requests carrying this fragment's TAG are cancelled before the view goes away.
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        if(getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        super.onDestroyView();
    }

    private boolean mBalanceFetched;
    private boolean mKycDetailFetched;

    /**
     * With a cached KYC detail and no earlier check, runs the launch blocker first and returns if
     * it blocks. Otherwise it shows progress and requests the balance and config. User config is
     * requested only when no KYC detail is cached; with a cached one, mKycDetailFetched is set
     * true at once so the balance reply alone completes startup.
     */
    public void getBalance() {
        boolean isBlocked = false;
        KYCDetail details = mOMSessionInfo.getKycDetail();
        if(details != null) {
            if(!mKycShown) {
                mKycShown = true;
                isBlocked = blocker.isBlocked("add_money", "screen_launch");
            }
        }
        if(isBlocked) return;
        showProgressDialog();
        mBalanceFetched = false;
        OlaClientHelper.getBalance(mOlaClient, getContext(), this,
                new VolleyTag(OlaMoneyActivity.TAG, TAG, null));
        mOlaClient.getConfig(this, new VolleyTag(OlaMoneyActivity.TAG, TAG, null));
        if(details == null) {
            mKycDetailFetched = false;
            OlaClientHelper.getUserConfig(mOlaClient, getContext(), this, new VolleyTag(OlaMoneyActivity.TAG, TAG, null));
        }  else {
            mKycDetailFetched = true;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code, and super is called afterwards for every code.
        switch(requestCode) {
            case PROMO_REQ_CODE:{
                blocker.onPromoResult(getContext());
                break;
            }
            case UPI_REQUEST_ID: {
                // UPI polling and saved-card results go to the helper that processRepeatClick
                // created.
                mRepeatPaymentHelper.onActivityResult(3, resultCode, data);
                break;
            }
            case REQUEST_JUSPAY_SAVED_CARD_CODE: {
                mRepeatPaymentHelper.onActivityResult(2, resultCode, data);
                break;
            }
            case 198 : {
                // Result routed back from RechargePayUActivity. A "result" PaymentIntentData is
                // reported through the adapter's onPaymentDone, with mAmountEntered as the amount.
                if(data != null) {
                    PaymentIntentData paymentData = data.getParcelableExtra("result");
                    if (paymentData != null) {
                        mRepeatPaymentInterface.onPaymentDone(paymentData, true, mAmountEntered);
                    }
                }
                break;
            }
            case 303: {
                blocker.onResult(getContext());
                break;
            }
            case DISCOVERABLE_COUPONS_ID : {
                // When a code is selected, this records the amount it applies to, so editing the
                // amount later drops it, and shows any message from the coupon screen. When
                // cleared, it resets to no promo and restores the prompt and the Apply now button.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if(data.getBooleanExtra("promo_code_selected", false)) {
                            mAmountAppliedForPromo = getAmount(mAmountEditText.getText().toString());
                            mSelectedPromoCode = data.getStringExtra("selected_code");
                            mPromoText.setText(R.string.promo_code_applied);
                            mPromoApplyButton.setText(R.string.change);
                            mPromoApplyButton.setContentDescription(getString(R.string.change_code_cd));
                            if(!TextUtils.isEmpty(data.getStringExtra("message"))) {
                                mAmountEditText.clearFocus();
                                // Utils.showError is called directly, and the background is then
                                // set green instead of the red that showError sets.
                                Utils.showError(mErrorText, data.getStringExtra("message"),
                                        4000L);
                                mErrorText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.container_green));
                                Utils.requestFocus(mErrorText);
                            }
                        }
                        else {
                            mAmountAppliedForPromo = -1;
                            mSelectedPromoCode = "";
                            if(!TextUtils.isEmpty(data.getStringExtra("message"))) {
                                mAmountEditText.clearFocus();
                                showError(mErrorText, data.getStringExtra("message"),
                                        4000L);
                                Utils.requestFocus(mErrorText);
                            }
                            if(mPromoText != null) {
                                if(mPromoCodes != null && mPromoCodes.size() > 0) {
                                    mPromoText.setText(getString(R.string.promo_code_available, mPromoCodes.size()));
                                } else {
                                    mPromoText.setText(R.string.got_recharge_promo_code);
                                }
                            }
                            if(mPromoApplyButton != null) {
                                mPromoApplyButton.setText(R.string.apply_now);
                                mPromoApplyButton.setContentDescription(getString(R.string.apply_now_cd));
                            }
                        }
                    }
                }

                break;
            }
            case 304: {
                boolean isSuccess = false;
                // Reads RazorPay_Result when present. Progress is hidden either way, and on
                // success the status is queried with the session's postpaid transaction id.
                if(data != null && data.hasExtra("RazorPay_Result")) {
                    isSuccess = data.getBooleanExtra("RazorPay_Result", false);
                    Toast.makeText(requireActivity(), isSuccess + ": Result", Toast.LENGTH_SHORT);
                }
                hideProgressDialog();
                if(isSuccess) {
                    onRazorPayResult(OMSessionInfo.getInstance().getTransactionIdForPostpaid());
                }


                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the rupee prefix and parses the remainder as an int. Empty, non-numeric or
     * out-of-range text yields 0; for example "₹1500" gives 1500 and "₹" gives 0.
     */
    private int getAmount(String s) {
        int amount = 0;
        String promoCode = s.replace(mRupeeSymbol, "");
        try {
            amount = TextUtils.isEmpty(promoCode) ? 0 : Integer.parseInt(promoCode);
        } catch (NumberFormatException e) {
        }
        return amount;
    }

    private void showError(TextView errorText, String message, long delay) {
        // Red is set on every call because the promo-result path can leave the shared error view
        // green.
        errorText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ola_red_dark));
        Utils.showError(errorText, message, delay);
    }

    /**
     * Renders only the first promotion tile from the session into mPromoContainer. The container
     * is cleared first so repeated calls do not stack tiles, and with no tiles it is simply
     * emptied.
     */
    private void setKycDetails(final PromoTile promoTile) {
        List<PromoTile> promotionTiles = mOMSessionInfo.getPromotionTiles();
        if(promotionTiles != null && promotionTiles.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            mPromoContainer.removeAllViews();
            PromoTile tile = promotionTiles.get(0);
            View tileView = inflater.inflate(R.layout.layout_kyc_onboarding, mPromoContainer, false);
            mPromoContainer.addView(tileView);
            // On a tap, a self-serve URL takes priority: it opens the KYC web view, adding
            // publishPostpaidState=true to the tile's attr (creating it if null). Otherwise a deep
            // link goes through OlaMoneyScreenHandler. Otherwise an external URL opens only if
            // some activity resolves it. The first two report back under PROMO_REQ_CODE.
            tileView.findViewById(R.id.kyc_interactive_layout).setOnClickListener(view -> {
                HashMap<String, String> analyticsMap = new HashMap<>();
                analyticsMap.put("promoType", tile.promoType);
                analyticsMap.put("source", "add_money");
                mOMSessionInfo.tagEvent("Tile Clicked", analyticsMap);
                if(!TextUtils.isEmpty(tile.selfServeUrl)) {
                    if(tile.attr == null) {
                        tile.attr = new HashMap<>();
                    }
                    tile.attr.put("publishPostpaidState", String.valueOf(true));
                    Utils.startKYCWebViewActivity(getActivity(), this, tile.selfServeUrl,
                            Utils.addSessionId(tile.attr, UUID.randomUUID().toString()), PROMO_REQ_CODE);
                } else if(!TextUtils.isEmpty(tile.deepLinkUrl)) {
                    OlaMoneyScreenHandler handler = new OlaMoneyScreenHandler(getContext());
                    handler.handleDeeplink(Uri.parse(tile.deepLinkUrl),
                            null, this, PROMO_REQ_CODE);
                } else if(!TextUtils.isEmpty(tile.externalUrl)) {
                    Uri uri =  Uri.parse(tile.externalUrl);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    if (launchBrowser.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(launchBrowser);
                    }
                }
            });
            bindTileData(tileView, tile);
            // "Tile Shown" is tagged on every render, including the re-render after each blocker
            // result.
            HashMap<String, String> analyticsMap = new HashMap<>();
            analyticsMap.put("promoType", tile.promoType);
            analyticsMap.put("source", "add_money");
            mOMSessionInfo.tagEvent("Tile Shown", analyticsMap);
        } else {
            mPromoContainer.removeAllViews();
        }

    }

    private void bindTileData(View tileView, final PromoTile promoTile) {
        ((TextView)tileView.findViewById(R.id.kyc_block_title)).setText(promoTile.header);
        ((TextView)tileView.findViewById(R.id.kyc_block_message)).setText(promoTile.text);
        ((TextView)tileView.findViewById(R.id.kyc_action)).setText(promoTile.actionText);
        // The icon URL is built as iconUrl, then the screen-density string, then "/index.png".
        String url = promoTile.iconUrl + Utils.getScreenDensityString(getContext());
        url += "/index.png";
        Glide.with(getContext()).load(url).into((ImageView)tileView.findViewById(R.id.kyc_block_icon));
    }
    
    /**
     * Adapter through which RepeatPaymentHelper and the 198 result path drive this fragment's
     * progress, errors, launches, stored arguments and result events.
     */
    private RepeatPaymentHelper.RepeatPaymentInterface mRepeatPaymentInterface = new RepeatPaymentHelper.RepeatPaymentInterface() {
        @Override
        public void showProgressDialog() {
            AddMoneyFragment.this.showProgressDialog();
        }

        @Override
        public void dismissProgressDialog() {
            AddMoneyFragment.this.hideProgressDialog();
        }

        @Override
        public boolean isFragmentAdded() {
            return AddMoneyFragment.this.isAdded();
        }

        @Override
        public Activity getAttachedActivity() {
            return AddMoneyFragment.this.getActivity();
        }

        @Override
        public void showError(String errorString) {
            // Unlike the fragment's own showError, this leaves the error view's background colour
            // as it was.
            Utils.showError(mErrorText, errorString, 4000L);
        }

        @Override
        public void gotoPendingScreen(String transactionId, long pollingDuration, long pollingInterval) {
            if(getActivity() != null) {
                Intent intent = new Intent(getContext(), UPIActivity.class);
                intent.putExtra("landing_page", "poll");
                intent.putExtra("transaction_id", transactionId);
                intent.putExtra("polling_duration", pollingDuration);
                intent.putExtra("polling_interval", pollingInterval);
                startActivityForResult(intent, UPI_REQUEST_ID);
            }
        }

        @Override
        public VolleyTag getVolleyTagForAPI() {
            return new VolleyTag(OlaMoneyActivity.TAG, TAG, null);
        }

        @Override
        public void tagRecentClicked(String mode) {
            Map<String, String> keys = new HashMap<>();
            keys.put("recent add money attribute", mode);
            mOMSessionInfo.tagEvent("payu add money recent clicked", keys);
        }

        @Override
        public void launchSavedCardForPayuPayment(Intent intent) {
            if(getActivity() != null) {
                if(intent.getComponent() == null) {
                    intent.setComponent(new ComponentName(getActivity(), RechargePayUActivity.class));
                }
                getActivity().startActivityForResult(intent, 199);
            }
        }

        @Override
        public void launchJuspay(HashMap<String, String> result) {
            if (requireActivity() instanceof OlaMoneyActivity) {
                mJuspayViewModel.startJuspayPayment(result, true, true);
            }
        }

        @Override
        public void launchSavedCardForCVV(Intent intent) {
            if(getActivity() != null) {
                if (intent.getComponent() == null) {
                    intent.setComponent(new ComponentName(getActivity(), RechargePayUActivity.class));
                }
                startActivityForResult(intent, REQUEST_JUSPAY_SAVED_CARD_CODE);
            }
        }

        @Override
        public void putValueInArgument(String key, String value) {
            AddMoneyFragment.this.putValueInArgument(key, value);
        }

        @Override
        public String getValueFromArgument(String key) {
            return AddMoneyFragment.this.getValueFromArgument(key);
        }

        @Override
        public void onPaymentDone(PaymentIntentData paymentData, boolean isRepeat, double amount) {
            if(!isAdded()) return;
            String message;
            String status = paymentData.status;
            if(!TextUtils.isEmpty(paymentData.message)) {
                message = paymentData.message;
            } else if("success".equals(status)) {
                message = getString(R.string.text_recharge_success, String.valueOf((int) amount));
            } else if("pending".equals(status)) {
                message = getString(R.string.text_recharge_pending);
            } else {
                message = getString(R.string.text_recharge_fail);
            }
            EventBus.getDefault().postSticky(new AddMoneyEvent(paymentData.status, message, paymentData.transactionId, paymentData.nextAction, amount));
        }

    };

    /**
     * Stores transaction_id for the later status query and event. Clearing the helper makes
     * onJuspayResult treat the outcome as a fresh add-money rather than a repeat.
     */
    private void handleJuspayBill(HashMap<String, String> result) {
        putValueInArgument("transaction_id", result.get("transaction_id"));
        mRepeatPaymentHelper = null;
        if (requireActivity() instanceof OlaMoneyActivity) {
            mJuspayViewModel.startJuspayPayment(result, true, true);
        }
    }

    private void setUpViewModel() {

    }

    /**
     * Creates the arguments bundle on demand so it can also hold values such as transaction_id.
     */
    private void putValueInArgument(String key, String value) {
        if(getArguments() == null) {
            setArguments(new Bundle());
        }

        if(getArguments() != null) {
            getArguments().putString(key, value);
        }
    }

    /**
     * Returns null when there are no arguments or the key is absent.
     */
    private String getValueFromArgument(String key) {
        if(getArguments() != null) {
            return getArguments().getString(key);
        }

        return null;
    }

    /**
     * Disables the amount inputs and the add button, relabels the button and sets mJuspayRunning.
     * The host is cast to BaseOMActivity without a check.
     */
    private void showProgressDialog() {
        if(getActivity() != null) {
            if(mParentAmountLayout != null) {
                disable(mParentAmountLayout, false);
            }

            ((BaseOMActivity) getActivity()).showProgressDialog();

            if(mAddMoneyButton != null) {
                mAddMoneyButton.setButtonText("Processing ...");
                mAddMoneyButton.setEnabled(false);
            }
            if(mToolbar != null) {
                mToolbar.setEnabled(false);
                mJuspayRunning = true;

            }
        }
    }

    /**
     * Reverses showProgressDialog and restores the add_money label.
     */
    private void hideProgressDialog() {
        if(getActivity() != null) {
            if(mParentAmountLayout != null) {
                disable(mParentAmountLayout, true);
            }

            ((BaseOMActivity) getActivity()).hideProgressDialog();

            if(mAddMoneyButton != null) {
                mAddMoneyButton.setButtonText(getResources().getString(R.string.add_money));
                mAddMoneyButton.setEnabled(true);
            }
            if(mToolbar != null) {
                mToolbar.setEnabled(true);
                mJuspayRunning = false;
            }
        }
    }

    /**
     * With no repeat helper, tags the raw result and asks the server for the status of the stored
     * transaction id; the reply arrives in onSuccess or onFailure. Otherwise the helper handles
     * the result.
     */
    public void onJuspayResult(JSONObject result) {
        if(mRepeatPaymentHelper == null) {
            EventTagger.tagJuspayResult("add_money", getValueFromArgument("transaction_id"),
                    result.toString());
            if (getActivity() != null) {
                if (mOlaClient == null)
                    mOlaClient = OlaClient.getInstance(getActivity());
                mOlaClient.getAddMoneyJuspayStatus(getValueFromArgument("transaction_id"),
                        AddMoneyFragment.this, new VolleyTag(OlaMoneyActivity.TAG, TAG, null));
            }
        } else {
            mRepeatPaymentHelper.onJuspayResult(result);
        }
    }

    /**
     * Same status query, keyed by the id passed in, with the fixed string "Success" as the tagged
     * result.
     */
    public void onRazorPayResult(String paymentID) {
            EventTagger.tagJuspayResult("add_money", paymentID,
                    "Success");
            if (getActivity() != null) {
                if (mOlaClient == null)
                    mOlaClient = OlaClient.getInstance(getActivity());
                mOlaClient.getAddMoneyJuspayStatus(paymentID, AddMoneyFragment.this,
                        new VolleyTag(OlaMoneyActivity.TAG, TAG, null));
            }
    }


    /**
     * Hides progress when the balance never arrived. If a fragment tagged JuspayServiceFragment is
     * present, relaunches OlaMoneyActivity with CLEAR_TOP and finishes this activity, using
     * finishAffinity when it is the task root. Otherwise it pops the back stack, or finishes when
     * the stack is empty.
     */
    public void onBackPressed() {
        if (!mBalanceFetched)
            hideProgressDialog();

        List<Fragment> fragmentList = getParentFragmentManager().getFragments();
        boolean isJuspayFlow = false;
        for (Fragment fragment : fragmentList) {
            if (fragment.getTag() != null && fragment.getTag().equals("JuspayServiceFragment")) {
                isJuspayFlow = true;
                break;
            }
        }

        if ((isJuspayFlow)) {
            Log.d("Olamoney_get", "Back isJuspayFlow = " );
            Intent intent = new Intent(requireActivity(), OlaMoneyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if (requireActivity().isTaskRoot()) {
                requireActivity().finishAffinity();
            } else {
                requireActivity().finish();
            }


        } else if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            Log.d("Olamoney_get", "Back stack count = " + getParentFragmentManager().getBackStackEntryCount());
            Log.d("Olamoney_get", fragmentList.toString());
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }

    }

    @Override
    protected void onPostAuth() {
        // Posted through the toolbar so it runs later on the main thread. Only when the fragment
        // is visible does it fetch the balance and post a non-sticky InitJuspayEvent.
        mToolbar.post(() -> {
                    if (isVisible()) {
                        getBalance();
                        EventBus.getDefault().post(new InitJuspayEvent());
                    }
                }
        );
    }

    /**
     * Applies a positive "amount" argument once: the key is removed so later calls return false.
     * The amount is written truncated through rs_format (250.9 becomes 250), and the add button is
     * clicked when skip_add_money is true. Returns whether an amount was applied.
     */
    private boolean handleAutoAddMoney() {
        if(getArguments() != null) {
            Bundle arguments = getArguments();
            double amount = arguments.getDouble("amount", -1);
            boolean skipOkay = arguments.getBoolean("skip_add_money", false);
            if(amount > 0) {
                getArguments().remove("amount");
                mAmountEditText.setText(getString(R.string.rs_format, String.valueOf((int)amount)));
                if(skipOkay) {
                    mAddMoneyButton.clickButton();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * The flag enables when true and disables when false. Only the three quick buttons and the
     * amount field are toggled.
     */
    private void disable(LinearLayout mParentAmountLayout, boolean enable) {
        mQuickAmount1.setEnabled(enable);
        mQuickAmount2.setEnabled(enable);
        mQuickAmount3.setEnabled(enable);
        mAmountEditText.setEnabled(enable);

    }

    @Override
    public void onRazorPayPaymentSuccess(String razorpayPaymentID) {
        hideProgressDialog();
        // Progress is hidden, and the status is queried with the session's postpaid transaction id
        // rather than the payment id passed in.
        onRazorPayResult(OMSessionInfo.getInstance().getTransactionIdForPostpaid());
    }

    @Override
    public void onRazorPayPaymentError(int errorCode, String errorDescription) {
        // Shows a fixed payment_error message; the error code and description are not displayed.
        hideProgressDialog();
        if (mErrorText != null)
            showError(mErrorText, getString(R.string.payment_error), 4000L);
    }
}
