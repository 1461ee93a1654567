/*
 * Wraps the list of recent complaints, each with its basic details.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.ComplaintBasicDetails;

import java.util.List;

public class RecentComplaintResponse {

    public List<ComplaintBasicDetails> response;
}
