package com.torrotix.vcsdriver3.git;

import java.util.Set;

/**
 * The checkout command.
 */
public class GitCheckoutCommand extends GitCommand {

    private static final long serialVersionUID = 1L;

    /** A revision number */
    private String revision = null;

    /**
     * Creates a new GitCheckoutCommand.
     *
     * @param secrets
     *            Values that should be secured in transcripts, etc.
     */
    public GitCheckoutCommand(Set<String> secrets) {
        // Uses the checkout script meta data. The revision stays null until set.
        super(secrets, CHECKOUT_META_DATA);

    }
    
    /**
     * @return Returns the revision.
     */
    public String getRevision() {
        return this.revision;
    }

    /**
     * @param revision The revision to set.
     */
    public void setRevision(String revision) {
        this.revision = revision;
    }
}
