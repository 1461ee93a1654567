package com.lorvinor.olamoneyrest.models;

import java.util.HashMap;

/**
 * KYC state of the user from the user config. A "kyc" promotion tile fills the action fields.
 */
public class KYCDetail {
    public boolean kycRequired;
    public boolean isNotFullKyc;
    public String kycHeader;
    public String kycMessage;
    public String kycActionText;
    public String kycActionUrl;
    public HashMap<String, String> attr;
}
