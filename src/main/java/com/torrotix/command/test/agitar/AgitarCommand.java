package com.torrotix.command.test.agitar;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The base implementation of an Agitar Command. Methods and data are shared in this class, but
 * specific logic should be left to the implementations.
 */
public class AgitarCommand extends ScriptedShellCommand {

    private static final long serialVersionUID = 8710313239383382042L;

    // script configs
    private static final String SCRIPT_DIR = "scripts/agitar";

    /**
     * This is the file extension. SCRIPT_TYPE is the language name given to BSF, even though both
     * are "groovy".
     */
    private static final String SCRIPT_EXT = "groovy";

    private static final String SCRIPT_TYPE = "groovy";

    private static final String AGITATE_COMMAND = "agitate";

    private static final String DASHBOARD_COMMAND = "dashboard";

    // path to the script
    private static final String AGITATE_COMMAND_SCRIPT = SCRIPT_DIR + "/" + AGITATE_COMMAND + "."
            + SCRIPT_EXT;

    /**
     * For example, this resolves to "scripts/agitar/dashboard.groovy", loaded through the
     * classloader.
     */
    private static final String DASHBOARD_COMMAND_SCRIPT = SCRIPT_DIR + "/" + DASHBOARD_COMMAND + "."
            + SCRIPT_EXT;

    // create the script sources from the classloader
    private static final ScriptSource AGITATE_COMMAND_SCRIPT_SOURCE
            = new ScriptSourceImplClassLoader(AGITATE_COMMAND_SCRIPT);

    /**
     * Static, so one script source is shared by every instance.
     */
    private static final ScriptSource DASHBOARD_COMMAND_SCRIPT_SOURCE
            = new ScriptSourceImplClassLoader(DASHBOARD_COMMAND_SCRIPT);

    // script meta data
    public static final ScriptMetaData AGITATE_COMMAND_SCRIPT_META_DATA
            = new ScriptMetaData(AGITATE_COMMAND, AGITATE_COMMAND_SCRIPT, SCRIPT_TYPE, AGITATE_COMMAND_SCRIPT_SOURCE);

    /**
     * Public so that subclasses can pass the matching metadata to the constructor.
     */
    public static final ScriptMetaData DASHBOARD_COMMAND_SCRIPT_META_DATA
            = new ScriptMetaData(DASHBOARD_COMMAND, DASHBOARD_COMMAND_SCRIPT, SCRIPT_TYPE, DASHBOARD_COMMAND_SCRIPT_SOURCE);

    // logging levels
    public static final String LOG_LEVEL_FINE = "FINE";

    public static final String LOG_LEVEL_INFO = "INFO";

    public static final String LOG_LEVEL_STATUS = "STATUS";

    public static final String LOG_LEVEL_WARNING = "WARNING";

    public static final String LOG_LEVEL_SEVERE = "SEVERE";

    private static final String[] VALID_LOG_LEVEL_VALUES = { LOG_LEVEL_FINE, LOG_LEVEL_INFO,
            LOG_LEVEL_STATUS, LOG_LEVEL_WARNING, LOG_LEVEL_SEVERE };

    /**
     * setLogLevel checks against this list. The match is exact and case-sensitive, so "info" is
     * rejected.
     */
    private static final List<String> VALID_LOG_LEVELS = Collections.unmodifiableList(Arrays
            .asList(VALID_LOG_LEVEL_VALUES));

    /**
     * The VString fields stay null until set, and their resolved getters then return null.
     */
    private VString project = null;

    private VString classList = null;

    private VString commandPath = null;

    private Path workDir = null;

    private VString eclipseHomeEnvVar = null;

    private VString classRegex = null;

    /**
     * A plain String, so it is stored as given and never resolved.
     */
    private String logLevel = null;

    private boolean hasConfig = false;

    // ** CONSTRUCTORS ***

    public AgitarCommand(Set<String> secureValues, ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }

    // ** INSTANCE METHODS ***

    /**
     * @return the project
     */
    public VString getProject() {
        return project;
    }

