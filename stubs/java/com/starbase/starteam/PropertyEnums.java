package com.starbase.starteam;

/**
 * Replacement of the StarTeam SDK's <code>PropertyEnums</code>: the audit event ids.
 */
public class PropertyEnums {

    public final int AUDIT_EVENT_ID_CREATED = 1;

    public final int AUDIT_EVENT_ID_MODIFIED = 2;

    public final int AUDIT_EVENT_ID_BRANCHED = 3;

    public final int AUDIT_EVENT_ID_DELETED = 4;

    public final int AUDIT_EVENT_ID_MOVED_TO = 5;

    /** The id of an event name of the stand-in's audit files, 0 for other events. */
    Integer eventId(String event) {
        int id = java.util.Arrays.asList("Created", "Modified", "Branched", "Deleted", "Moved To").indexOf(event);
        return Integer.valueOf(id + 1);
    }
}
