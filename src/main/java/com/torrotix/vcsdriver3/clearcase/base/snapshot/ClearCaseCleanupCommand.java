package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import java.util.Set;

/**
 * cleanup command definition.
 */
public class ClearCaseCleanupCommand extends ClearCaseCommand {

    private static final long serialVersionUID = -7882308834362052953L;
    
    /**
     * View-private files are kept unless this is set to true.
     */
    private boolean removeViewPrivateFiles = false;
    
    /**
     * Null until set. The getter returns the stored array itself, so changes by the caller show up
     * in this command.
     */
    private String[][] loadRuleArray = null;
    
    /**
     * Null until set; the value is stored as given, with no resolution.
     */
    private String vobTagRoot = null;

    /**
     * Constructor.
     * @param secureValues .
     */
    public ClearCaseCleanupCommand(Set<String> secureValues) {
        super(secureValues, ClearCaseCommand.CLEANUP_META_DATA);
    }
    
    public boolean isRemoveViewPrivateFiles() {
        return removeViewPrivateFiles;
    }
    
    public void setRemoveViewPrivateFiles(boolean removeViewPrivateFiles) {
        this.removeViewPrivateFiles = removeViewPrivateFiles;
    }

	/**
	 * @return Returns the loadRuleArray.
	 */
	public String[][] getLoadRuleArray() {
		return loadRuleArray;
	}
	/**
	 * @param loadRuleArray The loadRuleArray to set.
	 */
	public void setLoadRuleArray(String[][] loadRuleArray) {
		this.loadRuleArray = loadRuleArray;
	}
	/**
	 * @return Returns the vobTagRoot.
	 */
	public String getVobTagRoot() {
		return vobTagRoot;
	}
	/**
	 * @param vobTagRoot The vobTagRoot to set.
	 */
	public void setVobTagRoot(String vobTagRoot) {
		this.vobTagRoot = vobTagRoot;
	}
}
