/*
 * Holds message lines and an icon string for a PPDashboardSection.
 */
package com.lorvinor.olamoneyrest.models;

public class WelcomeSection extends PPDashboardSection{
    public String[] message;
    public String icon;
}
