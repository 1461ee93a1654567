/*
 * Lists rating trigger actions. getTriggerEnum returns the constant whose name equals the string,
 * ignoring case, or null when none does.
 */
package com.lorvinor.olamoneyrest.models.enums;

public enum RatingTriggerActionEnum {

    SHOW_FEEDBACK,
    PASS;

    public static RatingTriggerActionEnum getTriggerEnum(String s){
        for(RatingTriggerActionEnum ratingTriggerActionEnum : RatingTriggerActionEnum.values()){
            if(ratingTriggerActionEnum.toString().equalsIgnoreCase(s))
                return ratingTriggerActionEnum;
        }
        return null;
    }
}
