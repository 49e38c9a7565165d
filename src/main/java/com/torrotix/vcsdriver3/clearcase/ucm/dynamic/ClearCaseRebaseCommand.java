package com.torrotix.vcsdriver3.clearcase.ucm.dynamic;

import java.util.Set;

/**
 * Runs the rebase beanshell script. All four names start as null and are passed only through the
 * setters.
 */
public class ClearCaseRebaseCommand extends ClearCaseCommand {
    private static final long serialVersionUID = 8126675971930880649L;
    /**
     * A plain String, kept apart from the VString view path inherited from ClearCaseCommand.
     */
    private String viewName = null;
    private String streamName = null;
    private String projectVobName = null;
    private String rebaseBaseline = null;

    public ClearCaseRebaseCommand(Set<String> secureValues) {
        super(secureValues, ClearCaseCommand.REBASE_META_DATA);
    }

    /**
     * @return the rebaseBaseline
     */
    public String getRebaseBaseline() {
        return rebaseBaseline;
    }

    /**
     * @param rebaseBaseline
     *            the rebaseBaseline to set
     */
    public void setRebaseBaseline(String rebaseBaseline) {
        this.rebaseBaseline = rebaseBaseline;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * @return the viewName
     */
    public String getViewName() {
        return viewName;
    }

    /**
     * @param viewName
     *            the viewName to set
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
     * @param streamName
     *            the streamName to set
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
     * @param projectVobName
     *            the projectVobName to set
     */
    public void setProjectVobName(String projectVobName) {
        this.projectVobName = projectVobName;
    }

}
