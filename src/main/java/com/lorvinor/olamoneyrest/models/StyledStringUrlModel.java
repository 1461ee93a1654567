package com.lorvinor.olamoneyrest.models;

/**
 * A link tapped in a styled string: its url and the url type of the span (1 opens in app).
 */
public class StyledStringUrlModel {
    public String url;
    public int type;

    public StyledStringUrlModel(String url, int type) {
        this.url = url;
        this.type = type;
    }
}
