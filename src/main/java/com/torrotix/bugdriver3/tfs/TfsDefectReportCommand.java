/*
 * Holds the ids of the bugs to report and collects the Bug objects that TfsDefectDetailsFormatter
 * parses from the defect-report output.
 */
package com.torrotix.bugdriver3.tfs;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.bugdriver3.MultipleBugOperation;

import java.util.ArrayList;
import java.util.Set;

public class TfsDefectReportCommand extends TfsCommand implements MultipleBugOperation {
    
    private static final long serialVersionUID = -8538287933312583273L;

    private ArrayList<String> bugIdList = new ArrayList<String>();
    private ArrayList<Bug> bugs = new ArrayList<Bug>();
    
    public TfsDefectReportCommand(Set<String> secureValues) {
        super(secureValues, DEFECT_REPORT_META_DATA);
    }
    
    /**
     * Returns a new array, so changing it does not alter the id list.
     */
    public String[] getBugIdArray() {
        String[] bugIdArray = new String[bugIdList.size()];
        bugIdList.toArray(bugIdArray);
        return bugIdArray;
    }
    
    public void addBugId(String bugId) {
        bugIdList.add(bugId);
    }
    
    public void addBug(Bug bug) {
        bugs.add(bug);
    }
    
    /**
     * Returns the live list, unlike getBugArray, which copies it.
     */
    public ArrayList<Bug> getBugs() {
        return bugs;
    }

    public Bug[] getBugArray() {
        Bug[] result = new Bug[bugs.size()];
        result = bugs.toArray(result);
        return result;
    }
}
