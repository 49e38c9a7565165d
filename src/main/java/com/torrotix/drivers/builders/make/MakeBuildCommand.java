package com.torrotix.drivers.builders.make;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.builders.BuilderCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * Builder command run through the classpath script
 * scripts/com.torrotix.drivers.builders.make/make-build.bsh, typed as beanshell. This directory
 * name differs in form from the other builders, so the script must sit under this exact path.
 */
public class MakeBuildCommand
        extends ScriptedShellCommand
        implements BuilderCommand {

    // constants --------------------------------------------------------------

    /**
     * Group serialVersionId
     */
    private static final long serialVersionUID = -6084322301580468803L;

    /** Subdirectory where scripts live */
    private static final String SCRIPT_DIR = "scripts/com.torrotix.drivers.builders.make";
    
    /** File extension for script files */
    private static final String SCRIPT_EXT = "bsh";
    
    /** The type of script. */
    private static final String SCRIPT_TYPE = "beanshell";

    /** Command that we will execute */
    private static final String BUILD_COMMAND = "make-build";
    
    /** Path of this script */
    private static final String BUILD_COMMAND_SCRIPT = SCRIPT_DIR + "/" + BUILD_COMMAND + "." + SCRIPT_EXT;
    
    /** Source for build script, from classloader */
    private static final ScriptSource BUILD_COMMAND_SCRIPT_SOURCE = new ScriptSourceImplClassLoader(BUILD_COMMAND_SCRIPT);
    
    /** Metadata about our script */
    protected static final ScriptMetaData BUILD_COMMAND_SCRIPT_META_DATA = new ScriptMetaData(
                    BUILD_COMMAND, BUILD_COMMAND_SCRIPT, SCRIPT_TYPE, BUILD_COMMAND_SCRIPT_SOURCE);
    
    // attributes -------------------------------------------------------------
    
    /** The build file name */
    private VString makeFileName = null;
    
    /** The target to build */
    private String target = null;

    /** The build parameters */
    private String buildParams = null;

    /** The work directory */
    private Path workDir = null;

    // setup ------------------------------------------------------------------

    /**
     * Constructor
     */
    public MakeBuildCommand(Set<String> secureValues) {
        // The secure values go to the superclass together with the shared static script metadata.
        super(secureValues, BUILD_COMMAND_SCRIPT_META_DATA);
    }

    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }

    public Path getWorkDir() {
        return workDir;
    }

    /**
     * Sets the build parameters.
     * @param params the parameters.
     */
    public void setBuildParams(String params) {
        // Here the parameters are one string rather than an array. Null is accepted and is also
        // the starting value.
        this.buildParams = params;
    }

    /**
     * Gets the build parameters.
     * @return the parameters.
     */
    public String getBuildParams() {
        return buildParams;
    }

    public void setMakeFileName(VString name) {
        makeFileName = name;
    }

    public VString getMakeFileName() {
        return makeFileName;
    }

    /**
     * The target is a plain String, not a VString like the make file name, and null is accepted.
     */
    public void setTarget(String t) {
        target = t;
    }

    public String getTarget() {
        return target;
    }

    public void addBuildProperty(String name, String value) {
        addBuildProperty(name, value, false);
    }

    /**
     * Name and value must be non-null. The property goes to the inherited addEnvironmentVariable
     * with the secure flag and never appears in the build parameters string.
     */
    public void addBuildProperty(String name, String value, boolean secure) {
        if (name == null) {
            throw new IllegalArgumentException("Property name is null");
        }

        if (value == null) {
            throw new IllegalArgumentException("Property value is null");
        }

        addEnvironmentVariable(name, value, secure);
    }
}
