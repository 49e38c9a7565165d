/*
 * Holds the inputs and the outputs of a baseline changelog request as mutable fields. The inputs
 * are a date range, start and end baseline info, load rules, user and file exclusion arrays and a
 * regex string. The outputs are the XML file path and the summary object. The constructor fixes
 * the command kind, so callers supply only the secure values. Each setter stores the reference it
 * is given, so a caller that changes an array after setting it changes what the getter returns.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.snapshot.existingview;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.util.Date;
import java.util.Set;

public class ClearCaseGetBaselineChangelogCommand extends ClearCaseCommand {

    private static final long serialVersionUID = 1455137201384327929L;

    private Date startDate;

    private Date endDate;

    private Path changelogXmlFile;

    private ChangeLogSummary summary;

    /**
     * Stays null until setLoadRules is called, so a reader gets null rather than an empty array
     * and must check for it.
     */
    private String[] loadRules = null;

    /**
     * Both exclusion arrays also default to null, not to an empty array.
     */
    private String[] userExcludeArray = null;

    private String[] fileExcludeArray = null;

    /**
     * The start and end baseline info arrays default to null, and nothing here checks their length
     * or content.
     */
    private String[] startBaselineInfo = null;

    private String[] endBaselineInfo = null;

    private String clearQuestRegEx = null;

    public ClearCaseGetBaselineChangelogCommand(Set<String> secureValues) {
        // The metadata constant is fixed here, so every instance of this class is a baseline
        // changelog command.
        super(secureValues, ClearCaseCommand.GET_BASELINE_CHANGELOG_META_DATA);
    }

    public Path getChangelogXmlFile() {
        return changelogXmlFile;
    }

    public void setChangelogXmlFile(Path changelogXmlFile) {
        this.changelogXmlFile = changelogXmlFile;
    }

    public ChangeLogSummary getSummary() {
        return summary;
    }

    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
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

    public String[] getLoadRules() {
        return loadRules;
    }

    public void setLoadRules(String[] loadRules) {
        this.loadRules = loadRules;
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

    public String getClearQuestRegEx() {
        return clearQuestRegEx;
    }

    public void setClearQuestRegEx(String clearQuestRegEx) {
        this.clearQuestRegEx = clearQuestRegEx;
    }

    public String[] getStartBaselineInfo() {
        return startBaselineInfo;
    }

    public void setStartBaselineInfo(String[] startBaselineInfo) {
        this.startBaselineInfo = startBaselineInfo;
    }

    public String[] getEndBaselineInfo() {
        return endBaselineInfo;
    }

    public void setEndBaselineInfo(String[] endBaselineInfo) {
        this.endBaselineInfo = endBaselineInfo;
    }

}
