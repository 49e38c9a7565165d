/*
 * Holds the inputs and result slots for the Perforce get-changelog script command: the date range,
 * time-zone settings, the path for the XML output, user and file exclusion lists and a
 * ChangeLogSummary. The constructor binds the instance to GET_CHANGELOG_META_DATA through
 * PerforceCommand. Everything else is plain state, set before the command runs and read back
 * after, with no checks or derived values.
 */
package com.torrotix.vcsdriver3.perforce;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

public class PerforceGetChangelogCommand
    extends PerforceCommand
    implements DateRanged {

    /** SVUID */
    private static final long serialVersionUID = 8126675971930880649L;
    
    /**
     * Both dates start null and nothing here fills in a default, so whatever reads them must
     * handle an open start or end.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Kept as a double so fractional offsets are preserved; it is zero until set, and no unit or
     * range is enforced here.
     */
    private double timezoneDifference = 0;
    private TimeZone serverTimezone = null;
    /**
     * The caller supplies this summary object and reads it back afterwards; it stays null unless
     * setSummary is called.
     */
    private ChangeLogSummary summary;
    private Path changelogXmlFilePath;
    /**
     * Both exclusion lists default to null rather than empty; the setters keep the caller's array
     * itself, so later changes to that array show through the getters.
     */
    private String[] userExcludeArray = null;
    private String[] fileExcludeArray = null;

    /**
     * Constructor 
     */
    public PerforceGetChangelogCommand (Set<String> secureValues) {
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
     * @return the changelogXmlFilePath
     */
    public Path getChangelogXmlFilePath() {
        return changelogXmlFilePath;
    }


    /**
     * @param changelogXmlFilePath the changelogXmlFilePath to set
     */
    public void setChangelogXmlFilePath(Path changelogXmlFilePath) {
        this.changelogXmlFilePath = changelogXmlFilePath;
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


    /**
     * @return the userExcludeArray
     */
    public String[] getUserExcludeArray() {
        return userExcludeArray;
    }


    /**
     * @param userExcludeArray the userExcludeArray to set
     */
    public void setUserExcludeArray(String[] userExcludeArray) {
        this.userExcludeArray = userExcludeArray;
    }


    /**
     * @return the fileExcludeArray
     */
    public String[] getFileExcludeArray() {
        return fileExcludeArray;
    }


    /**
     * @param fileExcludeArray the fileExcludeArray to set
     */
    public void setFileExcludeArray(String[] fileExcludeArray) {
        this.fileExcludeArray = fileExcludeArray;
    }


    public TimeZone getServerTimezone() {
        return serverTimezone;
    }


    public void setServerTimezone(TimeZone serverTimezone) {
        this.serverTimezone = serverTimezone;
    }


}
