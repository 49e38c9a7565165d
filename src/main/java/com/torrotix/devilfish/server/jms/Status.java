package com.torrotix.devilfish.server.jms;

/**
 * Whether a request succeeded.
 */
public enum Status {
    /** The request was executed */
    OK,
    /** The request raised a failure */
    ERROR;
}
