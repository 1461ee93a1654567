/*
 * Runs a two-step setup screen for automatic wallet recharge. First the user commits a target
 * balance above a threshold, then picks an eligible saved credit card and activates. On creation
 * the fragment requests a bill for the load amount; once that bill arrives it asks for saved
 * cards, unless a card list was already restored from the arguments, and both replies return
 * through onSuccess and onFailure on this same object. The toggle methods switch the target and
 * card sections between an editing state and a collapsed state, and onClick moves between them.
 * Before handing off to the add-card or CVV step through EventBus events, the chosen values are
 * written back into the arguments.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.ShowCVVEvent;
import com.lorvinor.olamoneyrest.core.events.SiAddCreditCardEvent;
import com.lorvinor.olamoneyrest.core.widgets.SiTargetAmountView;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, amount listener and network callback, so onClick,
 * onAmountChanged, onSuccess and onFailure all read and write the same fields below.
 */
public class AutoRechargeSetupFragment extends Fragment implements View.OnClickListener, SiTargetAmountView.TargetAmountInterface,
        OlaMoneyCallback {
    public static final String TAG = "AutoRechargeSetupFragment";

    /**
     * Result code that the error dialog's OK button sets on the activity just before finishing it.
     */
    private static final int RESULT_MONTHLY_LIMIT = 666;
    /**
     * Quick-pick amounts in whole currency units shown on the amount view's three buttons; onClick
     * multiplies them by 100 to compare them with the stored target, which is kept in hundredths.
     */
    private static final int AMOUNT_HINT_1 = 599;
    private static final int AMOUNT_HINT_2 = 999;
    private static final int AMOUNT_HINT_3 = 1999;
    //Strings used to represent card brands.
    public static final String CC_CARD_VISA = "VISA";
    public static final String CC_CARD_MASTERCARD = "MASTERCARD";
    /**
     * Card type a saved card must have in onSuccess, together with a Visa or Mastercard brand,
     * before it is listed.
     */
    public static final String CC_CARD_TYPE = "CC";

    private Toolbar toolbar;
    private TextView mErrorText;

    //Views for target amount.
    private View mTargetLayout;
    private TextView mTargetTitle;
    private TextView mTargetSubtitle;
    private View mTargetEditLayout;
    private SiTargetAmountView mTargetAmountEditView;

    //Views for Card Layout.
    private View mCardLayout;
    private TextView mCardTitle;
    private TextView mCardSubtitle;
    private ProgressBar mCardProgressBar;
    private View mNoCardLayout;
    private View mCardOptionLayout;
    private RadioGroup mCardRadioGroup;

    //Button which activate click.
    private View mButtonLayout;

    private OlaClient mOlaClient;
    /**
     * Null means saved cards have not loaded yet, so an open card section shows a progress bar; an
     * empty list means none qualified. Entry positions match the radio button positions in
     * mCardRadioGroup, which both the check listener and selectADefaultCard rely on.
     */
    private ArrayList<AutoRechargeActivity.CardDetail> mCardDetailList;

    // si params
    private long mThresholdAmount;
    /**
     * Committed target, set from mTempTargetAmount only after it passes the threshold check; zero
     * means no target has been chosen yet.
     */
    private long mTargetAmount;
    /**
     * Amount the bill is requested for; onCreate falls back to 10 when the argument is absent or
     * not positive.
     */
    private int mLoadAmount;
    private AutoRechargeActivity.CardDetail mSelectedSiCard;
    /**
     * Bill from the first request; loading saved cards, the add-card event and the CVV event all
     * use it, so the add-card buttons only save state until it arrives.
     */
    private GetBillResponse mAddMoneyBill;
    /**
     * Latest typed amount in hundredths, kept apart from mTargetAmount so that typing never
     * changes the committed target until continue is pressed.
     */
    private long mTempTargetAmount;

    /**
     * Soft-input mode the window had before this fragment switched it to adjust-pan, put back in
     * onStop.
     */
    private int mSoftInputMode;

    private AlertDialog mErrorDialog;
    public AutoRechargeSetupFragment() {

    }

    /**
     * Packs the setup values into the fragment arguments under the keys that onCreate and
     * onCreateView read back; the card list is not passed here but is added to the same bundle
     * later by onClick.
     */
    public static AutoRechargeSetupFragment newInstance(long thresholdAmount, long targetAmount,
                                                        long endTime, AutoRechargeActivity.CardDetail card,
                                                        int loadAmount) {
        Bundle extras = new Bundle();
        extras.putLong("balance_threshold", thresholdAmount);
        extras.putLong("balance_target", targetAmount);
        extras.putLong("end_time", endTime);
        extras.putParcelable("si_card", card);
        extras.putInt("load_amount", loadAmount);

        AutoRechargeSetupFragment fragment = new AutoRechargeSetupFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Requests the bill at once so it is usually ready by the time the user reaches the card step;
     * the reply arrives in onSuccess or onFailure under case 115.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOlaClient = OlaClient.getInstance(getActivity());
        if (getArguments() != null) {
            mLoadAmount = getArguments().getInt("load_amount");
        }
        if (mLoadAmount <= 0) {
            mLoadAmount = 10;
        }
        mOlaClient.getBill(mLoadAmount, "", this, new VolleyTag(AutoRechargeActivity.TAG, TAG, null));
    }

    /**
     * Binds the views, restores the target, the selected card and any card list kept in the
     * arguments, then opens whichever step is due.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auto_recharge_setup, container, false);
        toolbar  =rootView.findViewById(R.id.toolbar);
        mErrorText = rootView.findViewById(R.id.error_text);
        mTargetLayout = rootView.findViewById(R.id.target_layout);
        mTargetTitle = rootView.findViewById(R.id.target_title);
        mTargetSubtitle = rootView.findViewById(R.id.target_subtitle);
        mTargetEditLayout = rootView.findViewById(R.id.target_edit_layout);
        mTargetAmountEditView = rootView.findViewById(R.id.target_edit_amount);
        mCardLayout = rootView.findViewById(R.id.card_layout);
        mCardTitle = rootView.findViewById(R.id.card_title);
        mCardSubtitle = rootView.findViewById(R.id.card_subtitle);
        mCardProgressBar = rootView.findViewById(R.id.card_progress_bar);
        mNoCardLayout = rootView.findViewById(R.id.no_card_layout);
        mCardOptionLayout = rootView.findViewById(R.id.card_option_layout);
        mCardRadioGroup = rootView.findViewById(R.id.card_list);
        mButtonLayout = rootView.findViewById(R.id.button_layout);
        mTargetAmountEditView.setButtonAmount(1, AMOUNT_HINT_1);
        mTargetAmountEditView.setButtonAmount(2, AMOUNT_HINT_2);
        mTargetAmountEditView.setButtonAmount(3, AMOUNT_HINT_3);
        mTargetAmountEditView.setAmountChangeListener(this);
        mTargetAmountEditView.setOnEditorActionListener(mTargetAmountEditorActionListener);
        rootView.findViewById(R.id.target_continue).setOnClickListener(this);
        rootView.findViewById(R.id.add_new_card_button).setOnClickListener(this);
        rootView.findViewById(R.id.add_credit_card).setOnClickListener(this);
        rootView.findViewById(R.id.activate_button).setOnClickListener(this);
        // A card list is present only when onClick saved one before leaving for the add-card or
        // CVV step, so returning here rebuilds the radio rows without waiting for the network.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mThresholdAmount = bundle.getLong("balance_threshold", 0);
            mTargetAmount = bundle.getLong("balance_target", 0);
            mSelectedSiCard = bundle.getParcelable("si_card");
            mCardDetailList = bundle.getParcelableArrayList("card_list");
        }
        if (mThresholdAmount <= 0) {
            mThresholdAmount = 20000L;
        }
        if (mCardDetailList != null && mCardDetailList.size() > 0) {
            mCardRadioGroup.removeAllViews();
            // Half of the target section's top margin serves as both the left padding and the
            // drawable padding of each card row, and the full margin becomes each row's top
            // margin, so rows are spaced in step with the sections.
            int i = ((ViewGroup.MarginLayoutParams) mTargetLayout.getLayoutParams()).topMargin / 2;
            for (AutoRechargeActivity.CardDetail cardDetail : mCardDetailList) {
                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setText(Card.getSecretFormatted8DigitNumber(cardDetail.maskedCardNumber));
                radioButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black_86));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // Any brand other than Visa gets the Mastercard logo.
                if (CC_CARD_VISA.equalsIgnoreCase(cardDetail.cardBrand)) {
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visa_tiny_logo, 0, 0, 0);
                } else {
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.master_tiny_logo, 0, 0, 0);
                }
                radioButton.setCompoundDrawablePadding(i);
                radioButton.setPadding(i, radioButton.getPaddingTop(), radioButton.getPaddingRight(),
                        radioButton.getPaddingBottom());
                // A row's layout params exist only after it is added to the group, so the margin
                // is adjusted after addView and guarded against null.
                mCardRadioGroup.addView(radioButton);
                ViewGroup.LayoutParams layoutParams = radioButton.getLayoutParams();
                if (null != layoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    marginLayoutParams.setMargins(marginLayoutParams.leftMargin, ((ViewGroup.MarginLayoutParams) mTargetLayout.getLayoutParams()).topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                    radioButton.setLayoutParams(layoutParams);
                }
            }
            // The listener is attached only when there are rows to choose from.
            if (mCardRadioGroup.getChildCount() > 0) {
                mCardSubtitle.setText(R.string.card_instruction);
                mCardRadioGroup.setOnCheckedChangeListener(mCheckChangeListener);
            } else {
                mCardSubtitle.setText(R.string.no_card_subtitle);
            }
        }
        // A positive restored target means the amount step was already completed, so it is
        // collapsed and the card step opens; otherwise the editor opens and the card section stays
        // closed and unclickable.
        if (mTargetAmount > 0) {
            toggleTargetLayout(false);
            enableCardLayout(true);
            toggleCardLayout(true);
        } else {
            toggleCardLayout(false);
            toggleTargetLayout(true);
            enableCardLayout(false);
        }
        // Lets links inside the terms text respond to taps.
        TextView tncTextView = (TextView)rootView.findViewById(R.id.tnc);
        tncTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

    /**
     * Makes the fragment's toolbar the activity's action bar with a back arrow. It then switches
     * the window to adjust-pan so the keyboard pans the layout instead of resizing it, saving the
     * previous mode first so onStop can restore it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            if (getActivity() instanceof AppCompatActivity) {
                ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
                ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
                }
            }
            // store and set required input mode
            mSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;

            if (mSoftInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }

    }

    /**
     * Restores the saved mode only while the window is still in adjust-pan, so a mode changed by
     * other code in the meantime is left alone.
     */
    @Override
    public void onStop() {

        // reset previous mode which activity started with.

        if (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                == getActivity().getWindow().getAttributes().softInputMode) {
            getActivity().getWindow().setSoftInputMode(mSoftInputMode);
        }

        super.onStop();
    }

    /**
     * Maps the checked button back to its card by its position in the group, which equals its
     * position in mCardDetailList because both are filled in the same loop.
     */
    private RadioGroup.OnCheckedChangeListener mCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
            int size = radioGroup.getChildCount();
            RadioButton radioButton;
            for (int i = 0; i < size; i++) {
                radioButton = (RadioButton) radioGroup.getChildAt(i);
                if (radioButton.getId() == selectedId) {
                    mSelectedSiCard = mCardDetailList.get(i);
                    break;
                }
            }
            // Any selection reveals the activate button.
            mButtonLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Handles four clicks. A tap on the collapsed target section reopens the editor and locks the
     * card section. Continue validates and commits the typed amount. Either add-card button saves
     * state and asks for the add-card step. Activate saves state and posts the CVV event.
     */
    @Override
    public void onClick(View V) {
        if (V.getId() == R.id.target_layout) {
            toggleCardLayout(false);
            toggleTargetLayout(true);
            enableCardLayout(false);
        } else if (V.getId() == R.id.target_continue) {
            // The target must be strictly above the threshold: with the default 20000, typing 200
            // gives 20000 and is rejected with 200 in the message, while 201 gives 20100 and moves
            // on to the card step.
            if (mTempTargetAmount <= mThresholdAmount) {
                showErrorText(getString(R.string.target_no_less_threshold, mThresholdAmount / 100));
            } else {
                mTargetAmount = mTempTargetAmount;
                if (mTargetAmount > 0) {
                    toggleTargetLayout(false);
                    enableCardLayout(true);
                    toggleCardLayout(true);
                    Map<String, String> map = new HashMap<>();
                    map.put("si target amount bucket", Utils.getBucketedFormat((int) mTargetAmount));
                    // True when the committed target equals a quick-pick amount; picking 999, for
                    // example, stores 99900, which equals 999 * 100.
                    map.put("si target amount hint clicked", String.valueOf(mTargetAmount == AMOUNT_HINT_1 * 100L || mTargetAmount == AMOUNT_HINT_2 * 100L || mTargetAmount == AMOUNT_HINT_3 * 100L));
                    OMSessionInfo.getInstance().tagEvent("si target amount next clicked", map);
                } else {
                    showErrorText(getString(R.string.invalid_amount));
                }
            }
        } else if (V.getId() == R.id.add_new_card_button || V.getId() == R.id.add_credit_card) {
            // Saving the target, the selected card and the card list into the arguments lets
            // onCreateView restore this step when the view is rebuilt.
            Bundle bundle = getArguments();
            bundle.putLong("balance_target", mTargetAmount);
            bundle.putParcelable("si_card", mSelectedSiCard);
            bundle.putParcelableArrayList("card_list", mCardDetailList);
            // The add-card event is posted only after the bill has arrived.
            if (mAddMoneyBill != null) {
                Map<String, String> map = new HashMap<>();
                map.put("si eligible card count", String.valueOf(mCardDetailList != null ? mCardDetailList.size() : 0));
                OMSessionInfo.getInstance().tagEvent("si add new card clicked", map);
                EventBus.getDefault().post(new SiAddCreditCardEvent());
            }
        } else if (V.getId() == R.id.activate_button) {
            OMSessionInfo.getInstance().tagEvent("si activate button clicked");
            Bundle bundle = getArguments();
            bundle.putLong("balance_target", mTargetAmount);
            bundle.putParcelable("si_card", mSelectedSiCard);
            bundle.putParcelableArrayList("card_list", mCardDetailList);
            // The end time is three years from now, moved to 23:59:59 of that day in the device's
            // time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 3);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            long endTime = calendar.getTimeInMillis();
            // Sends the load amount, bill, target, threshold, end time and selected card together
            // in one event for the CVV step.
            EventBus.getDefault().post(new ShowCVVEvent(mLoadAmount, mAddMoneyBill, mTargetAmount,
                    mThresholdAmount, endTime, mSelectedSiCard));
        }
    }

    private void showErrorText(String error) {
        mErrorText.setText(error);
        mErrorText.setVisibility(View.VISIBLE);
    }

    private void hideErrorText() {
        mErrorText.setText("");
        mErrorText.setVisibility(View.GONE);
    }

    /**
     * Called by the amount view with whole units and stored in hundredths, so 599 becomes 59900.
     * While the fragment is resumed and the typed value differs from the committed target, the
     * card section stops being clickable until continue commits the new value. Any error text
     * shown is cleared.
     */
    @Override
    public void onAmountChanged(int amount) {
        mTempTargetAmount = amount * 100L;
        if (isResumed() && mTempTargetAmount != mTargetAmount) {
            enableCardLayout(false);
        }
        hideErrorText();
    }

    /**
     * Sets or clears this fragment as the card section's click listener, and hides the card
     * subtitle whichever way the flag goes.
     */
    private void enableCardLayout(boolean clickable) {
        mCardLayout.setOnClickListener(clickable ? this : null);
        mCardTitle.setEnabled(clickable);
        mCardSubtitle.setVisibility(View.GONE);
    }

    /**
     * Treats the Enter key or the IME done action as a press of continue and returns true so the
     * editor does not handle it again; once the view is gone it does nothing.
     */
    private TextView.OnEditorActionListener mTargetAmountEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || actionId == EditorInfo.IME_ACTION_DONE) && getView() != null) {
                getView().findViewById(R.id.target_continue).callOnClick();
                return true;
            }
            return false;
        }
    };

    /**
     * Editing mode makes the section unclickable, shows the threshold in whole units, preloads the
     * committed target and opens the keyboard. Collapsed mode hides the keyboard, shows the
     * committed target in whole units (59900 as 599) and makes the section clickable so onClick
     * can reopen the editor.
     */
    private void toggleTargetLayout(boolean targetMode) {
        if (targetMode) {
            mTargetLayout.setOnClickListener(null);
            mTargetTitle.setText(R.string.set_balance);
            mTargetSubtitle.setText(getString(R.string.target_instruction, mThresholdAmount / 100));
            mTargetEditLayout.setVisibility(View.VISIBLE);
            mTargetAmountEditView.setTextAmount(mTargetAmount);
            mTargetAmountEditView.requestEditFocus();
            Utils.showKeyboard(mTargetAmountEditView.getContext());
        } else {
            Utils.hideKeyboard(getActivity());
            mTargetLayout.setOnClickListener(this);
            mTargetTitle.setText(R.string.target_balance_text);
            mTargetSubtitle.setText(getString(R.string.target_set_string, String.valueOf(mTargetAmount / 100)));
            mTargetEditLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opening chooses one of three bodies from the state of mCardDetailList: a progress bar while
     * it is null, the no-card layout when it is empty, or the card options with a default
     * selection. The open section takes the target section's top margin, and the closed one has a
     * top margin of zero.
     */
    private void toggleCardLayout(boolean cardMode) {
        if (cardMode) {
            mCardLayout.setOnClickListener(null);
            mCardSubtitle.setVisibility(View.VISIBLE);
            if (mCardDetailList == null) {
                mCardProgressBar.setVisibility(View.VISIBLE);
                mNoCardLayout.setVisibility(View.GONE);
                mCardOptionLayout.setVisibility(View.GONE);
            } else if (mCardDetailList.isEmpty()) {
                mCardProgressBar.setVisibility(View.GONE);
                mNoCardLayout.setVisibility(View.VISIBLE);
                mCardOptionLayout.setVisibility(View.GONE);
            } else {
                mCardProgressBar.setVisibility(View.GONE);
                mNoCardLayout.setVisibility(View.GONE);
                mCardOptionLayout.setVisibility(View.VISIBLE);
                selectADefaultCard();
            }
            // Activate is offered only once a card is selected, whether restored, defaulted or
            // picked.
            if (mSelectedSiCard != null) {
                mButtonLayout.setVisibility(View.VISIBLE);
            } else {
                mButtonLayout.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams layoutParams = mCardLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, ((ViewGroup.MarginLayoutParams) mTargetLayout.getLayoutParams()).topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            mCardLayout.setLayoutParams(layoutParams);
        } else {
            mCardSubtitle.setVisibility(View.GONE);
            mCardProgressBar.setVisibility(View.GONE);
            mNoCardLayout.setVisibility(View.GONE);
            mCardOptionLayout.setVisibility(View.GONE);
            mButtonLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = mCardLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, 0, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            mCardLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Needs a non-empty mCardDetailList with one radio row per entry. Checking a row also fires
     * mCheckChangeListener, which sets the same card again and shows the activate button.
     */
    private void selectADefaultCard() {
        if (mSelectedSiCard == null) {
            // first card when every card has a token, otherwise the last one
            boolean isVwallet = true;
            for (int i = 0, j = mCardDetailList.size(); i < j; i++) {
                if (mCardDetailList.get(i).cardToken == null) {
                    isVwallet = false;
                    break;
                }
            }
            // With three cards where only the second lacks a token, the flag is false, so position
            // 2 is checked and becomes the selected card.
            if (isVwallet) {
                ((RadioButton)mCardRadioGroup.getChildAt(0)).setChecked(true);
                mSelectedSiCard = mCardDetailList.get(0);
            } else {
                int position = mCardDetailList.size() - 1;
                ((RadioButton)mCardRadioGroup.getChildAt(position)).setChecked(true);
                mSelectedSiCard = mCardDetailList.get(position);
            }
        } else {
            // A card that is already selected is matched with equals; when no entry matches,
            // nothing is checked and the selection stays as it was.
            for (int i = 0; i < mCardDetailList.size(); i++) {
                if (mSelectedSiCard.equals(mCardDetailList.get(i))) {
                    ((RadioButton)mCardRadioGroup.getChildAt(i)).setChecked(true);
                    break;
                }
            }
        }
    }

    /**
     * Does nothing once the fragment is detached, because every case touches views.
     */
    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        switch (response.which) {
            case 115:
                if (response.data instanceof GetBillResponse) {
                    mAddMoneyBill = (GetBillResponse) response.data;
                    // A list restored from the arguments is kept, so saved cards are requested
                    // only when none are held yet.
                    if (mCardDetailList == null) {
                        mOlaClient.loadSavedCards(getActivity(), mAddMoneyBill, this);
                    }
                }
                break;
            // Case 106 carries the saved cards. The list is replaced with an empty one first, so
            // even a reply without a list counts as loaded.
            case 106:
                mCardDetailList = new ArrayList<>();
                if (response.data instanceof ArrayList<?>) {
                    ArrayList<Card> cardsList = (ArrayList<Card>) response.data;
                    if (cardsList.isEmpty()) {
                        if (mCardProgressBar.getVisibility() == View.VISIBLE) {
                            mNoCardLayout.setVisibility(View.VISIBLE);
                            mCardProgressBar.setVisibility(View.GONE);
                        }
                    } else {
                        int i, size;
                        Card card;
                        for (i = 0, size = cardsList.size(); i < size; i++) {
                            card = cardsList.get(i);
                            int cardRadioMarginAndDrawPad = ((ViewGroup.MarginLayoutParams) mTargetLayout.getLayoutParams()).topMargin / 2;
                            // Only credit cards branded Visa or Mastercard are kept, with
                            // Mastercard matched by its full name or the Card.CardType.MAST name.
                            // Each kept card gets a list entry and a radio row together, which
                            // keeps their positions aligned.
                            if(CC_CARD_TYPE.equalsIgnoreCase(card.cardType) && (CC_CARD_VISA.equalsIgnoreCase(card.cardBrand)
                                    || CC_CARD_MASTERCARD.equalsIgnoreCase(card.cardBrand)
                                    || Card.CardType.MAST.name().equalsIgnoreCase(card.cardBrand))){

                                mCardDetailList.add(new AutoRechargeActivity.CardDetail(
                                        card.cardBrand,
                                        card.cardNo,
                                        card.expiryMonth,
                                        card.expiryYear, card.cardToken));
                                RadioButton radioButton = new RadioButton(getContext());
                                radioButton.setText(Card.getSecretFormatted8DigitNumber(card.cardNo));
                                radioButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black_86));
                                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                if (CC_CARD_VISA.equalsIgnoreCase(card.cardBrand)) {
                                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visa_tiny_logo, 0, 0, 0);
                                } else {
                                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.master_tiny_logo, 0, 0, 0);
                                }
                                radioButton.setCompoundDrawablePadding(cardRadioMarginAndDrawPad);
                                radioButton.setPadding(cardRadioMarginAndDrawPad, radioButton.getPaddingTop(), radioButton.getPaddingRight(),
                                        radioButton.getPaddingBottom());
                                mCardRadioGroup.addView(radioButton);
                                ViewGroup.LayoutParams layoutParams = radioButton.getLayoutParams();
                                if (null != layoutParams) {
                                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                                    marginLayoutParams.setMargins(marginLayoutParams.leftMargin, ((ViewGroup.MarginLayoutParams) mTargetLayout.getLayoutParams()).topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                                    radioButton.setLayoutParams(layoutParams);
                                }
                            }
                        }

                        if (mCardRadioGroup.getChildCount() > 0) {
                            mCardSubtitle.setText(R.string.card_instruction);
                            mCardRadioGroup.setOnCheckedChangeListener(mCheckChangeListener);
                        } else {
                            mCardSubtitle.setText(R.string.no_card_subtitle);
                        }
                        // The progress bar is visible only when the card section was opened while
                        // loading, so this fills the open section now; if the user is still on the
                        // amount step, toggleCardLayout later shows the result from
                        // mCardDetailList.
                        if (mCardProgressBar.getVisibility() == View.VISIBLE) {
                            if (mCardDetailList.isEmpty()) {
                                mNoCardLayout.setVisibility(View.VISIBLE);
                            } else {
                                mCardOptionLayout.setVisibility(View.VISIBLE);
                                selectADefaultCard();
                                Map<String, String> map = new HashMap<>();
                                map.put("si eligible card count", String.valueOf(mCardDetailList.size()));
                                OMSessionInfo.getInstance().tagEvent("si setup card section opened", map);
                            }
                            mCardProgressBar.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Does nothing once the fragment is detached.
     */
    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        switch (response.which) {
            case 106:
                // A failed card load counts as having no eligible cards. The empty list makes
                // later toggleCardLayout calls show the no-card layout, and a section that is open
                // and loading switches to it at once.
                mCardDetailList = new ArrayList<>();
                if (mCardProgressBar.getVisibility() == View.VISIBLE) {
                    mNoCardLayout.setVisibility(View.VISIBLE);
                    mCardProgressBar.setVisibility(View.GONE);
                    Map<String, String> map = new HashMap<>();
                    map.put("si eligible card count", "0");
                    OMSessionInfo.getInstance().tagEvent("si setup card section opened", map);
                }
                mCardSubtitle.setText(R.string.no_card_subtitle);
                break;
            // A failed bill request ends setup through showErrorDialog. The server's message is
            // used when present; when it is blank, the monthly-limit code gets its own text and
            // any other code gets a generic one.
            case 115:
                String message;
                if (response.data instanceof ErrorResponse) {
                    ErrorResponse errorResponse = (ErrorResponse)response.data;
                    message = errorResponse.message;
                    try {
                        // Enum valueOf throws IllegalArgumentException for a code with no matching
                        // constant, and the catch gives that case the generic text.
                        if (errorResponse.errorCode != null && Constants.serverErrorCodes.valueOf(errorResponse.errorCode).equals(Constants.serverErrorCodes.monthly_limit_exceeded)) {
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.text_monthly_limit_exceeded_error);
                            }
                        } else if (TextUtils.isEmpty(message)){
                            message = getString(R.string.something_went_wrong);
                        }
                    } catch (IllegalArgumentException e) {
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.something_went_wrong);
                        }
                    }
                } else {
                    message = getString(R.string.something_went_wrong);
                }
                showErrorDialog(getString(R.string.sorry_header), message);
                break;
        }
    }

    /**
     * Builds a dialog from a custom layout that can be closed only through OK, which dismisses it,
     * sets RESULT_MONTHLY_LIMIT as the activity result and finishes the activity. The dialog is
     * kept in mErrorDialog so onDestroyView can close it.
     */
    private void showErrorDialog(String header, String message) {
        if (getActivity() != null) {
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.om_view_dialog_ok_button, null, false);
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setView(v);
            alert.setCancelable(false);
            mErrorDialog = alert.create();
            TextView itemHeader = (TextView) v.findViewById(R.id.item_header);
            itemHeader.setText(header);
            TextView itemMessage = (TextView) v.findViewById(R.id.item_message);
            itemMessage.setText(message);
            v.findViewById(R.id.button_ok).setOnClickListener(view -> {
                mErrorDialog.dismiss();
                getActivity().setResult(RESULT_MONTHLY_LIMIT);
                OMSessionInfo.getInstance().tagEvent("si onboard abort monthly limit");
                getActivity().finish();
            });
            mErrorDialog.setCanceledOnTouchOutside(false);
            mErrorDialog.show();
            // Hides the keyboard so it does not stay open over the dialog.
            Utils.hideKeyboard(getActivity());
        }
    }

    /**
     * Hands the error dialog to Utils.closeDialogs when the view goes away; mErrorDialog is null
     * if no dialog was ever shown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        List<AlertDialog> dialogs = new ArrayList<>(Collections.singletonList(mErrorDialog));
        Utils.closeDialogs(dialogs);
    }
}
