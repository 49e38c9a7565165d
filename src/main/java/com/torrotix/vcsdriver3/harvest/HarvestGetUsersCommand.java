package com.torrotix.vcsdriver3.harvest;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

/**
 * Represents a get-users command
 */
public class HarvestGetUsersCommand
extends HarvestCommand
implements DateRanged {

    // Class Member Variables ===================================================

    private static final long serialVersionUID = -3474022492686478910L;
    /**
     * Key name under which a get-users result summary is published.
     */
    public static final String RESULT_SUMMARY = "summary";

    // Attributes ===============================================================

    private String packageName;
    private Date startDate;
    private Date endDate;
    private TimeZone timeZone;
    private String[] filePatternArray;
    private ChangeLogSummary summary;
    /**
     * Only the pattern string is kept, never a SimpleDateFormat, so every caller of
     * getRevisionDateFormat gets its own instance. SimpleDateFormat is not thread-safe.
     */
    private String revisionDateFormat = null;
    
    // Constructors =============================================================
    
    /**
     * Constructor
     */
    public HarvestGetUsersCommand(Set<String> secureValues) {
        super(secureValues, GET_USERS_META_DATA);
    }

    // Accessors ================================================================
    
    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }
    
    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * @return the endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @param endDate the endDate to set
     */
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
     * {@link DateRanged#getTimeZone()}.
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * {@link DateRanged#setTimeZone(TimeZone)}.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return {@link #filePatternArray}.
     */
    public String[] getFilePatternArray() {
        return filePatternArray;
    }

    /**
     * @param filePatternArray {@link #filePatternArray}.
     */
    public void setFilePatternArray(String[] filePatternArray) {
        this.filePatternArray = filePatternArray;
    }

    /**
     * @return a new format built from the stored pattern, or null if none is set.
     */
    public SimpleDateFormat getRevisionDateFormat() {
        SimpleDateFormat result = null;

        if (revisionDateFormat != null) {
            // The rebuilt format uses the default locale and time zone. Settings of the format
            // that was passed in are not kept.
            result = new SimpleDateFormat(revisionDateFormat);
        }

        return result;
    }

    /**
     * @param revisionDateFormat the format whose pattern is stored; null clears it.
     */
    public void setRevisionDateFormat(SimpleDateFormat revisionDateFormat) {
        String format = null;
        
        if (revisionDateFormat != null) {
            // toPattern() keeps only the pattern. Time zone, locale symbols and leniency of the
            // argument are dropped here.
            format = revisionDateFormat.toPattern();
        }

        this.revisionDateFormat = format;
    }
}
