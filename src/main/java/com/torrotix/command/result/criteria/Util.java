package com.torrotix.command.result.criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collection helpers for the criteria.
 */
final class Util {

    /**
     * @return an unmodifiable copy of the given list.
     */
    static <T> List<T> immutableList(List<T> list) {
        return Collections.unmodifiableList(new ArrayList<T>(list));
    }

    private Util() {
    }
}
