package com.torrotix.vcsdriver3.synergy;

import com.torrotix.command.path.Path;
import com.torrotix.command.var.VString;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

/**
 * Settings for a task query over one project spec and date range, used to build a change log; the
 * start and end date accessors serve DateRanged.
 */
public class SynergyQueryTasksCommand extends SynergyCommand implements DateRanged {
    /** Version for serialization */
    private static final long serialVersionUID = -3259271879096794806L;

    /**
     * Synergy Date format
     */
    public static final String CCM_DATE_FORMAT = "EEE, MMM dd, yyyy hh:mm:ss a";

    /** Delimeter */
    protected static final String DELIMETER = "#####";

    /** Query format constant */
    public static final String QUERY_TASK_FORMAT = "%displayname"
                                                   + SynergyQueryTasksCommand.DELIMETER
                                                   + "%owner"
                                                   + SynergyQueryTasksCommand.DELIMETER
                                                   + "%completion_date"
                                                   + SynergyQueryTasksCommand.DELIMETER
                                                   + "%task_synopsis";

    /** File Query format constant */
    public static final String SHOW_TASK_OBJECTS_FORMAT = "%name"
                                                          + SynergyQueryTasksCommand.DELIMETER
                                                          + "%status"
                                                          + SynergyQueryTasksCommand.DELIMETER
                                                          + "%modify_time";

    /** ChangeLogSummary */
    private ChangeLogSummary summary;

    /** Project spec to query */
    private VString projectSpec;

    /** Start date for change query */
    private Date startDate;

    /** End date for change query */
    private Date endDate;

    /** Xml file path */
    private Path changelogXmlFilePath;

    /** The array of user name exclusions */
    private String[] userExcludeArray = null;

    /** The array of file exclusions */
    private String[] fileExcludeArray = null;

    /**
     * The date format to be used in the task query and the change output. null
     * will use the driver default for Synergy.
     */
    private String dateFormat;

    /**
     * CTOR
     */
    public SynergyQueryTasksCommand(Set<String> secureValues) {
        super(secureValues, SynergyCommand.QUERY_TASKS_META_DATA);
    }

    /**
     * @return a Date containing the endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @param endDate a Date containing the endDate to set
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * @return a Date containing the startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @param startDate a Date containing the startDate to set
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * @return the project spec
     */
    public VString getProjectSpec() {
        return this.projectSpec;
    }

    /**
     * Resolves the project spec and extracts the four part name from it.
     * 
     * @return a String containing the resolved project spec
     */
    public String getResolvedProjectSpec() {
        // With no spec set, null is passed on to getFourPartProjectSpec, so that method's null
        // handling decides the result.
        String resolved = null;
        if (this.projectSpec != null) {
            resolved = projectSpec.getResolvedStr();
        }
        return getFourPartProjectSpec(resolved);
    }

    /**
     * @param projectSpec the projectSpec to set
     */
    public void setProjectSpec(VString projectSpec) {
        this.projectSpec = projectSpec;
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
     * @return a String[] containing the fileExcludeArray
     */
    public String[] getFileExcludeArray() {
        return fileExcludeArray;
    }

    /**
     * @param fileExcludeArray a String[] containing the fileExcludeArray to set
     */
    public void setFileExcludeArray(String[] fileExcludeArray) {
        this.fileExcludeArray = fileExcludeArray;
    }

    /**
     * @return a ChangeLogSummary containing the summary
     */
    public ChangeLogSummary getSummary() {
        return summary;
    }

    /**
     * @param summary a ChangeLogSummary containing the summary to set
     */
    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }

    /**
     * @return a String[] containing the userExcludeArray
     */
    public String[] getUserExcludeArray() {
        return userExcludeArray;
    }

    /**
     * @param userExcludeArray a String[] containing the userExcludeArray to set
     */
    public void setUserExcludeArray(String[] userExcludeArray) {
        this.userExcludeArray = userExcludeArray;
    }

    /**
     * @return String containing date format
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Sets the date format.
     * 
     * @param dateFormat
     *            a string containing the date format.
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
