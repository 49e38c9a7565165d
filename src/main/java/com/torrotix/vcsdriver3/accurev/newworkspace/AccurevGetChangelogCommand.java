/*
 * Holds the inputs for the get-changelog script and for AccurevChangelogXmlFormatter: a date
 * range, a stream name, user and file exclude lists, a path for the changelog XML and a summary
 * object. The formatter reads the dates, the stream name and both exclude arrays. Every field
 * starts null and is set only through its setter.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import com.torrotix.command.path.Path;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.DateRanged;

import java.util.Date;
import java.util.Set;

public class AccurevGetChangelogCommand extends AccurevCommand implements DateRanged {
    private static final long serialVersionUID = 3153330864056041603L;

    /**
     * Either date may stay null; the formatter then uses the epoch as the start and the current
     * time as the end, while its header still records the null.
     */
    private Date startDate;
    private Date endDate;
    private String streamName;
    /**
     * Null means no exclusions. The formatter turns each array into a filter, and each user entry
     * there is trimmed and treated as a wildcard pattern that must match the whole name.
     */
    private String[] userExcludeArray = null;
    private String[] fileExcludeArray = null;
    private Path changelogXmlFilePath;
    /**
     * Only stored and returned here; the formatter takes its summary through its own constructor.
     */
    private ChangeLogSummary summary;

    public AccurevGetChangelogCommand(Set<String> secureValues) {
        super(secureValues, AccurevCommand.GET_CHANGELOG_META_DATA);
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

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String[] getFileExcludeArray() {
        return fileExcludeArray;
    }

    public void setFileExcludeArray(String[] fileExcludeArray) {
        this.fileExcludeArray = fileExcludeArray;
    }

    public String[] getUserExcludeArray() {
        return userExcludeArray;
    }

    public void setUserExcludeArray(String[] userExcludeArray) {
        this.userExcludeArray = userExcludeArray;
    }

    public ChangeLogSummary getSummary() {
        return summary;
    }

    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }

    public Path getChangelogXmlFilePath() {
        return changelogXmlFilePath;
    }

    public void setChangelogXmlFilePath(Path path) {
        this.changelogXmlFilePath = path;
    }
}
