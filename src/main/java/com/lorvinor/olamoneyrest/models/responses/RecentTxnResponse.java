/*
 * Recent transactions with a status, plus extra text-and-link sections shown alongside them.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.TextLinkView;

import java.util.List;

public class RecentTxnResponse {

    public String status;

    /**
     * Newest first.
     */
    public OMTransaction[] transactions;

    public List<TextLinkView> additionalSections;
}
