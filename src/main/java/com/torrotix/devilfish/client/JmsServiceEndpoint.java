package com.torrotix.devilfish.client;

/**
 * An agent reached through its queue on a JMS broker.
 */
public class JmsServiceEndpoint implements ServiceEndpoint {

    private static final long serialVersionUID = 1L;

    private final String queueName;

    public JmsServiceEndpoint(String queueName) {
        this.queueName = queueName;
    }

    public String getQueueName() {
        return queueName;
    }

    @Override
    public String toString() {
        return "queue://" + queueName;
    }
}
