package com.torrotix.vcsdriver3.clearcase.ucm.snapshot.existingview;

import com.torrotix.commons.util.SynchronizedDateFormat;

import java.util.Date;

public class Revision {
    /** Date format */
    private final static SynchronizedDateFormat DATE =
        SynchronizedDateFormat.getInstance("yyyy-MM-dd HH:mm:ss Z");
    
    /** Revision filename */
    public String fileName = null;
    
    /** Revision date */
    public Date date = null;

    /** Revision comment */
    public StringBuffer comment = new StringBuffer();

    /** User name */
    public String userName = null;

    /** Activity */
    public String activity = null;
    
    /** File action */
    public String action = null;
    
    /** Lines added */
    public int linesAdded = 0;
    
    /** Lines deleted */
    public int linesDeleted = 0;

    /** Whether file was deleted */
    public boolean wasDeleted = false;
    
    /** Whether file was added */
    public boolean wasAdded = false;
    
    /**
     * Constructor
     */
    public Revision() {
    }
    
    /**
     * Constructor
     * @param rev the {@link Revision} to create a copy of
     */
    public Revision(Revision rev) {
        this(rev.fileName, rev.date, rev.comment.toString(), rev.userName, rev.linesAdded, rev.linesDeleted, rev.wasAdded, rev.wasDeleted);
        this.activity = rev.activity;
        this.action = rev.action;
    }
    
    /**
     * Constructor
     * @param fileName the revision filename
     * @param date the revision date
     * @param comment the revision comment
     * @param userName the user who created the revision
     * @param linesAdded the number of lines the revision added
     * @param linesDeleted the number of lines the revision deleted
     * @param wasAdded whether the file was added
     * @param wasDeleted whether the file was deleted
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
     * @return a String representation of this revision
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("REVISION: file: ").append(fileName).append(", date: ").append(DATE.format(date)).append(", user: ").append(userName).append(", activity: ").
            append(activity).append(", action: ").append(action).append(", comment: ").append(comment);
        return s.toString();
    }
    
    /**
     * gets the filename
     * @return the filename
     */
    public String getFilename() {
        return fileName;
    }

    /**
     * sets the filename
     * @param fileName the filename
     */
    public void setFilename(String fileName) {
        this.fileName = fileName;
    }

    /**
     * gets the date
     * @return the date
     */
    public Date getDate() {
        return date;
    }

    /**
     * sets the date
     * @param date the date
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * gets the comment
     * @return the comment
     */
    public String getComment() {
        return comment.toString();
    }

    /**
     * sets the comment
     * @param comment the comment
     */
    public void setComment(String comment) {
        this.comment = new StringBuffer(comment);
    }

    /**
     * adds a comment
     * @param comment the comment
     */
    public void addComment(String comment) {
        this.comment.append(comment);
    }
    
    /**
     * gets the username
     * @return the username
     */
    public String getUsername() {
        return userName;
    }

    /**
     * sets the username
     * @param userName the username
     */
    public void setUsername(String userName) {
        this.userName = userName;
    }

    /**
     * gets the lines added
     * @return the lines added
     */
    public int getLinesAdded() {
        return linesAdded;
    }

    /**
     * gets the lines deleted
     * @return the lines deleted
     */
    public int getLinesDeleted() {
        return linesDeleted;
    }

    /**
     * gets whether the file was added
     * @return the was added
     */
    public boolean wasAdded() {
        return wasAdded;
    }

    /**
     * gets whether the file was deleted
     * @return the was deleted
     */
    public boolean wasDeleted() {
        return wasDeleted;
    }

    /**
     * Returns the action.
     * @return String
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the action.
     * @param action The action to set
     */
    public void setAction(String action) {
        this.action = action;
    }
    
    /**
     * Returns the activity.
     * @return String
     */
    public String getActivity() {
        return activity;
    }

    /**
     * Sets the activity.
     * @param activity The activity to set
     */
    public void setActivity(String activity) {
        this.activity = activity;
    }
}
