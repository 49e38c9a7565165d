/*
 * Base for the Integrity command objects. It builds one beanshell script descriptor per operation
 * when the class loads, and it holds the connection and executable settings that every subclass
 * shares. Each subclass constructor passes one of the protected meta data constants to the
 * constructor here, which hands it, with the secure values, to ScriptedShellCommand. Callers fill
 * in host, port, credentials, command path and working directory through the setters before the
 * command runs; nothing here checks those values.
 */
package com.torrotix.vcsdriver3.integrity;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public class IntegrityCommand extends ScriptedShellCommand {

    private static final long serialVersionUID = -5175956481420648558L;

    private static final String SCRIPT_DIR = "scripts/integrity";
    private static final String SCRIPT_EXT = "bsh";
    private static final String SCRIPT_TYPE = "beanshell";
    private static final String CREATE_SANDBOX_COMMAND = "create-sandbox";
    private static final String DROP_SANDBOX_COMMAND = "drop-sandbox";
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    private static final String GET_USERS_COMMAND = "get-users";
    private static final String LABEL_VERSION_COMMAND = "label-version";
    private static final String LOCK_PROJECT_COMMAND = "lock-project";
    private static final String UNLOCK_PROJECT_COMMAND = "unlock-project";
    private static final String UPDATE_SANDBOX_COMMAND = "update-sandbox";
    /**
     * Each script path joins the directory, command name and extension, so CREATE_SANDBOX_SCRIPT
     * is "scripts/integrity/create-sandbox.bsh"; renaming a command constant changes which script
     * file is looked up.
     */
    private static final String CREATE_SANDBOX_SCRIPT = SCRIPT_DIR + "/" + CREATE_SANDBOX_COMMAND + "." + SCRIPT_EXT;
    private static final String DROP_SANDBOX_SCRIPT = SCRIPT_DIR + "/" + DROP_SANDBOX_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_CHANGELOG_SCRIPT = SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_USERS_SCRIPT = SCRIPT_DIR + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT;
    private static final String LABEL_VERSION_SCRIPT = SCRIPT_DIR + "/" + LABEL_VERSION_COMMAND + "." + SCRIPT_EXT;
    private static final String LOCK_PROJECT_SCRIPT = SCRIPT_DIR + "/" + LOCK_PROJECT_COMMAND + "." + SCRIPT_EXT;
    private static final String UNLOCK_PROJECT_SCRIPT = SCRIPT_DIR + "/" + UNLOCK_PROJECT_COMMAND + "." + SCRIPT_EXT;
    private static final String UPDATE_SANDBOX_SCRIPT = SCRIPT_DIR + "/" + UPDATE_SANDBOX_COMMAND + "." + SCRIPT_EXT;
    /**
     * One ScriptSource per script path, created once when the class is initialised and shared by
     * every instance of every subclass.
     */
    private static final ScriptSource CREATE_SANDBOX_SOURCE = new ScriptSourceImplClassLoader(CREATE_SANDBOX_SCRIPT);
    private static final ScriptSource DROP_SANDBOX_SOURCE = new ScriptSourceImplClassLoader(DROP_SANDBOX_SCRIPT);
    private static final ScriptSource GET_CHANGELOG_SOURCE = new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    private static final ScriptSource GET_USERS_SOURCE = new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    private static final ScriptSource LABEL_VERSION_SOURCE = new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);
    private static final ScriptSource LOCK_PROJECT_SOURCE = new ScriptSourceImplClassLoader(LOCK_PROJECT_SCRIPT);
    private static final ScriptSource UNLOCK_PROJECT_SOURCE = new ScriptSourceImplClassLoader(UNLOCK_PROJECT_SCRIPT);
    private static final ScriptSource UPDATE_SANDBOX_SOURCE = new ScriptSourceImplClassLoader(UPDATE_SANDBOX_SCRIPT);

    /**
     * Each descriptor bundles the command name, the script path, the beanshell type and its
     * source. These protected constants are what the subclass constructors choose from, one per
     * operation.
     */
    protected static final ScriptMetaData CREATE_SANDBOX_META_DATA =
        new ScriptMetaData(CREATE_SANDBOX_COMMAND, CREATE_SANDBOX_SCRIPT, SCRIPT_TYPE, CREATE_SANDBOX_SOURCE);
    protected static final ScriptMetaData DROP_SANDBOX_META_DATA = 
        new ScriptMetaData(DROP_SANDBOX_COMMAND, DROP_SANDBOX_SCRIPT, SCRIPT_TYPE, DROP_SANDBOX_SOURCE);
    protected static final ScriptMetaData GET_CHANGELOG_META_DATA = 
        new ScriptMetaData(GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT, SCRIPT_TYPE, GET_CHANGELOG_SOURCE);
    protected static final ScriptMetaData GET_USERS_META_DATA = 
        new ScriptMetaData(GET_USERS_COMMAND, GET_USERS_SCRIPT, SCRIPT_TYPE, GET_USERS_SOURCE);
    protected static final ScriptMetaData LABEL_VERSION_META_DATA = 
        new ScriptMetaData(LABEL_VERSION_COMMAND, LABEL_VERSION_SCRIPT, SCRIPT_TYPE, LABEL_VERSION_SOURCE);
    protected static final ScriptMetaData LOCK_PROJECT_META_DATA = 
        new ScriptMetaData(LOCK_PROJECT_COMMAND, LOCK_PROJECT_SCRIPT, SCRIPT_TYPE, LOCK_PROJECT_SOURCE);
    protected static final ScriptMetaData UNLOCK_PROJECT_META_DATA = 
        new ScriptMetaData(UNLOCK_PROJECT_COMMAND, UNLOCK_PROJECT_SCRIPT, SCRIPT_TYPE, UNLOCK_PROJECT_SOURCE);
    protected static final ScriptMetaData UPDATE_SANDBOX_META_DATA = 
        new ScriptMetaData(UPDATE_SANDBOX_COMMAND, UPDATE_SANDBOX_SCRIPT, SCRIPT_TYPE, UPDATE_SANDBOX_SOURCE);

    /**
     * Port is kept as a String, so no numeric check happens when it is set.
     */
    private String hostname;
    private String port;
    private String username;
    private String password;
    /**
     * Held as a VString rather than a String so that getResolvedCommandPath can resolve it later.
     */
    private VString commandPath;
    /**
     * Stays null until setWorkDir is called.
     */
    private Path workDir = null;
    
    /**
     * The meta data picks which script this command runs; every subclass shown passes its own
     * fixed constant here.
     */
    public IntegrityCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public VString getCommandPath() {
        return commandPath;
    }

    public void setCommandPath(VString commandPath) {
        this.commandPath = commandPath;
    }
    
    public Path getWorkDir(){
    	return workDir;
    }

    public void setWorkDir(Path dir){
    	this.workDir = dir;
    }
    
    /**
     * Returns null while no command path is set, otherwise the VString's resolved text, so callers
     * must handle a null result.
     */
    public String getResolvedCommandPath() {
        String resolved = null;
        if (commandPath != null) {
            resolved = commandPath.getResolvedStr();
        }
        return resolved;
    }
}
