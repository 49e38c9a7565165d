/*
 * Holds the parameters of a rebase request as mutable string fields: the view, the stream, the
 * project VOB and the baseline to rebase onto. The constructor ties the command to the rebase
 * metadata constant. Every field starts null and each getter returns the stored value as it is, so
 * a consumer must handle a field that was never set.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.snapshot.existingview;

import java.util.Set;

/**
 * Command to rebase a stream onto a baseline.
 * 
 */
public class ClearCaseRebaseCommand extends ClearCaseCommand {

    private static final long serialVersionUID = 8126675971930880649L;

    private String viewName = null;
    
    private String streamName = null;
    
    private String projectVobName = null;
    
    /**
     * Null until setRebaseBaseline is called, and the setter does no validation, so an empty or
     * null baseline name passes through unchanged.
     */
    private String rebaseBaseline = null;
    
    
    /**
     * Constructor.
     * 
     * @param secureValues
     *        secure values
     */
    public ClearCaseRebaseCommand(Set<String> secureValues) {
        // Only the secure values vary per instance; the command kind is always REBASE_META_DATA.
        super(secureValues, ClearCaseCommand.REBASE_META_DATA);
    }

    /**
     * 
     * @return rebase baseline
     */
    public String getRebaseBaseline() {
        return rebaseBaseline;
    }

    /**
     * 
     * @param rebaseBaseline baseline to rebase
     */
    public void setRebaseBaseline(String rebaseBaseline) {
        this.rebaseBaseline = rebaseBaseline;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getProjectVobName() {
        return projectVobName;
    }

    public void setProjectVobName(String projectVobName) {
        this.projectVobName = projectVobName;
    }
}
