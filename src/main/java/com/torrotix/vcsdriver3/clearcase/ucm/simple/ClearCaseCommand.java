/*
 * Base for commands that each run a BeanShell script stored under scripts/clearcase/ucm/simple.
 * For each of four operations it builds a resource path from that directory, the operation name
 * and the "bsh" extension, and wraps the path in a ScriptSourceImplClassLoader. It then bundles
 * the name, path, "beanshell" type and source into a ScriptMetaData. A subclass passes one of
 * these to the constructor, which hands it, along with the secure values, to ScriptedShellCommand.
 * commandPath and workingDirectory are plain properties with no checks.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.simple;

import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.io.File;
import java.util.Set;

public abstract class ClearCaseCommand 
extends ScriptedShellCommand {
    private static final long serialVersionUID = 9142236936625607301L;

    private static final String SCRIPT_DIR = "scripts/clearcase/ucm/simple";
    private static final String SCRIPT_EXT = "bsh";
    private static final String SCRIPT_TYPE = "beanshell";

    private static final String POPULATE_WORKSPACE_COMMAND = "populate-workspace";
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    private static final String GET_USERS_COMMAND = "get-users";
    private static final String LABEL_VERSION_COMMAND = "label-version";

    /**
     * E.g. "scripts/clearcase/ucm/simple/populate-workspace.bsh".
     */
    private static final String POPULATE_WORKSPACE_SCRIPT = SCRIPT_DIR + '/' + POPULATE_WORKSPACE_COMMAND + '.' + SCRIPT_EXT;
    private static final String GET_CHANGELOG_SCRIPT = SCRIPT_DIR + '/' + GET_CHANGELOG_COMMAND + '.' + SCRIPT_EXT;
    private static final String GET_USERS_SCRIPT = SCRIPT_DIR+ '/' + GET_USERS_COMMAND + '.' + SCRIPT_EXT;
    private static final String LABEL_VERSION_SCRIPT = SCRIPT_DIR+ '/' + LABEL_VERSION_COMMAND + '.' + SCRIPT_EXT;

    /**
     * Static fields initialise in declaration order, so these sources must stay above the metadata
     * constants that use them, or the metadata would receive null.
     */
    private static final ScriptSource POPULATE_WORKSPACE_SOURCE = new ScriptSourceImplClassLoader(POPULATE_WORKSPACE_SCRIPT);
    private static final ScriptSource GET_CHANGELOG_SOURCE = new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    private static final ScriptSource GET_USERS_SOURCE = new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    private static final ScriptSource LABEL_VERSION_SOURCE = new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);

    
    /**
     * Protected so that each subclass can pick its script, e.g. ClearCaseGetChangelogCommand
     * passes GET_CHANGELOG_META_DATA.
     */
    protected static final ScriptMetaData POPULATE_WORKSPACE_META_DATA = new ScriptMetaData(
            POPULATE_WORKSPACE_COMMAND, POPULATE_WORKSPACE_SCRIPT, SCRIPT_TYPE, POPULATE_WORKSPACE_SOURCE);
    protected static final ScriptMetaData GET_CHANGELOG_META_DATA = new ScriptMetaData(
            GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT, SCRIPT_TYPE, GET_CHANGELOG_SOURCE);
    protected static final ScriptMetaData GET_USERS_META_DATA = new ScriptMetaData(
            GET_USERS_COMMAND, GET_USERS_SCRIPT, SCRIPT_TYPE, GET_USERS_SOURCE);
    protected static final ScriptMetaData LABEL_VERSION_META_DATA = new ScriptMetaData(
            LABEL_VERSION_COMMAND, LABEL_VERSION_SCRIPT, SCRIPT_TYPE, LABEL_VERSION_SOURCE);
    
    private String commandPath;
    private File workingDirectory;

    /**
     * Both arguments go unchanged to ScriptedShellCommand.
     */
    public ClearCaseCommand(Set<String> secureValues,
                            ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }

    /**
     * @return the commandPath
     */
    public String getCommandPath() {
        return commandPath;
    }
    
    /**
     * @param commandPath the commandPath to set
     */
    public void setCommandPath(String commandPath) {
        this.commandPath = commandPath;
    }

    /**
     * @return the workingDirectory
     */
    public File getWorkingDirectory() {
        return workingDirectory;
    }

    /**
     * @param workingDirectory the workingDirectory to set
     */
    public void setWorkingDirectory(File workingDirectory) {
        this.workingDirectory = workingDirectory;
    }
}
