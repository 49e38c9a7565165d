package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.server.jms.AbstractServiceReply;
import com.torrotix.devilfish.server.jms.Status;
import com.torrotix.devilfish.services.command.CommandInfo;

/**
 * The result of a given command.
 */
public class GetResultReply
extends AbstractServiceReply {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * This is set only when state is COMMAND_DONE. For COMMAND_RUNNING and NO_RESULT it is null.
     */
    private CommandInfo info;
    private CommandState state;

    /**
     * Create a reply with the given command info.
     */
    public GetResultReply(CommandInfo info, CommandState state) {
        // The status is OK even while the command is still running. Callers must check state.
        super(Status.OK);
        this.info = info;
        this.state = state;
    }

    /**
     * Get the command info for the command.
     *
     * @return The command info for the command
     */
    public CommandInfo getInfo() {
        return info;
    }

    /**
     * Get the state of the command at the time of this reply.
     *
     * @return The state of the command at the time of this reply
     */
    public CommandState getState() {
        return state;
    }
}
