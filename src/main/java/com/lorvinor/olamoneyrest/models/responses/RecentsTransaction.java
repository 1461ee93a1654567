/*
 * One recent transaction: its details and the other party's name.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class RecentsTransaction {

    public RecentsTransactionsDetails details;

    public TargetUserDetails targetUserDetailsUdf;
}
