/*
 * Holds an optional view name and view storage location for a check-existing-view command, each
 * kept as a VString.
 */
package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.command.var.VString;

import java.util.Set;

/**
 * Commands to CheckExistingView.
 */
public class ClearCaseCheckExistingViewCommand extends ClearCaseCommand {

    private static final long serialVersionUID = 9117677624273114595L;

    private VString viewName = null;
    
    private VString viewStorage = null;

    /**
     * Constructor.
     */
    public ClearCaseCheckExistingViewCommand(Set<String> secureValues) {
        // Passes the check-existing-view metadata constant to the base command along with the
        // secure values.
        super(secureValues, ClearCaseCommand.CHECK_EXISTING_VIEW_META_DATA);
    }
    
    public VString getViewName() {
        return viewName;
    }
    
    /**
     * Returns null when no name is set, otherwise the VString's resolved string.
     */
    public String getResolvedViewName() {
        String resolved = null;
        if (viewName != null) {
            resolved = viewName.getResolvedStr();
        }
        return resolved;
    }
    
    public void setViewName(VString name) {
        viewName = name;
    }
    
    public VString getViewStorage() {
        return viewStorage;
    }
    
    /**
     * Same as the view name: null when unset, otherwise the resolved storage string.
     */
    public String getResolvedViewStorage() {
        String resolved = null;
        if (viewStorage != null) {
            resolved = viewStorage.getResolvedStr();
        }
        return resolved;
    }
    
    public void setViewStorage(VString storage) {
        viewStorage = storage;
    }
}
