/*
 * Serializable, mutable list of AccurevWorkspace objects; addWorkspace appends in call order, and
 * getWorkspaces returns the same public list rather than a copy, so changes made through it show
 * in the holder.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccurevWorkspaceHolder implements Serializable {
    
    public ArrayList workspaces = new ArrayList();
    
    public void addWorkspace(AccurevWorkspace workspace) {
        workspaces.add(workspace);
    }

    public List getWorkspaces() {
        return workspaces;
    }

}
