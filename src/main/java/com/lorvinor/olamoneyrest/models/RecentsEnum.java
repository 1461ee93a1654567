/*
 * Names each kind of recent-activity entry and converts three other identifiers into it: a
 * RechargeTypeEnum value, a constant's exact name as stored in saved JSON, and a service code
 * string. Each converter returns null for input it does not cover instead of throwing.
 */
package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public enum RecentsEnum {
    TYPE_DASHBOARD,
    TYPE_PG,
    TYPE_ADD_MONEY_PAYU,
    TYPE_ADD_MONEY_PAYZAPP,
    TYPE_ADD_MONEY_JUSPAY,
    TYPE_ADD_MONEY_UPI,
    TYPE_P2P,
    TYPE_MOBILE_RECHARGE,
    TYPE_BBPS_PREPAID,
    TYPE_MOBILE_BILL,
    TYPE_DTH,
    TYPE_PREPAID,
    TYPE_ELECTRICITY,
    TYPE_GAS,
    TYPE_DATA_CARD_RECHARGE,
    TYPE_DATA_CARD_BILL,
    TYPE_METRO,
    TYPE_BANK,
    TYPE_WATER,
    TYPE_LANDLINE,
    TYPE_BROADBAND;


    /**
     * Maps only the nine recharge types that have a same-named constant here; any other value
     * falls through to null.
     */
    public static RecentsEnum getRecentsEnum(RechargeTypeEnum type) {
        OMSessionInfo.getInstance();
        switch (type) {
            case TYPE_P2P:
                return TYPE_P2P;

            case TYPE_MOBILE_RECHARGE:
                return TYPE_MOBILE_RECHARGE;

            case TYPE_MOBILE_BILL:
                return TYPE_MOBILE_BILL;

            case TYPE_DTH:
                return TYPE_DTH;

            case TYPE_ELECTRICITY:
                return TYPE_ELECTRICITY;

            case TYPE_GAS:
                return TYPE_GAS;

            case TYPE_WATER:
                return TYPE_WATER;

            case TYPE_LANDLINE:
                return TYPE_LANDLINE;

            case TYPE_BROADBAND:
                return TYPE_BROADBAND;
        }

        return null;
    }

    /**
     * Linear scan comparing name() exactly, so matching is case-sensitive and a null or unknown
     * string returns null; this reads back the type.toString() written when a record is saved.
     */
    public static RecentsEnum getRecentsEnum(String type) {
        for (RecentsEnum recentsEnum : RecentsEnum.values()) {
            if (recentsEnum.name().equals(type)) {
                return recentsEnum;
            }
        }
        return null;
    }

    /**
     * Translates ten service codes, e.g. "spPrepaid" gives TYPE_MOBILE_RECHARGE while "spPostpaid"
     * gives TYPE_MOBILE_BILL; unlisted codes give null.
     */
    public static RecentsEnum getRecentsEnumForService(String service) {
        switch (service) {
            case "spMetro":
                return TYPE_METRO;
            case "spBBPSMobilePrepaid":
                return TYPE_BBPS_PREPAID;
            case "spPostpaid":
                return TYPE_MOBILE_BILL;
            case "spDTH":
                return TYPE_DTH;
            case "spDataPrepaid":
                return TYPE_DATA_CARD_RECHARGE;
            case "spPrepaid":
                return TYPE_MOBILE_RECHARGE;
            case "spElectricity":
                return TYPE_ELECTRICITY;
            case "spGas":
                return TYPE_GAS;
            case "spP2P":
                return TYPE_P2P;
            case "spDataPostpaid":
                return TYPE_DATA_CARD_BILL;
        }
        return null;
    }
}
