package com.torrotix.drivers.builders.groovy;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.builders.BuilderCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

/**
 * Builder command whose settings are held here and run through the classpath script
 * scripts/groovy/groovy-build.bsh, typed as beanshell. Every instance shares the one static
 * metadata object.
 */
public class GroovyBuildCommand
        extends ScriptedShellCommand
        implements BuilderCommand {

    // constants --------------------------------------------------------------

    /**
     * Group serialVersionId
     */
    private static final long serialVersionUID = -6084322301580468803L;

    /** Subdirectory where scripts live */
    private static final String SCRIPT_DIR = "scripts/groovy";
    
    /** File extension for script files */
    private static final String SCRIPT_EXT = "bsh";
    
    /** The type of script. */
    private static final String SCRIPT_TYPE = "beanshell";

    /** Command that we will execute */
    private static final String BUILD_COMMAND = "groovy-build";
    
    /** Path of this script */
    private static final String BUILD_COMMAND_SCRIPT = SCRIPT_DIR + "/" + BUILD_COMMAND + "." + SCRIPT_EXT;
    
    /** Source for build script, from classloader */
    private static final ScriptSource BUILD_COMMAND_SCRIPT_SOURCE = new ScriptSourceImplClassLoader(BUILD_COMMAND_SCRIPT);
    
    /** Metadata about our script */
    protected static final ScriptMetaData BUILD_COMMAND_SCRIPT_META_DATA = new ScriptMetaData(
                    BUILD_COMMAND, BUILD_COMMAND_SCRIPT, SCRIPT_TYPE, BUILD_COMMAND_SCRIPT_SOURCE);
    
    // attributes -------------------------------------------------------------

    /** The scripts build file */
    private VString buildFilePath = null;

    /** The Groovy home value */
    private VString groovyHome = null;

    /** The work directory */
    private Path workDir = null;

    /** The arguments for the build */
    private VString[] buildParams = new VString[0];

    /**
     * The script content.
     */
    private String scriptContent = null;

    // setup ------------------------------------------------------------------

    /**
     * Constructor
     */
    public GroovyBuildCommand(Set<String> secureValues) {
        // The secure values go to the superclass together with the shared script metadata.
        super(secureValues, BUILD_COMMAND_SCRIPT_META_DATA);
    }

    /**
     * Sets the Groovy home value.
     * @param groovyHomeEnvVar the value.
     */
    public void setGroovyHome(VString groovyHomeEnvVar) {
        this.groovyHome = groovyHomeEnvVar;
    }

    /**
     * Gets the Groovy home value.
     * @return the value.
     */
    public VString getGroovyHome() {
        return groovyHome;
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
        // Null is rejected, so the field always holds an array. An empty array means no
        // parameters.
        if (params == null) {
            throw new NullPointerException("buildParams is null");
        }

        // The array is stored as passed, not copied.
        this.buildParams = params;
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

    /**
     * Adds a property that is not marked secure.
     */
    public void addBuildProperty(String name, String value) {
        addBuildProperty(name, value, false);
    }

    /**
     * Name and value must be non-null, though an empty string passes. Unlike the Maven and MSBuild
     * commands, the property is never added to the build parameters. It goes to the inherited
     * addEnvironmentVariable together with the secure flag.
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

    /**
     * @return the scriptContent
     */
    public String getScriptContent() {
        return this.scriptContent;
    }

    /**
     * @param scriptContent
     *            the scriptContent to set
     */
    public void setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
    }
}
