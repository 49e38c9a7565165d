package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.vcsdriver3.StreamHelper;

import java.io.BufferedReader;
import java.io.InputStream;

import org.apache.log4j.Logger;

public final class ClearCaseSetConfigSpecOutputParser {
    
    private static final Logger log = 
        Logger.getLogger(ClearCaseSetConfigSpecOutputParser.class.getName());
    
    static final String PROMPT_STR = "eliminated";

    static final String ERROR = "Error";
    
    private InputStream source;
    private BufferedReader in;
    
    private ClearCaseSetConfigSpecCommand command;
    
    private Thread parsingThread = null;
    private Throwable parsingException = null;
    
    // true if the parsing thread should end as soon as possible
    private volatile boolean done = true;

    // true once the prompt text has been seen in the output
    private boolean foundPrompt = false;
    
    // true if we see an error in the output
    private boolean foundError = false;
    
    public ClearCaseSetConfigSpecOutputParser(
        InputStream source, 
        ClearCaseSetConfigSpecCommand command ) {
        
        this.source = source;
        this.command = command;
    }
    
    /**
     * Reads the output stream, echoing each line to the command's standard error
     * until the prompt text is found, the stream ends or parsing is aborted.
     */
    protected void doParsing() {
        try {
            // read and echo the output
            in = getReaderForStream(source);

            String line = null;
            while (isNotDone() && ! isFoundPrompt() && (line = in.readLine()) != null) {
            	command.getStandardErr().println(line);
            	if (line.indexOf(PROMPT_STR) > 0) {
            		setFoundPrompt(true);
            	}
            }
        } catch (Throwable t) {
            parsingException = t;
        } finally {
            // make sure threads waiting on that this thread end are woken
            synchronized (this) {
                setDone(true);
                notifyAll();
            }
        }
    }

    /**
     * Starts parsing the output stream. If this method is called, the current
     * thread will be used to execute this parsing; if a lot of data will be
     * processed, consider calling parseAsynchronously so that a new thread
     * will be created to do the parsing.
     * 
     * @throws IllegalStateException if this method or parseAsynchronously has already been called
     */
    public void parse() {
        synchronized (this) {
            if (parsingThread != null) {
                throw new IllegalStateException("Parser already running");
            }

            parsingThread = Thread.currentThread();
            setDone(false);
        }
        
        doParsing();
    }

    /**
     * Starts parsing the output stream in a new thread.
     * 
     * @throws IllegalStateException if this method or parse has already been called
     */
    public synchronized void parseAsynchronously() {
        if (parsingThread != null) {
            throw new IllegalStateException("Parser already running");
        }

        Runnable asynchronousFormatter = new Runnable() {
            public void run() {
                doParsing();
            }
        };

        parsingThread = new Thread(asynchronousFormatter);
        setDone(false);
        
        parsingThread.start();
    }

    /**
     * Retrieves any exception that caused parsing to be aborted.
     * 
     * @return The exception that caused parsing to abort, or null if no exception was thrown
     *     or parsing has not commenced
     */
    public Throwable getParsingException() {
        return parsingException;
    }

    /**
     * Waits for parsing to be completed, that is until the prompt text is found,
     * the end of the output stream is reached or parsing is aborted.
     * 
     * @throws IllegalStateException if parse or parseAsynchronously has not yet
     *     been called
     * @throws InterruptedException if the thread waiting for completion is
     *     interrupted before parsing is complete
     */
    public synchronized void waitForCompletion() throws InterruptedException {
        if (parsingThread == null) {
            throw new IllegalStateException("Parser not running");
        }

        while (isNotDone()) {
            wait();
        }
    }

    /**
     * Waits for parsing to be completed, rechecking at least every given
     * interval. See {@link #waitForCompletion() waitForCompletion(void)}
     * 
     * @param millis the longest time to wait between checks, in milliseconds
     */
    public synchronized void waitForCompletion(
        long millis) throws InterruptedException {
        
        if (parsingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }

        while (isNotDone()) {
            wait(millis);
        }
    }

    /**
     * Waits for parsing to be completed, rechecking at least every given
     * interval. See {@link #waitForCompletion() waitForCompletion(void)}
     * 
     * @param millis the longest time to wait between checks, in milliseconds
     * @param nanos additional precision for millis, in the range 0-999999
     */
    public synchronized void waitForCompletion(
        long millis, 
        int nanos) throws InterruptedException {
        
        if (parsingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }

        while (isNotDone()) {
            wait(millis, nanos);
        }
    }

    /**
     * Check if this parser is finished
     */
    private boolean isDone() {
        return done;
    }
    
    /**
     * Check if this parser is not yet done
     */
    private boolean isNotDone() {
        return ! isDone();
    }

    /**
     * Specify if this parser is finished
     */
    private void setDone(
        boolean done) {

        this.done = done;
    }

    /**
     * Marks parsing as finished and wakes any threads waiting for completion.
     */
    public synchronized void abort() {
        setDone(true);
        notifyAll();
    }

    /**
     * @return the foundPrompt
     */
    public boolean isFoundPrompt() {
        return foundPrompt;
    }

    /**
     * @param foundPrompt the foundPrompt to set
     */
    public void setFoundPrompt(
        boolean foundPrompt) {
        
        this.foundPrompt = foundPrompt;
    }

    /**
     * @return the foundError
     */
    public boolean isFoundError() {
        return foundError;
    }

    /**
     * @param foundError the foundError to set
     */
    public void setFoundError(
        boolean foundError) {
        
        this.foundError = foundError;
    }
    

    /**
     * Accessor for the reader to use
     */
    public BufferedReader getReaderForStream(
        InputStream in) {
        
        return getStreamHelper().getBufferedReaderForStream(in);
    }
    
    /**
     * Creates the stream helper used to read the output
     */
    public StreamHelper getStreamHelper() {
        return new StreamHelper();
    }
}
