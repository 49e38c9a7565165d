package com.starbase.starteam;

/**
 * Replacement of the StarTeam SDK's <code>Type</code>: a type name and its properties.
 */
public class Type {

    private final String name;

    private final Property[] properties;

    Type(String name, String... propertyNames) {
        this.name = name;
        this.properties = new Property[propertyNames.length];
        for (int i = 0; i < propertyNames.length; i++) {
            properties[i] = new Property(propertyNames[i]);
        }
    }

    /**
     * @return the type's name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the type's properties
     */
    public Property[] getProperties() {
        return properties.clone();
    }
}
