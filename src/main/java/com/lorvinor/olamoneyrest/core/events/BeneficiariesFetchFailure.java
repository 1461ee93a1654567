package com.lorvinor.olamoneyrest.core.events;

/**
 * Posted on the EventBus when the beneficiary list could not be fetched.
 */
public class BeneficiariesFetchFailure {
}
