/*
 * A promo code with its description and expiry that can be passed between Android components as a
 * Parcel.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class PromoCode implements Parcelable {

    public String code;
    public String description;
    /**
     * Epoch milliseconds.
     */
    public long expiry;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other scrambles the values.
     */
    protected PromoCode(Parcel in) {
        code = in.readString();
        description = in.readString();
        expiry = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(description);
        dest.writeLong(expiry);
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * The static CREATOR field is what Android looks up to rebuild single codes and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<PromoCode> CREATOR = new Parcelable.Creator<PromoCode>() {
        @Override
        public PromoCode createFromParcel(Parcel in) {
            return new PromoCode(in);
        }

        @Override
        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };
}
