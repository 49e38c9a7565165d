package com.torrotix.devilfish.server.jms;

import com.torrotix.devilfish.common.InternalServiceException;

import java.io.IOException;

/**
 * Base class of the replies.
 */
public abstract class AbstractServiceReply
implements ServiceReply {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    private final Status status;

    /**
     * Create a reply with the given status.
     */
    protected AbstractServiceReply(Status status) {
        this.status = status;
    }

    /**
     * @return the status of the request
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Nothing to replay: the request succeeded.
     *
     * @see com.torrotix.devilfish.server.jms.ServiceReply#replayException()
     */
    public void replayException()
    throws InternalServiceException, IOException {
    }
}
