/*
 * Adds one Change per non-blank line of the task objects output to a ChangeSet supplied by the
 * caller, and echoes each line to the command's standard out. Each line is split on the delimiter
 * into name, status and modify time, in the order of SHOW_TASK_OBJECTS_FORMAT, and these fill the
 * change's path, type and date. Results go into the shared ChangeSet, not the result field, so
 * Changes added before an error stay in it. Errors are stored in parsingException, and when
 * reading ends the done flag is set and waiting threads are woken.
 */
package com.torrotix.vcsdriver3.synergy;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.Change;
import com.torrotix.vcsdriver3.ChangeSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.log4j.Logger;

public class SynergyShowTaskParser extends SynergyOutputParserBase  {
    /** Log4j Logger */  
    private static final Logger log = Logger.getLogger(SynergyShowTaskParser.class.getName());
    
    /** ChangeSet the parsed changes are added to */
    private ChangeSet changeSet = null;
    
    /** SynergyCommand */
    private SynergyQueryTasksCommand command;
    
    /** Date format used by the synergy command line tools */
    private SynchronizedDateFormat dateFormat = null;
    
    /**
     * CTOR
     */
    public SynergyShowTaskParser(InputStream source, ChangeSet changeSet, SynergyQueryTasksCommand command,
                                 String dateFormat) {
        super(source);
        this.changeSet = changeSet;
        this.command = command;
        
        // A null or blank format falls back to CCM_DATE_FORMAT.
        if ((dateFormat != null) && (dateFormat.trim().length() > 0)) {
            this.dateFormat = SynchronizedDateFormat.getInstance(dateFormat);
        }
        else {
            this.dateFormat = SynchronizedDateFormat.getInstance(SynergyQueryTasksCommand.CCM_DATE_FORMAT);
        }
    }
    
    
    @Override
    protected synchronized void doParsing() {
        log.debug("Parsing the output of the tasks query");
        try {
            in = getReaderForStream(source);
           
            String line = null; 
            
            // Stops early if the done flag is set elsewhere.
            while (((line = in.readLine()) != null) && isNotDone()) {                
                if ((line != null) && (line.trim().length() > 0)) {
                    command.getStandardOut().println(line);
                    
                    // With the -1 limit an empty trailing time field is still kept, so
                    // "a#####b#####" gives three elements. Fewer than two delimiters throws on the
                    // missing index and stops parsing.
                    String[] objectArray = line.split(SynergyQueryTasksCommand.DELIMETER, -1);
                    Change change = new Change(); 
                                        
                    if ((objectArray[0] != null) && (objectArray[0].length() > 0)) {
                        change.setPath(objectArray[0].trim());
                    }
                    else {
                        log.debug("Did not find a name");
                    }
                    
                    if ((objectArray[1] != null) && (objectArray[1].length() > 0)) {
                        // The status field is stored as the change type.
                        change.setType(objectArray[1].trim());
                    }
                    else {
                        log.debug("Did not find a type");
                    }
                    
                    if ((objectArray[2] != null) && (objectArray[2].length() > 0)) {
                        String dateStr = objectArray[2].trim();
                        Date date = dateFormat.parse(dateStr);
                        change.setDate(date);
                    }
                    else {
                        log.debug("Did not find a modified date");
                    }
                                        
                    changeSet.addChange(change);
                }
            }
            
        }
        catch (Throwable t) {
            parsingException = t;
        }
        finally {
            setDone(true);
            notifyAll();
            try { 
                in.close(); 
            }
            catch (IOException e) {
                // do nothing
            }
        }
    }
}
