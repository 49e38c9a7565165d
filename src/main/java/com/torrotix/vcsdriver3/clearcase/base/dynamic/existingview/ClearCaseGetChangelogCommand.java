package com.torrotix.vcsdriver3.clearcase.base.dynamic.existingview;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.util.Date;
import java.util.Set;

/**
 * Represents a command for retrieving a clearcase changelogs.
 */
public class ClearCaseGetChangelogCommand extends ClearCaseCommand {

    /** serial version ID. */
    private static final long serialVersionUID = 1455137201384327929L;

    /**
     * Both dates go into the changelog info. When endDate is null, the formatter reports the
     * current time as the end, and no revision is dropped for its date.
     */
    private Date startDate;
    private Date endDate;
    private Path changelogXmlFile;
    private ChangeLogSummary summary;
    /**
     * Rows of four: two path fragments, a branch or null, and a label or null. The rules must be
     * non-null before formatting starts, because the formatter reads their length.
     */
    private String [][] loadRules = null;
    /**
     * Read once, when the formatter is constructed, to build its user and file filters. Later
     * changes do not reach a formatter that already exists.
     */
    private String[] userExcludeArray = null;
    private String[] fileExcludeArray = null;

    /** Tag for the VOB field.*/
    private String vobTagRoot = null;

    /**
     * Default constructor.
     * @param secureValues set of values that need to be made secure
     */
    public ClearCaseGetChangelogCommand(Set<String> secureValues) {
        super(secureValues, GET_CHANGELOG_META_DATA);
    }

    public Path getChangelogXmlFile() {
        return changelogXmlFile;
    }

    public void setChangelogXmlFile(Path changelogXmlFile) {
        this.changelogXmlFile = changelogXmlFile;
    }


    /**
     * Getter for the summary attribute of the ClearCaseGetChangelogCommand object
     *
     * @return The summary value
     */
    public ChangeLogSummary getSummary() {
        return summary;
    }


    /**
     * Setter for the summary attribute of the ClearCaseGetChangelogCommand object
     *
     * @param summary The new summary value
     */
    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }


    /**
     * Getter for the startDate attribute of the ClearCaseGetChangelogCommand object
     *
     * @return The startDate value
     */
    public Date getStartDate() {
        return startDate;
    }


    /**
     * Setter for the startDate attribute of the ClearCaseGetChangelogCommand object
     *
     * @param startDate The new startDate value
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }


    /**
     * Getter for the endDate attribute of the ClearCaseGetChangelogCommand object
     *
     * @return The endDate value
     */
    public Date getEndDate() {
        return endDate;
    }


    /**
     * Setter for the endDate attribute of the ClearCaseGetChangelogCommand object
     *
     * @param endDate The new endDate value
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }


    /**
     * Getter for the loadRules attribute of the ClearCaseGetChangelogCommand object
     *
     * @return The loadRules value
     */
    public String[][] getLoadRules() {
        return this.loadRules;
    }


    /**
     * Setter for the loadRules attribute of the ClearCaseGetChangelogCommand object
     *
     * @param rules The new loadRules value
     */
    public void setLoadRules(String[][] rules) {
        this.loadRules = rules;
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
     * Getter for the vobTagRoot attribute of the ClearCaseGetChangelogCommand object
     *
     * @return The vobTagRoot value
     */
    public String getVobTagRoot() {
        return vobTagRoot;
    }


    /**
     * Setter for the vobTagRoot attribute of the ClearCaseGetChangelogCommand object
     *
     * @param vobTagRoot The new vobTagRoot value
     */
    public void setVobTagRoot(String vobTagRoot) {
        this.vobTagRoot = vobTagRoot;
    }
}
