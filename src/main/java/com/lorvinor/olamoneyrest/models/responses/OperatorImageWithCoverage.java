package com.lorvinor.olamoneyrest.models.responses;

import java.util.List;

/**
 * The operators of one plan type, category, state and city; those four also make the cache key.
 */
public class OperatorImageWithCoverage {

    public String typeOfPlan;

    public String category;

    public String state;

    public String city;

    public List<Operator> operatorsWithImage;
}
