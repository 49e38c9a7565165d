/*
 * Immutable pair of an argument kind and its raw string. Both parts must be non-null, and equals
 * and hashCode use both, so the pair works as a map key or set element.
 */
package com.torrotix.command.plugin;

import com.torrotix.commons.util.ObjectUtil;

import java.io.Serializable;

public class PluginArgument implements Serializable {
    private static final long serialVersionUID = 1L;

    private final PluginArgumentType type;
    private final String value;

    public PluginArgument(PluginArgumentType type, String value) {
        this.type = type;
        this.value = value;
        // The checks run after assignment but still abort construction, so the getters never
        // return null.
        if(this.type == null) throw new IllegalArgumentException("Type can not be null");
        if (this.value == null) throw new IllegalArgumentException("Value can not be null");
    }

    public PluginArgumentType getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public int hashCode() {
        int result = this.type.hashCode() ^ this.value.hashCode();
        return result;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!PluginArgument.class.isInstance(obj)) {
            return false;
        }
        PluginArgument that = (PluginArgument)obj;
        // The exact-class comparison makes instances of different subclasses unequal even when
        // their type and value match.
        return (getClass().equals(that.getClass())) &&
                ObjectUtil.isEqual(this.type, that.type) &&
                ObjectUtil.isEqual(this.value, that.value);
    }
}
