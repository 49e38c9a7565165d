/*
 * Holds the target bug id and the comment text for the add-comment script. The constructor binds
 * the command to the add-comment script descriptor defined in the parent, so the scripted base
 * runs that script and the script reads these values through the getters.
 */
package com.torrotix.bugdriver3.clearquest;

import com.torrotix.bugdriver3.AddCommentsCommand;

import java.util.Set;

public class ClearQuestAddCommentCommand extends ClearQuestCommand 
                                         implements AddCommentsCommand {

    private static final long serialVersionUID = -2092495646692033427L;
    
    private String id;
    private String comment;

    public ClearQuestAddCommentCommand(Set<String> secureValues) {
        super(secureValues, ClearQuestCommand.ADD_COMMENT_META_DATA);
    }

    public String getCommentBody() {
        return comment;
    }

    public void setCommentBody(String comment) {
        this.comment = comment;
    }
    
    public String getBugId() {
        return this.id;
    }
    
    public void setBugId(String id) {
        this.id = id;
    }
}
