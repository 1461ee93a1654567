/*
 * Holds one int rating, fixed at construction and read through getRating.
 */
package com.lorvinor.olamoney.events;

public class OKButtonPressedEvent {
    private int rating;

    public OKButtonPressedEvent(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }
}
