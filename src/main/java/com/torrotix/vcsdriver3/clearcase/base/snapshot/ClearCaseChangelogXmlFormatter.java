package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class to create an XML changelog from the output of the ClearCase changelog.
 */
public final class ClearCaseChangelogXmlFormatter extends ChangeLogXmlFormatter {

    private static final Logger log = Logger.getLogger(ClearCaseChangelogXmlFormatter.class);
    
    private static final SynchronizedDateFormat CC_DATE = SynchronizedDateFormat.getInstance("yyyyMMdd.HHmmss"); //$NON-NLS-1$
    
    private static final String BEGIN_ACTION_TOKEN = "<-----"; //$NON-NLS-1$

    private static final String END_ACTION_TOKEN = "----->"; //$NON-NLS-1$

    private static final String ACTION_TOKEN = "Action:"; //$NON-NLS-1$

    private static final String DATE_TOKEN = "Date:"; //$NON-NLS-1$

    private static final String USER_TOKEN = "User:"; //$NON-NLS-1$

    private static final String OBJECT_TOKEN = "Object:"; //$NON-NLS-1$

    private static final String LABELS_TOKEN = "Labels:"; //$NON-NLS-1$

    private static final String EVENT_TOKEN = "Event:"; //$NON-NLS-1$

    private static final String COMMENT_TOKEN = "Comment:"; //$NON-NLS-1$
    
    /**
     * Optional. When set, the reader in doFormat is wrapped in a WritingInputStream over this
     * sink.
     */
    private OutputStream rawLogSink;
    private OutputStream xmlLogSink;
    private Writer out;
    private BufferedReader in;
    private ClearCaseGetChangelogCommand command;
    
    
    /**
     * Constructor.
     * @param source the raw ClearCase changelog output
     * @param sink the stream the XML changelog is written to
	 * @param command
     * @param summary the summary to fill
     */
    public ClearCaseChangelogXmlFormatter(
        InputStream source,
        OutputStream sink,
        ClearCaseGetChangelogCommand command,
        ChangeLogSummary summary) {
        
        super(source, summary);
        this.xmlLogSink = sink; 
        this.command = command;
         
        // Set up the filename and username filters 
		setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
		// The exclude arrays of the command drive the username and file path checks applied in
		// doFormat.
		setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }

