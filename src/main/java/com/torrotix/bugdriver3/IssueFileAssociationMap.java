package com.torrotix.bugdriver3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class IssueFileAssociationMap implements Serializable
{
    private Map issue2FileAssociationListMap = new HashMap();
    private String currentIssue = null;
    
    public IssueFileAssociationMap()
	{
		super();
	}
    
    /**
     * Match a list of file associations with the current issue
     */
    public void addFileAssociations(List associationList)
    {
        if(currentIssue != null)
        {
            if(issue2FileAssociationListMap.containsKey(currentIssue))
            {
                List moduleAssociationList = (List)issue2FileAssociationListMap.get(currentIssue);
                moduleAssociationList.addAll(associationList);
            }
            else
            {
                issue2FileAssociationListMap.put(currentIssue, associationList);
            }
        }
    }

    /**
     * Add a file association directly to the issue file association map
     * 
     * @param issue
     * @param fileAssociation
     */
    public void addFileAssociation(String issue, FileAssociation fileAssociation)
    {
        if(issue2FileAssociationListMap.containsKey(issue))
        {
            List moduleAssociationList = (List)issue2FileAssociationListMap.get(issue);
            moduleAssociationList.add(fileAssociation);
        }
        else
        {
            List moduleAssocationList = new ArrayList();
            moduleAssocationList.add(fileAssociation);
            issue2FileAssociationListMap.put(issue, moduleAssocationList);
        }
    }
    
    /**
     * Add a file association directly to the issue file association map.
     * This method will add the file association to the current issue
     * 
     * @param fileAssociation
     */
    public void addFileAssociation(FileAssociation fileAssociation)
    {
        addFileAssociation(this.currentIssue, fileAssociation);
    }

    /**
     * Add a file association directly to the issue file association map
     * 
     * @param issue
     * @param moduleName
     * @param fixedRevision
     * @param foundRevision
     */
    public void addFileAssociation(String issue, String moduleName, String fixedRevision, String foundRevision)
    {
        
	    addFileAssociation(issue, new FileAssociation(moduleName, foundRevision, fixedRevision));
    }
    
    /**
     * Add a file association directly to the issue file association map.
     * This method will add the file association to the current issue.
     * 
     * @param moduleName
     * @param fixedRevision
     * @param foundRevision
     */
    public void addFileAssociation(String moduleName, String fixedRevision, String foundRevision)
    {
        if(currentIssue != null)
        {
	    	addFileAssociation(currentIssue, new FileAssociation(moduleName, foundRevision, fixedRevision));
        }
    }
    

    
    public void setCurrentIssue(String issue)
    {
        currentIssue = issue;
    }
    
    /**
     * Get the list of associations for an issue
     * 
     * @param issue
     */
    public List getAssociationListForIssue(String issue)
    {
        return (List)issue2FileAssociationListMap.get(issue);
    }
    
    /**
     * Get the IDs for the issues in the map
     */
    public Set getIssueSet()
    {
        return issue2FileAssociationListMap.keySet();
    }
    
    public Map getFileAssociationsToCheckout()
    {
        Map result = new TreeMap();
        
        Iterator issueItr = getIssueSet().iterator();
        
        while(issueItr.hasNext())
        {
            String issue = (String)issueItr.next();

            Iterator fileAssociationItr = 
                getAssociationListForIssue(issue).iterator();
            
            while(fileAssociationItr.hasNext())
            {
                FileAssociation fileAssociation = (FileAssociation)fileAssociationItr.next();
                if(result.containsKey(fileAssociation.getFileName()))
                {
                    String currentHighestFixedRevision = 
                        (String)result.get(fileAssociation.getFileName());
                    
                    String newFixedRevision = fileAssociation.getFixedRevision();

                    if(newFixedRevision != null)
                    {
	                    if(currentHighestFixedRevision != null)
	                    {
	                        if(compareRevisions(newFixedRevision, currentHighestFixedRevision) > 0)
	                        {
	                            result.put(fileAssociation.getFileName(), newFixedRevision);
	                        }
	                    }
	                    else
	                    {
	                        result.put(fileAssociation.getFileName(), newFixedRevision);
	                    }
                    }
                }
                else
                {
                    result.put(fileAssociation.getFileName(), fileAssociation.getFixedRevision());
                }
            }
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Compare two dotted revision strings part by part, numerically where possible
     */
    private static int compareRevisions(String a, String b)
    {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for(int i = 0; i < Math.min(aParts.length, bParts.length); i++)
        {
            int cmp;
            try
            {
                cmp = Long.compare(Long.parseLong(aParts[i]), Long.parseLong(bParts[i]));
            }
            catch(NumberFormatException e)
            {
                cmp = aParts[i].compareTo(bParts[i]);
            }
            if(cmp != 0)
            {
                return cmp;
            }
        }
        return aParts.length - bParts.length;
    }
}
