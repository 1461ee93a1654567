/*
 * Holds one int rating, fixed at construction and read through getRating.
 */
package com.lorvinor.olamoney.events;

public class HappyButtonPressedEvent {
    private int rating;
    public HappyButtonPressedEvent(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }

}
