package com.torrotix.devilfish.server.jms;

/**
 * The reply to a request that has nothing to return.
 */
public class OkReply
extends AbstractServiceReply {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * Create an okay reply.
     */
    public OkReply() {
        super(Status.OK);
    }
}
