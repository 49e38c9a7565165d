package com.torrotix.vcsdriver3.dimensions;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * Base command for running Dimensions scripted shell commands.
 */
public class DimensionsCommand
extends ScriptedShellCommand {

    private static final long serialVersionUID = 823471932284952912L;

    /**
     * Script paths follow the pattern SCRIPT_DIR/command.SCRIPT_EXT. Renaming a command constant
     * therefore also changes the script file it loads.
     */
    private static final String SCRIPT_DIR = "scripts/dimensions";
    private static final String SCRIPT_EXT = "bsh";
    /**
     * This must match the bsh extension so each script is run by the interpreter it was written
     * for.
     */
    private static final String SCRIPT_TYPE = "beanshell";

    private static final String ACTION_BASELINE_COMMAND = "action-baseline";
    private static final String CLEANUP_COMMAND = "cleanup";
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    private static final String GET_USERS_COMMAND = "get-users";
    private static final String LABEL_VERSION_COMMAND = "label-version";
    private static final String POPULATE_WORKSPACE_COMMAND = "populate-workspace";

    /**
     * For example, this resolves to "scripts/dimensions/action-baseline.bsh".
     */
    private static final String ACTION_BASELINE_SCRIPT = SCRIPT_DIR
            + "/" + ACTION_BASELINE_COMMAND + "." + SCRIPT_EXT;
    private static final String CLEANUP_SCRIPT = SCRIPT_DIR
            + "/" + CLEANUP_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_CHANGELOG_SCRIPT = SCRIPT_DIR
            + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_USERS_SCRIPT = SCRIPT_DIR
            + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT;
    private static final String LABEL_VERSION_SCRIPT = SCRIPT_DIR
            + "/" + LABEL_VERSION_COMMAND + "." + SCRIPT_EXT;
    private static final String POPULATE_WORKSPACE_SCRIPT = SCRIPT_DIR
            + "/" + POPULATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;

    /**
     * Each source is created once when the class loads. It is then shared by every instance of
     * every subclass.
     */
    private static final ScriptSource ACTION_BASELINE_SOURCE =
            new ScriptSourceImplClassLoader(ACTION_BASELINE_SCRIPT);
    private static final ScriptSource CLEANUP_SOURCE =
            new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);
    private static final ScriptSource GET_CHANGELOG_SOURCE =
            new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    private static final ScriptSource GET_USERS_SOURCE =
            new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    private static final ScriptSource LABEL_VERSION_SOURCE =
            new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);
    private static final ScriptSource POPULATE_WORKSPACE_SOURCE =
            new ScriptSourceImplClassLoader(POPULATE_WORKSPACE_SCRIPT);

    /**
     * Each metadata entry ties together a command name, its path and its source. All three must
     * name the same script. Subclasses pass one of these to the constructor to pick which script
     * they run.
     */
    protected static final ScriptMetaData ACTION_BASELINE_META_DATA =
            new ScriptMetaData(ACTION_BASELINE_COMMAND, ACTION_BASELINE_SCRIPT, SCRIPT_TYPE, ACTION_BASELINE_SOURCE);
    protected static final ScriptMetaData CLEANUP_META_DATA =
            new ScriptMetaData(CLEANUP_COMMAND, CLEANUP_SCRIPT, SCRIPT_TYPE, CLEANUP_SOURCE);
    protected static final ScriptMetaData GET_CHANGELOG_META_DATA =
            new ScriptMetaData(GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT, SCRIPT_TYPE, GET_CHANGELOG_SOURCE);
    protected static final ScriptMetaData GET_USERS_META_DATA =
            new ScriptMetaData(GET_USERS_COMMAND, GET_USERS_SCRIPT, SCRIPT_TYPE, GET_USERS_SOURCE);
    protected static final ScriptMetaData LABEL_VERSION_META_DATA =
            new ScriptMetaData(LABEL_VERSION_COMMAND, LABEL_VERSION_SCRIPT, SCRIPT_TYPE, LABEL_VERSION_SOURCE);
    protected static final ScriptMetaData POPULATE_WORKSPACE_META_DATA =
            new ScriptMetaData(POPULATE_WORKSPACE_COMMAND, POPULATE_WORKSPACE_SCRIPT, SCRIPT_TYPE, POPULATE_WORKSPACE_SOURCE);

    /**
     * The login id for the Dimensions server.
     */
    private String username;

    /**
     * The password for the Dimensions server.
     */
    private String password;

    /**
     * The host of the Dimensions server.
     */
    private String host;

    /**
     * The name of the database where the project is kept
     */
    private String databaseName;

    /**
     * The dimensions connect string (sans database)
     */
    private String dsn;

    /**
     * The path where Dimensions commands are run
     */
    private VString commandPath;

    /**
     * The path from which build commands will be run
     */
    private Path workDir = null;

    /**
     * The name of the baseline to use for the action-baseline command
     */
    private String baselineName;

    /**
     * The name of the workset for populate-workspace
     */
    private String worksetName;

    /**
     * The constructor.
     */
    public DimensionsCommand(
                                         Set<String> secureValues,
                                         ScriptMetaData scriptMetaData) {
        // The metadata alone decides the script. Subclasses fix it, while this public constructor
        // accepts any entry, including one without a matching subclass.
        super(secureValues, scriptMetaData);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * Get the connect string for dimensions
     * @return The dimensions connect string (sans database)
     */
    public String getDsn() {
        return dsn;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    /**
     * Get the host server name for dimensions
     * @return The host name of the dimensions server
     */
    public String getHost() {
        return host;
    }

    /**
     * Set the host name for dimensions
     * @param host the host name of the dimensions server
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Get the password for the Dimensions server
     * @return The password for the Dimensions server
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set the password for the Dimensions server
     * @param password The password for the Dimensions server
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Get the username for the Dimensions server
     * @return The login id for the Dimensions server
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set the username for the Dimensions server
     * @param username The login id for the Dimensions server
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Get the unresolved version of the filesystem path to the dimensions executables
     * @return The variable string path to the dimensions executables
     */
    public VString getCommandPath() {
        return commandPath;
    }

    /**
     * Calls getResolvedStr() on the command path VString.
     * @return The resolved filesystem path to the dimensions executables
     */
    public String getResolvedCommandPath() {
        // Returns null when no command path has been set, so callers must handle null. The path is
        // resolved on every call and nothing is cached here.
        String resolved = null;

        if (commandPath != null) {
            resolved = commandPath.getResolvedStr();
        }

        return resolved;
    }

    /**
     * Set the the variable string path to the dimensions executables on the host system
     * @param commandPath The variable string path to the dimensions executables
     */
    public void setCommandPath(VString commandPath) {
        // Null is accepted. It makes getResolvedCommandPath return null.
        this.commandPath = commandPath;
    }

    /**
     * The work directory for this command
     * @return The Path for the work directory
     */
    public Path getWorkDir() {
        return workDir;
    }

    /**
     * Set the path for the work directory
     * @param workDir The Path for the work directory
     */
    public void setWorkDir(Path workDir) {
        // No check is made here. The field starts as null until a work directory is set.
        this.workDir = workDir;
    }

    /**
     * Get the name of the baseline
     * @return The baseline name
     */
    public String getBaselineName() {
        return baselineName;
    }

    /**
     * Set the name of the baseline
     * @param baselineName
     */
    public void setBaselineName(String baselineName) {
        // Only the action-baseline command uses this, according to the field's comment. Other
        // commands may leave it null.
        this.baselineName = baselineName;
    }

    /**
     * Get the workset name
     * @return The workset name
     */
    public String getWorksetName() {
        return worksetName;
    }

    /**
     * Set the workset name
     * @param worksetName
     */
    public void setWorksetName(String worksetName) {
        // Only populate-workspace uses this, according to the field's comment. Other commands may
        // leave it null.
        this.worksetName = worksetName;
    }
}
