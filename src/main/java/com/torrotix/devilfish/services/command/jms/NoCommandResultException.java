/*
 * Unchecked exception raised when the agent cannot find a command's result; extending
 * IllegalStateException means callers need not declare it.
 */
package com.torrotix.devilfish.services.command.jms;

public class NoCommandResultException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public NoCommandResultException() {
        super("Unable to recover the command: the agent could not locate the command result.");
    }
    
    public NoCommandResultException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoCommandResultException(String s) {
        super(s);
    }

    /**
     * Keeps the default message and attaches the cause afterwards.
     */
    public NoCommandResultException(Throwable cause) {
        this();
        initCause(cause);
    }
}
