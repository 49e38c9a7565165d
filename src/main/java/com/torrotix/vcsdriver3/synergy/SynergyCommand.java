/*
 * Base for Synergy commands that run as BeanShell scripts through ScriptedShellCommand. Static
 * constants build, for each command name, a script path under scripts/synergy, a script source and
 * a metadata bundle. Subclasses pass one of these bundles to the constructor to pick their script.
 * Every instance also carries a command path, a working directory and a session token. A helper
 * brings project specs into four-part form.
 */
package com.torrotix.vcsdriver3.synergy;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public class SynergyCommand
        extends ScriptedShellCommand
{
    private static final long serialVersionUID = -6605100529604225680L;

    /** base scripts directory */
    private static final String SCRIPT_DIR = "scripts/synergy";

    /** curent script extension */
    private static final String SCRIPT_EXT = "bsh";

    /** current script interpreter language */
    private static final String SCRIPT_TYPE = "beanshell";

    // Synergy Commands
    private static final String CHECKOUT_COMMAND = "checkout";

    private static final String CLEANUP_COMMAND = "cleanup";

    private static final String CREATE_BASELINE_COMMAND = "create-baseline";

    private static final String GET_USERS_COMMAND = "get-users";

    private static final String QUERY_PROJECT_SPEC_COMMAND = "query-project-spec";

    private static final String QUERY_TASKS_COMMAND = "query-tasks";

    private static final String QUERY_WORKING_PROJECT_SPEC_COMMAND = "query-working-project-spec";

    private static final String RECONFIGURE_COMMAND = "reconfigure";

    private static final String RECONFIGURE_PROPERTIES_COMMAND = "reconfigure-properties";

    private static final String START_SESSION_COMMAND = "start-session";

    private static final String STOP_SESSION_COMMAND = "stop-session";

    private static final String SYNCHRONIZE_COMMAND = "synchronize";

    // Scripts
    private static final String CHECKOUT_SCRIPT = SCRIPT_DIR + "/" + CHECKOUT_COMMAND + "."
        + SCRIPT_EXT;

    /**
     * Each script path is SCRIPT_DIR/name.SCRIPT_EXT, e.g. scripts/synergy/cleanup.bsh, so a
     * command name and its script file name must stay in step.
     */
    private static final String CLEANUP_SCRIPT = SCRIPT_DIR + "/" + CLEANUP_COMMAND + "."
        + SCRIPT_EXT;

    private static final String CREATE_BASELINE_SCRIPT = SCRIPT_DIR + "/" + CREATE_BASELINE_COMMAND
        + "." + SCRIPT_EXT;

    private static final String GET_USERS_SCRIPT = SCRIPT_DIR + "/" + GET_USERS_COMMAND + "."
        + SCRIPT_EXT;

    private static final String QUERY_PROJECT_SPEC_SCRIPT = SCRIPT_DIR + "/"
        + QUERY_PROJECT_SPEC_COMMAND + "." + SCRIPT_EXT;

    private static final String QUERY_TASKS_SCRIPT = SCRIPT_DIR + "/" + QUERY_TASKS_COMMAND + "."
        + SCRIPT_EXT;

    private static final String QUERY_WORKING_PROJECT_SPEC_SCRIPT = SCRIPT_DIR + "/"
        + QUERY_WORKING_PROJECT_SPEC_COMMAND + "." + SCRIPT_EXT;

    private static final String RECONFIGURE_SCRIPT = SCRIPT_DIR + "/" + RECONFIGURE_COMMAND + "."
        + SCRIPT_EXT;

    private static final String RECONFIGURE_PROPERTIES_SCRIPT = SCRIPT_DIR + "/"
        + RECONFIGURE_PROPERTIES_COMMAND + "." + SCRIPT_EXT;

    private static final String START_SESSION_SCRIPT = SCRIPT_DIR + "/" + START_SESSION_COMMAND
        + "." + SCRIPT_EXT;

    private static final String STOP_SESSION_SCRIPT = SCRIPT_DIR + "/" + STOP_SESSION_COMMAND
        + "." + SCRIPT_EXT;

    private static final String SYNCHRONIZE_SCRIPT = SCRIPT_DIR + "/" + SYNCHRONIZE_COMMAND + "."
        + SCRIPT_EXT;

    // ScriptSources
    private static final ScriptSource CHECKOUT_SOURCE = new ScriptSourceImplClassLoader(
            CHECKOUT_SCRIPT);

    /**
     * Each source is built from its script path alone and is a single static instance shared by
     * all commands of that kind.
     */
    private static final ScriptSource CLEANUP_SOURCE = new ScriptSourceImplClassLoader(
            CLEANUP_SCRIPT);

    private static final ScriptSource CREATE_BASELINE_SOURCE = new ScriptSourceImplClassLoader(
            CREATE_BASELINE_SCRIPT);

    private static final ScriptSource GET_USERS_SOURCE = new ScriptSourceImplClassLoader(
            GET_USERS_SCRIPT);

    private static final ScriptSource QUERY_PROJECT_SPEC_SOURCE = new ScriptSourceImplClassLoader(
            QUERY_PROJECT_SPEC_SCRIPT);

    private static final ScriptSource QUERY_TASKS_SOURCE = new ScriptSourceImplClassLoader(
            QUERY_TASKS_SCRIPT);

    private static final ScriptSource QUERY_WORKING_PROJECT_SPEC_SOURCE = new ScriptSourceImplClassLoader(
            QUERY_WORKING_PROJECT_SPEC_SCRIPT);

    private static final ScriptSource RECONFIGURE_SOURCE = new ScriptSourceImplClassLoader(
            RECONFIGURE_SCRIPT);

    private static final ScriptSource RECONFIGURE_PROPERTIES_SOURCE = new ScriptSourceImplClassLoader(
            RECONFIGURE_PROPERTIES_SCRIPT);

    private static final ScriptSource START_SESSION_SOURCE = new ScriptSourceImplClassLoader(
            START_SESSION_SCRIPT);

    private static final ScriptSource STOP_SESSION_SOURCE = new ScriptSourceImplClassLoader(
            STOP_SESSION_SCRIPT);

    private static final ScriptSource SYNCHRONIZE_SOURCE = new ScriptSourceImplClassLoader(
            SYNCHRONIZE_SCRIPT);

    // ScriptMetadata
    protected static final ScriptMetaData CHECKOUT_META_DATA = new ScriptMetaData(CHECKOUT_COMMAND,
            CHECKOUT_SCRIPT, SCRIPT_TYPE, CHECKOUT_SOURCE);

    /**
     * A metadata bundle ties together the command name, script path, interpreter type and source;
     * SynergyCleanupCommand, for example, passes CLEANUP_META_DATA to the constructor.
     */
    protected static final ScriptMetaData CLEANUP_META_DATA = new ScriptMetaData(CLEANUP_COMMAND,
            CLEANUP_SCRIPT, SCRIPT_TYPE, CLEANUP_SOURCE);

    protected static final ScriptMetaData CREATE_BASELINE_META_DATA = new ScriptMetaData(
            CREATE_BASELINE_COMMAND, CREATE_BASELINE_SCRIPT, SCRIPT_TYPE, CREATE_BASELINE_SOURCE);

    /**
     * Protected so that subclasses can pass these bundles to the constructor.
     */
    protected static final ScriptMetaData GET_USERS_META_DATA = new ScriptMetaData(
            GET_USERS_COMMAND, GET_USERS_SCRIPT, SCRIPT_TYPE, GET_USERS_SOURCE);

    protected static final ScriptMetaData QUERY_PROJECT_SPEC_META_DATA = new ScriptMetaData(
            QUERY_PROJECT_SPEC_COMMAND, QUERY_PROJECT_SPEC_SCRIPT, SCRIPT_TYPE,
            QUERY_PROJECT_SPEC_SOURCE);

    protected static final ScriptMetaData QUERY_TASKS_META_DATA = new ScriptMetaData(
            QUERY_TASKS_COMMAND, QUERY_TASKS_SCRIPT, SCRIPT_TYPE, QUERY_TASKS_SOURCE);

    protected static final ScriptMetaData QUERY_WORKING_PROJECT_SPEC_META_DATA = new ScriptMetaData(
            QUERY_WORKING_PROJECT_SPEC_COMMAND, QUERY_WORKING_PROJECT_SPEC_SCRIPT, SCRIPT_TYPE,
            QUERY_WORKING_PROJECT_SPEC_SOURCE);

    protected static final ScriptMetaData RECONFIGURE_META_DATA = new ScriptMetaData(
            RECONFIGURE_COMMAND, RECONFIGURE_SCRIPT, SCRIPT_TYPE, RECONFIGURE_SOURCE);

    protected static final ScriptMetaData RECONFIGURE_PROPERTIES_META_DATA = new ScriptMetaData(
            RECONFIGURE_PROPERTIES_COMMAND, RECONFIGURE_PROPERTIES_SCRIPT, SCRIPT_TYPE,
            RECONFIGURE_PROPERTIES_SOURCE);

    protected static final ScriptMetaData START_SESSION_META_DATA = new ScriptMetaData(
            START_SESSION_COMMAND, START_SESSION_SCRIPT, SCRIPT_TYPE, START_SESSION_SOURCE);

    protected static final ScriptMetaData STOP_SESSION_META_DATA = new ScriptMetaData(
            STOP_SESSION_COMMAND, STOP_SESSION_SCRIPT, SCRIPT_TYPE, STOP_SESSION_SOURCE);

    protected static final ScriptMetaData SYNCHRONIZE_META_DATA = new ScriptMetaData(
            SYNCHRONIZE_COMMAND, SYNCHRONIZE_SCRIPT, SCRIPT_TYPE, SYNCHRONIZE_SOURCE);

    /**
     * Stored unresolved; getResolvedCommandPath returns its resolved text, or null when unset.
     */
    private VString commandPath;

    /**
     * Null until setWorkDir is called; this class supplies no default directory.
     */
    private Path workDir = null;

    /**
     * A plain String rather than a VString, so it is used as given, with no resolution step.
     */
    private String sessionToken;

    /**
     * 
     * Constructor
     * 
     * @param scriptMetaData ScriptMetaData to use for initializing the ScriptedShellCommand
     */
    public SynergyCommand(Set<String> secureValues, ScriptMetaData scriptMetaData)
    {
        // secureValues is passed to the scripted shell command unchanged.
        super(secureValues, scriptMetaData);
    }

    public VString getCommandPath()
    {
        return commandPath;
    }

    public String getResolvedCommandPath()
    {
        String resolved = null;
        if (commandPath != null)
        {
            resolved = commandPath.getResolvedStr();
        }
        return resolved;
    }

    public void setCommandPath(VString commandPath)
    {
        this.commandPath = commandPath;
    }

    public Path getWorkDir()
    {
        return workDir;
    }

    public void setWorkDir(Path workDir)
    {
        this.workDir = workDir;
    }

    public String getSessionToken()
    {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken)
    {
        this.sessionToken = sessionToken;
    }

    /**
     * Appends ':project:1' when the spec lacks ':project:', so 'core' becomes 'core:project:1'. A
     * spec that already has it, such as 'core:project:1', comes back unchanged, and null stays
     * null. The check is a plain substring test, so ':project:' anywhere in the spec is enough to
     * keep it as is.
     */
    protected String getFourPartProjectSpec(String projectSpec)
    {
        String result = null;
        if (projectSpec != null)
        {
            if (projectSpec.indexOf(":project:") < 0)
            {
                result = projectSpec + ":project:1";
            }
            else
            {
                result = projectSpec;
            }
        }
        return result;
    }
}
