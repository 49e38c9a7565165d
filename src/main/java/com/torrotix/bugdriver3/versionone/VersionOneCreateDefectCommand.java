/*
 * Creates a new VersionOne Defect inside the project (Scope) named by issueProject. execute0
 * resolves the scope and sets Name from summary. It sets Description and FixedInBuild as plain
 * text when present, and sets Timebox, Team and Parent (from theme) as references to assets looked
 * up by name. It then saves the defect and prints its token. Every lookup by name goes through
 * retrieveAssetByName, which requires exactly one match. summary and issueProject are required,
 * and the other fields are skipped when null or empty.
 */
package com.torrotix.bugdriver3.versionone;

import com.torrotix.bugdriver3.CreateIssueCommand;
import com.torrotix.command.CommandException;
import com.versionone.Oid;
import com.versionone.apiclient.Asset;
import com.versionone.apiclient.filters.FilterTerm;
import com.versionone.apiclient.interfaces.IAssetType;
import com.versionone.apiclient.interfaces.IAttributeDefinition;
import com.versionone.apiclient.Query;
import com.versionone.apiclient.services.QueryResult;
import com.versionone.apiclient.exceptions.V1Exception;

import java.util.Set;

public class VersionOneCreateDefectCommand extends VersionOneCommand implements CreateIssueCommand {

    private static final long serialVersionUID = 1075868395275787735L;
    
    private String assignedTo = null;
    private String description = null;
    private String issueProject = null;
    private String summary = null;
    private String timebox = null;
    private String team = null;
    private String theme = null;
    private String fixedInBuild = null;
    
    public VersionOneCreateDefectCommand(Set<String> secureValues) {
        super(secureValues);
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }
    

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIssueProject() {
        return this.issueProject;
    }
    
    public void setIssueProject(String issueProject) {
        this.issueProject = issueProject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
    

    public String getTimebox() {
        return timebox;
    }

    
    public void setTimebox(String timebox) {
        this.timebox = timebox;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }


    public String getFixedInBuild() {
        return fixedInBuild;
    }


    public void setFixedInBuild(String fixedInBuild) {
        this.fixedInBuild = fixedInBuild;
    }


    /**
     * A null or empty summary is rejected with IllegalArgumentException before any server call.
     * Otherwise the scope is looked up first, so a blank or ambiguous project name fails before
     * the defect is built.
     */
    @Override
    protected Object execute0() throws CommandException {
        if (summary != null && summary.length() != 0) {

            try {
                Oid scopeOid = retrieveScopeId();

                // This local defectType hides the inherited field, so the inherited field is left
                // unchanged here.
                IAssetType defectType = metaModel.getAssetType("Defect");
                // Passing the scope Oid as the context creates the defect within that project.
                Asset newDefect = services.createNew(defectType, scopeOid);
            
                IAttributeDefinition nameAttribute = defectType.getAttributeDefinition("Name");
                newDefect.setAttributeValue(nameAttribute, summary);
            
                // set description if present
                if (description != null && description.length() > 0) {
                    IAttributeDefinition descriptionAttribute = defectType.getAttributeDefinition("Description");
                    newDefect.setAttributeValue(descriptionAttribute, description);
                }
                
                // set fixed in build if present
                if (fixedInBuild != null && fixedInBuild.length() > 0) {
                    IAttributeDefinition fixedInBuildAttribute = defectType.getAttributeDefinition("FixedInBuild");
                    newDefect.setAttributeValue(fixedInBuildAttribute, fixedInBuild);
                }
                
                // set timebox if present
                Asset timeboxAsset = retrieveTimebox();
                if (timeboxAsset != null) {
                    IAttributeDefinition timeboxAttrDef = defectType.getAttributeDefinition("Timebox");
                    newDefect.setAttributeValue(timeboxAttrDef, timeboxAsset.getOid());
                }
                
                // set team if present
                Asset teamAsset = retrieveTeam();
                if (teamAsset != null) {
                    IAttributeDefinition teamAttrDef = defectType.getAttributeDefinition("Team");
                    newDefect.setAttributeValue(teamAttrDef, teamAsset.getOid());
                }
                
                // set theme if present
                Asset themeAsset = retrieveTheme();
                if (themeAsset != null) {
                    // The theme asset goes into the defect's Parent attribute, not into an
                    // attribute named Theme.
                    IAttributeDefinition themeAttrDef = defectType.getAttributeDefinition("Parent");
                    newDefect.setAttributeValue(themeAttrDef, themeAsset.getOid());
                }
                
                // Nothing is written to the server until this save. A V1Exception here or in any
                // earlier lookup is rethrown as CommandException.
                services.save(newDefect);
                println(newDefect.getOid().getToken());
            }
            catch (V1Exception e) {
                throw new CommandException(e);
            }
        }
        else {
            throw new IllegalArgumentException("Must specify a defect summary!");
        }
        
        return null;
    }    
    
    /**
     * Returns null when no timebox name is set, and execute0 then leaves the attribute unset.
     * retrieveTeam and retrieveTheme follow the same pattern.
     */
    private Asset retrieveTimebox() throws V1Exception, CommandException {
        Asset result = null;
        if (timebox != null && timebox.length() > 0) {
            result = retrieveAssetByName(timebox, "Timebox");
        }
        return result;
    }
    
    private Asset retrieveTeam() throws V1Exception, CommandException {
        Asset result = null;
        
        if (team != null && team.length() > 0) {
            result = retrieveAssetByName(team, "Team");
        }
        
        return result;
    }
    
    private Asset retrieveTheme() throws V1Exception, CommandException {
        Asset result = null;
        if (theme != null && theme.length() > 0) {
            result = retrieveAssetByName(theme, "Theme");
        }
        return result;
    }
    
    /**
     * Unlike the optional lookups, a blank project name is an error rather than something to skip.
     */
    private Oid retrieveScopeId() throws V1Exception, CommandException {
        Oid result = null;
        
        if (issueProject != null && issueProject.length() != 0) {
            Asset scope = retrieveAssetByName(issueProject, "Scope");
            if (scope != null) {
                result = scope.getOid();
            }            
        }
        else
        {
            throw new IllegalArgumentException("Scope Name was blank");
        }

        return result;
    }

    /**
     * Builds an equality query on the Name attribute of the given asset type. For example, type
     * Team with name Alpha matches only a Team named exactly Alpha. One hit is returned. Two hits
     * throw "Expected to retrieve one Team with name Alpha and found 2", and a null result or
     * asset array throws "No Results Returned".
     */
    private Asset retrieveAssetByName(String name, String type) throws V1Exception, CommandException {
        Asset result = null;

        if (name != null && name.length() != 0) {
            
            IAssetType assetType = metaModel.getAssetType(type);
            Query query = new Query(assetType);
        
            IAttributeDefinition nameAttribute = assetType.getAttributeDefinition("Name");
            query.getSelection().add(nameAttribute);
            
            FilterTerm nameTerm = new FilterTerm(nameAttribute);
            nameTerm.equal(name);
            query.setFilter(nameTerm);
            
            QueryResult results = services.retrieve(query);
            if (results != null && results.getAssets() != null && results.getAssets().length == 1) {
                result = results.getAssets()[0];                
            }
            else if (results != null && results.getAssets() != null) {
                throw new IllegalStateException("Expected to retrieve one " + type + " with name " + name + " and found " + results.getAssets().length);
            } else {
                throw new IllegalStateException("No Results Returned");
            }
        }
        else {
            throw new IllegalArgumentException("Name required to query Asset.");
        }
        
        return result;
    }  

}
