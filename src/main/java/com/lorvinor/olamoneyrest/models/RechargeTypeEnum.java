/*
 * Catalogues the recharge and bill-payment service types and pairs each one with a header string
 * resource and an illustration drawable. It also converts between these types and two other
 * classifications. Callers can look a type up by its constant name, from a recents entry, or from
 * a plan string parsed through TypeOfPlan, and can map a type back to its TypeOfPlan. The recents
 * lookup also reads the session's app name, so its result depends on shared session state. A
 * lookup that finds no match returns null, -1 or TYPE_ALL, depending on the method.
 */
package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.enums.TypeOfPlan;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

/**
 * Enum for recharge and bill payment transaction types
 */
public enum RechargeTypeEnum {

    TYPE_P2P(R.string.recent_transfers, R.drawable.img_send_money),
    /**
     * The mobile recharge and mobile bill types share the same header string and differ only in
     * their icon.
     */
    TYPE_MOBILE_RECHARGE(R.string.recent_mobile_recharges, R.drawable.img_mob_recharge),
    TYPE_MOBILE_BILL(R.string.recent_mobile_recharges, R.drawable.ic_mobile_postpaid),
    TYPE_PREPAID(R.string.mobile_prepaid,R.drawable.ic_prepaid),
    TYPE_DTH(R.string.recharge_for_dth, R.drawable.ic_dth_wrapped),
    TYPE_ELECTRICITY(R.string.pay_bills_for_electricity, R.drawable.ic_electricity),
    TYPE_GAS(R.string.pay_bills_for_gas, R.drawable.ic_gas_wrapped),
    /**
     * -1 stands for no header and no icon, so callers must check for it before using either field
     * as a resource id.
     */
    TYPE_P2M(-1, -1),
    TYPE_WATER(R.string.pay_bills_for_water, R.drawable.ic_water),
    TYPE_LANDLINE(R.string.pay_bills_for_landline, R.drawable.ic_landline),
    TYPE_BROADBAND(R.string.pay_bills_for_broadband, R.drawable.ic_broadband),
    TYPE_INSURANCE(R.string.insurance_text, R.drawable.ic_insurance),
    TYPE_CABLETV(R.string.cable_text, R.drawable.ic_cable_tv),
    /**
     * Reuses the postpaid drawable that TYPE_MOBILE_BILL also uses.
     */
    TYPE_EDUCATION(R.string.education_title, R.drawable.ic_mobile_postpaid),
    TYPE_CREDIT_CARD(R.string.credit_card_header, R.drawable.ic_credit_card),
    TYPE_FASTAG(R.string.fastag_header, R.drawable.ic_fasttag),
    TYPE_HEALTH_INSURANCE(R.string.health_insurance_header, R.drawable.ic_health_insurance),
    TYPE_LIFE_INSURANCE(R.string.life_insurance_header, R.drawable.ic_life_insurance),
    TYPE_LOAN(R.string.loan_header, R.drawable.ic_loan_repayment),
    TYPE_LPG(R.string.lpg_header, R.drawable.ic_lpg_gas),
    TYPE_MUNICIPAL_TAX(R.string.municipal_tax_header, R.drawable.ic_municipal_tax),
    TYPE_MUNICIPAL_SERVICE(R.string.municipal_service_header, R.drawable.ic_municipal_service),
    TYPE_SUBSCRIPTION(R.string.subscription_header, R.drawable.ic_subscriptions),
    TYPE_HOSPITAL(R.string.hospital_header, R.drawable.ic_hospital),


    TYPE_DATA_CARD_BILL(R.string.recent_data_card_bills, R.drawable.img_data_card_bill_pay),
    TYPE_METRO(R.string.recent_metro_recharges, R.drawable.img_metro_recharge),
    TYPE_DATA_CARD_RECHARGE(R.string.recent_data_card_recharges, R.drawable.img_data_card_recharge),
    /**
     * TYPE_ALL is also the fallback result of getRechargeTypeEnumForTypeOfPlan when no plan
     * matches.
     */
    TYPE_ALL(-1, -1);

    /**
     * Public and not final. Each enum constant is a single shared instance, so an assignment here
     * changes the value for every user of that constant across the process.
     */
    public int mHeaderResId;
    public int mIllustrationIconId;


    RechargeTypeEnum(int headerResId, int illustratorIcon) {
        mHeaderResId = headerResId;
        mIllustrationIconId = illustratorIcon;
    }

    /**
     * Matches the exact, case-sensitive constant name: "TYPE_DTH" gives TYPE_DTH, while "dth" or
     * null gives null. Unlike valueOf, it never throws.
     */
    public static RechargeTypeEnum getRechargeType(String type) {
        for (RechargeTypeEnum rechargeType : RechargeTypeEnum.values()) {
            if (rechargeType.name().equals(type)) {
                return rechargeType;
            }
        }
        // Reached when no constant name equals the argument.
        return null;
    }

