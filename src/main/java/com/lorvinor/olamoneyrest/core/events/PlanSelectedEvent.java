/*
 * Pairs a chosen PlanWrapper with its int position, stored as given with no range check.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.PlanWrapper;

public class PlanSelectedEvent {
    public PlanWrapper selectedPlan;
    public int selectedPlanPosition;

    public PlanSelectedEvent(PlanWrapper planWrapper, int planPosition) {
        selectedPlan = planWrapper;
        selectedPlanPosition = planPosition;
    }
}
