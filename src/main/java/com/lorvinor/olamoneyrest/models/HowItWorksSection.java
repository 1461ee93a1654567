/*
 * A dashboard section holding an array of TextIconView entries in details.
 */
package com.lorvinor.olamoneyrest.models;

public class HowItWorksSection extends PPDashboardSection {

    public TextIconView[] details;
}
