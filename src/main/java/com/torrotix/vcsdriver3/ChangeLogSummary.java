package com.torrotix.vcsdriver3;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A summary of a ChangeLog object.
 */
public class ChangeLogSummary
implements Serializable {
    //**********************************************************************************************
    // CONSTANTS
    //**********************************************************************************************
    
    private static final long serialVersionUID = -7564903830014608623L;

    //**********************************************************************************************
    // CLASS DATA
    //**********************************************************************************************
    
    private static final SimpleDateFormat DATE = new SimpleDateFormat(ChangeLogInfo.DATE_FORMAT);

    //**********************************************************************************************
    // INSTANCE DATA
    //**********************************************************************************************

    private int changeSetCount;
    private Date latestChangeSetDate;
    private int changeCount;
    private String latestChangeSetUser;
    /**
     * Keys are trimmed, lower-cased user IDs, and each value is the latest date seen for that
     * user.
     */
    private Map<String, Date> user2date;

    //**********************************************************************************************
    // CONSTRUCTOR
    //**********************************************************************************************

    /**
     * Constructor.
     */
    public ChangeLogSummary() {
        // Counts start at 0, and the latest date and user start as null.
        this.user2date = new HashMap<String, Date>();
    }

    //**********************************************************************************************
    // ACCESSOR METHODS
    //**********************************************************************************************
            
    /**
     * Get the number of change sets.
     * @return The number of changeset objects.
     */
    public int getChangeSetCount() {
        return this.changeSetCount;
    }// getChangeSetCount()


    /**
     * Set the number of change sets.
     * @param count The number of changeset objects.
     */
    public void setChangeSetCount(int count) {
        // Stored as given. Nothing checks it against the map or the dates.
        this.changeSetCount = count;
    }// setChangeSetCount()


    /**
     * Get the latest change date.
     * @return The most recent date for all changes in this list.
     */
    public Date getLatestChangeSetDate() {
        return this.latestChangeSetDate;
    }// getLatestChangeSetDate()


    /**
     * Set the latest change date.
     * @param date The most recent date for all changes in this list.
     */
    public void setLatestChangeSetDate(Date date) {
        this.latestChangeSetDate = date;
    }// setLatestChangeSetDate()


    /**
     * Get the changed count.
     * @return The number of changes in this list.
     */
    public int getChangeCount() {
        return this.changeCount;
    }// getChangeCount()


    /**
     * Set the changed count.
     * @param count The number of changes in this list.
     */
    public void setChangeCount(int count) {
        this.changeCount = count;
    }// setChangeCount()


    /**
     * Adds a user to the map of users making changes in this summary.
     * @param userId The user making the changes.
     * @param date The date that user made the changes. If the date specified is before the date
     * already recorded for the user, then the date will not be updated.
     */
    public synchronized void addUser(String userId, Date date) {
        // A null user or date is ignored. Case and surrounding spaces do not split a user:
        // addUser(" Dev1 ", d1) then addUser("dev1", d2) leaves one key "dev1", mapped to d2 only
        // if d2 is after d1.
        if ( userId != null && user2date.containsKey( userId.trim().toLowerCase() ) && date != null ) {
            Date previousDate = user2date.get(userId.trim().toLowerCase());
            // An equal or earlier date keeps the date already recorded.
            if (previousDate.before(date)) {
                user2date.put( userId.trim().toLowerCase(), date);
            }
        }
        else if ( userId != null && date != null ) {
            user2date.put( userId.trim().toLowerCase(), date);
        }
    }// addUser()
    
    
    /**
     * @return a map containing a mapping of user Ids to their 
     * date of last modification.
     */
    public Map<String, Date> getUser2DateMap() {
        // Returns the map itself, not a copy, and does not take the lock that addUser holds.
        return user2date;
    }// getUser2DateMap()


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuffer resultBuffer = new StringBuffer();

        resultBuffer.append(this.getClass().getName());
        resultBuffer.append(" {");

        resultBuffer.append("\n  changeSetCount:      ");
        resultBuffer.append(changeSetCount);

        resultBuffer.append("\n  changeCount:         ");
        resultBuffer.append(changeCount);

        resultBuffer.append("\n  latestChangeSetUser: ");
        // A null user prints as "null".
        resultBuffer.append(latestChangeSetUser);

        resultBuffer.append("\n  latestChangeSetDate: ");
        if (latestChangeSetDate != null) {
            // The shared static formatter is not thread-safe, so it is locked while in use.
            // Because it is static, it is not serialized.
            synchronized (DATE) {
                resultBuffer.append(DATE.format(latestChangeSetDate));
            }
        }
        else {
            resultBuffer.append("null");
        }

        resultBuffer.append("\n}");

        return resultBuffer.toString();
    }// toString()

    
    /**
     * Returns the most recent user who committed changes.  Can be null.
     * @return the latest user to commit changes, or null if it wasn't
     * set.
     */
    public String getLatestChangeSetUser() {
        return this.latestChangeSetUser;
    }

    /**
     * Sets the most recent user who committed changes.
     * @param lastestChangeSetUser the latest user to commit changes.
     */
    public void setLatestChangeSetUser(String lastestChangeSetUser) {
        this.latestChangeSetUser = lastestChangeSetUser;
    }

}
