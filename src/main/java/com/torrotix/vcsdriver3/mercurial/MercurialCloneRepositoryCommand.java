/*
 * Clone command that adds a revision and a repository name to the shared Mercurial settings; it
 * runs the clone-repo script.
 */
package com.torrotix.vcsdriver3.mercurial;

import com.torrotix.command.var.VString;

import java.util.Set;

public class MercurialCloneRepositoryCommand extends MercurialCommand {
    private static final long serialVersionUID = 3564978360081105718L;

    private String revision = null;
    /**
     * Kept as a VString and resolved each time getResolvedRepositoryName is called.
     */
    private VString repositoryName = null;
	
	public MercurialCloneRepositoryCommand(Set<String> secureValues) {
		super(secureValues, MercurialCommand.CLONE_META_DATA);
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public VString getRepositoryName() {
        return repositoryName;
    }

    /**
     * Returns null when no name is set, otherwise the VString's resolved text.
     */
    public String getResolvedRepositoryName() {
        String result = null;
        if (this.repositoryName != null) {
            result = this.repositoryName.getResolvedStr();
        }
        
        return result;
    }

    public void setRepositoryName(VString repositoryName) {
        this.repositoryName = repositoryName;
    }
	
    /**
     * Wraps the plain string in a new VString, replacing any earlier value.
     */
    public void setRepositoryName(String repositoryName) {
        this.repositoryName = new VString(repositoryName);
    }
}
