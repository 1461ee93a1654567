package com.lorvinor.olamoney.events;

/**
 * Represents the event to show the saved cards screen,
 * posted when user taps the saved card option on Account screen
 */
public class ShowSavedCardsEvent {
}
