/*
 * Runs the tag script and carries the name and message of the tag for it. Both start as null until
 * set.
 */
package com.torrotix.vcsdriver3.git;

import java.util.Set;

public class GitTagCommand extends GitCommand {
    private static final long serialVersionUID = 1L;

    /**
     * Exposed as the tag name through getTagName and setTagName.
     */
    private String name;
    private String message;

    public GitTagCommand(Set<String> secureValues) {
        super(secureValues, TAG_META_DATA);
    }

    public String getTagName() {
        return name;
    }

    public void setTagName(String name) {
        this.name = name;
    }

    public String getTagMessage() {
        return message;
    }

    public void setTagMessage(String tagMessage) {
        this.message = tagMessage;
    }
}
