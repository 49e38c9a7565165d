package com.torrotix.vcsdriver3.file;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

/**
 * The get-changelog command.
 */
public class FileGetChangelogCommand
    extends FileCommand
    implements DateRanged {

    private static final long serialVersionUID = 5424165069479684824L;

    /** The change log summary */
    private ChangeLogSummary summary;

    /** The starting date for the change log */
    private Date startDate = null;

    /** The ending date for the change log */
    private Date endDate = null;

    /** The XML change log file */
    private Path changelogXmlFilePath = null;

    /**
     * Used to specify one or more user ids (wildcards are allowed) to be
     * excluded from the listing.
     */
    private String[] userExcludeArray = null;

    /**
     * Used to specify one or more file names (wildcards are allowed) to be
     * excluded from the get-changelog .
     */
    private String[] fileExcludeArray = null;

    /**
     * Creates a new FileGetChangelogCommand.
     *
     * @param secrets
     *            Values that should be secured in transcripts, etc.
     */
    public FileGetChangelogCommand(Set<String> secrets) {
        // Binds this command to the get-changelog beanshell script from FileCommand.
        super(secrets, GET_CHANGELOG_META_DATA);
    }

    /**
     * Gets the start date.
     *
     * @return The start date
     */
    public Date getStartDate() {
        // Null until set. The same Date object is stored and returned, with no copy, so a caller's
        // later changes show through.
        return startDate;
    }

    /**
     * Sets the start date.
     *
     * @param startDate
     *            The start date
     */
    public void setStartDate(Date startDate) {
        // FileChangelogXmlFormatter.startChangelog copies this and the end date into the changelog
        // info as given.
        this.startDate = startDate;
    }

    /**
     * Gets the end date.
     *
     * @return The end date
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Sets the end date.
     *
     * @param endDate
     *            The end date
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Gets the change log XML file.
     *
     * @return The change log XML file
     */
    public Path getChangelogXmlFilePath() {
        return changelogXmlFilePath;
    }

    /**
     * Sets the change log XML file.
     *
     * @param changelogXmlFilePath
     *            The change log XML file
     */
    public void setChangelogXmlFilePath(Path changelogXmlFilePath) {
        this.changelogXmlFilePath = changelogXmlFilePath;
    }

    /**
     * Gets the change log summary.
     *
     * @return The change log summary
     */
    public ChangeLogSummary getSummary() {
        // Null until set.
        return summary;
    }

    /**
     * Sets the change log summary.
     *
     * @param summary
     *            The change log summary
     */
    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }

    /**
     * @return Returns the userExcludeArray.
     */
    public String[] getUserExcludeArray() {
        // The array itself is returned, so changes the caller makes to it show through.
        return userExcludeArray;
    }

    /**
     * @param userExcludeArray The userExcludeArray to set.
     */
    public void setUserExcludeArray(String[] userExcludeArray) {
        this.userExcludeArray = userExcludeArray;
    }

    /**
     * @return Returns the fileExcludeArray.
     */
    public String[] getFileExcludeArray() {
        // FileChangelogXmlFormatter builds its file name filter from this array when it is
        // constructed, so changes made later do not reach a formatter that already exists.
        return fileExcludeArray;
    }

    /**
     * @param fileExcludeArray The fileExcludeArray to set.
     */
    public void setFileExcludeArray(String[] fileExcludeArray) {
        this.fileExcludeArray = fileExcludeArray;
    }
}
