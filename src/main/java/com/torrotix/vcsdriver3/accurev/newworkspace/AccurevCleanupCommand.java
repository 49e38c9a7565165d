/*
 * Selects the cleanup script through CLEANUP_META_DATA and adds no fields of its own.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.util.Set;

public class AccurevCleanupCommand extends AccurevCommand {
    private static final long serialVersionUID = 8608685636598234557L;

    public AccurevCleanupCommand(Set<String> secureValues) {
        super(secureValues, AccurevCommand.CLEANUP_META_DATA);
    }
}
