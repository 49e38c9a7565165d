/*
 * Scripted command that runs the remote-label script, carrying the label, its message and optional
 * replacement and date values. It implements WithLabel through getLabel and setLabel.
 */
package com.torrotix.vcsdriver3.subversion;

import com.torrotix.vcsdriver3.WithLabel;

import java.util.Date;
import java.util.Set;

public class SvnRemoteLabelCommand extends SvnCommand implements WithLabel {

    private static final long serialVersionUID = 153731677943465819L;
    private String message;
    private String label;
    /**
     * The replacement fields and the date start null and stay null unless a caller sets them.
     */
    private String replaceRevision = null;
    private String replaceLabel = null;
    private Date date = null;

    public SvnRemoteLabelCommand(Set<String> secureValues) {
        super(secureValues, REMOTE_LABEL_META_DATA);
    }
    
    public String getMessage() {
        return message;
    }

    public void setMessage(String _message) {
        message = _message;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String _label) {
        label = _label;
    }

    public String getReplaceRevision() {
        return replaceRevision;
    }

    public void setReplaceRevision(String replaceRevision) {
        this.replaceRevision = replaceRevision;
    }

    public String getReplaceLabel() {
        return replaceLabel;
    }

    public void setReplaceLabel(String replaceLabel) {
        this.replaceLabel = replaceLabel;
    }

    public Date getDate() {
        return date;
    }
    
    public void setDate(Date date) {
        this.date = date;
    }
}
