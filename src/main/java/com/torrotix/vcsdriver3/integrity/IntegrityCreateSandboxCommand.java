/*
 * Parameters for the create-sandbox script. The class binds CREATE_SANDBOX_META_DATA through the
 * base constructor and adds the project file, project directory, tag and branch as plain
 * properties on top of the shared connection settings.
 */
package com.torrotix.vcsdriver3.integrity;

import java.util.Set;

public class IntegrityCreateSandboxCommand extends IntegrityCommand {

    private static final long serialVersionUID = -4218585449055344297L;
    private String projectFileName;
    private String projectDir;
    private String tag;
    private String branch;
    
    /**
     * Fixes the script to create-sandbox; only the secure values come from the caller.
     */
    public IntegrityCreateSandboxCommand(Set<String> secureValues) {
        super(secureValues, CREATE_SANDBOX_META_DATA);
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
