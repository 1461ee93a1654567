/*
 * An expiry field that formats digits into MM/YY as they are typed and keeps the month in a field.
 * Its watcher pads a single digit above 1 into a two-digit month, appends the slash after a valid
 * month, and clears months over 12. A backspace over the slash also drops the month's second
 * digit. getExpiryMonth and getExpiryYear read that month and the shown text, and the year is
 * returned only when the date is not already past.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Calendar;
import java.util.regex.Pattern;

public class ExpiryDateEditText extends AppCompatEditText {

    public static final Pattern NUMBER_ONLY_PATTERN = Pattern.compile("[^0-9]");
    /**
     * The text as the watcher last left it; whether it ends in "/" tells typing a second month
     * digit apart from deleting the slash.
     */
    private String mLastInput;
    private String mExpiryMonth;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String beforeChange = s.toString();
            String sDate = cleanExpiryDate(beforeChange);
            // Removed for the duration so the setText calls below do not re-enter this watcher.
            removeTextChangedListener(this);
            try {
                // A second month digit was typed: "1" then "2" gives "12/", while "13" clears the
                // field.
                if (sDate != null && sDate.length() == 2 && mLastInput != null && !mLastInput.endsWith("/")) {
                    if (Integer.parseInt(sDate) <= 12) {
                        mExpiryMonth = sDate;
                        setText(sDate + "/");
                        setSelection(getText().toString().length());
                    } else {
                        mExpiryMonth = "";
                        setText("");
                        setSelection(getText().toString().length());
                    }
                } else if (sDate != null && sDate.length() == 2
                        && mLastInput != null && mLastInput.endsWith("/")) {
                    // A backspace on "12/" leaves "12" with the last text ending in "/", so the
                    // text becomes "1" and the user retypes the second digit.
                    if (Integer.parseInt(sDate) <= 12) {
                        mExpiryMonth = sDate;
                        setText(sDate.substring(0, 1));
                        setSelection(getText().toString().length());
                    } else {
                        mExpiryMonth = "";
                        setText("");
                        setSelection(getText().toString().length());
                    }
                } else if (sDate != null && sDate.length() == 1) {
                    // A first digit from 2 to 9 can only be a one-digit month, so "5" becomes
                    // "05/"; 0 and 1 wait for a second digit.
                    if (Integer.parseInt(sDate) > 1) {
                        mExpiryMonth = "0" + sDate;
                        setText("0" + sDate + "/");
                        setSelection(getText().toString().length());
                    } else {
                        mExpiryMonth = sDate;
                        setText(sDate);
                        setSelection(getText().toString().length());
                    }
                }
            } catch (NumberFormatException exception) {
                // non-numeric input is left as it is
            }
            mLastInput = getText().toString();

            // Takes the month from the first two digits of the text now shown, e.g. "12/27" gives "12".
            String shownDate = cleanExpiryDate(mLastInput);
            if (shownDate.length() >= 2) {
                mExpiryMonth = shownDate.substring(0, 2);
            } else {
                mExpiryMonth = shownDate;
            }

            addTextChangedListener(this);


        }
    };

    public ExpiryDateEditText(Context context) {
        super(context);
        init();
    }

    public ExpiryDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpiryDateEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(mTextWatcher);
    }

    private String cleanExpiryDate(String expiryDate) {
        return NUMBER_ONLY_PATTERN.matcher(expiryDate).replaceAll("");
    }

    public String getExpiryMonth() {
        if (mExpiryMonth == null || mExpiryMonth.isEmpty()) {
            return null;
        }
        return mExpiryMonth;
    }

    /**
     * Needs text of exactly five characters that starts with the month and a slash, e.g. "08/27",
     * and reads the year as 2000 plus the last two digits. Returns those digits for a later year
     * with a month above 0, or for the current year with a month not before the current one;
     * otherwise null. A null month gives the prefix "null/" and so returns null.
     */
    public String getExpiryYear() {
        // Calendar.MONTH counts from 0, hence the +1 to compare with a typed month that starts at
        // 1.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (getText() == null
                || getText().toString().isEmpty()
                || getText().toString().length() != 5
                || !getText().toString().startsWith(mExpiryMonth + "/")) {
            return null;
        }

        try {
            int month = Integer.valueOf(mExpiryMonth);
            int year = Integer.valueOf("20" + getText().toString().substring(3, 5));
            if ((year > currentYear && month > 0) || (year == currentYear) && (month >= currentMonth)) {
                return getText().toString().substring(3, 5);
            }
        } catch (NumberFormatException e) {
        }
        return null;
    }
}
