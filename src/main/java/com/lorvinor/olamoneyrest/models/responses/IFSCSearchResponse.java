package com.lorvinor.olamoneyrest.models.responses;

import java.util.List;

/**
 * One list for every search level: banks, states, districts or branches.
 */
public class IFSCSearchResponse {

    public List<String> ifscResponse;
}
