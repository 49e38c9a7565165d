/*
 * A mutable holder that a script fills in with its return value and exit code;
 * ScriptedShellCommand exposes it to the script as the "result" bean and reads both fields back
 * once the script returns.
 */
package com.torrotix.command.shell.scripted;

import java.io.Serializable;

/* This class is used to return the result and exit code
 * from a Scripted Command.
 */
public class ScriptedCommandResultWrapper
        implements Serializable {

    //**********************************************************************************************
    // VARIABLE
    //**********************************************************************************************

    private static final long serialVersionUID = -8637258041439854276L;

    /**
     * Typed as Object so a script can store any value; because the class is Serializable,
     * serializing a wrapper whose result is not Serializable fails.
     */
    private Object result;

    private int exitCode;

    //**********************************************************************************************
    // CONSTRUCTOR
    //**********************************************************************************************

    public ScriptedCommandResultWrapper() {
        // These defaults mean a script that never touches the wrapper yields a null result and
        // exit code 0.
        result = null;
        exitCode = 0;
    }

    //**********************************************************************************************
    // INSTANCE METHODS
    //**********************************************************************************************

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode;
    }
}
