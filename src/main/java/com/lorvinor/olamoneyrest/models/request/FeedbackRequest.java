/*
 * Holds a feedback submission: a rating plus single-element arrays that wrap one improvement
 * option and one UI event.
 */
package com.lorvinor.olamoneyrest.models.request;

public class FeedbackRequest {

    private int rating;
    private int[] improvementOptions;
    private String[] uiEvents;

    public FeedbackRequest(int rating, int improvementOptions, String uiEvents) {
        this.rating = rating;
        // A negative option leaves improvementOptions null, so -1 gives no array while 2 gives
        // {2}.
        if (improvementOptions >= 0) {
            this.improvementOptions = new int[1];
            this.improvementOptions[0] = improvementOptions;
        }
        this.uiEvents = new String[1];
        this.uiEvents[0] = uiEvents;
    }
}
