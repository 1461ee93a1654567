/*
 * A card-number input field that strips non-digits, regroups the digits into blocks of four
 * separated by spaces, and detects the card scheme from the first six digits to pick a length
 * limit and a logo. One TextWatcher does the work. Its onTextChanged detects the scheme, swaps the
 * input filter and the right-hand logo, and tells the listener about BIN entry or a shortened
 * number. Its afterTextChanged rewrites badly grouped text and reports a complete entry. The
 * listener is held weakly and is optional. getCardNumber re-validates the whole number on demand
 * and returns bare digits or null.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.Card;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class CreditCardEditText extends AppCompatEditText {

    /**
     * Matches any single non-digit and is used with replaceAll("") to reduce the text to bare
     * digits, so "4111 1111" becomes "41111111".
     */
    public static final Pattern NUMBER_ONLY_PATTERN = Pattern.compile("[^0-9]");
    /**
     * Accepts only well-grouped text: zero or more blocks of four digits, each followed by one
     * space, then a last block of one to four digits. "4111 11" matches, while "411111" and "4111
     * " do not and get regrouped.
     */
    public static final Pattern CREDIT_CARD_NO_PATTERN = Pattern.compile("^([0-9]{4}\\s)*[0-9]{1,4}$");
    /**
     * Resource id of the right-hand drawable shown when no scheme logo applies; 0 means none is
     * configured.
     */
    private int mRightDrawable;
    /**
     * Weak, so the field does not keep the listener alive; a cleared or collected listener just
     * gets no events.
     */
    private WeakReference<CreditCardEntered> mCardEnteredCallback;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String creditCardNumber = NUMBER_ONLY_PATTERN.matcher(s.toString()).replaceAll("");

            Card.CardType cardType = Card.CardType.DEFAULT;

            // Scheme detection waits until the raw text, spaces included, has four characters, and
            // only the first six digits (the BIN) go to Card.getCardType.
            if (s.length() >= 4) {
                String cNumber = creditCardNumber;
                if (cNumber.length() >= 6) {
                    cNumber = cNumber.substring(0, 6);
                }
                cardType = Card.getCardType(cNumber);


                InputFilter[] filterArray = new InputFilter[1];
                // Maximum text length including grouping spaces, e.g. 16 digits plus 3 spaces =
                // 19. cardType.toString() must name a CardLengthFilter constant, or valueOf throws
                // IllegalArgumentException.
                int cardNumberInt = Integer.valueOf(CardLengthFilter.valueOf(cardType.toString()).getLength());
                filterArray[0] = new InputFilter.LengthFilter(cardNumberInt);
                // setFilters replaces every other filter on the field with this single length
                // limit.
                setFilters(filterArray);

                // Logos switch only when a right drawable is configured. MAES and SMAE share one
                // logo, and a type with no logo shows the configured right drawable.
                if (mRightDrawable != 0) {
                    int imageResId = mRightDrawable;
                    if (cardType.equals(Card.CardType.VISA)) {
                        imageResId = R.drawable.visa_tiny_logo;
                    } else if (cardType.equals(Card.CardType.MAST)) {
                        imageResId = R.drawable.master_tiny_logo;
                    } else if (cardType.equals(Card.CardType.AMEX)) {
                        imageResId = R.drawable.american_express_tiny_logo;
                    } else if (cardType.equals(Card.CardType.MAES) || cardType.equals(Card.CardType.SMAE)) {
                        imageResId = R.drawable.maestro_tiny_logo;
                    } else if (cardType.equals(Card.CardType.RUPAY)) {
                        imageResId = R.drawable.rupay_tiny_logo;
                    }
                    if (imageResId != -1) {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(imageResId), null);
                    }
                } else {
                    // No background Image
                    if (s.length() > 0) {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(mRightDrawable), null);
                    }

                }
            } else if (mRightDrawable != 0) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(mRightDrawable), null);
            }

            if (getCardEnteredCallback() != null) {
                // s.length() - count + before is the text length before this edit. Selecting "4111
                // 11" and deleting down to "41" gives 2 digits and a previous length of 7, so the
                // listener hears that the number fell below a BIN.
                if (creditCardNumber.length() < 5 && s.length() - count + before > 5) {
                    getCardEnteredCallback().cardNumberUpdated();
                } else {
                    // An edit touches the BIN when it starts inside the first six digits: before
                    // index 7 if index 4 holds the grouping space, or before index 6 in ungrouped
                    // text. With at least six digits present, binEntryCompleted gets those six
                    // digits and the scheme name, and it fires again on each later edit inside
                    // them.
                    if (s.length() > 4) {
                        //If Bin is entered
                        if (s.charAt(4) == ' ' && start < 7
                                || s.charAt(4) != ' ' && start < 6) {
                            if (creditCardNumber.length() > 5) {
                                getCardEnteredCallback().binEntryCompleted(creditCardNumber.substring(0, 6), cardType.name());
                            }
                        }
                    }
                }

            }


        }

        @Override
        public void afterTextChanged(Editable s) {
            String creditCardNumber = NUMBER_ONLY_PATTERN.matcher(s.toString()).replaceAll("");

            if (s.length() > 0) {
                // Well-grouped text is left alone; otherwise the digits are regrouped, e.g. typing
                // a fifth digit gives "41111", which is rebuilt as "4111 1".
                if (!CREDIT_CARD_NO_PATTERN.matcher(s).matches()) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 1; i <= creditCardNumber.length(); i++) {
                        sb.append(creditCardNumber.charAt(i - 1));
                        if (i % 4 == 0) {
                            sb.append(" ");
                        }
                    }
                    // Drops the space added after a final full block, so four digits give "4111"
                    // and not "4111 ". Backspace on "4111 1" therefore also lands on "4111".
                    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
                        sb.deleteCharAt(sb.length() - 1);
                    }

                    String formattedNumber = sb.toString();

                    // remove textwatcher to avoid calling afterTextChange
                    removeTextChangedListener(this);

                    // The watcher is removed first, so this setText re-runs neither method. Scheme
                    // and filter stay as computed for the edit that caused the regrouping.
                    setText(formattedNumber);

                    //set cursor at the end
                    setSelection(getText().length());

                    // again add the textwatcher
                    addTextChangedListener(this);
                }
            }
            // More than 11 digits hands off to sendEntryCompleteCallback, which reports only at
            // the exact length for the scheme.
            if (getCardEnteredCallback() != null && !TextUtils.isEmpty(creditCardNumber) && creditCardNumber.length() > 11) {
                sendEntryCompleteCallback(creditCardNumber);
            }
        }
    };

    public CreditCardEditText(Context context) {
        super(context);
        init(null);
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Attaches the watcher and resolves the right drawable from the rightDrawable attribute,
     * defaulting to all_cards_small. It shows that drawable at once so the empty field has an
     * icon.
     */
    private void init(AttributeSet attrs) {
        addTextChangedListener(textWatcher);

        if (attrs != null) {
            TypedArray attributesArray = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.CreditCardEditText,
                    0, 0);

            if (attributesArray != null) {
                mRightDrawable = attributesArray.getResourceId(R.styleable.CreditCardEditText_rightDrawable, R.drawable.all_cards_small);

                // This one drawable id works as an opt-out: it becomes 0, which skips the initial
                // icon and all logo switching.
                if (mRightDrawable == R.drawable.ola_push) {
                    mRightDrawable = 0;
                }
            } else {
                mRightDrawable = R.drawable.all_cards_small;
            }
        } else {
            mRightDrawable = R.drawable.all_cards_small;
        }

        if (mRightDrawable != 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(mRightDrawable), null);
        }

        //Disabling copy paste
        setCustomSelectionActionModeCallback(new NoPasteActionModeCallback());
    }

    public void setCreditCardCallback(CreditCardEntered cardEnteredCallback) {
        if (cardEnteredCallback != null) {
            mCardEnteredCallback = new WeakReference<>(cardEnteredCallback);
        } else {
            mCardEnteredCallback = null;
        }
    }

    /**
     * Returns null when no listener was set or the weakly held one has been collected.
     */
    private CreditCardEntered getCardEnteredCallback() {
        if (mCardEnteredCallback == null) {
            return null;
        } else {
            return mCardEnteredCallback.get();
        }
    }

    /**
     * Keeps digits only and needs at least 12 of them plus a passing Luhn check. The length must
     * then fit the scheme detected from the whole number: 16 for RUPAY, VISA, MAST, JCB and LASER;
     * 12 to 19 for MAES and SMAE; 14 for DINR; 15 for AMEX. Any other type passes at any length.
     * Returns the digits, or null.
     */
    public String getCardNumber() {

        String ccNumber = NUMBER_ONLY_PATTERN.matcher(getText().toString()).replaceAll("");
        boolean isCardValid = false;

        if (ccNumber != null && !ccNumber.isEmpty()) {
            boolean luhnCheck = luhnCheck(ccNumber);
            if (!TextUtils.isEmpty(ccNumber) && ccNumber.length() >= 12 && luhnCheck) {
                Card.CardType cardType = Card.getCardType(ccNumber);
                if (cardType.equals(Card.CardType.RUPAY) || cardType.equals(Card.CardType.VISA)
                        || cardType.equals(Card.CardType.MAST) || cardType.equals(Card.CardType.JCB)
                        || cardType.equals(Card.CardType.LASER)) {

                    if (ccNumber.length() == 16) {
                        isCardValid = true;
                    }
                } else if (cardType.equals(Card.CardType.MAES) || cardType.equals(Card.CardType.SMAE)) {
                    if (ccNumber.length() >= 12 && ccNumber.length() <= 19) {
                        isCardValid = true;
                    }
                } else if (cardType.equals(Card.CardType.DINR)) {
                    if (ccNumber.length() == 14) {
                        isCardValid = true;
                    }
                } else {
                    if (!cardType.equals(Card.CardType.AMEX) || ccNumber.length() == 15) {
                        isCardValid = true;
                    }
                }

            }
        }
        if (isCardValid) {
            ccNumber = ccNumber.replace(" ", "");
            return ccNumber;
        }
        return null;
    }

    /**
     * @param cardNumber for which the check needs to be done
     * @return true if the number passes the Luhn check, false otherwise
     */
    private boolean luhnCheck(String cardNumber) {
        // Walks from the rightmost digit, doubling every second one. A doubled value over 9
        // becomes n % 10 + 1, so 16 gives 7. "79927398713" sums to 70 and passes. Input must be
        // digits only, or parseInt throws NumberFormatException.
        int sum = 0;
        int length = cardNumber.length();
        boolean alternate = false;
        for (int i = length - 1; i >= 0; i--) {
            int n = Integer.parseInt(cardNumber.substring(i, i + 1));
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return sum % 10 == 0;
    }

    /**
     * Reports only when the digit count equals the scheme's exact length, judged from the first
     * six digits: 16 for RUPAY, VISA, MAST, JCB and LASER; 12 for MAES and SMAE; 14 for DINR; 15
     * for AMEX; 19 otherwise. A number that fails Luhn at that length is still reported, with
     * isValid false.
     */
    private void sendEntryCompleteCallback(String cardNumber) {
        boolean luhnCheck = luhnCheck(cardNumber);
        Card.CardType cardType;
        String partialCardNo = cardNumber;

        if (partialCardNo.length() >= 6) {
            partialCardNo = partialCardNo.substring(0, 6);
        }

        cardType = Card.getCardType(partialCardNo);

        boolean isRequiredLength = false;

        if (cardType.equals(Card.CardType.RUPAY) || cardType.equals(Card.CardType.VISA)
                || cardType.equals(Card.CardType.MAST) || cardType.equals(Card.CardType.JCB)
                || cardType.equals(Card.CardType.LASER)) {

            isRequiredLength = cardNumber.length() == 16;
        } else if (cardType.equals(Card.CardType.MAES) || cardType.equals(Card.CardType.SMAE)) {
            isRequiredLength = cardNumber.length() == 12;
        } else if (cardType.equals(Card.CardType.DINR)) {
            isRequiredLength = cardNumber.length() == 14;
        } else if (cardType.equals(Card.CardType.AMEX)) {
            isRequiredLength = cardNumber.length() == 15;
        } else {
            isRequiredLength = cardNumber.length() == 19;
        }

        if (isRequiredLength && getCardEnteredCallback() != null) {
            getCardEnteredCallback().cardEntryCompleted(luhnCheck);
        }
    }


    /**
     * Listener for entry progress: the BIN is known, the number was cut back below a BIN, or a
     * full-length number was typed.
     */
    public interface CreditCardEntered {
        void binEntryCompleted(String cardBin, String cardType);

        void cardNumberUpdated();

        void cardEntryCompleted(boolean isValid);
    }

    /**
     * Maximum text lengths counting grouping spaces: 19 is 16 digits plus 3 spaces, 18 is 15
     * digits grouped 4-4-4-3, and 23 is 19 digits plus 4 spaces. Constant names must match
     * Card.CardType names for the lookup in the watcher.
     */
    public enum CardLengthFilter {
        VISA("19"),
        LASER("19"),
        MAST("19"),
        MAES("23"),
        SMAE("23"),
        DINR("19"),
        JCB("19"),
        AMEX("18"),
        DISCOVER("19"),
        RUPAY("19"),
        DEFAULT("23");

        private String length;

        CardLengthFilter(String length) {
            this.length = length;
        }

        public String getLength() {
            return length;
        }

    }
}
