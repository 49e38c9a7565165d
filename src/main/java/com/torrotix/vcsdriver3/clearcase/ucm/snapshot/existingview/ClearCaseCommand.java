/*
 * Gives the ClearCase snapshot commands their shared script wiring and view state. For each action
 * name it builds a script path by joining the fixed script directory, the action name and an
 * extension. It wraps that path in a class-loader script source and bundles name, path, language
 * and source into a ScriptMetaData constant. A subclass picks one constant and hands it to the
 * constructor, as the cleanup command does with CLEANUP_META_DATA. Each instance also holds a
 * command path and a view path through plain accessors.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.snapshot.existingview;

import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * This holds common stuff for the ClearCase commands etc.
 *
 */

public abstract class ClearCaseCommand 
        extends ScriptedShellCommand {

    /** Unique ID */
    private static final long serialVersionUID = 2946363841230437685L;
    
    /** The relative path to the script dir of the plugin jar */
    private static final String SCRIPT_DIR = 
            "scripts/clearcase/ucm/snapshot/existingview";

    /** The script file name extension */
    private static final String SCRIPT_EXT = "bsh";
    /**
     * Extension for the Groovy scripts; only get-baseline-info and get-baseline-changelog use it,
     * while the other eight actions use the beanshell extension.
     */
    private static final String SCRIPT_GROOVY_EXT = "groovy";
    
    /** The scripting language type */
    private static final String SCRIPT_TYPE = "beanshell";
    /**
     * Groovy language type, paired with the Groovy extension above; the extension in a script's
     * path and the type in its meta data are chosen separately, so both must change together when
     * moving an action between languages.
     */
    private static final String SCRIPT_GROOVY_TYPE = "groovy";
    
    /** The constants for action names */
    private static final String POPULATE_WORKSPACE_COMMAND = 
            "populate-workspace";
    /**
     * Each action name serves twice, as the script file's base name and as the name stored in its
     * meta data; for example "rebase" yields the path
     * scripts/clearcase/ucm/snapshot/existingview/rebase.bsh.
     */
    private static final String REBASE_COMMAND = "rebase";
    private static final String GET_BASELINE_INFO_COMMAND = "get-baseline-info";
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    private static final String GET_USERS_COMMAND = "get-users";
    private static final String GET_BASELINE_CHANGELOG_COMMAND = 
            "get-baseline-changelog";
    /**
     * Renaming any of these strings also renames the script file the class looks for, so the
     * resource must be renamed to match.
     */
    private static final String LABEL_VERSION_COMMAND = "label-version";
    private static final String CLEANUP_COMMAND = "cleanup";
    private static final String PROMOTE_BASELINE_COMMAND = "promote-baseline";
    private static final String LOCK_UNLOCK_STREAM_COMMAND = 
            "lock-unlock-stream";
    
    /** The constants for the file names of the scripts */
    private static final String POPULATE_WORKSPACE_SCRIPT = SCRIPT_DIR 
            + "/" 
            + POPULATE_WORKSPACE_COMMAND 
            + "." 
            + SCRIPT_EXT;
    /**
     * Uses the Groovy extension, giving
     * scripts/clearcase/ucm/snapshot/existingview/get-baseline-info.groovy.
     */
    private static final String GET_BASELINE_INFO_SCRIPT = SCRIPT_DIR 
            + "/" 
            + GET_BASELINE_INFO_COMMAND 
            + "." 
            + SCRIPT_GROOVY_EXT;
    private static final String REBASE_SCRIPT = SCRIPT_DIR 
            + "/" 
            + REBASE_COMMAND 
            + "." 
            + SCRIPT_EXT;
    private static final String GET_CHANGELOG_SCRIPT = SCRIPT_DIR 
            + "/" 
            + GET_CHANGELOG_COMMAND 
            + "." 
            + SCRIPT_EXT;
    private static final String GET_USERS_SCRIPT = SCRIPT_DIR 
            + "/" 
            + GET_USERS_COMMAND 
            + "." 
            + SCRIPT_EXT;
    /**
     * Also Groovy, giving
     * scripts/clearcase/ucm/snapshot/existingview/get-baseline-changelog.groovy, the second of the
     * two non-beanshell scripts.
     */
    private static final String GET_BASELINE_CHANGELOG_SCRIPT = SCRIPT_DIR 
            + "/" 
            + GET_BASELINE_CHANGELOG_COMMAND 
            + "." 
            + SCRIPT_GROOVY_EXT;
    private static final String LABEL_VERSION_SCRIPT = SCRIPT_DIR 
            + "/" 
            + LABEL_VERSION_COMMAND 
            + "." 
            + SCRIPT_EXT;
    private static final String CLEANUP_SCRIPT = SCRIPT_DIR 
            + "/" 
            + CLEANUP_COMMAND 
            + "." 
            + SCRIPT_EXT;
    private static final String PROMOTE_BASELINE_SCRIPT = SCRIPT_DIR 
            + "/" 
            + PROMOTE_BASELINE_COMMAND 
            + "." 
            + SCRIPT_EXT;
    private static final String LOCK_UNLOCK_STREAM_SCRIPT = SCRIPT_DIR 
            + "/" 
            + LOCK_UNLOCK_STREAM_COMMAND 
            + "." 
            + SCRIPT_EXT;
    
    /** The Script source objects */
    private static final ScriptSource POPULATE_WORKSPACE_SOURCE = 
            new ScriptSourceImplClassLoader(POPULATE_WORKSPACE_SCRIPT);
    /**
     * Each source is a static final object built once at class initialisation from the path above,
     * so every command instance of a given action shares the same source.
     */
    private static final ScriptSource GET_BASELINE_INFO_SOURCE = 
            new ScriptSourceImplClassLoader(GET_BASELINE_INFO_SCRIPT);
    private static final ScriptSource REBASE_SOURCE = 
            new ScriptSourceImplClassLoader(REBASE_SCRIPT);
    private static final ScriptSource GET_CHANGELOG_SOURCE = 
            new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    private static final ScriptSource GET_USERS_SOURCE = 
            new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    private static final ScriptSource GET_BASELINE_CHANGELOG_SOURCE = 
            new ScriptSourceImplClassLoader(GET_BASELINE_CHANGELOG_SCRIPT);
    private static final ScriptSource LABEL_VERSION_SOURCE = 
            new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);
    private static final ScriptSource CLEANUP_SOURCE = 
            new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);
    private static final ScriptSource PROMOTE_BASELINE_SOURCE =
            new ScriptSourceImplClassLoader(PROMOTE_BASELINE_SCRIPT);
    private static final ScriptSource LOCK_UNLOCK_STREAM_SOURCE = 
        new ScriptSourceImplClassLoader(LOCK_UNLOCK_STREAM_SCRIPT);

    /** The command's script meta data */
    protected static final ScriptMetaData POPULATE_WORKSPACE_META_DATA = 
            new ScriptMetaData(
                    POPULATE_WORKSPACE_COMMAND, 
                    POPULATE_WORKSPACE_SCRIPT, 
                    SCRIPT_TYPE, 
                    POPULATE_WORKSPACE_SOURCE);
    /**
     * Pairs the Groovy path and source with the Groovy type; the other Groovy entry is the
     * baseline changelog meta data below.
     */
    protected static final ScriptMetaData GET_BASELINE_INFO_META_DATA = 
            new ScriptMetaData(
                    GET_BASELINE_INFO_COMMAND, 
                    GET_BASELINE_INFO_SCRIPT, 
                    SCRIPT_GROOVY_TYPE, 
                    GET_BASELINE_INFO_SOURCE);
    protected static final ScriptMetaData REBASE_META_DATA = 
            new ScriptMetaData(
                    REBASE_COMMAND, 
                    REBASE_SCRIPT, 
                    SCRIPT_TYPE, 
                    REBASE_SOURCE);
    protected static final ScriptMetaData GET_CHANGELOG_META_DATA = 
            new ScriptMetaData(
                    GET_CHANGELOG_COMMAND, 
                    GET_CHANGELOG_SCRIPT, 
                    SCRIPT_TYPE, 
                    GET_CHANGELOG_SOURCE);
    protected static final ScriptMetaData GET_USERS_META_DATA = 
            new ScriptMetaData(
                    GET_USERS_COMMAND, 
                    GET_USERS_SCRIPT, 
                    SCRIPT_TYPE, 
                    GET_USERS_SOURCE);
    /**
     * Groovy type matches the .groovy path chosen for this action above.
     */
    protected static final ScriptMetaData GET_BASELINE_CHANGELOG_META_DATA = 
            new ScriptMetaData(
                    GET_BASELINE_CHANGELOG_COMMAND, 
                    GET_BASELINE_CHANGELOG_SCRIPT, 
                    SCRIPT_GROOVY_TYPE, 
                    GET_BASELINE_CHANGELOG_SOURCE);
    protected static final ScriptMetaData LABEL_VERSION_META_DATA = 
            new ScriptMetaData(
                    LABEL_VERSION_COMMAND, 
                    LABEL_VERSION_SCRIPT, 
                    SCRIPT_TYPE, 
                    LABEL_VERSION_SOURCE);
    /**
     * Passed by ClearCaseCleanupCommand to this class's constructor; it carries the beanshell type
     * and the cleanup.bsh path.
     */
    protected static final ScriptMetaData CLEANUP_META_DATA = 
            new ScriptMetaData(
                    CLEANUP_COMMAND, 
                    CLEANUP_SCRIPT, 
                    SCRIPT_TYPE, 
                    CLEANUP_SOURCE );
    protected static final ScriptMetaData PROMOTE_BASELINE_META_DATA = 
            new ScriptMetaData(
                    PROMOTE_BASELINE_COMMAND, 
                    PROMOTE_BASELINE_SCRIPT, 
                    SCRIPT_TYPE, 
                    PROMOTE_BASELINE_SOURCE);
    /**
     * Last of the ten meta data constants, all built the same way; the locking script uses
     * beanshell.
     */
    protected static final ScriptMetaData LOCK_UNLOCK_STREAM_META_DATA = 
        new ScriptMetaData(LOCK_UNLOCK_STREAM_COMMAND, 
                LOCK_UNLOCK_STREAM_SCRIPT, 
                SCRIPT_TYPE, 
                LOCK_UNLOCK_STREAM_SOURCE);
    
    /**
     * Starts as null and is only changed through the setter; nothing in this class reads it apart
     * from the getter.
     */
    private String commandPath;
    
    /** The path to the view */
    private VString viewPath;

    /**
     * Create a ClearCase command to be used by a ClearCase driver.
     * 
     * @param secureValues the secure values of the command
     * @param scriptMetaData the meta data of the script to run
     */
    public ClearCaseCommand(Set<String> secureValues, 
            ScriptMetaData scriptMetaData) {
        
        // The secure values and the chosen meta data go to the scripted shell command unchanged;
        // this constructor adds no state of its own, so both paths start null.
        super(secureValues, scriptMetaData);
    }

    public String getCommandPath() {
        return this.commandPath;
    }
    
    public void setCommandPath(String commandPath) {
        this.commandPath = commandPath;
    }
    
    /**
     * Declared final, so subclasses cannot override how the view path is read or written; the
     * value is a VString rather than a String, unlike the command path.
     */
    public final VString getViewPath() {
        return this.viewPath;
    }

    public final void setViewPath(VString viewPath) {
        this.viewPath = viewPath;
    }

}
