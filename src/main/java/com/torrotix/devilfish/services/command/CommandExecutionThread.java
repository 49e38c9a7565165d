/*
 * Runs one Command on its own thread and records the outcome on the CommandInfo it was built from.
 * The NDC should be set with setNdc before start. run pushes it for logging and passes it to
 * LogPathHelper to pick the zipped log, stdout and stderr files, and each sink writes to its own
 * file together with the shared log file. After the command returns or throws, the streams are
 * closed and an optional post-process script may turn a success into a failure. The final result,
 * with its file references and the end time, is then stored on the info. abort forwards to the
 * command so that another thread can stop a running execution.
 */
package com.torrotix.devilfish.services.command;

import com.torrotix.command.Command;
import com.torrotix.command.CommandException;
import com.torrotix.command.CommandResultException;
import com.torrotix.commons.logfile.AbstractLogFile;
import com.torrotix.commons.logfile.ILogFile;
import com.torrotix.commons.logfile.LogFileFactory;
import com.torrotix.commons.logfile.io.SplittingOutputStream;
import com.torrotix.drivers.util.LogPathHelper;
import com.torrotix.logic.Criteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 * Manages the execution of a command.
 */
public class CommandExecutionThread
        extends Thread {

    private static final Logger log = Logger.getLogger(CommandExecutionThread.class.getName());

    
    private CommandInfo info = null;

    protected CommandRequest request = null;
    private Command command = null;
    
    private PrintStream stdOutSink = null;
    private File stdOutFile = null;
    
    private PrintStream stdErrSink = null;
    private File stdErrFile = null;
    
    private String ndc;
    
    
    /**
     * Constructor.
     * 
     * @param info the command info. The command will be executed in the driver.
     */
    public CommandExecutionThread(CommandInfo info) {
        this.info = info;
        // The start time is stamped when the thread object is built, not when it starts running.
        info.setStartTime(new Date());

        request = info.getCommandRequest();
        command = request.getCommand();
    }


    
    /**
     * Get the associated command info.
     * 
     * @return the info.
     */
    public CommandInfo getInfo() {
        return info;
    }



    /** @see java.lang.Runnable#run().
     */
	public void run() {
        // Pushed first so that log events from setup, execution and post-processing all carry this
        // NDC.
        NDC.push(ndc);
	    CommandResult result = null;
	    Object value = null;
	    ILogFile logFile = null;
	    try {
    	    logFile = getCommandLogFile();

    	    log.debug("Setting up stdout sink");
    	    setupStdOutSink(logFile);
    	    log.debug("Setting up stderr sink");
    	    setupStdErrSink(logFile);
            
	        log.debug("Starting command");
            // Output from the command goes through the sinks installed above, so both sinks must
            // be in place before execute is called.
            value = command.execute();
	        log.debug("Command complete");

            result = new CommandResult(value);
            result.setExitCode(command.getExitCode());
	    }
	    catch (Throwable t) {
	        // Any failure, including one while opening the log file or the sinks, becomes an
	        // exception result. The return still runs the finally block, which does all of the
	        // recording.
	        result = new CommandResult(t);
	        return;
	    }
	    finally {
	        
	        // An aborted command that otherwise returned normally is turned into a failure here,
	        // which also makes the post-processing below skip it.
	        if (command.isAborted() && !result.hasException()) {
	            result.setException(new CommandException("Command was aborted"));
	        }
	        
	        // Close up the output streams if they are in use
	        closeStream(stdOutSink);
	        // When stdout and stderr are combined, both fields hold the same stream, so it is
	        // closed only once.
	        if (stdErrSink != stdOutSink) {
	            closeStream(stdErrSink);
	        }

	        try {
                logFile.close();
            }
            catch (Exception e) {
                log.warn("Unable to close log file: " + e.getMessage(), e);
            }
            
            // The file references are taken after the log file is closed, and the inner finally
            // copies them onto any replacement result.
            result.setZippedLogFile(logFile != null ? ((AbstractLogFile) logFile).getFile() : null);
            result.setStdOutFile(stdOutFile);
            result.setStdErrFile(stdErrFile);
	        
            CommandResult tempResult = result;
	        try {
    	        if (!result.hasException()) {
            	    try {
                        // post process the result
                        log.debug("Starting post-processing of command");
                        // Runs only for results without an exception. An IOException is logged and
                        // the original result kept, while any other Throwable becomes the new
                        // result.
                        result = postProcessResult(
                                command.getPostProcessLanguage(),
                                command.getPostProcessScript(),
                                result);
                        log.debug("Done post-processing");
                    }
                    catch (IOException e) {
                        // if an IOException was thrown, log it and consume the exception
                        log.error("error during post-processing", e);
                    }
                    catch (Throwable t) {
                        result = new CommandResult(t);
                    }
    	        }
            	
            	NDC.remove();
            }
	        finally {
                // Without this copy, a result replaced during post-processing would lose the
                // stdout, stderr and zipped log file references.
                if (result != tempResult) {
                    result.setStdOutFile(tempResult.getStdOutFile());
                    result.setStdErrFile(tempResult.getStdErrFile());
                    result.setZippedLogFile(tempResult.getZippedLogFile());
                }
            }
            
            // Recording comes last, after the streams are closed and post-processing has finished.
            info.setResult(result);
            info.setEndTime(new Date());
	    }
	}

	
	/**
     * Executes and returns the result of a post-processing script.
     * 
     * Only returns a different value if something went wrong during post processing.
     * 
     * @return The commandResult. If a post process script was not executed, 
     * returns the original.
     * 
     * @throws Exception An exception ocurred while post-processing the result.
     */
    protected CommandResult postProcessResult(String language, String script, CommandResult commandResult) 
    throws Exception {
        // A null or blank script returns the result unchanged, without creating a script manager.
        if (script == null || script.trim().length() == 0) {
            log.debug("no post-process script");
            return commandResult;
        }
        
        CommandResult result = commandResult;
        
        BSFManager mgr = new BSFManager();
        try {
            log.debug("running script: " + script);
            // The script may return null to accept the result or a Criteria to test it. Any other
            // return value fails the command.
            Object scriptResult = mgr.eval(language, "noFile", 0, 0, script);

            Criteria criteria;
            if (scriptResult == null) {
                criteria = null;
            }
            else if (Criteria.class.isInstance(scriptResult)) {
                criteria = (Criteria) scriptResult;
            }
            else {
                throw new CommandResultException(
                        "PostProcessingScript Returned Unexpected response: " + scriptResult);
            }
            
            // A Criteria that does not match the result fails the command and carries its result
            // message.
            if (criteria != null && ! criteria.matches(result)) {
                String message = criteria.getResultMessage();
                throw new CommandResultException(
                        "PostProcessingScript Failing command: " + message);
            }
        }
        catch (BSFException e) {
            // Script engine errors and other exceptions become a failed result here instead of
            // propagating to run.
            result = new CommandResult(e);
        }
        catch (Exception e) {
            result = new CommandResult(e);
        }
        
        return result;
    }


	
	/**
     * Get the log file for the command result.
     * 
     * @return the log file.
     */
    private ILogFile getCommandLogFile()
            throws IOException {
        // The zipped log location comes from the NDC, so each NDC gets its own combined log.
        File rawLogFile = LogPathHelper.getInstance().getZippedLogFileForNdc(ndc);
        return LogFileFactory.getInstance(rawLogFile);
    }
    


    /**
     * Setup the stdout sink for the command.
     * 
     * @param logFile The common log file.
     */
    private void setupStdOutSink(ILogFile logFile) 
    throws IOException {
        if (logFile == null) {
            throw new IllegalArgumentException("The parameter logFile must be non-null.");
        }
        
    	stdOutFile = LogPathHelper.getInstance().getStdOutFileForNdc(ndc);
    	
        // Pairs the stdout file stream with the shared log file's output stream. The PrintStream
        // is created with autoflush on.
        OutputStream temp = 
                new SplittingOutputStream(new FileOutputStream(stdOutFile), 
                        logFile.getOutputStream());
    	stdOutSink = new PrintStream(temp, true);
        command.setStandardOut(stdOutSink);
    }
    
    
    
    /**
     * Setup the stderr sink for the command.
     * 
     * @param logFile The common log file.
     */
    private void setupStdErrSink(ILogFile logFile) 
    throws IOException {
        if (logFile == null) {
            throw new IllegalArgumentException("The parameter logFile must be non-null.");
        }
        
    	// Combining reuses the stdout file and stream, so no separate stderr file is opened and
    	// both outputs land in one file.
    	if (request.getCombineStdOutAndErr()) {
    	    stdErrFile = stdOutFile;
    	    stdErrSink = stdOutSink;
            command.setStandardErr(stdErrSink);
    	}
    	else {
        	File oldErrFile = LogPathHelper.getInstance().getStdErrFileForNdc(ndc);
        	OutputStream temp = 
                    new SplittingOutputStream(new FileOutputStream(oldErrFile), 
                            logFile.getOutputStream());
        	stdErrFile = oldErrFile;
        	stdErrSink = new PrintStream(temp, true);
            command.setStandardErr(stdErrSink);
    	}
    }
    
    
    /**
     * Closes the specified output stream.
     */
    private void closeStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            }
            catch (IOException e) {
                log.error("Error closing OutputStream", e);
            }
        }
    }


	public String getNdc() {
		return ndc;
	}


	public void setNdc(String ndc) {
		this.ndc = ndc;
	}


    /**
     * Calls abort on the underlying command.
     */
    public void abort() {
        // A failure to abort is logged and not passed on to the caller.
        try {
            command.abort();
        }
        catch (CommandException e) {
            log.error("Exception during command abort", e);
        }
    }
}
