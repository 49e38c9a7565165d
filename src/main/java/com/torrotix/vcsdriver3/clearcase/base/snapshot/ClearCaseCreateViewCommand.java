/*
 * Holds the inputs for the create-view script: a view name, a view storage location, a tag flag
 * and three network-storage settings. Each VString field has a raw getter and a resolved getter
 * that returns null while the field is unset. The working directory and command path are inherited
 * from ClearCaseCommand.
 */
package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.command.var.VString;

import java.util.Set;

public class ClearCaseCreateViewCommand
    extends ClearCaseCommand {

    private static final long serialVersionUID = -5982763473119891051L;

    private VString viewName = null;
    private VString viewStorage = null;
    /**
     * Starts as true, unlike the VString fields, which start as null; callers must clear it
     * explicitly to turn it off.
     */
    private boolean isUsingTag = true;
    /**
     * The three network-storage values are independent and optional; nothing here checks that they
     * are set together.
     */
    private VString networkStorageHostName = null;
    private VString networkStorageHostPath = null;
    private VString networkStorageGlobalPath = null;
    
    public ClearCaseCreateViewCommand(
        Set<String>secureValues) {

        // Binds this command to CREATE_VIEW_META_DATA, so it always runs the create-view script.
        super(secureValues, CREATE_VIEW_META_DATA);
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
        // Returns null for an unset view name; any other value is resolved afresh on each call.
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

    /**
     * @return the isUsingTag
     */
    public boolean isUsingTag() {
        return isUsingTag;
    }

    /**
     * @param isUsingTag the isUsingTag to set
     */
    public void setUsingTag(
        boolean isUsingTag) {
        
        this.isUsingTag = isUsingTag;
    }

    /**
     * @return the networkStorageHostName
     */
    public VString getNetworkStorageHostName() {
        return networkStorageHostName;
    }
    
    public String getResolvedNetworkStorageHostName() {
        // Written as a conditional, but it keeps the same null-when-unset contract as the other
        // resolved getters.
        return networkStorageHostName == null
            ? null : networkStorageHostName.getResolvedStr();
    }

    /**
     * @param networkStorageHostName the networkStorageHostName to set
     */
    public void setNetworkStorageHostName(
        VString networkStorageHostName) {
        
        this.networkStorageHostName = networkStorageHostName;
    }

    /**
     * @return the networkStorageHostPath
     */
    public VString getNetworkStorageHostPath() {
        return networkStorageHostPath;
    }
    
    public String getResolvedNetworkStorageHostPath() {
        return networkStorageHostPath == null
            ? null : networkStorageHostPath.getResolvedStr();
    }

    /**
     * @param networkStorageHostPath the networkStorageHostPath to set
     */
    public void setNetworkStorageHostPath(
        VString networkStorageHostPath) {
        
        this.networkStorageHostPath = networkStorageHostPath;
    }

    /**
     * @return the networkStorageGlobalPath
     */
    public VString getNetworkStorageGlobalPath() {
        return networkStorageGlobalPath;
    }
    
    public String getResolvedNetworkStorageGlobalPath() {
        return networkStorageGlobalPath == null
            ? null : networkStorageGlobalPath.getResolvedStr();
    }

    /**
     * @param networkStorageGlobalPath the networkStorageGlobalPath to set
     */
    public void setNetworkStorageGlobalPath(
        VString networkStorageGlobalPath) {
        
        this.networkStorageGlobalPath = networkStorageGlobalPath;
    }

}
