/*
 * Runs the script held by its script metadata, with a caller-supplied map of string bindings whose
 * values are variable-resolved first. Groovy, which is also used when no language is given, is
 * evaluated by GroovyShell and returns the script's value. Any other language runs through a
 * BSFManager with the bindings declared as beans, plus this command and a result wrapper, and the
 * result and exit code are read from the wrapper after the script runs.
 */
package com.torrotix.command.script;

import com.torrotix.command.CommandException;
import com.torrotix.command.shell.scripted.ScriptedCommandResultWrapper;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.devilfish.services.var.VarService;
import com.torrotix.scripting.ScriptException;
import com.torrotix.scripting.ScriptMetaData;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;
import org.apache.log4j.Logger;

public class EvaluateBSFScriptCommand
extends ScriptedShellCommand {
    
    private static final long serialVersionUID = 1L;
    private static final Logger log =
        Logger.getLogger(EvaluateBSFScriptCommand.class);
    
    private Map<String, String> binding = null;

    
    public EvaluateBSFScriptCommand(Set<String> secureValues,
                ScriptMetaData scriptMetaData) {
        super(secureValues, scriptMetaData);
    }


    public void setBinding(Map<String, String> binding) {
        this.binding = binding;
    }
    
    /**
     * execute() reads the bindings through here, so setBinding must be called first:
     * Collections.unmodifiableMap throws NullPointerException for the initial null.
     */
    public Map<String, String> getBinding() {
        return Collections.unmodifiableMap(binding);
    }
    
    public Object execute()
    throws CommandException {
        Object result = null;
        BSFManager mgr = new BSFManager();
        
        try {
            String lang = "groovy"; // default
            if (mainScriptMetaData.getLanguageName() != null) {
                lang = mainScriptMetaData.getLanguageName();
            }

            Map<String, Object> bind = new HashMap<String, Object>();
            
            for (Map.Entry<String, String> entry : getBinding().entrySet()) {
                bind.put(entry.getKey(), VarService.getInstance().resolve(entry.getValue()));
            }

            // Added after the caller's entries, so a caller binding named out is replaced by the
            // standard output.
            bind.put("out", getStandardOut());
            
            // Compared ignoring case, so "Groovy" also takes this path; this path leaves the exit
            // code unchanged.
            if ("groovy".equalsIgnoreCase(lang)) {
                GroovyShell shell = new GroovyShell(new groovy.lang.Binding(bind));
                result = shell.evaluate(mainScriptMetaData.getScriptContent());
            }
            else {
                // Other scripts can't return values so we'll listen for them to do so. 
                ScriptedCommandResultWrapper resultWrapper =
                    new ScriptedCommandResultWrapper();
                bind.put("command", this);
                bind.put("result", resultWrapper);
                
                for (Map.Entry<String, Object> entry : bind.entrySet()) {
                    Object value = entry.getValue();
                    // A null value is declared with a null type, since there is no object to take
                    // a class from.
                    mgr.declareBean(entry.getKey(), value, (value == null) ? null : value.getClass());
                }
                
                String scriptBody = mainScriptMetaData.getScriptContent();
                log.debug("Running Script Contents: " + scriptBody);
                
                // The script path is passed as the source name for error reports, with line and
                // column 0.
                mgr.exec(lang, mainScriptMetaData.getScriptPath(), 0, 0, scriptBody);
                
                result = resultWrapper.getResult();
                this.setExitCode(resultWrapper.getExitCode());
            }
            
            return result;
        }
        catch (BSFException e) {
            // A script error arrives wrapped in BSFException; unwrapping it makes the script's own
            // exception the cause.
            Throwable cause = e.getTargetException();
            if (cause != null) {
                throw new CommandException(cause);
            }
            else {
                throw new CommandException(e);
            }
        }
        catch (ScriptException e) {
            throw new CommandException(e);
        }
    }
}
