package com.torrotix.vcsdriver3;

import java.util.Date;

/**
 * A command that works on the state of a repository at a date.
 */
public interface Dated {

    /**
     * Get the date.
     * @return The date, or null for the latest state.
     */
    public Date getDate();

    /**
     * Set the date.
     * @param date The date, or null for the latest state.
     */
    public void setDate(Date date);
}