    /**
     * @return the project as a string
     */
    public String getResolvedProject() {
        // Resolved on every call, not cached.
        return getResolvedValue(getProject());
    }

    /**
     * @param project the project to set
     */
    public void setProject(VString project) {
        this.project = project;
    }

    /**
     * @param project the project to set
     */
    public void setProject(String project) {
        setProject(new VString(project));
    }

    /**
     * @return the classList
     */
    public VString getClassList() {
        return classList;
    }

    /**
     * @return the class list as a string
     */
    public String getResolvedClassList() {
        return getResolvedValue(getClassList());
    }

    /**
     * @param classList the classList to set
     */
    public void setClassList(VString classList) {
        this.classList = classList;
    }

    /**
     * @param classList the classList to set
     */
    public void setClassList(String classList) {
        setClassList(new VString(classList));
    }

    /**
     * @return the hasConfig
     */
    public boolean isHasConfig() {
        return hasConfig;
    }

    /**
     * @param hasConfig the hasConfig to set
     */
    public void setHasConfig(boolean hasConfig) {
        this.hasConfig = hasConfig;
    }

    /**
     * @return the commandPath
     */
    public VString getCommandPath() {
        return commandPath;
    }

    /**
     * @return the command path as a string
     */
    public String getResolvedCommandPath() {
        return getResolvedValue(getCommandPath());
    }

    /**
     * @param commandPath the commandPath to set
     */
    public void setCommandPath(VString commandPath) {
        this.commandPath = commandPath;
    }

    /**
     * @param commandPath the commandPath to set
     */
    public void setCommandPath(String commandPath) {
        setCommandPath(new VString(commandPath));
    }

    /**
     * @return the workDir
     */
    public Path getWorkDir() {
        return workDir;
    }

    /**
     * @param workDir the workDir to set
     */
    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }

    /**
     * @return the eclipseHomeEnvVar
     */
    public VString getEclipseHomeEnvVar() {
        return eclipseHomeEnvVar;
    }

    /**
     * @return the eclipse home env var as a string
     */
    public String getResolvedEclipseHomeEnvVar() {
        return getResolvedValue(getEclipseHomeEnvVar());
    }

    /**
     * @param eclipseHomeEnvVar the eclipseHome to set
     */
    public void setEclipseHomeEnvVar(VString eclipseHomeEnvVar) {
        this.eclipseHomeEnvVar = eclipseHomeEnvVar;
    }

    /**
     * @param eclipseHomeEnvVar the eclipseHome to set
     */
    public void setEclipseHomeEnvVar(String eclipseHomeEnvVar) {
        setEclipseHomeEnvVar(new VString(eclipseHomeEnvVar));
    }

    /**
     * @return the classRegex
     */
    public VString getClassRegex() {
        return classRegex;
    }

    /**
     * @return the class regex as a string
     */
    public String getResolvedClassRegex() {
        return getResolvedValue(getClassRegex());
    }

    /**
     * @param classRegex the classRegex to set
     */
    public void setClassRegex(VString classRegex) {
        this.classRegex = classRegex;
    }

    /**
     * @param classRegex the classRegex to set
     */
    public void setClassRegex(String classRegex) {
        setClassRegex(new VString(classRegex));
    }

    /**
     * @return the logLevel
     */
    public String getLogLevel() {
        return logLevel;
    }

    /**
     * @param logLevel the logLevel to set
     */
    public void setLogLevel(String logLevel) {
        // Null clears the level. Any non-null value must be one of the five constants.
        if (logLevel != null && !VALID_LOG_LEVELS.contains(logLevel)) {
            throw new IllegalArgumentException("Logging Level " + logLevel + " is not recognized");
        }
        this.logLevel = logLevel;
    }

    /**
     * Returns the resolved string for a value
     * 
     * @param value the value to get string for
     * @return the resolved string, null if the value is null
     */
    protected String getResolvedValue(VString value) {
        // A null value gives null instead of throwing.
        String result = null;
        if (value != null) {
            result = value.getResolvedStr();
        }
        return result;
    }
}
