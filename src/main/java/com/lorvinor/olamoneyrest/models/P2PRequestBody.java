package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.models.responses.TargetUserDetails;

/**
 * Body of a wallet to wallet transfer. amount is whole rupees as text.
 */
public class P2PRequestBody {
    public String otherEntityId;
    public String otherEntityType;
    public String amount;
    public String type;
    public String comment;
    public String beneficiary_intermediate_ref;
    public TargetUserDetails targetUserDetails;
}
