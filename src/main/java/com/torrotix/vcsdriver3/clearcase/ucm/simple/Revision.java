/*
 * Mutable holder for one revision, filled by the change-log parser through setters and read back
 * by the formatter. The fields are public, and the accessors add no checks. The comment is kept in
 * a StringBuffer so that parsed continuation lines can be appended to it.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.simple;

import com.torrotix.commons.util.SynchronizedDateFormat;

import java.util.Date;

/**
 * Bean class to hold information about a revision.
 */
public class Revision {
    
    private static final SynchronizedDateFormat DATE = SynchronizedDateFormat.getInstance("yyyy-MM-dd HH:mm:ss Z");

    public String fileName = null;
    
    public Date date = null;
    
    public StringBuffer comment = new StringBuffer();
    
    public String userName = null;
    
    public String action = null;
    
    public String activity = null;
    
    public int linesAdded = 0;
    
    public int linesDeleted = 0;
    
    public boolean wasDeleted = false;
    
    public boolean wasAdded = false;

    
    public Revision() {
        // nothing
    }

    
    /**
     * The action is set afterwards because the nine-argument constructor has no action parameter,
     * and the comment is copied into a new buffer so the two revisions don't share it.
     */
    public Revision(Revision rev) {
        this(rev.fileName, rev.date, rev.comment.toString(), rev.userName, rev.activity, 
                rev.linesAdded, rev.linesDeleted, rev.wasAdded, rev.wasDeleted);
        this.action = rev.action;
    }
    

    /**
     * comment must be non-null, because StringBuffer(String) throws NullPointerException on null.
     */
    public Revision(String fileName, Date date, String comment, String userName,
            String activity, int linesAdded, int linesDeleted, 
            boolean wasAdded, boolean wasDeleted) {
        
        this.fileName = fileName;
        this.date = date;
        this.comment = new StringBuffer(comment);
        this.userName = userName;
        this.activity = activity;
        this.linesAdded = linesAdded;
        this.linesDeleted = linesDeleted;
        this.wasAdded = wasAdded;
        this.wasDeleted = wasDeleted;
    }
    

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("REVISION: file: ").append(fileName)
        .append(", date: ").append(DATE.format(date))
        .append(", user: ").append(userName)
        .append(", comment: ").append(comment)
        .append(", activity: ").append(activity);
        return s.toString();
    }
    
    public String getFilename() {
        return fileName;
    }
    
    public void setFilename(String fileName) {
        this.fileName = fileName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns a snapshot; later appends don't change the returned string.
     */
    public String getComment() {
        return comment.toString();
    }

    /**
     * Replaces the whole buffer, discarding earlier text; a null argument throws
     * NullPointerException.
     */
    public void setComment(String comment) {
        this.comment = new StringBuffer(comment);
    }
    
    /**
     * Appends without a separator, so the parser passes "\n" + line; " fix" followed by "\nmore"
     * gives " fix\nmore".
     */
    public void addComment(String comment) {
        this.comment.append(comment);
    }

    public String getUsername() {
        return userName;
    }

    public void setUsername(String userName) {
        this.userName = userName;
    }

    public int getLinesAdded() {
        return linesAdded;
    }
    
    public int getLinesDeleted() {
        return linesDeleted;
    }
    
    public boolean wasAdded() {
        return wasAdded;
    }
    
    public boolean wasDeleted() {
        return wasDeleted;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
    
}
