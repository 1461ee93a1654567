/*
 * Shows one saved card in a large card layout, checks the CVV typed for it and then starts a
 * payment with that card. The card and amount come from the arguments. When the screen is opened
 * from recents and the gateway is neither JusPay nor RazorPay, onCreate requests a bill. The
 * shared callback then chains the bill (115) into a saved-card fetch (106), which swaps in the
 * card whose token matches. On the keyboard's Done action, JusPay and RazorPay get the CVV back as
 * the activity result; any other gateway pays through the listener or processSavedCard, and PayU's
 * outcome returns through onPayUResponse and the status reply (693).
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PayuStatusResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PayuSavedCardFragment extends Fragment {
    public static final String TAG = "PayuSavedCardFragment";

    /**
     * Result code handed to the activity when the user presses OK on any error dialog shown by
     * showErrorDialog, not only on a monthly-limit error.
     */
    private static final int RESULT_MONTHLY_LIMIT = 667;

    private Card mCardData;
    /**
     * Bill from the 115 reply. When it is set, processSavedCard pays against it and onPayUResponse
     * takes its transaction id; when it is null, a saved-card payment falls back to loadMoney.
     */
    private GetBillResponse mAddMoneyBill;

    private RelativeLayout mCardRootView;

    /**
     * Read from the "from_recent" argument. Together with the gateway check in onCreate, it
     * decides whether this screen fetches its own bill and card list.
     */
    private boolean mIsFromRecents;

    /**
     * Token from the arguments; the 106 reply uses it to pick the card to show out of the fetched
     * list.
     */
    private String mCardToken;
    private String mPromoCode;
    private double mRechargeAmount;
    /**
     * Payment gateway name from the "pg" argument. "JusPay" is compared case-sensitively, while
     * "RazorPay" is compared ignoring case.
     */
    private String mPg;

    private TextView cardNumber;
    private TextView cardName;
    private TextView cardExpiryDate;
    private ImageView cardLogo;
    private TextView cardExpiryLabel;
    private EditText inputCVVNumber;
    private ImageButton closeBtn;

    private OlaClient mOlaClient;
    private AlertDialog mAlertDialog;

    private ProgressDialog mProgressDialog;
    /**
     * Set on both success and failure of the 106 call, so a later 115 success hides the loader
     * instead of fetching the card list a second time.
     */
    private boolean mWasSavedCardFetched;


    /**
     * Receives the card once its CVV is valid. When it is null, this fragment pays through its own
     * processSavedCard.
     */
    private SavedCardFragmentInterface mListener;

    /**
     * The amount and the card (as JSON) go into the arguments Bundle, and a listener that is a
     * fragment becomes the target fragment, so a fragment the framework re-creates reads both back
     * in onCreate.
     */
    public static PayuSavedCardFragment getInstance(Card cardData, double amount, SavedCardFragmentInterface listener) {
        PayuSavedCardFragment payuSavedCardFragment = new PayuSavedCardFragment();
        Bundle args = new Bundle();
        payuSavedCardFragment.mCardData = cardData;
        payuSavedCardFragment.mListener = listener;
        if (listener instanceof Fragment) {
            payuSavedCardFragment.setTargetFragment((Fragment) listener, 0);
        }
        args.putDouble("amount", amount);
        args.putString("card", new Gson().toJson(cardData));
        payuSavedCardFragment.setArguments(args);
        return payuSavedCardFragment;
    }

    /**
     * Implemented by the host that performs the payment for a card whose cvv field has already
     * been filled in.
     */
    public interface SavedCardFragmentInterface {
        public void processSavedCard(Card cardData);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard is raised here, before the view exists; onCreateView then gives the CVV
        // field focus.
        Utils.showKeyboard(getContext());
        mOlaClient = OlaClient.getInstance(getActivity());
        // Built here because every later showProgressDialog or hideProgressDialog call
        // dereferences it, so neither can run before onCreate.
        mProgressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);
        Bundle argumentsData = getArguments();
        // A fragment built without arguments keeps the defaults: not from recents, amount 0 and a
        // null gateway.
        if (null != argumentsData && argumentsData.size() > 0) {
            mIsFromRecents = argumentsData.getBoolean("from_recent");
            mCardToken = argumentsData.getString("cardToken");
            mRechargeAmount = argumentsData.getDouble("amount");
            mPg = argumentsData.getString("pg");
            // The card set directly by getInstance is lost when the framework re-creates the
            // fragment, so it is rebuilt from its JSON copy.
            if (null == mCardData) {
                mCardData = new Gson().fromJson(argumentsData.getString("card"), Card.class);
            }
            if (null == mListener && getTargetFragment() instanceof SavedCardFragmentInterface) {
                mListener = (SavedCardFragmentInterface) getTargetFragment();
            }
        }
        // Only a recents launch on a non-JusPay/RazorPay gateway loads a bill first. Its 115 reply
        // then triggers the card-list fetch, and the loader stays up across both calls.
        if (!("JusPay".equals(mPg) || "RazorPay".equalsIgnoreCase(mPg)) && null == mAddMoneyBill && mIsFromRecents) {
            mOlaClient.getBill(mRechargeAmount, mPromoCode, mOlaMoneyCallback, new VolleyTag(RechargePayUActivity.TAG,
                    TAG, null));
            showProgressDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View savedCardView = inflater.inflate(R.layout.view_saved_card_large, container, false);
        initView(savedCardView);
        setUpCardData();
        setupListeners();
        // Posting defers the focus request until the view is attached, so the just-raised keyboard
        // types into the CVV field.
        inputCVVNumber.post(new Runnable() {
            @Override
            public void run() {
                inputCVVNumber.requestFocus();
            }
        });
        return savedCardView;
    }

    private void setCardLogo() {
        // A null brand maps to the empty string so that the switch on a String does not throw.
        // Brands other than the four listed fall back to the card type derived from the BIN.
        switch (mCardData.cardBrand == null ? "" : mCardData.cardBrand) {
            case "VISA":
                cardLogo.setImageResource(R.drawable.icon_visa_card);
                break;
            case "MASTERCARD":
                cardLogo.setImageResource(R.drawable.icon_master_card);
                break;
            case "MAESTRO":
                cardLogo.setImageResource(R.drawable.icon_maestro_card);
                break;
            case "AMEX":
                cardLogo.setImageResource(R.drawable.icon_amex_card);
                break;
            default:
                setImageByBin(mCardData.cardBin);
                break;
        }
    }

    private void setImageByBin(String cardBin) {
        Card.CardType cardType = Card.getCardType(cardBin);
        // Card types not listed here, such as DINR or JCB, leave the logo as the layout set it.
        switch (cardType) {
            case VISA:
                cardLogo.setImageResource(R.drawable.icon_visa_card);
                break;
            case MAES:
                cardLogo.setImageResource(R.drawable.icon_maestro_card);
                break;
            case MAST:
                cardLogo.setImageResource(R.drawable.icon_master_card);
                break;
            case AMEX:
                cardLogo.setImageResource(R.drawable.icon_amex_card);
                break;
            case RUPAY:
                cardLogo.setImageResource(R.drawable.icon_rupay_card);
                break;
        }
    }

    private void initView(View view) {
        cardExpiryDate = (TextView) view.findViewById(R.id.txt_card_expiry_date);
        cardName = (TextView) view.findViewById(R.id.txt_card_name);
        cardNumber = (TextView) view.findViewById(R.id.txt_card_number);
        cardLogo = (ImageView) view.findViewById(R.id.img_card_logo);
        cardExpiryLabel = (TextView) view.findViewById(R.id.txt_card_expiry_label);
        inputCVVNumber = (EditText) view.findViewById(R.id.input_saved_card_cvv);
        closeBtn = (ImageButton) view.findViewById(R.id.img_btn_close);
        mCardRootView = (RelativeLayout) view.findViewById(R.id.rl_card);
        inputCVVNumber.addTextChangedListener(mTextWatcher);
    }

    /**
     * Sets up views with card data
     */
    private void setUpCardData() {
        if (null != mCardData) {
            // Only the last two characters of the year are shown. For example, month "07" and year
            // "2027" give "07/27".
            String expiryDate = mCardData.expiryMonth + "/" + mCardData.expiryYear.substring(mCardData.expiryYear.length() - 2);
            cardExpiryDate.setText(expiryDate);
            // When the BIN is in the bank lookup, the label is brand, then bank name, then the
            // bank suffix string. Otherwise the stored brand is used, or the BIN-derived type when
            // the brand is empty or "UNKNOWN".
            String[] bankDetails = Card.bankLookup.get(mCardData.cardBin);
            if (null != bankDetails) {
                String brandText = mCardData.cardBrand != null ? mCardData.cardBrand.toUpperCase()
                        : Card.getCardType(mCardData.cardBin).toString().toUpperCase();
                cardName.setText(brandText + " " + bankDetails[0] + " " + getResources().getString(R.string.text_bank_suffix));
            } else {
                if (TextUtils.isEmpty(mCardData.cardBrand) || mCardData.cardBrand.equalsIgnoreCase("UNKNOWN")) {
                    cardName.setText(Card.getCardType(mCardData.cardBin).toString().toUpperCase() + " " + getResources().getString(R.string.text_bank_suffix));
                } else {
                    cardName.setText(mCardData.cardBrand.toUpperCase() + " " + getResources().getString(R.string.text_bank_suffix));
                }

            }
            cardNumber.setText(formatCardNumber(mCardData.cardBin, mCardData.cardNo));
            setCardLogo();
            addCardContentForAccessibility(mCardData.cardNo);
        }
    }

    private void addCardContentForAccessibility(final String cardNo) {
        int startIndex = 0;
        // Only the last four characters are announced; a number of four characters or fewer is
        // announced whole. For example, a 16-digit number starts at index 12.
        if (cardNo.length() > 4) {
            startIndex = cardNo.length() - 4;
        }
        mCardRootView.setContentDescription(String.format(getString(R.string.card_ending_in_xxx_cd),
                cardNo.substring(startIndex)));
    }

    /**
     * Sets up views with click handlers
     */
    private void setupListeners() {

        inputCVVNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action validates and pays. Returning false leaves the event
                // unconsumed in every branch, so the editor's default handling still runs.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    if (null != mCardData) {
                        boolean validCVV = false;
                        if (null != inputCVVNumber.getText() && !inputCVVNumber.getText().toString().isEmpty()) {
                            String cvv = inputCVVNumber.getText().toString();
                            Card.CardType cardType = Card.getCardType(mCardData.cardBin);
                            // The CVV rule checks the BIN-derived type. SMAE accepts any non-empty
                            // CVV, AMEX needs exactly four digits, and every other type needs
                            // exactly three. For example, "1234" passes for AMEX but fails for
                            // VISA.
                            if ((cardType.equals(Card.CardType.SMAE) || (cardType.equals(Card.CardType.AMEX) && cvv.length() == 4)
                                    || (!(cardType.equals(Card.CardType.AMEX)) && cvv.length() == 3))) {
                                Toast.makeText(getActivity(), "Processing Payment", Toast.LENGTH_SHORT).show();
                                mCardData.cvv = inputCVVNumber.getText().toString();
                                validCVV = true;

                                Map<String, String> map = new HashMap<>();
                                // The analytics mode value tells the JusPay/RazorPay route apart
                                // from the regular saved-card route.
                                if ("JusPay".equals(mPg) || "RazorPay".equalsIgnoreCase(mPg)) {
                                    map.put("mode", "Saved Card Juspay");
                                } else {
                                    map.put("mode", "saved card");
                                }

                                OMSessionInfo.getInstance().tagEvent("payment mode", map);

                                // For these gateways no payment call is made here: the CVV goes
                                // back to the calling activity as the "cvv" extra with RESULT_OK,
                                // and the activity finishes.
                                if ("JusPay".equals(mPg) || "RazorPay".equalsIgnoreCase(mPg)) {
                                    if (getActivity() != null) {
                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("cvv", cvv);
                                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                                        getActivity().finish();
                                    }
                                } else {
                                    if (mListener != null) {
                                        mListener.processSavedCard(mCardData);
                                    } else {
                                        processSavedCard(mCardData);
                                    }
                                }

                            }
                        }
                        // Reached for an empty CVV or a length that breaks the rule above. Focus
                        // returns to the field so the user can retype.
                        if (!validCVV) {
                            inputCVVNumber.requestFocus();
                            Toast.makeText(getActivity(), "Please enter a valid cvv", Toast.LENGTH_LONG).show();

                        }
                    }
                    return false;
                }

                return false;
            }
        });


        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard raised in onCreate is hidden before the activity handles the back
                // press.
                Utils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

    }


    /**
     * Formats card number for display in groups of four separated by spaces, or for Amex in 4-6-5 format
     */
    private String formatCardNumber(String bin, String cardNumber) {
        Card.CardType cardType = Card.getCardType(bin);
        StringBuilder formattedNumberBuilder = new StringBuilder();
        switch (cardType) {
            case VISA:
            case MAES:
            case MAST:
            case DINR:
            case JCB:
            case LASER:
            case SMAE:
            case DEFAULT:
            case RUPAY:
                // Two spaces are added after every fourth digit. For example, "4111111111111111"
                // becomes "4111  1111  1111  1111" followed by the trimmed tail.
                for (int i = 1; i <= cardNumber.length(); i++) {
                    formattedNumberBuilder.append(cardNumber.charAt(i - 1));
                    if (i % 4 == 0) {
                        formattedNumberBuilder.append("  ");
                    }
                }
                if (formattedNumberBuilder.length() > 0 && formattedNumberBuilder.charAt(formattedNumberBuilder.length() - 1) == ' ') {
                    formattedNumberBuilder.deleteCharAt(formattedNumberBuilder.length() - 1);
                }
                break;
            case AMEX:
                for (int i = 1; i <= cardNumber.length(); i++) {
                    formattedNumberBuilder.append(cardNumber.charAt(i - 1));
                    // For a 15-digit AMEX number, the breaks fall after positions 4 and 10 (length
                    // minus 5), giving groups of 4, 6 and 5.
                    if (i == 4 || i == cardNumber.length() - 5) {
                        formattedNumberBuilder.append("  ");
                    }
                }
                if (formattedNumberBuilder.length() > 0 && formattedNumberBuilder.charAt(formattedNumberBuilder.length() - 1) == ' ') {
                    formattedNumberBuilder.deleteCharAt(formattedNumberBuilder.length() - 1);
                }
                break;

        }
        return formattedNumberBuilder.toString();
    }

    /**
     * Does payment using provided card details
     */

    public void processSavedCard(Card savedCard) {
        // The isAdded guard lets a listener call this safely after the fragment has left its
        // activity; in that case nothing happens.
        if (isAdded()) {
            // With a bill, the payment is made against that bill. Without one, loadMoney starts a
            // plain saved-card load for the stored amount. Both routes report back to
            // mOlaMoneyCallback.
            if (null != mAddMoneyBill) {
                showProgressDialog();
                mOlaClient.loadSavedCardMoney(savedCard, mAddMoneyBill, mPromoCode, mRechargeAmount, getActivity(), mOlaMoneyCallback);
                return;
            }
            showProgressDialog();
            mOlaClient.loadMoney(savedCard, mRechargeAmount, null, mPromoCode, "saved card", getActivity(), mOlaMoneyCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));

        }
    }

    /**
     * Drops the last character once a Visa or MasterCard CVV grows beyond three digits
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Length is capped only for VISA and MAST. Other types are limited only by the Done
            // check, so AMEX can hold its four digits.
            if (null != mCardData && null != mCardData.cardBin && !(s.toString().isEmpty())) {
                Card.CardType cardType = Card.getCardType(mCardData.cardBin);
                switch (cardType) {
                    case VISA:
                    case MAST:
                        if (s.toString().length() > 3) {
                            String currentText = s.toString().substring(0, s.length() - 1);
                            // The listener is detached while the text is rewritten, because
                            // setText would otherwise call afterTextChanged again on itself. The
                            // cursor is then moved to the end of the trimmed text.
                            inputCVVNumber.removeTextChangedListener(this);
                            inputCVVNumber.setText(currentText);
                            inputCVVNumber.setSelection(inputCVVNumber.getText().length());
                            inputCVVNumber.addTextChangedListener(this);

                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Requires onCreate to have set the client and the fragment to be attached; otherwise the call
     * is skipped silently. The result arrives as a 106 reply.
     */
    public void getSavedCards(GetBillResponse getBillResponse) {
        if ((null != mOlaClient) && (null != getActivity())) {
            mOlaClient.loadSavedCards(getActivity(), getBillResponse, mOlaMoneyCallback);
        }
    }


    /**
     * Every failure path here ends the same way: pressing OK finishes the activity with result
     * 667. Touching outside the dialog does not dismiss it.
     */
    private void showErrorDialog(String header, String message) {
        LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogLayout = inflater.inflate(R.layout.om_view_dialog_ok_button, null, false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setView(alertDialogLayout);
        mAlertDialog = alertDialogBuilder.create();
        TextView textViewItemHeader = (TextView) alertDialogLayout.findViewById(R.id.item_header);
        TextView textViewItemMessage = (TextView) alertDialogLayout.findViewById(R.id.item_message);
        textViewItemHeader.setText(header);
        textViewItemMessage.setText(message);
        View okButton = alertDialogLayout.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                getActivity().setResult(RESULT_MONTHLY_LIMIT);
                getActivity().finish();
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    /**
     * One callback serves the bill, saved-card and payment calls. Only 106, 115 and 693 are
     * handled here; any other response is ignored.
     */
    private OlaMoneyCallback mOlaMoneyCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            // Replies that arrive after the fragment has left its activity are dropped, because
            // the handlers below need its resources and views.
            if (!isAdded()) {
                return;
            }
            switch (response.which) {
                // saved cards fetched
                case 106: {
                    hideProgressDialog();
                    mWasSavedCardFetched = true;
                    // The loader is hidden first. A payload that is not a list leaves the screen
                    // as it is, with no dialog; a list without the token shows the error dialog.
                    if (null != response.data && response.data instanceof ArrayList) {
                        ArrayList<Card> cards = (ArrayList<Card>) response.data;
                        boolean isValidCard = false;
                        for (Card card : cards) {
                            // Each card whose token matches refreshes the views; if several match,
                            // the last one wins.
                            if (card.cardToken.equals(mCardToken)) {
                                mCardData = card;
                                setUpCardData();
                                isValidCard = true;
                            }
                        }
                        if (!isValidCard) {
                            showErrorDialog(getResources().getString(R.string.sorry_header), getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
                break;
                // bill fetched
                case 115: {
                    if (response.data instanceof GetBillResponse) {
                        mAddMoneyBill = (GetBillResponse) response.data;

                        // The first bill triggers the card-list fetch with the loader kept up. If
                        // the list was already fetched or failed, the loader just closes.
                        if (!mWasSavedCardFetched) {
                            showProgressDialog();
                            getSavedCards(mAddMoneyBill);
                        } else {
                            hideProgressDialog();
                        }
                    } else {
                        showErrorDialog(getResources().getString(R.string.sorry_header), getResources().getString(R.string.something_went_wrong));
                    }
                }
                break;
                case 693: { // PayU payment status
                    hideProgressDialog();
                    // The transaction id comes from the stored bill, so this reply relies on a 115
                    // success having set mAddMoneyBill; onPayUResponse asks for the status only
                    // when it has.
                    PayuRechargeFragment.finishWithPayuStatus(getActivity(), (PayuStatusResponse) response.data,
                            String.valueOf(mRechargeAmount), mAddMoneyBill.transactionId);
                }
                break;
            }

        }

        @Override
        public void onFailure(OlaResponse response) {
            if (!isAdded()) {
                return;
            }
            // The loader closes on every failure, including request codes not handled below.
            hideProgressDialog();
            switch (response.which) {
                case 115: {
                    String errorMessage;
                    if (response.data != null) {
                        ErrorResponse errorResponse = (ErrorResponse) response.data;
                        errorMessage = errorResponse.message;
                        try {
                            if (errorResponse.errorCode != null) {
                                // valueOf throws IllegalArgumentException for a code outside the
                                // enum, which the catch below treats as a generic error. For
                                // example, "monthly_limit_exceeded" with an empty message shows
                                // the monthly-limit text, while an unknown code with an empty
                                // message shows "something went wrong".
                                Constants.serverErrorCodes serverErrorCodes = Constants.serverErrorCodes.valueOf(errorResponse.errorCode);
                                if (serverErrorCodes.equals(Constants.serverErrorCodes.monthly_limit_exceeded)) {
                                    errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.text_monthly_limit_exceeded_error) : errorMessage;
                                } else {
                                    errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.something_went_wrong) : errorMessage;
                                }
                            } else {
                                errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.something_went_wrong) : errorMessage;
                            }
                        } catch (IllegalArgumentException e) {
                            errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.something_went_wrong) : errorMessage;
                        }
                    } else {
                        errorMessage = getString(R.string.something_went_wrong);
                    }
                    // A failure carrying status 637 is passed over with no dialog, so the activity
                    // is not finished by it.
                    if (response.status != 637) {
                        showErrorDialog(getResources().getString(R.string.sorry_header), errorMessage);
                    }
                }
                break;
                case 106: {
                    // The flag is set here too, so a later bill reply hides the loader instead of
                    // retrying the card fetch.
                    mWasSavedCardFetched = true;
                    showErrorDialog(getResources().getString(R.string.sorry_header), getResources().getString(R.string.something_went_wrong));
                }
                break;
                case 693: // PayU payment status
                    // A failed status check only shows a toast and leaves the screen open for
                    // another try.
                    Toast.makeText(getActivity(), R.string.text_recharge_fail, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * PayU's answer when this screen stands alone (a repeat from recents): the server's status of
     * the bill decides what the activity hands back; a payment not made leaves the screen open.
     */
    public void onPayUResponse(int resultCode) {
        // A payment that was not OK, or a missing bill, shows the failure toast without asking the
        // server.
        if (resultCode == Activity.RESULT_OK && mAddMoneyBill != null) {
            showProgressDialog();
            mOlaClient.getPayuStatus(mAddMoneyBill.transactionId, null, mOlaMoneyCallback,
                    new VolleyTag(RechargePayUActivity.TAG, TAG, null));
        } else {
            hideProgressDialog();
            Toast.makeText(getActivity(), R.string.text_recharge_fail, Toast.LENGTH_LONG).show();
        }
    }

    public void hideProgressDialog() {
        // Hide and show both check isShowing first, so calls from overlapping requests can repeat
        // without error.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        if (mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.show();
    }

    public double getRechargeAmount() {
        return mRechargeAmount;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both dialogs are handed over for closing when the view goes, so none outlives the layout
        // it belongs to. The alert dialog is still null if no error was ever shown.
        Utils.closeDialogs(new ArrayList<Dialog>(Arrays.asList(mAlertDialog, mProgressDialog)));
    }
}
