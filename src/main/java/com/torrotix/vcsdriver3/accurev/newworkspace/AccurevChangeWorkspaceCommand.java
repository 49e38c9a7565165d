/*
 * Carries the workspace name and the backing stream for the change-workspace script, which the
 * superclass selects through CHANGE_WORKSET_META_DATA; both fields start null and are set only
 * through setters.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.util.Set;

public class AccurevChangeWorkspaceCommand extends AccurevCommand {
    private static final long serialVersionUID = -1793434365445384855L;
    private String workspace;
    private String backingStream;

    public AccurevChangeWorkspaceCommand(Set<String> secureValues) {
        super(secureValues, AccurevCommand.CHANGE_WORKSET_META_DATA);
    }

    public String getBackingStream() {
        return backingStream;
    }

    public void setBackingStream(String backingStream) {
        this.backingStream = backingStream;
    }

    public String getWorkspace() {
        return workspace;
    }

    public void setWorkspace(String workspace) {
        this.workspace = workspace;
    }
}
