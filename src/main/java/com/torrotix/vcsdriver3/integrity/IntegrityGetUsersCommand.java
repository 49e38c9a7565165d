/*
 * Parameters for the get-users script: a date range, the project file, a date pattern and a
 * ChangeLogSummary. IntegrityUsersSummaryFormatter reads the start and end dates from this object
 * to decide which dated lines count.
 */
package com.torrotix.vcsdriver3.integrity;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

public class IntegrityGetUsersCommand extends IntegrityCommand 
    implements DateRanged {

    private static final long serialVersionUID = -2996083194391884748L;
    /**
     * The formatter keeps only dates strictly after startDate and strictly before endDate. Both
     * must be non-null once a line's date parses.
     */
    private Date startDate;
    private Date endDate;
    private ChangeLogSummary summary;
    private String projectFileName;
    private String dateFormat;

    public IntegrityGetUsersCommand(Set<String> secureValues) {
        super(secureValues, GET_USERS_META_DATA);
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
