/*
 * Vault command that runs the label-version script with a label name and an optional comment.
 */
package com.torrotix.vcsdriver3.vault;

import com.torrotix.command.var.VString;
import com.torrotix.vcsdriver3.WithLabel;

import java.util.Set;

public class VaultLabelCommand
        extends VaultCommand
        implements WithLabel {

    private static final long serialVersionUID = 3178013726359243915L;
    /**
     * Both start null until set. The label is a plain string, while the comment is a VString that
     * is resolved on demand.
     */
    private String label = null;
    private VString comment = null;

    public VaultLabelCommand(Set<String> secureValues) {
        super(secureValues, LABEL_VERSION_META_DATA);
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public VString getComment() {
        return this.comment;
    }

    /**
     * Returns null when no comment was set, otherwise the resolved comment text.
     */
    public String getResolvedComment() {
        String result = null;

        if (this.comment != null) {
            result = this.comment.getResolvedStr();
        }

        return result;
    }

    public void setComment(VString comment) {
        this.comment = comment;
    }

}
