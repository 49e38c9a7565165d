package com.torrotix.vcsdriver3.synergy;

import com.torrotix.command.var.VString;

import java.util.Set;

/**
 * Holds only the project spec whose reconfigure properties are targeted; unlike reconfigure, it
 * has no recursive flag.
 */
public class SynergyReconfigurePropertiesCommand extends SynergyCommand {
    /** Version for serialization */
    private static final long serialVersionUID = 6691140737726609985L;

    /** Project spec to reconfigure properties on */
    private VString projectSpec;

    /**
     * CTOR
     */
    public SynergyReconfigurePropertiesCommand(Set<String> secureValues) {
        super(secureValues, SynergyCommand.RECONFIGURE_PROPERTIES_META_DATA);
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
        // The resolved spec is returned as is, with no four-part reduction. Null when unset.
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
}
