/*
 * Holds the variable-string settings for the Synergy create-baseline script and binds
 * SynergyCommand to that script's metadata. Each setting has a raw getter and a setter. It also
 * has a resolved getter that yields null when unset and the resolved text otherwise.
 */
package com.torrotix.vcsdriver3.synergy;

import com.torrotix.command.var.VString;

import java.util.Set;

public class SynergyCreateBaselineCommand
        extends SynergyCommand
{
    private static final long serialVersionUID = -5873747853343171823L;

    private VString baselineName;
    private VString release;
    private VString purpose;
    private VString projectSpec;

    public SynergyCreateBaselineCommand(Set<String> secureValues)
    {
        // CREATE_BASELINE_META_DATA is what ties this command to the create-baseline script.
        super(secureValues, CREATE_BASELINE_META_DATA);
    }

    public VString getBaselineName()
    {
        return baselineName;
    }

    public String getResolvedBaselineName()
    {
        String resolved = null;
        if (baselineName != null)
        {
            resolved = baselineName.getResolvedStr();
        }
        return resolved;
    }

    public void setBaselineName(VString baselineName)
    {
        this.baselineName = baselineName;
    }

    public VString getPurpose()
    {
        return purpose;
    }

    public String getResolvedPurpose()
    {
        String resolved = null;
        if (purpose != null)
        {
            resolved = purpose.getResolvedStr();
        }
        return resolved;
    }

    public void setPurpose(VString purpose)
    {
        this.purpose = purpose;
    }

    public VString getRelease()
    {
        return release;
    }

    public String getResolvedRelease()
    {
        String resolved = null;
        if (release != null)
        {
            resolved = release.getResolvedStr();
        }
        return resolved;
    }

    public void setRelease(VString release)
    {
        this.release = release;
    }

    public VString getProjectSpec()
    {
        return projectSpec;
    }

    /**
     * Returned as resolved, without the four-part normalisation that SynergyGetUsersCommand
     * applies.
     */
    public String getResolvedProjectSpec()
    {
        String resolved = null;
        if (projectSpec != null)
        {
            resolved = projectSpec.getResolvedStr();
        }
        return resolved;
    }

    public void setProjectSpec(VString projectSpec)
    {
        this.projectSpec = projectSpec;
    }

}
