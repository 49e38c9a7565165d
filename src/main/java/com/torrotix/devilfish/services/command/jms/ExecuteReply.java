package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.server.jms.AbstractServiceReply;
import com.torrotix.devilfish.server.jms.Status;
import com.torrotix.devilfish.services.command.CommandReceipt;

/**
 * An acknowledgement that the request was received and a receipt for the
 * submitted request.
 */
public class ExecuteReply
extends AbstractServiceReply {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * This receipt is the only payload. Its handle identifies the submitted command.
     */
    private CommandReceipt receipt;

    /**
     * Create a okay reply wrapping the receipt for the submitted request.
     */
    public ExecuteReply(CommandReceipt receipt) {
        // The status is always OK, because this reply only acknowledges receipt of the request.
        super(Status.OK);
        this.receipt = receipt;
    }

    /**
     * Get the receipt for the submitted request.
     *
     * @return The receipt for the submitted request
     */
    public CommandReceipt getReceipt() {
        return receipt;
    }
}
