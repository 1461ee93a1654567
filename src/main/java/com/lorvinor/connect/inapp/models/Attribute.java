/*
 * Holds one attribute condition (an operator, a key and a list of allowed values) read by Gson,
 * and tests a single string against it. The value list has no explicit name annotation, so Gson
 * maps it from the JSON name "value".
 */
package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Attribute {
    @SerializedName("operator")
    private String operator = new String();
    @SerializedName("key")
    private String key = new String();
    private ArrayList<String> value = new ArrayList<>();

    public String getOperator() {
        return operator;
    }
    public String getKey() {
        return key;
    }
    public ArrayList<String> getValue() {
        return value;
    }

    /**
     * "eq" passes when the list contains the given string, and "neq" passes when it does not. Any
     * other operator fails, including the empty initial one. Example: with values [a, b], "eq"
     * with "b" returns true and "neq" with "b" returns false.
     */
    public boolean operate(final String value) {
        switch (getOperator()) {
            case "eq":
                return getValue().contains(value);
            case "neq":
                return !getValue().contains(value);
            default:
                return false;
        }
    }
}
