package com.lorvinor.olamoneyrest.models.request;

/**
 * Body of a BBPS complaint registration: the complaint itself, the OTP that confirms it and the
 * contact number.
 */
public class ComplaintRequest {
    public Complaint complaintGenerationRequestDetails;
    public String otp;
    public String contactNo;

    public static class Complaint {
        public String complaintType;
        public String participationType;
        public String complaintReason;
        public String disposition;
        public String description;
        public String billerId;
        public String uniqueBillId;
        public String paymentRefNo;
    }
}
