package com.lorvinor.olamoneyrest.core.events;

/** Posted by PaymentStatusFragment's cancel button; OMPostpaidActivity handles it. */
public class CancelOnStatusDashboardEvent {
}
