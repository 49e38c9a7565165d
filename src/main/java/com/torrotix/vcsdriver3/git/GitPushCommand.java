/*
 * Runs the push script; it adds a single flag to GitCommand, off by default, for whether tags are
 * pushed.
 */
package com.torrotix.vcsdriver3.git;

import java.util.Set;

public class GitPushCommand extends GitCommand {
    private static final long serialVersionUID = 1L;

    private boolean pushTags = false;

    public GitPushCommand(Set<String> secureValues) {
        super(secureValues, PUSH_META_DATA);
    }

    public void setPushTags(boolean pushTags) {
        this.pushTags = pushTags;
    }

    public boolean isPushTags() {
        return this.pushTags;
    }
}
