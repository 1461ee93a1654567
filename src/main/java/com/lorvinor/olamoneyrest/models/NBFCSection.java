package com.lorvinor.olamoneyrest.models;

/**
 * The lending partner's note and logo on the postpaid dashboard.
 */
public class NBFCSection {
    public String text;
    public String imageUrl;
}
