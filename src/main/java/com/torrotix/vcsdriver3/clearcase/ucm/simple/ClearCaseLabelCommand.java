package com.torrotix.vcsdriver3.clearcase.ucm.simple;

import com.torrotix.vcsdriver3.WithLabel;

import java.util.Set;

/**
 * Bound to the label-version script. Label, view path, stream name and project VOB name are all
 * null until set, because the constructor fills none of them.
 */
public class ClearCaseLabelCommand 
extends ClearCaseCommand 
implements WithLabel {
    private static final long serialVersionUID = -8452659689354449953L;
    
    private String label;
    /**
     * viewPath is declared in each command class rather than in ClearCaseCommand, so each command
     * type keeps its own value.
     */
    private String viewPath;
    
    // UCM stuff
    private String streamName;
    private String projectVobName;
    
    public ClearCaseLabelCommand(Set<String> secureValues) {
        super(secureValues, LABEL_VERSION_META_DATA);
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    
    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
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
