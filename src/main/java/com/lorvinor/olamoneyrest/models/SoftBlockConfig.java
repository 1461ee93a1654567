package com.lorvinor.olamoneyrest.models;

/**
 * Texts of a soft-block state from the user config; "@key" placeholders are filled from the
 * account's appInfo.
 */
public class SoftBlockConfig {
    public String header;
    public String message;
    public String cta1Text;
    public String cta1Action;
    public String cta2Text;
    public String cta2Action;
    public String texActionUrl;
}
