/*
 * Describes the ten Harvest operations that run as BeanShell scripts and holds the connection
 * settings they share. For each operation, a command name is turned into a script path under
 * scripts/harvest with a .bsh extension, wrapped in a ScriptSourceImplClassLoader, and combined
 * with the name and the beanshell type into a ScriptMetaData constant. A concrete command chooses
 * its operation by passing one of these protected constants, with the caller's secure-value set,
 * to the constructor, which hands both to ScriptedShellCommand. Broker, credentials, project,
 * state, view path, process name, command location and work directory are plain properties that
 * stay null until a setter is called.
 */
package com.torrotix.vcsdriver3.harvest;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * Abstract, so an instance exists only through a subclass that fixes its script metadata in its
 * own constructor.
 */
public abstract class HarvestCommand extends ScriptedShellCommand {

    private static final long serialVersionUID = -5706573222994985273L;

    /**
     * These three constants are joined into every script path and metadata entry, so changing one
     * moves or retypes all ten scripts at once.
     */
    private static final String SCRIPT_DIR = "scripts/harvest";   
    private static final String SCRIPT_EXT = "bsh";
    private static final String SCRIPT_TYPE = "beanshell";
    
    /**
     * Each name is used twice: as the file base name of its script and as the first ScriptMetaData
     * argument, so renaming one changes both the resource looked up and the metadata name.
     */
    private static final String CLEANUP_COMMAND = "cleanup";
    private static final String POPULATE_WORKSPACE_COMMAND = "populate-workspace";
    private static final String CHECKOUT_FOR_UPDATE_COMMAND = "checkout-for-update";
    private static final String CHECKIN_COMMAND = "checkin";
    private static final String GET_CHANGELOG_COMMAND = "get-changelog";
    private static final String GET_USERS_COMMAND = "get-users";
    private static final String LABEL_VERSION_COMMAND = "label-version";
    private static final String PROMOTE_PACKAGE_COMMAND = "promote-package";
    private static final String DEMOTE_PACKAGE_COMMAND = "demote-package";
    private static final String APPROVE_PACKAGE_COMMAND = "approve-package";
    
    /**
     * Paths are built as directory, slash, name, dot, extension; for example CLEANUP_SCRIPT
     * becomes scripts/harvest/cleanup.bsh and APPROVE_PACKAGE_SCRIPT becomes
     * scripts/harvest/approve-package.bsh.
     */
    private static final String CLEANUP_SCRIPT = SCRIPT_DIR + "/" + CLEANUP_COMMAND + "." + SCRIPT_EXT;
    private static final String CHECKOUT_FOR_UPDATE_SCRIPT = SCRIPT_DIR + "/" + CHECKOUT_FOR_UPDATE_COMMAND + "." + SCRIPT_EXT;
    private static final String CHECKIN_SCRIPT = SCRIPT_DIR + "/" + CHECKIN_COMMAND + "." + SCRIPT_EXT;
    private static final String POPULATE_WORKSPACE_SCRIPT = SCRIPT_DIR + "/" + POPULATE_WORKSPACE_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_CHANGELOG_SCRIPT = SCRIPT_DIR + "/" + GET_CHANGELOG_COMMAND + "." + SCRIPT_EXT;
    private static final String GET_USERS_SCRIPT = SCRIPT_DIR + "/" + GET_USERS_COMMAND + "." + SCRIPT_EXT;
    private static final String LABEL_VERSION_SCRIPT = SCRIPT_DIR + "/" + LABEL_VERSION_COMMAND + "." + SCRIPT_EXT;
    private static final String PROMOTE_PACKAGE_SCRIPT = SCRIPT_DIR + "/" + PROMOTE_PACKAGE_COMMAND + "." + SCRIPT_EXT;
    private static final String DEMOTE_PACKAGE_SCRIPT = SCRIPT_DIR + "/" + DEMOTE_PACKAGE_COMMAND + "." + SCRIPT_EXT;
    private static final String APPROVE_PACKAGE_SCRIPT = SCRIPT_DIR + "/" + APPROVE_PACKAGE_COMMAND + "." + SCRIPT_EXT;

