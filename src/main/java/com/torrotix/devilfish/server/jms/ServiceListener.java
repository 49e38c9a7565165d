package com.torrotix.devilfish.server.jms;

import com.torrotix.devilfish.common.InternalServiceException;
import com.torrotix.devilfish.server.Service;
import com.torrotix.devilfish.server.ServiceRegistry;
import com.torrotix.devilfish.services.jms.MessageService;

import java.io.IOException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.log4j.Logger;

/**
 * Serves the requests that arrive on the agent's queue, one thread per request:
 * executes each against the registered service it names, sends the reply to
 * the request's reply queue and then, for a two-stage request, completes it.
 */
public class ServiceListener
implements MessageListener {

    private static final Logger log = Logger.getLogger(ServiceListener.class);

    private final Session replySession;

    private final MessageProducer replyProducer;

    /**
     * Connect to the broker and listen on the queue.
     */
    public ServiceListener(String brokerUrl, String queueName)
    throws IOException {
        Connection connection = MessageService.connect(brokerUrl);
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createConsumer(session.createQueue(queueName)).setMessageListener(this);
            replySession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            replyProducer = replySession.createProducer(null);
        }
        catch (JMSException e) {
            throw new IOException("Unable to listen on " + queueName, e);
        }
    }

    /**
     * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
     */
    public void onMessage(final Message message) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                serve(message);
            }
        }, "jms-request");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Message message) {
        ServiceRequest request = null;
        Service service = null;
        ServiceReply reply;
        try {
            request = (ServiceRequest) ((ObjectMessage) message).getObject();
            service = ServiceRegistry.getInstance().getService(request.getServiceName());
            if (service == null) {
                throw new InternalServiceException("No service named " + request.getServiceName());
            }
            reply = request.execute(service);
        }
        catch (Exception e) {
            log.warn("Request " + request + " failed: " + e);
            reply = new ErrorReply(e);
        }

        try {
            synchronized (replySession) {
                ObjectMessage replyMessage = replySession.createObjectMessage(reply);
                replyMessage.setJMSCorrelationID(message.getJMSMessageID());
                replyProducer.send(message.getJMSReplyTo(), replyMessage);
            }
        }
        catch (JMSException e) {
            log.error("Unable to reply to " + request, e);
        }

        if (request instanceof TwoStageServiceRequest && !(reply instanceof ErrorReply)) {
            ((TwoStageServiceRequest) request).complete(service);
        }
    }
}
