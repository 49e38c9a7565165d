/*
 * Carries the comment text and the target bug id for the TFS add-comment script, and binds itself
 * to the add-comment script metadata in its constructor; both fields start null and are filled
 * through plain setters.
 */
package com.torrotix.bugdriver3.tfs;

import com.torrotix.bugdriver3.AddCommentsCommand;

import java.util.Set;

/**
 * Use this class when you want to add a comment to a bug or bugs.
 */
public class TfsAddCommentCommand extends TfsCommand implements AddCommentsCommand {
    
    private static final long serialVersionUID = -1275040346542259782L;

    private String commentBody = null;
    private String bugId = null;
    
    public TfsAddCommentCommand(Set<String> secureValues) {
        super(secureValues, ADD_COMMENT_META_DATA);
    }
    
    public String getCommentBody() {
        return commentBody;
    }

    public void setCommentBody(String commentBody) {
        this.commentBody = commentBody;
    }

    public String getBugId() {
        return bugId;
    }

    public void setBugId(String bugId) {
        this.bugId = bugId;
    }
}
