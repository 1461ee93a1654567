/*
 * Holds one section of server data: a header, dues and no-dues bottom-sheet sections, and a flag
 * that blocks skip and delete. It moves between Android components as a Parcelable, and Gson fills
 * each field from the JSON key in its annotation.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SISection implements Parcelable {
    @SerializedName("header")
    public String sectionHeader;
    @SerializedName("dues_info_section")
    public BottomSheetSection duesInfoSection;
    @SerializedName("no_dues_info_section")
    public BottomSheetSection noDuesInfoSection;
    @SerializedName("block_for_skip_delete")
    public boolean blockForSkipDelete;

    public SICard card;
    public String[] messages;

    /**
     * Reads values in the same order writeToParcel writes them. Changing one side without the
     * other misreads every later field.
     */
    protected SISection(Parcel in) {
        sectionHeader = in.readString();
        duesInfoSection = in.readParcelable(BottomSheetSection.class.getClassLoader());
        noDuesInfoSection = in.readParcelable(BottomSheetSection.class.getClassLoader());
        // The boolean travels as a byte, written as 1 or 0 and read back as true for any non-zero
        // value.
        blockForSkipDelete = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sectionHeader);
        dest.writeParcelable(duesInfoSection, flags);
        dest.writeParcelable(noDuesInfoSection, flags);
        dest.writeByte((byte) (blockForSkipDelete ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SISection> CREATOR = new Creator<SISection>() {
        @Override
        public SISection createFromParcel(Parcel in) {
            return new SISection(in);
        }

        @Override
        public SISection[] newArray(int size) {
            return new SISection[size];
        }
    };
}
