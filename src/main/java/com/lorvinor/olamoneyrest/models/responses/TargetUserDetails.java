package com.lorvinor.olamoneyrest.models.responses;

/**
 * Name of the other party; sent in payment requests and read back from recents.
 */
public class TargetUserDetails {

    public String name;
}
