/*
 * Holds the issue ids for an issue-details request and the TrackerIssue objects parsed for it;
 * TrackerIssueDetailsXMLUnmarshaller fills the issue list through setIssueList.
 */
package com.torrotix.bugdriver3.tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TrackerIssueDetailsCommand extends TrackerCommand {

    private static final long serialVersionUID = 5257126268035639889L;

    private List<String> issueIdList = new ArrayList<String>();
    private List<TrackerIssue> issueList = new ArrayList<TrackerIssue>();
    
    public TrackerIssueDetailsCommand(Set<String> secureValues) {
        super(secureValues, ISSUE_DETAILS_META_DATA);
    }

    public List<String> getIssueIdList() {
        return issueIdList;
    }

    public void addIssueId(String issueId) {
        issueIdList.add(issueId);
    }

    /**
     * Stores the given list itself, so later addIssueId calls append to the caller's list rather
     * than to a copy.
     */
    public void setIssueIdList(List<String> issueIdList) {
        this.issueIdList = issueIdList;
    }

    public List<TrackerIssue> getIssueList() {
        return issueList;
    }

    public void setIssueList(List<TrackerIssue> issueList) {
        this.issueList = issueList;
    }
}
