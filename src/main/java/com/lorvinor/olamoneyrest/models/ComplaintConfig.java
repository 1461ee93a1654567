package com.lorvinor.olamoneyrest.models;

import java.util.List;
import java.util.Map;

/**
 * BBPS complaint configuration: per complaint type, the reasons (dispositions) offered for each
 * participation type, and the agent id shown for agent complaints.
 */
public class ComplaintConfig {
    public String agentId;
    public List<Reason> reason;

    public static class Reason {
        public String complaintType;
        public Map<String, List<String>> reasonsByParticipation;
    }
}
