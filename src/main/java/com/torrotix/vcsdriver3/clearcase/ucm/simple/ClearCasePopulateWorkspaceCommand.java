package com.torrotix.vcsdriver3.clearcase.ucm.simple;

import java.util.Set;

/**
 * Bound to the populate-workspace script. Unlike the label command, it also carries a branch and a
 * view name. All five fields stay null until their setters are called.
 */
public class ClearCasePopulateWorkspaceCommand 
extends ClearCaseCommand {

    private static final long serialVersionUID = 8126675971930880649L;
    
    private String branch;
    /**
     * viewName and viewPath are stored separately and never derived from each other, so each has
     * to be set on its own.
     */
    private String viewName;
    private String viewPath;
    
    // UCM stuff
    private String streamName;
    private String projectVobName;
    
    /**
     * Only the script metadata is fixed here, and every workspace value is left to the setters.
     */
    public ClearCasePopulateWorkspaceCommand(Set<String> secureValues) {
        super(secureValues, POPULATE_WORKSPACE_META_DATA);
    }

    /**
     * @return the viewPath
     */
    public String getViewPath() {
        return viewPath;
    }

    /**
     * @param viewPath the viewPath to set
     */
    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    /**
     * @return the branch
     */
    public String getBranch() {
        return branch;
    }

    /**
     * @param branch the branch to set
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * @return the viewName
     */
    public String getViewName() {
        return viewName;
    }

    /**
     * @param viewName the viewName to set
     */
    public void setViewName(String viewName) {
        this.viewName = viewName;
    }
    

    /**
     * @return the streamName
     */
    public String getStreamName() {
        return streamName;
    }

    /**
     * @param streamName the streamName to set
     */
    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    /**
     * @return the projectVobName
     */
    public String getProjectVobName() {
        return projectVobName;
    }

    /**
     * @param projectVobName the projectVobName to set
     */
    public void setProjectVobName(String projectVobName) {
        this.projectVobName = projectVobName;
    }
    
}
