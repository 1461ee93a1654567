/*
 * Request body that reports a problem with a transaction. Gson sends transactionId as txn_id and
 * email as email_id, while comment and type keep their own names.
 */
package com.lorvinor.olamoneyrest.models.request;

import com.google.gson.annotations.SerializedName;

public class SubmitTxnIssue {

    @SerializedName(value = "txn_id")
    public String transactionId;

    @SerializedName(value = "email_id")
    public String email;

    public String comment;
    public String type;


    public SubmitTxnIssue(String transactionId, String email, String comment, String type) {
        this.transactionId = transactionId;
        this.email = email;
        this.comment = comment;
        this.type = type;
    }
}
