/*
 * Turns a list of already gathered change sets into a change-log XML document written to a sink,
 * and fills the shared summary with counts and the latest change set. The constructor builds user
 * and file exclusion filters from the command. doFormat writes the log header and repository info,
 * then handles each change set whose user passes the filter. For each such set it writes only the
 * changes whose paths pass and skips sets left with none. It honours the done flag and records
 * failures as the formatting throwable. It always finishes by flushing the writer, marking itself
 * done and waking waiting threads.
 */
package com.torrotix.vcsdriver3.synergy;

import com.torrotix.vcsdriver3.Change;
import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.ChangeSet;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SynergyChangelogXmlFormatter
        extends ChangeLogXmlFormatter
{
    private static final Logger log = Logger.getLogger(SynergyChangelogXmlFormatter.class);

    /** The stream to which we deliver the XML log */
    private OutputStream xmlLogSink;

    private SynergyQueryTasksCommand command;

    /**
     * Only stored and returned here; doFormat does not write to it.
     */
    private OutputStream rawLogSink;

    /**
     * Iterated as given; its elements are cast to ChangeSet, and each change list's elements to
     * Change.
     */
    private List changeSets = null;

    public SynergyChangelogXmlFormatter(OutputStream sink, SynergyQueryTasksCommand command,
            ChangeLogSummary summary, List changeSets)
    {
        // No input stream is passed to the base class, since the data comes from the change-set
        // list rather than parsed output.
        super(null, summary);
        this.xmlLogSink = sink;
        this.changeSets = changeSets;
        this.command = command;

        // These filters are what isUsernameAcceptable and isFilePathAcceptable consult in
        // doFormat.
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }

    protected synchronized void doFormat()
    {
        log.debug("Formating changelog");
        Writer out = null;

        try
        {
            out = getWriterForStream(xmlLogSink);

            int changeSetCount = 0;
            int changeCount = 0;
            // Starts at the epoch so any later change set replaces it. If no set is written, the
            // summary gets the epoch and a null user.
            Date latestChangeSetDate = new Date(0);
            String latestChangeSetUser = null;

            writeChangeLogBegin(out);

            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("synergy");
            String repositoryId = command.getResolvedProjectSpec();
            info.setRepositoryId(repositoryId);
            info.setStartDate(command.getStartDate());
            info.setEndDate(command.getEndDate());
            writeChangeLogInfo(out, info);

            // for each change set
            Iterator changeSetIter = changeSets.iterator();

            log.debug("Looping through the " + changeSets.size() + " change sets");
            // The done flag is checked per change set and per change, so an abort can stop
            // mid-document; the closing element is still written after the loop.
            while (changeSetIter.hasNext() && isNotDone())
            {
                ChangeSet changeSet = (ChangeSet)changeSetIter.next();
                if (isUsernameAcceptable(changeSet.getUser()))
                {
                    // Accepted changes are buffered first so that a change-set element is written
                    // only when at least one path survives the filter.
                    List changeList = new ArrayList();
                    log.debug("This change set has " + changeSet.getChangeList().size()
                            + " changes in it");
                    // get each change
                    Iterator changeIter = changeSet.getChangeList().iterator();

                    while (changeIter.hasNext() && isNotDone())
                    {
                        Change change = (Change)changeIter.next();
                        if (isFilePathAcceptable(change.getPath()))
                        {
                            changeCount++;
                            // Each entry is {path, type}; the write loop below passes them as
                            // type, then path.
                            changeList.add(new String[] {change.getPath(), change.getType()});
                        }
                        else
                        {
                            log.debug("File Path " + change.getPath() + " was not acceptable");
                        }
                    }

                    if (changeList.size() > 0)
                    {
                        changeSetCount++;
                        writeChangeSetBegin(out);

                        writeChangeSetUser(out, changeSet.getUser());
                        writeChangeSetDate(out, changeSet.getDate());
                        writeChangeSetComment(out, changeSet.getCommentLineStringList());
                        writeFileSetBegin(out);

                        Date changeSetDate = changeSet.getDate();
                        // Only strictly later dates win, so among written sets with equal dates
                        // the first keeps the latest-user slot.
                        if (changeSetDate.compareTo(latestChangeSetDate) > 0)
                        {
                            latestChangeSetDate = changeSetDate;
                            latestChangeSetUser = changeSet.getUser();
                        }

                        for (int i = 0; i < changeList.size(); i++)
                        {
                            String[] changeInfo = (String[])(String[])changeList.get(i);
                            writeFileSetFile(out, changeInfo[1], changeInfo[0]);
                        }
                        writeFileSetEnd(out);
                        writeChangeSetEnd(out);
                    }
                    else
                    {
                        log.debug("Change set " + changeSet.getId() + " contains no changes");
                    }
                }
                else
                {
                    log.debug("User was not acceptable for change set " + changeSet.getId());
                }

                // Every change set the loop reaches is added to the summary's users, including
                // sets whose user or every file was filtered out.
                getSummary().addUser(changeSet.getUser(), changeSet.getDate());
            }

            writeChangeLogEnd(out);

            log.debug("changeCount" + changeCount);
            // Counts cover written output only: sets with 3 and 0 accepted changes give
            // changeCount 3 and changeSetCount 1.
            getSummary().setChangeCount(changeCount);

            log.debug("changeSetCount" + changeSetCount);
            getSummary().setChangeSetCount(changeSetCount);

            log.debug("latestChangeSetDate" + latestChangeSetDate);
            getSummary().setLatestChangeSetDate(latestChangeSetDate);

            log.debug("latestChangeSetUser" + latestChangeSetUser);
            getSummary().setLatestChangeSetUser(latestChangeSetUser);
        }
        catch (Throwable t)
        {
            setFormattingThrowable(t);
            t.printStackTrace();
        }
        finally
        {
            // out is still null if getWriterForStream itself failed. Flush errors are swallowed so
            // that the done flag is still set. The writer is flushed here but not closed.
            if (out != null)
            {
                try
                {
                    out.flush();
                }
                catch (IOException ignored)
                {
                }
            }

            setDone(true);
            notifyAll();
        }
    }

    public OutputStream getRawLogSink()
    {
        return rawLogSink;
    }

    public void setRawLogSink(OutputStream rawLogSink)
    {
        this.rawLogSink = rawLogSink;
    }
}
