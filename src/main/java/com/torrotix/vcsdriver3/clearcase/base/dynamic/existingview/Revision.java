package com.torrotix.vcsdriver3.clearcase.base.dynamic.existingview;

import com.torrotix.commons.util.SynchronizedDateFormat;

import java.util.Date;

/**
 * Class for holding information about a single revision read from the changelog.
 */
public class Revision {
    
    private static final SynchronizedDateFormat DATE = 
        SynchronizedDateFormat.getInstance("yyyy-MM-dd HH:mm:ss Z"); //$NON-NLS-1$


    /** filename */
    public String fileName = null;
    /** date */
    public Date date = null;
    /** comment */
    public StringBuffer comment = new StringBuffer();
    /** username */
    public String userName = null;
    /** Action written in changelog */
    public String action = null;
    /** Label written in changelog */
    public String labels = null;
    
    private String event = null;
    
    public int linesAdded = 0;
    public int linesDeleted = 0;
    public boolean wasDeleted = false;
    public boolean wasAdded = false;

    /**
     * Empty constructor.
	 */
	public Revision() {
	    
	}

    /**
     * Copy constructor which simply creates a duplicate copy of the provided
     * Revision object.
     * @param rev The Revision to use to create the new object
     */
    public Revision(Revision rev) {
        this(rev.fileName, rev.date, rev.comment.toString(), rev.userName,
                rev.labels, rev.linesAdded, 
                rev.linesDeleted, rev.wasAdded, rev.wasDeleted);
        this.action = rev.action;
    }
    
    /**
     * Constructor for Revision object.
     *
     * @param fileName
     * @param date
     * @param comment
     * @param userName
     * @param labels
     * @param lineAdded
     * @param lineRemoved
     * @param added
     * @param deleted
     */
    public Revision(String fileName, java.util.Date date, String comment, 
            String userName, String labels,int lineAdded, int lineRemoved, 
            boolean added, boolean deleted)
    {
        this.fileName = fileName;
        this.date = date;
        this.comment = new StringBuffer(comment);
        this.userName = userName;
        this.labels = labels;
        
        this.linesAdded = lineAdded;
        this.linesDeleted = lineRemoved;
        this.wasAdded = added;
        this.wasDeleted = deleted;
    }

    /**
     * Returns a human-readable representation of this revision.
     *
     * @return the text
     */
    public String toString()
    {
        StringBuffer s = new StringBuffer();

        s.append("REVISION: file: ").append(fileName).append(", date: "). //$NON-NLS-1$
        		append(DATE.format(date)).append(", user: "). //$NON-NLS-1$
        		append(userName). //$NON-NLS-1$
        		append(", labels: ").  //$NON-NLS-1$
        		append(labels).
        		append(", comment: ").  //$NON-NLS-1$
        		append(comment);
        

        return s.toString();
    }

    /**
     * Access method for the fileName property.
     *
     * @return java.lang.String
     */
    public String getFilename() {
        return fileName;
    }

    /**
     * Access method for the fileName property.
     *
     * @param fileName
     */
    public void setFilename(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Access method for the date property.
     *
     * @return java.util.Date
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * Access method for the date property.
     *
     * @param date
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Access method for the labels property.
     *
     * @return java.lang.String
     */
    public String getLabels() {
        return labels;
    }

    /**
     * Access method for the labels property.
     *
     * @param labels
     */
    public void setLabels(String labels) {
        this.labels = labels;
    }

    /**
     * Access method for the comment property.
     *
     * @return java.lang.String
     */
    public String getComment() {
        return comment.toString();
    }

    /**
     * Access method for the comment property.
     *
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = new StringBuffer(comment);
    }

    public void addComment(String comment) {
        this.comment.append(comment);
    }

    /**
     * Access method for the userName property.
     *
     * @return java.lang.String
     */
    public String getUsername() {
        return userName;
    }

    /**
     * Access method for the userName property.
     *
     * @param userName
     */
    public void setUsername(String userName) {
        this.userName = userName;
    }

    /**
     * @return Returns the linesAdded.
     */
    public int getLinesAdded() {
        return linesAdded;
    }

    /**
     * @return Returns the linesDeleted.
     */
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

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

}
