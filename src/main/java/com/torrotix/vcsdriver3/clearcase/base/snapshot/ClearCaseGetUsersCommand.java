package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.util.Date;
import java.util.Set;

/**
 * Inputs for the get-users script. Unlike the changelog command, it takes only a start date, with
 * no end date, exclusion lists or XML file.
 */
public class ClearCaseGetUsersCommand
    extends ClearCaseCommand {

    private static final long serialVersionUID = 1455137201384327929L;

    // properties
    private Date startDate;
    private ChangeLogSummary summary;
    /**
     * Null until set. The setter keeps the caller's array reference, and the getter returns that
     * same array.
     */
    private String[][] loadRules = null;
    private String vobTagRoot = null;
    
    public ClearCaseGetUsersCommand(
        Set<String>secureValues) {

        super(secureValues, GET_USERS_META_DATA);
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
    public void setSummary(
        ChangeLogSummary summary) {
        
        this.summary = summary;
    }

    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(
        Date startDate) {
        
        this.startDate = startDate;
    }


    /**
     * @return the loadRules
     */
    public String[][] getLoadRules() {
        return loadRules;
    }

    /**
     * @param loadRules the loadRules to set
     */
    public void setLoadRules(
        String[][] loadRules) {
        
        this.loadRules = loadRules;
    }

    /**
     * @return the vobTagRoot
     */
    public String getVobTagRoot() {
        return vobTagRoot;
    }

    /**
     * @param vobTagRoot the vobTagRoot to set
     */
    public void setVobTagRoot(String vobTagRoot) {
        this.vobTagRoot = vobTagRoot;
    }
}
