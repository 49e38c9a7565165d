/*
 * Client side of a command service over a message transport. Each public operation builds a
 * request object through an overridable factory method, sends it through the MessageService to the
 * configured ServiceEndpoint, and casts the reply to the type it expects. executeAndWait sends an
 * ExecuteRequest to get a receipt, then polls with GetResultRequest until the command is done,
 * retrying after reply timeouts up to an optional limit. Aborts and log queries are single round
 * trips keyed by the original request or by the receipt's handle. The transport, endpoint and
 * timeouts are read on every send, so they should be set before the first call.
 */
package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.client.ServiceEndpoint;
import com.torrotix.devilfish.common.Handle;
import com.torrotix.devilfish.common.InternalServiceException;
import com.torrotix.devilfish.server.jms.ServiceReply;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandReceipt;
import com.torrotix.devilfish.services.command.CommandReceiptCallback;
import com.torrotix.devilfish.services.command.CommandRequest;
import com.torrotix.devilfish.services.command.CommandServiceClientProtocol;
import com.torrotix.devilfish.services.jms.MessageService;
import com.torrotix.devilfish.services.jms.ReplyTimeoutException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

@SuppressWarnings("deprecation")
public class JmsCommandServiceClientProtocol implements CommandServiceClientProtocol {

    /**
     * Allowed gap in milliseconds between the reported and the measured wait before
     * recoverExecution logs a timekeeping warning. It is read from the system property named after
     * this class plus .timeoutWarningEpsilon and defaults to 5000.
     */
    private static final long TIMEOUT_WARNING_EPSILON = Long.getLong(JmsCommandServiceClientProtocol.class.getName() + ".timeoutWarningEpsilon", //$NON-NLS-1$
            5000L);
    
    private static final Logger log = Logger.getLogger(JmsCommandServiceClientProtocol.class);

    private MessageService messageService;
    private ServiceEndpoint serviceEndpoint;
    /**
     * Wait for each GetResultRequest reply; the fudge below is added only to the local transport
     * wait, never to the timeout stored in the request.
     */
    private long commandResultTimeout;
    private long commandResultTimeoutFudge;
    private int maxCommandResultRetries;
    
    @Override
    public void setServiceEndpoint(ServiceEndpoint serviceEndpoint) {
        this.serviceEndpoint = serviceEndpoint;
    }
    
    public void setMessageService(MessageService messageService) {
        this.messageService = messageService;
    }
    
    public void setCommandResultTimeout(long commandResultTimeout) {
        this.commandResultTimeout = commandResultTimeout;
    }
    
    /**
     * @param commandResultTimeoutFudge The fudge to add to the {@link #commandResultTimeout}.
     */
    public void setCommandResultTimeoutFudge(long commandResultTimeoutFudge) {
        this.commandResultTimeoutFudge = commandResultTimeoutFudge;
    }
    
    /**
     * Optional. Defaults to 0 (meaning to retry as many times as necessary).
     * @param maxCommandResultRetries
     */
    public void setMaxCommandResultRetries(int maxCommandResultRetries) {
        this.maxCommandResultRetries = maxCommandResultRetries;
    }
    
    @Override
    public void abort(CommandRequest request) throws IOException, InternalServiceException {
        AbortRequest abortRequest = newAbortRequest(request);
        send(abortRequest);
    }

    @Override
    public CommandInfo executeAndWait(CommandRequest request, CommandReceiptCallback callback)
            throws IOException, InternalServiceException {
        // The receipt reaches the callback before polling starts, so the caller holds the handle
        // while the command is still running.
        CommandReceipt receipt = executeCommand(request, callback);
        return recoverExecution(receipt);
    }

    @Override
    @SuppressWarnings("resource")
    public long getILogFileLineCount(
            CommandReceipt receipt,
            File relFile)
    throws IOException, InternalServiceException, ClassNotFoundException {
        GetLogLineCountRequest lineCountRequest = newGetLogLineCountRequest(receipt, relFile);
        GetLogLineCountReply reply = (GetLogLineCountReply) send(lineCountRequest);
        return reply.getCount();
    }

    @Override
    public String getILogFileLines(
            CommandReceipt receipt,
            File relFile,
            long min,
            long max)
    throws IOException, InternalServiceException, ClassNotFoundException {
        GetLogChunkRequest chunkRequest = newGetLogChunkRequest(receipt, relFile, min, max);
        GetLogChunkReply reply = (GetLogChunkReply) send(chunkRequest);
        return reply.getChunk();
    }

