package com.torrotix.logic;

import java.io.IOException;

/**
 * A test applied to an object, with a message that tells why it matched or not.
 */
public abstract class Criteria {

    private String resultMessage;

    /**
     * @param obj the object to test
     * @return whether the object meets the criteria
     * @throws IOException if the data to test can not be read
     */
    public abstract boolean matches(Object obj)
    throws IOException;

    public String getResultMessage() {
        return resultMessage;
    }

    protected void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
