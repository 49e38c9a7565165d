/*
 * Client side of the Command service over sockets. Each operation opens its own connection, writes
 * the service name and a method name, then serialized arguments, and reads a StatusCode. That
 * status is followed by either a result object or a serialized InternalServiceException.
 * executeAndWait holds its connection until the command finishes and, with retry enabled,
 * reconnects after a dropped read and asks the agent to recover the job by the receipt's handle.
 * The two log-file queries share getCommandStream, which returns the still-open stream on success.
 * Every call opens its connection from the endpoint given to setServiceEndpoint.
 */
package com.torrotix.devilfish.services.command.dvlf;

import com.torrotix.commons.net.SocketClosingInputStream;
import com.torrotix.devilfish.client.DvlfServiceEndpoint;
import com.torrotix.devilfish.client.ServiceEndpoint;
import com.torrotix.devilfish.client.ServiceEndpointUtils;
import com.torrotix.devilfish.common.InternalServiceException;
import com.torrotix.devilfish.common.NetworkUtils;
import com.torrotix.devilfish.common.StatusCode;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandReceipt;
import com.torrotix.devilfish.services.command.CommandReceiptCallback;
import com.torrotix.devilfish.services.command.CommandRequest;
import com.torrotix.devilfish.services.command.CommandServiceClientProtocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;

import org.apache.log4j.Logger;

