/*
 * Cleanup command that binds the TFS base command to the cleanup script's metadata and adds no
 * properties of its own.
 */
package com.torrotix.vcsdriver3.tfs;

import java.util.Set;

public class TfsCleanupCommand extends TfsCommand {
	
	private static final long serialVersionUID = 1L;

	public TfsCleanupCommand(Set<String> secureValues) {
		super(secureValues, CLEANUP_META_DATA);
	}
}
