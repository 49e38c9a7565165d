package com.starbase.starteam;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of the StarTeam SDK's <code>Item</code>: property values by name.
 */
public class Item {

    private final Map<String, Object> values = new HashMap<String, Object>();

    void set(String propertyName, Object value) {
        values.put(propertyName, value);
    }

    Object get(String propertyName) {
        return values.get(propertyName);
    }

    /**
     * @param property a property of the item's type
     * @return its value
     */
    public Object getByProperty(Property property) {
        return values.get(property.getName());
    }
}
