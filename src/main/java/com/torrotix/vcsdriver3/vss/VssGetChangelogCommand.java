/*
 * Carries the parameters of a get-changelog run on top of the VSS connection settings. These are
 * the date range required by DateRanged, the path for the XML change log, the summary to fill, and
 * optional user and file exclusion lists. VssChangelogXmlFormatter reads the range, project, root
 * and exclusion arrays from it. Setters store the given objects as they are, with no copy and no
 * check.
 */
package com.torrotix.vcsdriver3.vss;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

public class VssGetChangelogCommand
extends VssCommand
implements DateRanged {
    private static final long serialVersionUID = -3474022492686478910L;
    
    private Date startDate;
    private Date endDate;
    /**
     * Target path for the XML change log; it is only stored and returned here.
     */
    private Path changelogXmlFilePath;
    private ChangeLogSummary summary;
    
    /**
     * Both arrays are null until set; the changelog formatter hands them to its name filters when
     * it is constructed.
     */
    private String[] userExcludeArray = null;
    private String[] fileExcludeArray = null;
    
    public VssGetChangelogCommand(Set<String> secureValues) {
        super(secureValues, GET_CHANGELOG_META_DATA);
    }
    
    /**
     * @return startDate
     */
    public Date getStartDate() {
        return this.startDate;
    }
    
    /**
     * @param startDate Sets startDate to the specified value.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    
    /**
     * @return endDate
     */
    public Date getEndDate() {
        return this.endDate;
    }
    
    /**
     * @param endDate Sets endDate to the specified value.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * @return summary
     */
    public ChangeLogSummary getSummary() {
        return this.summary;
    }

    /**
     * @param summary Sets summary to the specified value.
     */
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
    
}