    /**
     * Parses the raw changelog into revisions, writes the accepted ones as
     * change sets to the XML changelog and fills the summary.
 	 */
    protected synchronized void doFormat() {
        try {
            
        	log.debug("Starting to process the changelog"); //$NON-NLS-1$
        	
            String latestUser = null;
            Date latestChangeSetDate = null;
            int revisionCount = 0;
            
			// Set up both streams - depending if the user wants a snapshot of the changelog
			if (rawLogSink == null) {
				in = getReaderForStream(getSource());
			} else {
				in = getReaderForStream(new WritingInputStream(
						getSource(), rawLogSink));
			}
			// in must be set before parseFileBlock runs, since that method reads from the field.
			out = getWriterForStream(xmlLogSink);

			log.debug("Starting parse the file block"); //$NON-NLS-1$
			
			// Parse the changelog and create a qualified list of revisions
			List revisionList = parseFileBlock();
			
			log.debug("Finished parsing the file block"); //$NON-NLS-1$
			
			if (revisionList != null) {
				log.debug("Found " + revisionList.size() + " revisions"); //$NON-NLS-1$, $NON-NLS-2$
			} else {
				log.debug("Revision list was null"); //$NON-NLS-1$
			}
			
            writeChangeLogBegin(out);
            
            ChangeLogInfo info = new ChangeLogInfo();
            
            // Stuff it full of info...
            info.setRepositoryType("ClearCase"); //$NON-NLS-1$
            info.setRepositoryId("View: " + command.getWorkDir().getPathStr()); //$NON-NLS-1$
            info.setStartDate(command.getStartDate());
            
            // With no end date on the command, the changelog reports the current time as its end.
            if (command.getEndDate() == null) {
                info.setEndDate(new Date(System.currentTimeMillis()));
            } else {
                info.setEndDate(command.getEndDate());
            }
            
            writeChangeLogInfo(out, info);

            // parseFileBlock never returns null, so the iterator is always available here.
            Iterator revisionListIter = revisionList.iterator();

            List stringList = new ArrayList();
            while (revisionListIter.hasNext() && isNotDone()) {
                Revision revision = (Revision) revisionListIter.next();

                // Both filters must accept the revision for it to be written. Rejected revisions
                // still reach the summary below.
                if (isUsernameAcceptable(revision.getUsername()) && isFilePathAcceptable(revision.getFilename())) {

                	revisionCount+=1; // For counting number of actual revisions added

                    writeChangeSetBegin(out);
                    // Only the first accepted revision in list order supplies the latest user and
                    // date.
                    if (latestUser == null) {
                        latestUser = revision.getUsername();
                        latestChangeSetDate = revision.getDate();   
                    }
                    writeChangeSetUser(out, revision.getUsername());
                    writeChangeSetDate(out, revision.getDate());

                    // Each revision becomes its own change set with one comment entry and one
                    // file.
                    stringList.clear();
                    stringList.add(revision.getComment());
                    writeChangeSetComment(out, stringList);
                    writeFileSetBegin(out);
                    writeFileSetFile(out, revision.getAction(), revision.getFilename());
                    writeFileSetEnd(out);
                    writeChangeSetEnd(out);
                } else {
                	log.debug("Username or FilePath was unacceptable"); //$NON-NLS-1$
                	log.debug("isUsernameAcceptable(revision.getUsername()) " + //$NON-NLS-1$
                			isUsernameAcceptable(revision.getUsername()));
                	log.debug("isFilePathAcceptable(revision.getFilename()) " + //$NON-NLS-1$
                			isFilePathAcceptable(revision.getFilename()));
                }
                
                // Add to the summary - even though we might reject the change there
				// may be a change date associated
                getSummary().addUser(revision.getUsername(), revision.getDate());
            }

            writeChangeLogEnd(out);
            
        	log.debug("Added " + revisionCount + " revisions to the changelog"); //$NON-NLS-1$, $NON-NLS-2$
			// Both counts equal the accepted revision count, because each revision is written as
			// exactly one change set.
			getSummary().setChangeCount(revisionCount);
			getSummary().setChangeSetCount(revisionCount);
			getSummary().setLatestChangeSetDate(latestChangeSetDate);
			getSummary().setLatestChangeSetUser(latestUser);
        } catch (Throwable t) {
            t.printStackTrace(); 
            setFormattingThrowable(t);
        	log.error("Encountered an error formatting changelog", t); //$NON-NLS-1$
            return;
        } finally {
			// The XML writer is only flushed, never closed here, so xmlLogSink stays open.
			if (out != null) {
				try {
					out.flush();
				} catch (IOException e) {
					// ignore
				}
			}
			if (getSource() != null) {
				try {
					getSource().close();
				} catch (IOException ioe) {
					// already closed, ignore this exception.
				}
			}
			log.debug("Setting formatter to done state"); //$NON-NLS-1$
            // done is set before notifyAll so woken waiters see the finished state.
            setDone(true);
            notifyAll();
        }
    }

