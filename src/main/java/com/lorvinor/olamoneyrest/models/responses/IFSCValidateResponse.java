package com.lorvinor.olamoneyrest.models.responses;

public class IFSCValidateResponse {

    /**
     * Bank name; null when the code is not known.
     */
    public String bank;
}
