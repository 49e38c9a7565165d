/*
 * Cleanup command with no options of its own; it runs the cleanup script bound through
 * CLEANUP_META_DATA.
 */
package com.torrotix.vcsdriver3.mercurial;

import java.util.Set;

public class MercurialCleanupCommand extends MercurialCommand {
    private static final long serialVersionUID = -7882308834362052953L;
    
	public MercurialCleanupCommand(Set<String> secureValues) {
		super(secureValues, MercurialCommand.CLEANUP_META_DATA);
	}
}
