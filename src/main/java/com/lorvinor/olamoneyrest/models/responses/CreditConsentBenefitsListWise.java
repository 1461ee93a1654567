/*
 * One listed benefit: a title and its title colour, both as text.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class CreditConsentBenefitsListWise {

    public String title;

    public String titleColor;
}
