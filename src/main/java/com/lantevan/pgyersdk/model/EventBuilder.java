/*
 * eventId defaults to 0 and durationValue to null, and createEvent copies both unchanged.
 */
package com.lantevan.pgyersdk.model;

/**
 * The parts of an event that its caller chooses; DataFactory.createEvent adds the rest.
 */
public class EventBuilder {

    public int eventId;
    public DurationValue durationValue;

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setDurationValue(DurationValue durationValue) {
        this.durationValue = durationValue;
    }
}