    /**
     * @return the list of accepted revisions read from the changelog.
     */
    protected List parseFileBlock() throws IOException {
        // A block opens with a line starting "<-----" and closes with one starting "----->". Each
        // field line must follow an opening line, because it writes into the current revision. A
        // block with no closing line before end of input is dropped.
        String line = null;
        List revList = new ArrayList();
        Revision revision = null;
        
        log.debug("Processing File Block"); //$NON-NLS-1$

        while ((line = in.readLine()) != null && isNotDone()) {
            log.debug("In while loop"); //$NON-NLS-1$
            log.debug("Processing line:\"" + line + '"'); //$NON-NLS-1$

            // Tokens are matched only at the start of the trimmed line. Values keep whatever
            // follows the colon, including any leading space.
            line = line.trim();

            if (line.indexOf(BEGIN_ACTION_TOKEN) == 0) {

            	log.debug("Begin Action Token"); //$NON-NLS-1$
            	
            	// A new opening line replaces the current revision; an unclosed previous block is
            	// discarded.
            	revision = new Revision();

            } else if (line.indexOf(END_ACTION_TOKEN) == 0) {
            
            	log.debug("End Action Token"); //$NON-NLS-1$
            	
                // Revisions are filtered against the command rules here, at the end of their
                // block, before the user and path filters in doFormat.
                if (isRevisionAcceptable(revision)) {
                    revList.add(revision);
                }

            } else if (line.indexOf(ACTION_TOKEN) == 0) {
            
            	log.debug("Action Token"); //$NON-NLS-1$
            	
                revision.setAction(line.substring(ACTION_TOKEN.length()));

            } else if (line.indexOf(DATE_TOKEN) == 0) {
            
            	log.debug("Date Token"); //$NON-NLS-1$
            	
                try {
                	revision.setDate(CC_DATE.parse(line.substring(DATE_TOKEN.length())));
                } catch (ParseException pe) {
                	log.error("Cannot parse date: " + line.substring(DATE_TOKEN.length())); //$NON-NLS-1$
                }

            } else if (line.indexOf(USER_TOKEN) == 0) {
            
            	log.debug("User Token"); //$NON-NLS-1$
            	
                revision.setUsername(line.substring(USER_TOKEN.length()));

            } else if (line.indexOf(OBJECT_TOKEN) == 0) {

            	log.debug("Object Token"); //$NON-NLS-1$
            	
                revision.setFilename(line.substring(OBJECT_TOKEN.length()));

            } else if (line.indexOf(LABELS_TOKEN) == 0) {
            
            	log.debug("Labels Token"); //$NON-NLS-1$
            	
            	revision.setLabels(line.substring(LABELS_TOKEN.length()));

            } else if (line.indexOf(EVENT_TOKEN) == 0) {
            
            	log.debug("Event Token"); //$NON-NLS-1$
            	
            	revision.setEvent(line.substring(EVENT_TOKEN.length()));

            } else if (line.indexOf(COMMENT_TOKEN) == 0) {
            
            	log.debug("Comment Token"); //$NON-NLS-1$
            	
            	revision.setComment(line.substring(COMMENT_TOKEN.length()));

            } else if (line.trim().length() > 0) { // Tail end of comments are here
            	
            	log.debug("Comment Without Token"); //$NON-NLS-1$
            	
            	if (revision != null) {
            		revision.addComment("\n" + line);
            	}

            } else {
            	log.debug("Unprocessed token"); //$NON-NLS-1$
            }
            
            log.debug("Done with while loop");             //$NON-NLS-1$
        }
        return revList;
    }

