/*
 * Creates a new TeamTrack item from the fields set on the command. excecute0() first checks that
 * the required fields are non-empty, then asks the service for the projects the user may submit
 * to. It picks a project id by fully qualified name or by plain name, fills a TTItem with the core
 * fields and three extended fields, and submits it with createPrimaryItem. setIssueType limits the
 * issue type to five known codes, and the defect details command reads those same codes as
 * prefixes of item names. The assigned-to setting is accepted but ignored.
 */
package com.torrotix.bugdriver3.teamtrack;

import com.torrotix.bugdriver3.CreateIssueCommand;
import com.torrotix.command.CommandException;
import com.torrotix.drivers.teamtrack.soap.beans.Item;
import com.torrotix.drivers.teamtrack.soap.beans.NameValue;
import com.torrotix.drivers.teamtrack.soap.beans.ProjectData;
import com.torrotix.drivers.teamtrack.soap.beans.TTItem;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TeamTrackCreateDefectCommand extends TeamTrackCommand
                                          implements CreateIssueCommand {
    
    private static final long serialVersionUID = -6631266163762876246L;
    
    /**
     * Transition id sent with createPrimaryItem when the new item is submitted.
     */
    private static final BigInteger TRANSITION_ID = new BigInteger("0");
    
    /**
     * Item type codes. The chosen code becomes the item name of the new item, and the details
     * command maps item names starting with these codes back to readable type names.
     */
    public static final String BUG_REPORT = "BUG";
    public static final String CHANGE_REQUEST = "CHG";
    public static final String ENHANCEMENT_REQUEST = "ENH";
    public static final String PROBLEM_REPORT = "PRB";
    public static final String TASK = "TSK";
    
    private static final String[] KNOWN_TYPES_ARRAY = new String[] {
            BUG_REPORT,
            CHANGE_REQUEST,
            ENHANCEMENT_REQUEST,
            PROBLEM_REPORT,
            TASK
    };
    
    /**
     * Read-only list, used by setIssueType to reject unknown codes.
     */
    private static final List<String> KNOWN_TYPES = Collections.unmodifiableList(Arrays.asList(KNOWN_TYPES_ARRAY));

    private String description;
    private String issueProject;
    private String summary;
    private String fullyQualifiedName;
    private String detectedBy;
    private String state;
    /**
     * Defaults to BUG, so an item can be created without setting a type.
     */
    private String issueType = BUG_REPORT;
    
    /**
     * Defaults for the three extended fields. The checks in excecute0() still reject them if a
     * caller sets them to null or empty.
     */
    private String functionalArea = "Help";
    private String howFound = "Customer";
    private String severity = "Low";
    
    public TeamTrackCreateDefectCommand(Set<String> secureValues) {
        super(secureValues);
    }

    /**
     * @see com.torrotix.bugdriver3.teamtrack.TeamTrackCommand#excecute0()
     */
    public Object excecute0() throws CommandException {
        
        // At least one of project name and fully qualified name is required. When both are given,
        // the fully qualified name decides the project, and the plain name is still stored as the
        // classification.
        if (((issueProject == null || issueProject.length() == 0)) &&
                ((fullyQualifiedName == null || fullyQualifiedName.length() == 0))) {
            throw new IllegalArgumentException("Must specify either a Project or Fully Qualified Project Name!");
        }
        // These checks run before the project lookup, so a missing field raises
        // IllegalArgumentException without any further remote call.
        if (summary == null || summary.length() == 0) throw new IllegalArgumentException("Must specify a Summary!");
        if (description == null || description.length() == 0) throw new IllegalArgumentException("Must specify a Description!");
        if (state == null || state.length() == 0) throw new IllegalArgumentException("Must specify a State!");
        if (functionalArea == null || functionalArea.length() == 0) {
            throw new IllegalArgumentException("Must specify a Functional Area!");
        }
        if (howFound == null || howFound.length() == 0) {
            throw new IllegalArgumentException("Must specify How Found!");
        }
        if (severity == null || severity.length() == 0) {
            throw new IllegalArgumentException("Must specify Severity!");
        }
        
        try {

            BigInteger projectId = null;
            // Get the list of available projects for submitting bugs
            ProjectData[] projects = 
                teamTrackSoapService.getSubmitProjects(auth, TABLE_ID);
            
            // Every project is tested the same way. When the fully qualified name is set, it is
            // the only criterion for every entry and the plain name is not compared.
            for (int i = 0; i < projects.length; i++) {
                if ((fullyQualifiedName != null) && (fullyQualifiedName.length() > 0)) {
                    // Match based on project's fully qualified name
                    if (fullyQualifiedName.equals(projects[i].getFullyQualifiedName())) {
                        // A later match overwrites an earlier one, so if fully qualified names
                        // repeat, the last project listed wins.
                        projectId = projects[i].getProjectID();
                    }
                } else if ((issueProject != null) && (issueProject.length() > 0)) {
                    // Match based on the project's name
                    if (issueProject.equals(projects[i].getName())) {
                        // Plain names can repeat across projects, so a second match stops the run
                        // instead of choosing one. For example, two projects both named Web raise
                        // the ambiguity error.
                        if (projectId != null) {
                            throw new IllegalStateException("Ambiguous Project Name please specify the Fully Qualified Project Name");
                        } else {
                            projectId = projects[i].getProjectID();
                        }
                    }
                }
            }
            
            if (projectId != null) {
                // Create the TeamTrack defect
                TTItem defect = new TTItem();
                // A fresh generic Item carries the type code as its item name.
                defect.setGenericItem(new Item());
                defect.getGenericItem().setItemName(issueType);
                defect.setActiveInactive(Boolean.TRUE);
                // The classification is the plain project name, which is null when only the fully
                // qualified name was given.
                defect.setClassification(issueProject);
                // The create and modified dates each take the current time as the item is built.
                // detectedBy fills the creator, modifier and owner.
                defect.setCreateDate(Calendar.getInstance());
                defect.setCreatedBy(detectedBy);
                defect.setDescription(description);
                defect.setModifiedBy(detectedBy);
                defect.setModifiedDate(Calendar.getInstance());
                defect.setOwner(detectedBy);
                defect.setState(state);
                defect.setTitle(summary);
                
                // Create the extended attributes
                List<NameValue> newAttrList = new ArrayList<NameValue>();
                // Extended fields are sent as name/value pairs under these display names, with the
                // third constructor argument left null.
                newAttrList.add(new NameValue("Functional Area", functionalArea, null));
                newAttrList.add(new NameValue("How Found", howFound, null));
                newAttrList.add(new NameValue("Severity", severity, null));
                
                NameValue[] nameValues = new NameValue[newAttrList.size()];
                // The array is sized to the list, so toArray fills it and returns that same array.
                nameValues = newAttrList.toArray(nameValues);

                defect.setExtendedFieldList(nameValues);
                
                BigInteger submitTrasitionId = TRANSITION_ID;
                // Submit the defect to TeamTrack!
                teamTrackSoapService.createPrimaryItem(auth, projectId, defect, submitTrasitionId);

            } else {
                // Reached only when no project matched. The validation above guarantees one of
                // these two branches throws, so no item is created without a project.
                if ((fullyQualifiedName != null) && (fullyQualifiedName.length() > 0)) {
                    throw new IllegalStateException("Project " + fullyQualifiedName + " could not be found");
                } else if ((issueProject != null) && (issueProject.length() > 0)) {
                    throw new IllegalStateException("Project " + issueProject + " could not be found");
                }
            }
        } catch (RemoteException e) {
            // Remote failures from either the project lookup or the submit reach the caller as
            // CommandException.
            throw new CommandException(e);
        }
        
        // Returns nothing, and the id of the created item is not read back.
        return null;
    }

    /**
     * @see com.torrotix.bugdriver3.CreateIssueCommand#getAssignedTo()
     */
    public String getAssignedTo() {
        // Assignment is not supported: this always returns null, and the setter discards its
        // value.
        return null;
    }

    /**
     * @see com.torrotix.bugdriver3.CreateIssueCommand#setAssignedTo(java.lang.String)
     */
    public void setAssignedTo(String assignedTo) {
        // no-op
    }

    /**
     * @return the functionalArea
     */
    public String getFunctionalArea() {
        return functionalArea;
    }

    /**
     * @param functionalArea the functionalArea to set
     */
    public void setFunctionalArea(String functionalArea) {
        this.functionalArea = functionalArea;
    }

    /**
     * @return the howFound
     */
    public String getHowFound() {
        return howFound;
    }

    /**
     * @param howFound the howFound to set
     */
    public void setHowFound(String howFound) {
        this.howFound = howFound;
    }

    /**
     * @return the severity
     */
    public String getSeverity() {
        return severity;
    }

    /**
     * @param severity the severity to set
     */
    public void setSeverity(String severity) {
        this.severity = severity;
    }

    /**
     * @return the detectedBy
     */
    public String getDetectedBy() {
        return detectedBy;
    }

    /**
     * @param detectedBy the detectedBy to set
     */
    public void setDetectedBy(String detectedBy) {
        this.detectedBy = detectedBy;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the project
     */
    public String getIssueProject() {
        return issueProject;
    }

    /**
     * @param project the project to set
     */
    public void setIssueProject(String project) {
        this.issueProject = project;
    }

    /**
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @param summary the summary to set
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @return the fullyQualifiedName
     */
    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    /**
     * @param fullyQualifiedName the fullyQualifiedName to set
     */
    public void setFullyQualifiedName(String fullyQualifiedName) {
        this.fullyQualifiedName = fullyQualifiedName;
    }

    /**
     * @return the issueType
     */
    public String getIssueType() {
        return issueType;
    }

    /**
     * @param issueType the issueType to set
     */
    public void setIssueType(String issueType) {
        // Any code outside the five known ones is rejected before storing, null included. For
        // example, ENH is accepted and BUGFIX is refused.
        if (!KNOWN_TYPES.contains(issueType)) {
            throw new IllegalArgumentException("Issue Type " + issueType + " is not recognized");
        }
        
        this.issueType = issueType;
    }
}
