package com.lorvinor.olamoneyrest.models;

/**
 * A saved UPI id in the selectable list, with whether it is the one chosen.
 */
public class SelectableUPI {
    public String upiId;
    public boolean selected;

    public SelectableUPI(String upiId, boolean selected) {
        this.upiId = upiId;
        this.selected = selected;
    }
}
