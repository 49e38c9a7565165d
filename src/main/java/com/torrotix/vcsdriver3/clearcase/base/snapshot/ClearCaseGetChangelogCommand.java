package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.util.Date;
import java.util.Set;

/**
 * Inputs for the get-changelog script: a date range, load rules, user and file exclusions, the vob
 * tag root, and the change log XML file path and summary.
 */
public class ClearCaseGetChangelogCommand
    extends ClearCaseCommand {

    private static final long serialVersionUID = 1455137201384327929L;

    // properties
    private Date startDate;
    /**
     * No default is set, so startDate and endDate both stay null until their setters are called.
     */
    private Date endDate;
    private Path changelogXmlFile;
    private ChangeLogSummary summary;
    /**
     * All arrays here are null until set. The setters keep the caller's array reference, so later
     * changes to that array are seen through the getters.
     */
    private String[][] loadRules = null;
    private String[] userExcludeArray = null;
    private String[] fileExcludeArray = null;
    /**
     * Plain String, not a VString, so no resolving step is applied to it.
     */
    private String vobTagRoot = null;
    
    public ClearCaseGetChangelogCommand(
        Set<String>secureValues) {

        super(secureValues, GET_CHANGELOG_META_DATA);
    }

    /**
     * @return the changelogXmlFile
     */
    public Path getChangelogXmlFile() {
        return changelogXmlFile;
    }

    /**
     * @param changelogXmlFile the changelogXmlFile to set
     */
    public void setChangelogXmlFile(
        Path changelogXmlFile) {
        
        this.changelogXmlFile = changelogXmlFile;
    }
    

    /**
     * @return the summary
     */
    public ChangeLogSummary getSummary() {
        return summary;
    }

    /**
     * @param summary the summary to set
     */
    public void setSummary(
        ChangeLogSummary summary) {
        
        this.summary = summary;
    }

    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(
        Date startDate) {
        
        this.startDate = startDate;
    }

    /**
     * @return the endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(
        Date endDate) {
        
        this.endDate = endDate;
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

    /**
     * @return the userExcludeArray
     */
    public String[] getUserExcludeArray() {
        return userExcludeArray;
    }

    /**
     * @param userExcludeArray the userExcludeArray to set
     */
    public void setUserExcludeArray(
        String[] userExcludeArray) {
        
        this.userExcludeArray = userExcludeArray;
    }

    /**
     * @return the fileExcludeArray
     */
    public String[] getFileExcludeArray() {
        return fileExcludeArray;
    }

    /**
     * @param fileExcludeArray the fileExcludeArray to set
     */
    public void setFileExcludeArray(
        String[] fileExcludeArray) {
        
        this.fileExcludeArray = fileExcludeArray;
    }
    
    /**
     * @return the vobTagRoot
     */
    public String getVobTagRoot() {
        return vobTagRoot;
    }

    /**
     * @param vobTagRoot the vobTagRoot to set
     */
    public void setVobTagRoot(String vobTagRoot) {
        this.vobTagRoot = vobTagRoot;
    }
}
