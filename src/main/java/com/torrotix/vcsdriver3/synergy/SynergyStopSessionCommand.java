/*
 * A command with no fields of its own; it only passes the secure values and the stop-session
 * metadata to SynergyCommand.
 */
package com.torrotix.vcsdriver3.synergy;

import java.util.Set;

public class SynergyStopSessionCommand extends SynergyCommand {
    /** version for serialization */
    private static final long serialVersionUID = -2772747981485416858L;

    /**
     * CTOR
     */
    public SynergyStopSessionCommand(Set<String> secureValues) {
        super(secureValues, SynergyCommand.STOP_SESSION_META_DATA);
    }
}
