/*
 * Serializable holder that pairs a file name with the revision where an issue was found and the
 * revision where it was fixed; every field is a string that may be null.
 */
package com.torrotix.bugdriver3;

import java.io.Serializable;

public class FileAssociation implements Serializable
{
    private String fileName;
    private String foundRevision;
    private String fixedRevision;

    public FileAssociation()
    {
        super();
    }
    
    /**
     * The first parameter is stored as the file name, and the revisions come in found-then-fixed
     * order, so callers must not swap them.
     */
    public FileAssociation(String moduleName, String foundRevision, String fixedRevision)
    {
        super();
        
        this.fileName = moduleName;
        this.foundRevision = foundRevision;
        this.fixedRevision = fixedRevision;
    }
    
    public String getFixedRevision()
    {
        return fixedRevision;
    }
    public void setFixedRevision(String fixedRevision)
    {
        this.fixedRevision = fixedRevision;
    }
    public String getFoundRevision()
    {
        return foundRevision;
    }
    public void setFoundRevision(String foundRevision)
    {
        this.foundRevision = foundRevision;
    }
    public String getFileName()
    {
        return fileName;
    }
    public void setFileName(String moduleName)
    {
        this.fileName = moduleName;
    }
}
