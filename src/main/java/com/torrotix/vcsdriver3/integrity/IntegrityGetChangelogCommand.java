/*
 * Parameters for the get-changelog script: a date range through DateRanged, user and file
 * exclusion arrays, the project file, a date pattern, the path for the changelog XML and a
 * ChangeLogSummary. All fields are plain properties that the caller sets before the script runs;
 * the exclusion arrays stay null until they are set.
 */
package com.torrotix.vcsdriver3.integrity;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

public class IntegrityGetChangelogCommand extends IntegrityCommand 
    implements DateRanged {

    private static final long serialVersionUID = -3380133222373590555L;

    private Date startDate;
    private Date endDate;
    /**
     * Both exclusion arrays start null. Null here means no array was given, which is not the same
     * as an empty array.
     */
    private String[] userExcludeArray = null;
    private String[] fileExcludeArray = null;
    private Path changelogXmlFilePath;
    private ChangeLogSummary summary;
    private String projectFileName;
    private String dateFormat;

    public IntegrityGetChangelogCommand(Set<String> secureValues) {
        super(secureValues, GET_CHANGELOG_META_DATA);
    }

    public String[] getFileExcludeArray() {
        return fileExcludeArray;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * this command.
     */
    public void setFileExcludeArray(String[] fileExcludeArray) {
        this.fileExcludeArray = fileExcludeArray;
    }

    public String[] getUserExcludeArray() {
        return userExcludeArray;
    }

    public void setUserExcludeArray(String[] userExcludeArray) {
        this.userExcludeArray = userExcludeArray;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Path getChangelogXmlFilePath() {
        return changelogXmlFilePath;
    }

    /**
     * Only the reference is kept; no file is created or checked when the path is set.
     */
    public void setChangelogXmlFilePath(Path changelogXmlFile) {
        this.changelogXmlFilePath = changelogXmlFile;
    }

    public ChangeLogSummary getSummary() {
        return summary;
    }

    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }

    public String getProjectFileName() {
        return projectFileName;
    }

    public void setProjectFileName(String projectFileName) {
        this.projectFileName = projectFileName;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

}
