/*
 * Carries a bill-fetch request between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, because a Parcel stores values
 * without tags. CREATOR is what Android calls to rebuild the object.
 */
package com.lorvinor.olamoneyrest.models.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.olamoneyrest.models.KeyValue;

import java.util.List;

public class FetchBillRequest implements Parcelable {
    public String deviceType;
    public String deviceNumber;
    public String operatorId;
    public boolean isBBPSTransaction;
    public String amountToBePaid;
    public List<KeyValue> SubscriptionDetails;

    public FetchBillRequest() {
    }

    protected FetchBillRequest(Parcel in) {
        deviceType = in.readString();
        deviceNumber = in.readString();
        operatorId = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isBBPSTransaction = in.readByte() != 0;
        amountToBePaid = in.readString();
        // A null list is written by writeTypedList as a count of -1, so it comes back as null
        // rather than as an empty list.
        SubscriptionDetails = in.createTypedArrayList(KeyValue.CREATOR);
    }

    @Override
    public int describeContents() {return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceType);
        dest.writeString(deviceNumber);
        dest.writeString(operatorId);
        dest.writeByte((byte) (isBBPSTransaction ? 1 : 0));
        dest.writeString(amountToBePaid);
        dest.writeTypedList(SubscriptionDetails);
    }

    public static final Creator<FetchBillRequest> CREATOR = new Creator<FetchBillRequest>() {
        @Override
        public FetchBillRequest createFromParcel(Parcel in) {
            return new FetchBillRequest(in);
        }

        @Override
        public FetchBillRequest[] newArray(int size) {return new FetchBillRequest[size];
        }
    };
}
