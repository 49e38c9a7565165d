package com.torrotix.devilfish.services.command.jms;

import com.torrotix.commons.logfile.ILogFile;
import com.torrotix.commons.logfile.LogFileFactory;
import com.torrotix.devilfish.common.Handle;
import com.torrotix.devilfish.services.command.CommandService;
import com.torrotix.drivers.util.LogPathHelper;

import java.io.File;
import java.io.IOException;

/**
 * A request to get the number of lines in the given command log.
 */
public class GetLogLineCountRequest
extends CommandServiceRequest {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    private Handle handle;
    /**
     * Only this path's suffix matters. It chooses between the command's log file and its stdout
     * file.
     */
    private File file;

    /**
     * Create a request with the given handle and file name.
     *
     * @param handle
     *            the handle of the command whose log is being queried
     * @param file
     *            the name of the log file being queried
     */
    public GetLogLineCountRequest(Handle handle, File file) {
        this.handle = handle;
        this.file = file;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof GetLogLineCountRequest) {
            GetLogLineCountRequest rhs = (GetLogLineCountRequest) obj;
            Handle handle = getHandle();
            File file = getFile();
            Handle rhsHandle = rhs.getHandle();
            File rhsFile = rhs.getFile();

            // Handle and file must both match. A null field equals only null.
            result =
                (handle == null
                    ? rhsHandle == null
                    : handle.equals(rhsHandle))
                && (file == null
                    ? rhsFile == null
                    : file.equals(rhsFile));
        }

        return result;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#hashCode()
     */
    @Override
    public int hashCode() {
        int result = 13;
        Handle handle = getHandle();
        File file = getFile();

        // With both fields null the hash is 31 * (31 * 13) = 12493.
        result = 31 * result + (handle == null ? 0 : handle.hashCode());
        result = 31 * result + (file == null ? 0 : file.hashCode());

        return result;
    }

    /**
     * Get the handle of the command whose log is being queried.
     *
     * @return
     *            the handle of the command whose log is being queried
     */
    public Handle getHandle() {
        return handle;
    }

    /**
     * Get the name of the log file being queried.
     *
     * @return
     *            the name of the log file being queried
     */
    public File getFile() {
        return file;
    }

    /**
     * Get an instance of the log path helper
     *
     * @return an instance of the log path helper
     */
    protected LogPathHelper getLogPathHelper() {
        // This is protected so a subclass can supply a different helper.
        return LogPathHelper.getInstance();
    }

    /**
     * Get an instance of the log file accessor
     *
     * @param file
     *     the file containing the log
     * @return an instance of the log file accessor
     * @throws IOException
     *     if anything goes wrong trying to access the log
     */
    protected ILogFile getLogFile(File file)
    throws IOException {
        // This is protected so a subclass can supply a different log file accessor.
        return LogFileFactory.getInstance(file);
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#execute(com.torrotix.devilfish.services.command.CommandService)
     */
    @Override
    protected GetLogLineCountReply execute(CommandService service)
    throws Exception {
        // The log location comes from the handle's id, not from the directory of the given file
        // path.
        String handleId = String.valueOf(getHandle().getHandle());
        File file = null;
        LogPathHelper helper = getLogPathHelper();

        // This is the same selection rule as GetLogChunkRequest, so counts and chunks refer to the
        // same file.
        if (getFile().getPath().endsWith("log.log")) {
            file = helper.getLogFileForNdc(handleId);
        } else {
            file = helper.getStdOutFileForNdc(handleId);
        }

        ILogFile logFile = getLogFile(file);
        long count = logFile.getLineCount();
        return new GetLogLineCountReply(count);
    }
}
