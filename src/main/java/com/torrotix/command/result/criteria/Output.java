/*
 * Criteria that matches a command result when any line of its standard output or standard error
 * file contains a match for any of the given regular expressions. matches() scans each existing
 * log with matchLines(), which tests every line with matchLine(). It then writes the matching line
 * numbers to a sidecar file next to the log and passes the same numbers to the result.
 */
package com.torrotix.command.result.criteria;

import com.torrotix.commons.util.IO;
import com.torrotix.devilfish.services.command.CommandResult;
import com.torrotix.logic.Criteria;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Output
extends Criteria {
	
	// ******************************************************************
	// API
	// ******************************************************************
	
	public static Criteria contains(String regex) {
		return containsAny(new String[] { regex });
	}
	
	
	public static Criteria containsAny(String[] regexs) {
		return new Output(regexs);
	}
	
	private static List<Pattern> compile(List<String> regexps) {
		List<Pattern> result = new ArrayList<Pattern>();
		
		for (String $regexp : regexps) {
			String regexp = $regexp;
			// An invalid expression throws PatternSyntaxException here, so bad input fails at
			// construction rather than at match time.
			Pattern pattern = Pattern.compile(regexp);
			result.add(pattern);
		}
		
		return result;
	}
	
	
	private static File newLinesFile(File log) {
		// For example, a log at out/build.log gets its line numbers in out/build.log.lines.
		return new File(log.getPath() + ".lines");
	}
	
	
	// ******************************************************************
	// Members
	// ******************************************************************
	
	private final List<Pattern> patterns;
	
	
	// ******************************************************************
	// Criteria
	// ******************************************************************
	
	public Output(String regexp) {
		this(compile(Collections.singletonList(regexp)));
	}
	
	
	public Output(String[] regexps) {
		this(compile(Arrays.asList(regexps)));
	}
	
	
	public Output(List<Pattern> patterns) {
		if (patterns == null) {
			throw new NullPointerException("patterns");
		}
		
		this.patterns = Util.immutableList(patterns);
	}
	
	
	protected IntList matchLines(File file)
	throws IOException {
		IntList lineNumbers = new IntList();
		LineNumberReader stdOutReader =
			IO.number(new FileReader(file));
		
		try {
			String line = null;
			
			while ((line = stdOutReader.readLine()) != null) {
				if (matchLine(line)) {
					// After readLine, getLineNumber is the number of the line just read, counting
					// from 1, so a hit on the third line records 3.
					int lineNumber = stdOutReader.getLineNumber();
					lineNumbers.add(lineNumber);
				}
			}
		}
		finally {
			IO.close(stdOutReader);
		}
		
		// Trimming makes getArray() return exactly the matched numbers with no unused slots.
		lineNumbers.trim();
		return lineNumbers;
	}
	
	
	protected boolean matchLine(String line) {
		for (
			Iterator<Pattern> it = patterns.iterator();
			it.hasNext();
		) {
			Pattern pattern = it.next();
			Matcher matcher = pattern.matcher(line);
			
			// find() accepts a match anywhere in the line, and the first matching pattern ends the
			// loop; with an empty pattern list no line matches.
			if (matcher.find()) {
				return true;
			}
		}
		
		return false;
	}
	
	
	public boolean matches(Object obj)
	throws IOException {
		CommandResult result = (CommandResult)obj;
		
		int totalLines = 0;
		File stdOut = result.getStdOutFile().getCanonicalFile();
		
		if (stdOut.isFile()) {
			IntList lines = matchLines(stdOut);
			
			File linesFile = newLinesFile(stdOut);
			lines.write(linesFile);
			totalLines += lines.size();
			
			result.setStdOutErrorLineNumbers(lines.getArray());
		}
		
		File stdErr = result.getStdErrFile().getCanonicalFile();
		
		// Both files are canonical, so when stdout and stderr are the same file it is scanned once
		// and its lines are not counted twice.
		if (stdErr.isFile() && !stdErr.equals(stdOut)) {
			IntList lines = matchLines(stdErr);
			
			File linesFile = newLinesFile(stdErr);
			lines.write(linesFile);
			totalLines += lines.size();
			
			result.setStdErrErrorLineNumbers(lines.getArray());
		}
		
		// For example, 2 hits in stdout and 1 in stderr give "3 lines matched" and true; if
		// neither log file exists the result is 0 and false.
		setResultMessage(totalLines + " lines matched");
		return totalLines > 0;
	}
}
