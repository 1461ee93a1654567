/*
 * Carries lists of plans grouped under string keys, with the selected plan and its position.
 * LinkedHashMap keeps the keys in insertion order.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.PlanWrapper;

import java.util.LinkedHashMap;
import java.util.List;

public class ShowPlanEvent {

    public LinkedHashMap<String, List<PlanWrapper>> planMap;

    public PlanWrapper selectedPlan;

    public int selectedPosition;

    /**
     * The map is stored by reference, so later changes the caller makes to it show through this
     * field.
     */
    public ShowPlanEvent(LinkedHashMap<String, List<PlanWrapper>> planMap
            , PlanWrapper selectedPlan, int selectedPosition) {
        this.planMap = planMap;
        this.selectedPlan = selectedPlan;
        this.selectedPosition = selectedPosition;
    }
}
