package com.torrotix.devilfish.services.jms;

import java.io.IOException;

/**
 * No reply came within the timeout of a request.
 */
public class ReplyTimeoutException
extends IOException {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    private final long timeout;

    /**
     * Create an exception for the given timeout.
     */
    public ReplyTimeoutException(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Create an exception for the given timeout, based on the given cause.
     */
    public ReplyTimeoutException(long timeout, Throwable cause) {
        super(cause);
        this.timeout = timeout;
    }

    /**
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        return "No reply within " + getTimeout() + "ms";
    }

    /**
     * Get the timeout that passed.
     *
     * @return The timeout in milliseconds
     */
    public long getTimeout() {
        return timeout;
    }
}
