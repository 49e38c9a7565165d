package com.torrotix.shell;

import java.io.Serializable;

/**
 * One argument of a command line; a masked argument is printed as its mask.
 */
public class CommandLineArg implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    private final String masked;

    public CommandLineArg(String value) {
        this(value, null);
    }

    /**
     * @param value the real value given to the process
     * @param masked what is printed in place of the value
     */
    public CommandLineArg(String value, String masked) {
        this.value = value;
        this.masked = masked;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return masked != null ? masked : value;
    }
}
