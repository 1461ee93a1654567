package com.lorvinor.connect.inbox;

/**
 * One inbox row: the entity's type and id, its details as JSON and the window (epoch ms) in which
 * it is shown.
 */
public class InboxEntity {
    public String type;
    public String entityId;
    public String details;
    public long validFrom;
    public long validTo;
}
