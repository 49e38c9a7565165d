/*
 * Reads transaction XML from an input stream and records each transaction element's user, with its
 * time converted to a Date, into the ChangeLogSummary given at construction, which summary()
 * returns. format runs on the caller's thread and formatAsynchronously runs on a new one.
 * waitForCompletion blocks until doFormat or abort sets done and calls notifyAll. Errors are
 * stored for getFormattingException rather than thrown.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import com.torrotix.commons.xml.DOMUtils;
import com.torrotix.vcsdriver3.ChangeLogSummary;

import java.io.InputStream;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccurevUsersSummaryFormatter {
    private static final String TRANSACTION_ELEMENT = "transaction";
    private static final String USER_ATTR = "user";
    private static final String TIME_ATTR = "time";
    
    private InputStream source;
    private ChangeLogSummary summary;
    
    /**
     * Set on start and never cleared, so an instance runs only once; a second start throws
     * IllegalStateException, and so does a wait before any start.
     */
    private Thread formattingThread = null;
    private Throwable formattingException = null;
    private volatile boolean done = true;
    
    public AccurevUsersSummaryFormatter(InputStream source, ChangeLogSummary summary) {
        this.source = source;
        this.summary = summary;
    }
    
    public ChangeLogSummary summary() {
        return summary;
    }
    
    protected synchronized void doFormat() {
        try {
            // A load failure is stored in formattingException and leaves the summary untouched,
            // and the finally block still marks the run done.
            Document document = DOMUtils.loadDocument(source);
            NodeList transactionNodes = document.getElementsByTagName(TRANSACTION_ELEMENT);
            
            for (int i = 0; i < transactionNodes.getLength(); i++) {
                if (transactionNodes.item(i) instanceof Element) {
                    Element transactionElement = (Element) transactionNodes.item(i);
                    
                    String changeSetTime = transactionElement.getAttribute(TIME_ATTR);
                    String changeSetUser = transactionElement.getAttribute(USER_ATTR);
                    // A time that is not a whole decimal number makes the Long constructor throw
                    // NumberFormatException, which ends the loop with the earlier transactions
                    // already added. A valid 90 becomes a Date 90000 ms after the epoch.
                    long time = new Long(changeSetTime).longValue();
                    // transaction time is given in seconds
                    Date changeSetDate = new Date(time * 1000);
                    // Called once per transaction element, so a user with several transactions is
                    // passed once for each of them, with that transaction's date.
                    summary.addUser(changeSetUser, changeSetDate);
                }
            }
        }
        catch (Throwable t) {
            formattingException = t;
        }
        finally {
            setDone(true);
            notifyAll();
        }
    }
    
    public synchronized void format() {
        if (formattingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }
        
        formattingThread = Thread.currentThread();
        setDone(false);
        doFormat();
    }
    
    public synchronized void formatAsynchronously() {
        if (formattingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }
        
        Runnable asynchronousFormatter = new Runnable() {
            public void run() {
                doFormat();
            }
        };
        
        formattingThread = new Thread(asynchronousFormatter);
        // doFormat is synchronized, so the new thread begins parsing only after this method
        // releases the monitor, or after a waiter enters wait.
        setDone(false);
        formattingThread.start();
    }
    
    public Throwable getFormattingException() {
        return formattingException;
    }

    public synchronized void waitForCompletion() 
            throws InterruptedException {
        if (formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }
        
        while (isNotDone()) {
            wait();
        }
    }
    
    public synchronized void waitForCompletion(long millis) 
            throws InterruptedException {
        if (formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }

        while (isNotDone()) {
            // After each timeout the loop re-checks the flag and waits again, so this returns only
            // once done is set or the thread is interrupted.
            wait(millis);
        }
    }
    
    public synchronized void waitForCompletion(long millis, int nanos) 
            throws InterruptedException {
        if (formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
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
    
    private void setDone(boolean done) {
        this.done = done;
    }
    
    /**
     * Only sets the flag and wakes waiters; a running doFormat keeps adding to the summary until
     * it ends.
     */
    public synchronized void abort() {
        setDone(true);
        notifyAll();
    }

}
