/*
 * Holds an amount and a message, both as strings, so they can be passed between Android components
 * as a Parcelable.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadPayAttribute implements Parcelable {
    public String amount;
    public String message;

    public LoadPayAttribute(String amount, String message) {
        this.amount = amount;
        this.message = message;
    }

    protected LoadPayAttribute(Parcel in) {
        // Fields are read in the order writeToParcel writes them, amount then message. Changing
        // only one of the two orders would swap the values.
        amount = in.readString();
        message = in.readString();
    }

    public static final Creator<LoadPayAttribute> CREATOR = new Creator<LoadPayAttribute>() {
        @Override
        public LoadPayAttribute createFromParcel(Parcel in) {
            return new LoadPayAttribute(in);
        }

        @Override
        public LoadPayAttribute[] newArray(int size) {
            return new LoadPayAttribute[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(amount);
        parcel.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
