package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.lorvinor.olamoneyrest.models.Card;

/**
 * EditText for a card's CVV. getCvv hands the text back only when its length fits the card: four
 * digits for AMEX, three for every other type.
 */
public class CvvEditText extends AppCompatEditText {

    public CvvEditText(Context context) {
        super(context);
    }

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CvvEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param cardNumber the card number without spaces, used to pick the expected length
     * @return the CVV, or null when it is empty or of the wrong length for the card
     */
    public String getCvv(String cardNumber) {
        String cvv = getText() == null ? "" : getText().toString().trim();
        int length = Card.CardType.AMEX.equals(Card.getCardType(cardNumber)) ? 4 : 3;
        return cvv.length() == length ? cvv : null;
    }
}
