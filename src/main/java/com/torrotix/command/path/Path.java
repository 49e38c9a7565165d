/*
 * Abstract base for paths whose string form comes from a subclass. getPathFile turns that string
 * into a File and can create a missing target, as a directory or as an empty file depending on the
 * directory flag. toString returns the same string.
 */
package com.torrotix.command.path;

import com.torrotix.commons.fileutils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public abstract class Path implements Serializable {

    /**
     * Stays false when the no-argument constructor is used; getPathFile reads it to decide what
     * kind of target to create.
     */
    private boolean isDir = false;
    
    @Deprecated
    public Path() {
        super();
    }
    
    public Path(boolean isDir) {
        super();
        this.isDir = isDir;
    }

    /**
     * @param isDir the isDir to set
     */
    public void setIsDir(boolean isDir) {
        this.isDir = isDir;
    }

    /**
     * @return whether this Path denotes a directory
     */
    public boolean isDir() {
        return isDir;
    }

    public abstract String getPathStr();

    public File getPathFile() throws IOException {
        return getPathFile(true);
    }
    
    public File getPathFile(boolean createTarget) throws IOException {
        File result = new File(FileUtils.fixFileSeparator(getPathStr()));
        
        // If the target already exists, or createTarget is false, the File is returned without
        // touching the disk.
        if (!result.exists() && createTarget) {
            if (isDir()) {
                FileUtils.assertDirectory(result);
            }
            else {
                // A missing parent directory is set up first so createNewFile has a place to
                // write; a path with no parent component skips this step.
                File parent = result.getParentFile();
                if (parent != null && !parent.exists()) {
                    FileUtils.assertDirectory(parent);
                }
                result.createNewFile();
            }
        }
        return result;
    }
    
    @Override
    public String toString() {
        return getPathStr();
    }
}
