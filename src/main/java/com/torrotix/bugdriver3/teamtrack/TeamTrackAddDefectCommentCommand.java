/*
 * Appends a titled note to one TeamTrack item found by its issue id. The inherited execute()
 * connects and fills the service and auth fields, then calls excecute0(). excecute0() queries for
 * the item, copies its existing notes into a list, adds the new note at the end, writes the whole
 * array back onto the item and saves it with updateItem. bugId must be set first. title and
 * commentBody are sent as they are, null included.
 */
package com.torrotix.bugdriver3.teamtrack;

import com.torrotix.bugdriver3.AddCommentsCommand;
import com.torrotix.command.CommandException;
import com.torrotix.drivers.teamtrack.soap.beans.AttachmentAccessType;
import com.torrotix.drivers.teamtrack.soap.beans.Note;
import com.torrotix.drivers.teamtrack.soap.beans.TTItem;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TeamTrackAddDefectCommentCommand extends TeamTrackCommand
                                              implements AddCommentsCommand {

    private static final long serialVersionUID = 5960668300290864098L;
    
    /**
     * Passed as the last argument of the item query. The code then acts only on a result array of
     * exactly one item.
     */
    private static final BigInteger EXPECTED_RESULTS = new BigInteger("1");
    /**
     * Fixed transition id sent with updateItem when the changed item is saved; the create command
     * sends the same value on submit.
     */
    private static final BigInteger TRANSITION_ID = new BigInteger("0");
    
    private String bugId = null;
    private String commentBody = null;
    private String title = null;

    public TeamTrackAddDefectCommentCommand(Set<String> secureValues) {
        super(secureValues);
    }

    /**
     * @return the bugId
     */
    public String getBugId() {
        return bugId;
    }

    /**
     * @param bugId the bugId to set
     */
    public void setBugId(String bugId) {
        this.bugId = bugId;
    }

    /**
     * @return the commentBody
     */
    public String getCommentBody() {
        return commentBody;
    }

    /**
     * @param commentBody the commentBody to set
     */
    public void setCommentBody(String commentBody) {
        this.commentBody = commentBody;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @see com.torrotix.bugdriver3.teamtrack.TeamTrackCommand#excecute0()
     */
    public Object excecute0() throws CommandException {
        
        // Checked before the query, so a missing id fails with IllegalArgumentException rather
        // than a CommandException.
        if ((bugId == null) || (bugId.length() == 0)) throw new IllegalArgumentException("Must Provide a Defect Id");
        
        try {

            // Single quotes are doubled so the id stays one quoted literal; for example A'7
            // becomes TS_ISSUEID = 'A''7'.
            String query = "TS_ISSUEID = '" + bugId.replace("'", "''") + "'";
            TTItem[] items = teamTrackSoapService.getItemsByQuery(auth, TABLE_ID, query, null, EXPECTED_RESULTS);
            
            // Validate the Results
            if ((items != null) && (items.length == 1)) {
                // MATCH
            } else if ((items != null) && (items.length > 1)) {
                throw new IllegalStateException("Expeted 1 result and received " + items.length);
            } else {
                // Both a null and an empty result end here. These IllegalStateExceptions pass
                // through execute() unwrapped, because it converts only URL, service and remote
                // exceptions.
                throw new IllegalStateException("Expeted 1 result and received None");
            }
            
            // Get the current collection of notes
            Note[] notes = items[0].getNoteList();
            // Existing notes are copied first so that the array written back holds the old notes
            // followed by the new one. A null note list simply starts the list empty.
            List<Note> noteList = new ArrayList<Note>();
            if (notes != null) {
                for (int i = 0; i < notes.length; i++) {
                    noteList.add(notes[i]);
                }
            }
            
            // Create a new note
            Note note = new Note();
            note.setTitle(title);
            note.setNote(commentBody);
            note.setAccessType(AttachmentAccessType.fromString("ATTACHACCESS-DEFAULT"));
            
            // Append the new note
            noteList.add(note);
            
            // Convert the list back 
            notes = new Note[noteList.size()];
            // The array is sized to the list, so toArray fills it and returns that same array.
            notes = noteList.toArray(notes);
            
            // Append the comment
            items[0].setNoteList(notes);
            
            // Save the update
            teamTrackSoapService.updateItem(auth, items[0], TRANSITION_ID);

        } catch (RemoteException e) {
            // Remote failures from either the query or the update reach the caller as
            // CommandException.
            throw new CommandException(e);
        }
        
        // Nothing is returned. Success shows only as a return without an exception.
        return null;
    }
}
