/*
 * Collects the bug ids to query before the defect-details script runs, and the Bug objects that
 * come back afterward, such as those the XML unmarshaller adds through addDefect. Ids and defects
 * live in two separate lists that start empty, while the type-definition map stays null until it
 * is set.
 */
package com.torrotix.bugdriver3.clearquest;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.bugdriver3.MultipleBugOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ClearQuestDefectDetailsCommand extends ClearQuestCommand 
                                      implements MultipleBugOperation {
    private static final long serialVersionUID = -4398507352060789260L;
    
    private ArrayList<String> defectIdList = new ArrayList<String>();
    private ArrayList<Bug> defectList = new ArrayList<Bug>();
    private HashMap<String, HashMap<String, String>> typeDefToTypeDefConfig = null;

    public ClearQuestDefectDetailsCommand(Set<String> secureValues) {
        super(secureValues, ClearQuestCommand.DEFECT_DETAILS_META_DATA);
    }

    /**
     * Copies the ids into a new array sized to the list. An empty list gives a zero-length array,
     * and changing the array leaves the list untouched.
     */
    public String[] getBugIdArray() {
        String[] defectIdArray = new String[defectIdList.size()];
        defectIdList.toArray(defectIdArray);
        return defectIdArray;
    }

    public void addBugId(String defectId) {
        defectIdList.add(defectId);
    }

    public void addDefect(Bug bug) {
        defectList.add(bug);
    }

    /**
     * Returns the list itself, not a copy, so callers see and can change the collected defects.
     */
    public List<Bug> getDefects() {
        return defectList;
    }

    public HashMap<String, HashMap<String, String>> getTypeDefToTypeDefConfig() {
        return typeDefToTypeDefConfig;
    }

    public void setTypeDefToTypeDefConfig(
            HashMap<String, HashMap<String, String>> typeDefToTypeDefConfig) {
        this.typeDefToTypeDefConfig = typeDefToTypeDefConfig;
    }
}
