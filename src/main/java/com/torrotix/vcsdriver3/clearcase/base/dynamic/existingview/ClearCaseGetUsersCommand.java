package com.torrotix.vcsdriver3.clearcase.base.dynamic.existingview;

import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.util.Date;
import java.util.Set;

/**
 * Command for retrieving the users that made changes since a start date.
 */
public class ClearCaseGetUsersCommand extends ClearCaseCommand {

    /** Serial Version ID. */
    private static final long serialVersionUID = 1455137201384327929L;

    /**
     * Unlike the changelog command, this command carries only a start date and no end date.
     */
    private Date startDate;
    private ChangeLogSummary summary;
    /**
     * Null until set. The getter returns the stored array itself rather than a copy.
     */
    private String [][] loadRules = null;

    /** Tag for the VOB field.*/
    private String vobTagRoot = null;

    /**
     * Default Constructor.
     * @param secureValues set of values that need to be made secure
     */
    public ClearCaseGetUsersCommand(Set<String> secureValues) {
        // Binds this command to the get-users script through the shared meta data.
        super(secureValues, GET_USERS_META_DATA);
    }

    /**
     * Getter for the summary attribute of the ClearCaseGetUsersCommand object
     *
     * @return The summary value
     */
    public ChangeLogSummary getSummary() {
        return summary;
    }


    /**
     * Setter for the summary attribute of the ClearCaseGetUsersCommand object
     *
     * @param summary The new summary value
     */
    public void setSummary(ChangeLogSummary summary) {
        this.summary = summary;
    }


    /**
     * Getter for the startDate attribute of the ClearCaseGetUsersCommand object
     *
     * @return The startDate value
     */
    public Date getStartDate() {
        return startDate;
    }


    /**
     * Setter for the startDate attribute of the ClearCaseGetUsersCommand object
     *
     * @param startDate The new startDate value
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }


    /**
     * Getter for the loadRules attribute of the ClearCaseGetUsersCommand object
     *
     * @return The loadRules value
     */
    public String[][] getLoadRules() {
        return this.loadRules;
    }


    /**
     * Setter for the loadRules attribute of the ClearCaseGetUsersCommand object
     *
     * @param rules The new loadRules value
     */
    public void setLoadRules(String[][] rules) {
        this.loadRules = rules;
    }

    /**
     * Getter for the vobTagRoot attribute of the ClearCaseGetUsersCommand object
     *
     * @return The vobTagRoot value
     */
    public String getVobTagRoot() {
        return vobTagRoot;
    }


    /**
     * Setter for the vobTagRoot attribute of the ClearCaseGetUsersCommand object
     *
     * @param value The new vobTagRoot value
     */
    public void setVobTagRoot(String value) {
        this.vobTagRoot = value;
    }

}
