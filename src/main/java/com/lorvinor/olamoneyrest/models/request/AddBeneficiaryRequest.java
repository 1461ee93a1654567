/*
 * Builds the request body for adding a beneficiary. Gson's SerializedName sends accountNumber as
 * beneficiary_reference, attributes as beneficiary_attributes and subType as sub_type, while type
 * keeps its own name.
 */
package com.lorvinor.olamoneyrest.models.request;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AddBeneficiaryRequest {

    @SerializedName(value = "beneficiary_reference")
    public String accountNumber;

    /**
     * The caller's map is stored by reference, so changes made to it before serialization show up
     * in the body.
     */
    @SerializedName(value = "beneficiary_attributes")
    public Map<String, String> attributes;

    public String type;

    @SerializedName(value = "sub_type")
    public String subType;

    public AddBeneficiaryRequest(String accountNumber, Map<String, String> attributes, String type, String subType, Boolean is_from_withdrawal_or_transfer) {
        this.accountNumber = accountNumber;
        this.attributes = attributes;
        this.type = type;
        this.subType = subType;
    }

    public AddBeneficiaryRequest(String accountNumber, HashMap<String, String> attributes, String type, String user) {
    }
}
