/*
 * Command object for the ClearCase cleanup step. It passes its secure values and the
 * CLEANUP_META_DATA kind to ClearCaseCommand, and holds a load rule array that callers set and
 * read.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.dynamic;

import java.util.Set;

public class ClearCaseCleanupCommand extends ClearCaseCommand {

    /*****************************************************************************
     * CLASS VARS.
     ****************************************************************************/
    private static final long serialVersionUID = -7882308834362052953L;
    /**
     * Stays null until setLoadRuleArray is called; the array is stored as given.
     */
    private String[] loadRuleArray = null;
    
    public ClearCaseCleanupCommand(Set<String> secureValues)
    {
    	super(secureValues, ClearCaseCommand.CLEANUP_META_DATA);
    }

	public String[] getLoadRuleArray() {
		return loadRuleArray;
	}

	public void setLoadRuleArray(String[] loadRuleArray) {
		this.loadRuleArray = loadRuleArray;
	}



}
