package com.torrotix.devilfish.services.command.jms;

import com.torrotix.devilfish.server.jms.AbstractServiceReply;
import com.torrotix.devilfish.server.jms.Status;

/**
 * A chunk of the specified command log.
 */
public class GetLogChunkReply
extends AbstractServiceReply {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * The text returned by ILogFile.getLines for the requested range. The status is always OK.
     */
    private String chunk;

    /**
     * Create a reply with the specified chunk.
     */
    public GetLogChunkReply(String chunk) {
        super(Status.OK);
        this.chunk = chunk;
    }

    /**
     * Get the chunk.
     *
     * @return The chunk
     */
    public String getChunk() {
        return chunk;
    }
}
