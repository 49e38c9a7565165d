package com.starbase.starteam;

/**
 * Replacement of the StarTeam SDK's <code>PropertyNames</code>: the names of the
 * audit and file properties.
 */
public class PropertyNames {

    public final String AUDIT_DESCRIPTOR = "AuditDescriptor";

    public final String CREATED_TIME = "CreatedTime";

    public final String AUDIT_USER_ID = "AuditUserID";

    public final String AUDIT_EVENT_ID = "AuditEventID";

    public final String FILE_NAME = "Name";

    public final String DOTNOTATION = "DotNotation";

    public final String COMMENT = "Comment";
}
