/*
 * Represents one transaction with its type, subtype, amount, timestamp, id, nested details, split
 * entries and action, plus an image resource type and path. It moves between Android components as
 * a Parcelable, and its only declared constructor reads from a parcel.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {
    public String transactionType;
    public String transactionSubType;
    public double amount;
    public String udf;
    public long createdAt;
    public String transactionId;
    public TransactionsDetails details;
    public TransactionSplit[] split;
    public String action;

    private int mImageResourceType;
    public String mImagePath;

    /**
     * Field order must match writeToParcel exactly. The private image resource type is parcelled
     * too, so it survives the trip even though callers reach it only through its getter and
     * setter.
     */
    protected Transaction(Parcel in) {
        transactionType = in.readString();
        transactionSubType = in.readString();
        amount = in.readDouble();
        udf = in.readString();
        createdAt = in.readLong();
        transactionId = in.readString();
        details = in.readParcelable(TransactionsDetails.class.getClassLoader());
        // The split array is rebuilt with TransactionSplit.CREATOR, which pairs with
        // writeTypedArray, and a null array written there reads back as null.
        split = in.createTypedArray(TransactionSplit.CREATOR);
        action = in.readString();
        mImageResourceType = in.readInt();
        mImagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionType);
        dest.writeString(transactionSubType);
        dest.writeDouble(amount);
        dest.writeString(udf);
        dest.writeLong(createdAt);
        dest.writeString(transactionId);
        dest.writeParcelable(details, flags);
        dest.writeTypedArray(split, flags);
        dest.writeString(action);
        dest.writeInt(mImageResourceType);
        dest.writeString(mImagePath);
    }

    @SuppressWarnings("unused")
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    public void setImageResourceType(int imageResourceType) {
        this.mImageResourceType = imageResourceType;
    }

    public int getImageResourceType() {
        return mImageResourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
