/*
 * Supplies script text read from a file named either by a path string or by a File, converting
 * between the two on demand. The first getScriptContent call reads the whole file and caches it in
 * content, and later calls return that cache without touching the disk. Serialization first forces
 * that load so the text travels with the object, while the File itself is not written.
 */
package com.torrotix.scripting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;

public class ScriptSourceImplFile
implements ScriptSource {

    //**********************************************************************************************
    // CONSTANTS
    //**********************************************************************************************

    private static final long serialVersionUID = 198848292569018105L;

    //**********************************************************************************************
    // INSTANCE DATA
    //**********************************************************************************************
    
    private String path;
    /**
     * Null until the first successful load, and never reread afterwards, so later edits to the
     * file are not seen.
     */
    private String content;
    /**
     * Transient, so it is null after deserialization and getScriptFile then falls back to path.
     */
    private transient File scriptFile;
    
    //**********************************************************************************************
    // CONSTRUCTOR
    //**********************************************************************************************

    public ScriptSourceImplFile(String path) {
        // The File is built later, on each getScriptFile call, from this path.
        this.path = path;
        this.content = null;
        this.scriptFile = null;
    }
    
    /**
     * path stays null; getScriptPath derives it from the file's absolute path instead.
     */
    public ScriptSourceImplFile(File scriptFile) {
        this.path = null;
        this.content = null;
        this.scriptFile = scriptFile;
    }

    //**********************************************************************************************
    // ACCESSOR METHODS
    //**********************************************************************************************

    public String getScriptPath() {
        // A stored path is returned as given, even if relative; only the File form is made
        // absolute, and with neither set the result is null.
        String result = this.path;
        if (result == null && this.scriptFile != null) {
            result = this.scriptFile.getAbsolutePath();
        }
        return result;
    }
    
    public File getScriptFile() {
        File result = this.scriptFile;
        // A new File is created on each call and is not stored back into scriptFile.
        if (this.scriptFile == null && this.path != null) {
            result = new File(this.path);
        }
        return result;
    }
    
    public String getScriptContent()
    throws ScriptException {
        // An empty file caches "", not null, so it is not reread.
        if (this.content == null) {
            try {
                this.loadScriptContent();
            }
            catch (IOException e) {
                // A missing file does not reach here: loadScriptContent turns it into an unchecked
                // IllegalArgumentException that escapes this catch.
                throw new ScriptException(e);
            }
        }
        return this.content;
    }
    
    protected void loadScriptContent()
    throws IOException {
        StringBuffer result = new StringBuffer();
        Reader in = null;
        
        File file = this.getScriptFile();
        
        try {
            char[] buf = new char[256];
            in = new FileReader(file);
            
            int read = 0;
            // read returns -1 at end of input; a 300-char file, for example, is read as 256 chars,
            // then 44, then stops.
            while ((read = in.read(buf)) > 0) {
                result.append(buf, 0, read);
            }
        }
        catch (FileNotFoundException e) {
            throw new IllegalArgumentException("script file not found [" + file + "]");
        }
        finally {
            // in is null when opening the file failed; a close error is swallowed so that it
            // cannot replace the text already read or an earlier exception.
            if (in != null) {
                try { in.close(); }
                catch (IOException e) { }
            }
        }
        
        // Assigned only after a full read, so a failed load leaves content null and the next call
        // tries again.
        this.content = result.toString();
    }

    //**********************************************************************************************
    // UTILITY METHODS
    //**********************************************************************************************

    // Loads the content first so that it is serialized in place of the transient file.
    private void writeObject(ObjectOutputStream out)
    throws IOException {
        if (this.content == null) {
            this.loadScriptContent();
        }
        out.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        // Restores path and content only; an object built from a File therefore comes back with
        // null path and file but still serves its cached text.
        in.defaultReadObject();
    }

}
