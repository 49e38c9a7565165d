/*
 * Builds a CommandServiceClient whose protocol is a DvlfCommandServiceClientProtocol aimed at the
 * given endpoint.
 */
package com.torrotix.devilfish.services.command.dvlf;

import com.torrotix.devilfish.client.ServiceEndpoint;
import com.torrotix.devilfish.services.command.CommandServiceClient;
import com.torrotix.devilfish.services.command.CommandServiceClientFactory;

public class DvlfCommandServiceClientFactory
extends CommandServiceClientFactory {

    @Override
    public CommandServiceClient newCommandServiceClient(ServiceEndpoint endpoint) {
        // The endpoint must be a DvlfServiceEndpoint, because setServiceEndpoint casts it; any
        // other type fails here with ClassCastException.
        DvlfCommandServiceClientProtocol protocol = new DvlfCommandServiceClientProtocol();
        protocol.setServiceEndpoint(endpoint);

        CommandServiceClient client = new CommandServiceClient();
        client.setProtocol(protocol);

        return client;
    }
}
