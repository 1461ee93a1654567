package com.lorvinor.olamoneyrest.models.responses;

public class QRcodeResponse {

    public String status;

    /**
     * A QRMerchantEnum name: p2mMerchant, p2pMerchant or p2pUser.
     */
    public String type;

    public String name;

    public String merchantIdentifier;
}
