package com.torrotix.command.redactsecure;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

/**
 * A redacting print stream wraps another print stream and replaces occurrences
 * of secure strings with a string of redacted characters.
 * 
 */
public class RedactingPrintStream
    extends PrintStream {
    
    private final Redactor redactor;
    private final Set<String> secureValues;
    private int maxSecureLength = 0;
    private byte[] prevBuffer = null;

    /**
     * Constructor.
     * 
     * @param core the core print stream to wrap.
     * @param secureValues the string values to redact.
     */
    public RedactingPrintStream(PrintStream core, Set<String> secureValues) {
        super(core);
        
        this.redactor = new Redactor();
        
        this.secureValues = new HashSet<String>();
        if (secureValues != null) {
            this.secureValues.addAll(secureValues);
        }
        this.secureValues.remove(null);
        
        for (String secure : this.secureValues) {
            maxSecureLength = Math.max(maxSecureLength, secure.length());
        }
    }
    
    /**
     * Prints the given string to the wrapped print stream, 
     * with secure values redacted. If no secure values are defined, then
     * the string is NOT inspected.
     * 
     * @param s the string to print.
     */
    @Override
    public void print(String s) {
        if (secureValues.isEmpty()) {
            super.print(s);
        }
        else {
            super.print(redactor.redact(getSecureValues(), s));
        }
    }
    
    /**
     * Prints the given string to the wrapped print stream,
     * with secure values redacted.  If no secure values are defined, then
     * the string is NOT inspected.
     * 
     * @param s the string to print.
     */
    @Override
    public void println(String s) {
        if (secureValues.isEmpty()) {
            super.println(s);
        }
        else {
            super.println(redactor.redact(getSecureValues(), s));
        }
    }
    
    protected Set<String> getSecureValues() {
        return secureValues;
    }
    
    private byte[] redact(byte[] nextBuffer) {
        String currentString = (prevBuffer != null) ? new String(prevBuffer) : "";
        String nextString = new String(nextBuffer);
        boolean isSingleLine = true;
        if (nextBuffer.length > 0) {
            isSingleLine = (nextBuffer[nextBuffer.length - 1]) == 0x0a 
                || (nextBuffer[nextBuffer.length - 1]) == 0x0d;
            
        }
        boolean endsWithSecure = false;
        
        for (String secure : secureValues) {
            if (nextString.endsWith(secure)) {
                endsWithSecure = true;
                break;
            }
        }
        
        if (endsWithSecure || isSingleLine) {
            currentString += nextString;
            nextString = "";
        }
        else {
            
            // determine if next fragment should be included in current string
            
            String testLine = currentString;
            boolean found = false;
            for (int i = 0; 
                    i < (maxSecureLength - 1) && i < nextString.length(); 
                    i++) {
                testLine = testLine + nextString.charAt(i);
                for (String secure : secureValues) {
                    if (testLine.endsWith(secure)) {
                        currentString = testLine;
                        if ((i + 1) < nextString.length()) {
                            nextString = nextString.substring(i + 1);
                        }
                        else {
                            nextString = "";
                        }
                        found = true;
                        
                        
                        break;
                    }
                }
                
                if (found) {
                    break;
                }
            }
            
            if (!found) {
                nextString = currentString + nextString;
                currentString = "";
            }
        }
        
        prevBuffer = nextString.getBytes();
        currentString = redactor.redact(secureValues, currentString);
        return currentString.getBytes();
    }
    
    /**
     * Writes the bytes to the core print stream, with secure values redacted.
     * 
     * @param buffer the bytes to write
     * @param offset the start offset in the data
     * @param length the number of bytes to write.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) {

        if (secureValues.isEmpty()) {
            super.write(buffer, offset, length);
        }
        else {
            byte[] segment = new byte[length];
            System.arraycopy(buffer, offset, segment, 0, length);
            segment = redact(segment);
            if (segment != null) {
                super.write(segment, 0, segment.length);
            }
        }
    }

    /**
     * Flushes and closes the core print stream.
     */
    @Override
    public void close() {
        if (prevBuffer != null) {
            byte[] pending = redactor.redact(secureValues, new String(prevBuffer)).getBytes();
            prevBuffer = null;
            super.write(pending, 0, pending.length);
        }
        super.close();
    }

    /**
     * Writes the held-back text, with secure values redacted, but for an end
     * that may begin a secure value, and flushes the core print stream.
     */
    @Override
    public void flush() {
        if (prevBuffer != null) {
            String pending = new String(prevBuffer);
            int held = 0;
            for (String secure : secureValues) {
                for (int i = 1; i < secure.length() && i <= pending.length(); i++) {
                    if (pending.endsWith(secure.substring(0, i))) {
                        held = Math.max(held, i);
                    }
                }
            }
            byte[] ready = redactor.redact(secureValues, pending.substring(0, pending.length() - held)).getBytes();
            prevBuffer = pending.substring(pending.length() - held).getBytes();
            super.write(ready, 0, ready.length);
        }
        super.flush();
    }
}
