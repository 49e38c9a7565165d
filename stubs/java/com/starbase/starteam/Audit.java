package com.starbase.starteam;

/**
 * Replacement of the StarTeam SDK's <code>Audit</code>: one audit record.
 */
public class Audit extends Item {

    private final String event;

    Audit(String event) {
        this.event = event;
    }

    /**
     * @param property the audit event id property
     * @return the event's name, such as Modified
     */
    public String getDisplayValue(Property property) {
        return event;
    }
}
