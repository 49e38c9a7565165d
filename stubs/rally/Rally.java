/*
 * Stand-in for Rally's SOAP Web Service 1.05. It is not Rally: it listens on
 * 127.0.0.1 at /slm/webservice/1.05/RallyService and answers the operations
 * the agent's Rally client calls (query, read, create, update) over SOAP
 * rpc/encoded, from the objects of a folder.
 *
 *   rally PORT FOLDER     (PORT 0 takes a free port; the first line printed
 *                          names the base URL to give the commands)
 *
 * FOLDER/TYPE/OBJECTID is one object, a properties file of its fields
 * (formattedID, name, description, state, severity, priority, environment,
 * foundInBuild, submittedBy for a defect; formattedID, name, description,
 * scheduleState for a hierarchicalrequirement; text for a conversationpost;
 * duration, status, message, label for a build). TYPE is the lower-cased
 * Rally type: workspace, project, defect, hierarchicalrequirement,
 * conversationpost, builddefinition, build. The reference fields (workspace,
 * project, requirement, artifact, buildDefinition) hold TYPE/OBJECTID.
 * FOLDER/users holds USER:PASSWORD lines; every request must sign in as one
 * of them by HTTP basic authentication.
 *
 * query reads "( FormattedID = X )" terms joined by "or" and pages the
 * matches ordered by the order field; create gives a new object the next
 * object ID (and a defect or story the next DE or US number) and fails on a
 * reference to an object that does not exist; update changes the fields
 * sent; an unknown object is an error of the result, or a fault for read.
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
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Rally {

    private static final String PATH = "/slm/webservice/1.05/";

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private static final Map<String, String> TYPES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private static final List<String> REFERENCES = List.of("workspace", "project", "requirement", "artifact",
            "buildDefinition");

    private static File folder;

    private static String base;

    public static void main(String[] args) throws IOException {
        for (String type : "Workspace Project Defect HierarchicalRequirement ConversationPost BuildDefinition Build"
                .split(" ")) {
            TYPES.put(type, type);
        }
        folder = new File(args[1]).getAbsoluteFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext(PATH + "RallyService", Rally::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("serving " + base + " from " + folder);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String user = auth == null ? "" : new String(Base64.getDecoder().decode(auth.substring(6)));
            if (!Files.readAllLines(new File(folder, "users").toPath()).contains(user)) {
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element operation = children(children(envelope).get(children(envelope).size() - 1)).get(0);
            List<Element> params = children(operation);
            String name = operation.getLocalName();
            String value;
            if (name.equals("query")) {
                value = query(text(params.get(1)), text(params.get(2)), text(params.get(3)),
                        Integer.parseInt(text(params.get(5))), Integer.parseInt(text(params.get(6))));
            }
            else if (name.equals("read")) {
                File file = file(text(child(params.get(0), "ref")));
                if (!file.isFile()) {
                    throw new IllegalArgumentException("Cannot find object to read: " + text(child(params.get(0), "ref")));
                }
                value = object("readReturn", file);
            }
            else if (name.equals("create")) {
                value = create(params.get(0));
            }
            else if (name.equals("update")) {
                value = update(params.get(0));
            }
            else {
                throw new IllegalArgumentException("No such operation: " + name);
            }
            body = "<ns1:" + name + "Response xmlns:ns1=\"http://rallydev.com/webservice/v1_05/service\" "
                    + "xmlns:ns2=\"http://rallydev.com/webservice/v1_05/domain\">" + value + "</ns1:" + name
                    + "Response>";
        }
        catch (Exception e) {
            status = 500;
            body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(String.valueOf(
                    e.getMessage())) + "</faultstring></soapenv:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope "
                + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"" + XSI + "\"><soapenv:Body "
                + "soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + body
                + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String query(String type, String constraints, String order, int start, int pageSize)
            throws IOException {
        if (!TYPES.containsKey(type)) {
            return result("queryReturn", "QueryResult", "Unknown type: " + type, "");
        }
        List<String> ids = new ArrayList<>();
        Matcher term = Pattern.compile("\\( FormattedID = ([^ )]+) \\)").matcher(constraints);
        while (term.find()) {
            ids.add(term.group(1));
        }
        TreeMap<String, File> matches = new TreeMap<>();
        File[] files = new File(folder, type.toLowerCase()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Properties fields = load(files[i]);
            if (ids.stream().anyMatch(id -> id.equalsIgnoreCase(fields.getProperty("formattedID")))) {
                matches.put(fields.getProperty(order.substring(0, 1).toLowerCase() + order.substring(1), "")
                        + "/" + files[i].getName(), files[i]);
            }
        }
        StringBuilder results = new StringBuilder();
        List<File> page = new ArrayList<>(matches.values()).subList(Math.min(start - 1, matches.size()),
                Math.min(start - 1 + pageSize, matches.size()));
        for (File file : page) {
            results.append(object("item", file));
        }
        return result("queryReturn", "QueryResult", null, "<results xsi:type=\"soapenc:Array\" "
                + "soapenc:arrayType=\"xsd:anyType[" + page.size() + "]\">" + results + "</results>"
                + "<totalResultCount xsi:type=\"xsd:long\">" + matches.size() + "</totalResultCount>");
    }

    private static String create(Element object) throws IOException {
        String type = TYPES.get(object.getAttributeNS(XSI, "type").replaceAll(".*:", ""));
        Properties fields = fields(object);
        for (String reference : REFERENCES) {
            if (fields.containsKey(reference) && !file(fields.getProperty(reference)).isFile()) {
                return result("createReturn", "CreateResult", "Could not read: " + reference + " "
                        + fields.getProperty(reference), "");
            }
        }
        long id = 0;
        int number = 0;
        for (File typeFolder : folder.listFiles(File::isDirectory)) {
            for (File file : typeFolder.listFiles()) {
                id = Math.max(id, Long.parseLong(file.getName()));
                if (typeFolder.getName().equals(type.toLowerCase())) {
                    number = Math.max(number, Integer.parseInt("0" + load(file).getProperty("formattedID", "")
                            .replaceAll("\\D", "")));
                }
            }
        }
        if (type.equals("Defect") || type.equals("HierarchicalRequirement")) {
            fields.setProperty("formattedID", (type.equals("Defect") ? "DE" : "US") + (number + 1));
        }
        File file = new File(folder, type.toLowerCase() + "/" + (id + 1));
        file.getParentFile().mkdirs();
        store(file, fields);
        return result("createReturn", "CreateResult", null, object("object", file));
    }

    private static String update(Element object) throws IOException {
        File file = file(text(child(object, "ref")));
        if (!file.isFile()) {
            return result("updateReturn", "OperationResult", "Cannot find object to update: "
                    + text(child(object, "ref")), "");
        }
        Properties fields = load(file);
        fields.putAll(fields(object));
        store(file, fields);
        return result("updateReturn", "OperationResult", null, "");
    }

    /** The fields of a sent object: its texts, and the refs of the objects it names, less its own ref and ID. */
    private static Properties fields(Element object) {
        Properties fields = new Properties();
        for (Element field : children(object)) {
            String name = field.getLocalName();
            if (!field.getAttributeNS(XSI, "nil").equals("true") && !name.equals("ref") && !name.equals("objectID")) {
                Element ref = child(field, "ref");
                fields.setProperty(name, ref != null ? text(ref).replaceAll(".*" + PATH, "") : text(field));
            }
        }
        return fields;
    }

    private static String result(String element, String type, String error, String content) {
        return "<" + element + " xsi:type=\"ns2:" + type + "\"><errors xsi:type=\"soapenc:Array\" "
                + "soapenc:arrayType=\"xsd:string[" + (error == null ? "0]\">" : "1]\"><item>" + escape(error)
                + "</item>") + "</errors><warnings xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[0]\"/>"
                + content + "</" + element + ">";
    }

    private static String object(String element, File file) throws IOException {
        String type = file.getParentFile().getName();
        StringBuilder xml = new StringBuilder("<" + element + " xsi:type=\"ns2:" + TYPES.get(type) + "\"><ref>" + base
                + PATH + type + "/" + file.getName() + "</ref><objectID xsi:type=\"xsd:long\">" + file.getName()
                + "</objectID>");
        for (Map.Entry<Object, Object> field : new TreeMap<>(load(file)).entrySet()) {
            String name = (String) field.getKey();
            String value = (String) field.getValue();
            if (REFERENCES.contains(name)) {
                xml.append("<" + name + " xsi:type=\"ns2:" + TYPES.get(value.replaceAll("/.*", "")) + "\"><ref>" + base
                        + PATH + value + "</ref></" + name + ">");
            }
            else {
                xml.append("<" + name + ">" + escape(value) + "</" + name + ">");
            }
        }
        return xml.append("</" + element + ">").toString();
    }

    private static File file(String ref) {
        return new File(folder, ref.replaceAll(".*" + PATH, ""));
    }

    private static Properties load(File file) throws IOException {
        Properties fields = new Properties();
        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            fields.load(reader);
        }
        return fields;
    }

    private static void store(File file, Properties fields) throws IOException {
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            fields.store(writer, null);
        }
    }

    private static List<Element> children(Node node) {
        List<Element> children = new ArrayList<>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.add((Element) child);
            }
        }
        return children;
    }

    private static Element child(Element parent, String name) {
        return children(parent).stream().filter(e -> e.getLocalName().equals(name)).findFirst().orElse(null);
    }

    private static String text(Element element) {
        return element == null ? "" : element.getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
