/*
 * Parameters for the lock-project script. The class selects LOCK_PROJECT_META_DATA and holds the
 * project file, the project directory and a cpid value on top of the shared connection settings.
 */
package com.torrotix.vcsdriver3.integrity;

import java.util.Set;

public class IntegrityLockProjectCommand extends IntegrityCommand {

    private static final long serialVersionUID = -4402958429748868150L;
    private String projectFileName;
    private String projectDir;
    /**
     * Stored as given, with no check. Unlike the unlock command, locking carries this extra value.
     */
    private String cpid;
    
    public IntegrityLockProjectCommand(Set<String> secureValues) {
        super(secureValues, LOCK_PROJECT_META_DATA);
    }

    public String getCpid() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public String getProjectDir() {
        return projectDir;
    }

    public void setProjectDir(String projectDir) {
        this.projectDir = projectDir;
    }

    public String getProjectFileName() {
        return projectFileName;
    }

    public void setProjectFileName(String projectFileName) {
        this.projectFileName = projectFileName;
    }

}
