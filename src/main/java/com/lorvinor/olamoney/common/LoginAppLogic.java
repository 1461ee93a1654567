package com.lorvinor.olamoney.common;

import java.util.regex.Pattern;

/**
 * Input rules of the legacy password login: the password rule and the phone number check.
 */
public class LoginAppLogic {

    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;
    // The login numbers are ten digits that start with 6 to 9, as the phone number screen checks.
    private static final Pattern PHONE_NUMBER = Pattern.compile("[6-9]\\d{9}");

    /**
     * 6 to 20 characters with at least one letter and one digit, and no spaces.
     */
    public static boolean isValidPassword(String password) {
        if (password == null || password.length() < PASSWORD_MIN_LENGTH
                || password.length() > PASSWORD_MAX_LENGTH) {
            return false;
        }
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isWhitespace(c)) {
                return false;
            }
            hasLetter |= Character.isLetter(c);
            hasDigit |= Character.isDigit(c);
        }
        return hasLetter && hasDigit;
    }

    /**
     * The ten-digit number in the text, with spaces, dashes and a leading +91, 91 or 0 taken off;
     * null when what is left is not a valid number.
     */
    public static String validatedPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String digits = phoneNumber.replaceAll("[\\s\\-()]", "");
        if (digits.startsWith("+91")) {
            digits = digits.substring(3);
        } else if (digits.length() == 12 && digits.startsWith("91")) {
            digits = digits.substring(2);
        } else if (digits.length() == 11 && digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return PHONE_NUMBER.matcher(digits).matches() ? digits : null;
    }
}
