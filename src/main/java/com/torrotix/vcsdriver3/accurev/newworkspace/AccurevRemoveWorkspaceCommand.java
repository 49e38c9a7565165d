/*
 * Command that passes REMOVE_WORKSPACE_META_DATA and the secure values to the AccurevCommand
 * superclass and carries the workspace name it works on.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.util.Set;

public class AccurevRemoveWorkspaceCommand 
extends AccurevCommand {

    private static final long serialVersionUID = 1963150981969875218L;
    /**
     * Null until setWorkspaceName is called; nothing here rejects null or empty names.
     */
    private String workspaceName;
    
    public AccurevRemoveWorkspaceCommand(Set<String> secureValues) {
        super(secureValues, AccurevCommand.REMOVE_WORKSPACE_META_DATA);
    }

    /**
     * @return the workspaceName
     */
    public String getWorkspaceName() {
        return workspaceName;
    }

    /**
     * @param workspaceName the workspaceName to set
     */
    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

}
