/*
 * Carries the exit code of a shell run that ended with a non-zero status, together with the
 * optional message and cause kept by the NestableException base. The three shorter constructors
 * all delegate to the four-argument one and pass null for whichever of message or cause they omit,
 * so the exit code is stored in one place.
 */
package com.torrotix.command.shell;

import org.apache.commons.lang.exception.NestableException;

/**
 * A Shell command has completed with a non-zero exit code.
 * This is a special use of a shell command exception.
 */
public class ShellExitCodeException
        extends NestableException {

    //**********************************************************************************************
    // CLASS VARIABLES
    //**********************************************************************************************

    private static final long serialVersionUID = -2660191719486764749L;

    //**********************************************************************************************
    // INSTANCE VARIABLES
    //**********************************************************************************************

    private int exitCode;

    //**********************************************************************************************
    // CONSTRUCTORS
    //**********************************************************************************************

    public ShellExitCodeException(int exitCode) {
        this(exitCode, null, null);
    }

    public ShellExitCodeException(int exitCode,
            String msg) {
        this(exitCode, msg, null);
    }

    public ShellExitCodeException(int exitCode,
            Throwable cause) {
        this(exitCode, null, cause);
    }

    public ShellExitCodeException(int exitCode,
            String msg,
            Throwable cause) {
        super(msg, cause);

        // Set only here and never changed afterwards, since no setter exists; getExitCode returns
        // this value unchanged.
        this.exitCode = exitCode;
    }

    //**********************************************************************************************
    // INSTANCE METHODS
    //**********************************************************************************************

    public int getExitCode() {
        return exitCode;
    }
}
