/*
 * Runs test definitions and folders held in SilkCentral Test Manager. It checks the configured
 * project and test paths, finds the project by name, resolves each slash-separated path into an
 * execution node, and expands folders into their tests. Every test is queued through the planning
 * service first, and each returned receipt is kept. Only then are results collected, test by test,
 * by polling every execution server reachable from the project's locations. All remote calls share
 * the session id and services of the parent command, and the project is made current before its
 * execution tree is walked.
 */
package com.torrotix.command.test.sctm;

import com.torrotix.command.CommandException;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.sctm.soap.scc.ExecServer;
import com.torrotix.drivers.sctm.soap.scc.Location;
import com.torrotix.drivers.sctm.soap.scc.Project;
import com.torrotix.drivers.sctm.soap.tm.TestDefinitionResult;
import com.torrotix.drivers.sctm.soap.tmexecution.ExecutionNode;
import com.torrotix.drivers.sctm.soap.tmexecution.PropertyValue;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Command to run tests defined in SilkCentral Test Manager
 * 
 */
public class RunSCTMTestCommand extends SCTMCommand {
    private static final long serialVersionUID = -8878993393000889900L;
    private static final Logger log = Logger.getLogger(RunSCTMTestCommand.class.getName());

    /**
     * Property whose value getName reads as a node's display name; the property name must match
     * exactly, while the value is trimmed.
     */
    private static final String NAME_PROPERTY = "PROP_NAME";

    /**
     * Kind codes compared with ExecutionNode.getKind(): findNode marks a node as a folder only for
     * kind 2, and addNode keeps children of kind 3 as tests and skips any other kind.
     */
    private static final int EXECUTION_KIND_TEST = 3;
    private static final int EXECUTION_KIND_FOLDER = 2;
    
    private String projectName = null;
    /**
     * The default name "" and port -1 are passed to queueExecution unchanged; the settings listing
     * in execute0 only shows -1 as a blank.
     */
    private String executionServerName = "";
    private int executionServerPort = -1;
    private String buildNumber = "0";
    private String versionNumber = "0";
    private String[] testNameArray = new String[0];
    /**
     * While false, any test path that cannot be located aborts the whole run before anything is
     * queued.
     */
    private boolean ignoreMissingTests = false;

