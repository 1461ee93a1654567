/*
 * A plain holder for a status and a merchant name, both kept as server text.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class MerchantNameResponse {

    public String status;

    public String name;
}
