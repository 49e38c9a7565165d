/*
 * Carries the update-workspace operation, selected through UPDATE_WORKSPACE_META_DATA, with a
 * module, a branch, a label, a date and two flags. Branch, label and date may all be set at once;
 * nothing here makes them mutually exclusive.
 */
package com.torrotix.vcsdriver3.cvsdriver;

import com.torrotix.vcsdriver3.Dated;
import com.torrotix.vcsdriver3.WithLabel;

import java.util.Date;
import java.util.Set;

public class CvsUpdateCommand extends CvsCommand implements Dated, WithLabel {
    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    private static final long serialVersionUID = -2443578037057659420L;
   
    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************

    private String module;
    private String branch;
    private String label;
    /**
     * Stored by reference, so changing the caller's Date after setDate also changes this command's
     * date.
     */
    private Date date;
    /**
     * The only flag in these commands that defaults to true. Empty-directory pruning stays on
     * unless setPruneEmptyDirectories(false) is called.
     */
    private boolean pruneEmptyDirs = true;
    private boolean localFolderOnly = false;
   
    public CvsUpdateCommand(Set<String> secureValues) {
        super(secureValues, UPDATE_WORKSPACE_META_DATA);
    }

    public String getModule() {
        return module;
    }
    
    public void setModule(String moduleName) {
        this.module = moduleName;
    }
    
    public String getBranch() {
        return branch;
    }
    
    public void setBranch(String branchName) {
        this.branch = branchName;
    }
    
    public String getLabel() {
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
    
    public boolean isPruneEmptyDirectories() {
        return pruneEmptyDirs;
    }
    
    /**
     * The accessors are named PruneEmptyDirectories while the field is pruneEmptyDirs. Any rename
     * must keep the two accessors paired.
     */
    public void setPruneEmptyDirectories(boolean prune) {
        this.pruneEmptyDirs = prune;
    }
    
    public boolean isLocalFolderOnly() {
        return this.localFolderOnly;
    }
    
    public void setLocalFolderOnly(boolean localFolderOnly) {
        this.localFolderOnly = localFolderOnly;
    }
    
}
