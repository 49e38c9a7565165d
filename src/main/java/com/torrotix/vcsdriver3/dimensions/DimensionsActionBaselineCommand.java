/*
 * Command that runs the action-baseline script through DimensionsCommand and also holds a status
 * string that callers set and read.
 */
package com.torrotix.vcsdriver3.dimensions;

import java.util.Set;

public class DimensionsActionBaselineCommand
extends DimensionsCommand {
    private static final long serialVersionUID = -3677703703147471719L;
    private String status;

    public DimensionsActionBaselineCommand(
                                           Set<String> secureValues) {
        // Binds this command to the action-baseline script metadata.
        super(secureValues, ACTION_BASELINE_META_DATA);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
