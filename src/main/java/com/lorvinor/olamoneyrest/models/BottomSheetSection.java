/*
 * Parcelable section of a bottom sheet holding a header, messages, buttons and a next action. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them: header,
 * messages, buttons, nextAction.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Section information in bottom sheet
 */
public class BottomSheetSection implements Parcelable{

    public String header;

    public String[] messages;

    public NetworkButton[] buttons;

    public NetworkAction nextAction;

    public Interruption[] interruptions;



    public BottomSheetSection(){}

    protected BottomSheetSection(Parcel in) {
        header = in.readString();
        messages = in.createStringArray();
        buttons = in.createTypedArray(NetworkButton.CREATOR);
        // NetworkAction's class loader is used to recreate the nested parcelable.
        nextAction = in.readParcelable(NetworkAction.class.getClassLoader());
    }

    public static final Creator<BottomSheetSection> CREATOR = new Creator<BottomSheetSection>() {
        @Override
        public BottomSheetSection createFromParcel(Parcel in) {
            return new BottomSheetSection(in);
        }

        @Override
        public BottomSheetSection[] newArray(int size) {
            return new BottomSheetSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(header);
        dest.writeStringArray(messages);
        dest.writeTypedArray(buttons, flags);
        dest.writeParcelable(nextAction, flags);
    }
}
