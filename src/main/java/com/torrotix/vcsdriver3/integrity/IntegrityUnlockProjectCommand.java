/*
 * Parameters for the unlock-project script. The class selects UNLOCK_PROJECT_META_DATA and holds
 * only the project file name and project directory beyond the shared connection settings.
 */
package com.torrotix.vcsdriver3.integrity;

import java.util.Set;

public class IntegrityUnlockProjectCommand extends IntegrityCommand {

    private static final long serialVersionUID = -2536893642640597858L;
    private String projectFileName;
    private String projectDir;
    
    /**
     * Binds the unlock-project script; the caller supplies only the secure values.
     */
    public IntegrityUnlockProjectCommand(Set<String> secureValues) {
        super(secureValues, UNLOCK_PROJECT_META_DATA);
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
