package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.io.Serializable;

/**
 * An AccuRev stream, as listed by <code>accurev show streams</code>.
 */
public class AccurevStream implements Serializable {

    private static final long serialVersionUID = 4310775937463205841L;

    private final String name;

    public AccurevStream(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
