/*
 * Parameters for the update-sandbox script, which needs only the project file name beyond the
 * connection settings inherited from IntegrityCommand.
 */
package com.torrotix.vcsdriver3.integrity;

import java.util.Set;

public class IntegrityUpdateSandboxCommand extends IntegrityCommand {

    private static final long serialVersionUID = -2612893234681381936L;
    private String projectFileName;

    public IntegrityUpdateSandboxCommand(Set<String> secureValues) {
        super(secureValues, UPDATE_SANDBOX_META_DATA);
    }

    public String getProjectFileName() {
        return projectFileName;
    }

    public void setProjectFileName(String projectFileName) {
        this.projectFileName = projectFileName;
    }

}
