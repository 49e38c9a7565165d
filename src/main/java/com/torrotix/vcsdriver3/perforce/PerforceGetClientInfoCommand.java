/*
 * Carries the depot paths and a time-zone offset for the Perforce get-client-info script command,
 * which the constructor binds to GET_CLIENT_INFO_META_DATA; the fields are set and read only
 * through the plain accessors.
 */
package com.torrotix.vcsdriver3.perforce;

import java.util.Set;

public class PerforceGetClientInfoCommand
    extends PerforceCommand {

    /** SVUID */
    private static final long serialVersionUID = -7882308834362052953L;
    
    /**
     * Null until set; the setter stores the given array reference, so later edits to that array
     * are seen through getDepotPathArray.
     */
    private String[] depotPathArray = null;
    private double timezoneDifference = 0;

    /**
     * Constructor 
     */
    public PerforceGetClientInfoCommand (Set<String> secureValues) {
        super(secureValues, GET_CLIENT_INFO_META_DATA);
    }


    /**
     * @return the depotPathArray
     */
    public String[] getDepotPathArray() {
        return depotPathArray;
    }


    /**
     * @param depotPathArray the depotPathArray to set
     */
    public void setDepotPathArray(String[] depotPathArray) {
        this.depotPathArray = depotPathArray;
    }


    /**
     * @return the timezoneDifference
     */
    public double getTimezoneDifference() {
        return timezoneDifference;
    }


    /**
     * @param timezoneDifference the timezoneDifference to set
     */
    public void setTimezoneDifference(double timezoneDifference) {
        this.timezoneDifference = timezoneDifference;
    }


}
