package com.lorvinor.olamoneyrest.core.events;

/**
 * Posted sticky by the payment-mode screen when auto-recharge onboarding is left with back; the
 * same screen then pays with the chosen saved card.
 */
public class SiOnboardingCancelEvent {
}
