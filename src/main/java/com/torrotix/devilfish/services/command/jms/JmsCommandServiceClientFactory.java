/*
 * Builds command service clients that talk over JMS. The message service, result timeout, timeout
 * fudge and retry limit are set on the factory through its setters. Each newCommandServiceClient
 * call then creates a fresh JmsCommandServiceClientProtocol, gives it the endpoint plus the
 * factory's current values, and wraps it in a new CommandServiceClient. Because the values are
 * read at creation time, changing a setting later reaches only clients created afterwards.
 */
package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.client.ServiceEndpoint;
import com.torrotix.devilfish.services.command.CommandServiceClient;
import com.torrotix.devilfish.services.command.CommandServiceClientFactory;
import com.torrotix.devilfish.services.jms.MessageService;

/**
 * Creates command service clients that use the JMS client protocol.
 */
public class JmsCommandServiceClientFactory
extends CommandServiceClientFactory {
    /**
     * Until its setter is called this is null and the numeric settings are 0; the factory never
     * checks them before handing them on.
     */
    private MessageService messageService;
    private long commandResultTimeout;
    private long commandResultTimeoutFudge;
    private int maxCommandResultRetries;

    /**
     * @see com.torrotix.devilfish.services.command.CommandServiceClientFactory#newCommandServiceClient(com.torrotix.devilfish.client.ServiceEndpoint)
     */
    @Override
    public CommandServiceClient newCommandServiceClient(ServiceEndpoint endpoint) {
        // Each client gets its own protocol object, since the endpoint varies per call while the
        // other settings are shared across the factory.
        JmsCommandServiceClientProtocol protocol =
            new JmsCommandServiceClientProtocol();
        protocol.setServiceEndpoint(endpoint);
        protocol.setMessageService(getMessageService());
        protocol.setCommandResultTimeout(getCommandResultTimeout());
        protocol.setCommandResultTimeoutFudge(getCommandResultTimeoutFudge());
        protocol.setMaxCommandResultRetries(getMaxCommandResultRetries());

        CommandServiceClient client = new CommandServiceClient();
        // The protocol is the only thing set on the returned client; the factory keeps no
        // reference to it.
        client.setProtocol(protocol);
        return client;
    }

    /**
     * @return the messageService
     */
    public MessageService getMessageService() {
        return messageService;
    }

    /**
     * @param messageService the messageService to set
     */
    public void setMessageService(MessageService messageService) {
        this.messageService = messageService;
    }

    /**
     * @return the commandResultTimeout
     */
    public long getCommandResultTimeout() {
        return commandResultTimeout;
    }

    /**
     * @param cmdResultTimeout the commandResultTimeout to set
     */
    public void setCommandResultTimeout(long cmdResultTimeout) {
        this.commandResultTimeout = cmdResultTimeout;
    }

    /**
     * @return the commandResultTimeoutFudge
     */
    public long getCommandResultTimeoutFudge() {
        return commandResultTimeoutFudge;
    }

    /**
     * @param cmdResultTimeoutFudge the commandResultTimeoutFudge to set
     */
    public void setCommandResultTimeoutFudge(long cmdResultTimeoutFudge) {
        this.commandResultTimeoutFudge = cmdResultTimeoutFudge;
    }

    /**
     * @return the maxCommandResultRetries
     */
    public int getMaxCommandResultRetries() {
        return maxCommandResultRetries;
    }

    /**
     * @param maxCmdResultRetries the maxCommandResultRetries to set
     */
    public void setMaxCommandResultRetries(int maxCmdResultRetries) {
        this.maxCommandResultRetries = maxCmdResultRetries;
    }
}
