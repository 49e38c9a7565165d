/*
 * Runs the Synergy cleanup script, adding no settings beyond those inherited from SynergyCommand.
 */
package com.torrotix.vcsdriver3.synergy;

import java.util.Set;

public class SynergyCleanupCommand
        extends SynergyCommand
{
    private static final long serialVersionUID = -9104748644536453422L;

    public SynergyCleanupCommand(Set<String> secureValues)
    {
        super(secureValues, CLEANUP_META_DATA);
    }
}
