/*
 * Holds the date range, time-zone settings and ChangeLogSummary for the Perforce get-users script
 * command, which the PerforceCommand constructor ties to GET_USERS_META_DATA. It has the same date
 * and summary fields as the changelog command but no output path or exclusion lists, and it does
 * not declare DateRanged.
 */
package com.torrotix.vcsdriver3.perforce;

import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

public class PerforceGetUsersCommand
    extends PerforceCommand {

    /** SVUID */
    private static final long serialVersionUID = 8126675971930880649L;
    
    /**
     * Null dates are stored as given; any default for an open range is left to the code that reads
     * them.
     */
    private Date startDate = null;
    private Date endDate = null;
    private double timezoneDifference = 0;
    private TimeZone serverTimezone = null;
    /**
     * The caller supplies the summary and reads it back after the run; it is null until set.
     */
    private ChangeLogSummary summary;

    /**
     * Constructor 
     */
    public PerforceGetUsersCommand (Set<String> secureValues) {
        super(secureValues, GET_USERS_META_DATA);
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
     * @return the timezoneDifference
     */
    public double getTimezoneDifference() {
        return timezoneDifference;
    }


    /**
     * @param timezoneDifference the timezoneDifference to set
     */
    public void setTimezoneDifference(double timezoneDifference) {
        this.timezoneDifference = timezoneDifference;
    }


    public TimeZone getServerTimezone() {
        return serverTimezone;
    }


    public void setServerTimezone(TimeZone serverTimezone) {
        this.serverTimezone = serverTimezone;
    }


}
