/*
 * Builds display rows for a contact list, marking the part of a contact's name or phone number
 * that matches the search text in bold. newInstance finds the match on a simplified form of the
 * number, which has no leading symbol, no +91 prefix and no spaces. getStartIndex and getEndIndex
 * then shift those positions onto the text returned by Utils.formatNumber. Equality and hashing
 * use only the number text, so rows with the same number count as duplicates.
 */
package com.lorvinor.olamoneyrest.models;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.lorvinor.olamoneyrest.utils.Utils;

public class ContactDetails {

    public static final int DETAIL_TYPE_NAME = 1;
    public static final int DETAIL_TYPE_NUMBER = 2;
    /**
     * Returns null when a number or name search finds no match, or when a name search has no name,
     * so callers can drop that row. An empty or null highlight, or an unknown viewType, gives an
     * unstyled row.
     */
    public static ContactDetails newInstance(int viewType, String thumbNailUri, String name, String number, String highlightText) {
        if(highlightText == null || highlightText.isEmpty())
            return new ContactDetails(thumbNailUri, name, Utils.formatNumber(number));

        if(viewType == DETAIL_TYPE_NUMBER) {
            int selectionIndex = getSimpleNumber(number).indexOf(highlightText);
            if(selectionIndex == -1)
                return null;

            // Example: a match at index 3 of length 4 maps to start 4 and end getEndIndex(4, 7) =
            // 8, so the bold span covers formatted characters 4 to 7.
            int startIndex = getStartIndex(selectionIndex);
            int endIndex = getEndIndex(startIndex, startIndex + highlightText.length());


            SpannableString formattedNumber = new SpannableString(Utils.formatNumber(number));
            // The start must be inside the text and the end may reach the end of the text,
            // so a match that ends at the last character is bolded.
            if(startIndex < formattedNumber.length() && endIndex <= formattedNumber.length())
                formattedNumber.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The name stays null here, whereas the name branch below returns null for a missing
            // name.
            SpannableString formattedName = name == null? null : new SpannableString(name);

            return new ContactDetails(thumbNailUri, formattedName, formattedNumber);
        } else if(viewType == DETAIL_TYPE_NAME) {
            if(name == null)
                return null;

            SpannableString formattedName = new SpannableString(name);
            // Case-insensitive match. Bold also applies when the match reaches the end of the name.
            int formatStart = name.toLowerCase().indexOf(highlightText.toLowerCase());
            if (formatStart >= 0 && formatStart < formattedName.length()
                    && highlightText.length() + formatStart <= formattedName.length())
                formattedName.setSpan(new StyleSpan(Typeface.BOLD), formatStart, formatStart + highlightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString formattedNumber = new SpannableString(Utils.formatNumber(number));
            return new ContactDetails(thumbNailUri, formattedName, formattedNumber);
        }

        return new ContactDetails(thumbNailUri, name, Utils.formatNumber(number));
    }
    public int type;
    public String mThumbnailUri;
    public SpannableString mContactName;
    public SpannableString mContactNumber;

    public ContactDetails() {

    }

    private ContactDetails(String thumbnailUri, String name, String number) {
        mThumbnailUri = thumbnailUri;
        mContactName = name == null? null : new SpannableString(name);
        mContactNumber = number == null ? null : new SpannableString(number);
    }

    private ContactDetails(String thumbnailUri, SpannableString name, SpannableString number) {
        mThumbnailUri = thumbnailUri;
        mContactName = name;
        mContactNumber = number;
    }

    /**
     * Examples: "09876543210" loses its leading 0, giving "9876543210"; "+91 98765 43210" keeps
     * the '+', loses "+91", and then its spaces, giving "9876543210".
     */
    private static String getSimpleNumber(String number) {
        if(TextUtils.isEmpty(number))
            return "";

        char firstChar = number.charAt(0);
        // The test is <= '0', so a leading zero is stripped as well as any non-digit other than
        // '+'.
        if((firstChar <= '0' || firstChar > '9') && firstChar != '+')
            number = number.substring(1);

        String countryPrefix = "+91";
        if(number.startsWith(countryPrefix))
            number = number.substring(countryPrefix.length());

        number = number.replace(" ", "");

        return number;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof ContactDetails))
            return false;

        ContactDetails contactDetails = (ContactDetails) o;

        // True when exactly one side has a null number, in which case the two cannot be equal.
        if((contactDetails.mContactNumber == null) ^ (mContactNumber == null))
            return false;
        if(contactDetails.mContactNumber == null && mContactNumber == null)
            return true;

        return contactDetails.mContactNumber.toString().equals(mContactNumber.toString());
    }

    @Override
    public int hashCode() {
        // Matches equals: the hash comes from the same number text, and 0 is used for a null
        // number.
        return mContactNumber == null ? 0 : mContactNumber.toString().hashCode();
    }

    @Override
    public String toString() {
        return "thumbnail: " + mThumbnailUri + ", name: " + mContactName + ", number: " + mContactNumber;

    }

    /**
     * Widens the exclusive end to take in the separators that the formatted text adds inside the
     * match. Example: start 0, end 2 gives 3; start 0, end 6 gives 8; a start of 5 or more leaves
     * the end unchanged.
     */
    private static int getEndIndex(int startIndex, int endIndex) {

        if(startIndex < 2) {
            if(endIndex > 3)
                endIndex = endIndex + 2;
            else
                endIndex = endIndex + 1;
        } else if(startIndex < 5)
            endIndex = endIndex + 1;
        return endIndex;
    }

    /**
     * Shifts a simplified index to its formatted position: 0 and 1 stay, 2 and 3 gain one, 4 and
     * above gain two.
     */
    private static int getStartIndex(int startIndex) {
        if(startIndex > 3)
            startIndex = startIndex + 2;
        else if(startIndex > 1)
            startIndex = startIndex + 1;
        return startIndex;
    }


}
