/*
 * Lists rating call-to-action choices. getCtaEnum matches a string to a constant name, ignoring
 * case, or returns null.
 */
package com.lorvinor.olamoneyrest.models.enums;

public enum RatingCTAEnum {

    LATER,
    NEVER;

    public static RatingCTAEnum getCtaEnum(String ctaString){
        for(RatingCTAEnum ratingCTAEnum : RatingCTAEnum.values()){
            if(ratingCTAEnum.toString().equalsIgnoreCase(ctaString))
                return ratingCTAEnum;
        }
        return null;
    }



}
