/*
 * Carries a name and value as strings across Android components as a Parcelable: writeToParcel
 * writes name then value, and CREATOR rebuilds the pair through the Parcel constructor.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A name and value pair, sent as a bill subscription detail and read back in bill details.
 */
public class KeyValue implements Parcelable {
    public String name;
    public String value;

    public KeyValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Reads in the exact order writeToParcel writes; reordering either side swaps name and value.
     */
    protected KeyValue(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel in) {
            return new KeyValue(in);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
