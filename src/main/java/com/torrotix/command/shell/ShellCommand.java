package com.torrotix.command.shell;

import com.torrotix.command.Command;
import com.torrotix.command.CommandException;
import com.torrotix.drivers.builders.EnvironmentVariable;
import com.torrotix.shell.CommandLine;
import com.torrotix.shell.Shell;
import com.torrotix.shell.ShellException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A command that will create shells when required.
 */
public abstract class ShellCommand extends Command implements Serializable {

    //**********************************************************************************************
    // VARIABLES
    //**********************************************************************************************

    private static final long serialVersionUID = 1L;

    /**
     * Not serialized, so after deserialization this is null until getShellList() recreates it.
     * Always read it through getShellList().
     */
    private transient List<Shell> shellList;

    /**
     * Serialized with the command. Keeps insertion order and allows two entries with the same
     * name.
     */
    private List<EnvironmentVariable> envVarList;

    //**********************************************************************************************
    // CONSTRUCTOR
    //**********************************************************************************************
    public ShellCommand(Set<String> secureValues) {
        super(secureValues);
        shellList = new ArrayList<Shell>();
        envVarList = new ArrayList<EnvironmentVariable>();
    }

    //**********************************************************************************************
    // INSTANCE METHODS
    //**********************************************************************************************
    /**
     * Constructs a Shell with the specified command string.
     * @param commandStr a string with arguments
     * @return the newly created shell
     * @throws CommandException
     */
    public synchronized Shell createShell(String commandStr)
            throws CommandException {
        // This and abort() both hold this object's lock, so a shell cannot be registered while
        // abort() is walking the list.
        if (isAborted()) {
            throw new CommandException("This command has been aborted.");
        }

        Shell result = new Shell(commandStr);
        // The environment is copied into the shell now. Variables added to the command later never
        // reach shells that already exist.
        addEnvironmentVariablesToShell(result);
        // The shell is registered so that abort() can kill it.
        getShellList().add(result);
        return result;
    }

    /**
     * Constructs a Shell with the specified command and arguments.
     * @param commandLine the command and arguments
     * @return the newly created shell
     * @throws CommandException
     */
    public synchronized Shell createShell(String[] commandLine)
            throws CommandException {
        if (isAborted()) {
            throw new CommandException("This command has been aborted.");
        }

        Shell result = new Shell(commandLine);
        addEnvironmentVariablesToShell(result);
        getShellList().add(result);
        return result;
    }

    /**
     * Constructs a Shell with the specified commandLine.
     * @param commandLine
     * @return the newly created shell
     * @throws CommandException 
     */
    public synchronized Shell createShell(CommandLine commandLine)
        throws CommandException {
        if (isAborted()) {
            throw new CommandException("This command has been aborted.");
        }

        Shell result = new Shell(commandLine);
        addEnvironmentVariablesToShell(result);
        getShellList().add(result);
        return result;
    }

    /**
     * Creating the list lazily covers the null left behind by the transient field after
     * deserialization.
     */
    protected synchronized List<Shell> getShellList() {
        if (shellList == null) {
            shellList = new ArrayList<Shell>();
        }
        return shellList;
    }

    /**
     * @see com.torrotix.command.Command#abort()
     */
    @Override
    public synchronized void abort()
            throws CommandException {
        // The parent aborts first, then the running shells are killed. If one kill throws, the
        // shells after it are left running and the error is rethrown wrapped.
        super.abort();
        try {
            // Kill all shells created by this command
            for (Shell shell : getShellList()) {
                // Shells that have already completed are skipped.
                if (!shell.isCompleted()) {
                    shell.killProcess();
                }
            }
        }
        catch (ShellException e) {
            throw new CommandException(e);
        }
    }

