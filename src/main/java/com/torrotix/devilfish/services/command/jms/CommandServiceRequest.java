package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.server.Service;
import com.torrotix.devilfish.server.jms.ServiceReply;
import com.torrotix.devilfish.server.jms.ServiceRequest;
import com.torrotix.devilfish.services.command.CommandService;

/**
 * Base class for all command requests.
 */
public abstract class CommandServiceRequest
implements ServiceRequest {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * @see com.torrotix.devilfish.server.jms.ServiceRequest#equals(java.lang.Object)
     */
    public abstract boolean equals(Object obj);

    /**
     * @see com.torrotix.devilfish.server.jms.ServiceRequest#hashCode()
     */
    public abstract int hashCode();

    /**
     * @see com.torrotix.devilfish.server.jms.ServiceRequest#getServiceName()
     */
    public String getServiceName() {
        // Every subclass reports this same service name, so all command requests are routed to one
        // service.
        return "Command";
    }

    /**
     * Get the timeout of this request.
     */
    public long getTimeout() {
        // This is 0 unless setTimeout was called. Among these requests, only GetResultRequest
        // reads it.
        return timeout;
    }

    /**
     * Set the timeout of this request.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /** Command timeout */
    private long timeout;

    /**
     * @see com.torrotix.devilfish.server.jms.ServiceRequest#execute(com.torrotix.devilfish.server.Service)
     */
    public ServiceReply execute(final Service service)
    throws Exception {
        // The caller must pass a CommandService. Any other Service type fails here with
        // ClassCastException.
        return execute((CommandService) service);
    }

    /**
     * Execute the request.
     *
     * @param service
     *     the command service to use to execute the request
     *
     * @return the result of performing the work
     */
    protected abstract ServiceReply execute(final CommandService service)
    throws Exception;
}
