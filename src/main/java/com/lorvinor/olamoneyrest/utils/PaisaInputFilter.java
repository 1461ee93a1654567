package com.lorvinor.olamoneyrest.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an amount to at most the given digits of rupees and two of paisa. A leading currency
 * prefix such as "₹ " is left alone. With wholeRupees, no decimal point is accepted.
 */
public class PaisaInputFilter implements InputFilter {
    private static final int PAISA_DIGITS = 2;
    private final int mRupeeDigits;
    private final boolean mWholeRupees;

    public PaisaInputFilter(int rupeeDigits) {
        this(rupeeDigits, false);
    }

    public PaisaInputFilter(int rupeeDigits, boolean wholeRupees) {
        mRupeeDigits = rupeeDigits;
        mWholeRupees = wholeRupees;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Skip a prefix that is not part of the number
        int from = 0;
        while (from < result.length() && !Character.isDigit(result.charAt(from)) && result.charAt(from) != '.') {
            from++;
        }
        String amount = result.substring(from);
        int dot = amount.indexOf('.');
        String rupees = dot < 0 ? amount : amount.substring(0, dot);
        String paisa = dot < 0 ? "" : amount.substring(dot + 1);
        boolean valid = rupees.length() <= mRupeeDigits && isDigits(rupees)
                && (dot < 0 || (!mWholeRupees && paisa.length() <= PAISA_DIGITS && isDigits(paisa)));
        return valid ? null : "";
    }

    private static boolean isDigits(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
