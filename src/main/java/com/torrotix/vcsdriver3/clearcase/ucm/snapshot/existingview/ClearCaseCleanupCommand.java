package com.torrotix.vcsdriver3.clearcase.ucm.snapshot.existingview;

import java.util.Set;

/**
 * A class that represents a ClearCase cleanup command.
 *
 */
public class ClearCaseCleanupCommand extends ClearCaseCommand {

    private static final long serialVersionUID = -7882308834362052953L;
    
    /**
     * Null until set; the getter returns this same array, not a copy.
     */
    private String[] loadRuleArray = null;

    /**
     * Create a ClearCase cleanup command.
     * @param secureValues the secure values of the command
     */
    public ClearCaseCleanupCommand(Set<String> secureValues) {
        // Always bound to the shared cleanup beanshell script; only the secure values differ
        // between instances.
        super(secureValues, CLEANUP_META_DATA);
    }

    public String[] getLoadRuleArray() {
        return this.loadRuleArray;
    }
    
    public void setLoadRuleArray(String[] loadRuleArray) {
        this.loadRuleArray = loadRuleArray;
    }
}
