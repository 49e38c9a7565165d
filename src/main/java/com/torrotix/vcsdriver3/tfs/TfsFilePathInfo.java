package com.torrotix.vcsdriver3.tfs;

/**
 * This class is just a holder for Tfs File Path in TfsChangelogXmlFormatter class
 */
class TfsFilePathInfo {
 
    private String changeType;
    private String path;
    
    /**
     * Both fields are set only here and there are no setters, so an instance never changes after
     * construction.
     */
    TfsFilePathInfo(String changeType, String path) {
        this.changeType = changeType;
        this.path = path;
    }

    /**
     * 
     * @return The Change type
     */
    String getChangeType() {
        return changeType;
    }

    /**
     * 
     * @return the File Path
     */
    String getPath() {
        return path;
    }
}
