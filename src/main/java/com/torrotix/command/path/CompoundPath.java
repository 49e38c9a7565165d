/*
 * Joins a directory path and a child name into one path string, rebuilding the parent's string on
 * each call. The constructor rejects a null parent, a null child and a parent not marked as a
 * directory.
 */
package com.torrotix.command.path;

import java.io.File;

public class CompoundPath extends Path {

    private static final long serialVersionUID = -2916879895326108217L;

    private final Path parent;

    private final Path child;
    
    public CompoundPath(Path parent, String child, boolean isDir) {
        super(isDir);

        if (parent == null) {
            throw new IllegalArgumentException("Parent path is null");
        }

        if (child == null) {
            throw new IllegalArgumentException("Child path is null");
        }

        if (!parent.isDir()) {
            throw new IllegalArgumentException("Parent path must denote a directory");
        }
        
        this.parent = parent;
        // The child is held as a plain path whose own directory flag stays false; only its string
        // is used.
        this.child = new SimplePath(child);
    }

    public String getPathStr() {
        String result = parent.getPathStr() + File.separator + child.getPathStr();
        return result;
    }
}
