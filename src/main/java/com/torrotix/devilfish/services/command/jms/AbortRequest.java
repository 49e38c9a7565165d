/*
 * Sends a command service the request to abort one CommandRequest. When executed, it passes the
 * held request to the service's abort method and answers with an OkReply. Equality and hashing
 * depend only on the held request. The service name and timeout come from CommandServiceRequest.
 */
package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.server.jms.OkReply;
import com.torrotix.devilfish.services.command.CommandRequest;
import com.torrotix.devilfish.services.command.CommandService;

/**
 * A request to abort the specified command.
 */
public class AbortRequest
extends CommandServiceRequest {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * The command to abort; equals and hashCode both allow it to be null.
     */
    private CommandRequest request;

    /**
     * Create a request to abort a command.
     */
    public AbortRequest(CommandRequest request) {
        this.request = request;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof AbortRequest) {
            AbortRequest rhs = (AbortRequest) obj;
            CommandRequest request = getRequest();
            CommandRequest rhsRequest = rhs.getRequest();

            // Two null requests count as equal, and a null request never equals a non-null one.
            result =
                request == null
                    ? rhsRequest == null
                    : request.equals(rhsRequest);
        }

        return result;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#hashCode()
     */
    @Override
    public int hashCode() {
        int result = 13;
        CommandRequest request = getRequest();

        // With a null request this gives 13 * 31 = 403; otherwise 403 plus the request's hash, so
        // equal requests hash alike.
        result = 31 * result + (request == null ? 0 : request.hashCode());

        return result;
    }

    /**
     * Get the command request to abort.
     *
     * @return The command request to abort
     */
    public CommandRequest getRequest() {
        return request;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#execute(com.torrotix.devilfish.services.command.CommandService)
     */
    @Override
    protected OkReply execute(CommandService service) throws Exception {
        // The OK reply is built only after abort returns; any exception from abort propagates out
        // of execute instead.
        service.abort(getRequest());
        return new OkReply();
    }
}
