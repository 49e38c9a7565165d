package com.torrotix.devilfish.server.jms;

import com.torrotix.devilfish.server.Service;

/**
 * A request whose reply is sent before its work is done: the agent calls
 * {@link #complete(Service)} after sending the reply of {@link #execute(Service)}.
 */
public interface TwoStageServiceRequest
extends ServiceRequest {

    /**
     * Do the work that follows the reply.
     */
    void complete(Service service);
}
