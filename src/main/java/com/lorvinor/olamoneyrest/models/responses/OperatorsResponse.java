/*
 * Carries a versioned list of operators and mobile circles, plus a base path for images.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.util.List;

public class OperatorsResponse {

    public String status;

    public String version;

    public String imageBasePath;

    public List<MobileCircle> mobileCircles;

    public List<Operator> operatorsWithImage;
}
