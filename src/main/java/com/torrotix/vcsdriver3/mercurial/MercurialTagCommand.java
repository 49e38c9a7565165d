/*
 * Tag command carrying a revision, a tag name and a message for the tag script; only the message
 * is a VString, resolved through getResolvedMessage.
 */
package com.torrotix.vcsdriver3.mercurial;

import com.torrotix.command.var.VString;

import java.util.Set;

public class MercurialTagCommand extends MercurialCommand {
    private static final long serialVersionUID = 1863006523867427409L;

    /**
     * revision and tagName are plain strings used as given, with no resolution; all three fields
     * start null.
     */
    private String revision = null;
    private String tagName = null;
    private VString message = null;
    
    public MercurialTagCommand(Set<String> secureValues) {
        super(secureValues, MercurialCommand.TAG_META_DATA);
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public VString getMessage() {
        return message;
    }

    /**
     * Null when no message is set, otherwise the VString's resolved text.
     */
    public String getResolvedMessage() {
        String result = null;
        if (this.message != null) {
            result = this.message.getResolvedStr();
        }
        
        return result;
    }
    
    public void setMessage(VString message) {
        this.message = message;
    }
    
    public void setMessage(String message) {
        this.message = new VString(message);
    }
}
