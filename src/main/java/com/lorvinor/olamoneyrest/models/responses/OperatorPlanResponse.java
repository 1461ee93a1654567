package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Plan;

import java.util.LinkedHashMap;
import java.util.List;

public class OperatorPlanResponse {

    public RechargeDetails rechargeDetails;

    public static class RechargeDetails {
        /**
         * Plans by category name, in the order the server sends them.
         */
        public LinkedHashMap<String, List<Plan>> mRechargeCategoryMap;
    }
}
