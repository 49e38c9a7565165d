package com.starbase.starteam;

/**
 * Replacement of the StarTeam SDK's <code>DisembodiedItemException</code>: an item
 * that is gone from its view.
 */
public class DisembodiedItemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    DisembodiedItemException(String message) {
        super(message);
    }
}
