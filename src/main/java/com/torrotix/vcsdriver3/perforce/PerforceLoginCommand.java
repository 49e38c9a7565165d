/*
 * Perforce login script command; it adds no state and only passes LOGIN_META_DATA and the secure
 * values to PerforceCommand.
 */
package com.torrotix.vcsdriver3.perforce;

import java.util.Set;

public class PerforceLoginCommand 
    extends PerforceCommand {

    /** SVUID */
    private static final long serialVersionUID = -8669163243249115461L;
    
    /**
     * Constructor 
     */
    public PerforceLoginCommand (Set<String> secureValues) {
        super(secureValues, LOGIN_META_DATA);
    }
}
