package com.torrotix.bugdriver3.tracker;

import java.io.InputStream;

public abstract class TrackerOutputXMLUnmarshallerBase {
    protected InputStream source;
    
    private Thread unmarshallingThread = null;
    protected Throwable unmarshallingException = null;
    
    /**
     * setDone is not synchronized, so volatile makes its writes visible to threads checking the
     * flag under the lock.
     */
    private volatile boolean done = false;
    
    protected Object result;
    
    
    
    public TrackerOutputXMLUnmarshallerBase(InputStream source) {
        super();
        this.source = source;
    }
    
    
    public Throwable getUnmarshallingException() {
        return unmarshallingException;
    }
    
    
    public void setUnmarshallingException(Throwable parsingException) {
        this.unmarshallingException = parsingException;
    }
    
    /**
     * Subclass-specific operation for doing the unmarshalling.
     */
    protected abstract void doUnmarshalling();
    
    
    /**
     * Unmarshals the response on the calling thread.
     */
    public synchronized void unmarshall()
    {
        if (unmarshallingThread != null) {
            throw new IllegalStateException("Parser already running");
        }
        // Recording the thread makes any later unmarshall or unmarshallAsynchronously call on this
        // instance throw, and lets waitForCompletion proceed.
        unmarshallingThread = Thread.currentThread();
        setDone(false);
        doUnmarshalling();
    }
    
    /**
     * Runs the unmarshaller asynchronously on a separate thread.
     */
    public synchronized void unmarshallAsynchronously() {
        if (unmarshallingThread != null) {
            throw new IllegalStateException("Parser already running");
        }
        
        Runnable asynchronousUnmarshaller = new Runnable() {
            public void run() {
                doUnmarshalling();
            }
        };
        
        unmarshallingThread = new Thread(asynchronousUnmarshaller);
        // Cleared before start so the worker cannot set done first and have it overwritten here.
        setDone(false);
        unmarshallingThread.start();
    }
    
    /**
     * Waits for the unmarshalling operation to complete.  This simply waits until the flag gets set.  The thread
     * that is executing this method MUST have another thread execute the doUnmarshalling method!
     * @throws InterruptedException if the thread gets interrupted while waiting, i.e. by Thread.interrupt().
     */
    public synchronized void waitForCompletion() throws InterruptedException {
        if (unmarshallingThread == null) {
            throw new IllegalStateException("Parser not running");
        }
        // Re-checks the flag after every wake-up, since wait can return spuriously or after an
        // unrelated notify.
        while (isNotDone()) {
            wait();
        }
    }
    
    public synchronized void waitForCompletion(long millis) throws InterruptedException {
        if (unmarshallingThread == null) {
            throw new IllegalStateException("Parser not running");
        }
        while (isNotDone()) {
            // The timeout bounds each single wait, not the total; the method still returns only
            // once done is set.
            wait(millis);
        }
    }
    
    public synchronized void waitForCompletion(long millis, int nanos) throws InterruptedException {
        if (unmarshallingThread == null) {
            throw new IllegalStateException("Parser not running");
        }
        while (isNotDone()) {
            wait(millis, nanos);
        }
    }
    
    private boolean isDone() {
        return done;
    }
    
    private boolean isNotDone() {
        return !isDone();
    }
    
    protected void setDone(boolean done) {
        this.done = done;
    }
    
    /**
     * Abort any unmarshalling operation in progress.
     */
    public synchronized void abort() {
        // Works even when nothing is running; notifyAll wakes every thread blocked in
        // waitForCompletion.
        setDone(true);
        notifyAll();
    }
    
    
    public Object getResult() {
        return result;
    }
    
    public void setResult(Object result) {
        this.result = result;
    }
}