    /**
     * There is one script source per operation, shared by all instances as a static field. These
     * must stay declared above the metadata constants, since static initialisers run in textual
     * order and a metadata entry referring to a later source would not compile.
     */
    private static final ScriptSource CLEANUP_SOURCE
            = new ScriptSourceImplClassLoader(CLEANUP_SCRIPT);
    private static final ScriptSource POPULATE_WORKSPACE_SOURCE
            = new ScriptSourceImplClassLoader(POPULATE_WORKSPACE_SCRIPT);
    private static final ScriptSource CHECKOUT_FOR_UPDATE_SOURCE
            = new ScriptSourceImplClassLoader(CHECKOUT_FOR_UPDATE_SCRIPT);
    private static final ScriptSource CHECKIN_SOURCE
            = new ScriptSourceImplClassLoader(CHECKIN_SCRIPT);
    private static final ScriptSource GET_CHANGELOG_SOURCE
            = new ScriptSourceImplClassLoader(GET_CHANGELOG_SCRIPT);
    private static final ScriptSource GET_USERS_SOURCE
            = new ScriptSourceImplClassLoader(GET_USERS_SCRIPT);
    private static final ScriptSource LABEL_VERSION_SOURCE
            = new ScriptSourceImplClassLoader(LABEL_VERSION_SCRIPT);
    private static final ScriptSource PROMOTE_PACKAGE_SOURCE
            = new ScriptSourceImplClassLoader(PROMOTE_PACKAGE_SCRIPT);
    private static final ScriptSource DEMOTE_PACKAGE_SOURCE
            = new ScriptSourceImplClassLoader(DEMOTE_PACKAGE_SCRIPT);
    private static final ScriptSource APPROVE_PACKAGE_SOURCE
            = new ScriptSourceImplClassLoader(APPROVE_PACKAGE_SCRIPT);
    
    /**
     * Each entry pairs a command name with the path and source built from that same name; mixing
     * constants from two operations here would give metadata whose name and script disagree.
     * Subclasses pick one in their super call; for example, the approve-package command passes
     * APPROVE_PACKAGE_META_DATA.
     */
    protected static final ScriptMetaData CLEANUP_META_DATA
            = new ScriptMetaData(CLEANUP_COMMAND, CLEANUP_SCRIPT, SCRIPT_TYPE, CLEANUP_SOURCE);
    protected static final ScriptMetaData POPULATE_WORKSPACE_META_DATA
            = new ScriptMetaData(POPULATE_WORKSPACE_COMMAND, POPULATE_WORKSPACE_SCRIPT, SCRIPT_TYPE, POPULATE_WORKSPACE_SOURCE);
    protected static final ScriptMetaData CHECKOUT_FOR_UPDATE_META_DATA
            = new ScriptMetaData(CHECKOUT_FOR_UPDATE_COMMAND, CHECKOUT_FOR_UPDATE_SCRIPT, SCRIPT_TYPE, CHECKOUT_FOR_UPDATE_SOURCE);
    protected static final ScriptMetaData CHECKIN_META_DATA
            = new ScriptMetaData(CHECKIN_COMMAND, CHECKIN_SCRIPT, SCRIPT_TYPE, CHECKIN_SOURCE);
    protected static final ScriptMetaData GET_CHANGELOG_META_DATA
            = new ScriptMetaData(GET_CHANGELOG_COMMAND, GET_CHANGELOG_SCRIPT, SCRIPT_TYPE, GET_CHANGELOG_SOURCE);
    protected static final ScriptMetaData GET_USERS_META_DATA
            = new ScriptMetaData(GET_USERS_COMMAND, GET_USERS_SCRIPT, SCRIPT_TYPE, GET_USERS_SOURCE);
    protected static final ScriptMetaData LABEL_VERSION_META_DATA
            = new ScriptMetaData(LABEL_VERSION_COMMAND, LABEL_VERSION_SCRIPT, SCRIPT_TYPE, LABEL_VERSION_SOURCE);
    protected static final ScriptMetaData PROMOTE_PACKAGE_META_DATA
            = new ScriptMetaData(PROMOTE_PACKAGE_COMMAND, PROMOTE_PACKAGE_SCRIPT, SCRIPT_TYPE, PROMOTE_PACKAGE_SOURCE);
    protected static final ScriptMetaData DEMOTE_PACKAGE_META_DATA
            = new ScriptMetaData(DEMOTE_PACKAGE_COMMAND, DEMOTE_PACKAGE_SCRIPT, SCRIPT_TYPE, DEMOTE_PACKAGE_SOURCE);
    protected static final ScriptMetaData APPROVE_PACKAGE_META_DATA
            = new ScriptMetaData(APPROVE_PACKAGE_COMMAND, APPROVE_PACKAGE_SCRIPT, SCRIPT_TYPE, APPROVE_PACKAGE_SOURCE);

