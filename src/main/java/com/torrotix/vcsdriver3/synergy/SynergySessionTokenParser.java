/*
 * Reads the output and keeps its last non-blank line, trimmed, as the result. Errors are stored in
 * parsingException, and waiting threads are woken when reading ends.
 */
package com.torrotix.vcsdriver3.synergy;

import java.io.IOException;
import java.io.InputStream;

public class SynergySessionTokenParser extends SynergyOutputParserBase {
    /**
     * CTOR
     */
    public SynergySessionTokenParser(InputStream source) {
        super(source);
    }

    @Override
    protected synchronized void doParsing() {
        try {
            in = getReaderForStream(source);

            String line = null;
            // The whole stream is read without checking the done flag, and each non-blank line
            // replaces the previous result.
            while ((line = in.readLine()) != null) {
                if ((line != null) && (line.trim().length() > 0)) {
                    this.result = line.trim();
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
