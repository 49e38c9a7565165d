package com.torrotix.vcsdriver3.synergy;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeSet;

import java.util.Date;
import java.util.List;

public final class SynergyUsersSummaryFormatter {
    /** list of synergy changesets */
    private List changeSets = null;

    /** Synergy users */
    private ChangeLogSummary summary = null;

    /** Formatting Thread */
    private Thread formattingThread = null;

    /** Formatting Exception */
    private Throwable formattingException = null;
    
    /** Done / not done flag */
    private volatile boolean done = true;
    
    
    /**
     * CTOR
     */
    public SynergyUsersSummaryFormatter(List changeSets, ChangeLogSummary summary) {
        this.changeSets = changeSets;
        this.summary = summary;
    }

    /**
     * Actually does the formatting work
     */
    protected void doFormat() {
        try {
            for (int i = 0 ; (i < changeSets.size()) && isNotDone() ; i++) {
                ChangeSet changeSet = (ChangeSet)changeSets.get(i);
                
                if (changeSet != null) {
                    String changeSetUser = changeSet.getUser();
                    Date changeSetDate = changeSet.getDate();
                    
                    summary.addUser(changeSetUser, changeSetDate);
                }
            }
        }
        catch (Throwable t) {
            formattingException = t;
        }
        finally {
            synchronized (this) {
                setDone(true);
                notifyAll();
            }
        }
    }

    /**
     * @return the result
     */
    public ChangeLogSummary summary() {
        return summary;
    }

    /**
     * Format the change sets synchronously.
     */
    public synchronized void format() {
        if (formattingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }

        formattingThread = Thread.currentThread();
        setDone(false);
        doFormat();
    }
    
    
    /**
     * Format the change sets asynchronously.
     */
    public synchronized void formatAsynchronously() {
        if (formattingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }
        
        final Runnable asynchronousFormatter = new Runnable() {
            public void run() {
                doFormat();
            }
        };
        
        formattingThread = new Thread(asynchronousFormatter);
        setDone(false);
        formattingThread.start();
    }

    /**
     * Gets the throwable that caused formatting to fail.
     * 
     * @return Throwable that caused formatting to fail, <i>null</i> if
     * formatting was successfully completed or if formatting is still
     * in progress.
     */
    public Throwable getFormattingException() {
        return formattingException;
    }
    

    /**
     * Cause calling thread to wait until the formatting is complete.
     * 
     * @exception InterruptedException if another thread has interrupted
     * the current thread
     */
    public synchronized void waitForCompletion() 
    throws InterruptedException {
        if (formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }
        while (isNotDone()) {
            wait();
        }
    }
    

    /**
     * Cause the calling thread to wait, at most millis milliseconds per
     * wait, until the formatting has completed.
     * 
     * @param millis maximum number of milliseconds to wait, a timeout
     * of 0 is interpreted as never timing out
     * @exception InterruptedException if another thread has interrupted
     * the current thread
     */
    public synchronized void waitForCompletion(long millis) 
    throws InterruptedException {
        if (formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }
        while (isNotDone()) {
            wait(millis);
        }
    }
    

    /**
     * Cause the calling thread to wait, at most millis milliseconds
     * plus nanos nanoseconds per wait, until the formatting has completed.
     * 
     * @param millis maximum number of milliseconds to wait, a timeout
     * of 0 is interpreted as never timing out
     * @param nanos additional time, in nanoseconds range 0-999999
     * @exception InterruptedException if another thread has interrupted
     * the current thread
     */
    public synchronized void waitForCompletion(long millis, int nanos) 
    throws InterruptedException {
        if (formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }
        while (isNotDone()) {
            wait(millis, nanos);
        }
    }
    
    
    //
    // Internal utilities
    //

    /**
     * @return true if done, false if not done
     */
    private boolean isDone() {
        return this.done;
    }
    
    
    /**
     * @return true if not done, false if done
     */
    private boolean isNotDone() {
        return !isDone();
    }
    
    
    /**
     * @param done value to be assigned
     */
    private void setDone(boolean done) {
        this.done = done;
    }
    
    
    /**
     * Stops the formatting process
     */
    public synchronized void abort() {
        setDone(true);
        notifyAll();
    }
}
