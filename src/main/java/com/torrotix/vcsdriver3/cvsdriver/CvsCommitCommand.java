/*
 * Carries the commit-workspace operation. The constructor selects COMMIT_WORKSPACE_META_DATA, and
 * the caller adds a commit message and the local copy to commit on top of the inherited connection
 * settings.
 */
package com.torrotix.vcsdriver3.cvsdriver;

import java.io.File;
import java.util.Set;

public class CvsCommitCommand extends CvsCommand {
    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    private static final long serialVersionUID = 56436848343799504L;
    
    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************
    private String message;
    /**
     * Both message and localCopy start null and are stored as given; neither setter checks its
     * argument.
     */
    private File localCopy;
   
    public CvsCommitCommand(Set<String> secureValues) {
        super(secureValues, COMMIT_WORKSPACE_META_DATA);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public File getLocalCopy() {
        return localCopy;
    }

    public void setLocalCopy(File localCopy) {
        this.localCopy = localCopy;
    }
    
}
