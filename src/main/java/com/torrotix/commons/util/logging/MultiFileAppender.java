/*
 * Routes each log4j event to a per-NDC FileAppender and creates that NDC's file the first time the
 * NDC is seen. The appenders live in a static synchronized map shared by every instance. All of
 * them use the single static layout recorded by setLayout, so the layout should be set before the
 * first appender is built. createAppenderForNdc and closeAppenderForNdc let callers open and
 * release an NDC's file explicitly around a unit of work.
 */
package com.torrotix.commons.util.logging;

import com.torrotix.commons.fileutils.FileUtils;
import com.torrotix.drivers.util.LogPathHelper;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Appender that sends it's output to multiple files based on the NDC.
 */
public class MultiFileAppender extends AppenderSkeleton {
    
    // expect only one layout per jvm
    private static Layout layout;
    
    /** Maps the NDC to the appender. */
    private static final Map ndc2appender = 
            Collections.synchronizedMap(new HashMap());
    
    
    public static void createAppenderForNdc(String ndc) {
        Appender appender = (Appender)ndc2appender.get(ndc);
        if (appender == null) {
            appender = MultiFileAppender.buildAppender(ndc);
            addAppender(ndc, appender);
        }
    }
    
    
    public static void closeAppenderForNdc(String ndc) {
        Appender appender = 
                (Appender)ndc2appender.remove(ndc);
        if (appender != null) {
            appender.close();
        }
    }
    
    
    /**
     * The map lock is held across lookup and insert so that two threads logging under a new NDC
     * build only one appender. A null from buildAppender is not cached, so the build is retried on
     * the next event.
     */
    private static Appender getAppender(String ndc) {
        synchronized (ndc2appender) {
            Appender result = (Appender)ndc2appender.get(ndc);
            if (result == null) {
                result = buildAppender(ndc);
                if (result != null) {
                    addAppender(ndc, result);
                }
            }

            return result;
        }
    }
    
    
    
    
    private static void addAppender(String ndc, Appender appender) {
        ndc2appender.put(ndc, appender);
    }


    private static Appender buildAppender(String ndc) {
        FileAppender result = null;
        
        // Any failure, including a null NDC or an error from the path helper or directory check,
        // yields null, and append then drops the event.
        try {
            if (ndc != null) {
                
                File logFile = 
                    LogPathHelper.getInstance().getLogFileForNdc(ndc).getCanonicalFile();
                
                if (logFile != null) {
                    File parentDir = logFile.getParentFile();
                    FileUtils.assertDirectory(parentDir);
                    
                    // Uses the layout from the most recent setLayout call on any instance.
                    result = new FileAppender(layout, logFile.getPath());
                }
            }
        }
        catch (Exception e) {
            // silently fail
        }
        
        return result;
    }



    /** @see org.apache.log4j.AppenderSkeleton#requiresLayout() */
    public boolean requiresLayout() {
        return true;
    }

    
    /** @see org.apache.log4j.AppenderSkeleton#close() */
    public void close() {
        // Copying the values to an array first keeps the loop off the live view while each
        // appender is closed. The closed entries stay in the map.
        synchronized (ndc2appender) {
            Collection appenders = ndc2appender.values();
            Appender[] appenderArray = new Appender[appenders.size()];
            appenderArray = (Appender[])appenders.toArray(appenderArray);
            for (int i = 0; i < appenderArray.length; i++) {
                appenderArray[i].close();
            }
        }
    }
    
    
    /**
     * 
     * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
     */
    protected void append(LoggingEvent event) {
        String ndc = event.getNDC();
        
        // look up the appender for the ndc id
        Appender appender = getAppender(ndc);
        
        if (appender != null) {
            appender.doAppend(event);
        }
    }
    
    
    /** @see org.apache.log4j.AppenderSkeleton#setLayout(org.apache.log4j.Layout) */
    public void setLayout(Layout layout) {
        // The class lock keeps this instance's layout and the static copy used by new per-NDC
        // appenders updated together.
        synchronized (MultiFileAppender.class) {
            super.setLayout(layout);
            MultiFileAppender.layout = layout;
        }
    }
}
