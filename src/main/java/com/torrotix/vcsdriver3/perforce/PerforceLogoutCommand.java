/*
 * Perforce logout script command; it adds no state and only passes LOGOUT_META_DATA and the secure
 * values to PerforceCommand.
 */
package com.torrotix.vcsdriver3.perforce;

import java.util.Set;

public class PerforceLogoutCommand 
    extends PerforceCommand {

    /** SVUID */
    private static final long serialVersionUID = 1031530509484549361L;
    
    /**
     * Constructor 
     */
    public PerforceLogoutCommand (Set<String> secureValues) {
        super(secureValues, LOGOUT_META_DATA);
    }
}
