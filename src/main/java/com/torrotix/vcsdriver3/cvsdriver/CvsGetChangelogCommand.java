/*
 * Holds the inputs and the result slot of the get-changelog operation, which the constructor
 * selects through GET_CHANGELOG_META_DATA. The inputs are a local copy path, module, branch, start
 * and end dates, an XML output path, user and file exclusion arrays, a local-folder-only flag and
 * a date format. summary is a ChangeLogSummary slot filled through setSummary. Nothing here
 * validates the fields or relates them to one another, so a start date after the end date, for
 * example, is kept as given.
 */
package com.torrotix.vcsdriver3.cvsdriver;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

public class CvsGetChangelogCommand extends CvsCommand implements DateRanged {
    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    private static final long serialVersionUID = -3474022492686478910L;
    public static final String RESULT_SUMMARY = "summary";
   
    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************
    
    private String localCopy;
    private String module;
    private String branch;
    /**
     * The Date objects are stored by reference, so a caller that mutates its Date after
     * setStartDate or setEndDate changes what this command holds.
     */
    private Date startDate;
    private Date endDate;
    private Path changelogXmlFilePath;
    private ChangeLogSummary summary;
    /**
     * Both exclusion arrays default to null, not to empty arrays. The setters store the caller's
     * array itself, so later edits to that array show through the getters.
     */
    private String[] userExcludeArray = null;
    private String[] fileExcludeArray = null;
    private boolean localFolderOnly = false;
    /**
     * Null unless set. The setter takes any string, empty included, and does not check that it is
     * a valid pattern.
     */
    private String dateFormat = null;

    public CvsGetChangelogCommand(Set<String> secureValues) {
        super(secureValues, GET_CHANGELOG_META_DATA);
    }

    public String getLocalCopy() {
        return localCopy;
    }

    public void setLocalCopy(String localCopyPath) {
        this.localCopy = localCopyPath;
    }
    
    public String getBranch() {
        return branch;
    }

    public void setBranch(String branchName) {
        this.branch = branchName;
    }
    
    public Date getStartDate() {
        return startDate;
    }
    
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    
    public Date getEndDate() {
        return endDate;
    }
    
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    
    public String getModule() {
        return module;
    }
    
    public void setModule(String moduleName) {
        this.module = moduleName;
    }
    
    public ChangeLogSummary getSummary() {
        return summary;
    }
    
    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }
    
    public Path getChangelogXmlFilePath() {
        return changelogXmlFilePath;
    }
    
    public void setChangelogXmlFilePath(Path changelogXmlFilePath) {
        this.changelogXmlFilePath = changelogXmlFilePath;
    }
    
    public String[] getUserExcludeArray() {
        return userExcludeArray;
    }
    
    public void setUserExcludeArray(String[] userExcludeArray) {
        this.userExcludeArray = userExcludeArray;
    }
    
    public String[] getFileExcludeArray() {
        return fileExcludeArray;
    }

    public void setFileExcludeArray(String[] fileExcludeArray) {
        this.fileExcludeArray = fileExcludeArray;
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
