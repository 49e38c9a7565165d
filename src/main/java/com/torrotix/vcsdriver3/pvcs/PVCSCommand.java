/*
 * Base class for PVCS commands run as BeanShell scripts. Each subclass passes one of the
 * ScriptMetaData constants to the constructor, and that constant picks the script it runs. The
 * constants are built in a chain: directory, command name and extension form a resource path, the
 * path gives a ScriptSource, and these together make the metadata. Instances also hold connection
 * and location settings; the project name, database path and command path are stored raw and
 * resolved only when read.
 */
package com.torrotix.vcsdriver3.pvcs;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.var.VarService;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public abstract class PVCSCommand 
    extends ScriptedShellCommand {

    /** SVUID */
    private static final long serialVersionUID = 1037205167841270552L;

    /**
     * Each *_SCRIPT constant follows the pattern SCRIPT_DIR/name.SCRIPT_EXT; for example, the
     * cleanup command gives the resource path "scripts/pvcs/cleanup.bsh".
     */
    private static final String SCRIPT_DIR = "scripts/pvcs";
    private static final String SCRIPT_EXT = "bsh";
    private static final String SCRIPT_TYPE = "beanshell";
    private static final String CLEANUP_COMMAND = "cleanup";
    private static final String POPULATE_WORKSPACE_COMMAND = "populate-workspace";
    private static final String POPULATE_WORKSPACE_WITH_REVISIONS_COMMAND = "populate-workspace-with-revisions";
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    private static final String GET_USERS_COMMAND = "get-users";
    private static final String LABEL_VERSION_COMMAND = "label-version";
    
    private static final String CLEANUP_SCRIPT = SCRIPT_DIR + "/" + CLEANUP_COMMAND + "." + SCRIPT_EXT;
    private static final String POPULATE_WORKSPACE_SCRIPT = SCRIPT_DIR + "/" + POPULATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
    private static final String POPULATE_WORKSPACE_WITH_REVISIONS_SCRIPT = SCRIPT_DIR + "/" + POPULATE_WORKSPACE_WITH_REVISIONS_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_CHANGELOG_SCRIPT = SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_USERS_SCRIPT = SCRIPT_DIR + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT;
    private static final String LABEL_VERSION_SCRIPT = SCRIPT_DIR + "/" + LABEL_VERSION_COMMAND + "." + SCRIPT_EXT;
    
    /**
     * Each source is built once, when the class loads, from its resource path, and is shared by
     * every command instance that uses the matching metadata.
     */
    private static final ScriptSource CLEANUP_SOURCE = new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);
    private static final ScriptSource POPULATE_WORKSPACE_SOURCE = new ScriptSourceImplClassLoader(POPULATE_WORKSPACE_SCRIPT);
    private static final ScriptSource POPULATE_WORKSPACE_WITH_REVISIONS_SOURCE = new ScriptSourceImplClassLoader(POPULATE_WORKSPACE_WITH_REVISIONS_SCRIPT);
    private static final ScriptSource GET_CHANGELOG_SOURCE = new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    private static final ScriptSource GET_USERS_SOURCE = new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    private static final ScriptSource LABEL_VERSION_SOURCE = new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);
    
    /**
     * The metadata constants read the *_SOURCE fields, so those fields must stay declared above
     * them, because Java rejects a forward reference by simple name in a static initializer. Each
     * constant pairs a command name with its script path, the "beanshell" type and its source.
     */
    protected static final ScriptMetaData CLEANUP_META_DATA = 
        new ScriptMetaData(CLEANUP_COMMAND, CLEANUP_SCRIPT, SCRIPT_TYPE, CLEANUP_SOURCE);
    protected static final ScriptMetaData POPULATE_WORKSPACE_META_DATA = 
        new ScriptMetaData(POPULATE_WORKSPACE_COMMAND, POPULATE_WORKSPACE_SCRIPT, SCRIPT_TYPE, POPULATE_WORKSPACE_SOURCE);
    protected static final ScriptMetaData POPULATE_WORKSPACE_WITH_REVISIONS_META_DATA = 
        new ScriptMetaData(POPULATE_WORKSPACE_WITH_REVISIONS_COMMAND, POPULATE_WORKSPACE_WITH_REVISIONS_SCRIPT, SCRIPT_TYPE, POPULATE_WORKSPACE_WITH_REVISIONS_SOURCE);
    protected static final ScriptMetaData GET_CHANGELOG_META_DATA = 
        new ScriptMetaData(GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT, SCRIPT_TYPE, GET_CHANGELOG_SOURCE);
    protected static final ScriptMetaData GET_USERS_META_DATA = 
        new ScriptMetaData(GET_USERS_COMMAND, GET_USERS_SCRIPT, SCRIPT_TYPE, GET_USERS_SOURCE);
    protected static final ScriptMetaData LABEL_VERSION_META_DATA = 
        new ScriptMetaData(LABEL_VERSION_COMMAND, LABEL_VERSION_SCRIPT, SCRIPT_TYPE, LABEL_VERSION_SOURCE);
    
    public static final String VERSIONED_FILE_LIST_FILE_NAME = "file.temp";
    public static final String POPULATE_WORKSPACE_WITH_REVISIONS_SCRIPT_FILE_NAME = "populate-workspace-with-revisions.temp";

    private String username;
    
    private String password;
    
    /**
     * Held as a VString rather than text; getResolvedCommandPath gives the resolved string.
     */
    private VString commandPath;
    
    private String projectName;
    
    private String databasePath;
    
    /** The work directory */
    private Path workDir = null;
    
    /**
     * Passes the subclass's metadata and secure values straight to ScriptedShellCommand; no fields
     * are set here, so all settings start null.
     */
    public PVCSCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }
    
    public VString getCommandPath() {
        return commandPath;
    }
    
    /**
     * Returns null when no command path is set; otherwise it calls getResolvedStr() on the
     * VString, and does so again on every invocation because nothing is cached.
     */
    public String getResolvedCommandPath() {
        String resolved = null;
        if (commandPath != null) {
            resolved = commandPath.getResolvedStr();
        }
        return resolved;
    }
    
    public void setCommandPath(VString commandPath) {
        this.commandPath = commandPath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }
    
    public Path getWorkDir() {
        return workDir;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Passes the stored name through VarService.resolve on every call, so the raw value given to
     * setProjectName is resolved each time it is read; a null name returns null without touching
     * VarService.
     */
    public String getProjectName() {
        String result = null;
        if (projectName != null) {
            result = VarService.getInstance().resolve(projectName);
        }
        return result;
    }

    /**
     * Stores the raw text; resolution happens only in getProjectName.
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Works like getProjectName: null stays null, and otherwise the stored path is resolved
     * through VarService on every read.
     */
    public String getDatabasePath() {
        String result = null;
        if (databasePath != null) {
            result = VarService.getInstance().resolve(databasePath);
        }
        return result;
    }

    public void setDatabasePath(String databasePath) {
        this.databasePath = databasePath;
    }
 
}
