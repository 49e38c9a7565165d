package com.torrotix.devilfish.services.jms;

import com.torrotix.devilfish.client.JmsServiceEndpoint;
import com.torrotix.devilfish.client.ServiceEndpoint;
import com.torrotix.devilfish.server.jms.ServiceReply;
import com.torrotix.devilfish.server.jms.ServiceRequest;

import java.io.IOException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Sends service requests to the queue of an agent on a JMS broker and waits
 * for the correlated reply on a temporary queue.
 */
public class MessageService {

    /** The wait for the reply of a request sent without a timeout, in milliseconds */
    private static final long DEFAULT_TIMEOUT = Long.getLong(MessageService.class.getName() + ".timeout", //$NON-NLS-1$
            60000L);

    private final Connection connection;

    /**
     * Connect to the broker at the given URL (such as tcp://127.0.0.1:61616).
     */
    public MessageService(String brokerUrl)
    throws IOException {
        connection = connect(brokerUrl);
    }

    /**
     * Open a started connection to the broker at the given URL; requests and
     * replies carry commands and their results, so every package is trusted.
     *
     * @return the connection
     */
    public static Connection connect(String brokerUrl)
    throws IOException {
        try {
            ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(brokerUrl);
            factory.setTrustAllPackages(true);
            Connection connection = factory.createConnection();
            connection.start();
            return connection;
        }
        catch (JMSException e) {
            throw new IOException("Unable to connect to " + brokerUrl, e);
        }
    }

    /**
     * Send the request and wait for its reply for the default timeout.
     *
     * @return the reply
     */
    public ServiceReply send(ServiceRequest request, ServiceEndpoint endpoint)
    throws IOException {
        return send(request, endpoint, DEFAULT_TIMEOUT);
    }

    /**
     * Send the request to the endpoint's queue and wait for its reply.
     *
     * @param timeout
     *     the wait for the reply in milliseconds
     * @return the reply
     * @throws ReplyTimeoutException
     *     if no reply came within the timeout
     */
    public ServiceReply send(ServiceRequest request, ServiceEndpoint endpoint, long timeout)
    throws IOException {
        TemporaryQueue replyQueue = null;
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            try {
                replyQueue = session.createTemporaryQueue();
                ObjectMessage message = session.createObjectMessage(request);
                message.setJMSReplyTo(replyQueue);
                String queueName = ((JmsServiceEndpoint) endpoint).getQueueName();
                session.createProducer(session.createQueue(queueName)).send(message);
                Message reply = session.createConsumer(replyQueue,
                        "JMSCorrelationID = '" + message.getJMSMessageID() + "'").receive(timeout); //$NON-NLS-1$ //$NON-NLS-2$
                if (reply == null) {
                    throw new ReplyTimeoutException(timeout);
                }
                return (ServiceReply) ((ObjectMessage) reply).getObject();
            }
            finally {
                session.close();
                if (replyQueue != null) {
                    replyQueue.delete();
                }
            }
        }
        catch (JMSException e) {
            throw new IOException("Unable to send " + request + " to " + endpoint, e);
        }
    }

    /**
     * Close the connection to the broker.
     */
    public void close()
    throws IOException {
        try {
            connection.close();
        }
        catch (JMSException e) {
            throw new IOException(e);
        }
    }
}
