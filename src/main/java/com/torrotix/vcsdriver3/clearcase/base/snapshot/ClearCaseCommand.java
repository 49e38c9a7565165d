/*
 * Defines the shared base for the ClearCase snapshot-view commands, each of which runs one
 * beanshell script through ScriptedShellCommand. For each of ten command names it builds a script
 * path, a ScriptSource for that path and a public ScriptMetaData bundle. A concrete subclass picks
 * one bundle and passes it up through the constructor, so the metadata fixes which script that
 * subclass runs. On top of that, the base class holds two settings common to every command: a
 * command path kept as an unresolved VString, and an optional working directory.
 */
package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public abstract class ClearCaseCommand
    extends ScriptedShellCommand {

    private static final long serialVersionUID = 4072371573218290002L;

    /**
     * Directory and extension that are joined with each command name to form the script paths
     * below.
     */
    private static final String SCRIPT_DIR = "scripts/clearcase/base/snapshot";
    private static final String SCRIPT_EXT = "bsh";

    /**
     * The same script type string goes into all ten metadata bundles, so every script here is
     * treated as beanshell.
     */
    private static final String SCRIPT_TYPE = "beanshell";

    /**
     * Each command name serves twice: as the metadata name and as the base name of its script
     * file. Renaming a constant therefore also changes which script file is expected.
     */
    private static final String CHECK_EXISTING_VIEW_COMMAND = "check-existing-view";
    private static final String CREATE_VIEW_COMMAND = "create-view";
    private static final String SET_CONFIG_SPEC_COMMAND = "set-config-spec";
    private static final String UPDATE_VIEW_COMMAND = "update-view";
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    private static final String GET_USERS_COMMAND = "get-users";
    private static final String LABEL_VERSION_COMMAND = "label-version";
    private static final String CLEANUP_COMMAND = "cleanup";
    private static final String DEL_VIEW_DIR_COMMAND = "del-view-dir";
    private static final String REMOVE_VIEW_COMMAND = "remove-view";
    
    /**
     * Built as SCRIPT_DIR + "/" + name + "." + SCRIPT_EXT; for example, CREATE_VIEW_COMMAND gives
     * "scripts/clearcase/base/snapshot/create-view.bsh".
     */
    private static final String CHECK_EXISTING_VIEW_SCRIPT = (SCRIPT_DIR + "/" + CHECK_EXISTING_VIEW_COMMAND + "." + SCRIPT_EXT);
    private static final String CREATE_VIEW_SCRIPT = (SCRIPT_DIR + "/" + CREATE_VIEW_COMMAND + "." + SCRIPT_EXT);
    private static final String SET_CONFIG_SPEC_SCRIPT = (SCRIPT_DIR + "/" + SET_CONFIG_SPEC_COMMAND + "." + SCRIPT_EXT);
    private static final String UPDATE_VIEW_SCRIPT = (SCRIPT_DIR + "/" + UPDATE_VIEW_COMMAND + "." + SCRIPT_EXT);
    private static final String GET_CHANGELOG_SCRIPT = (SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT);
    private static final String GET_USERS_SCRIPT = (SCRIPT_DIR + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT);
    private static final String LABEL_VERSION_SCRIPT = (SCRIPT_DIR + "/" + LABEL_VERSION_COMMAND + "." + SCRIPT_EXT);
    private static final String CLEANUP_SCRIPT = (SCRIPT_DIR + "/" + CLEANUP_COMMAND + "." + SCRIPT_EXT);
    private static final String DEL_VIEW_DIR_SCRIPT = (SCRIPT_DIR + "/" + DEL_VIEW_DIR_COMMAND + "." + SCRIPT_EXT);
    private static final String REMOVE_VIEW_SCRIPT = (SCRIPT_DIR + "/" + REMOVE_VIEW_COMMAND + "." + SCRIPT_EXT);
    
    /**
     * One ScriptSource per script, created once when the class is initialized and shared by all
     * instances. These must stay declared above the metadata fields that use them, because static
     * fields are initialized in textual order and would otherwise still be null when read.
     */
    private static final ScriptSource CHECK_EXISTING_VIEW_SOURCE = new ScriptSourceImplClassLoader(CHECK_EXISTING_VIEW_SCRIPT);
    private static final ScriptSource CREATE_VIEW_SOURCE = new ScriptSourceImplClassLoader(CREATE_VIEW_SCRIPT);
    private static final ScriptSource SET_CONFIG_SPEC_SOURCE = new ScriptSourceImplClassLoader(SET_CONFIG_SPEC_SCRIPT);
    private static final ScriptSource UPDATE_VIEW_SOURCE = new ScriptSourceImplClassLoader(UPDATE_VIEW_SCRIPT);
    private static final ScriptSource GET_CHANGELOG_SOURCE = new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    private static final ScriptSource GET_USERS_SOURCE = new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    private static final ScriptSource LABEL_VERSION_SOURCE = new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);
    private static final ScriptSource CLEANUP_SOURCE = new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);
    private static final ScriptSource DEL_VIEW_DIR_SOURCE = new ScriptSourceImplClassLoader(DEL_VIEW_DIR_SCRIPT);
    private static final ScriptSource REMOVE_VIEW_SOURCE = new ScriptSourceImplClassLoader(REMOVE_VIEW_SCRIPT);
    
    /**
     * Public so that each subclass constructor can choose its script. The arguments are the
     * command name, the script path, the script type and the matching source, all taken from the
     * constants above.
     */
    public static final ScriptMetaData CHECK_EXISTING_VIEW_META_DATA = new ScriptMetaData(CHECK_EXISTING_VIEW_COMMAND,
        CHECK_EXISTING_VIEW_SCRIPT, SCRIPT_TYPE, CHECK_EXISTING_VIEW_SOURCE);
    public static final ScriptMetaData CREATE_VIEW_META_DATA = new ScriptMetaData(CREATE_VIEW_COMMAND,
        CREATE_VIEW_SCRIPT, SCRIPT_TYPE, CREATE_VIEW_SOURCE);
    public static final ScriptMetaData SET_CONFIG_SPEC_META_DATA = new ScriptMetaData(SET_CONFIG_SPEC_COMMAND,
        SET_CONFIG_SPEC_SCRIPT, SCRIPT_TYPE, SET_CONFIG_SPEC_SOURCE);
    public static final ScriptMetaData UPDATE_VIEW_META_DATA = new ScriptMetaData(UPDATE_VIEW_COMMAND,
        UPDATE_VIEW_SCRIPT, SCRIPT_TYPE, UPDATE_VIEW_SOURCE);
    public static final ScriptMetaData GET_CHANGELOG_META_DATA = new ScriptMetaData(GET_CHANGELOG_COMMAND,
        GET_CHANGELOG_SCRIPT, SCRIPT_TYPE, GET_CHANGELOG_SOURCE);
    public static final ScriptMetaData GET_USERS_META_DATA = new ScriptMetaData(GET_USERS_COMMAND,
        GET_USERS_SCRIPT, SCRIPT_TYPE, GET_USERS_SOURCE);
    public static final ScriptMetaData LABEL_VERSION_META_DATA = new ScriptMetaData(LABEL_VERSION_COMMAND,
        LABEL_VERSION_SCRIPT, SCRIPT_TYPE, LABEL_VERSION_SOURCE);
    public static final ScriptMetaData CLEANUP_META_DATA = new ScriptMetaData(CLEANUP_COMMAND,
        CLEANUP_SCRIPT, SCRIPT_TYPE, CLEANUP_SOURCE);
    public static final ScriptMetaData DEL_VIEW_DIR_META_DATA = new ScriptMetaData(DEL_VIEW_DIR_COMMAND,
        DEL_VIEW_DIR_SCRIPT, SCRIPT_TYPE, DEL_VIEW_DIR_SOURCE);
    public static final ScriptMetaData REMOVE_VIEW_META_DATA = new ScriptMetaData(REMOVE_VIEW_COMMAND,
        REMOVE_VIEW_SCRIPT, SCRIPT_TYPE, REMOVE_VIEW_SOURCE);
    
    /**
     * Kept unresolved; callers that need the final string use getResolvedCommandPath.
     */
    private VString commandPath;

    /**
     * Null until setWorkDir is called; no default directory is filled in.
     */
    private Path workDir = null; 

    /**
     * Passes the secure values and the chosen metadata to ScriptedShellCommand unchanged; each
     * subclass supplies a fixed metadata constant here.
     */
    public ClearCaseCommand(
        Set<String> secureValues,
        ScriptMetaData scriptMetaData) {
        
        super(secureValues, scriptMetaData);
    }

    /**
     * @return the commandPath
     */
    public VString getCommandPath() {
        return commandPath;
    }
    
    /**
     * @return the commandPath after resolving
     */
    public String getResolvedCommandPath() {
        // Yields null when no command path has been set instead of failing. Otherwise it calls
        // getResolvedStr on every call; the result is not cached.
        String resolved = null;
        if (commandPath != null) {
            resolved = commandPath.getResolvedStr();
        }
        
        return resolved;
    }

    /**
     * @param commandPath the commandPath to set
     */
    public void setCommandPath(
        VString commandPath) {
        
        this.commandPath = commandPath;
    }

    public Path getWorkDir() {
        return workDir;
    }

    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }
}
