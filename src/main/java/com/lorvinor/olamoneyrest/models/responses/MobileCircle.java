package com.lorvinor.olamoneyrest.models.responses;

import java.util.Map;

/**
 * Cached with the operators as JSON.
 */
public class MobileCircle {

    /**
     * Numeric text, e.g. "5".
     */
    public String circleId;

    public String circleName;

    /**
     * Operator name to operator id for this circle.
     */
    public Map<String, String> activeOperators;
}
