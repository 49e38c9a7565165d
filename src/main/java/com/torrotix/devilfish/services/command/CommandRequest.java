package com.torrotix.devilfish.services.command;

import com.torrotix.command.Command;

import java.io.Serializable;

/**
 * The container for sending the actual command to be executed over tcp.
 */
public class CommandRequest
        implements Serializable {

    /** Version of this serialized class */
    private static final long serialVersionUID = 925165759072998841L;

    
    // must set up so unique over multiple restarts
    private static long nextId = System.currentTimeMillis();
    /**
     * Synchronized so that requests built at the same time on different threads never get the same
     * id.
     */
    private static synchronized long getId() {
        return nextId++;
    }
    
    /**
     * The id is assigned once per instance and serialized with it, so a copy received over the
     * wire still equals its sender.
     */
    private final long id = getId();
    
    private Command command = null;

    private boolean combineStdOutAndErr = false;


    /**
     * Constructor.
     *
     * @param command The command to be executed.
     */
    public CommandRequest(Command command) {
        // A null command is refused at once rather than failing later in the execution thread.
        if (command == null) {
            throw new NullPointerException("Command is null");
        }
        
        this.command = command;
    }


    /**
     * Accessor for Command.
     *
     * @return the command to execute.
     */
    public Command getCommand() {
        return command;
    }


    /**
     * Sets whether the command execution should combine stdout and stderr, like bash 2>&1.
     * Default false.
     *
     * @param combineStdOutAndErr Whether to combine.
     */
    public void setCombineStdOutAndErr(boolean combineStdOutAndErr) {
        this.combineStdOutAndErr = combineStdOutAndErr;
    }


    /**
     * Get whether command execution should combine stdout and stderr.
     *
     * @return Whether to combine stdout and stderr.
     */
    public boolean getCombineStdOutAndErr() {
        return combineStdOutAndErr;
    }


    /** @see java.lang.Object#toString().
     */
    public String toString() {
        return toString(0);
    }


    public String toString(int tabCount) {
        StringBuffer tab = new StringBuffer();
        for (int i = 0; i < tabCount; i++) {
            tab.append("\t");
        }

        String s = tab + getClass().getName() + " [";
        s += "\n" + tab + "  command            : " + String.valueOf(command);
        s += "\n" + tab + "  combineStdOutAndErr: " + String.valueOf(combineStdOutAndErr);
        s += "\n" + tab + "]";
        return s;
    }
    
    
    /** @see java.lang.Object#equals(java.lang.Object) */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!this.getClass().equals(o.getClass())) {
            return false;
        }
        // Equality depends only on the id, not on the command or the combine flag.
        return id == ((CommandRequest)o).id;
    }
    
    
    public int hashCode() {
        // This folds the 64-bit id into 32 bits, so ids that differ only by whole multiples of
        // 2^32 in the two halves can share a hash.
        return (int) (id ^ (id >>> 32));
    }
}
