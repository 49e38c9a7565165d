package com.torrotix.bugdriver3.rally;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.drivers.rally.soap.v1_05.domain.Build;
import com.torrotix.drivers.rally.soap.v1_05.domain.BuildDefinition;
import com.torrotix.drivers.rally.soap.v1_05.domain.ConversationPost;
import com.torrotix.drivers.rally.soap.v1_05.domain.CreateResult;
import com.torrotix.drivers.rally.soap.v1_05.domain.Defect;
import com.torrotix.drivers.rally.soap.v1_05.domain.DomainObject;
import com.torrotix.drivers.rally.soap.v1_05.domain.HierarchicalRequirement;
import com.torrotix.drivers.rally.soap.v1_05.domain.OperationResult;
import com.torrotix.drivers.rally.soap.v1_05.domain.Project;
import com.torrotix.drivers.rally.soap.v1_05.domain.QueryResult;
import com.torrotix.drivers.rally.soap.v1_05.domain.Workspace;
import com.torrotix.drivers.rally.soap.v1_05.service.RallyService;
import com.torrotix.drivers.rally.soap.v1_05.service.RallyServiceServiceLocator;
import com.torrotix.drivers.rally.soap.v1_05.service.RallyServiceSoapBindingStub;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.commons.lang.StringUtils;

/**
 * A static helper class with utility methods to interact with the Rally SOAP services.
 */
public class RallyHelper {
    public static final String VERSION = "1.05";
    public static final String WEB_SERVICE_PATH = "/slm/webservice/";
    public static final String SERVICE_PATH_SUFFIX = "/RallyService";
    
    public static final String DEFECT_PATH = "/defect/";
    public static final String WORKSPACE_PATH = "/workspace/";
    public static final String PROJECT_PATH = "/project/";
    public static final String REQUIREMENT_PATH = "/hierarchicalrequirement/";
    public static final String COMMENT_PATH = "/conversationpost/";
    public static final String BUILD_DEFINITION_PATH = "/builddefinition/";
    public static final String DEFECT_OBJECT = "Defect";
    public static final String USER_STORY_OBJECT = "HierarchicalRequirement";
    public static final String OBJECT_ID = "FormattedID";
    public static final int RESULT_PAGE_SIZE = 100;
    public static final String DEFECT_STATUS_ARRAY[] = new String[] {"Submitted", "Open", "Fixed", "Closed"};

