/*
 * Vault command that runs the cleanup script, set up through its meta data.
 */
package com.torrotix.vcsdriver3.vault;

import java.util.Set;

public class VaultCleanupCommand
        extends VaultCommand {

    private static final long serialVersionUID = -7882308834362052953L;

    public VaultCleanupCommand(Set<String> secureValues) {
        super(secureValues, CLEANUP_META_DATA);
    }

}