public class DvlfCommandServiceClientProtocol
implements CommandServiceClientProtocol {
    /**
     * Created lazily by getLogger and replaceable through setLogger.
     */
    private Logger logger;

    /**
     * Null until setServiceEndpoint is called; every operation reads it through getEndpoint.
     */
    private DvlfServiceEndpoint endpoint;

    /**
     * When true, executeAndWait reconnects after a failed status read instead of failing at once;
     * it starts out true.
     */
    private boolean retryDroppedConnections = true;

    public void setServiceEndpoint(ServiceEndpoint endpoint) {
        // Narrowing cast: an endpoint of another type throws ClassCastException here, not later at
        // connect time.
        this.endpoint = (DvlfServiceEndpoint) endpoint;
    }

    public void setRetryDroppedConnections(boolean retryDroppedConnections) {
        this.retryDroppedConnections = retryDroppedConnections;
    }

    public boolean isRetryDroppedConnections() {
        return retryDroppedConnections;
    }

    public CommandInfo executeAndWait(CommandRequest request,
            CommandReceiptCallback callback)
            throws IOException, InternalServiceException {
        CommandInfo result = null;

        Socket socket = null;
        OutputStream output = null;
        InputStream input = null;

        try {
            // Unlike recoverExecution and abort, this passes 60000 as an extra argument to
            // getSocketConnection, and the reconnect below passes the same value.
            socket = ServiceEndpointUtils.getInstance().getSocketConnection(
                getEndpoint(), 60000);
            output = socket.getOutputStream();

            BufferedOutputStream out = new BufferedOutputStream(output);
            // input and socket are reassigned on every reconnect below, so the finally block
            // closes whichever pair was opened last.
            input = new SocketClosingInputStream(new BufferedInputStream(
                    socket.getInputStream()), socket);

            // The handler's doExecuteAndWait answers with OK and the receipt at once, and only
            // after execution with a second OK and the final CommandInfo; the reads below follow
            // that order.
            NetworkUtils.writeServiceName(getServiceName(), out, input);
            NetworkUtils.writeServiceMethodName("EXECUTE_AND_WAIT_COMMAND_NAME", out, input);

            // Send the request to the service
            NetworkUtils.writeObject(request, out);

            // Get the status response
            StatusCode status = NetworkUtils.readStatus(input);
            if (status.equals(StatusCode.OK)) {
                try {
                    // Get the receipt from the service
                    CommandReceipt receipt =
                        (CommandReceipt) NetworkUtils.readObject(input);

                    // The callback is optional, and an exception from it is logged rather than
                    // thrown, so the wait for the final result still goes on.
                    if (callback != null) {
                        try {
                            // Alert the callback that we've received the receipt
                            callback.receiptReceived(receipt);
                        }
                        catch (Exception e) {
                            getLogger().warn("Error processing command receipt!", e);
                        }
                    }

                    // Block until the final result is returned from the service
                    StatusCode nextStatus = null;

                    // Loops while nextStatus is null. A successful read ends it at once, and only
                    // the recovery path can set nextStatus back to null and run another read, on
                    // the reconnected stream.
                    do {
                        try {
                            nextStatus = NetworkUtils.readStatus(input);
                        }
                        catch (Throwable t) {
                            // With retry off, control skips to the break below with nextStatus
                            // still null, which ends in the unrecognized-status exception naming
                            // null.
                            if (isRetryDroppedConnections()) {
                                // close
                                if (input != null) {
                                    try {
                                        // Both are closed before reconnecting, and errors from
                                        // closing are ignored because the connection is already
                                        // treated as lost.
                                        input.close();
                                    }
                                    catch (Throwable tt) {}
                                }
                                if (socket != null) {
                                    try {
                                        socket.close();
                                    }
                                    catch (Throwable tt) {}
                                }

                                try {
                                    // sleep for 5 seconds
                                    Thread.sleep(5000);

                                    // Cleared only after a full sleep, which is what makes the
                                    // reconnect loop run; if the sleep is interrupted, the
                                    // do-while is left with input still pointing at the closed
                                    // stream.
                                    input = null;
                                }
                                catch (InterruptedException e) {
                                    break;
                                }

                                try {
                                    // Retries every five seconds until a connection opens; an
                                    // interrupt during that wait leaves input null, so the
                                    // recovery request is skipped.
                                    while (input == null) {
                                        try {
                                            socket = ServiceEndpointUtils.getInstance().getSocketConnection(
                                                    getEndpoint(), 60000);
                                            output = socket.getOutputStream();

                                            // out is rebound to the new socket so that the
                                            // recovery request goes over it.
                                            out = new BufferedOutputStream(output);
                                            input = new SocketClosingInputStream(new BufferedInputStream(
                                                    socket.getInputStream()), socket);
                                        }
                                        catch (Throwable ee) {
                                            try {
                                                // sleep for 5 seconds
                                                Thread.sleep(5000);
                                            }
                                            catch (InterruptedException e) {
                                                break;
                                            }
                                        }
                                    }

                                    if (input != null) {
                                        NetworkUtils.writeServiceName(getServiceName(), out, input);
                                        // Asks about the job by the handle from the receipt read
                                        // earlier; the handler's doRecover replies with a marker
                                        // string.
                                        NetworkUtils.writeServiceMethodName("RECOVER_JOB_CONNECTION_COMMAND_NAME", out, input);
                                        // send the handle
                                        NetworkUtils.writeObject(receipt.getHandle(), out);

                                        String recoverResult = null;
                                        try {
                                            recoverResult =
                                                (String) NetworkUtils.readObject(input);
                                        }
                                        catch (Exception e) {
                                            getLogger().error(
                                                "exception while reading status after RECOVER_JOB_CONNECTION_COMMAND",
                                                e);
                                            // This break leaves the outer do-while with nextStatus
                                            // null, so the call ends in the unrecognized-status
                                            // exception.
                                            break;
                                        }
                                        // For COMMAND_RUNNING the handler registers this new
                                        // stream for the handle, so the executing thread will
                                        // write OK and the CommandInfo here. continue rechecks the
                                        // loop condition, which is still true, and reads the
                                        // status again.
                                        if ("COMMAND_RUNNING".equals(recoverResult)) {
                                            // keep waiting for the result on the new connection
                                            nextStatus = null;
                                            continue;
                                        }
                                        else if ("COMMAND_DONE".equals(recoverResult)) {
                                            // COMMAND_DONE is followed directly by the CommandInfo
                                            // the agent read from disk, with no status in between.
                                            // OK is therefore set here, and the read after the
                                            // loop takes that object.
                                            nextStatus = StatusCode.OK;
                                            break;
                                        }
                                        else {
                                            // Any other marker, such as NO_RESULT, goes on to the
                                            // break below with nextStatus null.
                                            nextStatus = null;
                                        }

                                    }
                                }
                                catch (Throwable ttt) {
                                    // A failure while reconnecting or sending the request returns
                                    // to the loop condition with nextStatus still null. Another
                                    // status read is then tried on the current stream, and if that
                                    // read fails a new retry round begins.
                                    continue;
                                }
                            }

                            // Reached when retry is off, when no new connection was made, or after
                            // an unrecognized marker; each of these ends the loop with nextStatus
                            // null.
                            break;
                        }
                    }
                    while (nextStatus == null);

                    // Only OK and INTERNAL_ERROR are expected here; a null nextStatus from any
                    // failed recovery lands in the last branch.
                    if (StatusCode.OK.equals(nextStatus)) {
                        try {
                            // Read in the final result
                            result = (CommandInfo) NetworkUtils.readObject(input);
                            return result;
                        }
                        catch (ClassNotFoundException e) {
                            // A result class that cannot be loaded on this side is reported as
                            // IllegalStateException, with the original cause attached.
                            throw (IllegalStateException) new IllegalStateException().initCause(e);
                        }
                    }
                    else if (StatusCode.INTERNAL_ERROR.equals(nextStatus)) {
                        InternalServiceException exception = null;
                        try {
                            exception =
                                    (InternalServiceException) NetworkUtils.readObject(input);
                        }
                        catch (ClassNotFoundException e) {
                            throw (IllegalStateException) new IllegalStateException().initCause(e);
                        }

                        // The agent's exception object is rethrown exactly as it was read.
                        throw exception;
                    }
                    else {
                        throw new InternalServiceException(
                                "Unrecognized status code from service: "
                                + nextStatus);
                    }
                }
                catch (ClassNotFoundException e) {
                    throw (IllegalStateException) new IllegalStateException().initCause(e);
                }
            }
            else if (StatusCode.INTERNAL_ERROR.equals(status)) {
                // The request was refused before any receipt, and the serialized exception follows
                // the status directly.
                InternalServiceException exception = null;
                try {
                    exception =
                            (InternalServiceException) NetworkUtils.readObject(input);
                }
                catch (ClassNotFoundException e) {
                    throw (IllegalStateException) new IllegalStateException().initCause(e);
                }

                throw exception;
            }
            else {
                throw new InternalServiceException(
                        "Unrecognized status code from service: " + status);
            }
        }
        finally {
            // Runs on every exit, including the early return of the result and every exception
            // path.
            ServiceEndpointUtils.getInstance().closeInputStream(input);
            ServiceEndpointUtils.getInstance().closeSocketConnection(socket);
        }

    }

    /**
     * Reattaches to a command by its receipt handle on a fresh connection, without the extra 60000
     * argument that executeAndWait passes.
     */
    public CommandInfo recoverExecution(CommandReceipt receipt)
    throws IOException, InternalServiceException {

        CommandInfo result = null;

        Socket socket = null;
        OutputStream output = null;
        InputStream input = null;

        try {
            socket = ServiceEndpointUtils.getInstance().getSocketConnection(
                getEndpoint());

            output = socket.getOutputStream();

            BufferedOutputStream out = new BufferedOutputStream(output);
            input = new SocketClosingInputStream(new BufferedInputStream(
                    socket.getInputStream()), socket);

            NetworkUtils.writeServiceName(getServiceName(), out, input);
            NetworkUtils.writeServiceMethodName("RECOVER_JOB_CONNECTION_COMMAND_NAME", out, input);

            // send the handle
            NetworkUtils.writeObject(receipt.getHandle(), out);

            String recoverResult = (String) NetworkUtils.readObject(input);
            if ("COMMAND_DONE".equals(recoverResult) || "COMMAND_RUNNING".equals(recoverResult)) {
                try {
                    if ("COMMAND_RUNNING".equals(recoverResult)) {
                        // the agent sends a status before the result of a running command
                        StatusCode status = NetworkUtils.readStatus(input);
                        // Only INTERNAL_ERROR is singled out here; any other status goes on to
                        // read the CommandInfo.
                        if (StatusCode.INTERNAL_ERROR.equals(status)) {
                            // After the error status the handler has sent a serialized
                            // InternalServiceException, which is thrown as received.
                            throw (InternalServiceException) NetworkUtils.readObject(input);
                        }
                    }
                    // For COMMAND_DONE this object follows the marker directly, because the
                    // handler's doRecover writes it with no status in between.
                    result = (CommandInfo) NetworkUtils.readObject(input);
                }
                catch (ClassNotFoundException e) {
                    throw (IllegalStateException) new IllegalStateException().initCause(e);
                }
            }
            else if ("NO_RESULT".equals(recoverResult)) {
                throw new IllegalStateException(
                        "Unable to recover the command. " +
                        "The agent could not locate the command result.");
            }
        }
        catch (ClassNotFoundException cnfe) {
            throw (IllegalStateException) new IllegalStateException().initCause(cnfe);
        }
        finally {
            ServiceEndpointUtils.getInstance().closeInputStream(input);
            ServiceEndpointUtils.getInstance().closeSocketConnection(socket);
        }

        // A marker other than the three known ones leaves result null, so null is returned.
        return result;
    }

    /**
     * Sends the request itself, not a handle. The handler replies OK once service.abort returns,
     * so OK only means the abort was attempted.
     */
    public void abort(CommandRequest request)
    throws IOException, InternalServiceException {

        Socket socket = null;
        OutputStream output = null;
        InputStream input = null;

        try {
            socket = ServiceEndpointUtils.getInstance().getSocketConnection(
                getEndpoint());
            output = socket.getOutputStream();

            BufferedOutputStream out = new BufferedOutputStream(output);
            input = new SocketClosingInputStream(new BufferedInputStream(
                    socket.getInputStream()), socket);

            NetworkUtils.writeServiceName(getServiceName(), out, input);
            NetworkUtils.writeServiceMethodName("ABORT", out, input);

            // Send the request to the service
            NetworkUtils.writeObject(request, out);

            // Get the status response
            StatusCode status = NetworkUtils.readStatus(input);
            if (status.equals(StatusCode.OK)) {
                return;
            }
            else if (status.equals(StatusCode.INTERNAL_ERROR)) {
                InternalServiceException exception = null;
                try {
                    exception =
                            (InternalServiceException) NetworkUtils.readObject(input);
                }
                catch (ClassNotFoundException e) {
                    throw (IllegalStateException) new IllegalStateException().initCause(e);
                }

                throw exception;
            }
            else {
                throw new InternalServiceException(
                        "Unrecognized status code from service: " + status);
            }
        }
        finally {
            ServiceEndpointUtils.getInstance().closeInputStream(input);
            ServiceEndpointUtils.getInstance().closeSocketConnection(socket);
        }
    }

    public long getILogFileLineCount(CommandReceipt receipt, File relFile)
    throws IOException, InternalServiceException, ClassNotFoundException {

        if (relFile == null) {
            throw new IllegalArgumentException("The parameter relFile must "
                + "be non-null.");
        }
        // The handler reads the handle and then this file. It serves the log file when the path
        // ends with log.log, and the standard-output file for any other path.
        Serializable[] params = new Serializable[] { relFile };

        InputStream ins = getCommandStream(getEndpoint(), receipt,
            "ILOGFILE_GET_LINE_COUNT", params);
        // The Long is read through a new ObjectInputStream over the returned stream. Closing it in
        // finally also closes that stream, which getCommandStream leaves for the caller to close.
        ObjectInputStream objInputStream = new ObjectInputStream(ins);
        try {
            return ((Long) objInputStream.readObject()).longValue();
        }
        finally {
            objInputStream.close();
        }
    }

    public String getILogFileLines(CommandReceipt receipt, File relFile,
            long min, long max)
            throws IOException, InternalServiceException, ClassNotFoundException {

        if (relFile == null) {
            throw new IllegalArgumentException("The parameter relFile must "
                + "be non-null.");
        }
        // Sent in the order relFile, min, max, which is the order the handler reads them in before
        // calling getLines(min, max).
        Serializable[] params =
                    new Serializable[] { relFile, Long.valueOf(min), Long.valueOf(max) };

        InputStream ins = getCommandStream(getEndpoint(), receipt,
            "ILOGFILE_GET_LINES", params);
        // As with the line count, closing this ObjectInputStream closes the stream handed over by
        // getCommandStream.
        ObjectInputStream objInputStream = new ObjectInputStream(ins);
        try {
            return (String) objInputStream.readObject();
        }
        finally {
            objInputStream.close();
        }
    }

    /**
     * Synchronized lazy initialization using the runtime class, so a subclass logs under its own
     * name.
     */
    protected synchronized Logger getLogger() {
        if (this.logger == null) {
            this.logger = Logger.getLogger(this.getClass());
        }

        return logger;
    }

    protected synchronized void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Written first on every connection; a subclass can override it to address another service.
     */
    protected String getServiceName() {
        return "Command";
    }

    /**
     * Sends the method name, the receipt handle and then each parameter in array order. On an OK
     * status it returns the input stream, positioned just after that status; any other outcome
     * closes the stream and throws.
     */
    protected InputStream getCommandStream(ServiceEndpoint endpoint,
            CommandReceipt receipt, String serviceMethod, Serializable[] params)
    throws IOException, InternalServiceException {

        InputStream result = null;

        Socket socket = null;
        StatusCode status = null;

        // Ownership flag: it stays true on every error path so that finally closes the stream, and
        // it is cleared only when the stream is handed to the caller.
        boolean closeInputStream = true;
        try {
            // Casts the endpoint, so a non-DVLF endpoint fails with ClassCastException before any
            // connection is made.
            socket = ServiceEndpointUtils.getInstance()
                .getSocketConnection((DvlfServiceEndpoint) endpoint);
            OutputStream out = socket.getOutputStream();
            out = new BufferedOutputStream(out);
            result = new SocketClosingInputStream(new BufferedInputStream(
                socket.getInputStream()), socket);

            NetworkUtils.writeServiceName(getServiceName(), out, result);
            NetworkUtils.writeServiceMethodName(serviceMethod, out, result);
            // first send the handle
            NetworkUtils.writeObject(receipt.getHandle(), out);

            // then the parameters
            if (params != null && params.length > 0) {
                // A null or empty params array sends only the handle.
                for (int i = 0; i < params.length; i++) {
                    NetworkUtils.writeObject(params[i], out);
                }
            }

            // Half-closing marks the end of the request, while the input side stays open for the
            // reply.
            try {
                // some socket types do not support shutting down output
                socket.shutdownOutput();
            }
            catch (UnsupportedOperationException e) {
                // ignored
            }

            // Get the status response
            status = NetworkUtils.readStatus(result);
            if (status.equals(StatusCode.OK)) {
                // turn off closing the stream since we will
                // return the stream to the caller. It is the
                // responsibility of the caller to close the
                // stream.
                closeInputStream = false;
            }
            else if (StatusCode.INTERNAL_ERROR.equals(status)) {
                InternalServiceException exception = null;
                try {
                    exception =
                        (InternalServiceException) NetworkUtils.readObject(result);
                }
                catch (ClassNotFoundException e) {
                    throw (IllegalStateException) new IllegalStateException().initCause(e);
                }

                throw exception;
            }
            else {
                throw new InternalServiceException(
                        "Unrecognized status code from service: " + status);
            }

        }
        finally {
            // Only the input stream is closed here; on success both the socket and its stream stay
            // open for the caller.
            if (closeInputStream) {
                ServiceEndpointUtils.getInstance().closeInputStream(result);
            }
        }

        return result;
    }

    /**
     * Returns null until setServiceEndpoint has been called.
     */
    protected DvlfServiceEndpoint getEndpoint() {
        return endpoint;
    }
}
