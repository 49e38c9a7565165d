package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.common.Handle;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandReceipt;
import com.torrotix.devilfish.services.command.CommandRequest;
import com.torrotix.devilfish.services.command.CommandService;

/**
 * A request to execute the given command.
 */
public class ExecuteRequest
extends TwoStageCommandServiceRequest {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    private CommandRequest request;

    /**
     * These fields are transient, so they are not serialized. They stay null on a received copy
     * until execute sets them.
     */
    private transient CommandInfo info;
    private transient Handle handle;

    /**
     * Create a request to execute the given command.
     */
    public ExecuteRequest(CommandRequest request) {
        this.request = request;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof ExecuteRequest) {
            ExecuteRequest rhs = (ExecuteRequest) obj;
            CommandRequest request = getRequest();
            CommandRequest rhsRequest = rhs.getRequest();

            // Only the command request decides equality. The transient info and handle are
            // ignored.
            result =
                request == null
                    ? rhsRequest == null
                    : request.equals(rhsRequest);
        }

        return result;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#hashCode()
     */
    @Override
    public int hashCode() {
        int result = 13;
        CommandRequest request = getRequest();

        result = 31 * result + (request == null ? 0 : request.hashCode());

        return result;
    }

    /**
     * @return The command request of the request
     */
    public CommandRequest getRequest() {
        return request;
    }

    /**
     * @return
     *     the handle returned as part of the receipt of the client request
     */
    protected Handle getHandle() {
        return handle;
    }

    /**
     * @param handle the handle to set
     */
    protected void setHandle(final Handle handle) {
        this.handle = handle;
    }

    /**
     * @return the info
     */
    protected CommandInfo getInfo() {
        return info;
    }

    /**
     * @param info the info to set
     */
    protected void setInfo(final CommandInfo info) {
        this.info = info;
    }

    /**
     * First stage. It issues a receipt, stores the command info under the receipt's handle and
     * prepares for completion. It then replies with the receipt without running the command.
     */
    @Override
    protected ExecuteReply execute(final CommandService service)
    throws Exception {
        CommandRequest request = getRequest();
        CommandReceipt receipt = service.getReceiptForRequest(request);
        Handle handle = receipt.getHandle();
        setHandle(handle);
        CommandInfo info = new CommandInfo(handle, request);
        setInfo(info);
        info.setReceipt(receipt);
        // The info is stored by handle before the reply is sent, so later lookups by that handle
        // can find it.
        service.persistCommandInfoForHandle(handle, info);
        service.prepareForCommandCompletion(handle);
        return new ExecuteReply(receipt);
    }

    /**
     * Second stage. It runs the command and blocks until it finishes, using the info that execute
     * stored. If execute has not run, getInfo() is null here.
     */
    @Override
    protected void complete(final CommandService service) {
        service.executeAndWait(getInfo());
    }
}
