package com.torrotix.devilfish.server.jms;

import com.torrotix.devilfish.server.Service;

import java.io.Serializable;

/**
 * A request sent to an agent's queue, executed there against the service it names.
 */
public interface ServiceRequest
extends Serializable {

    /**
     * @return the name under which the agent registered the service
     */
    String getServiceName();

    /**
     * Execute the request.
     *
     * @return the reply to send back
     */
    ServiceReply execute(Service service)
    throws Exception;
}
