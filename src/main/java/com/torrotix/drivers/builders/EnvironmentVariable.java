package com.torrotix.drivers.builders;

import java.io.Serializable;

/**
 * An environment variable given to the processes of a command; a secured one
 * is masked in what the command prints.
 */
public class EnvironmentVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String value;

    private final boolean secured;

    public EnvironmentVariable(String name, String value) {
        this(name, value, false);
    }

    public EnvironmentVariable(String name, String value, boolean secured) {
        this.name = name;
        this.value = value;
        this.secured = secured;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the real value, secured or not
     */
    public String getSecuredValue() {
        return value;
    }

    public boolean isSecured() {
        return secured;
    }
}
