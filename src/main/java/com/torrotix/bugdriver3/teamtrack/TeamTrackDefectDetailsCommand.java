/*
 * Fetches several TeamTrack items by issue id in one query and turns each into a Bug. The ids
 * collected through addBugId become an IN list. The inherited execute() has already connected when
 * excecute0() builds the query, reads the returned items, and maps each one to a Bug with its
 * description, object id, item name, title, state and a readable type. The result is a Bug array
 * in the order the service returned the items.
 */
package com.torrotix.bugdriver3.teamtrack;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.bugdriver3.MultipleBugOperation;
import com.torrotix.command.CommandException;
import com.torrotix.drivers.teamtrack.soap.beans.TTItem;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TeamTrackDefectDetailsCommand extends TeamTrackCommand 
                                        implements MultipleBugOperation {

    private static final long serialVersionUID = -8678911250776038534L;
    
    /**
     * Passed as the last argument of the item query call.
     */
    private static final BigInteger EXPECTED_RESULTS = new BigInteger("1000");
    
    /**
     * Ids keep insertion order and duplicates. addBugId appends to the list, and getBugIdArray
     * returns its contents as a new array.
     */
    private ArrayList<String> bugIdList = new ArrayList<String>();
    
    public TeamTrackDefectDetailsCommand(Set<String> secureValues) {
        super(secureValues);
    }

    /**
     * @see com.torrotix.bugdriver3.MultipleBugOperation#getBugIdArray()
     */
    public String[] getBugIdArray() {
        String[] bugIdArray = new String[bugIdList.size()];
        bugIdList.toArray(bugIdArray);
        return bugIdArray;
    }

    /**
     * @see com.torrotix.bugdriver3.MultipleBugOperation#addBugId(java.lang.String)
     */
    public void addBugId(String bugId) {
        bugIdList.add(bugId);
    }

    /**
     * @see com.torrotix.bugdriver3.teamtrack.TeamTrackCommand#excecute0()
     */
    public Object excecute0() throws CommandException {
        
        // Allocate return collection
        List<Bug> bugList = new ArrayList<Bug>();
        
        // An empty id list is refused before any query is built, so no query with an empty IN list
        // is ever sent.
        if ((bugIdList != null) && (bugIdList.size() == 0)) {
            throw new IllegalArgumentException("Must provide defect ids");
        }
        
        try {

            // Build the query
            StringBuffer queryBuffer = new StringBuffer();
            // With ids BUG1 and BUG2, the loop builds TS_ISSUEID IN ('BUG1', 'BUG2'). A comma goes
            // between entries but not after the last one.
            queryBuffer.append("TS_ISSUEID IN (");
            for (int i = 0; i < bugIdList.size(); i++) {
                String defectId = bugIdList.get(i);
                // Escape embedded quotes so the id stays a single literal
                queryBuffer.append("'" + String.valueOf(defectId).replace("'", "''") + "'");
                if (i != (bugIdList.size() - 1)) {
                    queryBuffer.append(", ");
                }
            }
            queryBuffer.append(")");
            
            // Get defects
            TTItem[] items = teamTrackSoapService.getItemsByQuery(auth, TABLE_ID, queryBuffer.toString(), null, EXPECTED_RESULTS);
            
            // Build the bug list
            for (int i = 0; i < items.length; i++) {
                TTItem item = items[i];
                
                Bug bug = new Bug();
                
                bug.setDescription(item.getDescription());
                // The object id is the numeric item id, while the Bug id is the item name, which
                // carries the type prefix.
                bug.setObjectId(item.getGenericItem().getItemID());
                
                String id = item.getGenericItem().getItemName();
                bug.setId(id);
                bug.setName(item.getTitle());
                bug.setStatus(item.getState());
                
                // The type is read from the item name's prefix. For example, BUG00042 gives Bug
                // Report, while a name starting with none of the five codes gives Unknown.
                if (id.startsWith(TeamTrackCreateDefectCommand.BUG_REPORT)) {
                    bug.setType("Bug Report");
                } else if (id.startsWith(TeamTrackCreateDefectCommand.CHANGE_REQUEST)) {
                    bug.setType("Change Request");
                } else if (id.startsWith(TeamTrackCreateDefectCommand.ENHANCEMENT_REQUEST)) {
                    bug.setType("Enhancement Request");
                } else if (id.startsWith(TeamTrackCreateDefectCommand.PROBLEM_REPORT)) {
                    bug.setType("Problem Report");
                } else if (id.startsWith(TeamTrackCreateDefectCommand.TASK)) {
                    bug.setType("Task");
                } else {
                    bug.setType("Unknown");
                }
                
                bugList.add(bug);
            }
        } catch (RemoteException e) {
            throw new CommandException(e);
        }
        
        // Convert result to array
        Bug[] result = new Bug[bugList.size()];
        // The array is sized to the list, so toArray fills it and returns that same array.
        result = bugList.toArray(result);
        // Return the defect objects
        return result;
    }
}
