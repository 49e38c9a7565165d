/*
 * Carries the remote-label operation, selected through REMOTE_LABEL_META_DATA. Besides the module
 * and label, it holds a label to replace, a date with its own format string, and three flags: use
 * head if no match, create a branch, and local folder only. The class only stores these values and
 * enforces no combination of them.
 */
package com.torrotix.vcsdriver3.cvsdriver;

import com.torrotix.vcsdriver3.WithLabel;

import java.util.Date;
import java.util.Set;

public class CvsRemoteLabelCommand extends CvsCommand implements WithLabel {
    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    private static final long serialVersionUID = 9081349494007891449L;
   
    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************
    
    private String module;
    private String label;
    /**
     * Null until set. setReplaceLabel does not compare it with label, so the two may be equal.
     */
    private String replaceLabel;
    /**
     * The Date is stored by reference and may stay null. dateFormat is a separate string and is
     * not applied to the date here.
     */
    private Date date;
    private String dateFormat;
    /**
     * Each of the three flags is false on a new command and must be set to true explicitly.
     */
    private boolean useHeadIfNoMatch = false;
    private boolean createBranch = false;
    private boolean localFolderOnly = false;
   
    public CvsRemoteLabelCommand(Set<String> secureValues) {
        super(secureValues, REMOTE_LABEL_META_DATA);
    }

    public String getModule() {
        return module;
    }
    
    public void setModule(String moduleName) {
        this.module = moduleName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getReplaceLabel() {
        return replaceLabel;
    }

    public void setReplaceLabel(String replaceLabel) {
        this.replaceLabel = replaceLabel;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isUseHeadIfNoMatch() {
        return useHeadIfNoMatch;
    }

    public void setUseHeadIfNoMatch(boolean useHeadIfNoMatch) {
        this.useHeadIfNoMatch = useHeadIfNoMatch;
    }

    public boolean isCreateBranch() {
        return createBranch;
    }

    public void setCreateBranch(boolean createBranch) {
        this.createBranch = createBranch;
    }

    public boolean isLocalFolderOnly() {
        return this.localFolderOnly;
    }
    
    public void setLocalFolderOnly(boolean localFolderOnly) {
        this.localFolderOnly = localFolderOnly;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
