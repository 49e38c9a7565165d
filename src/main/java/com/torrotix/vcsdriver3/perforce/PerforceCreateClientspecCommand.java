/*
 * A Perforce command bound to the create-clientspec script, carrying a template name and either a
 * clientspec name or a script that yields it through VarService.
 */
package com.torrotix.vcsdriver3.perforce;

import com.torrotix.devilfish.services.var.VarService;

import java.util.Set;

public class PerforceCreateClientspecCommand extends PerforceCommand {
    private static final long serialVersionUID = -7882308834362052953L;

    private String templateName = null;

    private String clientspecNameScript = null;

    private String clientspecName = null;

    public PerforceCreateClientspecCommand(Set<String> secureValues) {
        super(secureValues, CREATE_CLIENTSPEC_META_DATA);
    }

    /**
     * Returns null when no template name is set; otherwise the name is resolved through VarService
     * on each call.
     */
    public String getTemplateName() {
        String result = null;
        if (templateName != null) {
            result = VarService.getInstance().resolve(templateName);
        }
        return result;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getClientspecNameScript() {
        return clientspecNameScript;
    }

    public void setClientspecNameScript(String clientspecNameScript) {
        this.clientspecNameScript = clientspecNameScript;
    }

    /**
     * A non-null clientspecName is returned as is. Otherwise the name script is resolved, and null
     * is returned when both fields are null.
     */
    public String getClientSpecName() {
        String result = null;
        if (clientspecName == null && clientspecNameScript != null) {
            result = VarService.getInstance().resolve(clientspecNameScript);
        }
        else {
            result = clientspecName;
        }
        return result;
    }
}
