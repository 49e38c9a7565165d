package com.torrotix.vcsdriver3.accurev.newworkspace;

import java.io.Serializable;

/**
 * An AccuRev workspace, as listed by <code>accurev show wspaces</code>.
 */
public class AccurevWorkspace implements Serializable {

    private static final long serialVersionUID = -2318406521657439317L;

    private final String name;

    private final String user;

    private final boolean hidden;

    public AccurevWorkspace(String name, String user, boolean hidden) {
        this.name = name;
        this.user = user;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public boolean isHidden() {
        return hidden;
    }
}
