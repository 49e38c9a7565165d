package com.torrotix.commons.util;

import java.util.Collection;
import java.util.Collections;

/**
 * Collection helpers.
 */
public final class CollectionUtil {

    /**
     * Adds the items of the array to the collection; a null array adds nothing.
     */
    public static <T> void addAll(Collection<T> collection, T[] items) {
        if (items != null) {
            Collections.addAll(collection, items);
        }
    }

    private CollectionUtil() {
    }
}
