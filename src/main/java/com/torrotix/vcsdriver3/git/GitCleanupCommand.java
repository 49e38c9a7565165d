package com.torrotix.vcsdriver3.git;

import java.util.Set;

/**
 * The cleanup command.
 */
public class GitCleanupCommand extends GitCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new GitCleanupCommand.
     *
     * @param secrets
     *            Values that should be secured in transcripts, etc.
     */
    public GitCleanupCommand(Set<String> secrets) {
        // Only binds the cleanup script meta data; this command has no settings of its own.
        super(secrets, CLEANUP_META_DATA);
    }
}
