/*
 * Command that runs the Dimensions cleanup script; it only binds DimensionsCommand to the cleanup
 * script metadata.
 */
package com.torrotix.vcsdriver3.dimensions;

import java.util.Set;

public class DimensionsCleanupCommand
extends DimensionsCommand {
    private static final long serialVersionUID = -5547957109935357111L;

    public DimensionsCleanupCommand(
                                    Set<String> secureValues) {
        super(secureValues, CLEANUP_META_DATA);
    }
}
