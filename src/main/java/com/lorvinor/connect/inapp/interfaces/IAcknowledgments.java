package com.lorvinor.connect.inapp.interfaces;

/**
 * Acknowledgements an in-app template sends back for its campaign.
 */
public interface IAcknowledgments {
    void shown();

    void dismissed();

    void clicked();
}
