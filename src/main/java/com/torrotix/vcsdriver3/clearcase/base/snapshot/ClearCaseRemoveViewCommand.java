/*
 * Holds the inputs for the remove-view script: a view name and a view storage location. Both are
 * kept as unresolved VStrings, and each has a resolved getter that returns null while the field is
 * unset.
 */
package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.command.var.VString;

import java.util.Set;

public class ClearCaseRemoveViewCommand
    extends ClearCaseCommand {

    private static final long serialVersionUID = 945989405891133726L;

    /**
     * Both fields start as null; the script gets a null resolved value for any field that is never
     * set.
     */
    private VString viewName = null;
    private VString viewStorage = null;
    
    public ClearCaseRemoveViewCommand(
        Set<String>secureValues) {

        super(secureValues, REMOVE_VIEW_META_DATA);
        
    }
    
    /**
     * @return the viewName
     */
    public VString getViewName() {
        return viewName;
    }
    
    /**
     * @return the viewName after resolving
     */
    public String getResolvedViewName() {
        // Resolves on every call instead of caching, so a later change to the VString's variables
        // shows up here.
        String resolved = null;
        if (viewName != null) {
            resolved = viewName.getResolvedStr();
        }
        
        return resolved;
    }

    /**
     * @param viewName the viewName to set
     */
    public void setViewName(
        VString viewName) {
        
        this.viewName = viewName;
    }

    /**
     * @return the viewStorage
     */
    public VString getViewStorage() {
        return viewStorage;
    }
    
    /**
     * @return the viewStorage after resolving
     */
    public String getResolvedViewStorage() {
        String resolved = null;
        if (viewStorage != null) {
            resolved = viewStorage.getResolvedStr();
        }
        
        return resolved;
    }

    /**
     * @param viewStorage the viewStorage to set
     */
    public void setViewStorage(
        VString viewStorage) {
        
        this.viewStorage = viewStorage;
    }

}