    /**
     * Checks a revision against the end date and the changelog rules
     * (root path, branch path, branch and label) of the command.
     */
    private boolean isRevisionAcceptable(Revision revision)
    {
        // Each rule row holds [0] and [1], which both must occur in the file name, [2] a branch
        // that must also occur when not null, and [3] a label, where null means no label filter. A
        // revision passes if any row accepts it; no later row sets the result back to false. A
        // null file name or an empty rule array gives false.
        boolean result = false;
        
        // Limit to the included directory, branch, label and end date
        String[][] changeLogRules = command.getLoadRules();
        Date         endDate = command.getEndDate();
        
		String fileName = revision.getFilename();
		String labels   = revision.getLabels();
		String event    = revision.getEvent();
		Date revisionDate = revision.getDate();
        
        log.debug("Checking if revision is acceptable"); //$NON-NLS-1$

		if (fileName != null) {

			log.debug("There are " + changeLogRules.length + "changelog rules"); //$NON-NLS-1$, $NON-NLS-2$
			
			// Loop through all the branch paths and see if this file belongs to
			// any of them
			for (int i = 0; i < changeLogRules.length; i++) {
				// Check to see if the file is in our endDate range
				if (endDate != null && revisionDate != null && !endDate.after(revisionDate)) {
					log.debug("Revision is not in our interval"); //$NON-NLS-1$
	                if (endDate != null) {
	                	log.debug("endDate:" + endDate); //$NON-NLS-1$
	                }
	                if (revisionDate != null) {
	                	log.debug("revisionDate:" + revisionDate); //$NON-NLS-1$
	                }
				} else if (fileName.indexOf(changeLogRules[i][0]) != -1 && fileName.indexOf(changeLogRules[i][1]) != -1) { // Revision file name matched our branch path and root path
					if (changeLogRules[i][2] != null && fileName.indexOf(changeLogRules[i][2]) == -1) {
						log.debug("revision branch does not match the changelog branch for this path"); //$NON-NLS-1$
						log.debug("changeLogRules[i][2]:" + changeLogRules[i][2]); //$NON-NLS-1$
					} else if ("mkbranch".equals(revision.getAction()) && changeLogRules[i][2] != null && //$NON-NLS-1$
						(revision.getFilename().endsWith(changeLogRules[i][2]) ||
						 revision.getFilename().endsWith(changeLogRules[i][2]+"\\0") || //$NON-NLS-1$
						 revision.getFilename().endsWith(changeLogRules[i][2]+"/0"))) { //$NON-NLS-1$
						log.debug("Found a maintenance mkbranch action");
					} else if (changeLogRules[i][3] == null) { // We're only filtering based on branchPath
						log.debug("No label specified"); //$NON-NLS-1$
						result = true;
					} else if (!"mklabel".equals(revision.getAction()) && //$NON-NLS-1$
							   !"rmlabel".equals(revision.getAction())) { //$NON-NLS-1$
						// For ordinary actions the label must appear somewhere in the revision's
						// labels text.
						if (labels != null && labels.indexOf(changeLogRules[i][3]) != -1) {
							log.debug("Found a change that matched our label"); //$NON-NLS-1$
							result = true;
						} else {
							log.debug("A label existed but did not match our load rules"); //$NON-NLS-1$
							
							log.debug("changeLogRules[i][3]:" + changeLogRules[i][3]); //$NON-NLS-1$
							
							if (labels != null) {
								log.debug("labels:" + labels);
							}
						}
					} else { // This was an action that created or removed the label
						
						log.debug("Label was made or removed"); //$NON-NLS-1$
						// For mklabel and rmlabel, the event must name the label in double quotes.
						// So rule label REL1 is not found in an event naming "REL10".
						if (event != null && event.indexOf("\"" + changeLogRules[i][3] + "\"") != -1) { //$NON-NLS-1$, $NON-NLS-2$
							log.debug("A matching label was made or removed"); //$NON-NLS-1$
							result = true;
						} else {
							log.debug("Label did not match the changelog label for this path"); //$NON-NLS-1$
							log.debug("changeLogRules[i][3]:" + changeLogRules[i][3]); //$NON-NLS-1$
						}
					}
				} else { // This revision did not match for this path
					log.debug("revision does not belong to one of the paths specified in the list of changelog rules"); //$NON-NLS-1$
					log.debug("fileName:" + fileName); //$NON-NLS-1$
					log.debug("changeLogRules[i][0]:" + changeLogRules[i][0]); //$NON-NLS-1$
					log.debug("changeLogRules[i][1]:" + changeLogRules[i][1]); //$NON-NLS-1$
				}
			}
		}

		return result;
    }

    /**
     * @return Returns the rawLogSink.
     */
    public OutputStream getRawLogSink() {
        return rawLogSink;
    }

    /**
     * @param rawLogSink The rawLogSink to set.
     */
    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }
}
