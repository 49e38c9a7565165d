/*
 * Echoes every line of the working project query output to the command's standard out, blank lines
 * included. It keeps the last non-blank line, untrimmed, as the result. Errors go to
 * parsingException, and when reading ends the done flag is set and waiting threads are woken.
 */
package com.torrotix.vcsdriver3.synergy;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class SynergyQueryWorkingProjectSpecOutputParser extends SynergyOutputParserBase {
    /** Log4j Logger */
    private static final Logger log = Logger
            .getLogger(SynergyQueryWorkingProjectSpecOutputParser.class.getName());

    /** SynergyCommand */
    private SynergyCommand command;

    /**
     * CTOR
     */
    public SynergyQueryWorkingProjectSpecOutputParser(InputStream source,
            SynergyCommand command) {
        super(source);
        this.command = command;
    }

    @Override
    protected synchronized void doParsing() {
        log.debug("Parsing the output of the working project query");
        try {
            in = getReaderForStream(source);

            String line = null;
            // Reading stops early if the done flag is set elsewhere, and each later non-blank line
            // overwrites the earlier result.
            while (((line = in.readLine()) != null) && isNotDone()) {
                command.getStandardOut().println(line);

                if ((line != null) && (line.trim().length() > 0)) {
                    this.result = line;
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
