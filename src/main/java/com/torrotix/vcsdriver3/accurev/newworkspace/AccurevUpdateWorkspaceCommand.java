/*
 * Command that passes UPDATE_WORKSPACE_META_DATA and the secure values to the AccurevCommand
 * superclass and carries an overwrite flag, which stays false unless setOverwrite(true) is called.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.util.Set;

public class AccurevUpdateWorkspaceCommand extends AccurevCommand {

    private static final long serialVersionUID = 515709453692943590L;

    /**
     * The overwrite flag.
     */
    private boolean overwrite;
    
    public AccurevUpdateWorkspaceCommand(Set<String> secureValues) {
        super(secureValues, AccurevCommand.UPDATE_WORKSPACE_META_DATA);
    }

    /**
     * @return the overwrite
     */
    public boolean isOverwrite() {
        return overwrite;
    }

    /**
     * @param overwrite the overwrite to set
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
