/*
 * Lists the QR merchant kinds. getMerchantEnum matches a string against the constant names,
 * ignoring case, and returns null when none match.
 */
package com.lorvinor.olamoneyrest.models.enums;

public enum QRMerchantEnum {

    p2mMerchant,
    p2pMerchant,
    p2pUser;

    public static QRMerchantEnum getMerchantEnum(String s){
        for(QRMerchantEnum qrMerchantEnum :QRMerchantEnum.values()){
            if(qrMerchantEnum.name().equalsIgnoreCase(s))
                return qrMerchantEnum;
        }
        return null;
    }
}
