/*
 * Keeps script text in memory and hands it back unchanged, with no loading or caching step.
 * Nothing here throws, so the ScriptException declaration only matches the interface.
 */
package com.torrotix.scripting;

public class ScriptSourceImplString
implements ScriptSource {

    //**********************************************************************************************
    // CONSTANTS
    //**********************************************************************************************

    private static final long serialVersionUID = -3975920000627268748L;

    //**********************************************************************************************
    // INSTANCE DATA
    //**********************************************************************************************
    
    private String script;
    
    //**********************************************************************************************
    // CONSTRUCTOR
    //**********************************************************************************************

    public ScriptSourceImplString() {
        // With no text set, getScriptContent returns null.
        this.script = null;
    }

    public ScriptSourceImplString(String script) {
        this.script = script;
    }

    //**********************************************************************************************
    // ACCESSOR METHODS
    //**********************************************************************************************

    /**
     * @see com.torrotix.scripting.ScriptSource#getScriptContent()
     */
    public String getScriptContent()
    throws ScriptException {
        return this.script;
    }

    /**
     * The new text is returned by the next getScriptContent call, since it is held nowhere else.
     */
    public void setScriptContent(String script) {
        this.script = script;
    }
}
