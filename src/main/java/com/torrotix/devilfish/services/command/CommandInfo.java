package com.torrotix.devilfish.services.command;

import com.torrotix.devilfish.common.Handle;

import java.io.Serializable;
import java.util.Date;

/**
 * Stores information about a command that was sent to a driver.
 */
public class CommandInfo
        implements Serializable {

    /**
     * Version of this serialized class.
     */
    private static final long serialVersionUID = 925165759072998841L;


    /**
     * Start time, end time, result and receipt stay null until their setters run. The end time and
     * result are set together when the execution thread finishes.
     */
    private Handle handle = null;
    private CommandRequest request = null;
    private CommandReceipt receipt = null;
    private Date startTime = null;
    private Date endTime = null;
    private CommandResult commandResult = null;


    /**
     * Constructor.
     *
     * @param handle The command handle.
     * @param request The command request.
     */
    public CommandInfo(Handle handle, CommandRequest request) {
        this.handle = handle;
        this.request = request;
    }


    /**
     * Get the associated handle.
     */
    public Handle getHandle() {
        return handle;
    }


    /**
     * Get the original request.
     *
     * @return The command request.
     */
    public CommandRequest getCommandRequest() {
        return request;
    }


    /**
     * Set the start time, before the command executes.
     *
     * @param startTime start time.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }


    /**
     * Get the start time. Do not alter date.
     *
     * @return the start time.
     */
    public Date getStartTime() {
        // This returns the stored Date instance itself, so changing it changes this record.
        return startTime;
    }


    /**
     * Set the end time, after the command has executed.
     *
     * @param endTime end time.
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }


    /**
     * Get the end time. Do not alter date.
     *
     * @return the end time.
     */
    public Date getEndTime() {
        return endTime;
    }


    /**
     * Set the result.
     *
     * @param result Command result.
     */
    public void setResult(CommandResult result) {
        commandResult = result;
    }


    /**
     * Get the result.
     *
     * @return the result, may be null.
     */
    public CommandResult getResult() {
        return commandResult;
    }


    /**
     * Get the command receipt.
     *
     * @return the receipt.
     */
    public CommandReceipt getReceipt() {
        return receipt;
    }


    /**
     * Sets the command receipt.
     *
     * @param receipt the receipt.
     */
    public void setReceipt(CommandReceipt receipt) {
        this.receipt = receipt;
    }


    /** @see java.lang.Object#toString().
     */
    public String toString() {
        // Only the class name and the two times are printed, not the handle, request or result.
        String s = getClass().getName() + " {";
        s += "\n  startTime : " + String.valueOf(startTime);
        s += "\n  endTime   : " + String.valueOf(endTime);
        s += "\n}";

        return s;
    }
}
