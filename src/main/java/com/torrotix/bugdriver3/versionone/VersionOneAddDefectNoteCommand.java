/*
 * Adds a note to an existing VersionOne defect or story. execute0 finds the target by its number
 * through the inherited retrieveDefectId, creates a Note asset under it, fills Name from title and
 * Content from commentBody, saves it and prints the new note's token. The setters have to be
 * called before execute, because execute builds the metaModel and services this class uses.
 */
package com.torrotix.bugdriver3.versionone;

import com.torrotix.bugdriver3.AddCommentsCommand;
import com.torrotix.command.CommandException;
import com.versionone.Oid;
import com.versionone.apiclient.Asset;
import com.versionone.apiclient.interfaces.IAssetType;
import com.versionone.apiclient.interfaces.IAttributeDefinition;
import com.versionone.apiclient.exceptions.V1Exception;

import java.util.Set;

public class VersionOneAddDefectNoteCommand extends VersionOneCommand implements AddCommentsCommand {
    
    private static final long serialVersionUID = -1263827242676155735L;
    
    private String bugId = null;
    private String title = null;
    private String commentBody = null;
    
    public VersionOneAddDefectNoteCommand(Set<String> secureValues) {
        super(secureValues);
    }

    
    public String getBugId() {
        return bugId;
    }

    
    public void setBugId(String defectId) {
        this.bugId = defectId;
    }

    
    public String getTitle() {
        return title;
    }

    
    public void setTitle(String title) {
        this.title = title;
    }

    
    public String getCommentBody() {
        return commentBody;
    }

    
    public void setCommentBody(String commentBody) {
        this.commentBody = commentBody;
    }
    
    

    /**
     * Runs from the inherited execute once metaModel and services exist. A number that matches no
     * item or several items ends in IllegalStateException from retrieveDefect, and API failures
     * are wrapped in CommandException. It always returns null, so the note token is reported only
     * by printing it.
     */
    @Override
    protected Object execute0() throws CommandException {
        println("defectId:" + bugId);
        println("title:" + title);
        println("commentBody:" + commentBody);
        
        try {
            Oid defectOid = retrieveDefectId(bugId);
        
            IAssetType noteType = metaModel.getAssetType("Note");
            // Passing the target's Oid as the context creates the note attached to that defect or
            // story.
            Asset newNote = services.createNew(noteType, defectOid);
        
            IAttributeDefinition nameAttribute = noteType.getAttributeDefinition("Name");
            newNote.setAttributeValue(nameAttribute, title);
        
            IAttributeDefinition contentAttribute = noteType.getAttributeDefinition("Content");
            newNote.setAttributeValue(contentAttribute, commentBody);
        
            services.save(newNote);
            
            println(newNote.getOid().getToken());
        }
        catch (V1Exception e) {
            throw new CommandException(e);
        }
        
        return null;
    }
    
}
