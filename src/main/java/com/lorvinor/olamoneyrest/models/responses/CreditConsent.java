/*
 * The consent status sits one level down, in data.status, not at the top.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class CreditConsent {

    public Data data;

    public static class Data {
        public String status;
    }
}
