package com.starbase.starteam;

/**
 * Replacement of the StarTeam SDK's <code>User</code>: a user's name.
 */
public class User {

    private final String name;

    User(String name) {
        this.name = name;
    }

    /**
     * @return the user's name
     */
    public String getName() {
        return name;
    }
}
