/*
 * Turns Integrity revision-history text into an XML change log and fills the ChangeLogSummary with
 * counts and the newest change. doFormat reads the source, optionally through a raw-log copy, and
 * parseFileBlocks with parseRevisionBlock pull out per-file revisions inside the command's date
 * range. Three passes then split them by user, by comment, and into bursts of revisions under two
 * seconds apart. Each bucket becomes a ChangeSet whose user, date and comment come from its
 * earliest revision; sets are sorted oldest first and written with the base class's write methods,
 * leaving out excluded users and paths. The reader and the current line are fields that the two
 * parse methods advance together.
 */
package com.torrotix.vcsdriver3.integrity;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.Change;
import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.ChangeSet;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;
import com.torrotix.vcsdriver3.WritingInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class IntegrityChangelogXmlFormatter extends ChangeLogXmlFormatter {


   /**
    * Used only to log a date that fails to parse, before that exception is rethrown.
    */
   private static final Logger log = Logger
         .getLogger(IntegrityChangelogXmlFormatter.class);  

   /**
    * Default when the constructor gets a null or blank format: abbreviated month, day, year, then
    * 12-hour time with an AM/PM marker.
    */
   private static final String INTEGRITY_DATE_FORMAT = "MMM dd, yyyy - hh:mm a";
   private static final String FILE_DELIMITER =
      "===============================================================================";
   private static final String REVISION_DELIMITER =
      "-----------------------";

   //lines where the start of a file block, revision block, and revision data can be identified
   private static final String FILE_NAME = "member name:";
   /**
    * Revision data lines are found by these prefixes with startsWith, which is case-sensitive.
    */
   private static final String REVISION_TAG = "revision";
   private static final String DATE_TAG = "date:";
   private static final String AUTHOR_TAG = "author:";
   /**
    * When the first comment line equals this text, the revision counts as an add; any other text
    * makes it a modification.
    */
   private static final String FILE_ADDED_COMMENT = "Initial revision";

   //used in creation of formatted output
   private static final String NEW_LINE =
      System.getProperty("line.separator");

   //Define the minimum time interval between revisions to be considered single change set
   private static final long MIN_MILLIS_BETWEEN_REVISIONS = 2000l;

   // Attributes ===============================================================
    
    /** See get/setRawLogSink()  */
    private OutputStream rawLogSink;

    /**
     * Destination of the XML; doFormat flushes it in its finally block but does not close it.
     */
    private OutputStream xmlLogSink;
    
    /**
     * Created in doFormat and then read by both parse methods.
     */
    private BufferedReader in;
    private IntegrityGetChangelogCommand command;
    private SynchronizedDateFormat dateFormat = null;
    /**
     * Current input line shared by parseFileBlocks and parseRevisionBlock; each leaves it on the
     * line the other expects to see next.
     */
    private String line = null;
    
    public IntegrityChangelogXmlFormatter(
            InputStream source, 
            OutputStream sink,
            IntegrityGetChangelogCommand command,
            ChangeLogSummary summary, String dateFormat) {
        
        // The source goes to the base class and is fetched back with getSource when formatting
        // runs.
        super(source, summary);
        
        this.xmlLogSink = sink;
        this.command = command;
        
        // The filters come from the command's exclude arrays and take effect only at write time,
        // through isUsernameAcceptable and isFilePathAcceptable.
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));

        // A null or whitespace-only format falls back to INTEGRITY_DATE_FORMAT.
        if (dateFormat != null 
                && dateFormat.trim().length() > 0) {

            this.dateFormat = SynchronizedDateFormat.getInstance(dateFormat);
        }
        else {
            this.dateFormat = SynchronizedDateFormat.getInstance(INTEGRITY_DATE_FORMAT);
        }
    }
    
    /**
     * This is where the work of the formatter happens.
     */
    @Override
    protected synchronized void doFormat() {
    	
        Writer out = null;
        try {
            // When rawLogSink is set, the source is read through a WritingInputStream built with
            // that sink; the field is read only here, so setRawLogSink must be called before
            // formatting starts.
            if (rawLogSink == null) {
                in = getReaderForStream(getSource());
            }
            else {
                in = getReaderForStream(
                        new WritingInputStream(getSource(), rawLogSink));
            }

            out = getWriterForStream(xmlLogSink);
            
            // Order matters: revisions are grouped by user, each user's group is split by exact
            // comment text, and only then split by time, so revisions from two users or with two
            // comments are never merged even when they lie a second apart.
            List revisionList = parseFileBlocks();
            revisionList = disambiguateByUser(revisionList);
            revisionList = disambiguateByComment(revisionList);
            revisionList = disambiguateByDate(revisionList);
            
        	List changeSetList = new ArrayList();
            for (Iterator revisionBucketIter = revisionList.iterator();
            		 revisionBucketIter.hasNext() && isNotDone();) {
            	List revisionBucket = (List) revisionBucketIter.next();
            	// disambiguateByDate leaves each bucket sorted by ascending date with at least one
            	// revision, so the first entry is the earliest and supplies the set's user,
            	// comment and date.
            	Revision firstRevision = (Revision) revisionBucket.get(0);
            	String user = firstRevision.getUserName();
                String comment = firstRevision.getComment();
                Date date = firstRevision.getDate();

                //splits the comment into a list of strings
                List commentLineStringList = new ArrayList();

                // StringTokenizer treats each character of NEW_LINE as a delimiter and skips runs
                // of them, so blank comment lines do not appear in the list.
                StringTokenizer commentLineSplitter = new StringTokenizer(comment, NEW_LINE);

                while(commentLineSplitter.hasMoreTokens() && isNotDone()) {
                    commentLineStringList.add(commentLineSplitter.nextToken());
                }

            	ChangeSet changeSet = new ChangeSet();

            	changeSet.setUser(user);
            	changeSet.setDate(date);
            	changeSet.addAllCommentLines(commentLineStringList);

            	for (Iterator revisionIter = revisionBucket.iterator();
            			revisionIter.hasNext() && isNotDone();) {
            		Revision revision = (Revision) revisionIter.next();
            		Change change = new Change();
            		// The type is "Added" or "Modified", as decided in parseRevisionBlock.
            		change.setType(revision.change);
            		change.setPath(revision.getFileName());
            		changeSet.addChange(change);
            	}
            	changeSetList.add(changeSet);
            }
            
            // compare uses natural Date order, so the sort leaves the oldest change set first and
            // the newest last.
            Comparator byDateNewestToOldest = new Comparator() {
                public int compare(Object o1, Object o2) {
                    ChangeSet cs1 = (ChangeSet) o1;
                    ChangeSet cs2 = (ChangeSet) o2;

                    return cs1.getDate().compareTo(cs2.getDate());
                }
            };

            Collections.sort(changeSetList, byDateNewestToOldest);
        
            // Save some stats while we're here.
            int changeSetCount = 0;
            int changeCount = 0;
            // Starts at the epoch so the first written set with a later date replaces it; if
            // nothing is written, the summary receives the epoch date and a null user.
            Date latestChangeSetDate = new Date(0L);
            String latestChangeSetUser = null;

            writeChangeLogBegin(out);

            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("integrity");
            String repositoryId = 
                command.getHostname() + ":" + command.getPort();
            info.setRepositoryId(repositoryId);
            info.setStartDate(command.getStartDate());
            info.setEndDate(command.getEndDate());
            writeChangeLogInfo(out, info);
         
            for (Iterator changeSetIter = changeSetList.iterator();
                 changeSetIter.hasNext() && isNotDone();) {
            
                ChangeSet changeSet = (ChangeSet) changeSetIter.next();
            
                // A set from an excluded user writes nothing and adds nothing to the counts.
                if (isUsernameAcceptable(changeSet.getUser())) {
                    List changeList = new ArrayList();
            	
                    for (Iterator changeIter = changeSet.getChangeList().iterator();
                         changeIter.hasNext() && isNotDone();) {
              
                        Change change = (Change) changeIter.next();
              
                        // Only accepted paths are counted and kept, each as a {path, type} pair.
                        if (isFilePathAcceptable(change.getPath())) {
                            changeCount++;
                            changeList.add(
                                    new String[] {change.getPath(), change.getType()});
                        }
                    }
            		
                    // A set whose paths were all filtered out is skipped, so changeSetCount counts
                    // only sets actually written.
                    if (changeList.size() > 0) {
                        changeSetCount ++;
                        writeChangeSetBegin(out);
                        writeChangeSetUser(out, changeSet.getUser());
                        writeChangeSetDate(out, changeSet.getDate());
                        writeChangeSetComment(out, 
                                changeSet.getCommentLineStringList());
                        
                        writeFileSetBegin(out);

                        // Save off stats before changing array.
                        Date changeSetDate = changeSet.getDate();
                        // Only a strictly later date replaces the latest, so among sets with equal
                        // dates the first one in sorted order keeps its user.
                        if (changeSetDate.compareTo(latestChangeSetDate) > 0) {
                            latestChangeSetDate = changeSetDate;
                            latestChangeSetUser = changeSet.getUser();
                        }

                        for (int i = 0; i < changeList.size(); i++) {
                            String[] changeInfo = (String[])(String[]) changeList.get(i);
                            // writeFileSetFile takes the type before the path, hence index 1 and
                            // then index 0.
                            writeFileSetFile(out, changeInfo[1], changeInfo[0]);
                        }
                        
                        writeFileSetEnd(out);
                        writeChangeSetEnd(out);
                    }
                }

                // Always record the user in the summary, even when filtered out.
                getSummary().addUser(changeSet.getUser(), changeSet.getDate());
            }
            writeChangeLogEnd(out);
      
            // These totals are set only after a complete run; an earlier exception skips them and
            // is stored instead.
            getSummary().setChangeCount(changeCount);
            getSummary().setChangeSetCount(changeSetCount);
            getSummary().setLatestChangeSetDate(latestChangeSetDate);
            getSummary().setLatestChangeSetUser(latestChangeSetUser);
            
        } catch (Throwable t) {
            // Save off the throwable for later.
            setFormattingThrowable(t);
        } finally {
            // The writer is flushed but not closed, leaving xmlLogSink open for the caller; a
            // flush failure is dropped so that done is still set.
            if (out != null) {
                try {
                    out.flush();
                }
                catch (IOException e) {
                    // ignore
                }
            }
        	
            // Setup notifyAll() fairly quick.
            setDone(true);
            // Waiters on this monitor are woken whether formatting succeeded or failed; the method
            // is synchronized, which notifyAll requires.
            notifyAll();
        }
    }

    /**
     * Groups revisions into one list per user name through a HashMap, where a null user forms its
     * own group. Bucket order follows HashMap iteration and is unspecified, while revisions inside
     * each bucket keep their parse order.
     */
    private List disambiguateByUser(List revisionList) {
        Map revisionBucketMap = new HashMap();

        for (Iterator revisionIter = revisionList.iterator();
             revisionIter.hasNext() && isNotDone();) {
            
            Revision revision = (Revision) revisionIter.next();
            String user = revision.getUserName();
            List bucket = (List) revisionBucketMap.get(user);

            if (bucket != null) {
                bucket.add(revision);
            }
            else {
                bucket = new ArrayList();
                bucket.add(revision);
                revisionBucketMap.put(user, bucket);
            }
        }

        return new ArrayList(revisionBucketMap.values());
    }
          
    /**
     * Splits each user bucket by exact comment text, so comments that differ only in whitespace
     * stay apart. As in the user pass, the order of the resulting buckets is unspecified.
     */
    private List disambiguateByComment(List revisionBucketList) {
        List resultingRevisionBucketList = new ArrayList();

        for (Iterator revisionBucketIter = revisionBucketList.iterator();
             revisionBucketIter.hasNext() && isNotDone();) {
            List revisionBucket = (List) revisionBucketIter.next();
            
            Map revisionBucketMap = new HashMap();
            for (Iterator revisionIter = revisionBucket.iterator();
                 revisionIter.hasNext() && isNotDone();) {

                Revision revision = (Revision) revisionIter.next();
                String comment = revision.getComment();
                List bucket = (List) revisionBucketMap.get(comment);

                if (bucket != null) {
                    bucket.add(revision);
                }
                else {
                    bucket = new ArrayList();
                    bucket.add(revision);
                    revisionBucketMap.put(comment, bucket);
                }
            }
            resultingRevisionBucketList.addAll(revisionBucketMap.values());
        }

        return resultingRevisionBucketList;
    }

    /**
     * Sorts each bucket by ascending date and cuts it wherever two consecutive revisions are 2000
     * ms or more apart. The gap is measured from the previous revision, not the first, so one set
     * can span longer: times 0, 1500, 3000 and 6000 ms give gaps of 1500, 1500 and 3000 and
     * produce the buckets [0, 1500, 3000] and [6000].
     */
    private List disambiguateByDate(List revisionBucketList) {
        List resultingRevisionBucketList = new ArrayList();

        for (Iterator revisionBucketIter = revisionBucketList.iterator();
             revisionBucketIter.hasNext() && isNotDone();) {
            List revisionBucket = (List) revisionBucketIter.next();

            // Ascending order puts the earliest revision first, so the intervals computed below
            // are never negative.
            Comparator byDateNewestToOldest = new Comparator() {
                public int compare(Object o1, Object o2) {
                    Revision r1 = (Revision) o1;
                    Revision r2 = (Revision) o2;

                    return r1.getDate().compareTo(r2.getDate());
                }
            };

            Collections.sort(revisionBucket, byDateNewestToOldest);

            Iterator revisionIter = revisionBucket.iterator();
            if (revisionIter.hasNext()) {
                Revision revision = (Revision) revisionIter.next();
                long previousRevisionTime = 
                    revision.getDate().getTime();
                List finalRevisionBucket = new ArrayList();

                finalRevisionBucket.add(revision);
                
                while (revisionIter.hasNext() && isNotDone()) {
                    revision = (Revision) revisionIter.next();
                    long currentRevisionTime = 
                        revision.getDate().getTime();
                    long revisionInterval = 
                        currentRevisionTime - previousRevisionTime;

                    if (revisionInterval < MIN_MILLIS_BETWEEN_REVISIONS) {
                        finalRevisionBucket.add(revision);
                    }
                    else {
                        // Closes the current bucket and starts a new one with this revision.
                        resultingRevisionBucketList.add(finalRevisionBucket);
                        finalRevisionBucket = new ArrayList();
                        finalRevisionBucket.add(revision);
                    }

                    previousRevisionTime = currentRevisionTime;
                }

                // The last open bucket is always added; it holds at least the bucket's first
                // revision.
                resultingRevisionBucketList.add(finalRevisionBucket);
            }
        }

        return resultingRevisionBucketList;
    }
       
    /**
     * Reads file blocks for as long as each next line begins with "member name:"; the first line
     * that does not, or the end of input, ends parsing, so text before the first member line
     * yields no revisions.
     */
    private List parseFileBlocks() throws IOException, ParseException {    
        List revisionList = new ArrayList();
        
        while ((line = in.readLine()) != null 
                && line.startsWith(FILE_NAME)
                && isNotDone()) {
            
            // Example: "member name: src/a.c; ..." gives "src/a.c". The line must contain ';',
            // otherwise indexOf returns -1 and substring throws.
            String filename = line.substring("member name:".length(), line.indexOf(";")).trim();
            
            // Skips the file's header lines up to the dashes that open its first revision, where
            // parseRevisionBlock starts.
            while (line != null 
                    && !line.startsWith(REVISION_DELIMITER)
                    && isNotDone()) {
                
                line = in.readLine();
            }
            
            // parseRevisionBlock returns with line on the file delimiter, and the loop condition
            // above then reads the line after it.
            revisionList.addAll(parseRevisionBlock(filename));
        }
        
        return revisionList;
    }
       
    /**
     * Consumes lines from the current one up to a line that starts with the file delimiter,
     * returning the revisions dated inside the command's range. That delimiter must appear: at end
     * of input line becomes null and the next startsWith throws NullPointerException, which
     * doFormat stores.
     */
    private List parseRevisionBlock(String filename) throws IOException, ParseException {
        List revisionList = new ArrayList();

        while (!line.startsWith(FILE_DELIMITER)) {
	        	
            if (line.startsWith(REVISION_TAG)) {
                String revNum = null;
                
                revNum = line.substring(REVISION_TAG.length()).trim();

                // Skips forward to the "date:" line, which holds the date and the author separated
                // by ';'.
                while (line != null 
                        && !line.startsWith(DATE_TAG)
                        && isNotDone()) {
                    
                    line = in.readLine();
                }

                StringTokenizer tokenizer = new StringTokenizer(line, ";");
                
                // The first ';' token, trimmed and stripped of its "date:" prefix, is the text
                // handed to the date format; the author is taken from the second token the same
                // way.
                String date = tokenizer.nextToken()
                    .trim()
                    .substring(DATE_TAG.length())
                    .trim();
                
                // Both bounds are exclusive and both command dates must be set, since Date.after
                // and Date.before throw on null. A revision outside the range leaves line on the
                // date line, and the else branch below then reads on to the next "revision" line,
                // passing over its comment.
                Date changeDate = null;

				try {
					// A parse failure is logged and rethrown, ending the whole parse instead of
					// skipping this revision.
					changeDate = dateFormat.parse(date);
				}
				catch (ParseException e) {
					log.error(e);
					throw e;
				}
                
                // Determine if the change occurred within date range,
                // and skip this revision if not.
                if (changeDate != null 
                        && changeDate.after(command.getStartDate())
                        && changeDate.before(command.getEndDate())) {

                    // Got a valid change date, finish parsing data.
                    String author =
                        tokenizer.nextToken()
                            .trim()
                            .substring(AUTHOR_TAG.length())
                            .trim();
               
                    String changeType = null;
                    String comment = null;
                    StringBuffer commentBuffer = new StringBuffer();

                    // The first line after the date line decides the change type and is also kept
                    // as the first comment line.
                    line = in.readLine();

                    if (line.equals(FILE_ADDED_COMMENT)) {
                        changeType = "Added";
                    }
                    else {
                        changeType = "Modified";
                    }

                    // Comment lines run up to the next revision or file delimiter, each stored
                    // with a trailing '\n'.
                    while (line != null 
                            && !line.startsWith(FILE_DELIMITER)
                            && !line.startsWith(REVISION_DELIMITER)
                            && isNotDone()) {

                        commentBuffer.append(line + "\n");
                        line = in.readLine();
                    }

                    comment = commentBuffer.toString();

                    Revision revision = new Revision();
                    revision.fileName = filename;
                    revision.date = changeDate;
                    revision.comment = comment;
                    revision.userName = author;
                    revision.change = changeType;

                    revisionList.add(revision);
                }
            }
            else {
                // Lines that are not revision headers, including the revision dashes and the rest
                // of an out-of-range entry, are passed over one at a time.
                line = in.readLine();
            }
        }

        return revisionList;
    }
    
// Accessors ================================================================
    
/**
 * @return {@link #rawLogSink}.
 */
public OutputStream getRawLogSink() {
    return rawLogSink;
}

/**
 * @param rawLogSink stream that receives a copy of the raw log.
 */
public void setRawLogSink(OutputStream rawLogSink) {
    // Takes effect only when set before doFormat runs, since doFormat reads the field once while
    // wrapping the source.
    this.rawLogSink = rawLogSink;
}

}
