/*
 * Models the account summary response: a user id, balances and several attribute groups, plus
 * helpers that turn attribute values into yes/no checks. Each helper returns false when its
 * attribute group is null instead of throwing.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.LoadPayAttribute;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;

import java.util.List;

public class AccountSummary {

    public String userId;

    public Balance[] balances;

    public Balance[] getBalances() {
        return balances;
    }

    public OMAttributes userAttributes;

    public String sptBalancePreference;

    public SiUserInfoResponse siuserAttributes;

    public SoftBlockAttributes softBlockAttributes;

    public RemitUserAttribute remitUserAttributes;

    public List<LoadPayAttribute> loadPayAttributes;

    public String kycDone;

    public boolean isPPplusUser;

    public boolean isCreditUser() {
        // Compares credit with the name of the accepted constant, so only that exact,
        // case-sensitive string counts.
        return userAttributes!= null && OMAttributes.CreditEnum.accepted.name().equals(userAttributes.credit);
    }

    public boolean isSiEnabledOrAccepted() {
        // True only when omSiStatus equals the enabled or the accepted constant; any other value,
        // null included, gives false.
        return siuserAttributes != null && (SiStatusEnum.enabled.equals(siuserAttributes.omSiStatus) ||
                SiStatusEnum.accepted.equals(siuserAttributes.omSiStatus));
    }

    public static class RemitUserAttribute {
        public String status;
        public String consumerType;

        public boolean isRemitEnabled() {
            // This is a literal comparison, so "Enabled" or a null status both give false.
            return "enabled".equals(status);
        }
    }
}
