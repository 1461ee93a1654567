/*
 * Gson model of a beneficiary from the API. The accessors pull display fields out of the
 * attributes map, choosing keys by type. "p2bank" reads account, name, IFSC and bank keys, and
 * "p2p" reads phone and user name keys. Limit and count come back as -1 when unset.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * entity to parse beneficiary api response
 */

public class Beneficiary {

    @SerializedName("beneficiary_id")
    public long beneficiaryId;

    public String type;

    @SerializedName("beneficiary_attributes")
    private Map<String, String> attributes;

    @SerializedName("remaining_minutes")
    public Integer remainingMinutes;
    @SerializedName("remaining_seconds")
    public Integer remainingSeconds;
    private Long limit;
    private Integer count;

    /**
     * Returns null for any other type, for a null map, or when the chosen key is absent.
     */
    public String getBeneficiaryNumber() {

        if ("p2bank".equals(type) && attributes != null) {
            return attributes.get("beneficiary_account_number");
        } else if ("p2p".equals(type) && attributes != null) {
            return attributes.get("beneficiary_phone");
        } else {
            return null;
        }

    }

    public String getAccountName() {
        if ("p2bank".equals(type) && attributes != null) {
            return attributes.get("beneficiary_account_name");
        } else if ("p2p".equals(type) && attributes != null) {
            return attributes.get("beneficiary_user_name");
        } else {
            return null;
        }
    }

    /**
     * IFSC exists only for "p2bank". A "p2p" beneficiary always gets null.
     */
    public String getIFSCCode() {
        if ("p2bank".equals(type) && attributes != null) {
            return attributes.get("beneficiary_ifsc_code");
        } else {
            return null;
        }
    }

    public String getBankName() {
        if ("p2bank".equals(type) && attributes != null) {
            return attributes.get("beneficiary_bank");
        } else {
            return null;
        }
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    public long getLimit() {
        // Boxed storage tells unset apart from zero. When unset the result is -1, so a stored 0
        // comes back as 0.
        return limit != null ? limit : -1;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public int getCount() {
        return count != null ? count : -1;
    }
}
