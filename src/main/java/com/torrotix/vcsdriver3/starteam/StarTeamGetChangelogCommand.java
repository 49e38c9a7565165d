/*
 * Holds the settings for a StarTeam changelog command as plain fields with getters and setters:
 * the date range, the user and file exclusion lists, a jar path, the output path of the changelog
 * XML document and the summary object. Every field starts as null, and only the setters change it.
 */
package com.torrotix.vcsdriver3.starteam;

import com.torrotix.command.path.Path;
import com.torrotix.command.var.VString;
import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.util.Date;
import java.util.Set;

public class StarTeamGetChangelogCommand extends StarTeamCommand {
    
    
    /**
     * UID for serialization.
     */
    private static final long serialVersionUID = 7775352823744424907L;
    
    /**
     * Null until setStartDate is called; it is stored exactly as given.
     */
    private Date startDate;
    
    private Date endDate;
    
    
    /**
     * Hands the given set and the changelog metadata constant to StarTeamCommand and sets nothing
     * else, so each field must be filled through its setter before use.
     */
    public StarTeamGetChangelogCommand(Set<String> secureValues) {
        super(secureValues, GET_CHANGELOG_META_DATA);
    }
    
    
    public Date getEndDate() {
        return endDate;
    }
    
    
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    
    
    public Date getStartDate() {
        return startDate;
    }
    
    
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    
    
    /**
     * An array of users to exclude.
     */
    private String[] userExcludeArray = null;
    
    
    /**
     * An array of files to exclude.
     */
    private String[] fileExcludeArray = null;
    
    
    /**
     * The jar file path. This parameter is not used here.
     */
    private VString jarPath = null;
    
    
    /**
     * The path of the changelog XML document.
     */
    private Path changelogXmlFilePath = null;
    
    
    /**
     * The commands summary object.
     */
    private ChangeLogSummary summary;
    
    
    /**
     * Returns the stored array itself, so changes the caller makes to its elements change this
     * command's exclusion list too.
     */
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
    
    
    public VString getJarPath() {
        return jarPath;
    }
    
    
    public void setJarPath(VString jarPath) {
        this.jarPath = jarPath;
    }
    
    
    public Path getChangelogXmlFilePath() {
        return changelogXmlFilePath;
    }
    
    
    public void setChangelogXmlFilePath(Path changelogXmlFilePath) {
        this.changelogXmlFilePath = changelogXmlFilePath;
    }
    
    
    /**
     * Null until setSummary is called with a summary object.
     */
    public ChangeLogSummary getSummary() {
        return summary;
    }
    
    
    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }
}
