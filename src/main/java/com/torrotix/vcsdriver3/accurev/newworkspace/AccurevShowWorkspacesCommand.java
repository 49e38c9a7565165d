/*
 * Command that passes SHOW_WORKSPACES_META_DATA to the AccurevCommand superclass and holds the
 * workspace list that AccurevShowWorkspacesXmlFormatter builds.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.util.Set;

public class AccurevShowWorkspacesCommand extends AccurevCommand {
    private static final long serialVersionUID = 8988093650318979720L;
    /**
     * Null until the formatter's doFormat attaches a fresh holder on each successful document
     * load.
     */
    private AccurevWorkspaceHolder holder;
    
    public AccurevShowWorkspacesCommand(Set<String> secureValues) {
        super(secureValues, AccurevCommand.SHOW_WORKSPACES_META_DATA);
    }

    public AccurevWorkspaceHolder getHolder() {
        return holder;
    }

    public void setHolder(AccurevWorkspaceHolder holder) {
        this.holder = holder;
    }


}
