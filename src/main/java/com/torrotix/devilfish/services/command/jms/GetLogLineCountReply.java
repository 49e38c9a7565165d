package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.server.jms.AbstractServiceReply;
import com.torrotix.devilfish.server.jms.Status;

/**
 * The number of lines representing the command log.
 */
public class GetLogLineCountReply
extends AbstractServiceReply {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * The line count from ILogFile.getLineCount for the selected log. The status is always OK.
     */
    private long count;

    /**
     * Create a log line count reply with the specified number of lines.
     */
    public GetLogLineCountReply(long count) {
        super(Status.OK);
        this.count = count;
    }

    /**
     * Get the log line count.
     *
     * @return the log line count
     */
    public long getCount() {
        return count;
    }
}
