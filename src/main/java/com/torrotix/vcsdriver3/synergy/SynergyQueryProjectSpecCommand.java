package com.torrotix.vcsdriver3.synergy;

import java.util.Set;

/**
 * Holds the project name to query; the meta data constant given to the superclass is the only
 * thing that sets this command apart from the other Synergy commands.
 */
public class SynergyQueryProjectSpecCommand extends SynergyCommand {    
    /** Version for serialization */
    private static final long serialVersionUID = -2633497807490115855L;

    /** Project for which to find a project spec */
    private String projectName;
    
    /**
     * CTOR
     */
    public SynergyQueryProjectSpecCommand(Set<String> secureValues) {
        super(secureValues, SynergyCommand.QUERY_PROJECT_SPEC_META_DATA);
    }
    
    /**
     * @return a String containing the projectName
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * @param projectName a String containing the projectName to set
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
