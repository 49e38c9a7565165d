package com.torrotix.scripting;

import java.io.Serializable;

/**
 * Extends Serializable so that a ScriptMetaData holding any source can itself be serialized.
 */
public interface ScriptSource
extends Serializable {
    
    /**
     * @return the {@link String} content of the script.
     * @throws ScriptException on data access error.
     */
    public String getScriptContent()
    throws ScriptException;
    
}
