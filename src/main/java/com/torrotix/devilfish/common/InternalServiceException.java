package com.torrotix.devilfish.common;

/**
 * A failure inside a service, sent back to the caller.
 */
public class InternalServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public InternalServiceException(String message) {
        super(message);
    }
}
