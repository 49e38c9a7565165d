/*
 * Scripted command that runs the get-changelog script and carries its options. The formatter's
 * second constructor reads the start and end dates, the module url and both exclusion arrays from
 * it, and this command's fields supply the settings the formatter filters on. The summary field
 * holds the ChangeLogSummary object that collects the parse totals.
 */
package com.torrotix.vcsdriver3.subversion;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

public class SvnGetChangelogCommand extends SvnCommand implements DateRanged {

    private static final long serialVersionUID = 5424165069479684824L;
    
    private ChangeLogSummary summary;
    private String branch;
    private String tag;
    private String revision;
    /**
     * Either date may stay null; the formatter then filters from the epoch or up to the current
     * time.
     */
    private Date startDate;
    private Date endDate;
    private Path changelogXmlFilePath;
    /**
     * Used as the formatter's url, which every accepted changed path must contain.
     */
    private String moduleUrl;
    /**
     * Both arrays start null and are passed as they are to the FileNameFilter and UserNameFilter
     * constructors.
     */
    private String[] userExcludeArray = null;
    private String[] fileExcludeArray = null;

    // ~ Constructors
    // ........................................................................................................................................

    public SvnGetChangelogCommand(Set<String> secureValues) {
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
    
    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Path getChangelogXmlFilePath() {
        return changelogXmlFilePath;
    }

    public void setChangelogXmlFilePath(Path changelogXmlFilePath) {
        this.changelogXmlFilePath = changelogXmlFilePath;
    }

    public ChangeLogSummary getSummary() {
        return summary;
    }

    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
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

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getModuleUrl() {
        return moduleUrl;
    }

    public void setModuleUrl(String moduleUrl) {
        this.moduleUrl = moduleUrl;
    }
}
