/*
 * Three-valued completion state, with UNKNOWN alongside complete and not complete.
 */
package com.torrotix.devilfish.services.command;

public enum CompletionStatus {
    COMPLETE,
    NOT_COMPLETE,
    UNKNOWN
}
