/*
 * Ant build step run as a scripted shell command. The constructor picks one of two BeanShell
 * scripts from the class path by the is35Agent flag and hands that script's metadata and the
 * secure values to the superclass. The remaining state is Ant settings held as VString values with
 * plain accessors. The one piece of logic is addBuildProperty, which turns name and value pairs
 * into -D arguments appended to buildParams, with a masked form when the property is secured.
 */
package com.torrotix.drivers.builders.ant;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.builders.BuilderCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

public class AntBuildCommand extends ScriptedShellCommand 
        implements BuilderCommand {
    
	private static final long serialVersionUID = -6084322301580468803L;

	public static final String SCRIPT_DIR = "scripts/ant"; //$NON-NLS-1$
    public static final String SCRIPT_EXT = "bsh"; //$NON-NLS-1$
    
    public static final String SCRIPT_TYPE = "beanshell"; //$NON-NLS-1$

    public static final String BUILD_COMMAND = "ant-build"; //$NON-NLS-1$
    /**
     * Resolves to scripts/ant/ant-build.bsh, the class-path resource loaded by
     * newMetaDataInstance.
     */
    public static final String BUILD_COMMAND_SCRIPT = SCRIPT_DIR + "/" 
            + BUILD_COMMAND + "." + SCRIPT_EXT; //$NON-NLS-1$ //$NON-NLS-2$
    
    private static ScriptMetaData newMetaDataInstance() {
        ScriptSource scriptSource = new ScriptSourceImplClassLoader(BUILD_COMMAND_SCRIPT);
        
        ScriptMetaData scriptMetaData = 
            new ScriptMetaData(BUILD_COMMAND, BUILD_COMMAND_SCRIPT, SCRIPT_TYPE, scriptSource);
        return scriptMetaData;
    }
    
    /**
     * Variant used when is35Agent is true; it has its own fixed name and resource path in the same
     * directory, with the same script type.
     */
    private static ScriptMetaData new35AgentMetaDataInstance() {
        ScriptSource scriptSource = new ScriptSourceImplClassLoader("scripts/ant/ant-build.3.5.bsh"); //$NON-NLS-1$
        
        ScriptMetaData scriptMetaData = 
            new ScriptMetaData("ant-build.3.5", "scripts/ant/ant-build.3.5.bsh", SCRIPT_TYPE, scriptSource); //$NON-NLS-1$ //$NON-NLS-2$
        return scriptMetaData;
    }

    private VString javaHomeEnvVar = null;
    private VString antParams = null;
    private VString jvmParams = null;
    private VString antHomeEnvVar = null;
    private VString buildFilePath = null;
    private VString target = null;
    /**
     * Starts as an empty array rather than null so addBuildProperty can always read its length;
     * setBuildParams keeps this by rejecting null.
     */
    private VString[] buildParams = new VString[0];
    
    private Path workDir = null;
    
    private String scriptContent = null;
    
    /**
     * Uses the standard script, not the 3.5 variant.
     */
    public AntBuildCommand(Set<String> secureValues) {
        this(secureValues, false);
    }
    
    public AntBuildCommand(Set<String> secureValues, boolean is35Agent) {
        super(secureValues, is35Agent ? new35AgentMetaDataInstance() : newMetaDataInstance());
    }

    public void setJavaHome(VString javaHomeEnvVar) {
        this.javaHomeEnvVar = javaHomeEnvVar;
    }
    
    public VString getJavaHome() {
        return javaHomeEnvVar;
    }
    
    public void setJvmParams(VString jvmParams) {
        this.jvmParams = jvmParams;
    }
    
    public VString getJvmParams() {
        return jvmParams;
    }
    
    public VString getAntParams() {
        return antParams;
    }
    
    public void setAntParams(VString antParams) {
        this.antParams = antParams;
    }

    public void setAntHome(VString antHomeEnvVar) {
        this.antHomeEnvVar = antHomeEnvVar;
    }
    
    public VString getAntHome() {
        return antHomeEnvVar;
    }

    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }
    
    public Path getWorkDir() {
        return workDir;
    }
    
    /**
     * The array is stored as given, not copied; later addBuildProperty calls replace the field
     * with a new array and leave the caller's array unchanged.
     */
    public void setBuildParams(VString[] buildParams) {
        if (buildParams == null) {
            throw new NullPointerException("buildParams is null"); //$NON-NLS-1$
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
        addBuildProperty(name, value, false);
    }
    
    public void addBuildProperty(String name, String value, boolean secured) {
        if (name == null) {
            throw new IllegalArgumentException("Property name is null"); //$NON-NLS-1$
        }
        if (value == null) {
            throw new IllegalArgumentException("Property value is null"); //$NON-NLS-1$
        }
        
        // For name foo and value bar this yields -Dfoo=bar, and -Dfoo=***** as the masked form.
        String propStr = "-D" + name + "=" + value; //$NON-NLS-1$ //$NON-NLS-2$
        String maskedStr = "-D" + name + "=*****"; //$NON-NLS-1$ //$NON-NLS-2$
        
        // Grows by copying into a new array one slot longer. The new entry always goes last, so
        // insertion order is kept, and a repeated name is appended again rather than replacing the
        // earlier entry.
        VString[] ta = new VString[buildParams.length+1];
        System.arraycopy(buildParams, 0, ta, 0, buildParams.length);
        
        // A secured property passes the masked text as the VString's second argument; an unsecured
        // one passes only the real text.
        if (secured) {
            ta[buildParams.length] = new VString(propStr, maskedStr);
        }
        else {
            ta[buildParams.length] = new VString(propStr);
        }
        buildParams = ta;
    }
    
    public String getScriptContent() {
        return scriptContent;
    }

    public void setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
    }
}
