package com.torrotix.vcsdriver3.synergy;

import com.torrotix.command.var.VString;

import java.util.Set;

/**
 * Settings for synchronizing a project spec; recursive stays true unless set to false.
 */
public class SynergySynchronizeCommand extends SynergyCommand {
    /** Version for serialization */
    private static final long serialVersionUID = -4095466445580727819L;

    /** Project spec to synchronize */
    private VString projectSpec;

    /** Should the operation be recursive */
    private boolean recursive = true;

    /**
     * CTOR
     */
    public SynergySynchronizeCommand(Set<String> secureValues) {
        super(secureValues, SynergyCommand.SYNCHRONIZE_META_DATA);
    }

    /**
     * @return the project spec
     */
    public VString getProjectSpec() {
        return projectSpec;
    }

    /**
     * @return a String containing the resolved project spec
     */
    public String getResolvedProjectSpec() {
        // The resolved spec is returned as is, without four-part reduction. Null when no spec is
        // set.
        String resolved = null;
        if (this.projectSpec != null) {
            resolved = projectSpec.getResolvedStr();
        }
        return resolved;
    }

    /**
     * @param projectSpec the projectSpec to set
     */
    public void setProjectSpec(VString projectSpec) {
        this.projectSpec = projectSpec;
    }

    /**
     * @return a boolean
     */
    public boolean isRecursive() {
        return recursive;
    }

    /**
     * @param recursive boolean flag
     */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
}
