package com.torrotix.vcsdriver3.harvest;

import java.util.Set;

/**
 * Cleanup command implementation.
 * 
 */
public class HarvestCleanupCommand extends HarvestCommand {

    private static final long serialVersionUID = -7882308834362052953L;

    /**
     * @param secureValues A mutable Set for holding any values that need to be
     * redacted from output.
     */
    public HarvestCleanupCommand(Set<String> secureValues) {
        
        // Adds no fields of its own, so only the settings inherited from HarvestCommand are
        // available.
        super(secureValues, CLEANUP_META_DATA);
    }
}
