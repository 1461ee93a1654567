/*
 * Maps plan type strings to constants through a text stored on each constant, and toString returns
 * that text instead of the constant name.
 */
package com.lorvinor.olamoneyrest.models.enums;

public enum TypeOfPlan {
    mobile("mobile"),
    datacard("datacard"),
    dth("dth"),
    metro("metro"),
    electricity("electricity"),
    gas("gas"),
    broadband("broadband"),
    cable_tv("cable_tv"),
    clubs_and_associations("clubs_and_associations"),
    credit_card("credit_card"),
    education_fees("education_fees"),
    fastag("fastag"),
    health_insurance("health_insurance"),
    hospital("hospital"),
    housing_society("housing_society"),
    insurance("insurance"),
    landline("landline"),
    life_insurance("life_insurance"),
    loan_repayment("loan_repayment"),
    lpg_gas("lpg_gas"),
    /**
     * This constant's text is "lpg gas" with a space, distinct from lpg_gas, so toString gives
     * "lpg gas" and not "lpg".
     */
    lpg("lpg gas"),
    municipal_services("municipal_services"),
    municipal_taxes("municipal_taxes"),
    subscription("subscription"),
    water("water"),
    mobile_postpaid("mobile_postpaid"),
    mobile_prepaid("mobile_prepaid"),
    all("ALL");

    String mText;

    TypeOfPlan(String planTypeText){
        this.mText = planTypeText;
    }

    public static TypeOfPlan getTypeOfPlanEnum(String typeOfPlanStr){
        for(TypeOfPlan type : TypeOfPlan.values()){
            // Input is trimmed and compared ignoring case, so " LPG GAS " returns lpg and "all"
            // returns all. Unknown text returns null.
            if(type.mText.equalsIgnoreCase(typeOfPlanStr.trim()))
                return type;
        }
        return null;
    }

    @Override
    public String toString() {
        return mText;
    }
}
