/*
 * Turns a rating response's raw trigger and CTA strings into enums. The fallbacks mean callers
 * never get a null trigger action or a null entry in the button array.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.ImprovementOption;
import com.lorvinor.olamoneyrest.models.enums.RatingCTAEnum;
import com.lorvinor.olamoneyrest.models.enums.RatingTriggerActionEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RatingDetailResponse {

    private String triggerResponse;
    public Map<String, String> ctaFeedbacks;
    public ImprovementOption[] improvementOptions;
    private String[] ctaButtons;

    public RatingTriggerActionEnum getRatingTriggerAction() {
        RatingTriggerActionEnum ratingTriggerActionEnum = RatingTriggerActionEnum.getTriggerEnum(triggerResponse);
        // Whenever getTriggerEnum returns null, PASS is returned.
        return ratingTriggerActionEnum == null ? RatingTriggerActionEnum.PASS : ratingTriggerActionEnum;
    }

    public RatingCTAEnum[] getCtaButtons()
    {
        // The capacity is the array length, or 1 when the array is null or empty; it only sizes
        // the list.
        List<RatingCTAEnum> ctaEnumList = new ArrayList<>(ctaButtons != null && ctaButtons.length != 0 ?
                ctaButtons.length : 1);
        if(ctaButtons!=null) {
            for (String cta :
                    ctaButtons) {
                RatingCTAEnum ctaEnum = RatingCTAEnum.getCtaEnum(cta);
                // Unrecognized strings are dropped, so three buttons with one unknown give a
                // two-element array, and a null array gives an empty one.
                if (ctaEnum != null)
                    ctaEnumList.add(ctaEnum);
            }
        }
        return ctaEnumList.toArray(new RatingCTAEnum[ctaEnumList.size()]);
    }
}
