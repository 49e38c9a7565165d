/*
 * Base for commands that upload files over HTTP; it holds the submission URL that subclasses post
 * to and passes the secure values to Command.
 */
package com.torrotix.drivers.file;

import com.torrotix.command.Command;

import java.net.URL;
import java.util.Set;

public abstract class AbstractTransferFileCommand extends Command {

    private static final long serialVersionUID = -2829436658244824529L;

    /**
     * Stays null until setFileSubmissionUrl is called; TransferFileCommand calls toString on it,
     * so it must be set before execution.
     */
    private URL fileSubmissionUrl;

    public AbstractTransferFileCommand(
            Set<String> secureValues) {
        super(secureValues);

    }

    public URL getFileSubmissionUrl() {
        return fileSubmissionUrl;
    }

    public void setFileSubmissionUrl(URL fileSubmissionUrl) {
        this.fileSubmissionUrl = fileSubmissionUrl;
    }
}
