/*
 * Stand-in for SilkCentral Test Manager's SOAP services tmplanning,
 * tmexecution and sccentities (rpc/encoded). It is not SilkCentral: it listens
 * on 127.0.0.1 and answers the posts to FOLDER/services/SERVICE from the plain
 * folder FOLDER, so a server URL http://127.0.0.1:PORT/tmp/sctm names the
 * SilkCentral kept in /tmp/sctm.
 *
 *   sctm PORT      (PORT 0 takes a free port; the first line printed names it)
 *
 * FOLDER/users holds USER:PASSWORD lines. Each folder FOLDER/projects/NAME is
 * project NAME and the root of its execution tree: a folder below it is a
 * folder node (kind 2), a file a test (kind 3) whose properties status,
 * errors, warnings and duration make its result. Projects and nodes are
 * numbered 1, 2... in the order of a sorted walk of FOLDER/projects.
 * FOLDER/servers holds LOCATION|PROJECT|HOST|PORT lines: an execution server
 * HOST:PORT of location LOCATION (a number), which serves project PROJECT.
 *
 * Operations: login (a map of username and password; answers a session),
 * getProjects, setCurrentProject, getExecutionRootNode, getChildNodes,
 * getLocationsForProject, getExecServersOfLocation, queueExecution and
 * getExecutionResult. queueExecution keeps run N (N counting from 1, its
 * ticket) in FOLDER/runs/N: node, version, build, server (the server named,
 * or the first of the current project when none is), and property.KEY for each
 * run property. getExecutionResult answers the results of the tests at and
 * below the run's node to the run's server, and nil to the others. A wrong
 * password, an unknown session, project, node, server or ticket is a SOAP fault.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Sctm {

    /** The current project of each session (0 until one is set). */
    private static final Map<Long, Integer> sessions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", Sctm::handle);
        server.start();
        System.out.println("serving http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            File folder = new File(path.substring(0, path.lastIndexOf("/services/")));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element operation = children(children(envelope).get(children(envelope).size() - 1)).get(0);
            String name = operation.getLocalName();
            List<String> params = new ArrayList<>();
            for (Element param : children(operation)) {
                params.add(param.getTextContent());
            }
            String value = call(folder, name, params, children(operation));
            body = "<ns1:" + name + "Response xmlns:ns1=\"urn:sctm\">" + value + "</ns1:" + name + "Response>";
        }
        catch (Exception e) {
            status = 500;
            body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(String.valueOf(
                    e.getMessage())) + "</faultstring></soapenv:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope "
                + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body "
                + "soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + body
                + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String call(File folder, String name, List<String> params, List<Element> elements)
            throws Exception {
        String returned = name + "Return";
        if (name.equals("login")) {
            Map<String, String> map = map(elements.get(0));
            if (!Files.readAllLines(new File(folder, "users").toPath())
                    .contains(map.get("username") + ":" + map.get("password"))) {
                throw new IllegalArgumentException("Login failed for user " + map.get("username"));
            }
            long session = 1000 + sessions.size() + 1;
            sessions.put(session, 0);
            return "<" + returned + " xsi:type=\"xsd:long\">" + session + "</" + returned + ">";
        }
        long session = Long.parseLong(params.get(0));
        if (!sessions.containsKey(session)) {
            throw new IllegalArgumentException("Invalid session " + session);
        }
        List<File> nodes = nodes(folder);
        List<String> items = new ArrayList<>();
        if (name.equals("getProjects")) {
            for (File project : nodes) {
                if (project.getParentFile().equals(nodes.get(0).getParentFile())) {
                    items.add("<item xsi:type=\"ns1:Project\"><id>" + (nodes.indexOf(project) + 1) + "</id><name>"
                            + escape(project.getName()) + "</name></item>");
                }
            }
            return array(returned, "Project", items);
        }
        if (name.equals("setCurrentProject")) {
            project(nodes, params.get(1));
            sessions.put(session, Integer.parseInt(params.get(1)));
            return "";
        }
        if (name.equals("getExecutionRootNode")) {
            return node(returned, nodes, project(nodes, params.get(1)));
        }
        if (name.equals("getChildNodes")) {
            File parent = node(nodes, params.get(1));
            for (File child : nodes) {
                if (child.getParentFile().equals(parent)) {
                    items.add(node("item", nodes, child));
                }
            }
            return array(returned, "ExecutionNode", items);
        }
        List<String[]> servers = new ArrayList<>();
        for (String line : Files.readAllLines(new File(folder, "servers").toPath())) {
            servers.add(line.split("\\|"));
        }
        if (name.equals("getLocationsForProject")) {
            String project = project(nodes, params.get(1)).getName();
            servers.stream().filter(s -> s[1].equals(project)).map(s -> s[0]).distinct().forEach(
                    location -> items.add("<item xsi:type=\"ns1:Location\"><id>" + location + "</id></item>"));
            return array(returned, "Location", items);
        }
        if (name.equals("getExecServersOfLocation")) {
            servers.stream().filter(s -> s[0].equals(params.get(1))).forEach(s -> items.add(
                    "<item xsi:type=\"ns1:ExecServer\"><execServerHostName>" + escape(s[2])
                    + "</execServerHostName><rmiProxyPort>" + s[3] + "</rmiProxyPort></item>"));
            return array(returned, "ExecServer", items);
        }
        if (name.equals("queueExecution")) {
            node(nodes, params.get(1));
            String project = sessions.get(session) == 0 ? "" : nodes.get(sessions.get(session) - 1).getName();
            String[] server = servers.stream().filter(s -> params.get(4).isEmpty() ? s[1].equals(project)
                    : s[2].equals(params.get(4)) && (params.get(5).equals("-1") || s[3].equals(params.get(5))))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("No execution server "
                    + params.get(4) + ":" + params.get(5) + " for project " + project));
            Properties run = new Properties();
            run.setProperty("node", params.get(1));
            run.setProperty("version", params.get(2));
            run.setProperty("build", params.get(3));
            run.setProperty("server", server[2] + ":" + server[3]);
            map(elements.get(6)).forEach((key, value) -> run.setProperty("property." + key, value));
            File runs = new File(folder, "runs");
            runs.mkdirs();
            String ticket = String.valueOf(runs.list().length + 1);
            try (FileWriter writer = new FileWriter(new File(runs, ticket), StandardCharsets.UTF_8)) {
                run.store(writer, null);
            }
            return "<" + returned + " xsi:type=\"xsd:long\">" + ticket + "</" + returned + ">";
        }
        if (name.equals("getExecutionResult")) {
            Properties run = properties(new File(folder, "runs/" + params.get(2)));
            if (!run.getProperty("node", "").equals(params.get(1))) {
                throw new IllegalArgumentException("No run " + params.get(2) + " of node " + params.get(1));
            }
            if (!run.getProperty("server").equals(params.get(3) + ":" + params.get(4))) {
                return "<" + returned + " xsi:nil=\"true\"/>";
            }
            String root = node(nodes, params.get(1)).getPath();
            for (File test : nodes) {
                if (test.isFile() && (test.getPath().equals(root) || test.getPath().startsWith(root + "/"))) {
                    Properties result = properties(test);
                    items.add("<item xsi:type=\"ns1:TestDefinitionResult\"><name>" + escape(test.getName())
                            + "</name><id>" + (nodes.indexOf(test) + 1) + "</id><testRunId>" + params.get(2)
                            + "</testRunId><duration>" + result.getProperty("duration", "0") + "</duration><status>"
                            + result.getProperty("status", "0") + "</status><errors>"
                            + result.getProperty("errors", "0") + "</errors><warnings>"
                            + result.getProperty("warnings", "0") + "</warnings></item>");
                }
            }
            return array(returned, "TestDefinitionResult", items);
        }
        throw new IllegalArgumentException("No such operation: " + name);
    }

    /** The projects and all their nodes, in the order of a sorted walk. */
    private static List<File> nodes(File folder) {
        List<File> nodes = new ArrayList<>();
        walk(new File(folder, "projects"), nodes);
        return nodes;
    }

    private static void walk(File parent, List<File> nodes) {
        File[] children = parent.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                nodes.add(child);
                walk(child, nodes);
            }
        }
    }

    private static File node(List<File> nodes, String id) {
        int index = Integer.parseInt(id) - 1;
        if (index < 0 || index >= nodes.size()) {
            throw new IllegalArgumentException("No node " + id);
        }
        return nodes.get(index);
    }

    private static File project(List<File> nodes, String id) {
        File project = node(nodes, id);
        if (!project.getParentFile().equals(nodes.get(0).getParentFile())) {
            throw new IllegalArgumentException("No project " + id);
        }
        return project;
    }

    private static String node(String element, List<File> nodes, File node) {
        return "<" + element + " xsi:type=\"ns1:ExecutionNode\"><id>" + (nodes.indexOf(node) + 1) + "</id><kind>"
                + (node.isDirectory() ? 2 : 3) + "</kind>" + array("propertyValues", "PropertyValue", List.of(
                "<item xsi:type=\"ns1:PropertyValue\"><name>PROP_NAME</name><value>" + escape(node.getName())
                + "</value></item>")) + "</" + element + ">";
    }

    /** An apachesoap:Map as its keys and values. */
    private static Map<String, String> map(Element map) {
        Map<String, String> entries = new HashMap<>();
        for (Element item : children(map)) {
            entries.put(children(item).get(0).getTextContent(), children(item).get(1).getTextContent());
        }
        return entries;
    }

    private static Properties properties(File file) throws IOException {
        if (!file.isFile()) {
            throw new IllegalArgumentException("No " + file.getName());
        }
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static String array(String element, String type, List<String> items) {
        return "<" + element + " xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns1:" + type + "[" + items.size()
                + "]\">" + String.join("", items) + "</" + element + ">";
    }

    private static List<Element> children(Node node) {
        List<Element> children = new ArrayList<>();
        for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.add((Element) child);
            }
        }
        return children;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
