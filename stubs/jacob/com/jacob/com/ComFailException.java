/*
 * Stand-in for jacob's ComFailException (net.sf.jacob-project:jacob): a
 * failed call on one of the stand-in's COM objects.
 */
package com.jacob.com;

public class ComFailException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ComFailException(String message) {
        super(message);
    }
}
