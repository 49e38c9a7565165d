/*
 * A Perforce command bound to the cleanup script's metadata.
 */
package com.torrotix.vcsdriver3.perforce;

import java.util.Set;

public class PerforceCleanupCommand extends PerforceCommand {
    private static final long serialVersionUID = -7882308834362052953L;

    public PerforceCleanupCommand(Set<String> secureValues) {
        super(secureValues, CLEANUP_META_DATA);
    }
}
