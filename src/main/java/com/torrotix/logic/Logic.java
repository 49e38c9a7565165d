package com.torrotix.logic;

import java.io.IOException;

/**
 * Combinators of criteria.
 */
public final class Logic {

    /**
     * @return a criteria that matches when the given one does not
     */
    public static Criteria not(final Criteria criteria) {
        return new Criteria() {
            @Override
            public boolean matches(Object obj)
            throws IOException {
                boolean result = !criteria.matches(obj);
                setResultMessage("not (" + criteria.getResultMessage() + ")");
                return result;
            }
        };
    }

    private Logic() {
    }
}
