/*
 * Holds bill payment details and moves them between Android components as a Parcelable: an amount,
 * then many strings such as hashes, keys, two URL fields and udf fields. The Parcel constructor
 * and writeToParcel mirror each other. amount goes first as a double, followed by the 22 strings
 * in one fixed order. CREATOR is what Android calls to rebuild the object from that stream.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class GetBillResponse implements Parcelable {
    public double amount;
    public String paymentHash;
    public String ibiboCodesHash;
    public String vasHash;
    public String merchantCodeHash;
    public String deleteUserCardHash;
    public String getUserCardHash;
    public String editUserCardHash;
    public String saveUserCardHash;
    public String paymentRelatedDetailsForMobileSdk;
    public String domesticCardCheckHash;
    public String transactionId;
    public String merchantKey;
    public String userCredentialKey;
    public String sUrl;
    public String fUrl;
    public String productInfo;
    public String udf;
    public String udf1;
    public String udf2;
    public String udf3;
    public String udf4;
    public String udf5;

    /**
     * The empty constructor lets the object be created blank and filled in one field at a time.
     */
    public GetBillResponse() {
    }

    /**
     * The reads must follow writeToParcel exactly. Parcel has no field tags, so swapping two lines
     * here silently moves every later string into the wrong field.
     */
    protected GetBillResponse(Parcel in) {
        amount = in.readDouble();
        paymentHash = in.readString();
        ibiboCodesHash = in.readString();
        vasHash = in.readString();
        merchantCodeHash = in.readString();
        deleteUserCardHash = in.readString();
        getUserCardHash = in.readString();
        editUserCardHash = in.readString();
        saveUserCardHash = in.readString();
        paymentRelatedDetailsForMobileSdk = in.readString();
        domesticCardCheckHash = in.readString();
        transactionId = in.readString();
        merchantKey = in.readString();
        userCredentialKey = in.readString();
        sUrl = in.readString();
        fUrl = in.readString();
        productInfo = in.readString();
        udf = in.readString();
        udf1 = in.readString();
        udf2 = in.readString();
        udf3 = in.readString();
        udf4 = in.readString();
        udf5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null: Parcel writes a null marker, and readString returns null for it.
        dest.writeDouble(amount);
        dest.writeString(paymentHash);
        dest.writeString(ibiboCodesHash);
        dest.writeString(vasHash);
        dest.writeString(merchantCodeHash);
        dest.writeString(deleteUserCardHash);
        dest.writeString(getUserCardHash);
        dest.writeString(editUserCardHash);
        dest.writeString(saveUserCardHash);
        dest.writeString(paymentRelatedDetailsForMobileSdk);
        dest.writeString(domesticCardCheckHash);
        dest.writeString(transactionId);
        dest.writeString(merchantKey);
        dest.writeString(userCredentialKey);
        dest.writeString(sUrl);
        dest.writeString(fUrl);
        dest.writeString(productInfo);
        dest.writeString(udf);
        dest.writeString(udf1);
        dest.writeString(udf2);
        dest.writeString(udf3);
        dest.writeString(udf4);
        dest.writeString(udf5);
    }

    /**
     * Returning 0 tells Android that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {return 0;
    }

    /**
     * Required by the Parcelable contract; newArray only allocates an array filled with nulls.
     */
    public static final Parcelable.Creator<GetBillResponse> CREATOR = new Parcelable.Creator<GetBillResponse>() {
        @Override
        public GetBillResponse createFromParcel(Parcel in) {
            return new GetBillResponse(in);
        }

        @Override
        public GetBillResponse[] newArray(int size) {return new GetBillResponse[size];
        }
    };

}
