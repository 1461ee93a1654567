/*
 * Carries bill details and charges between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR uses that
 * constructor to rebuild instances.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UtilityDisplayFields implements Parcelable {
    public String billNo;
    public String billDate;
    public String billDueDate;
    public String billAmount;
    public String customerName;
    public double convenienceCharges;
    public double tax;
    public double amount;
    public double totalAmount;
    public List<KeyValue> additionalFields;
    public boolean showAdditionalFields;

    /**
     * Leaves every field at its default for callers to fill in.
     */
    public UtilityDisplayFields() {
    }


    /**
     * The read order must match writeToParcel field for field. Swapping two reads of the same type
     * would put values in the wrong fields, and mismatched types would misalign everything after
     * them.
     */
    protected UtilityDisplayFields(Parcel in) {
        billNo = in.readString();
        billDate = in.readString();
        billDueDate = in.readString();
        billAmount = in.readString();
        customerName = in.readString();
        convenienceCharges = in.readDouble();
        tax = in.readDouble();
        amount = in.readDouble();
        totalAmount = in.readDouble();
        // A list written as null comes back null rather than empty, because writeTypedList records
        // the null and createTypedArrayList returns null for it.
        additionalFields = in.createTypedArrayList(KeyValue.CREATOR);
        showAdditionalFields = in.readBoolean();
    }

    public static final Creator<UtilityDisplayFields> CREATOR = new Creator<UtilityDisplayFields>() {
        @Override
        public UtilityDisplayFields createFromParcel(Parcel in) {
            return new UtilityDisplayFields(in);
        }

        @Override
        public UtilityDisplayFields[] newArray(int size) {
            return new UtilityDisplayFields[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(billNo);
        dest.writeString(billDate);
        dest.writeString(billDueDate);
        dest.writeString(billAmount);
        dest.writeString(customerName);
        dest.writeDouble(convenienceCharges);
        dest.writeDouble(tax);
        dest.writeDouble(amount);
        dest.writeDouble(totalAmount);
        dest.writeTypedList(additionalFields);
        dest.writeBoolean(showAdditionalFields);
    }
}
