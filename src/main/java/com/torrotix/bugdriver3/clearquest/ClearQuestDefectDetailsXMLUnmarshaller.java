/*
 * Parses defect-details XML from the input stream into Bug objects and adds each one to the
 * command, either on the caller's thread or on a new thread. Both entry points refuse to start
 * once a formatting thread has been recorded; otherwise they clear the done flag and run the same
 * parse. The parse stores any Throwable instead of throwing it, and when it ends it always sets
 * done and wakes any waiters. A caller of the asynchronous form blocks in waitForCompletion until
 * done is set, then checks getFormattingException to learn whether the parse failed.
 */
package com.torrotix.bugdriver3.clearquest;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.commons.xml.DOMUtils;

import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClearQuestDefectDetailsXMLUnmarshaller {
    // XML tags
    private static final String DEFECT_ELEMENT = "defect"; //$NON-NLS-1$
    private static final String ID_ELEMENT = "id"; //$NON-NLS-1$
    private static final String NAME_ELEMENT = "name"; //$NON-NLS-1$
    private static final String TYPE_ELEMENT = "type"; //$NON-NLS-1$
    private static final String STATUS_ELEMENT = "status"; //$NON-NLS-1$
    private static final String DESCRIPTION_ELEMENT = "description"; //$NON-NLS-1$
    
    private OutputStream rawLogSink;

    private InputStream source;
    private ClearQuestDefectDetailsCommand command;

    // Asynchronous formatting fields
    private Thread formattingThread = null;
    private Throwable formattingException = null;
    /**
     * Volatile so that a write from the parsing thread is seen by the waiting thread.
     */
    private volatile boolean done = false;

    public ClearQuestDefectDetailsXMLUnmarshaller(InputStream source, ClearQuestDefectDetailsCommand command) {
        this.source = source;
        this.command = command;
    }
        
    /**
     * Synchronized so that the notifyAll in the finally block holds the monitor. When run
     * asynchronously, the new thread gets the lock only after unmarshallAsynchronously returns, or
     * after a waiter releases it inside wait.
     */
    protected synchronized void doUnmarshall() {
        try {
            Document document = DOMUtils.loadDocument(source);
            // getElementsByTagName searches the whole document at any depth, so a defect element
            // anywhere in the tree is picked up, in document order.
            NodeList defectNodes = document.getElementsByTagName(DEFECT_ELEMENT);
            
            for (int i = 0; i < defectNodes.getLength(); i++) {
                if (defectNodes.item(i) instanceof Element) {
                    Element defectElement = (Element) defectNodes.item(i);        
                    Bug bug = new Bug();
                            
                    NodeList childNodes = defectElement.getChildNodes();
                    
                    // Only direct child elements are read, and text nodes and unknown tags are
                    // skipped. If a tag repeats, the last one wins, because each match overwrites
                    // the field.
                    for (int j = 0; j < childNodes.getLength(); j++) {
                        Node defectChildNode = childNodes.item(j);
                        if (defectChildNode instanceof Element) {
                            Element element = (Element) defectChildNode;	                           
                                                       
                            if (element.getTagName() != null && element.getTagName().equals(ID_ELEMENT)) {
                                String id = DOMUtils.getChildText(element); 
                                bug.setId(id);
                            }
                            else if (element.getTagName() != null && element.getTagName().equals(NAME_ELEMENT)) {
                                String name = DOMUtils.getChildText(element); 
                                bug.setName(name);
                            } 
                            else if (element.getTagName() != null && element.getTagName().equals(STATUS_ELEMENT)) {
                                String status = DOMUtils.getChildText(element); 
                                bug.setStatus(status);
                            } 
                            else if (element.getTagName() != null && element.getTagName().equals(TYPE_ELEMENT)) {
                                String type = DOMUtils.getChildText(element); 
                                bug.setType(type);
                            } 
                            else if (element.getTagName() != null && element.getTagName().equals(DESCRIPTION_ELEMENT)) {
                                String description = DOMUtils.getChildText(element); 
                                bug.setDescription(description);
                            } 
                        }
                    }
                    // Added even when no known child was found, so an empty defect element still
                    // yields a Bug with no fields set.
                    command.addDefect(bug);
                }                            
            }
        } 
        catch (Throwable t) {
            // Because Throwable is caught here, a parse failure never reaches the caller. Callers
            // must check getFormattingException, which stays null on success.
            formattingException = t;
        }
        finally {
            // Runs on both success and failure, so waiters are always released.
            setDone(true);
            notifyAll();
        }
    }
    
    public OutputStream getRawLogSink() {
        return rawLogSink;
    }

    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }

    // ----------
    // Synchronous formatting interface
    // ----------
    /**
     * Synchronous in-place formatting. Blocks until execution has completed.
     */
    public synchronized void unmarshall() {
        if (formattingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }
        
        // Records the current thread so that a later unmarshall or unmarshallAsynchronously call
        // on this object throws, while waitForCompletion is allowed.
        formattingThread = Thread.currentThread();
        setDone(false);
        doUnmarshall();
    }
    
    // ----------
    // Asynchronous formatting interface
    // ----------
    /**
     * Asynchronous formatting. Returns immediately and executes the formatter on another thread.
     * waitForCompletion() can be used to block until execution has complete.
     */
    public synchronized void unmarshallAsynchronously() {
        if (formattingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }
        
        Runnable asynchronousFormatter = new Runnable() {
            public void run() {
                doUnmarshall();
            }
        };
        
        formattingThread = new Thread(asynchronousFormatter);
        // Done is cleared before the thread starts, so a waitForCompletion call made right after
        // this returns does not see a stale true.
        setDone(false);
        formattingThread.start();
    }
    
    public Throwable getFormattingException() {
        return formattingException;
    }
    
    public synchronized void waitForCompletion() throws InterruptedException {
        if (formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }
        
        while (isNotDone()) {
            wait();
        }
    }
    
    public synchronized void waitForCompletion(long millis) throws InterruptedException {
        if (formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }
        
        while (isNotDone()) {
            // The timeout bounds each single wait, not the whole call. The loop exits only when
            // done is set or the thread is interrupted.
            wait(millis);
        }
    }
    
    public synchronized void waitForCompletion(long millis, int nanos) throws InterruptedException {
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
     * Sets done and wakes waiters so that waitForCompletion returns, but it does not interrupt a
     * parse that is already running.
     */
    public synchronized void abort() {
        setDone(true);
        notifyAll();
    }
}