    /**
     * Echoed in the settings listing and sent with every queued execution; being a HashMap, its
     * listing order is not fixed.
     */
    private HashMap<String, String> runProperties = new HashMap<String, String>();

    
    public RunSCTMTestCommand(Set<String> secureValues) {
        super(secureValues);
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String[] getTestNameArray() {
        return testNameArray;
    }

    public void setTestNameArray(String[] testNameArray) {
        this.testNameArray = testNameArray;
    }

    /**
     * Resolves each configured test name and splits it on commas, dropping blank entries.
     */
    public String[] getResolvedTestNameArray() {
        List<String> testNames = new ArrayList<String>();
        
        for (int i = 0; i < testNameArray.length; i++) {
            // Each entry is resolved through VString before splitting, so one configured entry can
            // yield several names. For example, if {"Suite/A, Suite/B", " "} resolve unchanged,
            // the result is ["Suite/A", "Suite/B"]; the blank entry and empty pieces such as the
            // middle of "A,,B" are dropped.
            String tmp = new VString(testNameArray[i]).getResolvedStr();
            if (tmp != null && tmp.trim().length() > 0) {
                String[] split = tmp.split(",");
                for (int j = 0; j < split.length; j++) {
                    if (split[j] != null && split[j].trim().length() > 0) {
                        testNames.add(split[j].trim());
                    }
                }
            }
        }

        // Can be empty even when testNameArray is not, since execute0 checks only the raw array
        // length; the run then returns an empty result map.
        return testNames.toArray(new String[] {});
        
    }
    
    public String getExecutionServerName() {
        return executionServerName;
    }

    public void setExecutionServerName(String executionServerName) {
        this.executionServerName = executionServerName;
    }

    public int getExecutionServerPort() {
        return executionServerPort;
    }

    public void setExecutionServerPort(int executionServerPort) {
        this.executionServerPort = executionServerPort;
    }

    @Override
    public Object execute0() throws CommandException {
        // Insertion order is kept, so the returned map lists tests in the order they were queued.
        Map<LocalTest, TestDefinitionResult[]> result = new LinkedHashMap<LocalTest, TestDefinitionResult[]>();
        
        println("Project: " + (projectName == null ? "" : projectName));
        println("Excecution Server Name: " + (executionServerName == null ? "" : executionServerName));
        println("Excecution Server Port: " + (executionServerPort == -1 ? "" : String.valueOf(executionServerPort)));
        println("Build number: " + (buildNumber == null ? "" : buildNumber));
        println("Version number: " + (versionNumber == null ? "" : versionNumber));
        for (int i = 0; i < testNameArray.length; i++) {
            println("Test " + (i + 1) + ": " + (testNameArray[i] == null ? "" : testNameArray[i]));
        }
        
        println("Run Properties:");
        Iterator<String> itr = runProperties.keySet().iterator();
        
        while (itr.hasNext()) {
            String key = itr.next();
            String value = runProperties.get(key);
            println("\t" + key + ": " + value);
        }

        println("---------------------------------------");
        
        // Validation and lookup failures thrown inside this block are wrapped again by the catch
        // at the end, like any other exception.
        try {
            // find the requested project
            if (projectName == null || projectName.trim().length() == 0) {
                println("Error: please specify a project name!");
                throw new CommandException("Please specify a project name!");
            }
            
            // if we don't have tests, throw error
            if (testNameArray.length == 0) {
                println("Error: please specify at least one test definition or folder to run!");
                throw new CommandException("Please specify at least one test definition or folder to run!");
            }
            
            // The configured name is compared case-insensitively with each trimmed remote name,
            // and the first match wins; the configured name itself is not trimmed.
            Project[] projectArray = mainService.getProjects(sessionId);
            Project project = null;
            if (projectArray == null) {
                println("Error: Could not locate any execution projects in SilkCentral Test Manager!");
                throw new CommandException("Could not locate any execution projects in SilkCentral Test Manager!");
            }
            else {
                for (int i = 0; i < projectArray.length; i++) {
                    if (projectArray[i] != null 
                            && projectName.equalsIgnoreCase(projectArray[i].getName().trim())) {
                        project = projectArray[i];
                        break;
                    }
                }
                
                if (project == null) {
                    println("Error: Could not locate execution project: " + projectName);
                    throw new CommandException("Could not locate execution project: " + projectName);
                }
            }

            // set the current project
            executionService.setCurrentProject(sessionId, project.getId());
        
            // go through tests and see if they exist
            List<LocalTest> testList = new ArrayList<LocalTest>();
            // The root node's id is the starting point for every path lookup below.
            ExecutionNode execRootNode = executionService.getExecutionRootNode(sessionId, project.getId());

            String[] resolvedTestNameArray = getResolvedTestNameArray();
            for (int i = 0; i < resolvedTestNameArray.length; i++) {
                String testName = resolvedTestNameArray[i];
                // Null when any part of the path has no matching child.
                LocalTest test = findNode(execRootNode.getId(), testName);    
                
                
                if (test == null) {
                    println("Error: Could not locate test: " + testName);
                    // With ignoreMissingTests set, the name is only reported and the loop goes on
                    // to the next test.
                    if (!ignoreMissingTests) {
                        throw new CommandException("Could not locate test: " + testName);
                    }
                }
                else {
                    // Folders are expanded here, so testList holds only test nodes.
                    addNode(test, testList);
                }
            }
            
            // get the list of servers for the given project
            HashSet<ExecServer> serverSet = new HashSet<ExecServer>();
            println("Servers:");
            Location[] locationArray = mainService.getLocationsForProject(sessionId, project.getId());
            for (int i = 0; i < locationArray.length; i++) {
                // Each server is printed as it is found, so a server shared by two locations is
                // listed twice even though the set keeps it once.
                ExecServer[] serverArray = mainService.getExecServersOfLocation(sessionId, locationArray[i].getId());
                for (int j = 0; j < serverArray.length; j++) {
                    println("\t++++++++++++++++++");
                    println("\tserver host: " + serverArray[j].getExecServerHostName());
                    println("\tserver port: " + serverArray[j].getRmiProxyPort());
                    
                    serverSet.add(serverArray[j]);
                }
            }
            
            // Fixes an order for polling; it follows the HashSet's iteration order, which is
            // unspecified.
            ExecServer[] serverArray = serverSet.toArray(new ExecServer[] {});

            println("Found " + testList.size() + " tests");
            
            // schedule each test
            Map<LocalTest, Long> node2reciepts = new HashMap<LocalTest, Long>(testList.size());
            for (int i = 0; i < testList.size(); i++) {
                LocalTest node = testList.get(i);
                
                // do the call for queue my execution
                int executionId = node.id;
                
                println("Queueing Test: " + node.id + ":" + node.testName);
                
               // The returned receipt is needed later by getExecutionResult to identify this
               // queued run.
               long outcome = planningService.queueExecution(sessionId, executionId, 
                        (versionNumber == null ? "" : versionNumber), 
                        (buildNumber == null ? "" : buildNumber), 
                        (executionServerName == null ? "" : executionServerName), executionServerPort, 
                        runProperties);
                
               node2reciepts.put(node, outcome);
            }

            // wait for results for each test
            for (int i = 0; i < testList.size(); i++) {
                LocalTest node = testList.get(i);
                // Looked up with the same LocalTest object that was used as the key when queueing.
                Long reciept = node2reciepts.get(node);
                int executionId = node.id;
                
                println("Waiting For Results from Test: " + node.id + ":" + node.testName);
                
                // Blocks until some server returns results or the command is aborted.
                TestDefinitionResult[] resultArray = checkForResults(executionId, reciept, 
                        serverArray);
                
                result.put(node, resultArray);
            }

            return result;
        } 
        
        catch (Exception e) {
            // Every failure leaves as a CommandException, with the original as its cause.
            throw new CommandException(e);
        }
        
    }

    /**
     * Polls the given servers until one of them returns results for the queued execution.
     */
    private TestDefinitionResult[] checkForResults(int executionId, long ticket,
            ExecServer[] servers) throws RemoteException, CommandException {
        
        // Null means no server has answered yet; the loop keeps running while this holds.
        TestDefinitionResult[] resultArray = null;

        // Ends on results, an empty server array, or isAborted(); with no servers, the loop body
        // never runs and the exception below follows.
        while (resultArray == null && servers.length > 0 && !isAborted()) {
            // Servers are asked in array order, and a pass stops at the first non-null answer.
            for (int i = 0; i < servers.length && resultArray == null; i++) {
                ExecServer server = servers[i];
                
                // These locals shadow the fields, so each query uses the polled server's host and
                // RMI proxy port, not the configured ones.
                String executionServerName = server.getExecServerHostName();
                int executionServerPort = server.getRmiProxyPort();
                resultArray = planningService.getExecutionResult(sessionId, executionId, ticket, 
                        executionServerName, executionServerPort);
            }
            
            if (resultArray == null) {
                println("waiting for results");
                try {
                    // The 5-second pause applies only after a full pass without results; an
                    // interruption is swallowed, so only isAborted ends the wait early.
                    Thread.sleep(5000);
                }
                catch (Exception e) {
                    // continue
                }
            }
        }
        // Reached with null only after an abort or when there were no servers.
        if (resultArray == null) {
            throw new CommandException("No execution server returned the results of execution " + executionId);
        }
        
        // print decription of the results
        println("Results:");
        for (int j = 0; j < resultArray.length; j++) {
            TestDefinitionResult tresult = resultArray[j];

            println("\t-------------------------------");
            println("\tname: " + tresult.getName());
            println("\tid: " + tresult.getId());
            println("\ttest run id: " + tresult.getTestRunId());
            println("\tduration: " + tresult.getDuration());
            println("\tstatus: " + tresult.getStatus());
            println("\terrors: " + tresult.getErrors());
            println("\twarnings: " + tresult.getWarnings());
            
        }
        // The same array is stored against its test in execute0's result map.
        return resultArray;
    }

    /**
     * Walks the slash-separated path from the given root node, returning null if any part is missing.
     */
    private LocalTest findNode(int rootId, String pathString) throws RemoteException {
        LocalTest result = null;
        
        // Trace for "/Regression/Smoke": the parts are ["", "Regression", "Smoke"]; the empty
        // first part is skipped, "Regression" becomes the parent path and the next node, and
        // "Smoke" on the last index builds the result with its folder flag.
        String[] path = pathString.split("/");
        StringBuffer parentpath = new StringBuffer();
        int nodeId = rootId;
        
        for (int i = 0; i < path.length; i++) {
            String chunk = path[i];
            // Empty parts come from leading or doubled slashes; a path made only of slashes
            // returns null.
            if (chunk == null || chunk.length() == 0) {
                continue;
            }
            
            // One remote child listing per path part.
            ExecutionNode child = getChildByName(nodeId, chunk);
            if (child == null) {
                // A missing part leaves result null, which the caller treats as a missing test.
                break;
            }
            
            if (i == path.length - 1) {
                result = new LocalTest(parentpath.toString(), path[path.length - 1], child.getId(), child.getKind() == EXECUTION_KIND_FOLDER);
            }
            else {
                parentpath.append(chunk);
                nodeId = child.getId();
            }
        }
        
        return result;
    }

    /**
     * Adds the node to the list, expanding folders recursively into their tests.
     */
    private void addNode(LocalTest node, List<LocalTest> resultList) throws Exception {
        // Recursion follows the folder tree, so tests from nested folders are appended depth-first
        // in child order.
        if (node.isFolder) {
            println("Test " + node.testName + " is a folder");
            
            // see if we have children that are folders here
            ExecutionNode[] childNodeArray = executionService.getChildNodes(sessionId, node.id);
            for (int i = 0; i < childNodeArray.length; i++) {
                String nodeName = getName(childNodeArray[i]);
                
                if (childNodeArray[i].getKind() == EXECUTION_KIND_FOLDER) {
                    // The child's folder is the parent's folder plus its own name; for example,
                    // folder "Regression" with name "Smoke" gives "Regression/Smoke".
                    addNode(new LocalTest(node.folder + "/" + node.testName, nodeName, childNodeArray[i].getId(), true), resultList);
                }
                else if (childNodeArray[i].getKind() == EXECUTION_KIND_TEST) {
                    resultList.add(new LocalTest(node.folder + "/" + node.testName, nodeName, childNodeArray[i].getId(), false));
                }
                else {
                    // ignore other nodes
                }
            }
        }
        else {
            // A test node found directly by its path is added as it is.
            resultList.add(node);
        }
    }

    /**
     * Lists the children of nodeId and returns the first one whose trimmed name equals childName,
     * ignoring case, or null if none matches.
     */
    private ExecutionNode getChildByName(int nodeId, String childName) throws RemoteException {
        // get the children of the root
        ExecutionNode[] childNodeArray = executionService.getChildNodes(sessionId, nodeId);
        // loop through children looking for match with the given name
        for (int j = 0; j < childNodeArray.length; j++) {
            ExecutionNode childNode = childNodeArray[j];

            String nodeName = getName(childNode);
            
            if (nodeName.equalsIgnoreCase(childName)) {
                return childNode;
            }
        }
        
        return null;
    }

    /**
     * Returns the trimmed value of the first PROP_NAME property, or null when the node has no such
     * property or its value is null.
     */
    private String getName(ExecutionNode node) {
        String nodeName = null;
        
        PropertyValue[] propertyValueArray = node.getPropertyValues();
        for (int k = 0; k < propertyValueArray.length; k++) {
            if (NAME_PROPERTY.equals(propertyValueArray[k].getName())) {
                nodeName = propertyValueArray[k].getValue();
                if (nodeName != null){
                    nodeName = nodeName.trim();
                }
                
                break;
            }
        }
        
        return nodeName;
    }

}