    /**
     * These connection and target settings are shared by every Harvest command. None is checked or
     * defaulted here, so each stays null until its setter runs.
     */
    private String broker = null;
    private String username = null;
    private String password = null;
    private VString commandLocation = null;
    private String project = null;
    private String state = null;
    private String viewPath = null;
    private String processName = null;
    
    /**
     * HarvestChangelogXmlFormatter opens hsv.log inside getPathFile() of this path, or in the
     * current directory when it is null.
     */
    private Path workDir = null;
    
    /**
     * @param secureValues
     * @param scriptMetaData
     */
    public HarvestCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        // Both arguments go straight to ScriptedShellCommand; this class adds no state of its own
        // at construction.
        super(secureValues, scriptMetaData);
    }
    
    /**
     * Gets the username.
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the username.
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Gets the password.
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password.
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sets the working directory.
     * @param workDir the workDir to set
     */
    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }

    /**
     * Gets the working directory.
     * @return the workDir
     */
    public Path getWorkDir() {
        return workDir;
    }

    /**
     * Gets the commandLocation.
     * @return the commandLocation
     */
    public VString getCommandLocation() {
        return commandLocation;
    }

    /**
     * Sets the commandLocation.
     * @param commandLocation the commandLocation to set
     */
    public void setCommandLocation(VString commandLocation) {
        // Kept as a VString rather than a String, unlike the other settings; this class only
        // stores and returns the reference.
        this.commandLocation = commandLocation;
    }

    /**
     * Gets the broker.
     * @return the broker
     */
    public String getBroker() {
        // HarvestChangelogXmlFormatter builds its repository id as broker-project-viewPath from
        // these getters. A null broker appears there as the text null, for example null-proj-path.
        return broker;
    }

    /**
     * Sets the broker.
     * @param broker the broker to set
     */
    public void setBroker(String broker) {
        this.broker = broker;
    }

    /**
     * Gets the project.
     * @return the project
     */
    public String getProject() {
        return project;
    }

    /**
     * Sets the project.
     * @param project the project to set
     */
    public void setProject(String project) {
        this.project = project;
    }

    /**
     * Gets the state.
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the state.
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Gets the view path.
     * @return the viewPath
     */
    public String getViewPath() {
        return viewPath;
    }

    /**
     * Sets the view path.
     * @param viewPath the viewPath to set
     */
    public void setViewPath(String viewPath) {
        // The view path is also the third part of the formatter's repository id, after broker and
        // project.
        this.viewPath = viewPath;
    }

    /**
     * Gets the process name.
     * @return the processName
     */
    public String getProcessName() {
        return processName;
    }

    /**
     * Sets the process name.
     * @param processName the processName to set
     */
    public void setProcessName(String processName) {
        // As with state, the value is stored and returned unchanged, including null.
        this.processName = processName;
    }
}
