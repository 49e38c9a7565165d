/*
 * Registered as a Service under SERVICE_NAME. Each subclass decides how a CommandServiceClient is
 * built and connected for a given endpoint.
 */
package com.torrotix.devilfish.services.command;

import com.torrotix.devilfish.client.ServiceEndpoint;
import com.torrotix.devilfish.server.Service;

public abstract class CommandServiceClientFactory extends Service {
    public static final String SERVICE_NAME = "CommandServiceClientFactory"; //$NON-NLS-1$

    public String getServiceName() {
        return SERVICE_NAME;
    }

    public abstract CommandServiceClient newCommandServiceClient(
        ServiceEndpoint endpoint); 
}
