/*
 * Holds a fixed path string and returns it unchanged; the one-argument constructor leaves the
 * directory flag false.
 */
package com.torrotix.command.path;

public class SimplePath extends Path {

    private static final long serialVersionUID = 4718186617888487853L;

    private String path;
    
    public SimplePath(String path) {
        this.path = path;
    }
    
    public SimplePath(String path, boolean isDir) {
        super(isDir);
        this.path = path;
    }
    
    public String getPathStr() {
        return path;
    }
}
