/*
 * Holds an offer or coupon that Gson fills from JSON and that can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, because a Parcel is read back strictly in sequence.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Coupon implements Parcelable {

    public String code;
    public String description;
    public String name;
    /**
     * JSON uses display_name and ctalink for these two fields; the others keep their Java names.
     */
    @SerializedName("display_name")
    public String displayName;
    public String mode;
    public String imageName;
    public String startDate;
    public ArrayList<String> tnc;
    public String cta;
    @SerializedName("ctalink")
    public String ctaLink;
    public String address;
    public String distance;
    public String distanceMetric;
    public long expiry;
    public String couponType;
    public String shortAddress;
    public String imagePath;

    public Coupon() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; expiry is the only long, and
     * tnc is read as a list of strings.
     */
    protected Coupon(Parcel in) {
        code = in.readString();
        description = in.readString();
        name = in.readString();
        displayName = in.readString();
        mode = in.readString();
        imageName = in.readString();
        startDate = in.readString();
        tnc = in.createStringArrayList();
        cta = in.readString();
        ctaLink = in.readString();
        address = in.readString();
        distance = in.readString();
        distanceMetric = in.readString();
        expiry = in.readLong();
        couponType = in.readString();
        shortAddress = in.readString();
        imagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(mode);
        dest.writeString(imageName);
        dest.writeString(startDate);
        dest.writeStringList(tnc);
        dest.writeString(cta);
        dest.writeString(ctaLink);
        dest.writeString(address);
        dest.writeString(distance);
        dest.writeString(distanceMetric);
        dest.writeLong(expiry);
        dest.writeString(couponType);
        dest.writeString(shortAddress);
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android uses this static CREATOR field to rebuild Coupon objects and arrays from a Parcel.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
