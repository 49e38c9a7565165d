package com.torrotix.vcsdriver3.git;

import com.torrotix.command.var.VString;

import java.util.Set;

/**
 * The clone repository command.
 */
public class GitCloneRepositoryCommand extends GitCommand {

    private static final long serialVersionUID = 1L;

    /** The clone repository path */
    private VString repositoryName;

    /**
     * Creates a new GitCloneRepositoryCommand.
     *
     * @param secrets
     *            Values that should be secured in transcripts, etc.
     */
    public GitCloneRepositoryCommand(Set<String> secrets) {
        super(secrets, CLONE_META_DATA);
    }

    /**
     * Gets the clone repository path.
     *
     * @return The clone repository path
     */
    public VString getRepositoryName() {
        // Returns the unresolved value. Use getResolvedRepositoryName for the resolved string.
        return repositoryName;
    }

    /**
     * Gets the resolved clone repository path.
     *
     * @return The clone repository path, or null if not set
     */
    public String getResolvedRepositoryName() {
        // Null when no name is set; otherwise the string the VString resolves to.
        return repositoryName != null ? repositoryName.getResolvedStr() : null;
    }

    /**
     * Sets the repository name.
     *
     * @param repositoryName
     *            The repository name
     */
    public void setRepositoryName(VString repositoryName) {
        this.repositoryName = repositoryName;
    }

    /**
     * Sets the repository name.
     *
     * @param repositoryName
     *            The repository name
     */
    public void setRepositoryName(String repositoryName) {
        // Wraps the plain string in a new VString, replacing any earlier value.
        this.repositoryName = new VString(repositoryName);
    }
}
