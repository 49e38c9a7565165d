/*
 * Holds the shared pieces of the Perforce scripted shell commands: a table of ScriptMetaData, one
 * per beanshell script under scripts/perforce, plus the connection settings each command carries.
 * Each subclass passes one metadata constant and the secure values to the constructor, which hands
 * them to ScriptedShellCommand. Settings are stored as given; getClient resolves its raw value
 * through VarService on every call, and getResolvedCommandPath resolves the VString command path.
 * The date formats and token strings are public so that output parsers can share them.
 */
package com.torrotix.vcsdriver3.perforce;

import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.devilfish.services.var.VarService;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public abstract class PerforceCommand extends ScriptedShellCommand {

    private static final long serialVersionUID = 6716959556754952933L;

    /**
     * Script paths are built as SCRIPT_DIR + "/" + command + "." + SCRIPT_EXT, so the changelog
     * script is "scripts/perforce/get-changelog.bsh".
     */
    private static final String SCRIPT_DIR = "scripts/perforce";

    private static final String SCRIPT_EXT = "bsh";

    /**
     * Script type string stored in every ScriptMetaData below, together with the name, path and
     * source.
     */
    private static final String SCRIPT_TYPE = "beanshell";

    private static final String GET_CLIENT_INFO_COMMAND = "get-client-info";

    private static final String CLEANUP_COMMAND = "cleanup";

    private static final String POPULATE_WORKSPACE_COMMAND = "populate-workspace";

    private static final String GET_CHANGELOG_COMMAND = "get-changelog";

    private static final String GET_USERS_COMMAND = "get-users";

    private static final String LABEL_VERSION_COMMAND = "label-version";

    private static final String CREATE_CLIENTSPEC_COMMAND = "create-clientspec";

    private static final String DELETE_CLIENTSPEC_COMMAND = "delete-clientspec";

    private static final String LOGIN_COMMAND = "login";

    private static final String LOGOUT_COMMAND = "logout";

    /**
     * Each path constant is built once at class load from the directory, the command name and the
     * extension.
     */
    private static final String GET_CLIENT_INFO_SCRIPT =
        SCRIPT_DIR + "/" + GET_CLIENT_INFO_COMMAND + "." + SCRIPT_EXT;

    private static final String CLEANUP_SCRIPT =
        SCRIPT_DIR + "/" + CLEANUP_COMMAND + "." + SCRIPT_EXT;

    private static final String POPULATE_WORKSPACE_SCRIPT =
        SCRIPT_DIR + "/" + POPULATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;

    private static final String GET_CHANGELOG_SCRIPT =
        SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;

    private static final String GET_USERS_SCRIPT =
        SCRIPT_DIR + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT;

    private static final String LABEL_VERSION_SCRIPT =
        SCRIPT_DIR + "/" + LABEL_VERSION_COMMAND + "." + SCRIPT_EXT;

    private static final String CREATE_CLIENTSPEC_SCRIPT =
        SCRIPT_DIR + "/" + CREATE_CLIENTSPEC_COMMAND + "." + SCRIPT_EXT;

    private static final String DELETE_CLIENTSPEC_SCRIPT =
        SCRIPT_DIR + "/" + DELETE_CLIENTSPEC_COMMAND + "." + SCRIPT_EXT;

    private static final String LOGIN_SCRIPT =
        SCRIPT_DIR + "/" + LOGIN_COMMAND + "." + SCRIPT_EXT;

    private static final String LOGOUT_SCRIPT =
        SCRIPT_DIR + "/" + LOGOUT_COMMAND + "." + SCRIPT_EXT;

    /**
     * Each source is created from its path through ScriptSourceImplClassLoader and shared by all
     * instances.
     */
    private static final ScriptSource GET_CLIENT_INFO_SOURCE =
        new ScriptSourceImplClassLoader(GET_CLIENT_INFO_SCRIPT);

    private static final ScriptSource CLEANUP_SOURCE =
        new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);

    private static final ScriptSource POPULATE_WORKSPACE_SOURCE =
        new ScriptSourceImplClassLoader(POPULATE_WORKSPACE_SCRIPT);

    private static final ScriptSource GET_CHANGELOG_SOURCE =
        new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);

    private static final ScriptSource GET_USERS_SOURCE =
        new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);

    private static final ScriptSource LABEL_VERSION_SOURCE =
        new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);

    private static final ScriptSource CREATE_CLIENTSPEC_SOURCE =
        new ScriptSourceImplClassLoader(CREATE_CLIENTSPEC_SCRIPT);

    private static final ScriptSource DELETE_CLIENTSPEC_SOURCE =
        new ScriptSourceImplClassLoader(DELETE_CLIENTSPEC_SCRIPT);

    private static final ScriptSource LOGIN_SOURCE =
        new ScriptSourceImplClassLoader(LOGIN_SCRIPT);

    private static final ScriptSource LOGOUT_SOURCE =
        new ScriptSourceImplClassLoader(LOGOUT_SCRIPT);

    /**
     * Each metadata bundles a command name, script path, script type and source. A subclass picks
     * one, as PerforceCleanupCommand does with CLEANUP_META_DATA.
     */
    protected static final ScriptMetaData GET_CLIENT_INFO_META_DATA =
        new ScriptMetaData(
            GET_CLIENT_INFO_COMMAND,
            GET_CLIENT_INFO_SCRIPT,
            SCRIPT_TYPE,
            GET_CLIENT_INFO_SOURCE);

    protected static final ScriptMetaData CLEANUP_META_DATA =
        new ScriptMetaData(
            CLEANUP_COMMAND,
            CLEANUP_SCRIPT,
            SCRIPT_TYPE,
            CLEANUP_SOURCE);

    protected static final ScriptMetaData POPULATE_WORKSPACE_META_DATA =
        new ScriptMetaData(
            POPULATE_WORKSPACE_COMMAND,
            POPULATE_WORKSPACE_SCRIPT,
            SCRIPT_TYPE,
            POPULATE_WORKSPACE_SOURCE);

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

    protected static final ScriptMetaData LABEL_VERSION_META_DATA =
        new ScriptMetaData(
            LABEL_VERSION_COMMAND,
            LABEL_VERSION_SCRIPT,
            SCRIPT_TYPE,
            LABEL_VERSION_SOURCE);

    protected static final ScriptMetaData CREATE_CLIENTSPEC_META_DATA =
        new ScriptMetaData(
            CREATE_CLIENTSPEC_COMMAND,
            CREATE_CLIENTSPEC_SCRIPT,
            SCRIPT_TYPE,
            CREATE_CLIENTSPEC_SOURCE);

    protected static final ScriptMetaData DELETE_CLIENTSPEC_META_DATA =
        new ScriptMetaData(
            DELETE_CLIENTSPEC_COMMAND,
            DELETE_CLIENTSPEC_SCRIPT,
            SCRIPT_TYPE,
            DELETE_CLIENTSPEC_SOURCE);

    protected static final ScriptMetaData LOGIN_META_DATA =
        new ScriptMetaData(
            LOGIN_COMMAND,
            LOGIN_SCRIPT,
            SCRIPT_TYPE,
            LOGIN_SOURCE);

    protected static final ScriptMetaData LOGOUT_META_DATA =
        new ScriptMetaData(
            LOGOUT_COMMAND,
            LOGOUT_SCRIPT,
            SCRIPT_TYPE,
            LOGOUT_SOURCE);

    /**
     * Static instances shared by all commands. The changelog form puts a colon instead of a space
     * between date and time.
     */
    public static final SynchronizedDateFormat PERFORCE_DATE =
        SynchronizedDateFormat.getInstance("yyyy/MM/dd HH:mm:ss");

    public static final SynchronizedDateFormat PERFORCE_CHANGELOG_DATE =
        SynchronizedDateFormat.getInstance("yyyy/MM/dd:HH:mm:ss");

    public static final String ROOT_TOKEN = "Root:";

    public static final String VIEW_TOKEN = "View:";

    public static final String SERVER_DATE_TOKEN = "Server date:";

    public static final String CHANGE_TOKEN = "Change ";

    /**
     * The formatter reads comment lines until a line starting with this token.
     */
    public static final String AFFECTED_TOKEN = "Affected files";

    /**
     * VStrings are kept unresolved; getResolvedCommandPath asks the VString for its resolved
     * string.
     */
    private VString commandPath = null;

    private VString workspacePath = null;

    /**
     * Kept raw and resolved on each getClient call, so the value reflects variables at read time
     * rather than at set time.
     */
    private String client = null;

    private String port = null;

    private String username = null;

    private String password = null;

    private String ticketFile = null;

    private String charset = null;

    private String commandCharset = null;

    /**
     * Subclasses choose the script by the metadata they pass; secureValues go to
     * ScriptedShellCommand unchanged.
     */
    public PerforceCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }

    public VString getCommandPath() {
        return commandPath;
    }

    /**
     * Returns null when no command path has been set, instead of failing.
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

    public VString getWorkspacePath() {
        return workspacePath;
    }

    public void setWorkspacePath(VString workspacePath) {
        this.workspacePath = workspacePath;
    }

    /**
     * Resolution happens on every call, so two calls can return different values if the underlying
     * variables change in between.
     */
    public String getClient() {
        return VarService.getInstance().resolve(client);
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTicketFile() {
        return ticketFile;
    }

    public void setTicketFile(String ticketFile) {
        this.ticketFile = ticketFile;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Kept separately from charset; both are only stored and returned here.
     */
    public String getCommandCharset() {
        return commandCharset;
    }

    public void setCommandCharset(String commandCharset) {
        this.commandCharset = commandCharset;
    }
}
