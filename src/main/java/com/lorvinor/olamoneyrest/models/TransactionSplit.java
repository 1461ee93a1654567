package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of a split transaction. No caller reads its parts, so it carries none.
 */
public class TransactionSplit implements Parcelable {

    protected TransactionSplit(Parcel in) {
    }

    public static final Creator<TransactionSplit> CREATOR = new Creator<TransactionSplit>() {
        @Override
        public TransactionSplit createFromParcel(Parcel in) {
            return new TransactionSplit(in);
        }

        @Override
        public TransactionSplit[] newArray(int size) {
            return new TransactionSplit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
