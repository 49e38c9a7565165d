/*
 * Adapts the generic second-stage completion to command services by casting the Service and
 * delegating to the typed abstract complete.
 */
package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.server.Service;
import com.torrotix.devilfish.server.jms.TwoStageServiceRequest;
import com.torrotix.devilfish.services.command.CommandService;

public abstract class TwoStageCommandServiceRequest extends
        CommandServiceRequest implements TwoStageServiceRequest {

    private static final long serialVersionUID = 1L;

    @Override
    public void complete(Service service) {
        // A service that is not a CommandService fails here with ClassCastException.
        complete((CommandService) service);
    }
    
    abstract protected void complete(CommandService service);
}
