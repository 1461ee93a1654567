/*
 * Carries a masked card, a card token, four long values, an int and a status enum. It passes them
 * between components as a Parcelable and can copy itself with getClone.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SiUserInfoResponse implements Parcelable {

    public String maskCard;
    public String cardToken;
    public long omSiTarget;
    public long omSiThreshold;
    public long omSiStrtDt;
    public long omSiEndDt;
    public int omSidisCnt;
    public SiStatusEnum omSiStatus;

    /**
     * Leaves every field at its default value, null or 0, for getClone and other callers to fill.
     */
    public SiUserInfoResponse() {
        /*Empty Default Constructor*/
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, four longs, one int, then the
     * status.
     */
    protected SiUserInfoResponse(Parcel in) {
        maskCard = in.readString();
        cardToken = in.readString();
        omSiTarget = in.readLong();
        omSiThreshold = in.readLong();
        omSiStrtDt = in.readLong();
        omSiEndDt = in.readLong();
        omSidisCnt = in.readInt();
        // The status enum is parcelled with writeSerializable. Java serialization of an enum
        // resolves back to the same constant, so the cast restores it, and a null status stays
        // null.
        omSiStatus = (SiStatusEnum) in.readSerializable();
    }

    public static final Creator<SiUserInfoResponse> CREATOR = new Creator<SiUserInfoResponse>() {
        @Override
        public SiUserInfoResponse createFromParcel(Parcel in) {
            return new SiUserInfoResponse(in);
        }

        @Override
        public SiUserInfoResponse[] newArray(int size) {
            return new SiUserInfoResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(maskCard);
        dest.writeString(cardToken);
        dest.writeLong(omSiTarget);
        dest.writeLong(omSiThreshold);
        dest.writeLong(omSiStrtDt);
        dest.writeLong(omSiEndDt);
        dest.writeInt(omSidisCnt);
        dest.writeSerializable(omSiStatus);
    }

    /**
     * Copies each field one by one. Every field is a primitive, a string or an enum constant, none
     * of which can be changed in place, so the copy is independent of this object.
     */
    public SiUserInfoResponse getClone() {
        SiUserInfoResponse response = new SiUserInfoResponse();
        response.maskCard = maskCard;
        response.cardToken = cardToken;
        response.omSiTarget = omSiTarget;
        response.omSiThreshold = omSiThreshold;
        response.omSiStrtDt = omSiStrtDt;
        response.omSiEndDt = omSiEndDt;
        response.omSidisCnt = omSidisCnt;
        response.omSiStatus = omSiStatus;
        return response;
    }
}
