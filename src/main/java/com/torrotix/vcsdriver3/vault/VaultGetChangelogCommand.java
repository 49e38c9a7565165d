/*
 * Vault command that runs the get-changelog script and carries the settings that
 * VaultChangelogXmlFormatter reads: start and end dates, user and file exclude arrays, plus a
 * summary and an output file path.
 */
package com.torrotix.vcsdriver3.vault;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

public class VaultGetChangelogCommand
        extends VaultCommand
        implements DateRanged {

    private static final long serialVersionUID = -6725445387987697024L;

    private ChangeLogSummary summary;

    /**
     * Null start means the formatter filters from the epoch.
     */
    private Date startDate;

    /**
     * Null end means the formatter filters up to the time of formatting.
     */
    private Date endDate;

    private Path changelogXmlFilePath;
    
    /**
     * Null by default; the formatter builds a UserNameFilter from whatever is set when it is
     * constructed.
     */
    private String[] userExcludeArray = null;
    
    /**
     * Null by default; the formatter builds a FileNameFilter from it when it is constructed.
     */
    private String[] fileExcludeArray = null;

    public VaultGetChangelogCommand(Set<String> secureValues) {
        super(secureValues, GET_CHANGELOG_META_DATA);
    }

    public Path getChangelogXmlFilePath() {
        return this.changelogXmlFilePath;
    }

    public void setChangelogXmlFilePath(Path changelogXmlFilePath) {
        this.changelogXmlFilePath = changelogXmlFilePath;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the stored array itself, so changes made through it change this command's settings.
     */
    public String[] getFileExcludeArray() {
        return this.fileExcludeArray;
    }

    public void setFileExcludeArray(String[] fileExcludeArray) {
        this.fileExcludeArray = fileExcludeArray;
}

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public ChangeLogSummary getSummary() {
        return this.summary;
    }

    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }

    public String[] getUserExcludeArray() {
        return this.userExcludeArray;
    }

    public void setUserExcludeArray(String[] userExcludeArray) {
        this.userExcludeArray = userExcludeArray;
    }

}
