package com.torrotix.devilfish.services.command.dvlf;

import com.torrotix.commons.logfile.ILogFile;
import com.torrotix.commons.logfile.LogFileFactory;
import com.torrotix.commons.util.http.HttpClientFactory;
import com.torrotix.devilfish.common.Handle;
import com.torrotix.devilfish.common.InternalServiceException;
import com.torrotix.devilfish.common.NetworkUtils;
import com.torrotix.devilfish.common.StatusCode;
import com.torrotix.devilfish.server.dvlf.Handler;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandReceipt;
import com.torrotix.devilfish.services.command.CommandRequest;
import com.torrotix.devilfish.services.command.CommandService;
import com.torrotix.drivers.util.LogPathHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;

import org.apache.log4j.Logger;

/**
 * Serves one request per connection, choosing the operation by the service method name read first
 * from the stream.
 */
public class CommandServiceHandler implements Handler {
    private static final Logger log =
            Logger.getLogger(CommandServiceHandler.class);

    private CommandService service = null;

    private HttpClientFactory httpClientFactory = null;

    public CommandServiceHandler(CommandService service) {

        this.service = service;
    }

    /**
     * Known methods get an OK status before their own reply, so success replies start with two
     * statuses. Unknown names get SERVICE_METHOD_NOT_FOUND and nothing more is read.
     */
    public void handleConnection(InputStream in, OutputStream out,
            SocketAddress remoteAddress) throws IOException,
            ClassNotFoundException {
        String msgType = NetworkUtils.readServiceMethodName(in);
        if ("EXECUTE_AND_WAIT_COMMAND_NAME".equals(msgType)) {
            NetworkUtils.writeStatus(StatusCode.OK, out);
            doExecuteAndWait(in, out);
        }
        else if ("ABORT".equals(msgType)) {
            NetworkUtils.writeStatus(StatusCode.OK, out);
            doAbort(in, out);
        }
        else if ("RECOVER_JOB_CONNECTION_COMMAND_NAME".equals(msgType)) {
            NetworkUtils.writeStatus(StatusCode.OK, out);
            doRecover(in, out);
        }
        else if ("ILOGFILE_GET_LINES".equals(msgType)) {
            NetworkUtils.writeStatus(StatusCode.OK, out);
            getILogFileLines(in, out);
        }
        else if ("ILOGFILE_GET_LINE_COUNT".equals(msgType)) {
            NetworkUtils.writeStatus(StatusCode.OK, out);
            getILogFileLineCount(in, out);
        }
        else {
            StatusCode status = StatusCode.SERVICE_METHOD_NOT_FOUND;
            NetworkUtils.writeStatus(status, out);
        }
    }

    private void getILogFileLines(InputStream in, OutputStream out)
    throws IOException, ClassNotFoundException {
        Handle handle = (Handle) NetworkUtils.readObject(in);
        File requestedRelFile = (File) NetworkUtils.readObject(in);
        Long min = (Long) NetworkUtils.readObject(in);
        Long max = (Long) NetworkUtils.readObject(in);


        try {
            String handleId = String.valueOf(handle.getHandle());

            File file = null;
            // The requested path only picks which file to read: a name ending in "log.log" selects
            // the log file and anything else the stdout file. The handle decides where that file
            // is.
            if (requestedRelFile.getPath().endsWith("log.log")) {
                file = LogPathHelper.getInstance().getLogFileForNdc(handleId);
            } else { // std.out
                file = LogPathHelper.getInstance().getStdOutFileForNdc(
                    handleId);
            }

            // TODO: cache if necessary
            ILogFile logFile = LogFileFactory.getInstance(file);

            String lineData = logFile.getLines(min, max);

            NetworkUtils.writeStatus(StatusCode.OK, out);
            NetworkUtils.writeObject(lineData, out);
        }
        catch (FileNotFoundException e) {
            StatusCode status = StatusCode.INTERNAL_ERROR;
            NetworkUtils.writeStatus(status, out);
            NetworkUtils.writeObject(new InternalServiceException(
                "Did not find command file"), out);
        }
    }

    private void getILogFileLineCount(InputStream in, OutputStream out)
    throws IOException, ClassNotFoundException {
        Handle handle = (Handle) NetworkUtils.readObject(in);
        File requestedRelFile = (File) NetworkUtils.readObject(in);

        try {
            String handleId = String.valueOf(handle.getHandle());

            File file = null;
            if (requestedRelFile.getPath().endsWith("log.log")) {
                file = LogPathHelper.getInstance().getLogFileForNdc(handleId);
            } else { // std.out
                file = LogPathHelper.getInstance().getStdOutFileForNdc(
                    handleId);
            }

            // TODO: cache if necessary
            ILogFile logFile = LogFileFactory.getInstance(file);

            Long lineCount = logFile.getLineCount();

            NetworkUtils.writeStatus(StatusCode.OK, out);
            NetworkUtils.writeObject(lineCount, out);
        }
        catch (FileNotFoundException e) {
            StatusCode status = StatusCode.INTERNAL_ERROR;
            NetworkUtils.writeStatus(status, out);
            NetworkUtils.writeObject(new InternalServiceException(
                "Did not find command file"), out);
        }
    }

