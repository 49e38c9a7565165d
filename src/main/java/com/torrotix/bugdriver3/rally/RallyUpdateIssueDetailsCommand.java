/*
 * Moves one Rally defect to a new state. execute looks the defect up by its formatted ID, prints
 * the server's warnings and errors, keeps only the results whose ID matches the key, then updates
 * each match through RallyHelper. The key and status must be set through the setters before
 * execute runs. A blank key makes execute print a notice and return null without contacting the
 * server. Any failure, including error messages from Rally, is rethrown as a CommandException.
 */
package com.torrotix.bugdriver3.rally;

import com.torrotix.command.CommandException;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Rally command that updates the status of a defect.
 * 
 */
public class RallyUpdateIssueDetailsCommand extends RallyCommand {
    private static final long serialVersionUID = 9238658968669164L;
    
    private String defectKey = null;
    /**
     * Defaults to the third entry of DEFECT_STATUS_ARRAY, "Fixed". updateDefectStatus rejects,
     * with a ServiceException, any value that after trimming is not exactly Submitted, Open, Fixed
     * or Closed.
     */
    private String newStatus = RallyHelper.DEFECT_STATUS_ARRAY[2];

    public RallyUpdateIssueDetailsCommand(Set<String> secureValues) {
        super(secureValues);
    }

    /**
     * Get the key of the defect to be updated.
     * 
     * @return String
     */
    public String getDefectKey() {
        return defectKey;
    }

    /**
     * Set the key of the defect to be updated.
     * 
     * @param bugKey
     *            String
     */
    public void setDefectKey(String bugKey) {
        this.defectKey = bugKey;
    }
    
    /**
     * Get the new status of the defect.
     * 
     * @return String
     */
    public String getNewStatus() {
        return newStatus;
    }

    /**
     * Set the new status of the defect.
     * This needs to match a valid Rally field value.
     * 
     * @param newState
     *            String
     */
    public void setNewStatus(String newState) {
        // A null value makes updateDefectStatus return null, which execute reports as a missing
        // server response.
        this.newStatus = newState;
    }
    
    /**
     * Execute the defect update function.
     * 
     * @return Object
     * @throws CommandException
     */
    @Override
    public Object execute() throws CommandException {
        try {
            println("Server:\t" + this.getBaseUrl());
            println("Defect Key:\t" + this.defectKey);
            println();
            
            if (StringUtils.isBlank(this.defectKey)) {
                println("Defect key is empty - nothing to do!");
            } else {
                Object response = null;
                // A one-element array holding the key serves both as the query's ID list and as
                // the filter passed to getResultArray.
                String[] objectIds = new String[] {this.defectKey};
                
                response = RallyHelper.findDefects(this.getBaseUrl(), this.getUsername(), this.getPassword(), objectIds);
                if (response == null) {
                    println("ERROR!!! Did not get a response back from the Rally server!");
                    throw new Exception("Did not get a response back from the Rally server!");
                }
                String[] retStringArray = RallyHelper.getWarnings(response);
                for (int i=0; i< retStringArray.length; i++) {
                    println("WARNING: " + retStringArray[i]);
                }
                println();
                retStringArray = RallyHelper.getErrors(response);
                for (int i=0; i< retStringArray.length; i++) {
                    println("ERROR: " + retStringArray[i]);
                }
                // Any error from the lookup aborts before any update is attempted; warnings alone
                // are only printed.
                if (retStringArray.length > 0) {
                    throw new Exception ("Error locating defect!");
                }
                // Keeps only results whose formatted ID equals the key, ignoring case. Null means
                // the response was not a QueryResult. An empty array passes this check, and the
                // loop then updates nothing.
                Object[] retDefectArray = RallyHelper.getResultArray(response, objectIds);
                if (retDefectArray == null) {
                    println("ERROR!!! Rally returned no defects!");
                    throw new Exception ("Rally returned no defects!");
                }
                for (int i=0; i < retDefectArray.length; i++) {
                    println("Updating defect " + RallyHelper.getObjectId(retDefectArray[i]) + " to status " + this.newStatus);
                    // Each matching defect is updated with its own service call. An error on one
                    // stops the loop, and defects updated before it keep their new state.
                    response = RallyHelper.updateDefectStatus(this.getBaseUrl(), this.getUsername(), this.getPassword(), retDefectArray[i], this.newStatus);
                    if (response == null) {
                        println("ERROR!!! Did not get a response back from the Rally server!");
                        throw new Exception("Did not get a response back from the Rally server!");
                    }
                    println();
                    retStringArray = RallyHelper.getErrors(response);
                    for (int j=0; j< retStringArray.length; j++) {
                        println("ERROR: " + retStringArray[j]);
                    }
                    if (retStringArray.length > 0) {
                        throw new Exception ("Error updating defect status!");
                    }
                }
            }
            return null;
        }
        catch (Exception e) {
            // Wraps every exception, including those thrown above for missing responses or Rally
            // errors, so callers only ever see a CommandException.
            throw new CommandException(e);
        }
    }
}
