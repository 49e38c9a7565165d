/*
 * Carries the prepare-file-for-edit operation for a single file. The constructor selects
 * PREPARE_FILE_FOR_EDIT_META_DATA, and setFile names the file.
 */
package com.torrotix.vcsdriver3.cvsdriver;

import java.io.File;
import java.util.Set;

public class CvsEditCommand extends CvsCommand {
    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    private static final long serialVersionUID = 1249723289553486991L;
    
    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************

    private File file;
   
    /**
     * Only the secure values vary per instance; the script is fixed. The file stays null until
     * setFile is called.
     */
    public CvsEditCommand(Set<String> secureValues) {
        super(secureValues, PREPARE_FILE_FOR_EDIT_META_DATA);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
    
}
