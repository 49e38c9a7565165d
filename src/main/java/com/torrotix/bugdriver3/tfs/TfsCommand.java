/*
 * Builds the script descriptors for the TFS commands and passes one of them to the scripted
 * command base through the constructor. Each script path is built as directory, slash, command
 * name, dot, extension, so the add-comment entry resolves to scripts/tfs/add-comment.groovy. Each
 * path is wrapped in a class-loader script source. Subclasses choose which of the four protected
 * metadata constants to pass, and because the constants are static every instance of a subclass
 * shares one descriptor.
 */
package com.torrotix.bugdriver3.tfs;

import com.torrotix.bugdriver3.ScriptedBugServerCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public abstract class TfsCommand extends ScriptedBugServerCommand {

    private static final long serialVersionUID = 7382762276516410014L;
    
    /**
     * Prefix shared by all four script paths, so changing it moves every TFS script at once.
     */
    private static final String SCRIPT_DIR = "scripts/tfs";
    
    /**
     * The extension and the script type are separate values even though both read groovy: the
     * extension builds the file name, and the type goes into the metadata.
     */
    private static final String SCRIPT_EXT = "groovy";
    private static final String SCRIPT_TYPE = "groovy";
    
    private static final String ADD_COMMENT_COMMAND = "add-comment";
    private static final String DEFECT_REPORT_COMMAND = "defect-report";
    private static final String CREATE_DEFECT_COMMAND = "create-defect";
    private static final String RESOLVE_DEFECT_COMMAND = "resolve-defect";

    private static final String ADD_COMMENT_SCRIPT = 
            SCRIPT_DIR + "/" + ADD_COMMENT_COMMAND + "." + SCRIPT_EXT;
    private static final String DEFECT_REPORT_SCRIPT = 
            SCRIPT_DIR + "/" + DEFECT_REPORT_COMMAND + "." + SCRIPT_EXT;
    private static final String CREATE_DEFECT_SCRIPT = 
            SCRIPT_DIR + "/" + CREATE_DEFECT_COMMAND + "." + SCRIPT_EXT;
    private static final String RESOLVE_DEFECT_SCRIPT = 
            SCRIPT_DIR + "/" + RESOLVE_DEFECT_COMMAND + "." + SCRIPT_EXT;
    
    private static final ScriptSource ADD_COMMENT_SOURCE = 
            new ScriptSourceImplClassLoader(ADD_COMMENT_SCRIPT);
    private static final ScriptSource DEFECT_REPORT_SOURCE = 
            new ScriptSourceImplClassLoader(DEFECT_REPORT_SCRIPT);
    private static final ScriptSource CREATE_DEFECT_SOURCE = 
            new ScriptSourceImplClassLoader(CREATE_DEFECT_SCRIPT);
    private static final ScriptSource RESOLVE_DEFECT_SOURCE = 
            new ScriptSourceImplClassLoader(RESOLVE_DEFECT_SCRIPT);
    
    /**
     * Each metadata ties a command name to its script path, type and source.
     */
    protected static final ScriptMetaData ADD_COMMENT_META_DATA =
            new ScriptMetaData(ADD_COMMENT_COMMAND, ADD_COMMENT_SCRIPT,
                    SCRIPT_TYPE, ADD_COMMENT_SOURCE);
    protected static final ScriptMetaData DEFECT_REPORT_META_DATA =
            new ScriptMetaData(DEFECT_REPORT_COMMAND, DEFECT_REPORT_SCRIPT,
                    SCRIPT_TYPE, DEFECT_REPORT_SOURCE);
    protected static final ScriptMetaData CREATE_DEFECT_META_DATA =
            new ScriptMetaData(CREATE_DEFECT_COMMAND, CREATE_DEFECT_SCRIPT,
                    SCRIPT_TYPE, CREATE_DEFECT_SOURCE);
    protected static final ScriptMetaData RESOLVE_DEFECT_META_DATA =
            new ScriptMetaData(RESOLVE_DEFECT_COMMAND, RESOLVE_DEFECT_SCRIPT,
                    SCRIPT_TYPE, RESOLVE_DEFECT_SOURCE);

    public TfsCommand(Set<String> secureValues,
            ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }
}
