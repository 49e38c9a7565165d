/*
 * Fetches the outcome of the command identified by a handle. execute waits up to this request's
 * timeout for the command to complete. It then turns the completion status into a CommandState
 * and, once the command has finished, loads the stored CommandInfo. Both are returned together in
 * a GetResultReply. Equality and hashing depend only on the handle.
 */
package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.common.Handle;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandService;
import com.torrotix.devilfish.services.command.CompletionStatus;

/**
 * The request to get the result of the given command.
 */
public class GetResultRequest
extends CommandServiceRequest {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * Identifies the command; equals and hashCode allow null, and execute passes it unchanged to
     * the service.
     */
    private Handle handle;

    /**
     * Create a request to get the result of the given command.
     */
    public GetResultRequest(Handle handle) {
        this.handle = handle;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof GetResultRequest) {
            GetResultRequest rhs = (GetResultRequest) obj;
            Handle handle = getHandle();
            Handle rhsHandle = rhs.getHandle();

            result = handle == null
                    ? rhsHandle == null
                    : handle.equals(rhsHandle);
        }

        return result;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#hashCode()
     */
    @Override
    public int hashCode() {
        int result = 13;
        Handle handle = getHandle();

        // A null handle gives 13 * 31 = 403; otherwise 403 plus the handle's hash, matching
        // equals.
        result = result * 31 + (handle == null ? 0 : handle.hashCode());

        return result;
    }

    /**
     * Get the handle of the command.
     *
     * @return The handle of the command
     */
    public Handle getHandle() {
        return handle;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#execute(com.torrotix.devilfish.services.command.CommandService)
     */
    @Override
    protected GetResultReply execute(CommandService service)
    throws Exception {
        Handle handle = getHandle();
        // The inherited timeout field has no initializer, so it is 0 unless setTimeout was called;
        // awaitCommandCompletion decides what a zero wait means.
        long timeout = getTimeout();
        CompletionStatus status = service.awaitCommandCompletion(handle, timeout);
        CommandInfo info;
        CommandState state;

        switch (status)
        {
            // The command has not finished within the wait, so no info is loaded and the reply
            // carries null info with COMMAND_RUNNING.
            case NOT_COMPLETE :
                info = null;
                state = CommandState.COMMAND_RUNNING;
                break;
            // COMPLETE and UNKNOWN are handled alike: both try to load the stored info, and
            // whether it exists picks COMMAND_DONE or NO_RESULT.
            case COMPLETE :
            case UNKNOWN :
                info = service.getSerializedCommandInfoForHandle(handle);

                if (info != null) {
                    state = CommandState.COMMAND_DONE;
                } else {
                    state = CommandState.NO_RESULT;
                }

                break;
            // Reached only for a CompletionStatus value not listed above; a null status throws
            // NullPointerException at the switch instead.
            default :
                throw new AssertionError();  // can't happen
        }

        return new GetResultReply(info, state);
    }
}
