package com.torrotix.vcsdriver3.pvcs;

import com.torrotix.command.path.Path;
import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

/**
 * The get-changelog command: runs vlog on the project and writes its revisions in the date range
 * as a change log.
 */
public class PVCSGetChangelogCommand
    extends PVCSCommand
    implements DateRanged {

    /** SVUID */
    private static final long serialVersionUID = 4718563205932875218L;

    /** The starting date for the change log */
    private Date startDate = null;

    /** The ending date for the change log */
    private Date endDate = null;

    /** The branch to report on, or null for the trunk */
    private String branch = null;

    /** The version label to report on, or null */
    private String label = null;

    /** The pattern of the dates vlog writes and reads, or null for the default */
    private String changelogOutDateFormat = null;

    /** The XML change log file */
    private Path changelogXmlFilePath = null;

    /** The change log summary */
    private ChangeLogSummary summary = null;

    /** User ids (wildcards are allowed) to leave out of the change log */
    private String[] userExcludeArray = null;

    /** File names (wildcards are allowed) to leave out of the change log */
    private String[] fileExcludeArray = null;

    /**
     * Constructor
     */
    public PVCSGetChangelogCommand(Set<String> secureValues) {
        super(secureValues, GET_CHANGELOG_META_DATA);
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

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the format of the dates vlog writes, or null for the formatter's default
     */
    public SynchronizedDateFormat getChangelogOutDateFormat() {
        SynchronizedDateFormat result = null;
        if (changelogOutDateFormat != null) {
            result = SynchronizedDateFormat.getInstance(changelogOutDateFormat);
        }
        return result;
    }

    /**
     * @param changelogOutDateFormat the pattern of the dates vlog writes
     */
    public void setChangelogOutDateFormat(String changelogOutDateFormat) {
        this.changelogOutDateFormat = changelogOutDateFormat;
    }

    /**
     * @return the project database and the project, which name the repository in the change log
     */
    public String getRepositoryId() {
        String result = getDatabasePath();
        if (getProjectName() != null) {
            result = result + "/" + getProjectName();
        }
        return result;
    }

    public Path getChangelogXmlFilePath() {
        return changelogXmlFilePath;
    }

    public void setChangelogXmlFilePath(Path changelogXmlFilePath) {
        this.changelogXmlFilePath = changelogXmlFilePath;
    }

    public ChangeLogSummary getSummary() {
        return summary;
    }

    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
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
}
