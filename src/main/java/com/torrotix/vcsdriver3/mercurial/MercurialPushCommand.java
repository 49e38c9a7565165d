/*
 * Push command that adds only a force flag to the shared settings; force starts false and is
 * reachable at package level as well as through its getter and setter.
 */
package com.torrotix.vcsdriver3.mercurial;

import java.util.Set;

public class MercurialPushCommand extends MercurialCommand {
    private static final long serialVersionUID = -1803788166467514718L;

    boolean force = false;

    public MercurialPushCommand(Set<String> secureValues) {
        super(secureValues, MercurialCommand.PUSH_META_DATA);
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
