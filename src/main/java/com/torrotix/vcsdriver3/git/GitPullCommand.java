/*
 * Runs the pull script; it adds nothing to GitCommand beyond PULL_META_DATA.
 */
package com.torrotix.vcsdriver3.git;

import java.util.Set;

public class GitPullCommand extends GitCommand {
    private static final long serialVersionUID = 1L;

    public GitPullCommand(Set<String> secureValues) {
        super(secureValues, PULL_META_DATA);
    }
}
