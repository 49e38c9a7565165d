package com.torrotix.vcsdriver3.perforce;

import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

/**
 * Inputs for populating a workspace. Label and date are both optional and stay null unless set.
 */
public class PerforcePopulateWorkspaceCommand 
    extends PerforceCommand {

    /** SVUID */
    private static final long serialVersionUID = 8126675971930880649L;
    
    private String label = null;
    private Date date = null;
    /**
     * All three flags default to false, so none of these behaviours is requested unless its setter
     * is called.
     */
    private boolean forceSync = false;
    private boolean doNotUpdateHaveList = false;
    private boolean preserveUnlabeledFiles = false;
    /**
     * Named timeDifference here but timezoneDifference in the other Perforce commands. Code that
     * reads one name does not see the other. Defaults to 0.0.
     */
    private double timeDifference = 0.0;
    /**
     * Stays null until setServerTimezone is called.
     */
    private TimeZone serverTimezone = null;
    
    /**
     * Constructor 
     */
    public PerforcePopulateWorkspaceCommand (Set<String> secureValues) {
        // Binds this command to POPULATE_WORKSPACE_META_DATA.
        super(secureValues, POPULATE_WORKSPACE_META_DATA);
    }
    
    
    public String getLabel() { 
        return label; 
    }
    
    public void setLabel(String label) { 
        this.label = label; 
    }


    /**
     * Whether or not to force the sync for the workspace.
     * @return true if we will force a re-sync, false otherwise
     */
    public boolean isForceSync() {
        return forceSync;
    }


    /**
     * Whether or not to sync the workspace forcefully
     * @param forceSync the forceSync to set
     */
    public void setForceSync(boolean forceSync) {
        this.forceSync = forceSync;
    }


    /**
     * @return the doNotUpdateHaveList
     */
    public boolean isDoNotUpdateHaveList() {
        return doNotUpdateHaveList;
    }


    /**
     * @param doNotUpdateHaveList the doNotUpdateHaveList to set
     */
    public void setDoNotUpdateHaveList(boolean doNotUpdateHaveList) {
        this.doNotUpdateHaveList = doNotUpdateHaveList;
    }


    /**
     * @return the preserveUnlabeledFiles
     */
    public boolean isPreserveUnlabeledFiles() {
        return preserveUnlabeledFiles;
    }


    /**
     * @param preserveUnlabeledFiles the preserveUnlabeledFiles to set
     */
    public void setPreserveUnlabeledFiles(boolean preserveUnlabeledFiles) {
        this.preserveUnlabeledFiles = preserveUnlabeledFiles;
    }


    /**
     * @return the date
     */
    public Date getDate() {
        return date;
    }


    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        this.date = date;
    }


    /**
     * @return the timeDifference
     */
    public double getTimeDifference() {
        return timeDifference;
    }


    /**
     * @param timeDifference the timeDifference to set
     */
    public void setTimeDifference(double timeDifference) {
        this.timeDifference = timeDifference;
    }


    public TimeZone getServerTimezone() {
        return serverTimezone;
    }


    public void setServerTimezone(TimeZone serverTimezone) {
        this.serverTimezone = serverTimezone;
    }
    
}
