package com.torrotix.vcsdriver3.harvest;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

/**
 * Satisfies DateRanged through the start and end date accessors. Neither setter checks that the
 * start comes before the end, and either may be null.
 */
public class HarvestGetChangelogCommand extends HarvestCommand implements DateRanged {
    private static final long serialVersionUID = -3474022492686478910L;

    public static final String RESULT_SUMMARY = "summary";
    
    /** package name or branch name to look at */
    private String packageName;
    /** starting date */
    private Date startDate;
    /** ending date */
    private Date endDate;
    /** timezone setting */
    private TimeZone timeZone;
    /** optional path to change log xml file */
    private Path changelogXmlFilePath;
    /** the change log summary result object */
    private ChangeLogSummary summary;
    /** user exclusion array */
    private String[] userExcludeArray = null;
    /** file exclusion array */
    private String[] fileExcludeArray = null;
    /** the file pattern array */
    private String[] filePatternArray = null;
    /** the HSV log file date format */
    private String revisionDateFormat = null;

    /**
     * Constructor
     * @param secureValues A mutable Set for holding any values that need to be
     * redacted from output.
     */
    public HarvestGetChangelogCommand(Set<String> secureValues) {
        super(secureValues, GET_CHANGELOG_META_DATA);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String branchName) {
        this.packageName = branchName;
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
     * Gets the summary.
     * @return the summary
     */
    public ChangeLogSummary getSummary() {
        return summary;
    }

    /**
     * Sets the summary.
     * @param summary the summary to set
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

    /**
     * @return the timeZone
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * @param timeZone the timeZone to set
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return the filePatternArray
     */
    public String[] getFilePatternArray() {
        return filePatternArray;
    }

    /**
     * @param filePatternArray the filePatternArray to set
     */
    public void setFilePatternArray(String[] filePatternArray) {
        this.filePatternArray = filePatternArray;
    }

    /**
     * @return the revision date format from the log file
     */
    public SimpleDateFormat getRevisionDateFormat() {
        // Builds a new SimpleDateFormat from the stored pattern on every call, so callers never
        // share one instance. Returns null when no format was set.
        SimpleDateFormat result = null;
        if (revisionDateFormat != null) {
            // Only the pattern is carried over, and the new formatter uses the default locale and
            // time zone. For example, a formatter set with pattern "yyyy/MM/dd HH:mm" and a UTC
            // zone comes back with the same pattern but the JVM default zone.
            result = new SimpleDateFormat(revisionDateFormat);
        }
        return result;
    }

    /**
     * @param revisionDateFormat the revision date format from the log file
     */
    public void setRevisionDateFormat(SimpleDateFormat revisionDateFormat) {
        // Passing null clears the stored pattern, so the getter then returns null.
        String format = null;
        if (revisionDateFormat != null) {
            format = revisionDateFormat.toPattern();
        }
        this.revisionDateFormat = format;
    }
}
