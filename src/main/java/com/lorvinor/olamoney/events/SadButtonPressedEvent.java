/*
 * Holds one int rating, fixed at construction and read through getRating.
 */
package com.lorvinor.olamoney.events;

public class SadButtonPressedEvent {
    private int rating;

    public SadButtonPressedEvent(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }
}
