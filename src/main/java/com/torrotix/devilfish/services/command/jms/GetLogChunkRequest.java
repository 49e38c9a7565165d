package com.torrotix.devilfish.services.command.jms;

import com.torrotix.commons.logfile.ILogFile;
import com.torrotix.commons.logfile.LogFileFactory;
import com.torrotix.devilfish.common.Handle;
import com.torrotix.devilfish.services.command.CommandService;
import com.torrotix.drivers.util.LogPathHelper;

import java.io.File;
import java.io.IOException;

/**
 * A request to get a chunk of the command log specified by the handle.
 */
public class GetLogChunkRequest
extends CommandServiceRequest {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * The handle selects the command's log location. Only the suffix of the file path is used. min
     * and max are passed straight to getLines.
     */
    private Handle handle;
    private File file;
    private long min;
    private long max;

    /**
     * Create a request with the specified command handle, file path, and min
     * and max lines to read in.
     */
    public GetLogChunkRequest(
            Handle handle,
            File file,
            long min,
            long max) {
        this.handle = handle;
        this.file = file;
        this.min = min;
        this.max = max;
    }

    /**
     * @see com.torrotix.devilfish.services.command.jms.CommandServiceRequest#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof GetLogChunkRequest) {
            GetLogChunkRequest rhs = (GetLogChunkRequest) obj;
            Handle handle = getHandle();
            File file = getFile();
            long min = getMin();
            long max = getMax();
            Handle rhsHandle = rhs.getHandle();
            File rhsFile = rhs.getFile();
            long rhsMin = rhs.getMin();
            long rhsMax = rhs.getMax();

            // All four fields must match. A null handle or file equals only null.
            result =
                (handle == null
                    ? rhsHandle == null
                    : handle.equals(rhsHandle))
                && (file == null
                    ? rhsFile == null
                    : file.equals(rhsFile))
                && (min == rhsMin)
                && (max == rhsMax);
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
        long min = getMin();
        long max = getMax();

        result = 31 * result + (handle == null ? 0 : handle.hashCode());
        result = 31 * result + (file == null ? 0 : file.hashCode());
        // This folds the long into an int, as Long.hashCode does. For example, min = 5 adds 5, and
        // min = 2^32 adds 1.
        result = 31 * result + (int) (min ^ (min >>> 32));
        result = 31 * result + (int) (max ^ (max >>> 32));

        return result;
    }

    /**
     * Get the handle of the command whose log is being read.
     *
     * @return The handle of the command whose log is being read
     */
    public Handle getHandle() {
        return handle;
    }

    /**
     * Get the file to read from the command.
     *
     * @return The file to read from the command
     */
    public File getFile() {
        return file;
    }

    /**
     * Get the min line to start reading from.
     *
     * @return The min line to start reading from
     */
    public long getMin() {
        return min;
    }

    /**
     * Get the max line to read to.
     *
     * @return The max line to read to
     */
    public long getMax() {
        return max;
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
    protected GetLogChunkReply execute(CommandService service)
    throws Exception {
        // The log location comes from the handle's id, not from the directory of the given file
        // path.
        String handleId = String.valueOf(getHandle().getHandle());
        File file = null;
        LogPathHelper logPathHelper = getLogPathHelper();

        // Only the suffix is checked. "a/log.log" selects the log file, while "a/out.txt" or any
        // other name selects the stdout file.
        if (getFile().getPath().endsWith("log.log")) {
            file = logPathHelper.getLogFileForNdc(handleId);
        } else {
            file = logPathHelper.getStdOutFileForNdc(handleId);
        }

        ILogFile logFile = getLogFile(file);
        // The bounds are passed unchanged. How they are interpreted, and what happens when min is
        // greater than max, is left to ILogFile.
        String chunk = logFile.getLines(getMin(), getMax());
        return new GetLogChunkReply(chunk);
    }
}
