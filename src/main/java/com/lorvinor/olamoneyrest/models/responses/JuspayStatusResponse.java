/*
 * A status response shown as a bottom sheet section, which adds status and message to the parent's
 * parcel data. The parent's fields are written and read first, so both super calls must stay ahead
 * of the two strings.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.olamoneyrest.models.BottomSheetSection;

public class JuspayStatusResponse extends BottomSheetSection {

    public String status;
    public String message;
    /**
     * The parcel methods neither write nor read this field, so it is null on an object rebuilt
     * from a Parcel.
     */
    public CrossSellProduct crossSellProduct;

    public JuspayStatusResponse() {
    }

    protected JuspayStatusResponse(Parcel in) {
        super(in);
        status = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(status);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<JuspayStatusResponse> CREATOR = new Parcelable.Creator<JuspayStatusResponse>() {
        @Override
        public JuspayStatusResponse createFromParcel(Parcel in) {
            return new JuspayStatusResponse(in);
        }

        @Override
        public JuspayStatusResponse[] newArray(int size) {
            return new JuspayStatusResponse[size];
        }
    };
}