    /**
     * Gets the object ID of an issue.
     * @param obj object that represents the issue
     * @return the issue's ID
     * @throws NoSuchMethodException if the Id cannot be determined from the submitted object
     */
    public static String getId(Object obj) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = obj.getClass().getMethod("getObjectID");
        return String.valueOf(m.invoke(obj));
    }

    /**
     * Gets the name of an issue.
     * @param obj object that represents the issue
     * @return the issue's name
     * @throws NoSuchMethodException if the name cannot be determined from the submitted object
     */
    public static String getName(Object obj) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = obj.getClass().getMethod("getName");
        return (String) m.invoke(obj);
    }

    /**
     * Get description from a Rally issue
     * @param obj object that represents the issue
     * @return the issue's description
     * @throws NoSuchMethodException if the description cannot be determined from the submitted object
     */
    public static String getDescription(Object obj) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = obj.getClass().getMethod("getDescription");
        return (String) m.invoke(obj);
    }

    /**
     * Gets the formatted ID of an issue.
     * @param issue object that represents the issue
     * @return the issue's Rally formatted ID value
     * @throws NoSuchMethodException if the formatted ID cannot be determined from the submitted object
     */
    public static String getObjectId(Object issue) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getKeyMethod = issue.getClass().getMethod("get" + RallyHelper.OBJECT_ID);
        return (String) getKeyMethod.invoke(issue);
    }

    /**
     * Gets the state of an issue.
     * @param issue object that represents the issue
     * @return the issue's state
     * @throws NoSuchMethodException if the state cannot be determined from the submitted object
     * @throws InvocationTargetException if the state could not be get
     * @throws IllegalAccessException if the state could not be get
     */
    public static String getIssueState(Object issue) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = issue.getClass().getMethod("getState");
        return (String) m.invoke(issue);
    }
    
    /**
     * Gets the severity of an issue.
     * @param issue object that represents the issue
     * @return the issue's severity
     * @throws NoSuchMethodException if the severity cannot be determined from the submitted object
     * @throws InvocationTargetException if the severity could not be get
     * @throws IllegalAccessException if the severity could not be get
     */
    public static String getIssueSeverity(Object issue) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = issue.getClass().getMethod("getSeverity");
        return (String) m.invoke(issue);
    }

    /**
     * Gets the priority of an issue.
     * @param issue object that represents the issue
     * @return the issue's priority
     * @throws NoSuchMethodException if the priority cannot be determined from the submitted object
     */
    public static String getIssuePriority(Object issue) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = issue.getClass().getMethod("getPriority");
        return (String) m.invoke(issue);
    }
    
    /**
     * Gets the environment of an issue.
     * @param issue object that represents the issue
     * @return the issue's environment
     * @throws NoSuchMethodException if the environment cannot be determined from the submitted object
     */
    public static String getIssueEnvironment(Object issue) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = issue.getClass().getMethod("getEnvironment");
        return (String) m.invoke(issue);
    }

    /**
     * Gets the foundInBuild of an issue.
     * @param issue object that represents the issue
     * @return the issue's foundInBuild
     * @throws NoSuchMethodException if the foundInBuild cannot be determined from the submitted object
     */
    public static String getIssueFoundInBuild(Object issue) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = issue.getClass().getMethod("getFoundInBuild");
        return (String) m.invoke(issue);
    }

    /**
     * Creates a comment to an artifact
     * @param baseUrl root url of the Rally server
     * @param username the username to use when accessing the Rally API
     * @param password the password of the username
     * @param artifactObject the object that represents the Rally artifact (defect or user story)
     * @param commentText the body of the comment
     * @return an object representing the comment 
     * @throws MalformedURLException errors trying to get the service
     * @throws ServiceException errors trying to get the service
     * @throws RemoteException errors trying to get the service
     */
    public static Object createComment(String baseUrl, String username, String password, Object artifactObject, String commentText) 
           throws ServiceException, MalformedURLException, RemoteException {
        CreateResult result = null;
        
        if ((artifactObject != null) && (commentText != null)) {
            if (artifactObject instanceof Defect) {
                Defect defect = (Defect) artifactObject;
                ConversationPost comment = new ConversationPost();
                comment.setArtifact(defect);
                comment.setText(commentText);
                RallyService service = getService(baseUrl, username, password);
                if (service != null) {
                    result = service.create(comment);
                } else {
                    throw new ServiceException("Could not create Rally SOAP Service Client!");
                }
            } else if (artifactObject instanceof HierarchicalRequirement) {
                HierarchicalRequirement requirement = (HierarchicalRequirement) artifactObject;
                ConversationPost comment = new ConversationPost();
                comment.setArtifact(requirement);
                comment.setText(commentText);
                RallyService service = getService(baseUrl, username, password);
                if (service != null) {
                    result = service.create(comment);
                } else {
                    throw new ServiceException("Could not create Rally SOAP Service Client!");
                }
            }
        }
        
        return result;
    }

    /**
     * Creates a build status
     * @param baseUrl root url of the Rally server
     * @param username the username to use when accessing the Rally API
     * @param password the password of the username
     * @param buildDefinitionId the object ID of the build definition to update
     * @param success whether or not the build succeeded
     * @param duration the duration of the build (or subbuild)
     * @param label the name of the build or subbuild
     * @param status a message about the status of the build
     * @return an object representing the build status
     * @throws MalformedURLException errors trying to get the service
     * @throws ServiceException errors trying to get the service
     * @throws RemoteException errors trying to get the service
     */
    public static Object createBuildStatus(String baseUrl, String username, String password, String buildDefinitionId, boolean success, long duration, String label, String status) throws ServiceException, MalformedURLException, RemoteException {
        CreateResult result = null;

        if (!StringUtils.isBlank(buildDefinitionId)) {
            // We have a valid build definition object ID
            Build buildStatus = new Build();
            BuildDefinition buildDefinition = new BuildDefinition();
            buildDefinition.setRef(baseUrl + WEB_SERVICE_PATH + VERSION + BUILD_DEFINITION_PATH + buildDefinitionId);
            buildStatus.setBuildDefinition(buildDefinition);
            buildStatus.setDuration(new Double(duration));
            buildStatus.setStatus(success ? Boolean.TRUE : Boolean.FALSE);
            buildStatus.setMessage(status);
            buildStatus.setLabel(label);
            
            RallyService service = getService(baseUrl, username, password);
            if (service != null) {
                result = service.create(buildStatus);
            } else {
                throw new ServiceException("Could not create Rally SOAP Service Client!");
            }
        }

        return result;
    }

    /**
     * Gets root object of the Rally SOAP service.
     * 
     * @return object representing the Rally SOAP service
     */
    private static RallyService getService(String baseUrl, String username, String password) throws ServiceException, MalformedURLException {
        RallyServiceSoapBindingStub result = null;
        
        RallyServiceServiceLocator locator = new RallyServiceServiceLocator();
        result = (RallyServiceSoapBindingStub)locator.getRallyService(new URL(baseUrl + WEB_SERVICE_PATH + VERSION + SERVICE_PATH_SUFFIX));
        result.setUsername(username);
        result.setPassword(password);

        return result;
    }

    /**
     * Create Rally issue/defect within Rally.
     * 
     * @param baseUrl Endpoint of the Rally Server
     * @param username Username for the Rally server.
     * @param password Password for the Rally server.
     * @param workspaceKey Rally workspace key, used if no project or requirement key is given.
     * @param projectKey Rally project key, used if no requirement key is given.
     * @param requirementKey Rally requirement key the defect is attached to.
     * @param priorityId Priority of the Rally defect.
     */
    public static Object createIssue(String baseUrl, String username, String password, String workspaceKey, String projectKey, String requirementKey, String severityId, String priorityId, String state, String submittedBy, String name, String description, String environment, String foundInBuild)
            throws ServiceException, MalformedURLException, RemoteException {
        CreateResult result = null;
        Defect defect = new Defect();
        if (requirementKey != null) {
            // If the requirement key is set, the defect is attached to the requirement
            HierarchicalRequirement requirement = new HierarchicalRequirement();
            requirement.setRef(baseUrl + WEB_SERVICE_PATH + VERSION + REQUIREMENT_PATH + requirementKey);
            defect.setRequirement(requirement);
        } else if (projectKey != null){
            Project project = new Project();
            project.setRef(baseUrl + WEB_SERVICE_PATH + VERSION + PROJECT_PATH + projectKey);
            defect.setProject(project);
        } else if (workspaceKey != null){
            Workspace workspace = new Workspace();
            workspace.setRef(baseUrl + WEB_SERVICE_PATH + VERSION + WORKSPACE_PATH + workspaceKey);
            defect.setWorkspace(workspace);
        } else {
            throw new ServiceException("Workspace, project or requirement key required to create a defect!");
        }
        if (defect != null) {
            // Set the various fields that we can set
            defect.setName(name);
            if (description != null) {
                defect.setDescription(description);
            }
            if (environment != null) {
                defect.setEnvironment(environment);
            }
            if (foundInBuild != null) {
                defect.setFoundInBuild(foundInBuild);
            }
            if (priorityId != null) {
                defect.setPriority(priorityId);
            }
            if (severityId != null) {
                defect.setSeverity(severityId);
            }
            if (state != null) {
                defect.setState(state);
            }
            if (submittedBy != null) {
                defect.setSubmittedBy(submittedBy);
            }
            RallyService service = getService(baseUrl, username, password);
            if (service != null) {
                result = service.create(defect);
                DomainObject defectObject = service.read(result.getObject());
                result.setObject(defectObject);
            } else {
                throw new ServiceException("Could not create Rally SOAP Service Client!");
            }
        }
        return result;
    }

    /**
     * Find existing defects within Rally based on Rally formatted IDs.
     * 
     * @param baseUrl Endpoint of the Rally Server
     * @param username Username for the Rally server.
     * @param password Password for the Rally server.
     * @param defectIdArray Rally formatted IDs of the defects.
     * @return object representing the defects
     */
    public static Object findDefects(String baseUrl, String username, String password, String[] defectIdArray)
            throws ServiceException, MalformedURLException, RemoteException {
        return findObjectsOfTypeById(baseUrl, username, password, RallyHelper.DEFECT_OBJECT, defectIdArray);
    }

    /**
     * Find one or more existing user story in Rally.
     * 
     * @param baseUrl Endpoint of the Rally Server
     * @param username Username for the Rally server.
     * @param password Password for the Rally server.
     * @param storyIdArray Rally formatted IDs of the user stories.
     * @return object representing the user story
     */
    public static Object findUserStories(String baseUrl, String username, String password, String[] storyIdArray)
            throws ServiceException, MalformedURLException, RemoteException {
        return findObjectsOfTypeById(baseUrl, username, password, RallyHelper.USER_STORY_OBJECT, storyIdArray);
    }

    /**
     * Find one or more existing object within Rally based on a list of Rally IDs.
     * 
     * @param baseUrl Endpoint of the Rally Server
     * @param username Username for the Rally server.
     * @param password Password for the Rally server.
     * @param objectType Rally object type (e.g. defect, user story)
     * @param idArray array of ID values to search for
     * @return object representing the objects found
     */
    public static Object findObjectsOfTypeById(String baseUrl, String username, String password, String objectType, String[] idArray)
    	   throws ServiceException, MalformedURLException, RemoteException {
        QueryResult result = null;
        
        if ((idArray != null) && (idArray.length > 0)) {
            StringBuffer searchQuery = new StringBuffer();
            for (int i=0; i < idArray.length; i++) {
                // First enclose the whole iteration ina parentheses, if this is not the first pass through the loop
                if (i != 0) {
                    searchQuery.insert(0, '(').append(" or ");
                }
                // This is the condition itself
                searchQuery.append("( ").append(RallyHelper.OBJECT_ID).append(" = ").append(idArray[i]).append(" )");
                if (i != 0) {
                    // And close the parentheses if this wasn't the first pass
                    searchQuery.append(")");
                }
            }
            RallyService service = getService(baseUrl, username, password);
            if (service != null) {
                result = service.query(null, // workspace ref
                                       objectType, // type
                                       searchQuery.toString(), // query
                                       RallyHelper.OBJECT_ID, // order
                                       true, // fetch
                                       1, // start
                                       100); // page size
                // If there were too many results, keep going until we get them all
                while (result.getResults().length < result.getTotalResultCount()) {
                    QueryResult tempResult = service.query(null, // workspace ref
                                                           objectType, // type
                                                           searchQuery.toString(), // query
                                                           RallyHelper.OBJECT_ID, // order
                                                           true, // fetch
                                                           (int) (result.getResults().length + 1), // start
                                                           100); // page size
                    if ((tempResult == null) || (tempResult.getResults() == null) || (tempResult.getResults().length == 0)) {
                        break;
                    }
                    if (tempResult != null) {
                        result.setResults((DomainObject[]) mergeArrays(result.getResults(), tempResult.getResults()));
                        if ((tempResult.getWarnings() != null) && (tempResult.getWarnings().length > 0)) {
                            result.setWarnings((String []) mergeArrays(result.getWarnings(), tempResult.getWarnings()));
                        }
                        if ((tempResult.getErrors() != null) && (tempResult.getErrors().length > 0)) {
                            result.setErrors((String []) mergeArrays(result.getErrors(), tempResult.getErrors()));
                        }
                    }
                }
            } else {
                throw new ServiceException("Could not create Rally SOAP Service Client!");
            }
        }
        return result;
    }
    
    /**
     * Updates the status of a defect.
     * 
     * @param baseUrl Endpoint of the Rally Server
     * @param username Username for the Rally server.
     * @param password Password for the Rally server.
     * @param defectObject object representing the defect
     * @param newStatus the desired defect status string
     * @return object representing the result of the operation
     */
    public static Object updateDefectStatus(String baseUrl, String username, String password, Object defectObject, String newStatus)
    		throws ServiceException, MalformedURLException, RemoteException {
        OperationResult result = null;
        
        if ((defectObject != null) && (defectObject instanceof Defect) && (newStatus != null)) {
            if (contains(DEFECT_STATUS_ARRAY, newStatus) == false) {
                throw new ServiceException("Invalid defect status selected: " + newStatus);
            }
            Defect defect = (Defect) defectObject;
            defect.setState(newStatus);
            RallyService service = getService(baseUrl, username, password);
            if (service != null) {
                result = service.update(defect);
            } else {
                throw new ServiceException("Could not update status for defect: " + defect.getRef());
            }
            
        }
        return result;
    }

    /**
     * Is the element a member of the set?
     * 
     * @param set Array of strings to compare
     * @param element Element to compare
     * @return boolean
     */
    public static boolean contains(String[] set, String element) {
        boolean result = false;
        
        if ((set != null) && (set.length > 0) && (StringUtils.isBlank(element) == false)) {
            for (int i=0; i < set.length; i++) {
                if (element.trim().equals(set[i])) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Convert array of Rally defect objects to a Bug object array
     * @param defectArray
     * @return Bug object array equivalent to the defect object array
     */
    public static Bug[] defectToBugArray(Object[] defectArray) {
        Bug[] result = null;
        
        if (defectArray != null) {
            result = new Bug[defectArray.length];
            for (int i=0; i < defectArray.length; i++) {
                Defect defect = (Defect) defectArray[i];
                result[i] = new Bug();
                result[i].setDescription(defect.getDescription());
                result[i].setId(defect.getFormattedID());
                result[i].setObjectId(String.valueOf(defect.getObjectID()));
                result[i].setName(defect.getName());
                result[i].setStatus(defect.getState());
                result[i].setType(RallyHelper.DEFECT_OBJECT);
            }
        }
        
        return result;
    }
    
    /**
     * Convert array of Rally user story objects to a Bug object array
     * @param userStoryArray
     * @return Bug object array equivalent to the user story object array
     */
    public static Bug[] userStoryToBugArray(Object[] userStoryArray) {
        Bug[] result = null;
        
        if (userStoryArray != null) {
            result = new Bug[userStoryArray.length];
            for (int i=0; i < userStoryArray.length; i++) {
                HierarchicalRequirement userStory = (HierarchicalRequirement) userStoryArray[i];
                result[i] = new Bug();
                result[i].setDescription(userStory.getDescription());
                result[i].setId(userStory.getFormattedID());
                result[i].setObjectId(String.valueOf(userStory.getObjectID()));
                result[i].setName(userStory.getName());
                result[i].setStatus(userStory.getScheduleState());
                result[i].setType("User Story");
            }
        }
        
        return result;
    }
    
    /**
     * Get errors from a Rally results object
     * @param rallyResultsObject Object that represents the results of an operation with the Rally SOAP service
     * @return array of collected errors
     */
    public static String[] getErrors(Object rallyResultsObject) {
        String[] result = new String[] {};
        
        if (rallyResultsObject instanceof OperationResult) {
            result = ((OperationResult) rallyResultsObject).getErrors();
        }
        
        return result;
    }
    
    /**
     * Get warnings from a Rally results object
     * @param rallyResultsObject Object that represents the results of an operation with the Rally SOAP service
     * @return array of collected warnings
     */
    public static String[] getWarnings(Object rallyResultsObject) {
        String[] result = new String[] {};
        
        if (rallyResultsObject instanceof OperationResult) {
            result = ((OperationResult) rallyResultsObject).getWarnings();
        }
        
        return result;
    }

    /**
     * Get result object from a Rally results object
     * @param rallyResultsObject Object that represents the results of a create operation against the Rally SOAP service
     * @return a Rally domain object
     */
    public static Object getResult(Object rallyResultsObject) {
        Object result = null;
        
        if (rallyResultsObject instanceof CreateResult) {
            result = ((CreateResult) rallyResultsObject).getObject();
        }
        
        return result;
    }
    
    /**
     * Get array of result objects from a Rally search results object
     * @param searchResultsObject Object that represents the results of a search against the Rally SOAP service
     * @param objectIdArray an array of object IDs to return matches for
     * @return an array of Rally domain objects
     */
    public static Object[] getResultArray(Object searchResultsObject, String[] objectIdArray)
    		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object[] results = null;
        
        if (searchResultsObject instanceof QueryResult) {
            results = ((QueryResult) searchResultsObject).getResults();
            List<Object> objectList = new ArrayList<Object>();
            // Return only the results found in the array
            for (Object result : results) {
                String objectId = RallyHelper.getObjectId(result);
                boolean foundId = false;
                for (String expectedObjectId : objectIdArray) {
                    if (objectId.equalsIgnoreCase(expectedObjectId)) {
                        foundId = true;
                        break;
                    }
                }
                // Add the result to the result list only if it was found in the expected list
                if (foundId)
                    objectList.add(result);
            }
            results = objectList.toArray(new Object[] {});
        }
        
        return results;
    }
    
    /**
     * Helper method for merging arrays together to brute force handling the 100 result maximum limit
     * of the various query methods.
     * 
     * @param array1 the first array to be merged
     * @param array2 the second array to be merged
     * @return an array of the same type as the input arrays that is the combination of both input arrays
     */
    private static Object mergeArrays(Object[] array1, Object[] array2) {
        Object result = null;
        
        if (((array1 != null) && (array1.length != 0)) ||
            ((array2 != null) && (array2.length != 0))) {
            int size = ((array1 == null) ? 0 : array1.length) +
                       ((array2 == null) ? 0 : array2.length);
            Class clazz = ((array1 != null) && (array1.length != 0)) ?
                           array1[0].getClass() : array2[0].getClass();
            result = Array.newInstance(clazz, size);
            int currentPos = 0;
            if (array1 != null) {
                System.arraycopy(array1, 0, result, currentPos, array1.length);
                currentPos += array1.length;
            }
            if (array2 != null) {
                System.arraycopy(array2, 0, result, currentPos, array2.length );
            }
        }
        
        return result;
    }

    /**
     * Constructor for static class
     */
    private RallyHelper() {
    }
}
