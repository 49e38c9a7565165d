/*
 * Holds the settings for a NAnt build run through a BeanShell script: the Mono and NAnt home
 * variables, build file, target, working directory, extra NAnt parameters and a growing array of
 * build parameters. The static metadata names the command "nant-build" and points at
 * scripts/nant/nant-build.bsh, which is read through a class-loader script source. The constructor
 * hands that shared metadata and the secure values to the superclass. addBuildProperty appends
 * -D:name=value entries to the same array that setBuildParams replaces, so a later setBuildParams
 * call discards properties added earlier.
 */
package com.torrotix.drivers.builders.nant;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.builders.BuilderCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public class NantBuildCommand extends ScriptedShellCommand implements BuilderCommand {
    
    private static final long serialVersionUID = 7164702275677112438L;

    private static final String SCRIPT_DIR = "scripts/nant";
    private static final String SCRIPT_EXT = "bsh";
    private static final String SCRIPT_TYPE = "beanshell";

    private final static String BUILD_COMMAND = "nant-build";
    /**
     * Resolves to scripts/nant/nant-build.bsh; SCRIPT_DIR and SCRIPT_EXT feed only this path.
     */
    private final static String BUILD_COMMAND_SCRIPT = SCRIPT_DIR + "/" + BUILD_COMMAND + "." + SCRIPT_EXT;
    private final static ScriptSource BUILD_COMMAND_SCRIPT_SOURCE = 
            new ScriptSourceImplClassLoader(BUILD_COMMAND_SCRIPT);
    protected final static ScriptMetaData BUILD_COMMAND_SCRIPT_META_DATA =
            new ScriptMetaData(BUILD_COMMAND, BUILD_COMMAND_SCRIPT, SCRIPT_TYPE, BUILD_COMMAND_SCRIPT_SOURCE);
    
    private VString monoHomeEnvVar = null;
    private VString nantHomeEnvVar = null;
    private VString buildFilePath = null;
    private VString nantParams = null;
    private VString target = null;
    /**
     * Starts as an empty array rather than null so that addBuildProperty can read its length on
     * the first call.
     */
    private VString[] buildParams = new VString[0];
    private Path workDir = null;
    private String scriptContent = null;
    
    public NantBuildCommand(Set<String> secureValues) {
        super(secureValues, BUILD_COMMAND_SCRIPT_META_DATA);
    }
    
    public void setMonoHome(VString javaHomeEnvVar) {
        this.monoHomeEnvVar = javaHomeEnvVar;
    }
    
    public VString getMonoHome() {
        return monoHomeEnvVar;
    }
    
    public void setNantHome(VString nantHomeEnvVar) {
        this.nantHomeEnvVar = nantHomeEnvVar;
    }
    
    public VString getNantHome() {
        return nantHomeEnvVar;
    }
    
    public void setWorkDir(final Path workDir) {
        this.workDir = workDir;
    }
    
    public Path getWorkDir() {
        return workDir;
    }
    
    public VString getNantParams() {
        return nantParams;
    }

    public void setNantParams(VString nantParams) {
        this.nantParams = nantParams;
    }
    
    public void setBuildParams(VString[] buildParams) {
        // Rejecting null keeps the non-null invariant that addBuildProperty relies on; the array
        // is stored as given, so later changes by the caller show through.
        if (buildParams == null) {
            throw new NullPointerException("buildParams is null");
        }
        this.buildParams = buildParams;
    }

    public VString[] getBuildParams() {
        return buildParams;
    }
    
    public void setBuildFilePath(VString buildFilePath) {
        this.buildFilePath = buildFilePath;
    }
    
    public VString getBuildFilePath() {
        return buildFilePath;
    }
    
    public void setTarget(VString target) {
        this.target = target;
    }
    
    public VString getTarget() {
        return target;
    }
    
    public void addBuildProperty(String name, String value) {
        this.addBuildProperty(name, value, false);
    }
    
    public void addBuildProperty(String name, String value, boolean secured) {
        if (name == null) {
            throw new IllegalArgumentException("Property name is null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Property value is null");
        }

        // For name "config" and value "Release" this builds "-D:config=Release" and the masked
        // form "-D:config=*****". Names are not checked for duplicates, so adding "config" twice
        // yields two entries.
        String propStr = "-D:" + name + "=" + value;
        String maskedStr = "-D:" + name + "=*****";

        // Each call copies into a new array one slot longer, for example three params become four
        // with the new one last, so the order of additions is kept.
        VString ta[] = new VString[buildParams.length + 1];
        System.arraycopy(buildParams, 0, ta, 0, buildParams.length);
        // A secured property passes the masked text as the VString's second constructor argument,
        // so one form never contains the value.
        if (secured) {
            ta[buildParams.length] = new VString(propStr, maskedStr);
        }
        else {
            ta[buildParams.length] = new VString(propStr);
        }
        buildParams = ta;
    }
    
    
    /**
     * @return Returns the scriptContent.
     */
    public String getScriptContent() {
        return scriptContent;
    }

    
    /**
     * @param scriptContent The scriptContent to set.
     */
    public void setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
    }
}
