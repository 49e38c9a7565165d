/*
 * Command that runs the populate-workspace script; it only binds DimensionsCommand to that
 * script's metadata and takes the workset name and connection settings from the base class.
 */
package com.torrotix.vcsdriver3.dimensions;

import java.util.Set;

public class DimensionsPopulateWorkspaceCommand
extends DimensionsCommand {

    private static final long serialVersionUID = -4945297157636424414L;

    public DimensionsPopulateWorkspaceCommand(
                                    Set<String> secureValues) {
        super(secureValues, POPULATE_WORKSPACE_META_DATA);
    }

}
