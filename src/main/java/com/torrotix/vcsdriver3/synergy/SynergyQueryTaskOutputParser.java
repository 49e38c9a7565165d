/*
 * Turns the task query output into a list of ChangeSet objects, one per non-blank line, and echoes
 * each line to the command's standard out. Each line is split on the delimiter into task id,
 * owner, completion date and synopsis, matching the order of QUERY_TASK_FORMAT. The list becomes
 * the result once the loop ends, and any error is stored in parsingException instead. When reading
 * finishes, the done flag is set and threads waiting on this parser are woken.
 */
package com.torrotix.vcsdriver3.synergy;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SynergyQueryTaskOutputParser extends SynergyOutputParserBase {
    /** Log4j Logger */
    private static final Logger log = Logger
            .getLogger(SynergyQueryTaskOutputParser.class.getName());

    /** ChangeSets */
    private List<ChangeSet> changeSetList = new ArrayList<ChangeSet>();

    /** SynergyCommand */
    private SynergyCommand command;

    /** Date format used by the synergy command line tools */
    private SynchronizedDateFormat dateFormat = null;

    /**
     * CTOR
     */
    public SynergyQueryTaskOutputParser(InputStream source,
            SynergyCommand command, String dateFormat) {
        super(source);
        this.command = command;

        // A null or blank format falls back to CCM_DATE_FORMAT.
        if ((dateFormat != null) && (dateFormat.trim().length() > 0)) {
            this.dateFormat = SynchronizedDateFormat.getInstance(dateFormat);
        }
        else {
            this.dateFormat = SynchronizedDateFormat
                    .getInstance(SynergyQueryTasksCommand.CCM_DATE_FORMAT);
        }
    }

    @Override
    protected synchronized void doParsing() {
        log.debug("Parsing the output of the tasks query");
        try {
            in = getReaderForStream(source);

            String line = null;
            // Reading stops early once the done flag is set elsewhere, and the ChangeSets read so
            // far still become the result.
            while (((line = in.readLine()) != null) && isNotDone()) {
                if ((line != null) && (line.trim().length() > 0)) {
                    command.getStandardOut().println(line);

                    // The -1 limit keeps trailing empty fields, so "id#####user#####date#####"
                    // yields four elements with an empty synopsis. A line with fewer than three
                    // delimiters throws on the missing index, which ends parsing with that error
                    // stored.
                    String[] taskArray = line.split(SynergyQueryTasksCommand.DELIMETER, -1);
                    ChangeSet changeSet = new ChangeSet();

                    if ((taskArray[0] != null) && (taskArray[0].length() > 0)) {
                        changeSet.setId(taskArray[0].trim());
                    }
                    else {
                        log.debug("Did not find a task id");
                    }

                    if ((taskArray[1] != null) && (taskArray[1].length() > 0)) {
                        changeSet.setUser(taskArray[1].trim());
                    }
                    else {
                        log.debug("Did not find a user");
                    }

                    if ((taskArray[2] != null) && (taskArray[2].length() > 0)) {
                        String dateStr = taskArray[2].trim();
                        Date date = dateFormat.parse(dateStr);
                        changeSet.setDate(date);
                    }
                    else {
                        log.debug("Did not find a completion date");
                    }

                    if ((taskArray[3] != null) && (taskArray[3].length() > 0)) {
                        changeSet.addCommentLine(taskArray[3].trim());
                    }
                    else {
                        log.debug("Did not find a synopsis");
                    }

                    // Empty fields are only left unset on the ChangeSet; the line itself is never
                    // skipped.
                    changeSetList.add(changeSet);
                }
            }

            this.result = changeSetList;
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
