/*
 * Holds the inputs and result slot of the get-users operation, selected through
 * GET_USERS_META_DATA. The inputs are a local copy path, start and end dates, a local-folder-only
 * flag and an optional date format, and the result is a ChangeLogSummary. It keeps the date range
 * of the changelog command but has no module, branch, exclusion lists or XML path.
 */
package com.torrotix.vcsdriver3.cvsdriver;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

public class CvsGetUsersCommand extends CvsCommand implements DateRanged {
    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    private static final long serialVersionUID = -3474022492686478910L;
    public static final String RESULT_SUMMARY = "summary";

    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************
    
    private String localCopy;
    /**
     * Dates are kept by reference and may be null. No check requires the start to come before the
     * end.
     */
    private Date startDate;
    private Date endDate;
    private boolean localFolderOnly = false;
    private ChangeLogSummary summary;
    /**
     * Null unless set. setDateFormat stores any string, empty included, without checking that it
     * is a valid pattern.
     */
    private String dateFormat = null;

    public CvsGetUsersCommand(Set<String> secureValues) {
        super(secureValues, GET_USERS_META_DATA);
    }

    public String getLocalCopy() {
        return localCopy;
    }

    public void setLocalCopy(String localCopyPath) {
        this.localCopy = localCopyPath;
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
    
    public ChangeLogSummary getSummary() {
        return summary;
    }
    
    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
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
