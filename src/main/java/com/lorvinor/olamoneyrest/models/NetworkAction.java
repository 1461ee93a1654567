/*
 * Describes an action read from JSON by Gson: a main action, a mid action, string attribute maps
 * for each of them and for an event, and sheet details. It is passed between Android components as
 * a Parcelable, so writeToParcel and the Parcel constructor must handle the same fields in the
 * same order. NetworkButton appends its own fields after these, so any change here also shifts its
 * parcel layout.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class NetworkAction implements Parcelable {

    @SerializedName("action_type")
    public String actionType;

    @SerializedName("action")
    public String action;

    /**
     * Each attribute map is parcelled as a presence byte, followed by a Bundle only when that byte
     * is 1.
     */
    @SerializedName("action_attr")
    public HashMap<String, String> actionAttr;

    @SerializedName("mid_action_type")
    public String midActionType;

    @SerializedName("mid_action")
    public String midAction;

    @SerializedName("mid_action_attr")
    public HashMap<String, String> midActionAttr;

    @SerializedName("event_attr")
    public HashMap<String, String> eventAttr;

    @SerializedName("sheet_info")
    public InterceptionDetail sheetInfo;

    public NetworkAction() {
    }

    /**
     * Reads the strings and maps in the order they were written; a map flag of 0 leaves that map
     * null.
     */
    protected NetworkAction(Parcel in) {
        actionType = in.readString();
        action = in.readString();
        byte isPresent = in.readByte();
        if (isPresent == 1) {
            actionAttr = new HashMap<>();
            // The Bundle is read with String's class loader, and each key's value is taken back
            // through getString.
            Bundle bundle = in.readBundle(String.class.getClassLoader());
            if (bundle != null) {
                for (String key: bundle.keySet()) {
                    actionAttr.put(key, bundle.getString(key));
                }
            }
        }
        midActionType = in.readString();
        midAction = in.readString();
        isPresent = in.readByte();
        if (isPresent == 1) {
            midActionAttr = new HashMap<>();
            Bundle bundle = in.readBundle(String.class.getClassLoader());
            if (bundle != null) {
                for (String key: bundle.keySet()) {
                    midActionAttr.put(key, bundle.getString(key));
                }
            }
        }

        isPresent = in.readByte();
        if (isPresent == 1) {
            eventAttr = new HashMap<>();
            Bundle bundle = in.readBundle(String.class.getClassLoader());
            if (bundle != null) {
                for (String key: bundle.keySet()) {
                    eventAttr.put(key, bundle.getString(key));
                }
            }
        }
    }

    public String getActionType() {
        return actionType;
    }

    public HashMap<String, String> getAttr() {
        // Returns only the main action's map; NetworkButton overrides this to fall back to its own
        // map.
        return actionAttr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(actionType);
        parcel.writeString(action);
        // An empty map is written like a null one, as flag 0 with no Bundle, so {} comes back as
        // null, not as an empty map.
        if (actionAttr != null && !actionAttr.isEmpty()) {
            parcel.writeByte((byte) 1);
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : actionAttr.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            parcel.writeBundle(bundle);
        } else {
            parcel.writeByte((byte) 0);
        }
        parcel.writeString(midActionType);
        parcel.writeString(midAction);
        if (midActionAttr != null && !midActionAttr.isEmpty()) {
            parcel.writeByte((byte) 1);
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : midActionAttr.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            parcel.writeBundle(bundle);
        } else {
            parcel.writeByte((byte) 0);
        }
        if (eventAttr != null && !eventAttr.isEmpty()) {
            parcel.writeByte((byte) 1);
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : eventAttr.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            parcel.writeBundle(bundle);
        } else {
            parcel.writeByte((byte) 0);
        }
    }

    public static final Creator<NetworkAction> CREATOR = new Creator<NetworkAction>() {
        @Override
        public NetworkAction createFromParcel(Parcel in) {
            return new NetworkAction(in);
        }

        @Override
        public NetworkAction[] newArray(int size) {
            return new NetworkAction[size];
        }
    };
}