    @Override
    public CommandInfo recoverExecution(CommandReceipt receipt) throws IOException, InternalServiceException {
        // A limit of 0 or below disables the cap. Only consecutive timeouts count, because
        // tryCount is reset after every reply, including a still-running one.
        int maxTryCount = getMaxCommandResultRetries();
        int tryCount = 0;
        CommandInfo info = null;
        long start = System.currentTimeMillis();
        try {
            // A null info means the agent answered that the command is still running, so the loop
            // asks again at once.
            while (info == null) {
                tryCount++;
                try {
                    info = sendGetRequestResult(receipt);
                    tryCount = 0;
                }
                catch (ReplyTimeoutException e) {
                    // With a limit of 3, the third timeout in a row throws, and the exception is
                    // built with the fudged timeout, for example 10000 + 2000 = 12000 ms.
                    if (maxTryCount > 0
                            && tryCount >= maxTryCount) {
                        throw new GetResultReplyTimeoutException(tryCount, getFudgedTimeout(), e);
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("GetResultRequest timed out; retrying"); //$NON-NLS-1$
                    }
                    continue;
                }
            }
            return info;
        }
        catch (GetResultReplyTimeoutException e) {
            // Sanity check on timekeeping: with getTries 3 and getTimeout 12000 the reported wait
            // is 36000 ms, so a measured 45000 ms misses by more than the default 5000 ms and logs
            // a warning. The measurement starts before the first poll, and the exception is
            // rethrown either way.
            long actualDuration = System.currentTimeMillis() - start;
            long reportedDuration = e.getTries() * e.getTimeout();
            if (Math.abs(reportedDuration - actualDuration) > TIMEOUT_WARNING_EPSILON) {            
                log.warn(new StringBuilder().append("Possible timekeeping error: difference between reported and actual timeout is greater than epsilon:\n")//$NON-NLS-1$
                        .append("reported ").append(reportedDuration).append("ms, ") //$NON-NLS-1$ //$NON-NLS-2$
                        .append("actual ").append(actualDuration).append("ms, ")//$NON-NLS-1$ //$NON-NLS-2$
                        .append("epsilon ").append(TIMEOUT_WARNING_EPSILON).append("ms")//$NON-NLS-1$ //$NON-NLS-2$
                        .toString());
            }
            throw e;
        }
    }
    
    // implementation
    protected ExecuteRequest newExecuteRequest(CommandRequest request) {
        return new ExecuteRequest(request);
    }
    
    /**
     * These factories are protected so a subclass can supply different request objects; the result
     * and log requests carry only the receipt's handle.
     */
    protected GetResultRequest newGetResultRequest(CommandReceipt receipt) {
        Handle handle = receipt.getHandle();
        return new GetResultRequest(handle);
    }
    
    protected AbortRequest newAbortRequest(CommandRequest request) {
        return new AbortRequest(request);
    }
    
    protected GetLogChunkRequest newGetLogChunkRequest(CommandReceipt receipt, File file, long min, long max) {
        Handle handle = receipt.getHandle();
        return new GetLogChunkRequest(handle, file, min, max);
    }
    
    protected GetLogLineCountRequest newGetLogLineCountRequest(CommandReceipt receipt, File file) {
        Handle handle = receipt.getHandle();
        return new GetLogLineCountRequest(handle, file);
    }
    
    /**
     * Used for execute, abort and the log queries with the transport's own wait. Callers cast the
     * returned reply to the type they expect, which fails with ClassCastException on any other
     * reply type.
     */
    protected ServiceReply send(CommandServiceRequest request)
            throws InternalServiceException, IOException {
        MessageService transport = getMessageService();
        ServiceEndpoint endpoint = getServiceEndpoint();
        
        ServiceReply reply = transport.send(request, endpoint);
        reply.replayException();
        
        return reply;
    }
    
    protected ServiceReply send(CommandServiceRequest request, long timeout, long fudge)
            throws InternalServiceException, IOException {
        MessageService transport = getMessageService();
        ServiceEndpoint endpoint = getServiceEndpoint();
        
        // The request carries the plain timeout while the transport waits timeout + fudge, so the
        // local wait outlasts the stated one by the fudge.
        request.setTimeout(timeout);
        ServiceReply reply = transport.send(request, endpoint, timeout + fudge);
        reply.replayException();
        
        return reply;
    }

    protected CommandReceipt executeCommand(CommandRequest request, CommandReceiptCallback callback) throws IOException,
            InternalServiceException {
        ExecuteRequest executeRequest = newExecuteRequest(request);
        ExecuteReply executeReply = (ExecuteReply) send(executeRequest);
        CommandReceipt receipt = executeReply.getReceipt();
        // The callback is optional; with null the receipt is only returned.
        if (callback != null) {
            callback.receiptReceived(receipt);
        }
        return receipt;
    }
    
    protected CommandInfo sendGetRequestResult(CommandReceipt receipt) throws InternalServiceException, IOException {
        GetResultRequest resultRequest = newGetResultRequest(receipt);
        GetResultReply reply = (GetResultReply) send(resultRequest, getCommandResultTimeout(), getCommandResultTimeoutFudge());
        return extractCommandInfo(reply);
    }
    
    protected CommandInfo extractCommandInfo(GetResultReply reply) {
        CommandInfo info;
        // COMMAND_RUNNING maps to null, so recoverExecution polls again. NO_RESULT throws the
        // unchecked NoCommandResultException, which leaves the retry loop at once because only
        // ReplyTimeoutException is caught there.
        switch (reply.getState()) {
        case COMMAND_RUNNING:
            info = null;
            break;
        case COMMAND_DONE:
            info = reply.getInfo();
            break;
        case NO_RESULT:
            throw new NoCommandResultException();
        default:
            throw new AssertionError("Invalid state"); //$NON-NLS-1$
        }
        return info;
    }
    
    /**
     * The same sum used as the transport wait in send, passed into the timeout exception.
     */
    protected long getFudgedTimeout() {
        return getCommandResultTimeout() + getCommandResultTimeoutFudge();
    }
    
    protected ServiceEndpoint getServiceEndpoint() {
        return serviceEndpoint;
    }
    
    protected MessageService getMessageService() {
        return messageService;
    }
    
    protected long getCommandResultTimeout() {
        return commandResultTimeout;
    }
    
    protected long getCommandResultTimeoutFudge() {
        return commandResultTimeoutFudge;
    }
    
    protected int getMaxCommandResultRetries() {
        return maxCommandResultRetries;
    }
}
