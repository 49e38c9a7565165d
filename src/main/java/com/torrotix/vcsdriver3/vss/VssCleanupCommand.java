/*
 * Binds a VSS shell command to the cleanup script metadata, forwarding the secure values
 * unchanged.
 */
package com.torrotix.vcsdriver3.vss;

import java.util.Set;

public class VssCleanupCommand extends VssCommand {
    private static final long serialVersionUID = -7882308834362052953L;
    
    public VssCleanupCommand(Set<String> secureValues) {
        super(secureValues, CLEANUP_META_DATA);
    }
}
