/*
 * Pairs one SISection with a hasDues flag; both are public and set in the constructor.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.SISection;

public class ShowSIDetailEvent {

    public SISection mSection;
    public boolean hasDues;

    public ShowSIDetailEvent(SISection section
            , boolean hasDues) {
        this.mSection = section;
        this.hasDues = hasDues;
    }

}
