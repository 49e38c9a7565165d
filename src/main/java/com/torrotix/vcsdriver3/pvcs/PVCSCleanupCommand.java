/*
 * PVCS cleanup script command; it keeps no state of its own and only passes CLEANUP_META_DATA and
 * the secure values to PVCSCommand.
 */
package com.torrotix.vcsdriver3.pvcs;

import java.util.Set;

public class PVCSCleanupCommand 
    extends PVCSCommand {

    /** SVUID */
    private static final long serialVersionUID = -7882308834362052953L;
    
    /**
     * Constructor
     */
    public PVCSCleanupCommand (Set<String> secureValues) {
        super(secureValues, CLEANUP_META_DATA);
    }
    
}
