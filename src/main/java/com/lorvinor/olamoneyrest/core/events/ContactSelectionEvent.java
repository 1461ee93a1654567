/*
 * Mutable holder for one picked contact: image uri, name, number, operator id and beneficiary id,
 * all set in the constructor as passed.
 */
package com.lorvinor.olamoneyrest.core.events;

public class ContactSelectionEvent {
    public String contactImageUri;
    public String contactName;
    public String contactNumber;
    public String operatorId;
    public long beneficiaryId;

    public ContactSelectionEvent(String uri, String name, String number, String operatorId, long beneficiaryId) {
        this.contactImageUri = uri;
        this.contactName = name;
        this.contactNumber = number;
        this.operatorId = operatorId;
        this.beneficiaryId = beneficiaryId;
    }
}
