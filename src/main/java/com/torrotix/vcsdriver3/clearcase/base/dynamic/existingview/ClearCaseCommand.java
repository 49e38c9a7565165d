package com.torrotix.vcsdriver3.clearcase.base.dynamic.existingview;

import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * The base ClearCase command that gets run from a shell.
 */
public abstract class ClearCaseCommand extends ScriptedShellCommand {

    /** Serial Version ID. */
    private static final long serialVersionUID = 7538133313991807867L;

    /**
     * Scripts are loaded through the class loader from this directory. GET_CHANGELOG_SCRIPT, for
     * example, becomes "scripts/clearcase/base/dynamic/existingview/get-changelog.bsh".
     */
    private static final String SCRIPT_DIR = "scripts/clearcase/base/dynamic/existingview";
    private static final String SCRIPT_EXT = "bsh";
    private static final String SCRIPT_TYPE = "beanshell";

    /** Name of the command to run. */
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";

    /** Name of the command to run. */
    private static final String GET_USERS_COMMAND = "get-users";

    /** Name of the command to run. */
    private static final String LABEL_VERSION_COMMAND = "label-version";

    /** Name of the command to run. */
    private static final String CLEANUP_COMMAND = "cleanup";

    /** Name of the command to run. */
    private static final String LOCK_COMMAND = "lock";

    /** Name of the command to run. */
    private static final String UNLOCK_COMMAND = "unlock";

    /** Full script path for the get-changelog command. */
    private static final String GET_CHANGELOG_SCRIPT =
        SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;

    /** Full script path for the get-users command. */
    private static final String GET_USERS_SCRIPT =
        SCRIPT_DIR + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT;

    /** Full script path for the label-version command. */
    private static final String LABEL_VERSION_SCRIPT =
        SCRIPT_DIR + "/" + LABEL_VERSION_COMMAND + "." + SCRIPT_EXT;

    /** Full script path for the cleanup command. */
    private static final String CLEANUP_SCRIPT =
        SCRIPT_DIR + "/" + CLEANUP_COMMAND + "." + SCRIPT_EXT;

    /**
     * The lock and unlock scripts follow the same directory/name.extension rule as the other
     * scripts.
     */
    private static final String LOCK_SCRIPT = SCRIPT_DIR + "/" + LOCK_COMMAND + "." + SCRIPT_EXT;

    private static final String UNLOCK_SCRIPT = SCRIPT_DIR + "/" + UNLOCK_COMMAND + "." + SCRIPT_EXT;
    /** The script source for the get-changelog command. */
    private static final ScriptSource GET_CHANGELOG_SOURCE =
        new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);

    /** The script source for the get-users command. */
    private static final ScriptSource GET_USERS_SOURCE =
        new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);

    /** The script source for the label-version command. */
    private static final ScriptSource LABEL_VERSION_SOURCE =
        new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);

    /** The script source for the cleanup command. */
    private static final ScriptSource CLEANUP_SOURCE =
        new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);

    /** The script source for the lock command. */
    private static final ScriptSource LOCK_SOURCE =
        new ScriptSourceImplClassLoader(LOCK_SCRIPT);

    /** The script source for the unlock command. */
    private static final ScriptSource UNLOCK_SOURCE =
        new ScriptSourceImplClassLoader(UNLOCK_SCRIPT);

    /**
     * Meta data describing the get-changelog command.
     * Shared by all command instances.
     */
    public static final ScriptMetaData GET_CHANGELOG_META_DATA =
        new ScriptMetaData(
                GET_CHANGELOG_COMMAND,
                GET_CHANGELOG_SCRIPT,
                SCRIPT_TYPE,
                GET_CHANGELOG_SOURCE);

    /**
     * Meta data describing the get-users command.
     * Shared by all command instances.
     */
    public static final ScriptMetaData GET_USERS_META_DATA =
        new ScriptMetaData(
                GET_USERS_COMMAND,
                GET_USERS_SCRIPT,
                SCRIPT_TYPE,
                GET_USERS_SOURCE);

    /**
     * Meta data describing the label-version command.
     * Shared by all command instances.
     */
    public static final ScriptMetaData LABEL_VERSION_META_DATA =
        new ScriptMetaData(
                LABEL_VERSION_COMMAND,
                LABEL_VERSION_SCRIPT,
                SCRIPT_TYPE,
                LABEL_VERSION_SOURCE);

    /**
     * Meta data describing the cleanup command.
     * Shared by all command instances.
     */
    public static final ScriptMetaData CLEANUP_META_DATA =
        new ScriptMetaData(
                CLEANUP_COMMAND,
                CLEANUP_SCRIPT,
                SCRIPT_TYPE,
                CLEANUP_SOURCE);

    /**
     * Meta data describing the lock command.
     * Shared by all command instances.
     */
    public static final ScriptMetaData LOCK_META_DATA =
        new ScriptMetaData(
                LOCK_COMMAND,
                LOCK_SCRIPT,
                SCRIPT_TYPE,
                LOCK_SOURCE);

    /**
     * Meta data describing the unlock command.
     * Shared by all command instances.
     */
    public static final ScriptMetaData UNLOCK_META_DATA =
        new ScriptMetaData(
                UNLOCK_COMMAND,
                UNLOCK_SCRIPT,
                SCRIPT_TYPE,
                UNLOCK_SOURCE);


    /**
     * May hold variables. Callers that need the final text should use getResolvedCommandPath.
     */
    private VString commandPath;

    /** The path to the view for the command. */
    private String viewPath;

    /**
     * Constructor.
     *
     * @param secureValues Set of values that need to be made secure
     * @param scriptMetaData Meta data describing the script to run.
     */
    public ClearCaseCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }

    /**
     * Getter for the commandPath attribute of the ClearCaseCommand object
     *
     * @return The commandPath value
     */
    public VString getCommandPath() {
        return commandPath;
    }


    /**
     * Getter for the resolved ClearCase command path attribute of the ClearCaseCommand object
     *
     * @return The resolved command path, or null if none is set
     */
    public String getResolvedCommandPath() {
        // Returns null when no command path has been set, instead of resolving anything.
        String resolved = null;
        if (commandPath != null) {
            resolved = commandPath.getResolvedStr();
        }
        return resolved;
    }


    /**
     * Setter for the commandPath attribute of the ClearCaseCommand object
     *
     * @param commandPath full path to the Command
     */
    public void setCommandPath(VString commandPath) {
        this.commandPath = commandPath;
    }

    /**
     * Sets the path to the view to be use from the filesystem.
     * @param viewPath the viewPath to set
     */
    public final void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    /**
     * Gets the path to the view to be use from the filesystem.
     * @return the viewPath
     */
    public final String getViewPath() {
        return viewPath;
    }
}
