package com.lorvinor.olamoneyrest.core.events;

/** Posted by PaymentStatusFragment's retry button; OMPostpaidActivity handles it. */
public class RetryOnStatusDashboardEvent {
}