    /**
     * Maps a recents entry to the type of the same name for the ten listed cases and returns null
     * for every other value. A null argument throws NullPointerException at the switch.
     */
    public static RechargeTypeEnum getRechargeType(RecentsEnum recentsEnum) {
        // The session is read before the switch, even though only the data-card and metro cases
        // use it.
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        switch (recentsEnum) {
            case TYPE_P2P :
                return TYPE_P2P ;
            case TYPE_MOBILE_RECHARGE:
                return TYPE_MOBILE_RECHARGE;
            case TYPE_MOBILE_BILL:
                return TYPE_MOBILE_BILL;
            case TYPE_PREPAID :
                return TYPE_PREPAID;
            case TYPE_DTH:
                return TYPE_DTH;
            case TYPE_ELECTRICITY:
                return TYPE_ELECTRICITY;
            case TYPE_GAS:
                return TYPE_GAS;
            case TYPE_DATA_CARD_RECHARGE:
                // When the session app name is exactly "CabsAPP", the data-card and metro entries
                // map to null, so those services are dropped in that app. Any other name,
                // including null, keeps them.
                return ("CabsAPP".equals(sessionInfo.getAppName())) ? null : TYPE_DATA_CARD_RECHARGE;
            case TYPE_DATA_CARD_BILL:
                return ("CabsAPP".equals(sessionInfo.getAppName())) ? null : TYPE_DATA_CARD_BILL;
            case TYPE_METRO:
                return ("CabsAPP".equals(sessionInfo.getAppName())) ? null : TYPE_METRO;
            default:
                return null;
        }
    }

    /**
     * Scans the constants by identity. A non-null argument always matches itself and returns its
     * mIllustrationIconId, while null returns -1. TYPE_P2M and TYPE_ALL also yield -1, so the
     * result cannot tell null apart from those two.
     */
    public static int getIconForService(RechargeTypeEnum serviceType) {
        for (RechargeTypeEnum rechargeType : RechargeTypeEnum.values()) {
            if (rechargeType == serviceType) {
                return rechargeType.mIllustrationIconId;
            }
        }
        return -1;
    }


    /**
     * Parses the plan string through TypeOfPlan and maps it to a type. The result starts as
     * TYPE_ALL, so an unparsed string or a plan with no case here returns TYPE_ALL rather than
     * null.
     */
    public static RechargeTypeEnum getRechargeTypeEnumForTypeOfPlan(String strTypeOfPlan) {

        RechargeTypeEnum transactionSubtypeEnum = TYPE_ALL;
        TypeOfPlan typeOfPlanEnum = TypeOfPlan.getTypeOfPlanEnum(strTypeOfPlan);

        // A null from the TypeOfPlan lookup is logged as an error, while a non-null plan with no
        // matching case falls out of the switch without any log.
        if (typeOfPlanEnum != null) {
            switch (typeOfPlanEnum) {
                case mobile: {
                    transactionSubtypeEnum = TYPE_MOBILE_BILL;
                    break;
                }
                case mobile_postpaid: {
                    transactionSubtypeEnum = TYPE_MOBILE_RECHARGE;
                    break;
                }
                case datacard: {
                    transactionSubtypeEnum = TYPE_DATA_CARD_RECHARGE;
                    break;
                }
                case dth: {
                    transactionSubtypeEnum = TYPE_DTH;
                    break;
                }
                case mobile_prepaid: {
                    transactionSubtypeEnum = TYPE_PREPAID;
                    break;
                }
                case metro: {
                    transactionSubtypeEnum = TYPE_METRO;
                    break;
                }
                case electricity: {
                    transactionSubtypeEnum = TYPE_ELECTRICITY;
                    break;
                }
                case gas: {
                    transactionSubtypeEnum = TYPE_GAS;
                    break;
                }
                case broadband: {
                    transactionSubtypeEnum = TYPE_BROADBAND;
                    break;
                }
                case cable_tv: {
                    transactionSubtypeEnum = TYPE_CABLETV;
                    break;
                }
                case credit_card: {
                    transactionSubtypeEnum = TYPE_CREDIT_CARD;
                    break;
                }
                case education_fees: {
                    transactionSubtypeEnum = TYPE_EDUCATION;
                    break;
                }
                case fastag: {
                    transactionSubtypeEnum = TYPE_FASTAG;
                    break;
                }
                case health_insurance: {
                    transactionSubtypeEnum = TYPE_HEALTH_INSURANCE;
                    break;
                }
                case hospital: {
                    transactionSubtypeEnum = TYPE_HOSPITAL;
                    break;
                }
                case insurance: {
                    transactionSubtypeEnum = TYPE_INSURANCE;
                    break;
                }
                case landline: {
                    transactionSubtypeEnum = TYPE_LANDLINE;
                    break;
                }
                case life_insurance: {
                    transactionSubtypeEnum = TYPE_LIFE_INSURANCE;
                    break;
                }
                case loan_repayment: {
                    transactionSubtypeEnum = TYPE_LOAN;
                    break;
                }
                // Both lpg_gas and lpg map to TYPE_LPG, but the reverse method maps TYPE_LPG only
                // to lpg_gas. So the string lpg comes back from a round trip as lpg_gas.
                case lpg_gas:
                case lpg: {
                    transactionSubtypeEnum = TYPE_LPG;
                    break;
                }
                case municipal_services: {
                    transactionSubtypeEnum = TYPE_MUNICIPAL_SERVICE;
                    break;
                }
                case municipal_taxes: {
                    transactionSubtypeEnum = TYPE_MUNICIPAL_TAX;
                    break;
                }
                case subscription: {
                    transactionSubtypeEnum = TYPE_SUBSCRIPTION;
                    break;
                }
                case water: {
                    transactionSubtypeEnum = TYPE_WATER;
                    break;
                }
            }
        } else {
            OlaLog.e("RechargeTypeEnum"
                    , "getRechargeTypeEnumForTypeOfPlan : typeOfPlan " + typeOfPlanEnum
                    + "not defined in TypeOfPlan.java Enum");
        }

        // Every path assigns a constant, so callers get TYPE_ALL rather than null when nothing
        // matched.
        return transactionSubtypeEnum;
    }


