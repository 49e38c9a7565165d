/*
 * Command bound to the update-view script, carrying only a table of load rules in addition to the
 * inherited command path and working directory.
 */
package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import java.util.Set;

public class ClearCaseUpdateViewCommand
    extends ClearCaseCommand {

    private static final long serialVersionUID = 8126675971930880649L;

    /**
     * Null by default. The setter stores the caller's array reference as is, so later changes to
     * that array are seen here.
     */
    private String[][] loadRules = null;

    public ClearCaseUpdateViewCommand(
        Set<String>secureValues) {

        super(secureValues, UPDATE_VIEW_META_DATA);
    }

    /**
     * @return the loadRules
     */
    public String[][] getLoadRules() {
        return loadRules;
    }

    /**
     * @param loadRules the loadRules to set
     */
    public void setLoadRules(
        String[][] loadRules) {
        
        this.loadRules = loadRules;
    }
    
}
