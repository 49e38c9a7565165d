package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.commons.util.SynchronizedDateFormat;

import java.util.Date;

public class Revision {

    /**
     * Date format used by toString.
     */
    private static final SynchronizedDateFormat DATE = SynchronizedDateFormat.getInstance("yyyy-MM-dd HH:mm:ss Z");

    /**
     * Filename of the revision.
     */
    public String fileName = null;

    /**
     * date of the revision.
     */
    public Date date = null;

    /**
     * Revision comment
     */
    public StringBuffer comment = new StringBuffer();

    /**
     * Username associated with revision.
     */
    public String userName = null;

    /**
     * Revision action
     */
    public String action = null;

    /**
     * labels associated with the revision.
     */
    public String labels = null;

    private String event = null;

    /**
     * Number of lines added.
     */
    public int linesAdded = 0;

    /**
     * Number of lines deleted.
     */
    public int linesDeleted = 0;

    /**
     * flag indicating whether the revision was deleted.
     */
    public boolean wasDeleted = false;

    /**
     * flag indicating whether the revision was added.
     */
    public boolean wasAdded = false;

    /**
     * Default constructor.
     */
    public Revision() {
        // NOOP
    }

    /**
     * Copy constructor.
     * @param rev
     */
    public Revision(Revision rev) {
        this(rev.fileName, rev.date, rev.comment.toString(),
             rev.userName, rev.labels, rev.linesAdded,
             rev.linesDeleted, rev.wasAdded, rev.wasDeleted);
        this.action = rev.action;
    }

    /**
     * Creates a new Revision.
     * @param fileName
     * @param date
     * @param comment
     * @param userName
     * @param labels
     * @param linesAdded
     * @param linesDeleted
     * @param wasAdded
     * @param wasDeleted
     */
    public Revision(String fileName, Date date, String comment,
                    String userName, String labels, int linesAdded,
                    int linesDeleted, boolean wasAdded,
                    boolean wasDeleted) {

        this.fileName = fileName;
        this.date = date;
        this.comment = new StringBuffer(comment);
        this.userName = userName;
        this.labels = labels;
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

        s.append("REVISION: file: ").append(fileName).append(", date: ").append(
            DATE.format(date)).append(", user: ").append(userName).append(
            ", labels: ").append(labels).append(", comment: ").append(comment);

        return s.toString();
    }

    /**
     * @return Returns the filename.
     */
    public String getFilename() {
        return fileName;
    }

    /**
     * @param fileName The filename to set.
     */
    public void setFilename(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return Returns the date.
     */
    public Date getDate() {
        return date;
    }

    /**
     * @param date The date to set.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * @return Returns the labels.
     */
    public String getLabels() {
        return labels;
    }

    /**
     * @param labels The labels to set.
     */
    public void setLabels(String labels) {
        this.labels = labels;
    }

    /**
     * @return Returns the comment.
     */
    public String getComment() {
        return comment.toString();
    }

    /**
     * @param comment The comment to set.
     */
    public void setComment(String comment) {
        this.comment = new StringBuffer(comment);
    }

    /**
     * Adds the given comment to the existing comment.
     * @param comment The comment to add.
     */
    public void addComment(String comment) {
        this.comment.append(comment);
    }

    /**
     * @return Returns the username.
     */
    public String getUsername() {
        return userName;
    }

    /**
     * @param userName The username to set.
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

    /**
     * @return Returns the wasAdded flag.
     */
    public boolean wasAdded() {
        return wasAdded;
    }

    /**
     * @return Returns the wasDeleted flag.
     */
    public boolean wasDeleted() {
        return wasDeleted;
    }

    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @param action the action to set
     */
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
