/*
 * Builds a path whose final part is passed through the variable service on every call, so the
 * string reflects the variable values at call time. An optional parent directory path is put in
 * front, followed by the platform separator.
 */
package com.torrotix.command.path.var;

import com.torrotix.command.path.Path;
import com.torrotix.devilfish.services.var.VarService;

import java.io.File;

public class WorkDirImplVar extends Path {

    private static final long serialVersionUID = -1831948182045084989L;
    
    
    private final Path parentPath;

    private final String rawPath;
    
    public WorkDirImplVar(String rawPath, boolean isDir) {
        // Without a parent, the string is just the resolved raw path.
        this(null, rawPath, isDir);
    }
    
    public WorkDirImplVar(Path parentPath, String rawChildPath, boolean isDir) {
        super(isDir);
        
        // Only a non-null parent has to be a directory; a null parent means no prefix.
        if (parentPath != null && !parentPath.isDir()) {
            throw new IllegalArgumentException("Parent Path must denote a directory");
        }

        this.parentPath = parentPath;
        this.rawPath = rawChildPath;
    }
    
    @Override
    public String getPathStr() {
        StringBuffer result = new StringBuffer();
        
        if (parentPath != null) {
            result.append(parentPath.getPathStr());
            result.append(File.separator);
        }

        VarService varService = VarService.getInstance();
        result.append(varService.resolve(rawPath));

        return result.toString();
    }
}
