package com.torrotix.commons.util;

/**
 * Object helpers.
 */
public final class ObjectUtil {

    /**
     * @return whether both are null or equal
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private ObjectUtil() {
    }
}
