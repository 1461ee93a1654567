/*
 * A Parcelable payment result holding a status, header, message, transaction id and an optional
 * next NetworkAction, so it can pass between Android components. A Parcel is read back by
 * position. writeToParcel and the Parcel constructor must therefore keep the same order: four
 * strings, then the action. CREATOR is the hook Android uses to rebuild instances.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentIntentData implements Parcelable {
    public String status;
    public String header;
    public String message;
    public String transactionId;
    /**
     * The public constructor does not set this, so it stays null unless assigned directly.
     */
    public NetworkAction nextAction;

    public PaymentIntentData(String status, String header, String message, String transactionId) {
        this.status = status;
        this.header = header;
        this.message = message;
        this.transactionId = transactionId;
    }

    protected PaymentIntentData(Parcel in) {
        status = in.readString();
        header = in.readString();
        message = in.readString();
        transactionId = in.readString();
        // NetworkAction's class loader is passed so the nested Parcelable can be rebuilt.
        nextAction = in.readParcelable(NetworkAction.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(header);
        dest.writeString(message);
        dest.writeString(transactionId);
        dest.writeParcelable(nextAction, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentIntentData> CREATOR = new Creator<PaymentIntentData>() {
        @Override
        public PaymentIntentData createFromParcel(Parcel in) {
            return new PaymentIntentData(in);
        }

        @Override
        public PaymentIntentData[] newArray(int size) {
            return new PaymentIntentData[size];
        }
    };
}
