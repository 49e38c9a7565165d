/*
 * Carries the label-version operation, selected through LABEL_VERSION_META_DATA, with a module,
 * the label to apply and a local-folder-only flag.
 */
package com.torrotix.vcsdriver3.cvsdriver;

import com.torrotix.vcsdriver3.WithLabel;

import java.util.Set;

public class CvsLabelCommand extends CvsCommand implements WithLabel {
    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    private static final long serialVersionUID = 9081349494007891449L;
   
    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************
    
    private String module;
    /**
     * module and label start null, and their setters accept any value, null or empty included.
     * localFolderOnly starts false.
     */
    private String label;
    private boolean localFolderOnly = false;
   
    /**
     * Unlike CvsRemoteLabelCommand, this command carries no date, replacement label or branch
     * flags.
     */
    public CvsLabelCommand(Set<String> secureValues) {
        super(secureValues, LABEL_VERSION_META_DATA);
    }

    public String getModule() {
        return module;
    }
    
    public void setModule(String moduleName) {
        this.module = moduleName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isLocalFolderOnly() {
        return this.localFolderOnly;
    }
    
    public void setLocalFolderOnly(boolean localFolderOnly) {
        this.localFolderOnly = localFolderOnly;
    }
}
