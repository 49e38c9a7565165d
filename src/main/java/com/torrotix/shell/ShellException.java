package com.torrotix.shell;

/**
 * Thrown when a shell process can not be started or stopped.
 */
public class ShellException extends Exception {

    private static final long serialVersionUID = 1L;

    public ShellException(String message) {
        super(message);
    }

    public ShellException(String message, Throwable cause) {
        super(message, cause);
    }
}
