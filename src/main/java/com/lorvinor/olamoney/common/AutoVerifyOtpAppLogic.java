/*
 * Reads one-time passwords out of SMS text and builds javascript: URLs that type such a code into
 * a bank's page and submit it. A bank is found by searching text for a constant's name, and the
 * bank name then picks one of the fixed form scripts in getJS. OtpLength maps an exact constant
 * name to the expected code length.
 */
package com.lorvinor.olamoney.common;

import java.util.Locale;

public class AutoVerifyOtpAppLogic {

    public static enum BankIdentifier {
        ICICI("ICICI"), KOTAK("KOTAK"), CITI("CITI"), AXIS("AXIS"), HDFC("HDFC"), AMEX("AMEX"),
        SBI("SBI"),
        OLAMNY("OLAMNY"),OLACAB("OLACAB");

        BankIdentifier(String key) {

        }

        /**
         * Constants are tried in declaration order, and the first whose name appears anywhere in
         * the lower-cased text wins, so "Your HDFC Bank OTP" gives HDFC. Null text or no match
         * gives null. The key passed to each constant is not stored; matching uses the constant's
         * name.
         */
        public static BankIdentifier bankName(String text) {
            for (BankIdentifier Name : BankIdentifier.values()) {
                if (text != null && text.toLowerCase(Locale.ENGLISH)
                        .contains(Name.toString().toLowerCase(Locale.ENGLISH))) {
                    return Name;
                }
            }

            return null;
        }
    }

    public static enum OtpLength {
        ICICI("6"), KOTAK("6"), CITI("6"), AXIS("6"), HDFC("6"), AMEX("6"), SBI("6"), OLAMNY("6"),OLACAB("6");

        private String length;

        OtpLength(String value) {
            length = value;
        }

        public String getLength() {
            return length;
        }

        /**
         * Unlike bankName, this needs the exact, case-sensitive constant name. "sbi" gives null
         * because the IllegalArgumentException is swallowed, while null text still throws
         * NullPointerException from valueOf.
         */
        public static OtpLength getOtpLength(String text) {
            OtpLength otpLength = null;
            try {
                otpLength = OtpLength.valueOf(text);
            } catch (IllegalArgumentException e1) {
            }
            return otpLength;
        }
    }

    /**
     * Splitting on runs of non-digits leaves the digit runs, plus a possible leading empty string
     * that the regex skips, so "OTP is 482913 for txn" returns "482913". The first run wins
     * whatever its length. Text without digits splits to an empty array and gives null, and a null
     * sms throws NullPointerException.
     */
    public static final String extractOTP(String sms) {
        final String[] strings = sms.split("\\D+");

        if (strings.length != 0) {
            for (String string : strings) {
                if (string.matches("^[0-9]+$")) {
                    return string;
                }
            }
        }
        return null;
    }

    /**
     * The lower-cased bank name is checked for citi, then sbi, then amex; for "CITI" and "123456"
     * the result is javascript:document.optInForm.otp.value='123456'; validateOTP(1);. A null name
     * throws NullPointerException. Any other name falls through to a script that fills the last
     * password field on the page and submits the last form.
     */
    public static final String getJS(String OTP, final String bankName) {
        if (bankName.toLowerCase(Locale.ENGLISH).contains("citi")) {
            return "javascript:document.optInForm.otp." + "value=" + "'" + OTP + "';" + " validateOTP(1);";
        } else if (bankName.toLowerCase(Locale.ENGLISH).contains("sbi")) {
            return "javascript:document.passwdForm.pin1.value=" + "'" + OTP + "';" + " OnSubmitHandler1();";
        } else if (bankName.toLowerCase(Locale.ENGLISH).contains("amex")) {
            return "javascript:document.mainForm.OTC" + "." + "value=" + "'" + OTP + "';" + " validateOTC();";
        }
        return "javascript: var inputs = document.querySelectorAll('input[type=password]');"
                + "var forms = document.getElementsByTagName('form');"
                + "inputs[inputs.length - 1].value='" + OTP + "';"
                + "forms[forms.length - 1]." + "submit();";
    }
}
