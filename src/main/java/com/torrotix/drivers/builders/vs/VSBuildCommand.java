/*
 * Carries the settings for a solution build run through the Groovy script
 * scripts/vs/vs-build.groovy. Its metadata is built once and passed with the secure values to the
 * superclass. It stores the solution file, command path, working directory, command and mode
 * arguments and a build parameter array. The String setters for the solution and command path wrap
 * their argument in a VString and delegate to the VString setters. addBuildProperty does not touch
 * buildParams; it records each property as an inherited environment variable.
 */
package com.torrotix.drivers.builders.vs;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.builders.BuilderCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public class VSBuildCommand extends ScriptedShellCommand implements BuilderCommand {
    
    private static final long serialVersionUID = 7095712479554398312L;

    /**
     * Joined with BUILD_COMMAND below, these give the script path scripts/vs/vs-build.groovy.
     */
    public static final String SCRIPT_DIR = "scripts/vs";
    public static final String SCRIPT_EXT = "groovy";
    public static final String SCRIPT_TYPE = "groovy";
    
    public final static String BUILD_COMMAND = "vs-build";
    private final static String BUILD_COMMAND_SCRIPT = SCRIPT_DIR + "/" + BUILD_COMMAND + "." + SCRIPT_EXT;
    private final static ScriptSource BUILD_COMMAND_SCRIPT_SOURCE = 
            new ScriptSourceImplClassLoader(BUILD_COMMAND_SCRIPT);
    protected final static ScriptMetaData BUILD_COMMAND_SCRIPT_META_DATA =
            new ScriptMetaData(BUILD_COMMAND, BUILD_COMMAND_SCRIPT, SCRIPT_TYPE, BUILD_COMMAND_SCRIPT_SOURCE);
    
    private VString solutionFilePath = null;
    private VString commandPath = null;
    private Path workDir = null;
    /**
     * Starts as an empty array rather than null, and setBuildParams rejects null, so
     * getBuildParams never returns null.
     */
    private VString[] buildParams = new VString[0];
    /**
     * Unlike the paths, these two are plain Strings and are held without variable resolution.
     */
    private String commandArg = null;
    private String modeArg = null;
    
    public VSBuildCommand(Set<String> secureValues) {
        super(secureValues, BUILD_COMMAND_SCRIPT_META_DATA);
    }
    
    public VString getSolutionFilePath() {
        return solutionFilePath;
    }
    
    public void setSolutionFilePath(VString solutionFilePath) {
        this.solutionFilePath = solutionFilePath;
    }
    
    /**
     * Wraps the plain string in a VString so that both overloads end in the same field.
     */
    public void setSolutionFilePath(String solutionFilePath) {
        setSolutionFilePath(new VString(solutionFilePath));
    }
    
    public VString getCommandPath() {
        return commandPath;
    }
    
    public void setCommandPath(VString commandPath) {
        this.commandPath = commandPath;
    }
    
    public void setCommandPath(String commandPath) {
        setCommandPath(new VString(commandPath));
    }
    
    public String getCommandArg() {
        return commandArg;
    }
    
    public void setCommandArg(String commandArg) {
        this.commandArg = commandArg;
    }

    public String getModeArg() {
        return modeArg;
    }
    
    public void setModeArg(String modeArg) {
        this.modeArg = modeArg;
    }
    
    public Path getWorkDir() {
        return workDir;
    }
    
    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }
    
    public VString[] getBuildParams() {
        return buildParams;
    }
    
    public void setBuildParams(VString[] buildParams) {
        if (buildParams == null) {
            throw new NullPointerException("buildParams is null");
        }
        this.buildParams = buildParams;
    }

    public void addBuildProperty(String name, String value) {
        addBuildProperty(name, value, false);
    }
    
    public void addBuildProperty(String name, String value, boolean secured) {
        if (name == null) {
            throw new IllegalArgumentException("Property name is null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Property value is null");
        }
        
        // Properties become environment variables, not entries in buildParams, so getBuildParams
        // does not show them. A null name or value is refused before anything is recorded.
        addEnvironmentVariable(name, value, secured);
    }
}
