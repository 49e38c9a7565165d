package com.torrotix.devilfish.services.command.jms;

/**
 * Enumeration of command states.
 */
public enum CommandState {
    /** Command is done */
    COMMAND_DONE,
    /** Command still running */
    COMMAND_RUNNING,
    /** The command object didn't have a result */
    NO_RESULT;
}
