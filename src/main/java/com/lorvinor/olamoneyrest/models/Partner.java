package com.lorvinor.olamoneyrest.models;

/**
 * A partner merchant's logo and the page it opens.
 */
public class Partner {
    public String imageUrl;
    public String merchantUrl;
}
