package com.torrotix.bugdriver3.bugzilla;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BugzillaGetBugDetailsCommand extends BugzillaCommand {
    
    //Family serializable id
    private static final long serialVersionUID = -8270757157187403382L;
    
    private List<String> bugIds;
    private ArrayList<BugzillaBug> bugs;
    
    public BugzillaGetBugDetailsCommand(Set<String> secureValues) {
        super(secureValues, BUG_DETAILS_META_DATA);
        
        // Both lists start empty, so neither getter returns null before anything is added.
        bugIds = new ArrayList<>();
        bugs = new ArrayList<>();
    }

    /**
     * @return the bug ids
     */
    public List<String> getBugIds() {
        // Returns the held list itself, so changes made by callers change this command's ids.
        return bugIds;
    }

    
    /**
     * @param id the bugId to add
     */
    public void addtBugId(String id) {
        // Duplicate ids are not rejected.
        bugIds.add(id);
    }

    /**
     * @return the bugs
     */
    public ArrayList<BugzillaBug> getBugs() {
        return bugs;
    }

    
    /**
     * @param bug the bug to add
     */
    public void addBug(BugzillaBug bug) {
        this.bugs.add(bug);
    }
}
