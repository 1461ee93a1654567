/*
 * Holds a charge result: a status, two transaction ids, a message and an amount as a long. It
 * moves through a Parcel, and its only constructor reads one.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class PayZappChargeResponse implements Parcelable {

    public StatusEnum status;
    public String txnid;
    public String wpayTxnId;
    public String message;
    public long amount;

    protected PayZappChargeResponse(Parcel in) {
        // The enum goes through writeSerializable, so it travels as a serialized object, and a
        // null status comes back as null.
        status = (StatusEnum) in.readSerializable();
        txnid = in.readString();
        wpayTxnId = in.readString();
        message = in.readString();
        // Read as a long right after message, to mirror the order in writeToParcel.
        amount = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(status);
        parcel.writeString(txnid);
        parcel.writeString(wpayTxnId);
        parcel.writeString(message);
        parcel.writeLong(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum StatusEnum {
        success, failure;
    }

    public static final Parcelable.Creator<PayZappChargeResponse> CREATOR = new Parcelable.Creator<PayZappChargeResponse>() {
        @Override
        public PayZappChargeResponse createFromParcel(Parcel in) {
            return new PayZappChargeResponse(in);
        }

        @Override
        public PayZappChargeResponse[] newArray(int size) {
            return new PayZappChargeResponse[size];
        }
    };

}
