/*
 * Runs a shell-script build by evaluating a Groovy script with a binding built from this command's
 * settings. Setters record the interpreter, script body, working directory, output file and other
 * options. addBuildProperty stores properties as environment variables rather than as command-line
 * arguments. execute collects the bound values into a map and resolves every String and VString
 * among them through VarService. It then evaluates the metadata's script in a fresh GroovyShell
 * and takes the return value and exit code from a result wrapper that the script can fill.
 */
package com.torrotix.drivers.builders.shellscript;

import com.torrotix.command.CommandException;
import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedCommandResultWrapper;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.command.var.VString;
import com.torrotix.devilfish.services.temp.TempFileService;
import com.torrotix.devilfish.services.var.VarService;
import com.torrotix.drivers.builders.BuilderCommand;
import com.torrotix.scripting.ScriptException;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({ "deprecation" })
public class ShellScriptBuildCommand extends ScriptedShellCommand implements BuilderCommand {
    
    private static final long serialVersionUID = -6084322301580468803L;

    private static final String SCRIPT_DIR = "scripts/com.torrotix.drivers.builders.shellscript";
    private static final String SCRIPT_EXT = "groovy";
    private static final String SCRIPT_TYPE = "groovy";

    private final static String BUILD_COMMAND = "shellscript-build";
    private final static String BUILD_COMMAND_SCRIPT = SCRIPT_DIR + "/" + BUILD_COMMAND + "." + SCRIPT_EXT;
    private final static ScriptSource BUILD_COMMAND_SCRIPT_SOURCE = 
            new ScriptSourceImplClassLoader(BUILD_COMMAND_SCRIPT);
    protected final static ScriptMetaData BUILD_COMMAND_SCRIPT_META_DATA =
            new ScriptMetaData(BUILD_COMMAND, BUILD_COMMAND_SCRIPT, SCRIPT_TYPE, BUILD_COMMAND_SCRIPT_SOURCE);
    
    private VString interpreter = null;
    private VString commandLine;
    private Path workDir = null;
    private boolean daemon;
    private VString outputFile;
    private VString user;
    private VString password;
    
    public ShellScriptBuildCommand(Set<String> secureValues) {
        super(secureValues, BUILD_COMMAND_SCRIPT_META_DATA);
    }
    
    public void setWorkDir(final Path workDir) {
        this.workDir = workDir;
    }
    
    public Path getWorkDir() {
        return workDir;
    }
    
    public VString getInterpreter() {
        return interpreter;
    }

    public void setInterpreter(VString interpreter) {
        this.interpreter = interpreter;
    }
    
    public VString getCommandLine() {
        return commandLine;
    }
    
    public void setCommandLine(VString commandLine) {
        this.commandLine = commandLine;
    }

    public boolean isDaemon() {
        return daemon;
    }
    
    public void setDaemon(boolean daemon) {
        this.daemon = daemon;
    }
    
    public VString getOutputFile() {
        return outputFile;
    }
    
    public void setOutputFile(VString outputFile) {
        this.outputFile = outputFile;
    }
    
    public VString getUser() {
        return user;
    }
    
    public void setUser(VString user) {
        this.user = user;
    }
    
    public VString getPassword() {
        return password;
    }
    
    public void setPassword(VString password) {
        this.password = password;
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
        // The name and value become an inherited environment variable, which execute later binds
        // to the script as envVars; the secured flag is passed on unchanged.
        addEnvironmentVariable(name, value, secured);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Object execute() throws CommandException {
        Object result = null;
        try {
            // The script receives this wrapper under the name result and may set a result object
            // and an exit code on it.
            ScriptedCommandResultWrapper resultWrapper = new ScriptedCommandResultWrapper();
            
            Map<String, Object> bind = new HashMap<String, Object>();

            bind.put("interpreter", this.getInterpreter());
            bind.put("scriptBody", this.getCommandLine());
            bind.put("workDir", this.getWorkDir());
            bind.put("envVars", this.getEnvironmentVariables());
            bind.put("outputFilePath", this.getOutputFile());
            // The default shell is looked up in the variable store each time execute runs rather
            // than being kept in a field.
            bind.put("defaultShell", VarService.getInstance().getVarValue("anthill3/shell"));
            bind.put("out", this.getStandardOut());
            bind.put("err", this.getStandardErr());
            bind.put("tempFileService", TempFileService.getInstance());
            // Binding the command itself lets the script reach its public getters, including
            // values not bound by name here.
            bind.put("command", this);
            bind.put("result", resultWrapper);
            
            // resolve variable references in bound values before handing them to the script
            for (Map.Entry<String, Object> entry : bind.entrySet()) {
                Object value = entry.getValue();
                // Setting values through the entry set changes no keys, so replacing them while
                // iterating is allowed for a HashMap. A VString becomes its resolved String.
                // Nulls, such as an unset interpreter, fail both instanceof tests and stay null,
                // and a Path or any other object passes through unchanged.
                if (value instanceof java.lang.String) {
                    String string = (String) value;
                    entry.setValue(VarService.getInstance().resolve(string));
                }
                else if (value instanceof VString) {
                    VString vstring = (VString) value;
                    entry.setValue(vstring.getResolvedStr());
                }
            }
            
            // A new shell on each call means no script state carries over between executions. The
            // script text comes from the inherited mainScriptMetaData.
            GroovyShell shell = new GroovyShell(new Binding(bind));
            result = shell.evaluate(mainScriptMetaData.getScriptContent());
            
            // A non-null result set by the script wins over the evaluated return value; otherwise
            // the value of the script's last expression is returned.
            if (resultWrapper.getResult() != null) {
                result = resultWrapper.getResult();
            }
            
            // Runs after every evaluation that does not throw and copies whatever exit code the
            // wrapper holds.
            setExitCode(resultWrapper.getExitCode());
        }
        catch (ScriptException e) {
            throw new CommandException(e);
        }
        
        return result;
    }
}
