package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.services.jms.ReplyTimeoutException;

/**
 * The exception thrown on timeout waiting for the result of a command.
 */
public class GetResultReplyTimeoutException
extends ReplyTimeoutException {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * The number of attempts made before giving up.
     */
    private final int tries;

    /**
     * Create an exception with the specified number of tries and the
     * timeout.
     */
    public GetResultReplyTimeoutException(int tries, long timeout) {
        super(timeout);
        this.tries = tries;
    }

    /**
     * Create an exception with the specified number of tries and the
     * timeout, based on the given cause.
     */
    public GetResultReplyTimeoutException(
            int tries,
            long timeout,
            Throwable cause) {
        super(timeout, cause);
        this.tries = tries;
    }

    /**
     * @see com.torrotix.devilfish.services.jms.ReplyTimeoutException#getMessage()
     */
    @Override
    public String getMessage() {
        // With 3 tries and 5000 the message reads "...after 3 tries with timeouts of 5000ms". The
        // single timeout value is reported, not a total.
        return "Get command result failed after " + getTries()
            + " tries with timeouts of " + getTimeout() + "ms";
    }

    /**
     * Get the number of attempts to get the result.
     *
     * @return The number of attempts to get the result
     */
    public int getTries() {
        return tries;
    }
}
