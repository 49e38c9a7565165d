/*
 * Holds the outcome of one command run: a return value or an exception, an exit code, the stdout,
 * stderr and zipped log files, and the error line numbers found in stdout and stderr. Exceptions
 * are rebuilt before they are stored, so the stored chain holds only ShellExitCodeException,
 * CommandException, RuntimeException, Exception, Error or Throwable. Line-number arrays are copied
 * on the way in and on the way out. replay() gives the outcome back to a caller as a throw or a
 * return value. readObject reads fields by name, using a default for any field the stream lacks.
 */
package com.torrotix.devilfish.services.command;

import com.torrotix.command.CommandException;
import com.torrotix.command.shell.ShellExitCodeException;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CommandResult implements Serializable {
    private static final long serialVersionUID = 7124636221786119331L;

    /**
     * A zero-length array has no elements to change, so this one instance serves every result that
     * has no line numbers.
     */
    private static final int[] EMPTY = new int[0];

    /**
     * A null array becomes EMPTY, so the line-number getters never return null.
     */
    private static int[] copy(int[] array) {
        return (array != null) ? (int[])array.clone() : EMPTY;
    }

    /**
     * Rebuilds the cause first, recursing to the end of the chain, so each new exception can be
     * built with its rebuilt cause. Example: an IOException "disk" caused by a
     * NullPointerException with no message becomes Exception "[java.io.IOException] disk", caused
     * by RuntimeException "[java.lang.NullPointerException]". Returns null for null.
     */
    private static Throwable rewriteException(Throwable t) {
        Throwable result = null;

        if (t != null) {
            String message = t.getMessage();
            // With no message, only the bracketed class name remains; otherwise a space separates
            // the name from the message.
            message = (message == null) ? "" : " " + message;
            message = "[" + t.getClass().getName() + "]" + message;

            Throwable cause = rewriteException(t.getCause());
            StackTraceElement[] trace = t.getStackTrace();

            // This branch keeps the exit code in the copy. This branch and the CommandException
            // branch keep the plain message, without the class-name prefix.
            if (t instanceof ShellExitCodeException) {
                ShellExitCodeException sece = (ShellExitCodeException)t;
                result = new ShellExitCodeException(sece.getExitCode(), sece.getMessage(), cause);
            }
            else if (t instanceof CommandException) {
                result = new CommandException(t.getMessage(), cause);
            }
            else if (t instanceof RuntimeException) {
                result = new RuntimeException(message, cause);
            }
            else if (t instanceof Exception) {
                result = new Exception(message, cause);
            }
            else if (t instanceof Error) {
                result = new Error(message, cause);
            }
            else {
                result = new Throwable(message, cause);
            }

            // The copy gets the first exception's trace, not the trace of this method.
            result.setStackTrace(trace);
        }

        return result;
    }

    private Object value = null;
    private Throwable exception = null;
    private int exitCode = 0;
    private File stdOutFile = null;
    private File stdErrFile = null;
    private File zippedLogFile = null;
    private int[] stdErrErrorLineNumbers = EMPTY;
    private int[] stdOutErrorLineNumbers = EMPTY;

    public CommandResult(Object value) {
        this.value = value;
    }

    /**
     * Goes through setException so a stored exception is always the rebuilt one.
     */
    public CommandResult(Throwable exception) {
        setException(exception);
    }

    public int[] getStdErrErrorLineNumbers() {
        return copy(this.stdErrErrorLineNumbers);
    }

    public void setStdErrErrorLineNumbers(int[] stdErrErrorLineNumbers) {
        this.stdErrErrorLineNumbers = copy(stdErrErrorLineNumbers);
    }

    public int[] getStdOutErrorLineNumbers() {
        return copy(this.stdOutErrorLineNumbers);
    }

    public void setStdOutErrorLineNumbers(int[] stdOutErrorLineNumbers) {
        this.stdOutErrorLineNumbers = copy(stdOutErrorLineNumbers);
    }

    public Object getValue() {
        return value;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean hasException() {
        return (exception != null);
    }

    // Stores a rebuilt copy of the exception chain: known exception types
    // (ShellExitCodeException, CommandException) are recreated as such, all
    // others become generic types whose message is prefixed with the
    // original class name. Stack traces are carried over.
    public void setException(Throwable t) {
        if (t != null) {
            t = rewriteException(t);
        }
        this.exception = t;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    /**
     * A stored ShellExitCodeException takes priority over setExitCode. Example: setExitCode(0)
     * with a stored exception whose exit code is 3 returns 3.
     */
    public int getExitCode() {
        int result = this.exitCode;

        if (exception instanceof ShellExitCodeException) {
            ShellExitCodeException exitException = (ShellExitCodeException)this.exception;
            result = exitException.getExitCode();
        }

        return result;
    }

    public void setZippedLogFile(File zippedLogFile) {
        this.zippedLogFile = zippedLogFile;
    }

    public File getZippedLogFile() {
        return zippedLogFile;
    }

    public void setStdOutFile(File stdOutFile) {
        this.stdOutFile = stdOutFile;
    }

    public File getStdOutFile() {
        return stdOutFile;
    }

    public void setStdErrFile(File stdErrFile) {
        this.stdErrFile = stdErrFile;
    }

    public File getStdErrFile() {
        return stdErrFile;
    }

    /**
     * The caller sees the rebuilt exception type, not the class that was first thrown.
     */
    public Object replay() throws Throwable {
        if (exception != null) {
            throw exception;
        }

        return value;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * Each tabCount adds one leading tab, and every line of the value gets one more tab than that.
     * Example: tabCount 1 prefixes the frame lines with "\t" and each value line with "\t\t". The
     * exception is printed with its own toString.
     */
    public String toString(int tabCount) {
        StringBuffer tab = new StringBuffer();
        for(int i = 0; i < tabCount; i++) {
            tab.append("\t");
        }
        // The nested tab adds one more to the original tab mark
        String nestedTab = tab.toString() + "\t";

        String s = tab + getClass().getName() + " [";
        s += "\n" + tab + "  value    : " + tabIndent(String.valueOf(value), nestedTab);
        s += "\n" + tab + "  exception: " + String.valueOf(exception);
        s += "\n" + tab + "]";
        return s;
    }

    private String tabIndent(String s, String tab) {
        StringBuffer result = new StringBuffer();
        
        // String.split drops trailing empty lines. An empty string still yields one element, so
        // the result is just the tab.
        String[] lineArray = s.split("\n");
        for(int i = 0; i < lineArray.length; i++) {
            if (i > 0) {
                result.append("\n");
            }

            result.append(tab).append(lineArray[i]);
        }
        
        return result.toString();
    }

    /**
     * Reading through GetField means a stream that lacks a field gets null, 0 or EMPTY instead of
     * failing. The stored exception is taken as it is and is not rewritten again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream.GetField fields = in.readFields();

        this.value = fields.get("value", null);
        this.exception = (Throwable)fields.get("exception", null);
        this.exitCode = fields.get("exitCode", 0);
        this.stdOutFile = (File)fields.get("stdOutFile", null);
        this.stdErrFile = (File)fields.get("stdErrFile", null);
        this.zippedLogFile = (File)fields.get("zippedLogFile", null);

        this.stdErrErrorLineNumbers = (int[])fields.get("stdErrErrorLineNumbers", EMPTY);
        this.stdOutErrorLineNumbers = (int[])fields.get("stdOutErrorLineNumbers", EMPTY);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The default format writes the fields under the names that readObject looks up.
        out.defaultWriteObject();
    }
}
