/*
 * Holds the variable-string settings for the Synergy checkout script and binds the shared
 * SynergyCommand base to the checkout script metadata. Each setting has a raw getter and a setter.
 * It also has a resolved getter that returns null when the setting was never set and the VString's
 * resolved text otherwise.
 */
package com.torrotix.vcsdriver3.synergy;

import com.torrotix.command.var.VString;

import java.util.Set;

public class SynergyCheckoutCommand
        extends SynergyCommand
{
    private static final long serialVersionUID = -4530485209233401871L;

    private VString tag;
    private VString purpose;
    private VString release;
    private VString projectSpec;
    private VString versions;
    private VString reconf;

    /**
     * secureValues goes straight to the base command; CHECKOUT_META_DATA is what selects the
     * checkout script.
     */
    public SynergyCheckoutCommand(Set<String> secureValues)
    {
        super(secureValues, CHECKOUT_META_DATA);
    }

    public VString getProjectSpec()
    {
        return projectSpec;
    }

    /**
     * Returned exactly as resolved: unlike SynergyGetUsersCommand, no ':project:1' part is
     * appended here.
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

    public VString getTag()
    {
        return tag;
    }

    public String getResolvedTag()
    {
        String resolved = null;
        if (tag != null)
        {
            resolved = tag.getResolvedStr();
        }
        return resolved;
    }

    public void setTag(VString tag)
    {
        this.tag = tag;
    }

    public VString getReconf()
    {
        return reconf;
    }

    public String getResolvedReconf()
    {
        String resolved = null;
        if (reconf != null)
        {
            resolved = reconf.getResolvedStr();
        }
        return resolved;
    }

    public void setReconf(VString reconf)
    {
        this.reconf = reconf;
    }

    public VString getVersions()
    {
        return versions;
    }

    public String getResolvedVersions()
    {
        String resolved = null;
        if (versions != null)
        {
            resolved = versions.getResolvedStr();
        }
        return resolved;
    }

    public void setVersions(VString versions)
    {
        this.versions = versions;
    }
}
