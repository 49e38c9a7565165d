/*
 * Client-side facade for the command service: each call is passed unchanged to the
 * CommandServiceClientProtocol given to setProtocol, and that protocol does the transport and
 * returns the result. setProtocol must be called first. Until then getProtocol returns null, and
 * every forwarding method throws NullPointerException.
 */
package com.torrotix.devilfish.services.command;

import com.torrotix.devilfish.common.InternalServiceException;

import java.io.File;
import java.io.IOException;

public class CommandServiceClient {
    private CommandServiceClientProtocol protocol = null; 

    public void setProtocol(CommandServiceClientProtocol protocol) {
        this.protocol = protocol;
    }
    
    public String getServiceName() {
        return "Command"; //$NON-NLS-1$
    }

    /**
     * Delegates with a null callback.
     */
    public CommandInfo executeAndWait(CommandRequest request)
        throws IOException, InternalServiceException {
        return executeAndWait(request, null);
    }
    
    /**
     * The callback is handed to the protocol as it is; whether and when it is invoked is up to the
     * protocol.
     */
    public CommandInfo executeAndWait(CommandRequest request, 
                                      CommandReceiptCallback callback)
        throws IOException, InternalServiceException {
        CommandServiceClientProtocol proto = this.getProtocol();
        return proto.executeAndWait(request, callback);
    }

    public CommandInfo recoverExecution(CommandReceipt receipt)
        throws IOException, InternalServiceException {
        CommandServiceClientProtocol proto = this.getProtocol();
        return proto.recoverExecution(receipt);
    }
    
    public void abort(CommandRequest request)
        throws IOException, InternalServiceException {
        CommandServiceClientProtocol proto = this.getProtocol();
        proto.abort(request);
    }
    
    public long getILogFileLineCount(CommandReceipt receipt, File relFile)
    	throws IOException, InternalServiceException, ClassNotFoundException {
        CommandServiceClientProtocol proto = this.getProtocol();
        return proto.getILogFileLineCount(receipt, relFile);
    }
    
    public String getILogFileLines(CommandReceipt receipt, File relFile, long min, long max)
    	throws IOException, InternalServiceException, ClassNotFoundException {
        CommandServiceClientProtocol proto = this.getProtocol();
        return proto.getILogFileLines(receipt, relFile, min, max);
    }

    /**
     * Subclasses can override this to supply the protocol another way.
     */
    protected CommandServiceClientProtocol getProtocol() {
        return this.protocol;
    }
}
