package com.torrotix.vcsdriver3.clearcase.ucm.dynamic;

import com.torrotix.commons.util.SynchronizedDateFormat;

import java.util.Date;

/**
 * A Revision object contains information about a revision from ClearCase VOB
 * history
 */
public class Revision {
    private static final SynchronizedDateFormat DATE = SynchronizedDateFormat.getInstance("yyyy-MM-dd HH:mm:ss Z");

    public String fileName = null;
    public Date date = null;
    public StringBuffer comment = new StringBuffer();
    public String userName = null;
    public String activity = null;
    public String action = null;
    public int linesAdded = 0;
    public int linesDeleted = 0;
    public boolean wasDeleted = false;
    public boolean wasAdded = false;

    /**
     * Default Constructor
     */
    public Revision() {
    }

    /**
     * Copy Constructor
     */
    public Revision(Revision revToCopy) {
        this(revToCopy.fileName, revToCopy.date, revToCopy.comment.toString(), revToCopy.userName, revToCopy.linesAdded, revToCopy.linesDeleted,
                revToCopy.wasAdded, revToCopy.wasDeleted);
        this.activity = revToCopy.activity;
        this.action = revToCopy.action;
    }

    /**
     * Convenience Constructor
     */
    public Revision(String fileName, Date date, String comment, String userName, int linesAdded, int linesDeleted, boolean wasAdded, boolean wasDeleted) {
        this.fileName = fileName;
        this.date = date;
        this.comment = new StringBuffer(comment);
        this.userName = userName;
        this.linesAdded = linesAdded;
        this.linesDeleted = linesDeleted;
        this.wasAdded = wasAdded;
        this.wasDeleted = wasDeleted;
    }

    /**
     * Returns a string representation of this object
     */
    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("REVISION: file: ").append(fileName).append(", date: ").append(DATE.format(date)).append(", user: ").append(userName).append(", activity: ").append(
                activity).append(", action: ").append(action).append(", comment: ").append(comment);
        return s.toString();
    }

    /**
     * Get the filename of the file affected by this revision.
     */
    public String getFilename() {
        return fileName;
    }

    /**
     * Sets the filename affected by this revision.
     */
    public void setFilename(String fn) {
        fileName = fn;
    }

    /**
     * Retrieves the date/time when this revision was created.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets the date/time when this revision was created.
     */
    public void setDate(Date d) {
        date = d;
    }

    /**
     * Retrieves the comment that marks this revision.
     */
    public String getComment() {
        return comment.toString();
    }

    /**
     * Sets the comment that describes this revision.
     */
    public void setComment(String c) {
        comment = new StringBuffer(c);
    }

    /**
     * Add to the existing comment.
     */
    public void addComment(String comment) {
        this.comment.append(comment);
    }

    /**
     * Retrieves the user that created this revision
     */
    public String getUsername() {
        return userName;
    }

    /**
     * Sets the username that created this revision
     */
    public void setUsername(String u) {
        userName = u;
    }

    /**
     * Returns the number of lines added in this revision
     */
    public int getLinesAdded() {
        return linesAdded;
    }

    /**
     * Returns the number of lines deleted in this revision
     */
    public int getLinesDeleted() {
        return linesDeleted;
    }

    /**
     * Returns whether this revision was an add or not.
     */
    public boolean wasAdded() {
        return wasAdded;
    }

    /**
     * Returns whether this revision was a delete or not.
     */
    public boolean wasDeleted() {
        return wasDeleted;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return the activity
     */
    public String getActivity() {
        return activity;
    }

    /**
     * @param activity
     *            the activity to set
     */
    public void setActivity(String activity) {
        this.activity = activity;
    }

}