    /**
     * The stream is registered before the status and receipt are sent and before execution starts.
     * A reconnecting caller can then replace it through doRecover while the command runs.
     */
    private void doExecuteAndWait(InputStream in, OutputStream out)
            throws IOException, ClassNotFoundException {
        CommandRequest request = (CommandRequest) NetworkUtils.readObject(in);

        // Get a receipt for this request
        CommandReceipt receipt = service.getReceiptForRequest(request);
        Handle handle = receipt.getHandle();

        // Register this command output stream with the service, so that the
        // final result can be sent on it later
        service.setOutputStreamForHandle(handle, out);

        // Let the caller know that we are accepting this request
        StatusCode status = StatusCode.OK;
        NetworkUtils.writeStatus(status, out);

        // Send receipt back to caller, so they can connect back
        NetworkUtils.writeObject(receipt, out);

        // Create a new command info containing the request and receipt
        CommandInfo info = new CommandInfo(handle, request);
        info.setReceipt(receipt);

        // Store a serialized version of the CommandInfo on disk, so that we can
        // recover this data later, if the network connection drops or something
        // happens to the agent
        service.persistCommandInfoForHandle(handle, info);

        // Let the service execute this command
        service.executeAndWait(info);

        // Once complete, update the caller with the final result, so they can
        // close their connection
        out = service.getOutputStreamForHandle(handle);
        // The stream is fetched again because doRecover may have replaced it with a reconnected
        // caller's stream. If it is null, no final result is sent.
        if (out != null) {
            // Ignore errors sending the result back to the server
            try {
                status = StatusCode.OK;
                NetworkUtils.writeStatus(status, out);

                log.debug(info);
                NetworkUtils.writeObject(info, out);
            }
            catch (Throwable t) {
                log.warn("Could not send result back to server! "
                        + info.toString(), t);
            }


            // Unregister this command output stream
            service.removeOutputStreamForHandle(handle);
        }

        log.debug("doExecuteAndWait() - end");
    }

    /**
     * The OK status is written only after abort returns, and no result object follows it.
     */
    private void doAbort(InputStream in, OutputStream out)
    throws IOException, ClassNotFoundException {
        CommandRequest request = (CommandRequest) NetworkUtils.readObject(in);

        service.abort(request);

        // Let the caller know that the abort was attempted
        StatusCode status = StatusCode.OK;
        NetworkUtils.writeStatus(status, out);
    }

    // this is called from an additional server thread
    private void doRecover(InputStream in, OutputStream out)
            throws IOException, ClassNotFoundException {
        // The reply is a string tag with no extra status. COMMAND_DONE is followed by the stored
        // CommandInfo, while NO_RESULT and COMMAND_RUNNING stand alone.
        Handle handle = (Handle) NetworkUtils.readObject(in);

        OutputStream cachedOutStream =
                service.getOutputStreamForHandle(handle);
        // No registered stream is taken to mean the job has finished, so the persisted CommandInfo
        // is returned instead.
        if (cachedOutStream == null) {
            // job is not running, get result from disk
            CommandInfo   result =
                    service.getSerializedCommandInfoForHandle(handle);
            log.debug("*** recovered result from disk: " + result);

            if (result != null) {
                NetworkUtils.writeObject("COMMAND_DONE", out);
                log.debug(result);
                NetworkUtils.writeObject(result, out);
            }
            else {
                // no data to return
                log.debug("*** could not recover result from disk! ");
                NetworkUtils.writeObject("NO_RESULT", out);
            }
        }
        else {
            // job is still running
            log.debug("*** job is still running!");
            NetworkUtils.writeObject("COMMAND_RUNNING", out);

            // This replaces the original stream, so doExecuteAndWait sends the final result on
            // this connection.
            service.setOutputStreamForHandle(handle, out);
            try {
                // we'll block here until the stream disconnects or until the
                // running thread closes this stream when its done.
                in.read(); // read until stream is shutdown
            }
            catch (Exception e) {
                // say nothing
            }
        }
    }

    /**
     * The factory is created on first use unless one was set through setHttpClientFactory.
     */
    protected HttpClientFactory getHttpClientFactory() {
        if (this.httpClientFactory == null) {
            this.httpClientFactory = new HttpClientFactory();
        }

        return this.httpClientFactory;
    }

    protected void setHttpClientFactory(HttpClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }
}
