package com.torrotix.devilfish.server.jms;

import com.torrotix.devilfish.common.InternalServiceException;

import java.io.IOException;

/**
 * The reply to a request that raised a failure on the agent.
 */
public class ErrorReply
extends AbstractServiceReply {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    private final Throwable exception;

    /**
     * Create a reply carrying the failure.
     */
    public ErrorReply(Throwable exception) {
        super(Status.ERROR);
        this.exception = exception;
    }

    /**
     * Rethrow the failure as it was raised; a checked failure other than an
     * I/O or service failure is wrapped in an InternalServiceException.
     *
     * @see com.torrotix.devilfish.server.jms.AbstractServiceReply#replayException()
     */
    @Override
    public void replayException()
    throws InternalServiceException, IOException {
        if (exception instanceof IOException) {
            throw (IOException) exception;
        }
        if (exception instanceof InternalServiceException) {
            throw (InternalServiceException) exception;
        }
        if (exception instanceof RuntimeException) {
            throw (RuntimeException) exception;
        }
        if (exception instanceof Error) {
            throw (Error) exception;
        }
        InternalServiceException wrapped = new InternalServiceException(exception.toString());
        wrapped.initCause(exception);
        throw wrapped;
    }
}
