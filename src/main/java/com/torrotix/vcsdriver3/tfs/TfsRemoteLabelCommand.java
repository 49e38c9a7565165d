package com.torrotix.vcsdriver3.tfs;

import com.torrotix.vcsdriver3.WithLabel;

import java.util.Date;
import java.util.Set;

/**
 * Command to perform a label operation on a TFS remote system
 */
public class TfsRemoteLabelCommand extends TfsCommand implements WithLabel {

    private static final long serialVersionUID = 1L;
    private String message;
    private String label;
    /**
     * targetChangeset is a primitive and reads as 0 until set, while targetLabel and targetDate
     * read as null. This class stores all three independently and does not choose between them.
     */
    private int targetChangeset;
    private String targetLabel;
    private Date targetDate;

    /**
     * Constructor
     * 
     * @param secureValues values to be scrubbed from log data
     */
    public TfsRemoteLabelCommand(Set<String> secureValues) {
        // The metadata passed here fixes which script this command runs, so the subclass itself
        // chooses the operation.
        super(secureValues, REMOTE_LABEL_META_DATA);
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return targetChangeset
     */
    public int getTargetChangeset() {
        return targetChangeset;
    }

    /**
     * @param targetChangeset the changeset in history that is label target
     */
    public void setTargetChangeset(int targetChangeset) {
        this.targetChangeset = targetChangeset;
    }

    /**
     * @return targetLabel
     */
    public String getTargetLabel() {
        return targetLabel;
    }

    /**
     * @param targetLabel the Label of Label in history that is label target
     */
    public void setTargetLabel(String targetLabel) {
        this.targetLabel = targetLabel;
    }

    /**
     * @return targetDate
     */
    public Date getTargetDate() {
        return targetDate;
    }

    /**
     * @param targetDate the Label of Date in history that is label target
     */
    public void setTargetDate(Date targetDate) {
        this.targetDate = targetDate;
    }

}
