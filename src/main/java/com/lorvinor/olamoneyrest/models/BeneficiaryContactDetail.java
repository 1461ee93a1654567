/*
 * Contact entry for a saved beneficiary, carrying its id along with the inherited thumbnail, name
 * and number.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.SpannableString;

public class BeneficiaryContactDetail extends ContactDetails {

    public long mBeneficiaryId;

    public BeneficiaryContactDetail(String thumbnailUri, String contactName, String contactNumber, long beneficiaryId) {

        this.mThumbnailUri = thumbnailUri;
        // A null name or number stays null instead of being wrapped in a SpannableString.
        this.mContactName = contactName == null ? null : new SpannableString(contactName);
        this.mContactNumber = contactNumber == null ? null : new SpannableString(contactNumber);
        this.mBeneficiaryId = beneficiaryId;
    }

}
