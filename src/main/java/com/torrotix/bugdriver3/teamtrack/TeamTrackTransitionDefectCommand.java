/*
 * Moves one TeamTrack item through a named workflow transition. excecute0() finds the item by
 * issue id and lists the transitions the service offers for it, printing each one's name, id, from
 * state and to state to standard out until the named one is found. It optionally sets extended
 * fields from the options pairs, then saves the item with updateItem using that transition's id.
 * When the item is not found exactly once, or no transition name matches, nothing is updated and
 * null is still returned.
 */
package com.torrotix.bugdriver3.teamtrack;

import com.torrotix.bugdriver3.SingleBugOperation;
import com.torrotix.command.CommandException;
import com.torrotix.drivers.teamtrack.soap.beans.NameValue;
import com.torrotix.drivers.teamtrack.soap.beans.TTItem;
import com.torrotix.drivers.teamtrack.soap.beans.Transition;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TeamTrackTransitionDefectCommand extends TeamTrackCommand
                                              implements SingleBugOperation {

    private static final long serialVersionUID = 1706505587249491940L;
    
    /**
     * Passed as the last argument of the query. Only a single-item result is acted on.
     */
    private static final BigInteger EXPECTED_RESULTS = new BigInteger("1");
    
    private String bugId = null;
    private String transitionName = null;
    
    /**
     * Name/value pairs for the extended fields sent with the transition. Each row needs at least
     * two entries, name first and value second.
     */
    private String[][] options = null;

    public TeamTrackTransitionDefectCommand(Set<String> secureValues) {
        super(secureValues);
    }

    /**
     * @see com.torrotix.bugdriver3.teamtrack.TeamTrackCommand#excecute0()
     */
    public Object excecute0() throws CommandException {
        
        // Only the transition name is checked up front; the bug id goes straight into the query.
        if ((transitionName == null) || (transitionName.length() == 0))
            throw new IllegalArgumentException("Must Specify a Transition Name");

        // Quotes are doubled as in the other commands; for example X'1 becomes TS_ISSUEID =
        // 'X''1'.
        String query = "TS_ISSUEID = '" + String.valueOf(bugId).replace("'", "''") + "'";
        
        try {
            
            // Find the item to transition
            TTItem[] items = 
                teamTrackSoapService.getItemsByQuery(auth, TABLE_ID, query, null, EXPECTED_RESULTS);
            
            if ((items != null) && (items.length == 1)) {
                BigInteger transitionId = null;
                // Transitions are fetched by the found item's numeric item id, not by the issue
                // id.
                Transition[] transitions = teamTrackSoapService.getAvailableTransitions(auth, items[0].getGenericItem().getItemID(), null);
                
                // The loop stops after the first match, so transitions listed after it are never
                // printed. Matching ignores case, so close and Close both match a transition named
                // Close.
                for (int i = 0; i < transitions.length && transitionId == null; i++) {
                    this.getStandardOut().println("Name:" + transitions[i].getName());
                    this.getStandardOut().println("ID:" + transitions[i].getTransitionID());
                    this.getStandardOut().println("From:" + transitions[i].getFromState());
                    this.getStandardOut().println("To:" + transitions[i].getToState());

                    if (transitionName.equalsIgnoreCase(transitions[i].getName())) {
                        transitionId = transitions[i].getTransitionID();
                        // The attribute names are only printed; they are not checked against the
                        // options.
                        String[] transitionAttributes = transitions[i].getTransitionAttributes();
                        if (transitionAttributes != null) {
                            this.getStandardOut().println("Transition has " + transitionAttributes.length + " attributes");
                            for (int j = 0; j < transitionAttributes.length; j++) {
                                this.getStandardOut().println("Field:" + transitionAttributes[j]);
                            }
                        } else {
                            this.getStandardOut().println("No Attributes Associated with Transition");
                        }
                    }
                }
                if (transitionId != null) {
                    // Without options, the item is saved with its extended fields exactly as
                    // fetched.
                    if (options != null) {
                        List<NameValue> nameValueList = new ArrayList<NameValue>();
                        for (int i = 0; i < options.length; i++) {
                            // For example, a row {"Severity","High"} yields one NameValue
                            // Severity=High. Entries beyond the second in a row are ignored.
                            NameValue nameValue = new NameValue(options[i][0], options[i][1], null);
                            nameValueList.add(nameValue);
                        }
                        NameValue[] nameValues = new NameValue[nameValueList.size()];
                        // The array is sized to the list, so toArray fills it in place and the
                        // returned reference can be ignored.
                        nameValueList.toArray(nameValues);
                        // These pairs replace the item's extended field list rather than adding to
                        // it.
                        items[0].setExtendedFieldList(nameValues);
                    }
                    
                    // The matched transition's id is sent with the save; without a match this call
                    // is skipped.
                    teamTrackSoapService.updateItem(auth, items[0], transitionId);
                }
            }
        } catch (RemoteException e) {
            throw new CommandException(e);
        }
        
        return null;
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
     * @return the transitionName
     */
    public String getTransitionName() {
        return transitionName;
    }

    /**
     * @param transitionName the transitionName to set
     */
    public void setTransitionName(String transitionName) {
        this.transitionName = transitionName;
    }

    /**
     * @return the options
     */
    public String[][] getOptions() {
        return options;
    }

    /**
     * @param options the options to set
     */
    public void setOptions(String[][] options) {
        this.options = options;
    }
}
