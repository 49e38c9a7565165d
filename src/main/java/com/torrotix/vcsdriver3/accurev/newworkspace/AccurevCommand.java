/*
 * Base class for the AccuRev script commands. For each of fourteen command names it derives a
 * BeanShell script path under scripts/accurev/newworkspace, a class-loader script source and a
 * ScriptMetaData. Each subclass passes one of these metadata objects to the constructor to choose
 * its script, then adds its own fields. The static tables are shared by every instance. Per
 * instance, the class holds only a working directory and a command path that can be resolved to a
 * string; running a command is left to ScriptedShellCommand.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public class AccurevCommand extends ScriptedShellCommand {
    private static final long serialVersionUID = -6110524307333691887L;
    /**
     * Every script path is built as SCRIPT_DIR, a slash, the command name, a dot and SCRIPT_EXT;
     * SCRIPT_TYPE is the same for all scripts.
     */
    private static final String SCRIPT_DIR      = "scripts/accurev/newworkspace";
    private static final String SCRIPT_EXT      = "bsh";
    private static final String SCRIPT_TYPE     = "beanshell";
    
    /**
     * Each name serves as both the metadata's command name and the base name of its script path
     * below, so changing a value here changes the file path that gets looked up.
     */
    private static final String CHANGE_STREAM_COMMAND     = "change-stream";
    /**
     * Its value is change-workspace; CHANGE_WORKSET_SCRIPT, its source and
     * CHANGE_WORKSET_META_DATA all build on this name.
     */
    private static final String CHANGE_WORKSET_COMMAND    = "change-workspace";
    private static final String CLEANUP_COMMAND           = "cleanup";
    private static final String GET_CHANGELOG_COMMAND     = "get-changelog";
    private static final String GET_USERS_COMMAND         = "get-users";
    private static final String LABEL_VERSION_COMMAND     = "label-version";
    private static final String MAKE_STREAM_COMMAND       = "make-stream";
    private static final String MAKE_WORKSPACE_COMMAND    = "make-workspace";
    private static final String POP_COMMAND               = "pop";
    private static final String REACTIVATE_WORKSPACE_COMMAND = "reactivate-workspace";
    private static final String REMOVE_WORKSPACE_COMMAND  = "remove-workspace";
    private static final String SHOW_STREAMS_COMMAND      = "show-streams";
    private static final String SHOW_WORKSPACES_COMMAND   = "show-workspaces";
    private static final String UPDATE_WORKSPACE_COMMAND  = "update-workspace";

    /**
     * For example, this evaluates to "scripts/accurev/newworkspace/change-stream.bsh".
     */
    private static final String CHANGE_STREAM_SCRIPT
            = SCRIPT_DIR + "/" + CHANGE_STREAM_COMMAND + "." + SCRIPT_EXT;
    private static final String CHANGE_WORKSET_SCRIPT 
            = SCRIPT_DIR + "/" + CHANGE_WORKSET_COMMAND + "." + SCRIPT_EXT;
    private static final String CLEANUP_SCRIPT
            = SCRIPT_DIR + "/" + CLEANUP_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_CHANGELOG_SCRIPT
            = SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_USERS_SCRIPT
            = SCRIPT_DIR + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT;
    private static final String LABEL_VERSION_SCRIPT
            = SCRIPT_DIR + "/" + LABEL_VERSION_COMMAND + "." + SCRIPT_EXT;
    private static final String MAKE_STREAM_SCRIPT
            = SCRIPT_DIR + "/" + MAKE_STREAM_COMMAND + "." + SCRIPT_EXT;
    private static final String MAKE_WORKSPACE_SCRIPT
            = SCRIPT_DIR + "/" + MAKE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
    private static final String POP_SCRIPT
            = SCRIPT_DIR + "/" + POP_COMMAND + "." + SCRIPT_EXT;
    private static final String REACTIVATE_WORKSPACE_SCRIPT
            = SCRIPT_DIR + "/" + REACTIVATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
    private static final String REMOVE_WORKSPACE_SCRIPT
            = SCRIPT_DIR + "/" + REMOVE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
    private static final String SHOW_STREAMS_SCRIPT
            = SCRIPT_DIR + "/" + SHOW_STREAMS_COMMAND + "." + SCRIPT_EXT;
    private static final String SHOW_WORKSPACES_SCRIPT
            = SCRIPT_DIR + "/" + SHOW_WORKSPACES_COMMAND + "." + SCRIPT_EXT;
    private static final String UPDATE_WORKSPACE_SCRIPT
            = SCRIPT_DIR + "/" + UPDATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;

    /**
     * One source per script, created when the class is initialised and shared by all instances;
     * each source is built from the same path that its metadata records.
     */
    private static final ScriptSource CHANGE_STREAM_SOURCE
            = new ScriptSourceImplClassLoader(CHANGE_STREAM_SCRIPT);
    private static final ScriptSource CHANGE_WORKSET_SOURCE
            = new ScriptSourceImplClassLoader(CHANGE_WORKSET_SCRIPT);
    private static final ScriptSource CLEANUP_SOURCE
            = new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);
    private static final ScriptSource GET_CHANGELOG_SOURCE
            = new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    private static final ScriptSource GET_USERS_SOURCE
            = new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    private static final ScriptSource LABEL_VERSION_SOURCE
            = new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);
    private static final ScriptSource MAKE_STREAM_SOURCE
            = new ScriptSourceImplClassLoader(MAKE_STREAM_SCRIPT);
    private static final ScriptSource MAKE_WORKSPACE_SOURCE
            = new ScriptSourceImplClassLoader(MAKE_WORKSPACE_SCRIPT);
    private static final ScriptSource POP_SOURCE
            = new ScriptSourceImplClassLoader(POP_SCRIPT);
    private static final ScriptSource REACTIVATE_WORKSPACE_SOURCE
            = new ScriptSourceImplClassLoader(REACTIVATE_WORKSPACE_SCRIPT);
    private static final ScriptSource REMOVE_WORKSPACE_SOURCE
            = new ScriptSourceImplClassLoader(REMOVE_WORKSPACE_SCRIPT);
    private static final ScriptSource SHOW_STREAMS_SOURCE
            = new ScriptSourceImplClassLoader(SHOW_STREAMS_SCRIPT);
    private static final ScriptSource SHOW_WORKSPACES_SOURCE
            = new ScriptSourceImplClassLoader(SHOW_WORKSPACES_SCRIPT);
    private static final ScriptSource UPDATE_WORKSPACE_SOURCE
            = new ScriptSourceImplClassLoader(UPDATE_WORKSPACE_SCRIPT);

    /**
     * Each metadata object ties together a command name, its script path, the script type and its
     * source. The source fields must stay declared above these fields, because a static
     * initializer cannot read, by simple name, a field declared after it. A subclass chooses its
     * script by passing one of these to the constructor; for example, AccurevCleanupCommand passes
     * CLEANUP_META_DATA.
     */
    protected static final ScriptMetaData CHANGE_STREAM_META_DATA = new ScriptMetaData(
            CHANGE_STREAM_COMMAND, CHANGE_STREAM_SCRIPT, SCRIPT_TYPE, CHANGE_STREAM_SOURCE);
    protected static final ScriptMetaData CHANGE_WORKSET_META_DATA = new ScriptMetaData(
            CHANGE_WORKSET_COMMAND, CHANGE_WORKSET_SCRIPT, SCRIPT_TYPE, CHANGE_WORKSET_SOURCE);
    protected static final ScriptMetaData CLEANUP_META_DATA = new ScriptMetaData(
            CLEANUP_COMMAND, CLEANUP_SCRIPT, SCRIPT_TYPE, CLEANUP_SOURCE);
    protected static final ScriptMetaData GET_CHANGELOG_META_DATA = new ScriptMetaData(
            GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT, SCRIPT_TYPE, GET_CHANGELOG_SOURCE);
    protected static final ScriptMetaData GET_USERS_META_DATA = new ScriptMetaData(
            GET_USERS_COMMAND, GET_USERS_SCRIPT, SCRIPT_TYPE, GET_USERS_SOURCE);
    protected static final ScriptMetaData LABEL_VERSION_META_DATA = new ScriptMetaData(
            LABEL_VERSION_COMMAND, LABEL_VERSION_SCRIPT, SCRIPT_TYPE, LABEL_VERSION_SOURCE);
    protected static final ScriptMetaData MAKE_STREAM_META_DATA = new ScriptMetaData(
            MAKE_STREAM_COMMAND, MAKE_STREAM_SCRIPT, SCRIPT_TYPE, MAKE_STREAM_SOURCE);
    /**
     * No metadata field reads another, so their order relative to each other does not matter; only
     * their placement after the sources does.
     */
    protected static final ScriptMetaData POP_META_DATA = new ScriptMetaData(
            POP_COMMAND, POP_SCRIPT, SCRIPT_TYPE, POP_SOURCE);
    protected static final ScriptMetaData MAKE_WORKSPACE_META_DATA = new ScriptMetaData(
            MAKE_WORKSPACE_COMMAND, MAKE_WORKSPACE_SCRIPT, SCRIPT_TYPE, MAKE_WORKSPACE_SOURCE);
    protected static final ScriptMetaData REACTIVATE_WORKSPACE_META_DATA = new ScriptMetaData(
            REACTIVATE_WORKSPACE_COMMAND, REACTIVATE_WORKSPACE_SCRIPT, SCRIPT_TYPE, REACTIVATE_WORKSPACE_SOURCE);
    protected static final ScriptMetaData REMOVE_WORKSPACE_META_DATA = new ScriptMetaData(
            REMOVE_WORKSPACE_COMMAND, REMOVE_WORKSPACE_SCRIPT, SCRIPT_TYPE, REMOVE_WORKSPACE_SOURCE);
    protected static final ScriptMetaData SHOW_STREAMS_META_DATA = new ScriptMetaData(
            SHOW_STREAMS_COMMAND, SHOW_STREAMS_SCRIPT, SCRIPT_TYPE, SHOW_STREAMS_SOURCE);
    protected static final ScriptMetaData SHOW_WORKSPACES_META_DATA = new ScriptMetaData(
            SHOW_WORKSPACES_COMMAND, SHOW_WORKSPACES_SCRIPT, SCRIPT_TYPE, SHOW_WORKSPACES_SOURCE);
    protected static final ScriptMetaData UPDATE_WORKSPACE_META_DATA = new ScriptMetaData(
            UPDATE_WORKSPACE_COMMAND, UPDATE_WORKSPACE_SCRIPT, SCRIPT_TYPE, UPDATE_WORKSPACE_SOURCE);

    /**
     * Null until set; nothing in this class reads it.
     */
    private Path workDir = null;
    /**
     * Held as a VString so its text can be resolved later through getResolvedCommandPath.
     */
    private VString commandPath;

    /**
     * secureValues is passed unchanged to the superclass together with the chosen script metadata.
     */
    public AccurevCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }

    public Path getWorkDir() {
        return workDir;
    }

    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }

    public VString getCommandPath() {
        return commandPath;
    }

    /**
     * Returns null when no command path was set; otherwise it calls getResolvedStr on the VString
     * on every invocation and returns that text.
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
}
