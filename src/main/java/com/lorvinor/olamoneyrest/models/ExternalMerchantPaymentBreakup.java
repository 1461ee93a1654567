package com.lorvinor.olamoneyrest.models;

import java.util.HashMap;
import java.util.List;

/**
 * Breakup of an external merchant payment: the action the server picks (clear_pp, load_n_pay,
 * accept_pp_pay, debit_pay_direct, ...) and the sheet content of each action by its name.
 */
public class ExternalMerchantPaymentBreakup {
    public String action;
    public HashMap<String, ActionViews> actionDetails;

    public static class ActionViews {
        public List<ViewDetails> views;
        /** Rows handed on to the load screen, shown after the load. */
        public List<ViewDetails> deferredViews;
        public double loadAmount;
        public String bodyHeader;
        public String bodyMessage;
        public String ctaText;
        public String tncText;
        public String tncLink;
    }
}
