/*
 * Bundles a script's name, path, language name and ScriptSource into one serializable record.
 * getScriptContent passes straight through to the source on every call, so the source's own type
 * decides whether text comes from memory or from a file. The stored path is kept apart from the
 * source: setting one never changes the other.
 */
package com.torrotix.scripting;

import java.io.Serializable;

public class ScriptMetaData
implements Serializable {
    //**********************************************************************************************
    // CONSTANTS
    //**********************************************************************************************
    
    private static final long serialVersionUID = 6038643876416837181L;

    //**********************************************************************************************
    // INSTANCE DATA
    //**********************************************************************************************

    private String name;
    private String scriptPath;
    private String languageName;
    /**
     * Supplies the text for getScriptContent; must be serializable too, which ScriptSource
     * guarantees by extending Serializable.
     */
    private ScriptSource source;
    
    //**********************************************************************************************
    // CONSTRUCTOR
    //**********************************************************************************************
    public ScriptMetaData() {
        // All four fields start null, so a source has to be set through setSource before
        // getScriptContent can be called.
        name = null;
        scriptPath = null;
        languageName = null;
        source = null;
    }
    
    /**
     * Values are stored as given with no checks; path goes to scriptPath and language to
     * languageName.
     */
    public ScriptMetaData(String name, String path, String language, ScriptSource source) {
        this.name = name;
        this.scriptPath = path;
        this.languageName = language;
        this.source = source;
    }
    
    //**********************************************************************************************
    // ACCESSOR METHODS
    //**********************************************************************************************

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getScriptPath() {
        return this.scriptPath;
    }

    /**
     * Changes only this record; a file-based source keeps reading from its own path.
     */
    public void setScriptPath(String scriptPath) {
        this.scriptPath = scriptPath;
    }
    
    public String getLanguageName() {
        return this.languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
    
    public ScriptSource getScriptSource() {
        return this.source;
    }
    
    public void setSource(ScriptSource source) {
        this.source = source;
    }
    
    public String getScriptContent()
    throws ScriptException {
        // Requires a non-null source, otherwise this dereference throws NullPointerException; a
        // ScriptException from the source passes through unchanged.
        return this.source.getScriptContent();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        String result = this.getClass().getName() + " {";

        // String.valueOf renders null fields as "null", and the source appears through its own
        // toString.
        result += "\n  name:         " + String.valueOf(this.name);
        result += "\n  scriptPath:   " + String.valueOf(this.scriptPath);
        result += "\n  languageName: " + String.valueOf(this.languageName);
        result += "\n  scriptSource: " + String.valueOf(this.source);
        
        result += "\n}";
        
        return result;
    }

}
