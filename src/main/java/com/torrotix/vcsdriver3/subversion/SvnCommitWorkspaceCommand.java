/*
 * Scripted command that runs the commit-workspace script and carries the local workspace folder
 * and commit message it needs.
 */
package com.torrotix.vcsdriver3.subversion;

import java.io.File;
import java.util.Set;

public class SvnCommitWorkspaceCommand extends SvnCommand {
    private static final long serialVersionUID = -8858963819528137063L;
    /**
     * Both values start null until set.
     */
    private String message = null;
    private File workspace = null;

    public SvnCommitWorkspaceCommand(Set<String> secureValues) {
        super(secureValues, COMMIT_WORKSPACE_META_DATA);
    }

    public File getWorkspace() {
        return workspace;
    }

    public void setWorkspace(File workspace) {
        this.workspace = workspace;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
