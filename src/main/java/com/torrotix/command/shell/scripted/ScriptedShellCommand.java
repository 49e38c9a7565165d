/*
 * Runs a script through Apache BSF as the body of a shell command. Each execute call builds a new
 * BSFManager, exposes this command as "command" and an empty ScriptedCommandResultWrapper as
 * "result", and runs the script content named by the metadata. Afterwards the command's return
 * value and exit code are taken from whatever the script stored in the wrapper. Subclasses choose
 * the script by passing its ScriptMetaData to the constructor.
 */
package com.torrotix.command.shell.scripted;

import com.torrotix.command.CommandException;
import com.torrotix.command.shell.ShellCommand;
import com.torrotix.scripting.ScriptMetaData;

import java.util.Set;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;
import org.apache.log4j.Logger;

public abstract class ScriptedShellCommand extends ShellCommand
{
    // *** CLASS VARIABLES ***

    private static final long serialVersionUID = 1L;

    public final static String PARAMETER_COMMAND = "command";

    public final static String PARAMETER_RESULT = "result";

    private static final Logger log = Logger.getLogger(ScriptedShellCommand.class);
    
    // *** INSTANCE VARIABLES ***

    protected ScriptMetaData mainScriptMetaData;

    // *** CONSTRUCTORS ***

    public ScriptedShellCommand(Set<String> secureValues, ScriptMetaData scriptMetaData)
    {
        super(secureValues);
        
        mainScriptMetaData = scriptMetaData;
    }

    // *** INSTANCE METHODS ***

    @Override
    public Object execute() throws CommandException
    {
        Object result = null;
        BSFManager mgr = new BSFManager();
        ScriptedCommandResultWrapper resultWrapper = new ScriptedCommandResultWrapper();
        try
        {
            String lang = "";
            if (mainScriptMetaData.getLanguageName() != null)
            {
                lang = mainScriptMetaData.getLanguageName();
            }
            
            // Declared with the runtime class, so the script can reach subclass methods such as
            // the AgitateCommand getters.
            mgr.declareBean(PARAMETER_COMMAND, this, this.getClass());
            mgr.declareBean(PARAMETER_RESULT, resultWrapper, resultWrapper.getClass());
            log.debug("Running Bean Shell Script Name: " + mainScriptMetaData.getScriptPath());
            log.debug("Running Bean Shell Script Contents: " + mainScriptMetaData.getScriptContent());
            // The two zeros are the line and column numbers BSF uses when reporting script errors.
            mgr.exec(lang, mainScriptMetaData.getScriptPath(), 0, 0, mainScriptMetaData.getScriptContent());

            // Reached only when exec returns normally; if it throws, neither the result nor the
            // exit code is taken from the wrapper.
            result = resultWrapper.getResult();

            // Set the exit code of this command from the script's result
            setExitCode(resultWrapper.getExitCode());
        }
        catch (BSFException e)
        {
            // report the script's own exception rather than the BSF wrapper
            Throwable cause = e.getTargetException();
            if (cause != null)
            {
                // BSFException wraps exceptions thrown inside the script, so the target exception
                // carries the script's real message.
                throw new CommandException(cause.getMessage(), cause);
            }
            throw new CommandException(e.getMessage(), e);
        }
        catch (Exception e)
        {
            // Any other failure is unwound along its getCause chain; for example, a
            // RuntimeException wrapping an IOException is reported with the IOException's message.
            Throwable t = getInnermostCause(e);
            throw new CommandException(t.getMessage(), t);
        }
        
        return result;
    }
    
    private Throwable getInnermostCause(Throwable t)
    {
        return t.getCause() != null ? getInnermostCause(t.getCause()) : t;
    }
}
