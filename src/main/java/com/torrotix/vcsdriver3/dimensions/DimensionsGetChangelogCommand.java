package com.torrotix.vcsdriver3.dimensions;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

/**
 * Runs the get-changelog script over the window from startDate to endDate. This class does not
 * check that both dates are set or that start comes before end.
 */
public class DimensionsGetChangelogCommand
extends DimensionsCommand
implements DateRanged {

    private static final long serialVersionUID = -1304657527976350413L;

    private Date startDate;

    private Date endDate;

    /**
     * Both exclude arrays stay null until set. Null here means no exclusions were supplied, not an
     * empty list.
     */
    private String[] userExcludeArray = null;

    private String[] fileExcludeArray = null;

    private Path changelogXmlFilePath;

    private ChangeLogSummary summary;

    public DimensionsGetChangelogCommand(
                                   Set<String> secureValues) {
        super(secureValues, GET_CHANGELOG_META_DATA);
    }

    /**
     * Get the timestamp of the end date
     * end date last date to grab changes for
     * @return a Date object containing the end date
     */
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        // The caller's Date object is stored as-is. Changing it later also changes this command's
        // range.
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The start date earliest date to grab changes for
     * @param startDate the date to grab changes from
     */
    public void setStartDate(Date startDate) {
        // The caller's Date object is stored as-is, so later changes to it change this command's
        // range too.
        this.startDate = startDate;
    }

    /**
     * File path to the change log XML file
     * @return a Path object to the change log
     */
    public Path getChangelogXmlFilePath() {
        return changelogXmlFilePath;
    }

    public void setChangelogXmlFilePath(Path changelogXmlFilePath) {
        this.changelogXmlFilePath = changelogXmlFilePath;
    }

    public String[] getFileExcludeArray() {
        return fileExcludeArray;
    }

    public void setFileExcludeArray(String[] fileExcludeArray) {
        // The array is stored and returned as the same reference. Edits made through either side
        // are visible to the other.
        this.fileExcludeArray = fileExcludeArray;
    }


    public ChangeLogSummary getSummary() {
        return this.summary;
    }


    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }

    public String[] getUserExcludeArray() {
        return userExcludeArray;
    }

    public void setUserExcludeArray(String[] userExcludeArray) {
        // The array is stored and returned as the same reference, so edits on either side show up
        // on both.
        this.userExcludeArray = userExcludeArray;
    }
}
