/*
 * Base for the SOAP-backed issue commands. It holds the server, user and password settings, logs
 * in once per instance, and caches lookup tables. login picks one of two generated client stubs by
 * version string and stores the service and token in transient fields. Later calls such as logout
 * and the id lookups reach the service through reflection, so login must run before them. The
 * status, resolution, issue-type and priority maps are each filled from the server on first use
 * and reused after that. printIssueDetails and printCommentDetails write readable views of
 * returned objects to the command's output.
 */
package com.torrotix.bugdriver3.jira;

import com.torrotix.bugdriver3.BugServerCommand;
import com.torrotix.command.Command;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.jira.soap.v3_6_5.JiraSoapService;
import com.torrotix.drivers.jira.soap.v3_6_5.JiraSoapServiceServiceLocator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Set;

import javax.xml.rpc.ServiceException;

public abstract class JiraCommand extends Command 
                                  implements BugServerCommand {

    private static final long serialVersionUID = -4059454751330206264L;

    public static final String VERSION_3_6_5 = "3.6.5"; //$NON-NLS-1$
    public static final String VERSION_3_11 = "3.11"; //$NON-NLS-1$
    public static final String DEFAULT_VERSION = VERSION_3_6_5;
    
    /**
     * Builds a new array on each call, listing the two version values that login accepts.
     */
    public static String[] getSupportedVersions() {
        return new String[] { VERSION_3_6_5, VERSION_3_11 };
    }

    private VString address = null;
    private VString username = null;
    private VString password = null;
    /**
     * Must equal one of the two version constants, or login throws UnsupportedOperationException.
     */
    private String version = DEFAULT_VERSION;

    /**
     * Transient, so a serialized command carries no live connection or token and logs in again
     * once it is restored.
     */
    protected transient Remote jiraSoapService = null;
    protected transient String authtoken = null;
    
    /**
     * Also transient; each map is rebuilt from the server on its first lookup after restore.
     */
    private transient HashMap<Object, Object> id2status = null;
    private transient HashMap<Object, Object> id2resolution = null;
    private transient HashMap<Object, Object> id2issueType = null;
    private transient HashMap<Object, Object> id2priority = null;


    public JiraCommand(Set<String> secureValues) {
        super(secureValues);
    }

    public VString getServerUrl() {
        return address;
    }

    public void setServerUrl(VString address) {
        this.address = address;
    }

    /**
     * Wraps the plain string in a VString, so both setters feed the same field, which is resolved
     * at login.
     */
    public void setServerUrl(String address) {
        this.address = new VString(address);
    }

    public VString getUserName() {
        return username;
    }

    public void setUserName(VString username) {
        this.username = username;
    }

    public void setUserName(String username) {
        this.username = new VString(username);
    }

    public VString getPassword() {
        return password;
    }

    public void setPassword(VString password) {
        this.password = password;
    }

    public void setPassword(String password) {
        this.password = new VString(password);
    }

    public String getVersion() {
        return version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    /**
     * Resolves address, user and password only on the first call. Later calls return the stored
     * token without contacting the server.
     */
    protected String login() throws ServiceException, RemoteException {
        if (jiraSoapService == null) {
            String resolvedAddress = address.getResolvedStr();
            String userName = username.getResolvedStr();
            String password = this.password.getResolvedStr();

            if (VERSION_3_6_5.equals(version)) {
                JiraSoapServiceServiceLocator locator = new JiraSoapServiceServiceLocator();
                String fullAddress = resolvedAddress + "/rpc/soap/jirasoapservice-v2"; //$NON-NLS-1$
                if (!fullAddress.startsWith("http")) { //$NON-NLS-1$
                    fullAddress = "http://" + fullAddress; //$NON-NLS-1$
                }
                locator.setJirasoapserviceV2EndpointAddress(fullAddress);
    
                JiraSoapService service = locator.getJirasoapserviceV2();
    
                // Logs in only when no token is held yet.
                if (authtoken == null) {
                    authtoken = service.login(userName, password);
                }
                
                jiraSoapService = service;
            }
            else if (VERSION_3_11.equals(version)) {
                // Same steps as above, using the 3.11 stub classes. The two stubs share no common
                // type, which is why jiraSoapService is typed as Remote and called by reflection.
                com.torrotix.drivers.jira.soap.v3_11.JiraSoapServiceServiceLocator locator =
                    new com.torrotix.drivers.jira.soap.v3_11.JiraSoapServiceServiceLocator();
                String fullAddress = resolvedAddress + "/rpc/soap/jirasoapservice-v2"; //$NON-NLS-1$
                if (!fullAddress.startsWith("http")) { //$NON-NLS-1$
                    fullAddress = "http://" + fullAddress; //$NON-NLS-1$
                }
                locator.setJirasoapserviceV2EndpointAddress(fullAddress);
    
                com.torrotix.drivers.jira.soap.v3_11.JiraSoapService service =
                    locator.getJirasoapserviceV2();
    
                if (authtoken == null) {
                    authtoken = service.login(userName, password);
                }
                
                jiraSoapService = service;
            }
            else {
                throw new UnsupportedOperationException("Version not supported"); //$NON-NLS-1$
            }
        }
        
        return authtoken;
    }
    
    protected void logout() throws NoSuchMethodException, 
                                   IllegalAccessException, InvocationTargetException {
        // Nothing to do if login has not run on this object.
        if ((jiraSoapService == null) || (authtoken == null)) {
            return;
        }
    
        // Logout
        Method logoutMethod = jiraSoapService.getClass().getMethod(
                "logout", String.class); //$NON-NLS-1$
        // Invoked by reflection because the service's concrete class depends on the version chosen
        // at login.
        logoutMethod.invoke(jiraSoapService, authtoken);
    }
    
    protected Object getStatusById(String id) throws NoSuchMethodException, 
                                   IllegalAccessException, InvocationTargetException {
        // Fills the map once per instance with every status the server returns, keyed by whatever
        // each status's getId returns. Later calls only read the map, and an id with no match
        // gives null.
        if (id2status == null) {
            id2status = new HashMap<Object, Object>();
            Method getStatusesMethod = jiraSoapService.getClass().getMethod(
                    "getStatuses", String.class); //$NON-NLS-1$
            Object[] statuses = (Object[]) getStatusesMethod.invoke(jiraSoapService, authtoken);
            for (int i = 0; i < statuses.length; i++) {
                Method getIdMethod = statuses[i].getClass().getMethod("getId"); //$NON-NLS-1$
                id2status.put(getIdMethod.invoke(statuses[i]), statuses[i]);
            }
        }

        return id2status.get(id);
    }

    protected Object getResolutionById(String id) throws NoSuchMethodException, 
                                   IllegalAccessException, InvocationTargetException {
        if (id2resolution == null) {
            id2resolution = new HashMap<Object, Object>();
            Method getResolutionsMethod = jiraSoapService.getClass().getMethod(
                    "getResolutions", String.class); //$NON-NLS-1$
            Object[] resolutions = (Object[]) getResolutionsMethod.invoke(jiraSoapService, authtoken);
            for (int i = 0; i < resolutions.length; i++) {
                Method getIdMethod = resolutions[i].getClass().getMethod("getId"); //$NON-NLS-1$
                id2resolution.put(getIdMethod.invoke(resolutions[i]), resolutions[i]);
            }
        }

        return id2resolution.get(id);
    }
    
    protected Object getIssueTypeById(String id) throws NoSuchMethodException, 
                                   IllegalAccessException, InvocationTargetException {
        // Regular and sub-task types go into a single map. If an id appears in both lists, the
        // sub-task entry replaces the regular one.
        if (id2issueType == null) {
            id2issueType = new HashMap<Object, Object>();
            Method getIssueTypesMethod = jiraSoapService.getClass().getMethod(
                    "getIssueTypes", String.class); //$NON-NLS-1$
            Object[] issueTypes = (Object[]) getIssueTypesMethod.invoke(jiraSoapService, authtoken);
            for (int i = 0; i < issueTypes.length; i++) {
                Method getIdMethod = issueTypes[i].getClass().getMethod("getId"); //$NON-NLS-1$
                id2issueType.put(getIdMethod.invoke(issueTypes[i]), issueTypes[i]);
            }
            
            Method getSubTaskIssueTypesMethod = jiraSoapService.getClass().getMethod(
                    "getSubTaskIssueTypes", String.class); //$NON-NLS-1$
            issueTypes = (Object[]) getSubTaskIssueTypesMethod.invoke(jiraSoapService, authtoken);
            for (int i = 0; i < issueTypes.length; i++) {
                Method getIdMethod = issueTypes[i].getClass().getMethod("getId"); //$NON-NLS-1$
                id2issueType.put(getIdMethod.invoke(issueTypes[i]), issueTypes[i]);
            }
        }

        return id2issueType.get(id);
    }

    protected Object getPriorityById(String id) throws NoSuchMethodException, 
                                   IllegalAccessException, InvocationTargetException {
        if (id2priority == null) {
            id2priority = new HashMap<Object, Object>();
            Method getPrioritiesMethod = jiraSoapService.getClass().getMethod(
                    "getPriorities", String.class); //$NON-NLS-1$
            Object[] priorities = (Object[]) getPrioritiesMethod.invoke(jiraSoapService, authtoken);
            for (int i = 0; i < priorities.length; i++) {
                Method getIdMethod = priorities[i].getClass().getMethod("getId"); //$NON-NLS-1$
                id2priority.put(getIdMethod.invoke(priorities[i]), priorities[i]);
            }
        }

        return id2priority.get(id);
    }

    protected void printIssueDetails(Object issue) throws NoSuchMethodException, 
        IllegalAccessException, InvocationTargetException {
        
        println("Issue Details for " + JiraHelper.getIssueKey(issue)); //$NON-NLS-1$

        String statusId = JiraHelper.getIssueStatusId(issue);
        // This lookup uses the stored service and token, so login must have run first.
        Object status = getStatusById(statusId);
        println("\tStatus Name = " + JiraHelper.getName(status)); //$NON-NLS-1$

        // A null result means no resolution matched the issue's resolution id, which is printed as
        // Unresolved.
        Object resolution = getResolutionById(JiraHelper.getIssueResolutionId(issue));
        if (resolution != null) {
            println("\tResolution Name = " + JiraHelper.getName(resolution)); //$NON-NLS-1$
        }
        else {
            println("\tResolution Name = Unresolved"); //$NON-NLS-1$
        }
    }

    /**
     * Each element is followed by one space, so an array of a and b gives "a b ", and an empty
     * array gives an empty string.
     */
    protected String printArray(Object[] o) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < o.length; i++) {
            sb.append(o[i] + " "); //$NON-NLS-1$
        }
        return sb.toString();
    }
    
    protected void printCommentDetails(Object comment) {
        println("\tComment"); //$NON-NLS-1$
        // Lists only the methods declared on the comment's own class, not inherited ones. Their
        // order follows reflection, which the platform leaves unspecified.
        Method[] declaredMethods = comment.getClass().getDeclaredMethods();
        for (int i = 0; i < declaredMethods.length; i++) {
            Method declaredMethod = declaredMethods[i];
            if (declaredMethod.getName().startsWith("get") //$NON-NLS-1$
                    && declaredMethod.getParameterTypes().length == 0) {

                // substring(3) drops the get prefix, so a getter named getAuthor prints as Author.
                print("\t\t" + declaredMethod.getName().substring(3) + " = "); //$NON-NLS-1$ //$NON-NLS-2$
                try {
                    Object o = declaredMethod.invoke(comment);
                    if (o instanceof Object[]) {
                        // Arrays are joined with printArray, because printing an array directly
                        // shows only its type and hash code.
                        this.getStandardOut().println(printArray((Object[]) o));
                    }
                    else {
                        this.getStandardOut().println(o);
                    }
                }
                catch (IllegalAccessException e) {
                    // A failing getter prints its stack trace, and the loop moves on to the next
                    // getter.
                    e.printStackTrace();
                }
                catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
