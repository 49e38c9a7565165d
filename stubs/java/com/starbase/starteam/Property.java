package com.starbase.starteam;

/**
 * Replacement of the StarTeam SDK's <code>Property</code>: a property name.
 */
public class Property {

    private final String name;

    Property(String name) {
        this.name = name;
    }

    /**
     * @return the property's name
     */
    public String getName() {
        return name;
    }
}
