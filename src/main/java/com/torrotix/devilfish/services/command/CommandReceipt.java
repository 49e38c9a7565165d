package com.torrotix.devilfish.services.command;

import com.torrotix.devilfish.common.Handle;

import java.io.File;
import java.io.Serializable;

/**
 * The receipt for a handle. When threads remote, they must first request a receipt with a
 * Handle. The receipt will be returned immedialy, and contains info such as the output files
 * on the agent.
 */
public class CommandReceipt implements Serializable {

    /** Version of this serialized class */
    private static final long serialVersionUID = 7124636221786119331L;

    /**
     * Only the handle is given at construction. The three files stay null until their setters are
     * called.
     */
    private Handle handle;

    private File stdOutFile = null;
    private File stdErrFile = null;
    private File logFile = null;


    public CommandReceipt(Handle handle) {
        this.handle = handle;
    }


    /**
     * Get the handle.
     *
     * @return the handle.
     */
    public Handle getHandle() {
        return handle;
    }


    /**
     * Returns the stdOutFile.
     *
     * @return The stdOutFile value.
     */
    public File getStdOutFile() {
        return stdOutFile;
    }


    /**
     * Sets the stdOutFile value.
     *
     * @param stdOutFile The stdOutFile to set.
     */
    public void setStdOutFile(File stdOutFile) {
        this.stdOutFile = stdOutFile;
    }


    /**
     * Returns the stdErrFile.
     *
     * @return The stdErrFile value.
     */
    public File getStdErrFile() {
        return stdErrFile;
    }


    /**
     * Sets the stdErrFile value.
     *
     * @param stdErrFile The stdErrFile to set.
     */
    public void setStdErrFile(File stdErrFile) {
        this.stdErrFile = stdErrFile;
    }


    /**
     * Returns the logFile.
     *
     * @return The logFile value.
     */
    public File getLogFile() {
        return logFile;
    }


    /**
     * Sets the logFile value.
     *
     * @param logFile The logFile to set.
     */
    public void setLogFile(File logFile) {
        this.logFile = logFile;
    }
}
