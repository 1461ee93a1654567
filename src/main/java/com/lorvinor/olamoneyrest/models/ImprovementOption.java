/*
 * A Parcelable pair of an integer id and display text, rebuilt from a Parcel by CREATOR.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImprovementOption implements Parcelable {

    private int id;
    private String displayText;

    /**
     * Reads id and then displayText, the same order in which writeToParcel writes them. Changing
     * one order without the other swaps the fields' data.
     */
    protected ImprovementOption(Parcel in) {
        id = in.readInt();
        displayText = in.readString();
    }

    public static final Creator<ImprovementOption> CREATOR = new Creator<ImprovementOption>() {
        @Override
        public ImprovementOption createFromParcel(Parcel in) {
            return new ImprovementOption(in);
        }

        @Override
        public ImprovementOption[] newArray(int size) {
            return new ImprovementOption[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(displayText);
    }
}
