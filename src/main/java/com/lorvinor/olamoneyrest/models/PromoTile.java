package com.lorvinor.olamoneyrest.models;

import java.util.HashMap;

/**
 * A promotion tile of the user config. It opens selfServeUrl, deepLinkUrl or externalUrl, the
 * first one set.
 */
public class PromoTile {
    public String promoType;
    public String header;
    public String text;
    public String actionText;
    public String iconUrl;
    public String selfServeUrl;
    public String deepLinkUrl;
    public String externalUrl;
    public HashMap<String, String> attr;
    public boolean kycRequired;
}
