/*
 * Runs the login script. It adds no fields and only selects LOGIN_META_DATA.
 */
package com.torrotix.vcsdriver3.cvsdriver;

import java.util.Set;

public class CvsLoginCommand extends CvsCommand {
    private static final long serialVersionUID = -1240569748047253519L;
   
    public CvsLoginCommand(Set<String> secureValues) {
        super(secureValues, LOGIN_META_DATA);
    }
    
}
