/*
 * Reads command output and keeps its one non-blank line, trimmed, as the result. A second
 * non-blank line raises a CommandException, which is caught and stored in parsingException like
 * any other failure. When reading ends, the done flag is set and threads waiting on this parser
 * are woken.
 */
package com.torrotix.vcsdriver3.synergy;

import com.torrotix.command.CommandException;

import java.io.IOException;
import java.io.InputStream;

public class SynergyQueryProjectSpecParser extends SynergyOutputParserBase {
    /**
     * CTOR
     */
    public SynergyQueryProjectSpecParser(InputStream source) {
        super(source);
    }
    
    @Override
    protected synchronized void doParsing() {
        try {
            in = getReaderForStream(source);
            
            String line = null;
            while ((line = in.readLine()) != null) {
                if ((line != null) && (line.trim().length() > 0)) {
                    // Blank lines are skipped, so a single spec surrounded by empty lines still
                    // counts as one match.
                    if (result == null) {
                        this.result = line.trim();
                    }
                    else {
                        throw new CommandException(
                            "Found multiple matches for given " +
                            "project name");
                    }
                }
            }
        }
        catch (Throwable t) {
            parsingException = t;
        }
        finally {
            setDone(true);
            notifyAll();
            try { 
                in.close(); 
            }
            catch (IOException e) {
                // do nothing
            }
        }
    }
}
