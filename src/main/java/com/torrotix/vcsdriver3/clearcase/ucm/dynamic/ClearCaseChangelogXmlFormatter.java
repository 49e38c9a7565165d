/*
 * Parses history output made of blocks framed by "<-----" and "----->", with "Activity:",
 * "Action:", "Date:", "User:", "Object:" and "Comment:" lines, into revisions. Only revisions
 * whose object path contains one of the command's load rules are kept. These are sorted by
 * activity, user and date, then written as a changelog XML document. Each revision that passes the
 * user and file filters and is not a mkbranch becomes its own change set. The summary records
 * users, counts and the latest change set. setRawLogSink must be called before doFormat to take
 * effect. doFormat ends by marking the formatter done and calling notifyAll.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.dynamic;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public final class ClearCaseChangelogXmlFormatter extends ChangeLogXmlFormatter {
    /*****************************************************************************
     * CLASS VARS.
     ****************************************************************************/
    /**
     * Class logger
     */
    private static final Logger log = Logger.getLogger(ClearCaseChangelogXmlFormatter.class.getName());
    /**
     * Matches stamps such as "20070122.075516".
     */
    private static final String CC_DATE_FORMAT = "yyyyMMdd.HHmmss";
    
    /**
     * Property key written by writeDefectId when an activity matches the ClearQuest pattern.
     */
    public static final String CHANGE_PROPERTY_DEFECT = "defects";
    
    /*****************************************************************************
     * INSTANCE VARS.
     ****************************************************************************/
    /**
     * Where to store the raw changelog data - if applicable.
     */
    private OutputStream rawLogSink = null;
    /**
     * Destination of the XML; doFormat flushes the writer built on it but does not close it.
     */
    private OutputStream xmlLogSink = null;
    
    private Writer out = null;
    /**
     * Assigned in doFormat before parseFileBlock, which reads from it, so parseFileBlock only
     * works during doFormat.
     */
    private BufferedReader in = null;
    private ClearCaseGetBaselineChangelogCommand command2 = null;

    /**
     * Null when the command's regex is null or empty, which turns off defect properties.
     */
    private final Pattern clearQuestDefectPattern;

    /**
     * Comparator for revisions 
     */
    static class RevisionComparator implements Comparator<Revision>
    {
    	public RevisionComparator()
    	{
    		// NOOP
    	}
    	
        /**
         * compares the activity then user name then date of the two revisions
         * @param base the base revision
         * @param target the target revision
         * @return result > 0 if base > target; result < 0 if base < target; 
         *         result = 0 if base = target
         */
    	@Override
		public int compare(final Revision base, final Revision target)
    	{
    		// Each side becomes one key string of activity, user name and date millis, with "0"
    		// for any null. For example, activity "A", user "bob" and 1000 ms give "Abob1000", and
    		// a null activity gives "0bob1000". The parts have no separator, so the key is
    		// compared as a single string.
    		StringBuffer baseStr = new StringBuffer();
    		StringBuffer targetStr = new StringBuffer();
    		if(base.activity != null)
    		{
    			baseStr.append(base.activity);
    		}
    		else
    		{
    			baseStr.append("0");
    		}
    		if(base.userName != null)
    		{
    			baseStr.append(base.userName);
    		}
    		else
    		{
    			baseStr.append("0");
    		}
    		if(base.date != null)
    		{
    			baseStr.append(base.date.getTime());
    		}
    		else
    		{
    			baseStr.append("0");
    		}
    		if(target.activity!= null)
    		{
    			targetStr.append(target.activity);
    		}
    		else
    		{
    			targetStr.append("0");
    		}
    		if(target.userName != null)
    		{
    			targetStr.append(target.userName);
    		}
    		else
    		{
    			targetStr.append("0");
    		}
    		if(target.date != null)
    		{
    			targetStr.append(target.date.getTime());
    		}
    		else
    		{
    			targetStr.append("0");
    		}
    		// The comparison is textual, so date millis are ordered by their characters, not their
    		// numeric values.
    		return baseStr.toString().compareTo(targetStr.toString());
    	}
    }

    /**
     * Each token is matched only at the start of a line, and the value kept is everything after
     * it, including any leading space.
     */
    private static final String BEGIN_ACTION_TOKEN = "<-----";
    private static final String END_ACTION_TOKEN = "----->";
    private static final String ACTIVITY_TOKEN = "Activity:";
    private static final String ACTION_TOKEN = "Action:";
    private static final String DATE_TOKEN = "Date:";
    private static final String USER_TOKEN = "User:";
    private static final String OBJECT_TOKEN = "Object:";
    private static final String COMMENT_TOKEN = "Comment:";
    private static final String MKBRANCH_TOKEN = "mkbranch";

    /**
     * One parser for each formatter instance, used only inside parseFileBlock under the
     * synchronized doFormat.
     */
    private final SimpleDateFormat CC_DATE = new SimpleDateFormat(CC_DATE_FORMAT);

    /**
     * Instantiate this class for a baseline changelog command.
     * 
     * @param source
     *            An lshistory stream
     * @param sink
     *            A stream to write the converted changelog to
     */
    public ClearCaseChangelogXmlFormatter(InputStream source, OutputStream sink, 
    		ClearCaseGetBaselineChangelogCommand command, ChangeLogSummary summary)
    {
        super(source, summary);
        xmlLogSink = sink;
        command2 = command;
        // The pattern is compiled once here; an invalid expression makes Pattern.compile throw out
        // of the constructor.
        if((command.getClearQuestRegEx() != null) && (command.getClearQuestRegEx().length() > 0))
        {
        	clearQuestDefectPattern = Pattern.compile(command.getClearQuestRegEx());
        }
        else
        {
        	clearQuestDefectPattern = null;
        }
        // These filters are later used by isUsernameAcceptable and isFilePathAcceptable in
        // doFormat.
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }

    
    /**
     * Expected input block:
     * <-----
     * Action: add
     * Activity: activity:sample_activity
     * Date: 20070122.075516
     * User: sampleuser
     * Object: /vobs/sample/file.txt@@/main/dev/1
     * Comment: sample comment
     * ----->
     */
    @Override
	protected synchronized void doFormat() {
        try {
        	
        	log.debug("Formatting output");

            String latestUser = null;
            Date latestChangeSetDate = null;
            int revisionCount = 0;
        	
            // With a raw sink set, the source is read through a WritingInputStream that is given
            // both the source and rawLogSink.
            if (rawLogSink == null) {
                in = getReaderForStream(getSource());
            }
            else {
                in = getReaderForStream(new WritingInputStream(getSource(), rawLogSink));
            }
            
            out = getWriterForStream(xmlLogSink);

            log.debug("Parsing File Block");

            // The whole input is parsed into memory before any XML is written, because the sort
            // needs every revision.
            List<Revision> revisionList = parseFileBlock();
            
            log.debug("Found " + revisionList.size() + " revisions");
            
            //sort list
            Collections.sort(revisionList, new RevisionComparator());
            
            writeChangeLogBegin(out);
            
            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("ClearCase");
            info.setRepositoryId("View: " + command2.getViewPath().getResolvedStr());
            info.setStartDate(command2.getStartDate());
            // With no end date, the range is closed at the current time.
            if (command2.getEndDate() == null) {
                info.setEndDate(new Date(System.currentTimeMillis()));
            }
            else {
                info.setEndDate(command2.getEndDate());
            }
            writeChangeLogInfo(out, info);

            Iterator<Revision> revisionListIter = revisionList.iterator();
            List<String> stringList = new ArrayList<String>();
            while (revisionListIter.hasNext() && isNotDone()) {
                Revision revision = revisionListIter.next();
                
                // Only revisions passing all three checks are counted and written; the rest still
                // reach the summary below.
                if (isUsernameAcceptable(revision.getUsername())
                        && isFilePathAcceptable(revision.getFilename())
                        && !isRevisionActionMkBranch(revision)) {

                    revisionCount++;

                    writeChangeSetBegin(out);

                    // store summary info
                    if (latestUser == null) {
                        // The first accepted revision seeds the latest user and date.
                        latestUser = revision.getUsername();
                        latestChangeSetDate = revision.getDate();
                    }
                    else {
                        // update if the latest date is not after the revision date
                        if (latestChangeSetDate == null || (revision.getDate() != null
                                && !latestChangeSetDate.after(revision.getDate()))) {
                            latestUser = revision.getUsername();
                            latestChangeSetDate = revision.getDate();
                        }
                    }
                    
                    // The activity serves as the change set id.
                    writeChangeSetId(out, revision.getActivity());
                    writeChangeSetUser(out, revision.getUsername());
                    writeChangeSetDate(out, revision.getDate());
                    stringList.clear();
                    stringList.add(revision.getComment());
                    writeChangeSetComment(out, stringList);
     
                    // write out the actual file/revision data.
                    writeFileSetBegin(out);
                    writeFileSetFile(out, revision.getAction(), revision.getFilename());
                    writeFileSetEnd(out);
                    
                    // Defect properties go inside the change set, before its end tag.
                    writeDefectId(out,revision);

                    writeChangeSetEnd(out);
                }

                // every parsed user is recorded, including filtered ones
                getSummary().addUser(revision.getUsername(), revision.getDate());
            }
            
            writeChangeLogEnd(out);

            // store summary info
            getSummary().setChangeCount(revisionCount);
            getSummary().setChangeSetCount(revisionCount);
            getSummary().setLatestChangeSetDate(latestChangeSetDate);
            getSummary().setLatestChangeSetUser(latestUser);
        }
        catch (Throwable t) {
            t.printStackTrace();

            setFormattingThrowable(t);
        }
        finally {
        	// Output is flushed even after a failure, so partial XML reaches the sink.
        	if(out != null)
        	{
	        	try
				{
					out.flush();
				} 
	        	catch (IOException e)
				{
					// NOP
				}
        	}
        	if(getSource() != null)
        	{
	            try {
	                getSource().close();
	            }
	            catch (IOException ioe) {
	                // NOOP
	            }
        	}

            setDone(true);

            // Wakes threads waiting on this instance; the monitor is held because doFormat is
            // synchronized.
            notifyAll();
        }
    }
    
    
    /**
	 * Writes the activity as a defect property when it matches the ClearQuest pattern.
	 */
	private void writeDefectId(final Writer out1, Revision revision) 
	{
		  if(clearQuestDefectPattern != null 
				  && revision.getActivity() != null
				  && revision.getActivity().length() > 0)
          {
              Matcher matcher = clearQuestDefectPattern.matcher(revision.getActivity());
              
              // matches() requires the whole activity string to fit the pattern, including any
              // space kept after "Activity:" by parseFileBlock.
              if(matcher.matches())
              {
                  LinkedHashMap<String, String> props = new LinkedHashMap<String,String>();
                  props.put(CHANGE_PROPERTY_DEFECT, revision.getActivity());
                  
                  writeChangeSetProperties(out, props);

              }
          }
		
	}

	/**
     * Determines if the revision action is "mkbranch".  If it is then
     * this function will return true which says the revision should
     * be ignored.
     * 
     * @param revision
     * @return
     */
    private boolean isRevisionActionMkBranch(Revision revision) {
    	
        boolean result = false;
        
        // Putting the constant first means a null action gives false instead of throwing.
        if (MKBRANCH_TOKEN.equals(revision.getAction())) {
            log.debug("This is a mkbranch revision it will be ignored");
            result = true;
        }
        
        return result;
    }

    /**
     * Reads from the input source and returns a List of Revision objects.
     * 
     * @return Returns a List of Revision objects.
     * @exception IOException
     */
    protected List<Revision> parseFileBlock()
        throws IOException {
        String line = null;
        List<Revision> revList = new ArrayList<Revision>();
        Revision revision = null;

        // A begin line starts a new revision, field lines fill the current one, and an end line
        // adds it if its path is accepted. A block with no end line is dropped when the next begin
        // line replaces it. Blank lines are ignored.
        while ((line = in.readLine()) != null && isNotDone()) {
        	log.debug("line:" + line);
            if(line.indexOf(BEGIN_ACTION_TOKEN) == 0 ) {
                log.debug("Begin Action Token");
                // new Revision found
            	revision = new Revision();
            }
            else if (line.indexOf(END_ACTION_TOKEN) == 0 ) {
                log.debug("Processing End Action Token");
                // Only add the revision if it is acceptable.
                if (isRevisionAcceptable(revision)) {
                    revList.add(revision);
                }
            }
            else if (line.indexOf(ACTIVITY_TOKEN) == 0 ) {
                log.debug("Processing Activity Token");
                revision.setActivity(line.substring(ACTIVITY_TOKEN.length()));
            }
            else if (line.indexOf(ACTION_TOKEN) == 0) {
                log.debug("Processing Action Token");
                revision.setAction(line.substring(ACTION_TOKEN.length()));
            }
            else if (line.indexOf(DATE_TOKEN) == 0) {
                log.debug("Processing Date Token");
                try {
                    // On a parse failure the date stays null, and the revision is still kept.
                    revision.setDate(CC_DATE.parse(
                        line.substring(DATE_TOKEN.length())));
                }
                catch (ParseException pe) {
                    log.error("Cannot parse date: " + line.substring(
                        DATE_TOKEN.length()));
                }
            }
            else if (line.indexOf(USER_TOKEN) == 0) {
                log.debug("Processing User Token");
                revision.setUsername(line.substring(USER_TOKEN.length()));
            }
            else if (line.indexOf(OBJECT_TOKEN) == 0) {
                log.debug("Processing Object Token");
                revision.setFilename(line.substring(OBJECT_TOKEN.length()));
            }
            else if (line.indexOf(COMMENT_TOKEN) == 0) {
                log.debug("Processing Comment Token");
                // A second "Comment:" line in a block replaces the earlier comment.
                revision.setComment(line.substring(COMMENT_TOKEN.length()));
            }
        	else if (line.trim().length() > 0)
            {
                log.debug("Processing Extra Comment");
                // add comment to existing comment in case comment is multi-line
                if(revision != null)
                {
                	// For example, "Comment: first" followed by "second" gives " first\nsecond".
                	revision.addComment("\n" + line);
                }
            }

        }
        return revList;
    }

    private boolean isRevisionAcceptable(Revision revision) {
        boolean result = true;
        // The path is accepted if it contains any load rule as a substring. For example, rule
        // "/vobs/sample" accepts "/vobs/sample/file.txt@@/main/dev/1". A null path, or an empty
        // rule array, rejects the revision.
        String[] loadRules = command2.getLoadRules();
        log.debug("loadRules:" + Arrays.toString(loadRules));

        boolean found = false;
        for (String loadRule : loadRules) {
        	if(revision.getFilename()!= null && revision.getFilename().indexOf(loadRule) != -1) {
        		found = true;
        		break;
        	}
        }
        
        if (!found) {
        	result = false;
        	log.debug("Revision was not in load rules");
        	log.debug("revision File Name:" + revision.getFilename());
        }
        log.debug("is Revision Acceptable " + result);
        
        return result;
    }

	public OutputStream getRawLogSink() {
		return rawLogSink;
	}

	/**
	 * The sink only takes effect if set before doFormat runs, because doFormat decides then
	 * whether to wrap the source.
	 */
	public void setRawLogSink(OutputStream rawLogSink) {
		this.rawLogSink = rawLogSink;
	}

}
