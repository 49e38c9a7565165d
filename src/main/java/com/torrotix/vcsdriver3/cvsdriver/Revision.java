package com.torrotix.vcsdriver3.cvsdriver;

import com.torrotix.commons.util.SynchronizedDateFormat;

import java.util.Date;

/**
 * Struct for log entries.
 */
public class Revision {
    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    /** Date formatter */
    private static final SynchronizedDateFormat DATE = 
            SynchronizedDateFormat.getInstance("yyyy-MM-dd HH:mm:ss Z");      
    
    
    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************
    
    /** Filename of the element */
    public String fileName = null;
    
    /** Date of checkin */
    public Date date = null;
    
    /** Comment on checkin */
    public String comment = null;
    
    /** User that made the checkin */
    public String userName = null;
    
    /** Number of lines added */
    public int linesAdded = 0;
    
    /** Number of lines removed */
    public int linesDeleted = 0;
    
    /** Was the file deleted? */
    public boolean wasDeleted = false;
    
    /** Was this an added file? (not a revision on exiting file) */
    public boolean wasAdded = false;
    
    /** Revision Number */
    public String revNum = null;

    /**
     * Constructor
     */
    public Revision() {
        // no op
    }
    
    /**
     * Copy constructor.
     * @param   rev     <code>Revision</code> object to copy
     */
    public Revision(final Revision rev) {
        // The copy shares the source's Date object, since Date is mutable and is not cloned. The
        // other fields are immutable values, so copying them is enough.
        this(rev.fileName, rev.date,
                rev.comment, rev.userName,
                rev.linesAdded, rev.linesDeleted,
                rev.wasAdded, rev.wasDeleted,
                rev.revNum);
    }
    
    /**
     * Constructor
     * 
     * @param   fileName    Filename of the element.
     * @param   date        Date of checkin
     * @param   comment     Comment on checkin
     * @param   userName    User who made the checkin
     * @param   linesAdded  Number of lines added
     * @param   linesDeleted    Number of lines removed
     * @param   wasAdded    Whether it is a new file (versus an edit of an existing file)
     * @param   wasDeleted  Whether the file was deleted
     * @param   revNum      Revision number
     */
    public Revision(final String fileName, final Date date,
            final String comment, final String userName, 
            final int linesAdded, final int linesDeleted, final boolean wasAdded, final boolean wasDeleted,
            final String revNum) {
        // The constructor takes wasAdded before wasDeleted, though the fields are declared in the
        // other order. Swapping the two arguments at a call site still compiles, because both are
        // booleans.
        this.fileName = fileName;
        this.date = date;
        this.comment = comment;
        this.userName = userName;
        this.linesAdded = linesAdded;
        this.linesDeleted = linesDeleted;
        this.wasAdded = wasAdded;
        this.wasDeleted = wasDeleted;
        this.revNum = revNum;
    }
    
    /**
     * @see Object#toString()
     */
    public String toString() {
        // toString prints only file, date, user, comment and revision number, not line counts or
        // the added/deleted flags. The date uses "yyyy-MM-dd HH:mm:ss Z", for example "2004-01-02
        // 03:04:05 +0000".
        StringBuffer s = new StringBuffer();
        s.append("REVISION: file: ").append(this.fileName).
            append(", date: ").append(DATE.format(this.date)).
            append(", user: ").append(this.userName).
            append(", comment: ").append(this.comment).
            append(", revNum: ").append(this.revNum);
        
        return s.toString();
    }
    
    
    /**
     * Returns the filename.
     */
    public String getFilename() {
        // The fields are public, so they can be set directly without going through these
        // accessors. The accessor names use "Filename" and "Username" casing rather than the field
        // names.
        return this.fileName;
    }
    
    /**
     * @param   fileName    The filename to set
     */
    public void setFilename(final String fileName) {
        this.fileName = fileName;
    }
    
    /**
     * @see Revision#date
     */
    public Date getDate() {
        return this.date;
    }
    
    /**
     * @param   date   The Date to set
     * @see Revision#date
     */
    public void setDate(final Date date){
        this.date = date;
    }
    
    /**
     * @see Revision#comment
     */
    public String getComment() {
        return this.comment;
    }
    
    /**
     * @param   comment     The Comment to set
     * @see Revision#comment
     */
    public void setComment(final String comment){
        this.comment = comment;
    }
    
    /**
     * @see Revision#userName
     */
    public String getUsername() {
        return this.userName;
    }
    
    /**
     * @param   userName    The userName to set
     * @see Revision#userName
     */
    public void setUsername(final String userName){
        this.userName = userName;
    }
    
    /**
     * @see Revision#linesAdded
     */
    public int getLinesAdded() {
        // There are no setters for the line counts or the added/deleted flags; they are set only
        // through a constructor or the public fields.
        return this.linesAdded;
    }
    
    /**
     * @see Revision#linesDeleted
     */
    public int getLinesDeleted() {
        return this.linesDeleted;
    }
    
    /**
     * @see Revision#wasAdded
     */
    public boolean wasAdded(){
    	// The boolean accessors share their names with the fields wasAdded and wasDeleted, which
    	// Java allows because methods and fields live in separate namespaces.
    	return this.wasAdded;
    }
    
    /**
     * @see Revision#wasDeleted
     */
    public boolean wasDeleted(){
    	return this.wasDeleted;
    }
    
    /**
     * @see Revision#revNum
     */
    public String getRevNum() {
        return this.revNum;
    }
    
    /**
     * @see Revision#revNum
     */
    public void setRevNum(final String revNum) {
        this.revNum = revNum;
    }
    
    
};
