/*
 * Holds the package names for a Harvest promote-package request and hands the secure values plus
 * the promote-package metadata to HarvestCommand. The array is null until set.
 */
package com.torrotix.vcsdriver3.harvest;

import java.util.Set;

public class HarvestPromotePackageCommand
extends HarvestCommand {

    // Class Member Constants ===================================================

    private static final long serialVersionUID = 8253424653391206346L;


    // Attributes ===============================================================
    
    private String[] packageNameArray = null;


    // Constructors =============================================================

    /**
     * Constructor 
     */
    public HarvestPromotePackageCommand(Set<String> secureValues) {
        super(secureValues, PROMOTE_PACKAGE_META_DATA);
    }


    // Accessors ================================================================

    public String[] getPackageNameArray() {
        return packageNameArray;
    }
    
    public void setPackageNameArray(String[] packageNameArray) {
        // The array is kept by reference with no copy, so later changes to the caller's array show
        // through getPackageNameArray.
        this.packageNameArray = packageNameArray;
    }
}
