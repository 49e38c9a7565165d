package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * A comment on a Rally artifact (a defect or a user story).
 */
public class ConversationPost extends WSObject {
    private WSObject artifact;
    private java.lang.String text;

    public WSObject getArtifact() {
        return artifact;
    }

    public void setArtifact(WSObject artifact) {
        this.artifact = artifact;
    }

    public java.lang.String getText() {
        return text;
    }

    public void setText(java.lang.String text) {
        this.text = text;
    }
}
