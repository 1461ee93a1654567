/*
 * Parcelable block status with an action and string attributes. writeToParcel writes status,
 * action, the entry count, then each key and value in turn. The Parcel constructor reads them back
 * in that same order, so the two must change together.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class BlockDetail implements Parcelable {
    public String status;

    public String action;

    public HashMap<String, String> attr;

    public BlockDetail(Parcel in) {
        status = in.readString();
        action = in.readString();
        int size = in.readInt();
        // Both a null map and an empty map are written as size 0, so either one comes back as a
        // null attr.
        if (size > 0) {
            attr = new HashMap<String, String>();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the key is read before the value,
                // matching the write order.
                attr.put(in.readString(), in.readString());
            }
        }
    }

    public static final Parcelable.Creator<BlockDetail> CREATOR
            = new Parcelable.Creator<BlockDetail>() {
        public BlockDetail createFromParcel(Parcel in) {
            return new BlockDetail(in);
        }

        public BlockDetail[] newArray(int size) {
            return new BlockDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(status);
        parcel.writeString(action);
        if (attr == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(attr.size());
            for (Map.Entry<String, String> entry : attr.entrySet()) {
                parcel.writeString(entry.getKey());
                parcel.writeString(entry.getValue());
            }
        }
    }
}
