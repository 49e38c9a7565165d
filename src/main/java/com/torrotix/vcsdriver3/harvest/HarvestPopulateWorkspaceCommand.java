/*
 * Holds the arguments for a Harvest populate-workspace request: package name, version, snapshot, a
 * package-versions-only flag, file patterns and a directory-structure option. Every setter but one
 * stores its value as given; setDirStructArg admits only the three codes in VALID_ARGS and throws
 * IllegalArgumentException for anything else. As a result the directory-structure option is either
 * null, meaning never set, or one of those codes. The secure values and populate-workspace
 * metadata go to HarvestCommand when the object is built.
 */
package com.torrotix.vcsdriver3.harvest;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class HarvestPopulateWorkspaceCommand
extends HarvestCommand {

    // Class Member Variables ===================================================

    private static final long serialVersionUID = 8253424653391206346L;

    // Attributes ===============================================================

    private String packageName;
    private String version;
    private String snapshot; 
    private boolean useOnlyPackageVersions;
    /**
     * Both start as null; dirStructArg stays null until a valid code is set and cannot be reset to
     * null afterwards, because null is not among the accepted codes.
     */
    private String[] filePatternArray = null;
    private String dirStructArg = null;
    
    /**
     * Callers can pass these constants to setDirStructArg instead of repeating the literals.
     */
    public static final String PRES_DIR_STRUCT = "p";
    public static final String PRES_CREATE_PATH_STRUCT = "pc";
    public static final String ALL_SAME_PATH_VIEW = "as";
    
    
    /**
     * VALID_ARGS is a fixed-size list view over this private array, and contains() compares with
     * equals, so matching is exact and case-sensitive: "pc" is accepted, while "PC" or " pc"
     * throws.
     */
    private static final String [] VALID_DIR_STRUCT_ARGS = 
        new String [] {PRES_DIR_STRUCT, PRES_CREATE_PATH_STRUCT, ALL_SAME_PATH_VIEW};
    private static final List <String> VALID_ARGS = Arrays.asList(VALID_DIR_STRUCT_ARGS);
    
    // Constructors =============================================================

    /**
     * Constructor 
     */
    public HarvestPopulateWorkspaceCommand(Set<String> secureValues) {
        super(secureValues, POPULATE_WORKSPACE_META_DATA);
    }

    // Accessors ================================================================

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the snapshot
     */
    public String getSnapshot() {
        return snapshot;
    }

    /**
     * @param snapshot the snapshot to set
     */
    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    /**
     * @return the useOnlyPackageVersions
     */
    public boolean isUseOnlyPackageVersions() {
        return useOnlyPackageVersions;
    }

    /**
     * @param useOnlyPackageVersions the useOnlyPackageVersions to set
     */
    public void setUseOnlyPackageVersions(boolean useOnlyPackageVersions) {
        this.useOnlyPackageVersions = useOnlyPackageVersions;
    }

    /**
     * @return {@link #filePatternArray}.
     */
    public String[] getFilePatternArray() {
        return filePatternArray;
    }

    /**
     * @param filePatternArray {@link #filePatternArray}.
     */
    public void setFilePatternArray(String[] filePatternArray) {
        this.filePatternArray = filePatternArray;
    }

    /**
     * @return {@link #dirStructArg}.
     */
    public String getDirStructArg() {
        return dirStructArg;
    }

    /**
     * @param dirStructArg {@link #dirStructArg}.
     */
    public void setDirStructArg(String dirStructArg) {
        // A null argument reaches contains(), which returns false since the list holds no null, so
        // null is rejected with the message "Directory Structure Argument null is not recognized".
        if (VALID_ARGS.contains(dirStructArg)) {
            this.dirStructArg = dirStructArg;
        } else {
            throw new IllegalArgumentException(
                "Directory Structure Argument " + dirStructArg + " is not recognized");
        }
    }

}
