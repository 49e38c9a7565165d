/*
 * Transport contract behind CommandServiceClient. setServiceEndpoint points an implementation at a
 * server, and the other methods carry execute-and-wait, recovery, abort and log-file line queries
 * to it.
 */
package com.torrotix.devilfish.services.command;

import com.torrotix.devilfish.client.ServiceEndpoint;
import com.torrotix.devilfish.common.InternalServiceException;

import java.io.File;
import java.io.IOException;

public interface CommandServiceClientProtocol {
    public void setServiceEndpoint(ServiceEndpoint endpoint);
    
    public CommandInfo executeAndWait(CommandRequest request, 
                                      CommandReceiptCallback callback)
        throws IOException, InternalServiceException;

    /**
     * Takes the receipt returned for an earlier execution, which holds the handle that identifies
     * the run to reattach to.
     */
    public CommandInfo recoverExecution(CommandReceipt receipt)
        throws IOException, InternalServiceException;
    
    public void abort(CommandRequest handle)
        throws IOException, InternalServiceException;
    
    public long getILogFileLineCount(CommandReceipt receipt, File relFile)
    	throws IOException, InternalServiceException, ClassNotFoundException;
    
    public String getILogFileLines(CommandReceipt receipt, File relFile, long min, long max)
    	throws IOException, InternalServiceException, ClassNotFoundException;
}
