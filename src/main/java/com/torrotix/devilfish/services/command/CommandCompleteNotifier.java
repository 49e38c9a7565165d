package com.torrotix.devilfish.services.command;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A synchronization primitive that allows threads to be notified when a command has completed.
 */
class CommandCompleteNotifier {
    private static final Logger log = Logger.getLogger(CommandCompleteNotifier.class);

    /** Whether the command is complete. */
    private volatile boolean complete;
    
    
    /**
     * Creates a notifier for a command that is not yet complete.
     */
    public CommandCompleteNotifier() {
    }
    
    
    /**
     * Notify waiters that the command is complete.
     */
    public void complete() {
        if (log.isDebugEnabled()) {
            log.debug("Command completed, signalling waiters");
        }
        // The flag must be set before notifying so that woken waiters see it and leave their loop.
        // It is volatile because await(long) reads it outside the lock.
        this.complete = true;
        countDown();
    }
    
    
    /**
     * Wait for up to the given timeout for the command to be complete.
     * 
     * @param timeout The wait timeout.
     * 
     * @return Whether the command is complete.
     */
    public boolean await(long timeout) throws InterruptedException {
        long start = 0L;
        if (log.isDebugEnabled()) {
            start = System.currentTimeMillis();
            log.debug("Waiting for command completion; timeout = " + timeout + "ms");
        }
        
        // The result depends only on the flag, not on the timeout. A signal that arrives just as
        // the timeout ends still returns true.
        boolean timedOut = !await(timeout, TimeUnit.MILLISECONDS);
        if (log.isDebugEnabled()) {
            if (start != 0L) {
                long duration = System.currentTimeMillis() - start;
                log.debug("Waited for " + duration + " ms");
            }
            if (timedOut) {
                log.debug("Wait ended on timeout");
            }
            else {
                log.debug("Wait ended on signal");
            }
            
            log.debug("Command complete: " + complete);
        }
        
        return complete;
    }
    
    
    /**
     * Notifies all waiters.
     */
    private synchronized void countDown() {
        this.notifyAll();
    }
    
    
    /**
     * Wait for up to timeout for notification of completion.
     * 
     * @param timeout The wait timeout.
     * @param unit The timeout unit.
     * 
     * @return Whether the call returned before the timeout elapsed.
     */
    private synchronized boolean await(long timeout, TimeUnit unit) 
    throws InterruptedException {
        long now = System.currentTimeMillis();
        long exitMillis = now + unit.toMillis(timeout);
        // The loop absorbs spurious wakeups and re-checks the flag. Inside it exitMillis - now is
        // always positive, so wait(0), which blocks with no limit, never happens. With a timeout
        // of 0 or less the loop is skipped.
        while (!complete && (now < exitMillis)) {
            this.wait(exitMillis - now);
            now = System.currentTimeMillis();
        }
        
        // For example, with a timeout of 500 ms and a start at 1000, a signal at 1200 gives
        // now=1200 < 1500, so true.
        return now < exitMillis;
    }
}
