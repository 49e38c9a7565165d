/*
 * Parses the plain-text defect report for a TfsDefectReportCommand, echoing each line it reads to
 * the command's standard out and adding each completed Bug to the command. Parsing runs once,
 * either on the caller's thread through format or on a new thread through formatAsynchronously.
 * The volatile done flag ends the read loop early when abort sets it, and it releases waiters when
 * doFormat finishes. A failure is kept for getFormattingException instead of being thrown.
 */
package com.torrotix.bugdriver3.tfs;

import com.torrotix.bugdriver3.Bug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class TfsDefectDetailsFormatter {
    private static final String ID = "ID:";
    private static final String TYPE = "Type:";
    private static final String TITLE = "Title:";
    private static final String STATE = "State:";
    private static final String DESCRIPTION = "Description:";
    private static final String END_BUG = "=============";

    private OutputStream rawLogSink;
    private InputStream source;
    private TfsDefectReportCommand command;

    private Thread formattingThread = null;
    private Throwable formattingException = null;

    /**
     * Volatile so the read loop on the formatting thread sees the value abort sets, because abort
     * sets it without holding the monitor.
     */
    private volatile boolean done = false;

    public TfsDefectDetailsFormatter(InputStream source, TfsDefectReportCommand command) {
        this.source = source;
        this.command = command;
    }

    /**
     * Reads the defect report line by line, echoing it to the command's standard out.
     * A bug starts at an "ID:" line; all lines after "Description:" are collected as
     * the description until the END_BUG separator line, which completes the bug.
     */
    protected synchronized void doFormat() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(source));
            String line;
            // Stays null until the first ID line, so a Type, Title, State or separator line before
            // it makes the setter call throw; that exception is caught and stored below.
            Bug bug = null;
            boolean addingDescription = false;
            StringBuffer descrBuilder = new StringBuffer();
            // The done flag is checked before each line, so abort stops the parse at the next line
            // and any bug not yet completed is never added.
            for (line = reader.readLine(); line != null && isNotDone(); line = reader.readLine()) {
                command.getStandardOut().println(line);
                if (line.startsWith(ID)) {
                    bug = new Bug();
                    bug.setId(getLineValue(line, ID));
                }
                else if (line.startsWith(TYPE)) {
                    bug.setType(getLineValue(line, TYPE));
                }
                else if (line.startsWith(TITLE)) {
                    bug.setName(getLineValue(line, TITLE));
                }
                else if (line.startsWith(STATE)) {
                    bug.setStatus(getLineValue(line, STATE));
                }
                else if (line.startsWith(DESCRIPTION)) {
                    addingDescription = true;
                    // Text on the Description line itself is kept: "Description:  Crash on save"
                    // starts the buffer with "Crash on save", while a bare "Description:" adds
                    // nothing.
                    if (line.length() > DESCRIPTION.length()) {
                        descrBuilder.append(line.substring(DESCRIPTION.length()).trim());
                    }
                }
                else if (line.equals(END_BUG)) {
                    bug.setDescription(descrBuilder.toString());
                    descrBuilder.delete(0, descrBuilder.length());
                    command.addBug(bug);
                }
                else if (addingDescription) {
                    // Continuation lines are trimmed and joined with newlines, so "  step one "
                    // after the example above gives "Crash on save\nstep one"; after a bare
                    // Description line the result starts with a newline.
                    descrBuilder.append("\n" + line.trim());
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
    
    /**
     * Returns the trimmed text after the key, or null when nothing follows it: "ID: 1234" gives
     * "1234", "ID:" gives null, and "ID:   " gives an empty string.
     */
    private String getLineValue(String line, String key) {
        String result = null;
        String valueStr = line.substring(key.length());
        if (valueStr != null && valueStr.length() > 0) {
            result = valueStr.trim();
        }
        return result;
    }

    public OutputStream getRawLogSink() {
        return rawLogSink;
    }

    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }

    public synchronized void format() {
        if (formattingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }

        // Recording the thread makes any later format or formatAsynchronously call throw, since
        // the field is never cleared.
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
        // Because doFormat is synchronized, the new thread holds this object's monitor for the
        // whole parse, so the synchronized methods here mostly block on the lock.
        formattingThread = new Thread(asynchronousFormatter);
        setDone(false);
        formattingThread.start();
    }

    /**
     * You can run with format() or formatAsynchronously() and a
     * formatting exception will be stored and available here.
     */
    public Throwable getFormattingException() {
        return formattingException;
    }

    public synchronized void waitForCompletion()
        throws InterruptedException
    {
        if (formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }

        while (isNotDone()) {
            wait();
        }
    }

    public synchronized void waitForCompletion(long millis)
        throws InterruptedException
    {
        if (formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }

        // The timeout bounds each single wait, not the whole call: the loop waits again until done
        // is set.
        while (isNotDone()) {
            wait(millis);
        }
    }

    public synchronized void waitForCompletion(long millis, int nanos)
        throws InterruptedException
    {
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
     * The flag is set before the lock is taken so the read loop sees it even while doFormat holds
     * the monitor; the notify then wakes threads in waitForCompletion.
     */
    public void abort() {
        setDone(true);
        synchronized (this) {
            notifyAll();
        }
    }
}
