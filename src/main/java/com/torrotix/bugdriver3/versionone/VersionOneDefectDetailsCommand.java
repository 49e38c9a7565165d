/*
 * Fetches details for a batch of VersionOne items by number and returns them as a Bug array.
 * execute0 first loads every StoryStatus into statusMap, keyed by Oid token. It then splits the
 * ids by the D- prefix into defect and story numbers and runs at most one query per type, each
 * matching all of its numbers at once. Each returned asset becomes a Bug with its number, name,
 * status name taken from statusMap, description and type. Defects come before stories in the
 * result, and numbers with no match add no entry.
 */
package com.torrotix.bugdriver3.versionone;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.bugdriver3.MultipleBugOperation;
import com.torrotix.command.CommandException;
import com.versionone.Oid;
import com.versionone.apiclient.Asset;
import com.versionone.apiclient.Attribute;
import com.versionone.apiclient.filters.FilterTerm;
import com.versionone.apiclient.interfaces.IAssetType;
import com.versionone.apiclient.interfaces.IAttributeDefinition;
import com.versionone.apiclient.Query;
import com.versionone.apiclient.services.QueryResult;
import com.versionone.apiclient.exceptions.V1Exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VersionOneDefectDetailsCommand extends VersionOneCommand implements MultipleBugOperation {

    private static final long serialVersionUID = -2409194376165485476L;
    
    /**
     * Ids are kept in the order they were added. Duplicates and nulls are accepted here, and nulls
     * are dropped when execute0 splits the list.
     */
    private ArrayList<String> bugIdList = new ArrayList<String>();
    
    /**
     * Maps a status Oid token to its Name value. preFetchStatusTypes fills it and nothing clears
     * it, so a reused command keeps earlier entries, with later values overwriting them.
     */
    private Map<String, Object> statusMap = new HashMap<String, Object>();
    
    public VersionOneDefectDetailsCommand(Set<String> secureValues) {
        super(secureValues);
    }

    /**
     * Copies the ids into a new array, so changes to that array do not affect the list.
     */
    public String[] getBugIdArray() {
        String[] bugIdArray = new String[bugIdList.size()];
        bugIdList.toArray(bugIdArray);
        return bugIdArray;
    }

    public void addBugId(String bugId) {
        bugIdList.add(bugId);
    }

    /**
     * Sends one query for all StoryStatus assets, selecting only Name. It must run before either
     * item loop, because a status token missing from the map makes those loops throw; both defects
     * and stories use this map.
     */
    private void preFetchStatusTypes() throws V1Exception {
        IAssetType statusType = metaModel.getAssetType("StoryStatus");
        Query query = new Query(statusType);
        IAttributeDefinition statusName = statusType.getAttributeDefinition("Name");
        query.getSelection().add(statusName);

        QueryResult results = services.retrieve(query);
        
        for (int i = 0; i < results.getAssets().length; i++) {
            String id = null;
            Object name = null;
            Asset status = results.getAssets()[i];

            id = status.getOid().getToken();
            name = status.getAttribute(statusName).getValue();
            // Writes each pair straight to standard output rather than through the inherited
            // println.
            System.out.println("id:" + id + " name:" + name);
            statusMap.put(id, name);
        }
    }

    @Override
    protected Object execute0() throws CommandException {
        List<Bug> defectList = new ArrayList<Bug>();

        try {
            preFetchStatusTypes();
            
            List<String> defectIdList = new ArrayList<String>();
            List<String> storyIdList = new ArrayList<String>();
            
            // Example: [D-10, S-7, null, D-11] gives defect numbers [D-10, D-11] and story numbers
            // [S-7], and the null goes to neither list.
            for (int i=0; i<bugIdList.size(); i++) {
                String bugId = bugIdList.get(i);
                if (bugId != null && bugId.startsWith(DEFECT_ID_PREFIX)) {
                    defectIdList.add(bugId);
                }
                else if (bugId != null) {
                    storyIdList.add(bugId);
                }
            }
            
            // This block is skipped entirely when there are no defect numbers, so no query with an
            // empty filter is sent.
            if (defectIdList.size() > 0) {            
                defectType = metaModel.getAssetType(DEFECT_TYPE);
                Query defectQuery = new Query(defectType);
                
                IAttributeDefinition numberAttribute = defectType.getAttributeDefinition("Number");
                IAttributeDefinition statusAttribute = defectType.getAttributeDefinition("Status");
                IAttributeDefinition nameAttribute = defectType.getAttributeDefinition("Name");
                IAttributeDefinition descriptionAttribute = defectType.getAttributeDefinition("Description");
    
                defectQuery.getSelection().add(numberAttribute);
                defectQuery.getSelection().add(statusAttribute);
                defectQuery.getSelection().add(nameAttribute);
                defectQuery.getSelection().add(descriptionAttribute);
                
                FilterTerm numberTerm = new FilterTerm(numberAttribute);
                String[] bugIdArray = new String[defectIdList.size()];
                defectIdList.toArray(bugIdArray);
                // Passing the whole array makes one filter term that matches any of the numbers,
                // so one round trip covers the whole batch.
                numberTerm.equal(bugIdArray);
                defectQuery.setFilter(numberTerm);
                
                QueryResult results = services.retrieve(defectQuery);

                // Bugs are added in the order of the returned asset array, not in the order of
                // bugIdList.
                for (int i = 0; i < results.getAssets().length; i++) {
                    Bug bug = new Bug();
                    Asset defect = results.getAssets()[i];
    
                    Attribute idAttr = defect.getAttribute(numberAttribute); 
                    if (idAttr != null) {
                        // The casts assume Number and Name hold String values; any other value
                        // type raises ClassCastException.
                        bug.setId((String) idAttr.getValue());
                    }
    
                    Attribute nameAttr = defect.getAttribute(nameAttribute);
                    if (nameAttr != null) {
                        bug.setName((String) nameAttr.getValue());
                    }
    
                    Attribute statusAttr = defect.getAttribute(statusAttribute);
                    // Status is set only when it holds a real Oid whose token is not NULL, so
                    // items without a status keep none. A token that passes this check but is
                    // missing from statusMap stops the whole command with IllegalStateException.
                    if (statusAttr != null && statusAttr.getValue() != null 
                                           && statusAttr.getValue() instanceof Oid 
                                           && !((Oid)statusAttr.getValue()).getToken().equals("NULL")) {
                        Oid statusOid = (Oid)statusAttr.getValue();
                        if (statusMap.containsKey(statusOid.getToken())) {
                            bug.setStatus(String.valueOf(statusMap.get(statusOid.getToken())));
                        }
                        else {
                            throw new IllegalStateException("Status " + statusAttr.getValue() + " not found");
                        }
                    }
    
                    Attribute descrAttr = defect.getAttribute(descriptionAttribute);
                    if (descrAttr != null && descrAttr.getValue() != null) {
                        bug.setDescription((String) descrAttr.getValue());
                    }
                    
                    // The type is set from the constant, so callers can tell defects from stories
                    // in the merged result.
                    bug.setType(DEFECT_TYPE);
                    
                    defectList.add(bug);
                }
            }
            
            // Follows the defect branch but uses the Story type, and appends its results after all
            // the defects.
            if (storyIdList.size() > 0) {                        
                storyType = metaModel.getAssetType(STORY_TYPE);
                Query storyQuery = new Query(storyType);
                
                IAttributeDefinition numberAttribute = storyType.getAttributeDefinition("Number");
                IAttributeDefinition statusAttribute = storyType.getAttributeDefinition("Status");
                IAttributeDefinition nameAttribute = storyType.getAttributeDefinition("Name");
                IAttributeDefinition descriptionAttribute = storyType.getAttributeDefinition("Description");
    
                storyQuery.getSelection().add(numberAttribute);
                storyQuery.getSelection().add(statusAttribute);
                storyQuery.getSelection().add(nameAttribute);
                storyQuery.getSelection().add(descriptionAttribute);
                
                FilterTerm numberTerm = new FilterTerm(numberAttribute);
                String[] storyIdArray = new String[storyIdList.size()];
                storyIdList.toArray(storyIdArray);
                numberTerm.equal(storyIdArray);
                storyQuery.setFilter(numberTerm);
                
                QueryResult results = services.retrieve(storyQuery);
    
                for (int i = 0; i < results.getAssets().length; i++) {
                    Bug bug = new Bug();
                    Asset story = results.getAssets()[i];
    
                    Attribute idAttr = story.getAttribute(numberAttribute); 
                    if (idAttr != null) {
                        bug.setId((String) idAttr.getValue());
                    }
    
                    Attribute nameAttr = story.getAttribute(nameAttribute);
                    if (nameAttr != null) {
                        bug.setName((String) nameAttr.getValue());
                    }
    
                    Attribute statusAttr = story.getAttribute(statusAttribute);
                    if (statusAttr != null && statusAttr.getValue() != null 
                                           && statusAttr.getValue() instanceof Oid 
                                           && !((Oid)statusAttr.getValue()).getToken().equals("NULL")) {
                        Oid statusOid = (Oid)statusAttr.getValue();
                        if (statusMap.containsKey(statusOid.getToken())) {
                            bug.setStatus(String.valueOf(statusMap.get(statusOid.getToken())));
                        }
                        else {
                            throw new IllegalStateException("Status " + statusAttr.getValue() + " not found");
                        }
                    }
    
                    Attribute descrAttr = story.getAttribute(descriptionAttribute);
                    if (descrAttr != null && descrAttr.getValue() != null) {
                        bug.setDescription((String) descrAttr.getValue());
                    }
                    
                    bug.setType(STORY_TYPE);
                    
                    defectList.add(bug);
                }
            }            
        }
        catch (V1Exception e) {
            throw new CommandException(e);
        }
        
        // Always returns an array, which is empty when no id matched or every id was null.
        Bug[] bugs = new Bug[defectList.size()];
        defectList.toArray(bugs);
        return bugs;
    }

}
