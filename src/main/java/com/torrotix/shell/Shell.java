package com.torrotix.shell;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Runs one process: its command line, environment variables and folder; pumps
 * its output to the given streams, waits for it and gives its exit code.
 * Secured environment values and masked arguments are hidden in what it prints.
 * <pre>
 *   Shell shell = command.createShell(args);
 *   shell.setDirectory(workDir);
 *   shell.setOutputStream(command.getStandardOut());
 *   int exitCode = shell.run();
 * </pre>
 */
public class Shell {

    private static final Logger log = Logger.getLogger(Shell.class);

    private final CommandLine commandLine;

    private final Map<String, String> environment = new LinkedHashMap<String, String>();

    private final Map<String, Boolean> securedVariables = new LinkedHashMap<String, Boolean>();

    private File directory;

    private OutputStream outputStream;

    private OutputStream errorStream;

    private String input;

    private boolean quiet = false;

    private Process process;

    private StreamPump outPump;

    private StreamPump errPump;

    private Integer exitCode;

    /**
     * @param commandStr the command and its arguments, split at white space
     *        outside single or double quotes
     */
    public Shell(String commandStr) {
        this(split(commandStr));
    }

    public Shell(String[] commandLine) {
        this(new CommandLine(commandLine));
    }

    public Shell(CommandLine commandLine) {
        this.commandLine = commandLine;
    }

    /**
     * Adds an environment variable; a null value adds nothing.
     */
    public void addEnvironmentVariable(String name, String value, boolean secured) {
        if (name != null && value != null) {
            environment.put(name, value);
            securedVariables.put(name, secured);
        }
    }

    public void addEnvironmentVariable(String name, String value) {
        addEnvironmentVariable(name, value, false);
    }

    /** The folder the process runs in (by default the agent's). */
    public void setDirectory(File directory) {
        this.directory = directory;
    }

    /** Where the process output goes; by default it is discarded. */
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /** Where the error output goes; by default it joins the output. */
    public void setErrorStream(OutputStream errorStream) {
        this.errorStream = errorStream;
    }

    /** Text given to the process on its standard input. */
    public void setInput(String input) {
        this.input = input;
    }

    /** Whether to leave out the command line printed before the process starts. */
    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public CommandLine getCommandLine() {
        return commandLine;
    }

    /**
     * Starts the process and the pumps of its output.
     */
    public synchronized void execute()
    throws ShellException {
        if (process != null) {
            throw new ShellException("The shell has already been executed");
        }
        ProcessBuilder builder = new ProcessBuilder(commandLine.getArguments());
        builder.environment().putAll(environment);
        if (directory != null) {
            builder.directory(directory);
        }
        builder.redirectErrorStream(errorStream == null);
        printHeader();
        try {
            process = builder.start();
        }
        catch (IOException e) {
            throw new ShellException("Unable to run [" + commandLine + "]: " + e.getMessage(), e);
        }
        outPump = new StreamPump(process.getInputStream(), outputStream);
        outPump.start();
        if (errorStream != null) {
            errPump = new StreamPump(process.getErrorStream(), errorStream);
            errPump.start();
        }
        try {
            if (input != null) {
                process.getOutputStream().write(input.getBytes(Charset.defaultCharset()));
            }
            process.getOutputStream().close();
        }
        catch (IOException e) {
            log.debug("Unable to write the process input", e);
        }
    }

    /**
     * Waits until the process has ended and its output has been pumped.
     * @return the exit code
     */
    public int waitFor()
    throws ShellException {
        try {
            int result = process.waitFor();
            outPump.waitForCompletion();
            if (errPump != null) {
                errPump.waitForCompletion();
            }
            synchronized (this) {
                exitCode = result;
            }
            return result;
        }
        catch (InterruptedException e) {
            throw new ShellException("Interrupted while waiting for [" + commandLine + "]", e);
        }
    }

    /**
     * Executes the process and waits for it.
     * @return the exit code
     */
    public int run()
    throws ShellException {
        execute();
        return waitFor();
    }

    public synchronized boolean isCompleted() {
        return exitCode != null || (process != null && !process.isAlive());
    }

    /**
     * @return the exit code, or null while the process runs
     */
    public synchronized Integer getExitCode() {
        return exitCode;
    }

    /**
     * Kills the process and every process it started.
     */
    public synchronized void killProcess()
    throws ShellException {
        if (process == null) {
            throw new ShellException("The shell has not been executed");
        }
        List<ProcessHandle> descendants = process.descendants().collect(Collectors.toList());
        process.destroyForcibly();
        descendants.forEach(ProcessHandle::destroyForcibly);
    }

    private void printHeader() {
        if (quiet || outputStream == null) {
            return;
        }
        PrintStream out = outputStream instanceof PrintStream
                ? (PrintStream) outputStream : new PrintStream(outputStream, true);
        StringBuilder header = new StringBuilder();
        header.append("command: ").append(commandLine).append('\n');
        if (directory != null) {
            header.append("directory: ").append(directory.getAbsolutePath()).append('\n');
        }
        for (Map.Entry<String, String> entry : environment.entrySet()) {
            boolean secured = securedVariables.get(entry.getKey());
            header.append("env: ").append(entry.getKey()).append('=')
                  .append(secured ? "****" : entry.getValue()).append('\n');
        }
        out.print(header);
        out.flush();
    }

    private static String[] split(String commandStr) {
        List<String> result = new ArrayList<String>();
        StringBuilder current = null;
        char quote = 0;
        for (char c : commandStr.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
                else {
                    current.append(c);
                }
            }
            else if (c == '"' || c == '\'') {
                quote = c;
                if (current == null) {
                    current = new StringBuilder();
                }
            }
            else if (Character.isWhitespace(c)) {
                if (current != null) {
                    result.add(current.toString());
                    current = null;
                }
            }
            else {
                if (current == null) {
                    current = new StringBuilder();
                }
                current.append(c);
            }
        }
        if (current != null) {
            result.add(current.toString());
        }
        return result.toArray(new String[result.size()]);
    }
}
