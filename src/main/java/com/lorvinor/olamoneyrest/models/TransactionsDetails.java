/*
 * Holds the detail record of one transaction, including amount, status, parties, bill and operator
 * identifiers, image paths and display text. It passes this record between Android components as a
 * Parcelable. All 21 fields are written and read, nineteen strings plus one double and one long,
 * so the record survives the trip whole.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionsDetails implements Parcelable {
    public String childTransaction;
    public double amount;
    public String status;
    public String merchant;
    public String comments;
    public long createdAt;
    public String imagePath;
    public String imagesBasePath;
    public String initiator;
    public String acceptor;
    public String uniqueBillId;
    public String serviceAccountId;
    public String operatorId;
    public String operatorTransactionId;
    public String transactionId;
    public String displayMessage;
    public String operatorType;
    public String operator;
    public String operatorDesc;
    public String serviceType;
    public String udf;

    /**
     * Reads the 21 values in the exact order writeToParcel writes them: the double amount second,
     * the long createdAt sixth, and strings everywhere else. A new field must be added at the same
     * position on both sides, or every later value lands in the wrong field.
     */
    protected TransactionsDetails(Parcel in) {
        childTransaction = in.readString();
        amount = in.readDouble();
        status = in.readString();
        merchant = in.readString();
        comments = in.readString();
        createdAt = in.readLong();
        imagePath = in.readString();
        imagesBasePath = in.readString();
        initiator = in.readString();
        acceptor = in.readString();
        uniqueBillId = in.readString();
        serviceAccountId = in.readString();
        operatorId = in.readString();
        operatorTransactionId = in.readString();
        transactionId = in.readString();
        displayMessage = in.readString();
        operatorType = in.readString();
        operator = in.readString();
        operatorDesc = in.readString();
        serviceType = in.readString();
        udf = in.readString();
    }

    /**
     * Used by Parcel to rebuild single instances and arrays. It is the only path to an instance
     * here, since the sole declared constructor takes a parcel.
     */
    public static final Creator<TransactionsDetails> CREATOR = new Creator<TransactionsDetails>() {
        @Override
        public TransactionsDetails createFromParcel(Parcel in) {
            return new TransactionsDetails(in);
        }

        @Override
        public TransactionsDetails[] newArray(int size) {
            return new TransactionsDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(childTransaction);
        dest.writeDouble(amount);
        dest.writeString(status);
        dest.writeString(merchant);
        dest.writeString(comments);
        dest.writeLong(createdAt);
        dest.writeString(imagePath);
        dest.writeString(imagesBasePath);
        dest.writeString(initiator);
        dest.writeString(acceptor);
        dest.writeString(uniqueBillId);
        dest.writeString(serviceAccountId);
        dest.writeString(operatorId);
        dest.writeString(operatorTransactionId);
        dest.writeString(transactionId);
        dest.writeString(displayMessage);
        dest.writeString(operatorType);
        dest.writeString(operator);
        dest.writeString(operatorDesc);
        dest.writeString(serviceType);
        dest.writeString(udf);
    }
}
