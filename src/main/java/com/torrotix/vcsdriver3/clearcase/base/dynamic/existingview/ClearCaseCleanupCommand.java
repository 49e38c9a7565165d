package com.torrotix.vcsdriver3.clearcase.base.dynamic.existingview;

import java.util.Set;

/**
 * Command for cleaning up the ClearCase view, optionally removing view-private files.
 */
public class ClearCaseCleanupCommand extends ClearCaseCommand {

    /** Serial Version ID. */
    private static final long serialVersionUID = -7882308834362052953L;

    /**
     * Defaults to false, so a cleanup keeps view-private files unless this is set.
     */
    private boolean removeViewPrivateFiles = false;
    /**
     * Null until set. The getter returns the stored array itself, so changes made through either
     * reference are shared.
     */
    private String [][] loadRuleArray = null;

    /** Tag for the VOB field.*/
    private String vobTagRoot = null;

    /**
     * Constructor for the cleanup command.
     *
     * @param secureValues Set of values that need to be made secure
     */
    public ClearCaseCleanupCommand(Set<String> secureValues) {
        super(secureValues, CLEANUP_META_DATA);
    }

    public boolean isRemoveViewPrivateFiles() {
        return this.removeViewPrivateFiles;
    }

    public void setRemoveViewPrivateFiles(boolean removeViewPrivateFiles) {
        this.removeViewPrivateFiles = removeViewPrivateFiles;
    }

    public String[][] getLoadRuleArray() {
        return this.loadRuleArray;
    }

    public void setLoadRuleArray(String[][] loadRuleArray) {
        this.loadRuleArray = loadRuleArray;
    }

    /**
     * Getter for the vobTagRoot attribute of the ClearCaseCleanupCommand object
     *
     * @return The vobTagRoot value
     */
    public String getVobTagRoot() {
        return vobTagRoot;
    }


    /**
     * Setter for the vobTagRoot attribute of the ClearCaseCleanupCommand object
     *
     * @param vobTagRoot The new vobTagRoot value
     */
    public void setVobTagRoot(String vobTagRoot) {
        this.vobTagRoot = vobTagRoot;
    }
}
