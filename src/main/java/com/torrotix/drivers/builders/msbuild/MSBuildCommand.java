/*
 * Holds the settings for one MSBuild run, which the superclass carries out through a beanshell
 * script loaded by the classloader from scripts/msbuild/msbuild.bsh. Callers fill the fields
 * through setters before the command runs. Each addBuildProperty call grows buildParams by one
 * entry, but setBuildParams replaces the whole array, so properties added before a later
 * setBuildParams call are dropped. Verbosity starts at NORMAL and buildParams starts as an empty
 * array rather than null.
 */
package com.torrotix.drivers.builders.msbuild;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.builders.BuilderCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public class MSBuildCommand
        extends ScriptedShellCommand
        implements BuilderCommand {

    // constants --------------------------------------------------------------

    /**
     * Group serialVersionId
     */
    private static final long serialVersionUID = -6084322301580468803L;

    /** Subdirectory where scripts live */
    public static final String SCRIPT_DIR = "scripts/msbuild";
    
    /** File extension for script files */
    public static final String SCRIPT_EXT = "bsh";
    
    /** The type of script. */
    public static final String SCRIPT_TYPE = "beanshell";

    /** Command that we will execute */
    public static final String BUILD_COMMAND = "msbuild";
    
    /** Path of this script */
    public static final String BUILD_COMMAND_SCRIPT = SCRIPT_DIR + "/" + BUILD_COMMAND + "." + SCRIPT_EXT;
    
    /** Creates the metadata about our script */
    private static ScriptMetaData newMetaDataInstance() {
        // Runs once per constructor call, so every instance gets its own script source and
        // metadata objects.
        ScriptSource source = new ScriptSourceImplClassLoader(BUILD_COMMAND_SCRIPT);
        ScriptMetaData metaData = new ScriptMetaData(BUILD_COMMAND, BUILD_COMMAND_SCRIPT, SCRIPT_TYPE, source);
        return metaData;
    }

    // attributes -------------------------------------------------------------

    /** The MS Build executable path */
    private VString msBuildExePath = null;

    /** The MS Build build file */
    private VString buildFilePath = null;

    /** The target */
    private VString target = null;

    /** The arguments for the build */
    private VString[] buildParams = new VString[0];

    /**
     * The verbosity level
     */
    private MSBuildVerbosity verbosity = MSBuildVerbosity.NORMAL;

    /** The work directory */
    private Path workDir = null;

    /**
     * The script content.
     */
    private String scriptContent = null;

    // setup ------------------------------------------------------------------

    /**
     * Constructor
     */
    public MSBuildCommand(Set<String> secureValues) {
        // A static helper is used because the metadata must exist before the superclass
        // constructor runs, when no instance member can be used yet.
        super(secureValues, newMetaDataInstance());
    }

    public void setMSBuildExePath(VString ePath) {
        msBuildExePath = ePath;
    }

    public VString getMSBuildExePath() {
        return msBuildExePath;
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
        // Rejecting null keeps buildParams non-null, which addBuildProperty relies on when it
        // reads the array's length without a check.
        if (params == null) {
            throw new NullPointerException("buildParams is null");
        }

        // The caller's array is stored as given, not copied.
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

    /**
     * The single VString is kept as is; nothing here splits it into separate targets.
     */
    public void setTargets(VString target) {
        this.target = target;
    }

    public VString getTargets() {
        return target;
    }

    /**
     * Null is accepted and replaces the NORMAL default.
     */
    public void setVerbosity(MSBuildVerbosity verbosity) {
        this.verbosity = verbosity;
    }

    public MSBuildVerbosity getVerbosity() {
        return verbosity;
    }

    /**
     * Properties added this way are not secure, so the value is kept without a masked form.
     */
    public void addBuildProperty(String name, String value) {
        addBuildProperty(name, value, false);
    }

    public void addBuildProperty(String name, String value, boolean secure) {
        if (name == null) {
            throw new IllegalArgumentException("Property name is null");
        }

        if (value == null) {
            throw new IllegalArgumentException("Property value is null");
        }

        // For example, name "Configuration" and value "Release" give "/p:Configuration=Release".
        String prop = "/p:" + name + "=" + value;

        // Arrays have a fixed length, so each call copies into a new array one slot longer; with
        // two existing params the new one lands at index 2.
        VString[] extendedParams = new VString[buildParams.length + 1];
        System.arraycopy(buildParams, 0, extendedParams, 0, buildParams.length);

        if (secure) {
            // The masked form keeps the property name visible and swaps only the value for
            // asterisks, e.g. "/p:Configuration=*****".
            String maskedProp = "/p:" + name + "=*****";

            extendedParams[buildParams.length] = new VString(prop, maskedProp);
        }
        else {
            extendedParams[buildParams.length] = new VString(prop);
        }

        // The field is switched only at the end, so the old array is never written to and an array
        // obtained earlier from getBuildParams keeps its old contents.
        buildParams = extendedParams;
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
