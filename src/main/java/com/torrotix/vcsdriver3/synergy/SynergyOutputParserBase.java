package com.torrotix.vcsdriver3.synergy;

import com.torrotix.vcsdriver3.StreamHelper;

import java.io.BufferedReader;
import java.io.InputStream;

public abstract class SynergyOutputParserBase
{
    /** The stream through which we access the Synergy output */
    protected InputStream source;

    protected BufferedReader in = null;

    /**
     * The thread doing the parsing; set when parsing starts and used to detect that the parser is
     * already running.
     */
    private Thread parsingThread = null;

    /** If throwable occurs during parsing, remember it so we can throw later */
    protected Throwable parsingException = null;

    /**
     * Allows the parser's user to stop the proceedings by pulling the plug.
     */
    private volatile boolean done = false;

    /** The result that will be expected by the caller of this Parsing Thread */
    protected Object result;

    /**
     * 
     * Constructor
     * 
     * @param source InputStream with the output to parse.
     */
    public SynergyOutputParserBase(InputStream source)
    {
        super();
        this.source = source;
    }

    public Throwable getParsingException()
    {
        return parsingException;
    }

    public void setParsingException(Throwable parsingException)
    {
        this.parsingException = parsingException;
    }

    protected abstract void doParsing();

    /**
     * This method starts everything, so calling it more than once will produce weird results (which
     * is why we duly complain).
     * <p>
     * It is synchronized to make sure that we do not set things that already have been started or
     * are being started.
     */
    public synchronized void parse()
    {
        if (parsingThread != null)
        {
            throw new IllegalStateException("Parser already running");
        }

        parsingThread = Thread.currentThread();
        this.setDone(false);
        doParsing();
    }

    /**
     * This method starts things off in an asynchronous way, so we immediately exit, and the parsing
     * is being handled in another thread.
     * <p>
     * Calling this method more than once is trouble, and the parsingThread member variable will act
     * as a surrogate lock, preventing us from getting started again.
     * <p>
     * This method is synchronized to make sure we don't set things in place that are already there
     * or in the middle of being started up.
     */
    public synchronized void parseAsynchronously()
    {
        if (parsingThread != null)
        {
            throw new IllegalStateException("Parser already running");
        }

        Runnable asynchronousParser = new Runnable() {
            public void run()
            {
                doParsing();
            }
        };

        parsingThread = new Thread(asynchronousParser);
        this.setDone(false);
        parsingThread.start();
    }

    public Throwable getFormattingException()
    {
        return parsingException;
    }

    /**
     * Waits until we are done. The actual processing of the output happens outside this Thread, so
     * this just waits until the doParsing method does a notifyAll.
     * <p>
     * Obviously, an asynchronous caller of parseAsynchronously is well advised to actually call this
     * method after getting back from parseAsynchronously. This will ensure that all output has been
     * read before he continues.
     * <p>
     * This method is synchronized to make sure it can only be entered from only one thread.
     * 
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public synchronized void waitForCompletion()
        throws InterruptedException
    {
        if (parsingThread == null)
        {
            throw new IllegalStateException("Parser not running");
        }

        while (this.isNotDone())
        {
            wait();
        }
    }

    /**
     * Waits until we are done. The actual processing of the output happens outside this Thread, so
     * this just waits until the doParsing method does a notifyAll.
     * <p>
     * Obviously, an asynchronous caller of parseAsynchronously is well advised to actually call this
     * method after getting back from parseAsynchronously. This will ensure that all output has been
     * read before he continues.
     * <p>
     * This method is synchronized to make sure it can only be entered from only one thread.
     * 
     * @param millis the max time to wait in ms for each wait
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public synchronized void waitForCompletion(long millis)
        throws InterruptedException
    {
        if (parsingThread == null)
        {
            throw new IllegalStateException("Parser not running");
        }

        while (this.isNotDone())
        {
            wait(millis);
        }
    }

    /**
     * Waits until we are done. The actual processing of the output happens outside this Thread, so
     * this just waits until the doParsing method does a notifyAll.
     * <p>
     * Obviously, an asynchronous caller of parseAsynchronously is well advised to actually call this
     * method after getting back from parseAsynchronously. This will ensure that all output has been
     * read before he continues.
     * <p>
     * This method is synchronized to make sure it can only be entered from only one thread.
     * 
     * @param millis the number of milliseconds
     * @param nanos the number of nanoseconds
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public synchronized void waitForCompletion(long millis, int nanos)
        throws InterruptedException
    {
        if (parsingThread == null)
        {
            throw new IllegalStateException("Parser not running");
        }

        while (this.isNotDone())
        {
            wait(millis, nanos);
        }
    }

    /**
     * Method for internal use to see if we are done.
     * 
     * @return true if done, false otherwise
     */
    protected boolean isDone()
    {
        return done;
    }

    /**
     * Method for internal use to see if we are still running.
     * 
     * @return true if not done, false otherwise
     */
    protected boolean isNotDone()
    {
        return !isDone();
    }

    /**
     * Method for internal use to let everyone know that we are done.
     * 
     * @param done true if done, false if running.
     */
    protected void setDone(boolean done)
    {
        this.done = done;
    }

    /**
     * This method allows users of this class to signal that we should stop parsing and return.
     */
    public void abort()
    {
        this.setDone(true);
        synchronized (this)
        {
            notifyAll();
        }
    }

    public Object getResult()
    {
        return result;
    }

    public void setResult(Object result)
    {
        this.result = result;
    }

    /**
     * Returns a BufferedReader for the given stream.
     * 
     * @param in the stream to read from
     * @return the buffered reader
     */
    public BufferedReader getReaderForStream(InputStream in)
    {
        return getStreamHelper().getBufferedReaderForStream(in);
    }

    /**
     * Creates a new StreamHelper for I/O assistance.
     * 
     * @return a new StreamHelper
     */
    public StreamHelper getStreamHelper()
    {
        return new StreamHelper();
    }

}
