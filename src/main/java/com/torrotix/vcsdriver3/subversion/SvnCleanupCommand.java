/*
 * Scripted command that runs the Subversion cleanup script, passing the secure values on to the
 * base command.
 */
package com.torrotix.vcsdriver3.subversion;

import java.util.Set;

public class SvnCleanupCommand extends SvnCommand {

    static private final long serialVersionUID = -7882308834362052953L;
    //~ Constructors ................................................................................................................................

    public SvnCleanupCommand(Set<String> secureValues) {
        super(secureValues, CLEANUP_META_DATA);
    }
}
