package com.lorvinor.olamoneyrest.models;

/**
 * One row of a payment sheet's body. A row with largeText is drawn as the large top row.
 */
public class ViewDetails {
    public String header;
    public String text;
    public String largeText;
}
