/*
 * Shared base for script-driven commands. Each subclass passes one of four prebuilt script
 * descriptors to the constructor, and the scripted base then runs the named beanshell script,
 * which is loaded through the class loader. Every script path is built as directory, slash,
 * command name, dot, extension. Adding a command therefore means adding a name, a path, a source
 * and a descriptor, in that order. The database, schema and command-path settings that the scripts
 * use are held here for all subclasses.
 */
package com.torrotix.bugdriver3.clearquest;

import com.torrotix.bugdriver3.ScriptedBugServerCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public class ClearQuestCommand extends ScriptedBugServerCommand {

    private static final long serialVersionUID = -1715086407370008167L;

    private static final String SCRIPT_DIR = "scripts/clearquest";
    private static final String SCRIPT_EXT = "bsh";
    private static final String SCRIPT_TYPE = "beanshell";

    // commands
    private static final String ADD_COMMENT_COMMAND = "add-comment";
    private static final String DEFECT_DETAILS_COMMAND = "defect-details";
    private static final String LOG_DEFECT_COMMAND = "log-defect";
    private static final String RESOLVE_DEFECT_COMMAND = "resolve-defect";
    
    // scripts
    private static final String ADD_COMMENT_SCRIPT = SCRIPT_DIR + "/" + ADD_COMMENT_COMMAND + "." + SCRIPT_EXT;
    /**
     * For example, the defect-details name yields scripts/clearquest/defect-details.bsh, and both
     * the class-loader source and the descriptor use that same path.
     */
    private static final String DEFECT_DETAILS_SCRIPT = SCRIPT_DIR + "/" + DEFECT_DETAILS_COMMAND + "." + SCRIPT_EXT;
    private static final String LOG_DEFECT_SCRIPT = SCRIPT_DIR + "/" + LOG_DEFECT_COMMAND + "." + SCRIPT_EXT;
    private static final String RESOLVE_DEFECT_SCRIPT = SCRIPT_DIR + "/" + RESOLVE_DEFECT_COMMAND + "." + SCRIPT_EXT;

    // sources
    private static final ScriptSource ADD_COMMENT_SOURCE 
        = new ScriptSourceImplClassLoader(ADD_COMMENT_SCRIPT);
    /**
     * Sources are static, so every command object of every subclass shares the one source per
     * script.
     */
    private static final ScriptSource DEFECT_DETAILS_SOURCE
        = new ScriptSourceImplClassLoader(DEFECT_DETAILS_SCRIPT);
    private static final ScriptSource LOG_DEFECT_SOURCE
        = new ScriptSourceImplClassLoader(LOG_DEFECT_SCRIPT);
    private static final ScriptSource RESOLVE_DEFECT_SOURCE
        = new ScriptSourceImplClassLoader(RESOLVE_DEFECT_SCRIPT);

    // configurations
    protected static final ScriptMetaData ADD_COMMENT_META_DATA 
        = new ScriptMetaData(ADD_COMMENT_COMMAND, ADD_COMMENT_SCRIPT, SCRIPT_TYPE, ADD_COMMENT_SOURCE);
    /**
     * The descriptors are protected so a subclass can pick its own in the constructor call. Each
     * one pairs the command name with its path, the beanshell type and its source.
     */
    protected static final ScriptMetaData DEFECT_DETAILS_META_DATA 
        = new ScriptMetaData(DEFECT_DETAILS_COMMAND, DEFECT_DETAILS_SCRIPT, SCRIPT_TYPE, DEFECT_DETAILS_SOURCE);
    protected static final ScriptMetaData LOG_DEFECT_META_DATA 
        = new ScriptMetaData(LOG_DEFECT_COMMAND, LOG_DEFECT_SCRIPT, SCRIPT_TYPE, LOG_DEFECT_SOURCE);
    protected static final ScriptMetaData RESOLVE_DEFECT_META_DATA 
        = new ScriptMetaData(RESOLVE_DEFECT_COMMAND, RESOLVE_DEFECT_SCRIPT, SCRIPT_TYPE, RESOLVE_DEFECT_SOURCE);


    private String database;
    private String schema;
    /**
     * Stored as a VString rather than a plain string, so the path is resolved only when
     * getResolvedCommandPath is called.
     */
    private VString commandPath;

    
    public ClearQuestCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }
    
    public String getDatabase() {
        return database;
    }
    
    public void setDatabase(String database) {
        this.database = database;
    }
    
    public String getSchema() {
        return schema;
    }
    
    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * Returns null when no command path has been set; otherwise it returns the VString's resolved
     * text. Callers must handle a null result.
     */
    public String getResolvedCommandPath() {
        String resolved = null;
        if (commandPath != null) {
            resolved = commandPath.getResolvedStr();
        }
        return resolved;
        
    }
    public VString getCommandPath() {
        return commandPath;
    }

    public void setCommandPath(VString commandPath) {
        this.commandPath = commandPath;
    }
}
