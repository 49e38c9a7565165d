package com.torrotix.vcsdriver3.synergy;

import com.torrotix.command.var.VString;

import java.util.Set;

/**
 * Settings for finding a working project spec from a project spec and the connected user name.
 */
public class SynergyQueryWorkingProjectSpecCommand extends SynergyCommand {
    /** Version for serialization */
    private static final long serialVersionUID = 866161378818930981L;

    /** Project spec to query */
    private VString projectSpec;

    /** Connected Synergy Username */
    private VString username;

    /**
     * CTOR
     */
    public SynergyQueryWorkingProjectSpecCommand(Set<String> secureValues) {
        super(secureValues, SynergyCommand.QUERY_WORKING_PROJECT_SPEC_META_DATA);
    }

    /**
     * @return the project spec
     */
    public VString getProjectSpec() {
        return projectSpec;
    }

    /**
     * @return the resolved project spec
     */
    public String getResolvedProjectSpec() {
        // The resolved spec is reduced by getFourPartProjectSpec, but the username below is
        // returned as resolved. A missing spec passes null on.
        String resolved = null;
        if (this.projectSpec != null) {
            resolved = projectSpec.getResolvedStr();
        }
        return getFourPartProjectSpec(resolved);
    }

    /**
     * @param projectSpec the projectSpec to set
     */
    public void setProjectSpec(VString projectSpec) {
        this.projectSpec = projectSpec;
    }

    /**
     * @return the synergy user
     */
    public VString getUsername() {
        return username;
    }

    /**
     * @return the resolved username
     */
    public String getResolvedUsername() {
        // Null when no username is set, otherwise the resolved string unchanged.
        String resolved = null;
        if (this.username != null) {
            resolved = username.getResolvedStr();
        }
        return resolved;
    }

    /**
     * @param username the synergy user to set
     */
    public void setUsername(VString username) {
        this.username = username;
    }
}