    /**
     * @see com.torrotix.command.Command#getSecureValues()
     */
    @Override
    public Set<String> getSecureValues() {
        // A fresh set on every call. It also holds the auth token value, because
        // getEnvironmentVariables() appends that secured variable.
        Set<String> secureValues = new HashSet<String>();
        secureValues.addAll(super.getSecureValues());

        for (EnvironmentVariable envVar : getEnvironmentVariables()) {
            if (envVar.isSecured()) {
                secureValues.add(envVar.getSecuredValue());
            }
        }

        return secureValues;
    }

    /**
     * Adds a non-secure environment variable to the list
     * @see #addEnvironmentVariable(EnvironmentVariable)
     * @param name the name of the env variable
     * @param value the value to be satisfied
     */
    public void addEnvironmentVariable(String name,
                                       String value) {
        addEnvironmentVariable(new EnvironmentVariable(name, value));
    }

    /**
     * Adds an environment variable to the list
     * @see #addEnvironmentVariable(EnvironmentVariable)
     * @param name the name of the env variable
     * @param value the value to be satisfied
     * @param secured indicates if value is secure
     */
    public void addEnvironmentVariable(String name,
                                       String value,
                                       boolean secured) {
        addEnvironmentVariable(new EnvironmentVariable(name, value, secured));
    }

    /**
     * Adds an environment variable to the execution.
     * See {@link ShellCommand#getEnvironmentVariableArray()}
     * @param envVar the env var to add
     */
    public void addEnvironmentVariable(EnvironmentVariable envVar) {
        // No duplicate check. Adding the same name twice passes both entries to each shell.
        envVarList.add(envVar);
    }

    /**
     * Removes an environment variable.
     * See {@link ShellCommand#addEnvironmentVariable(String, String)}
     * @param name the environment variable to remove
     */
    public void removeEnvironmentVariable(String name) {
        // Removes every entry with a matching name, not just the first one. Names are compared
        // case-sensitively.
        Iterator<EnvironmentVariable> itr = envVarList.listIterator();
        while (itr.hasNext()) {
            EnvironmentVariable var = itr.next();
            if (var.getName().equals(name)) {
                itr.remove();
            }
        }
    }

    /**
     * Sets the environment variables to use.
     * See {@link ShellCommand#addEnvironmentVariable(EnvironmentVariable)}
     * @param envVarArray array of environment variables to use
     */
    public void setEnvironmentVariableArray(EnvironmentVariable[] envVarArray) {
        // The list is cleared before anything is added, so a null array leaves it empty.
        envVarList.clear();

        if (envVarArray != null) {
            Collections.addAll(envVarList, envVarArray);
        }
    }

    /**
     * See {@link ShellCommand#setEnvironmentVariableArray(EnvironmentVariable[])}
     * @return the array of environment variables to use, with the auth token variable appended
     */
    public EnvironmentVariable[] getEnvironmentVariableArray() {
        // One extra slot for the auth token. For example, 3 stored variables give an array of
        // length 4 with the token at index 3. The token is added here and never kept in
        // envVarList, so remove and set calls cannot drop it.
        EnvironmentVariable[] result = new EnvironmentVariable[envVarList.size() + 1];
        envVarList.toArray(result);
        result[result.length - 1] = new EnvironmentVariable("AH_AUTH_TOKEN", getAuthToken(), true);
        return result;
    }

    /**
     * See {@link ShellCommand#setEnvironmentVariableArray(EnvironmentVariable[])}
     * @return the unmodifiable list of environment variables to use
     */
    public List<EnvironmentVariable> getEnvironmentVariables() {
        // Built from a new array on every call, wrapped so callers cannot change it.
        return Collections.unmodifiableList(Arrays.asList(getEnvironmentVariableArray()));
    }

    /**
     * Adds each environment variable of this command to the Shell
     * @param shell
     */
    protected void addEnvironmentVariablesToShell(Shell shell) {
        // This includes the auth token variable appended last.
        for (EnvironmentVariable environmentVariable : getEnvironmentVariables()) {
            shell.addEnvironmentVariable(environmentVariable.getName(), 
                                         environmentVariable.getSecuredValue(),
                                         environmentVariable.isSecured());
        }
    }
}
