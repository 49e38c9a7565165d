/*
 * Parses workspace-listing XML into an AccurevWorkspaceHolder attached to an
 * AccurevShowWorkspacesCommand. Each matching element becomes an AccurevWorkspace built from its
 * name, user and hidden flag, and the count is printed to the command's standard output. format
 * parses on the caller's thread and formatAsynchronously parses on a new one. waitForCompletion
 * blocks until doFormat or abort sets done and calls notifyAll. Errors are stored for
 * getFormattingException rather than thrown.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import com.torrotix.commons.xml.DOMUtils;

import java.io.InputStream;
import java.io.PrintStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccurevShowWorkspacesXmlFormatter {
    /**
     * DOM tag and attribute lookups are case-sensitive, so these constants must match the XML
     * exactly, including the capital E in Element and the capital N in Name.
     */
    private static final String ELEMENT = "Element";
    private static final String NAME_ATTR = "Name";
    private static final String HIDDEN_ATTR = "hidden";
    private static final String USER_NAME_ATTR = "user_name";
    
    private InputStream source;
    private AccurevShowWorkspacesCommand command;
    
    /**
     * Set on start and never cleared, so an instance runs only once; a second start throws
     * IllegalStateException, and so does a wait before any start.
     */
    private Thread formattingThread = null;
    private Throwable formattingException = null;
    private volatile boolean done = false;
    
    PrintStream commandOut = null;
    
    public AccurevShowWorkspacesXmlFormatter(InputStream source, AccurevShowWorkspacesCommand command) {
        this.source = source;
        this.command = command;
        this.commandOut = command.getStandardOut();
    }
    
    protected synchronized void doFormat() {
        try {
            // If loading throws, the error is stored and the command keeps its previous holder,
            // because setHolder is never reached.
            Document document = DOMUtils.loadDocument(source);
            NodeList elementNodes = document.getElementsByTagName(ELEMENT);
            AccurevWorkspaceHolder holder = new AccurevWorkspaceHolder();
            // The holder is attached before the loop, so a failure part-way leaves the command
            // holding the workspaces added so far.
            command.setHolder(holder);
            
            if (elementNodes != null) {
                commandOut.println("Found " + elementNodes.getLength()
                                + " workspaces");
                for (int i = 0; i < elementNodes.getLength(); i++) {
                    if (elementNodes.item(i) instanceof Element) {
                        Element transactionElement = (Element) elementNodes.item(i);

                        String workspaceName = transactionElement.getAttribute(NAME_ATTR);
                        String hiddenStr = transactionElement.getAttribute(HIDDEN_ATTR);
                        String userName = transactionElement.getAttribute(USER_NAME_ATTR);
                        
                        // Boolean.valueOf yields true only for the text true in any letter case,
                        // so TRUE gives true, while yes, 1 or an absent attribute give false.
                        Boolean hidden  = Boolean.valueOf(hiddenStr);
                        
                        AccurevWorkspace accurevWorkspace = null;
                        if (hidden != null) {
                            accurevWorkspace = new AccurevWorkspace(workspaceName, userName, hidden);
                        } else {
                            accurevWorkspace = new AccurevWorkspace(workspaceName, userName, false);
                        }
                        
                        holder.addWorkspace(accurevWorkspace);
                    }
                }
            }
            else {
               commandOut.println("No workspaces found");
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
        setDone(false);
        // The new thread's doFormat is synchronized, so parsing starts only after this method
        // releases the monitor, or after a waiter enters wait.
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
     * Only sets the flag and wakes waiters; a running doFormat is not stopped, and it still fills
     * the holder and sets done when it ends.
     */
    public synchronized void abort() {
        setDone(true);
        notifyAll();
    }

}
