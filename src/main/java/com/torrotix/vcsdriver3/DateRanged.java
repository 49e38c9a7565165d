package com.torrotix.vcsdriver3;

import java.util.Date;

/**
 * A command that works on the changes made between a start date and an end date.
 */
public interface DateRanged {

    /**
     * Get the start date.
     * @return The start date, or null for no lower bound.
     */
    public Date getStartDate();

    /**
     * Set the start date.
     * @param startDate The start date, or null for no lower bound.
     */
    public void setStartDate(Date startDate);

    /**
     * Get the end date.
     * @return The end date, or null for no upper bound.
     */
    public Date getEndDate();

    /**
     * Set the end date.
     * @param endDate The end date, or null for no upper bound.
     */
    public void setEndDate(Date endDate);
}
