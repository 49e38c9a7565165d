/*
 * Stand-in for JIRA's SOAP service (jirasoapservice-v2, as JIRA 3.6.5 and 3.11
 * serve it, rpc/encoded). It is not JIRA: it listens on 127.0.0.1 and answers
 * the SOAP posts to URL FOLDER/rpc/soap/jirasoapservice-v2 from the plain
 * folder FOLDER, so a server URL http://127.0.0.1:PORT/tmp/jira names the JIRA
 * kept in /tmp/jira.
 *
 *   jira PORT      (PORT 0 takes a free port; the first line printed names it)
 *
 * FOLDER/users has a line "NAME PASSWORD" for each user. FOLDER/KEY (KEY is
 * PROJECT-N) is issue KEY: "field: value" lines (summary, description,
 * environment, type, priority, status, resolution, assignee, duedate; the ids
 * are JIRA's default ones below), a blank line, then its comments, each started
 * by a line "-- AUTHOR".
 *
 * Operations: login, logout, getStatuses, getResolutions, getIssueTypes,
 * getSubTaskIssueTypes, getPriorities, getIssue, createIssue (key PROJECT-N
 * after the project's highest N), addComment, getAvailableActions,
 * getFieldsForAction and progressWorkflowAction, through JIRA's default
 * workflow. A wrong password, an unknown token, an unknown issue, an issue
 * without project or summary and an action not available are answered by the
 * SOAP faults JIRA sends for them.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Jira {

    private static final String SERVICE = "/rpc/soap/jirasoapservice-v2";

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private static final String[][] STATUSES = { { "1", "Open" }, { "3", "In Progress" }, { "4", "Reopened" },
            { "5", "Resolved" }, { "6", "Closed" } };

    private static final String[][] RESOLUTIONS = { { "1", "Fixed" }, { "2", "Won't Fix" }, { "3", "Duplicate" },
            { "4", "Incomplete" }, { "5", "Cannot Reproduce" } };

    private static final String[][] ISSUE_TYPES = { { "1", "Bug" }, { "2", "New Feature" }, { "3", "Task" },
            { "4", "Improvement" } };

    private static final String[][] SUB_TASK_TYPES = { { "5", "Sub-task" } };

    private static final String[][] PRIORITIES = { { "1", "Blocker" }, { "2", "Critical" }, { "3", "Major" },
            { "4", "Minor" }, { "5", "Trivial" } };

    /** id, name, the statuses it leaves, the status it reaches, the fields of its screen */
    private static final String[][] ACTIONS = { { "4", "Start Progress", "14", "3", "" },
            { "301", "Stop Progress", "3", "1", "" },
            { "5", "Resolve Issue", "134", "5", "resolution fixVersions assignee" },
            { "2", "Close Issue", "134", "6", "resolution fixVersions assignee" },
            { "701", "Close Issue", "5", "6", "assignee fixVersions" },
            { "3", "Reopen Issue", "56", "4", "assignee fixVersions" } };

    private static final List<String> FIELDS = List.of("summary", "description", "environment", "type", "priority",
            "status", "resolution", "assignee", "duedate");

    private static final Map<String, String> tokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", Jira::handle);
        server.start();
        System.out.println("serving http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String response;
        int status = 200;
        try {
            if (!path.endsWith(SERVICE)) {
                throw new Fault("RemoteException", "No service at " + path);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = children(factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getDocumentElement()).stream().filter(e -> e.getLocalName().equals("Body")).findFirst().get();
            Element operation = children(body).get(0);
            List<Element> params = new ArrayList<>();
            for (Element param : children(operation)) {
                params.add(resolve(param));
            }
            String result = call(new File(path.substring(0, path.length() - SERVICE.length())),
                    operation.getLocalName(), params);
            response = "<ns1:" + operation.getLocalName() + "Response soapenv:encodingStyle="
                    + "\"http://schemas.xmlsoap.org/soap/encoding/\">" + result + "</ns1:"
                    + operation.getLocalName() + "Response>";
        }
        catch (Exception e) {
            status = 500;
            response = "<soapenv:Fault><faultcode>soapenv:Server.userException</faultcode><faultstring>"
                    + escape(e instanceof Fault ? e.getMessage() : "com.atlassian.jira.rpc.exception.RemoteException: " + e)
                    + "</faultstring></soapenv:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soapenv:Envelope"
                + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"" + XSI + "\""
                + " xmlns:ns1=\"http://soap.rpc.jira.atlassian.com\""
                + " xmlns:ns2=\"http://beans.soap.rpc.jira.atlassian.com\"><soapenv:Body>" + response
                + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String call(File folder, String operation, List<Element> params) throws Exception {
        if (operation.equals("login")) {
            String credentials = text(params.get(0)) + " " + text(params.get(1));
            File users = new File(folder, "users");
            if (!users.isFile() || !Files.readAllLines(users.toPath()).contains(credentials)) {
                throw new Fault("RemoteAuthenticationException", "Invalid username or password.");
            }
            String token = UUID.randomUUID().toString().substring(0, 10);
            tokens.put(token, text(params.get(0)));
            return value("loginReturn", "xsd:string", token);
        }
        String user = tokens.get(text(params.get(0)));
        if (user == null) {
            throw new Fault("RemoteAuthenticationException", "User not authenticated yet, or session timed out.");
        }
        switch (operation) {
            case "logout":
                tokens.remove(text(params.get(0)));
                return value("logoutReturn", "xsd:boolean", "true");
            case "getStatuses":
                return array("getStatusesReturn", "RemoteStatus", named(STATUSES));
            case "getResolutions":
                return array("getResolutionsReturn", "RemoteResolution", named(RESOLUTIONS));
            case "getIssueTypes":
                return array("getIssueTypesReturn", "RemoteIssueType", named(ISSUE_TYPES));
            case "getSubTaskIssueTypes":
                return array("getSubTaskIssueTypesReturn", "RemoteIssueType", named(SUB_TASK_TYPES));
            case "getPriorities":
                return array("getPrioritiesReturn", "RemotePriority", named(PRIORITIES));
            case "createIssue":
                return bean("createIssueReturn", "RemoteIssue", create(folder, params.get(1)));
            default:
                break;
        }
        String key = text(params.get(1));
        Map<String, String> issue = read(folder, key);
        switch (operation) {
            case "getIssue":
                return bean("getIssueReturn", "RemoteIssue", issue);
            case "addComment":
                comment(folder, key, user, text(field(params.get(2), "body")));
                return "";
            case "getAvailableActions":
                List<Map<String, String>> actions = new ArrayList<>();
                for (String[] action : ACTIONS) {
                    if (action[2].contains(issue.getOrDefault("status", "1"))) {
                        actions.add(named(action[0], action[1]));
                    }
                }
                return array("getAvailableActionsReturn", "RemoteNamedObject", actions);
            case "getFieldsForAction":
                List<Map<String, String>> fields = new ArrayList<>();
                for (String field : action(issue, text(params.get(2)))[4].split(" ")) {
                    if (!field.isEmpty()) {
                        fields.add(named(field, Character.toUpperCase(field.charAt(0)) + field.substring(1)));
                    }
                }
                return array("getFieldsForActionReturn", "RemoteField", fields);
            case "progressWorkflowAction":
                return bean("progressWorkflowActionReturn", "RemoteIssue", progress(folder, issue, params));
            default:
                throw new Fault("RemoteException", "No operation " + operation);
        }
    }

    private static Map<String, String> create(File folder, Element remoteIssue) throws IOException {
        Map<String, String> issue = new LinkedHashMap<>();
        for (Element field : children(remoteIssue)) {
            String value = text(resolve(field));
            if (value != null && (FIELDS.contains(field.getLocalName()) || field.getLocalName().equals("project"))) {
                issue.put(field.getLocalName(), value);
            }
        }
        String project = issue.remove("project");
        if (project == null || issue.get("summary") == null) {
            throw new Fault("RemoteValidationException", project == null ? "{pid=You must select a valid project.}"
                    : "{summary=You must specify a summary of the issue.}");
        }
        int last = 0;
        for (String name : folder.list()) {
            if (name.startsWith(project + "-")) {
                last = Math.max(last, Integer.parseInt(name.substring(project.length() + 1)));
            }
        }
        issue.put("status", "1");
        String key = project + "-" + (last + 1);
        write(folder, key, issue, "");
        return read(folder, key);
    }

    private static Map<String, String> progress(File folder, Map<String, String> issue, List<Element> params)
            throws IOException {
        String[] action = action(issue, text(params.get(2)));
        if (!action[2].contains(issue.getOrDefault("status", "1"))) {
            throw new Fault("RemoteException", "Action " + action[0] + " is not available for " + issue.get("key"));
        }
        issue.put("status", action[3]);
        if (action[0].equals("3")) {
            issue.remove("resolution");
        }
        for (Element fieldValue : children(params.get(3))) {
            issue.put(text(field(resolve(fieldValue), "id")),
                    text(resolve(children(field(resolve(fieldValue), "values")).get(0))));
        }
        if (action[4].contains("resolution")) {
            issue.putIfAbsent("resolution", "1");
        }
        String key = issue.remove("key");
        issue.remove("project");
        String text = Files.readString(new File(folder, key).toPath());
        write(folder, key, issue, text.contains("\n\n") ? text.substring(text.indexOf("\n\n") + 2) : "");
        return read(folder, key);
    }

    private static String[] action(Map<String, String> issue, String id) {
        for (String[] action : ACTIONS) {
            if (action[0].equals(id)) {
                return action;
            }
        }
        throw new Fault("RemoteException", "No workflow action " + id + " for " + issue.get("key"));
    }

    private static Map<String, String> read(File folder, String key) throws IOException {
        File file = new File(folder, key);
        if (key == null || !key.matches("[A-Z][A-Z0-9]*-[0-9]+") || !file.isFile()) {
            throw new Fault("RemotePermissionException",
                    "This issue does not exist or you don't have permission to view it.");
        }
        Map<String, String> issue = new LinkedHashMap<>();
        issue.put("key", key);
        issue.put("project", key.substring(0, key.indexOf('-')));
        for (String line : Files.readAllLines(file.toPath())) {
            if (line.isEmpty()) {
                break;
            }
            String[] field = line.split(":\\s*", 2);
            if (FIELDS.contains(field[0])) {
                issue.put(field[0], field[1]);
            }
        }
        return issue;
    }

    private static void write(File folder, String key, Map<String, String> issue, String comments)
            throws IOException {
        StringBuilder text = new StringBuilder();
        issue.forEach((name, value) -> text.append(name).append(": ").append(value).append('\n'));
        Files.writeString(new File(folder, key).toPath(), text.append('\n').append(comments));
    }

    private static void comment(File folder, String key, String user, String body) throws IOException {
        File file = new File(folder, key);
        String text = Files.readString(file.toPath());
        Files.writeString(file.toPath(), (text.contains("\n\n") ? "" : "\n") + "-- " + user + "\n" + body + "\n",
                StandardOpenOption.APPEND);
    }

    private static List<Map<String, String>> named(String[][] constants) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] constant : constants) {
            list.add(named(constant[0], constant[1]));
        }
        return list;
    }

    private static Map<String, String> named(String id, String name) {
        Map<String, String> named = new LinkedHashMap<>();
        named.put("id", id);
        named.put("name", name);
        return named;
    }

    private static String value(String name, String type, String text) {
        return "<" + name + " xsi:type=\"" + type + "\">" + escape(text) + "</" + name + ">";
    }

    private static String bean(String name, String type, Map<String, String> fields) {
        StringBuilder xml = new StringBuilder("<" + name + " xsi:type=\"ns2:" + type + "\">");
        fields.forEach((field, text) -> xml.append(value(field,
                field.equals("duedate") ? "xsd:dateTime" : "xsd:string", text)));
        return xml.append("</").append(name).append('>').toString();
    }

    private static String array(String name, String type, List<Map<String, String>> items) {
        StringBuilder xml = new StringBuilder("<" + name + " xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns2:"
                + type + "[" + items.size() + "]\">");
        for (Map<String, String> item : items) {
            xml.append(bean("item", type, item));
        }
        return xml.append("</").append(name).append('>').toString();
    }

    /** The element an Axis multiRef reference (href="#id0") points to, or the element itself. */
    private static Element resolve(Element element) {
        String href = element.getAttribute("href");
        if (href.isEmpty()) {
            return element;
        }
        NodeList all = element.getOwnerDocument().getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element candidate = (Element) all.item(i);
            if (href.equals("#" + candidate.getAttribute("id"))) {
                return candidate;
            }
        }
        throw new Fault("RemoteException", "No multiRef " + href);
    }

    /** The (resolved) property NAME of a bean. */
    private static Element field(Element bean, String name) {
        return resolve(children(bean).stream().filter(e -> e.getLocalName().equals(name)).findFirst().get());
    }

    private static String text(Element element) {
        return "true".equals(element.getAttributeNS(XSI, "nil")) ? null : element.getTextContent();
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A fault JIRA answers with: com.atlassian.jira.rpc.exception.TYPE: MESSAGE. */
    private static class Fault extends RuntimeException {

        Fault(String type, String message) {
            super("com.atlassian.jira.rpc.exception." + type + ": " + message);
        }
    }
}
