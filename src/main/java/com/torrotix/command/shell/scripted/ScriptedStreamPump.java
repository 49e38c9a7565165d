/*
 * A StreamPump whose pumping is done by a script. doPump first prints the script's language, name
 * and path on the command's standard output, then exposes the owning command as "command", the
 * pump's streams as "source" and "sink", plus every extra variable registered through
 * addScriptVariable, and finally executes the script content. Variables therefore have to be added
 * before doPump runs to be visible. BSF and script failures are not thrown out of doPump but
 * stored through setPumpingException.
 */
package com.torrotix.command.shell.scripted;

import com.torrotix.scripting.ScriptException;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.shell.StreamPump;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

public class ScriptedStreamPump extends StreamPump
{
    // *** GLOBAL VARIABLES ***

    public final static String PARAMETER_SOURCE = "source";
    public final static String PARAMETER_SINK = "sink";

    // *** INSTANCE VARIABLES ***

    private ScriptedShellCommand command;

    private ScriptMetaData scriptMetaData;
    
    /**
     * Keyed by variable name; adding a second value under the same name replaces the first.
     */
    private Map scriptVariableMap;

    // *** CONSTRUCTORS ***

    public ScriptedStreamPump(InputStream source,
                              OutputStream sink,
                              ScriptedShellCommand command,
                              ScriptMetaData metaData)
    {
        super(source, sink);
        scriptVariableMap = new HashMap();
        this.command = command;
        scriptMetaData = metaData;
    }

    // *** INSTANCE METHODS ***

    protected synchronized void doPump()
    {
        BSFManager mgr = new BSFManager();

        try
        {
            // The language name is printed before the null check below, so a missing name appears
            // as "null" in this message.
            command.getStandardOut().println("Parsing with " + scriptMetaData.getLanguageName() + " script '"
                    + scriptMetaData.getName() + "' (" + scriptMetaData.getScriptPath() + ")");

            String lang = "";
            if (scriptMetaData.getLanguageName() != null)
            {
                lang = scriptMetaData.getLanguageName();
            }
            
            mgr.declareBean(ScriptedShellCommand.PARAMETER_COMMAND, command, command.getClass());
            mgr.declareBean(PARAMETER_SOURCE, getSource(), getSource().getClass());
            mgr.declareBean(PARAMETER_SINK, getSink(), getSink().getClass());
            
            Iterator entryIter = scriptVariableMap.entrySet().iterator();
            // The loop also ends as soon as isNotDone turns false, skipping the remaining
            // variables, yet the script below is still executed.
            while (entryIter.hasNext() && isNotDone())
            {
                Map.Entry entry = (Map.Entry)entryIter.next();
                String name = (String)entry.getKey();
                Object variable = entry.getValue();
                // getClass needs a non-null value, which addScriptVariable guarantees by rejecting
                // nulls.
                mgr.declareBean(name, variable, variable.getClass());
            }
            
            mgr.exec(lang, scriptMetaData.getScriptPath(), 0, 0, scriptMetaData.getScriptContent());
        }
        catch (BSFException e)
        {
            // Stored instead of thrown, so the failure ends pumping without raising it from
            // doPump.
            setPumpingException(e);
        }
        catch (ScriptException e)
        {
            setPumpingException(e);
        }
    }
    
    /**
     * Adds a script variable. The variable can then be used by the associated
     * script.
     * 
     * @param name the name of the variable.
     * @param variable The variable object. It will be passed directly to the
     * script.
     */
    public void addScriptVariable(String name, Object variable)
    {
        // Nulls are rejected here because doPump later calls getClass on each stored value.
        if (name == null)
        {
            throw new NullPointerException("name is null");
        }
        if (variable == null)
        {
            throw new NullPointerException("variable is null");
        }
        
        scriptVariableMap.put(name, variable);
    }
}