    /**
     * Maps a type back to its TypeOfPlan and returns null in two cases. The first is a null
     * argument, which is logged. The second is any of the five constants with no case: TYPE_P2P,
     * TYPE_PREPAID, TYPE_P2M, TYPE_DATA_CARD_BILL and TYPE_ALL. For example, mobile_prepaid maps
     * forward to TYPE_PREPAID, but TYPE_PREPAID maps back to null.
     */
    public static TypeOfPlan getTypeOfPlanForRechargeTypeEnum(RechargeTypeEnum rechargeTypeEnum) {

        TypeOfPlan typeOfPlan = null;

        if (rechargeTypeEnum != null) {
            switch (rechargeTypeEnum) {
                case TYPE_MOBILE_RECHARGE: {
                    typeOfPlan = TypeOfPlan.mobile ;
                    break;
                }
                case TYPE_MOBILE_BILL: {
                    typeOfPlan = TypeOfPlan.mobile_postpaid;
                    break;
                }
                case TYPE_DATA_CARD_RECHARGE: {
                    typeOfPlan = TypeOfPlan.datacard;
                    break;
                }
                case TYPE_DTH: {
                    typeOfPlan = TypeOfPlan.dth;
                    break;
                }
                case TYPE_METRO: {
                    typeOfPlan = TypeOfPlan.metro;
                    break;
                }
                case TYPE_ELECTRICITY: {
                    typeOfPlan = TypeOfPlan.electricity;
                    break;
                }
                case TYPE_GAS: {
                    typeOfPlan = TypeOfPlan.gas;
                    break;
                }
                case TYPE_BROADBAND: {
                    typeOfPlan = TypeOfPlan.broadband;
                    break;
                }
                case TYPE_CABLETV: {
                    typeOfPlan = TypeOfPlan.cable_tv;
                    break;
                }
                case TYPE_CREDIT_CARD: {
                    typeOfPlan = TypeOfPlan.credit_card;
                    break;
                }
                case TYPE_EDUCATION: {
                    typeOfPlan = TypeOfPlan.education_fees;
                    break;
                }
                case TYPE_FASTAG: {
                    typeOfPlan = TypeOfPlan.fastag;
                    break;
                }
                case TYPE_HEALTH_INSURANCE: {
                    typeOfPlan = TypeOfPlan.health_insurance;
                    break;
                }
                case TYPE_HOSPITAL: {
                    typeOfPlan = TypeOfPlan.hospital;
                    break;
                }
                case TYPE_INSURANCE: {
                    typeOfPlan = TypeOfPlan.insurance ;
                    break;
                }
                case TYPE_LANDLINE: {
                    typeOfPlan = TypeOfPlan.landline;
                    break;
                }
                case TYPE_LIFE_INSURANCE: {
                    typeOfPlan = TypeOfPlan.life_insurance;
                    break;
                }
                case TYPE_LOAN: {
                    typeOfPlan = TypeOfPlan.loan_repayment;
                    break;
                }
                case TYPE_LPG: {
                    typeOfPlan = TypeOfPlan.lpg_gas;
                    break;
                }
                case TYPE_MUNICIPAL_SERVICE: {
                    typeOfPlan = TypeOfPlan.municipal_services;
                    break;
                }
                case TYPE_MUNICIPAL_TAX: {
                    typeOfPlan = TypeOfPlan.municipal_taxes;
                    break;
                }
                case TYPE_SUBSCRIPTION: {
                    typeOfPlan = TypeOfPlan.subscription;
                    break;
                }
                case TYPE_WATER: {
                    typeOfPlan = TypeOfPlan.water;
                    break;
                }
            }
        } else {
            OlaLog.e("RechargeTypeEnum"
                    , "getRechargeTypeEnumForTypeOfPlan : typeOfPlan " + rechargeTypeEnum
                    + "not defined in TypeOfPlan.java Enum");
        }

        return typeOfPlan;

    }
}
