/*
 * Parameter and result holder for the get-changelog script: a date range, an output XML path, user
 * and file exclusion lists, and the ChangeLogSummary to fill. Dates and arrays are cloned both
 * when set and when read, so later changes by a caller do not reach the stored values. The summary
 * is stored and returned as the same shared reference.
 */
package com.torrotix.vcsdriver3.git;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

public class GitGetChangelogCommand extends GitCommand implements DateRanged {

    private static final long serialVersionUID = 1L;
    
    /**
     * SimpleDateFormat pattern with day name, month abbreviation, day, time, year and zone offset;
     * GitUsersSummaryFormatter parses commit dates with it under Locale.ENGLISH.
     */
    public static final String GIT_DATE_FORMAT = "EE MMM dd HH:mm:ss yyyy Z";

    /**
     * Not copied, unlike the dates and arrays; the caller and this command share one summary
     * object.
     */
    private ChangeLogSummary summary;
    private Date startDate;
    private Date endDate;
    private Path changelogXmlFilePath;
    private String[] userExcludeArray;
    private String[] fileExcludeArray;

    public GitGetChangelogCommand(Set<String> secureValues) {
        super(secureValues,GET_CHANGELOG_META_DATA);
    }

    
    public Path getChangelogXmlFilePath() {
        return changelogXmlFilePath;
    }

    public void setChangelogXmlFilePath(Path changelogXmlFilePath) {
        this.changelogXmlFilePath = changelogXmlFilePath;
    }

    /**
     * @return the endDate
     */
    public Date getEndDate() {
        // A null end date stays null; otherwise the caller gets a copy, so changing it leaves the
        // range here unchanged.
        return endDate == null ? null : (Date) endDate.clone();
    }

    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(Date endDate) {
        // Null is stored as is; any other date is cloned first.
        this.endDate = endDate == null ? endDate : (Date) endDate.clone();
    }

    /**
     * @return the fileExcludeArray
     */
    public String[] getFileExcludeArray() {
        return fileExcludeArray == null ? null : (String[]) fileExcludeArray.clone();
    }

    /**
     * @param fileExcludeArray the fileExcludeArray to set
     */
    public void setFileExcludeArray(String[] fileExcludeArray) {
        // clone copies only the array, not its elements; that is enough here because String is
        // immutable.
        this.fileExcludeArray = fileExcludeArray == null ? null : (String[]) fileExcludeArray.clone();
    }

    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate == null ? null : (Date) startDate.clone();
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate == null ? null : (Date) startDate.clone();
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
    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }
    /**
     * @return the userExcludeArray
     */
    public String[] getUserExcludeArray() {
        return userExcludeArray == null ? null :  (String[]) userExcludeArray.clone();
    }

    /**
     * @param userExcludeArray the userExcludeArray to set
     */
    public void setUserExcludeArray(String[] userExcludeArray) {
        this.userExcludeArray = userExcludeArray == null ? null : (String[]) userExcludeArray.clone();
    }
    
    
}
