/*
 * A Perforce command bound to the delete-clientspec script; the clientspec name is produced by
 * resolving a stored script through VarService.
 */
package com.torrotix.vcsdriver3.perforce;

import com.torrotix.devilfish.services.var.VarService;

import java.util.Set;

public class PerforceDeleteClientspecCommand extends PerforceCommand {
    private static final long serialVersionUID = -7882308834362052953L;

    private String clientspecNameScript = null;

    public PerforceDeleteClientspecCommand(Set<String> secureValues) {
        super(secureValues, DELETE_CLIENTSPEC_META_DATA);
    }

    public String getClientspecNameScript() {
        return clientspecNameScript;
    }

    public void setClientspecNameScript(String clientspecNameScript) {
        this.clientspecNameScript = clientspecNameScript;
    }

    /**
     * Returns null when no script is set; otherwise the script is resolved on each call.
     */
    public String getClientSpecName() {
        String result = null;
        if (clientspecNameScript != null) {
            result = VarService.getInstance().resolve(clientspecNameScript);
        } 
        return result;
    }
}
