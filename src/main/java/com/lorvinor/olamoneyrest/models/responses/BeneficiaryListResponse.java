/*
 * Gson fills list with the beneficiaries; it stays null when absent.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Beneficiary;

public class BeneficiaryListResponse {

    public Beneficiary[] list;
}
