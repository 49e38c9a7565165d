package com.torrotix.drivers.teamtrack.soap.beans;

/**
 * Who may see a note or attachment of a TeamTrack item.
 */
public enum AttachmentAccessType {
    DEFAULT("ATTACHACCESS-DEFAULT"), RESTRICTED("ATTACHACCESS-RESTRICTED"), UNRESTRICTED("ATTACHACCESS-UNRESTRICTED");

    private final java.lang.String value;

    private AttachmentAccessType(java.lang.String value) {
        this.value = value;
    }

    public static AttachmentAccessType fromString(java.lang.String value) {
        for (AttachmentAccessType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new java.lang.IllegalArgumentException(value);
    }

    public java.lang.String toString() {
        return value;
    }
}
