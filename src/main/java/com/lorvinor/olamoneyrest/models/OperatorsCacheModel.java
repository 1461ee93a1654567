/*
 * Turns an OperatorsResponse into a cache model that sorts the response's operators into one list
 * per plan category and, for mobile and datacard, per payment type, keeping the version, image
 * base path and mobile circles alongside. The static factory getOperatorsCacheModel fills the
 * lists. It reads each operator's typeOfPlan first and, for mobile and datacard, its type second,
 * then appends the operator to the matching list in response order. Every list starts empty, so a
 * category with no operators gives an empty list rather than null.
 */
package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.models.responses.MobileCircle;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.OperatorsResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OperatorsCacheModel {
    /**
     * Starts empty; the factory below adds nothing to it.
     */
    public HashSet<String> operatorKeys = new HashSet<String>();

    public List<Operator> mobilePrepaidOperators = new ArrayList<Operator>();
    public List<Operator> mobilePostpaidOperators = new ArrayList<Operator>();
    public List<Operator> datacardPrepaidOperators = new ArrayList<Operator>();
    public List<Operator> datacardPostpaidOperators = new ArrayList<Operator>();
    /**
     * Every operator whose plan is "dth" lands here, whatever its type field holds.
     */
    public List<Operator> dthPrepaidOperators = new ArrayList<Operator>();

    public List<Operator> electricityOperators = new ArrayList<Operator>();
    public List<Operator> gasOperators = new ArrayList<Operator>();
    public List<Operator> metroOperators = new ArrayList<Operator>();
    public List<Operator> waterOperators = new ArrayList<Operator>();
    public List<Operator> landlineOperators = new ArrayList<Operator>();
    public List<Operator> broadbandOperators = new ArrayList<Operator>();

    /**
     * Holds the same list reference as the response rather than a copy, and stays null when only
     * the no-argument constructor is used.
     */
    public List<MobileCircle> mobileCircles;
    public String version;
    public String imageBasePath;

    public OperatorsCacheModel() {

    }

    /**
     * Returns null for a null response. Matching is case-insensitive: typeOfPlan "Mobile" with
     * type "PREPAID" goes to mobilePrepaidOperators. An operator with an unlisted plan is dropped,
     * and so is a mobile or datacard operator whose type is neither prepaid nor postpaid.
     * operatorsWithImage and each operator's typeOfPlan must be non-null, and type too for mobile
     * and datacard entries, or the loop throws NullPointerException.
     */
    public static OperatorsCacheModel getOperatorsCacheModel(OperatorsResponse response) {
        OperatorsCacheModel model = null;
        if (response != null) {
            model = new OperatorsCacheModel();
            model.version = response.version;
            model.imageBasePath = response.imageBasePath;

            model.mobileCircles = response.mobileCircles;
            for (Operator operator : response.operatorsWithImage) {
                if (operator.typeOfPlan.equalsIgnoreCase("mobile")) {
                    if (operator.type.equalsIgnoreCase("prepaid")) {
                        model.mobilePrepaidOperators.add(operator);
                    } else if (operator.type.equalsIgnoreCase("postpaid")) {
                        model.mobilePostpaidOperators.add(operator);
                    }
                } else if (operator.typeOfPlan.equalsIgnoreCase("datacard")) {
                    if (operator.type.equalsIgnoreCase("prepaid")) {
                        model.datacardPrepaidOperators.add(operator);
                    } else if (operator.type.equalsIgnoreCase("postpaid")) {
                        model.datacardPostpaidOperators.add(operator);
                    }
                } else if (operator.typeOfPlan.equalsIgnoreCase("dth")) {
                    model.dthPrepaidOperators.add(operator);
                } else if (operator.typeOfPlan.equalsIgnoreCase("electricity")) {
                    model.electricityOperators.add(operator);
                } else if (operator.typeOfPlan.equalsIgnoreCase("gas")) {
                    model.gasOperators.add(operator);
                } else if (operator.typeOfPlan.equalsIgnoreCase("metro")) {
                    model.metroOperators.add(operator);
                } else if (operator.typeOfPlan.equalsIgnoreCase("water")) {
                    model.waterOperators.add(operator);
                } else if (operator.typeOfPlan.equalsIgnoreCase("landline")) {
                    model.landlineOperators.add(operator);
                } else if (operator.typeOfPlan.equalsIgnoreCase("broadband")) {
                    model.broadbandOperators.add(operator);
                }
            }
        }
        return model;
    }


}
