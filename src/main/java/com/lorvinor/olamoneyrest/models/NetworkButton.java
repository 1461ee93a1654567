/*
 * Adds button text, state and style to a network action, and keeps its own type and attribute map
 * beside the inherited actionType and actionAttr. combineTypeAndAttr and setAttrIfNull copy values
 * between each of these pairs. The overridden getters prefer the inherited field and fall back to
 * the button's own, so callers get a value from whichever side was filled.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NetworkButton extends NetworkAction {
    public String text;
    public boolean disabled;
    public String type;
    public String color;
    public boolean selected;

    private HashMap<String, String> attr;

    public NetworkButton() {
    }

    /**
     * For each pair, fills the empty side from the other. For example, an empty type with
     * actionType "open" gives type "open". When both sides are set, or neither is, nothing
     * changes.
     */
    public void combineTypeAndAttr() {
        if (TextUtils.isEmpty(type) && !TextUtils.isEmpty(actionType)) {
            type = actionType;
        } else if (!TextUtils.isEmpty(type) && TextUtils.isEmpty(actionType)) {
            actionType = type;
        }

        if (attr == null && actionAttr != null) {
            attr = actionAttr;
        } else if (attr != null && actionAttr == null) {
            actionAttr = attr;
        }
    }

    @Override
    public String getActionType() {
        return TextUtils.isEmpty(actionType) ? type : actionType;
    }

    @Override
    public HashMap<String, String> getAttr() {
        return actionAttr == null ? attr : actionAttr;
    }

    /**
     * Each map is filled only when it is null, so a map already set on either side is kept.
     */
    void setAttrIfNull(HashMap<String, String> attr) {
        if (this.attr == null)
            this.attr = attr;

        if (this.actionAttr == null)
            this.actionAttr = attr;
    }

    /**
     * Reads the parent's fields first, then text, selected, type and the flagged attr map, which
     * is the order writeToParcel writes them.
     */
    public NetworkButton(Parcel in) {
        super(in);
        text = in.readString();
        selected = in.readByte() == 1;
        type = in.readString();
        byte isPresent = in.readByte();
        if (isPresent == 1) {
            attr = new HashMap<>();
            Bundle bundle = in.readBundle(String.class.getClassLoader());
            if (bundle != null) {
                for (String key: bundle.keySet()) {
                    attr.put(key, bundle.getString(key));
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(text);
        // selected is stored as one byte, 1 for true, and read back by comparing it with 1.
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeString(type);
        if (attr != null && !attr.isEmpty()) {
            parcel.writeByte((byte) 1);
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : attr.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            parcel.writeBundle(bundle);
        } else {
            parcel.writeByte((byte) 0);
        }
    }

    public static final Parcelable.Creator<NetworkButton> CREATOR = new Parcelable.Creator<NetworkButton>() {
        @Override
        public NetworkButton createFromParcel(Parcel in) {
            return new NetworkButton(in);
        }

        @Override
        public NetworkButton[] newArray(int size) {
            return new NetworkButton[size];
        }
    };
}
