/*
 * Runs a shell script by way of a fixed Groovy driver script instead of starting the interpreter
 * directly. execute() puts the interpreter, script body, working directory, environment variables,
 * output and error streams, the temp file service, this command and a result wrapper into a Groovy
 * binding. It resolves variables in the string values and then evaluates the driver. The returned
 * object is the wrapper's result when the driver set one, otherwise the driver's own value, and
 * the exit code is always taken from the wrapper.
 */
package com.torrotix.command.script;

import com.torrotix.command.CommandException;
import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedCommandResultWrapper;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.devilfish.services.temp.TempFileService;
import com.torrotix.devilfish.services.var.VarService;
import com.torrotix.scripting.ScriptException;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RunShellCommand
extends ScriptedShellCommand {
    
    // **********************************************************************
    // Class data
    // **********************************************************************
    private static final long serialVersionUID = -6084322301580468803L;
    
    private static final String SCRIPT_DIR = "scripts/shelled";
    private static final String SCRIPT_EXT = "groovy";
    private static final String SCRIPT_TYPE = "groovy";

    private static final String BUILD_COMMAND = "shell";

    /**
     * With the constants above this is scripts/shelled/shell.groovy.
     */
    private static final String BUILD_COMMAND_SCRIPT =
            SCRIPT_DIR + "/" + BUILD_COMMAND + "." + SCRIPT_EXT;

    private static final ScriptSource BUILD_COMMAND_SCRIPT_SOURCE =
            new ScriptSourceImplClassLoader(BUILD_COMMAND_SCRIPT);

    /**
     * Static and shared, so every instance runs the same driver script under the name shell.
     */
    protected static final ScriptMetaData BUILD_COMMAND_SCRIPT_META_DATA =
            new ScriptMetaData(BUILD_COMMAND, BUILD_COMMAND_SCRIPT, SCRIPT_TYPE,
                    BUILD_COMMAND_SCRIPT_SOURCE);
    
    
    // **********************************************************************
    // Members
    // **********************************************************************
    private String interpreter;
    /**
     * Interpreter and scriptBody stay null until set, and variables in them are resolved only when
     * execute() runs, not in the setters.
     */
    private String scriptBody;
    private Path workDir = null;


    // **********************************************************************
    // Constructor
    // **********************************************************************
    public RunShellCommand(Set<String> secureValues) {
        super(secureValues,BUILD_COMMAND_SCRIPT_META_DATA);
    }
    
    
    // **********************************************************************
    // Accessors
    // **********************************************************************
    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }
    
    
    public Path getWorkDir() {
        return workDir;
    }
    
    
    public String getInterpreter() {
        return interpreter;
    }
    
    
    public void setInterpreter(String interpreter) {
        this.interpreter = interpreter;
    }
    
    
    public String getScriptBody() {
        return scriptBody;
    }
    
    
    public void setScriptBody(String scriptBody) {
        this.scriptBody = scriptBody;
    }
    
    
    // **********************************************************************
    // Scriptable
    // **********************************************************************
    public Object execute()
    throws CommandException {
        Object result = null;
        
        try {
            ScriptedCommandResultWrapper resultWrapper =
                new ScriptedCommandResultWrapper();
            
            Map<String, Object> bind = new HashMap<String, Object>();
            bind.put("interpreter", getInterpreter());
            bind.put("scriptBody", getScriptBody());
            bind.put("workDir", getWorkDir());
            bind.put("envVars", getEnvironmentVariables());
            bind.put("out", getStandardOut());
            bind.put("err", getStandardErr());
            bind.put("tempFileService", TempFileService.getInstance());
            bind.put("command", this);
            bind.put("result", resultWrapper);
            
            for (Map.Entry<String, Object> entry : bind.entrySet()) {
                Object value = entry.getValue();
                // Only values that are Strings are resolved; nulls fail instanceof and are passed
                // through unchanged. Replacing a value with setValue while iterating is allowed
                // for HashMap because it does not change the key set.
                if (value instanceof String) {
                    entry.setValue(VarService.getInstance().resolve(
                            (String) value));
                }
            }
            
            GroovyShell shell = new GroovyShell(new groovy.lang.Binding(bind));
            result = shell.evaluate(mainScriptMetaData.getScriptContent());
            
            // A result the driver stores on the wrapper takes precedence over the value the script
            // evaluates to.
            if (resultWrapper.getResult() != null) {
                result = resultWrapper.getResult();
            }
            
            // Applied on every run, whether or not the driver set an exit code on the wrapper.
            this.setExitCode(resultWrapper.getExitCode());
        }
        catch (ScriptException e) {
            // Script failures reach the caller as a CommandException with the original exception
            // as its cause.
            throw new CommandException(e);
        }
        
        return result;
    }
}
