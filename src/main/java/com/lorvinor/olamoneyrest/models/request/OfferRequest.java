package com.lorvinor.olamoneyrest.models.request;

/**
 * Body of the offers page call. Paging values go as strings; location is left out when unknown.
 */
public class OfferRequest {
    public String pageNumber;
    public String pageSize;
    public String offerType;
    public String transactionType;
    public String servicePaymentType;
    public String operator;
    public LocationRequest location;

    public class LocationRequest {
        public String lat;
        public String lon;
    }
}
