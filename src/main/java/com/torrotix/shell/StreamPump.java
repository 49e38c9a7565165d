package com.torrotix.shell;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a source stream to a sink on its own thread. Subclasses may read the
 * source some other way by overriding {@link #doPump()}.
 */
public class StreamPump implements Runnable {

    private final InputStream source;

    private final OutputStream sink;

    private volatile boolean done = false;

    private Exception pumpingException;

    private Thread thread;

    public StreamPump(InputStream source, OutputStream sink) {
        this.source = source;
        this.sink = sink;
    }

    public InputStream getSource() {
        return source;
    }

    public OutputStream getSink() {
        return sink;
    }

    public boolean isNotDone() {
        return !done;
    }

    public Exception getPumpingException() {
        return pumpingException;
    }

    protected void setPumpingException(Exception pumpingException) {
        this.pumpingException = pumpingException;
    }

    /**
     * Starts pumping on a new daemon thread.
     */
    public void start() {
        thread = new Thread(this, "StreamPump");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Waits until the whole source has been pumped.
     */
    public void waitForCompletion()
    throws InterruptedException {
        if (thread != null) {
            thread.join();
        }
    }

    public void run() {
        try {
            doPump();
        }
        finally {
            done = true;
        }
    }

    /**
     * Copies the source to the sink until the source ends.
     */
    protected void doPump() {
        byte[] buf = new byte[4096];
        try {
            int read;
            while ((read = source.read(buf)) != -1) {
                if (sink != null && pumpingException == null) {
                    try {
                        sink.write(buf, 0, read);
                        sink.flush();
                    }
                    catch (IOException e) {
                        setPumpingException(e);
                    }
                }
            }
        }
        catch (IOException e) {
            setPumpingException(e);
        }
    }
}
