package com.torrotix.vcsdriver3.integrity;

import java.util.Date;

/**
 * One revision of a member, as read from the output of <code>si rlog</code>.
 */
public class Revision {

    String fileName;

    Date date;

    String comment;

    String userName;

    /** The change type: "Added" for an initial revision, else "Modified". */
    String change;

    public String getFileName() {
        return fileName;
    }

    public Date getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getUserName() {
        return userName;
    }
}
