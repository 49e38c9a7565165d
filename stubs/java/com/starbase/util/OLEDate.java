package com.starbase.util;

import java.util.Date;

/**
 * Replacement of the StarTeam SDK's <code>OLEDate</code>: a point in time.
 */
public class OLEDate {

    private final long time;

    /**
     * @param date the point in time
     */
    public OLEDate(Date date) {
        this.time = date.getTime();
    }

    /**
     * @return the point in time as a date
     */
    public Date createDate() {
        return new Date(time);
    }
}
