package com.torrotix.drivers.builders.maven;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.builders.BuilderCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * Builder command run through scripts/maven/maven-build.bsh from the classpath, typed as
 * beanshell. Build properties become -D arguments appended to the build parameters.
 */
public class MavenBuildCommand
        extends ScriptedShellCommand
        implements BuilderCommand {

    // constants --------------------------------------------------------------

    /**
     * Group serialVersionId
     */
    private static final long serialVersionUID = -6084322301580468803L;

    /** Subdirectory where scripts live */
    private static final String SCRIPT_DIR = "scripts/maven";
    
    /** File extension for script files */
    private static final String SCRIPT_EXT = "bsh";
    
    /** The type of script. */
    private static final String SCRIPT_TYPE = "beanshell";

    /** Command that we will execute */
    private static final String BUILD_COMMAND = "maven-build";
    
    /** Path of this script */
    private static final String BUILD_COMMAND_SCRIPT = SCRIPT_DIR + "/" + BUILD_COMMAND + "." + SCRIPT_EXT;
    
    /** Source for build script, from classloader */
    private static final ScriptSource BUILD_COMMAND_SCRIPT_SOURCE = new ScriptSourceImplClassLoader(BUILD_COMMAND_SCRIPT);
    
    /** Metadata about our script */
    protected static final ScriptMetaData BUILD_COMMAND_SCRIPT_META_DATA = new ScriptMetaData(
                    BUILD_COMMAND, BUILD_COMMAND_SCRIPT, SCRIPT_TYPE, BUILD_COMMAND_SCRIPT_SOURCE);
    
    // attributes -------------------------------------------------------------

    /** The JAVA_HOME environment variable to set when executing maven */
    private VString javaHomeEnvVar = null;
    
    /** The maven parameters to use when executing maven */
    private VString mvnParams = null;
    
    /** The JVM parameters variable to set when executing maven */
    private VString jvmParams = null;
    
    /** The MAVEN_HOME environment variable to set when executing maven */
    private VString mavenHomeEnvVar = null;

    /** The maven build file */
    private VString buildFilePath = null;

    /** The build goal */
    private VString goal = null;

    /** Whether this builder uses maven two (vs. maven one). */
    private boolean usingMavenTwo = true;

    /** The arguments for the build */
    private VString[] buildParams = new VString[0];

    /** The work directory */
    private Path workDir = null;

    // setup ------------------------------------------------------------------

    /**
     * Constructor
     */
    public MavenBuildCommand(Set<String> secureValues) {
        super(secureValues, BUILD_COMMAND_SCRIPT_META_DATA);
    }

    public void setJavaHomeEnvVar(VString javaHomeEnvVar) {
        this.javaHomeEnvVar = javaHomeEnvVar;
    }
    
    public VString getJavaHomeEnvVar() {
        return javaHomeEnvVar;
    }
    
    public void setJvmParams(VString jvmParams) {
        this.jvmParams = jvmParams;
    }
    
    public VString getJvmParams() {
        return jvmParams;
    }
    
    public VString getMavenParams() {
        return this.mvnParams;
    }
    
    public void setMavenParams(VString mavenParams) {
        this.mvnParams = mavenParams;
    }
    
    public void setMavenHomeEnvVar(VString mavenHomeVar) {
        mavenHomeEnvVar = mavenHomeVar;
    }
    
    public VString getMavenHomeEnvVar() {
        return mavenHomeEnvVar;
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
    public void setBuildParams(VString[] params) {
        // Null is rejected so that addBuildProperty can always read buildParams.length. Calling
        // this replaces any properties already added, so set the parameters first and add
        // properties after.
        if (params == null) {
            throw new NullPointerException("buildParams is null");
        }

        buildParams = params;
    }

    /**
     * Gets the build parameters.
     * @return the parameters.
     */
    public VString[] getBuildParams() {
        return buildParams;
    }

    public void setBuildFilePath(VString path) {
        buildFilePath = path;
    }

    public VString getBuildFilePath() {
        return buildFilePath;
    }

    public void setGoal(VString goal) {
        this.goal = goal;
    }

    public VString getGoal() {
        return goal;
    }
    
    /**
     * Defaults to true.
     */
    public void setUsingMavenTwo(boolean flag) {
        usingMavenTwo = flag;
    }

    public boolean isUsingMavenTwo() {
        return usingMavenTwo;
    }

    public void addBuildProperty(String name, String value) {
        addBuildProperty(name, value, false);
    }

    /**
     * Each call copies the array into one that is a slot longer and appends the new argument.
     * Properties keep the order they were added, and n properties cost n copies. The array given
     * to setBuildParams is never written to.
     */
    public void addBuildProperty(String name, String value, boolean secure) {
        if (name == null) {
            throw new IllegalArgumentException("Property name is null");
        }

        if (value == null) {
            throw new IllegalArgumentException("Property value is null");
        }

        // For name "skipTests" and value "true" this gives "-DskipTests=true". The value goes in
        // as is, with no quoting or escaping.
        String prop = "-D" + name + "=" + value;
        String maskedProp = "-D" + name + "=*****";

        VString[] extendedParams = new VString[buildParams.length + 1];
        System.arraycopy(buildParams, 0, extendedParams, 0, buildParams.length);
        
        // When secure, the argument also carries "-DskipTests=*****" as its masked form.
        if (secure) {
            extendedParams[buildParams.length] = new VString(prop, maskedProp);
        }
        else {
            extendedParams[buildParams.length] = new VString(prop);
        }

        buildParams = extendedParams;
    }
}
