package com.torrotix.devilfish.server.jms;

import com.torrotix.devilfish.common.InternalServiceException;

import java.io.IOException;
import java.io.Serializable;

/**
 * The reply of an agent to a service request.
 */
public interface ServiceReply
extends Serializable {

    /**
     * Rethrow the failure the request raised on the agent, if any.
     */
    void replayException()
    throws InternalServiceException, IOException;
}
