/*
 * Stand-in for TeamTrack's SOAP web services (ttwebservices). It is not
 * TeamTrack: it listens on 127.0.0.1 at /gsoap/gsoap_ssl.dll?ttwebservices
 * and answers the operations the agent's TeamTrack client calls
 * (getItemsByQuery, updateItem, getSubmitProjects, createPrimaryItem,
 * getAvailableTransitions, logout) over SOAP rpc/encoded, from the projects
 * and items of a folder.
 *
 *   teamtrack PORT FOLDER     (PORT 0 takes a free port; the first line
 *                              printed names the server URL to give the commands)
 *
 * FOLDER/users holds USER:PASSWORD lines. A request signs in by the user and
 * password of its auth, or, when its auth names no user, by HTTP basic
 * authentication. FOLDER/projects holds ID|NAME|FULLY QUALIFIED NAME lines,
 * FOLDER/transitions the workflow, ID|NAME|FROM STATE|TO STATE|FIELD,FIELD...
 * lines. FOLDER/items/ISSUEID is one item of the primary table 1000 (item ID
 * 1000:ISSUEID), a properties file: itemName, title, description, state,
 * owner, classification, activeInactive, createdBy, createDate, modifiedBy,
 * modifiedDate, project (its ID), field.NAME (its extended fields) and
 * note.N.title, note.N.note, note.N.accessType (its notes).
 *
 * getItemsByQuery reads the TS_ISSUEID literals of "TS_ISSUEID = 'X'" or
 * "TS_ISSUEID IN ('X', 'Y')"; createPrimaryItem numbers the new item after the
 * last one and names it by the item name it was sent (BUG) and its number;
 * updateItem keeps the notes it is sent and adds the extended fields, and
 * with a transition ID other than 0 moves the item along that transition,
 * which must start at the item's state. A mistake is a SOAP fault.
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
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TeamTrack {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private static File folder;

    public static void main(String[] args) throws IOException {
        folder = new File(args[1]).getAbsoluteFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/gsoap/gsoap_ssl.dll", TeamTrack::handle);
        server.start();
        System.out.println("serving http://127.0.0.1:" + server.getAddress().getPort() + " from " + folder);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element operation = children(children(envelope).get(children(envelope).size() - 1)).get(0);
            String name = operation.getLocalName();
            String user = text(child(child(operation, "auth"), "userId"));
            if (user.isEmpty()) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !signsIn(new String(Base64.getDecoder().decode(auth.substring(6))))) {
                    exchange.sendResponseHeaders(401, -1);
                    exchange.close();
                    return;
                }
            }
            else if (!signsIn(user + ":" + text(child(child(operation, "auth"), "password")))) {
                throw new IllegalArgumentException("Invalid user name or password");
            }
            String value = "";
            if (name.equals("getItemsByQuery")) {
                List<String> items = new ArrayList<>();
                Matcher literal = Pattern.compile("'((?:[^']|'')*)'").matcher(text(child(operation, "queryWhereClause")));
                while (literal.find() && items.size() < Integer.parseInt(text(child(operation, "maxReturnSize")))) {
                    if (new File(folder, "items/" + literal.group(1).replace("''", "'")).isFile()) {
                        items.add(item("item", literal.group(1).replace("''", "'")));
                    }
                }
                value = array("getItemsByQueryReturn", "xsd:anyType", items);
            }
            else if (name.equals("getSubmitProjects")) {
                List<String> projects = new ArrayList<>();
                for (String line : Files.readAllLines(new File(folder, "projects").toPath())) {
                    String[] project = line.split("\\|");
                    projects.add("<item xsi:type=\"ns1:ProjectData\"><projectID>" + project[0] + "</projectID><name>"
                            + escape(project[1]) + "</name><fullyQualifiedName>" + escape(project[2])
                            + "</fullyQualifiedName></item>");
                }
                value = array("getSubmitProjectsReturn", "xsd:anyType", projects);
            }
            else if (name.equals("createPrimaryItem")) {
                String project = text(child(operation, "projectID"));
                if (Files.readAllLines(new File(folder, "projects").toPath()).stream()
                        .noneMatch(line -> line.startsWith(project + "|"))) {
                    throw new IllegalArgumentException("No project " + project);
                }
                int last = 0;
                File[] items = new File(folder, "items").listFiles();
                for (int i = 0; items != null && i < items.length; i++) {
                    last = Math.max(last, Integer.parseInt(items[i].getName()));
                }
                String id = String.format("%05d", last + 1);
                Properties fields = new Properties();
                fields.setProperty("project", project);
                fields.setProperty("itemName", text(child(child(child(operation, "item"), "genericItem"), "itemName")) + id);
                save(id, fields, child(operation, "item"));
                value = item("createPrimaryItemReturn", id);
            }
            else if (name.equals("updateItem") || name.equals("getAvailableTransitions")) {
                Element item = child(operation, "item");
                String id = (item == null ? text(child(operation, "itemID"))
                        : text(child(child(item, "genericItem"), "itemID"))).replaceAll(".*:", "");
                if (!new File(folder, "items/" + id).isFile()) {
                    throw new IllegalArgumentException("No item " + id);
                }
                Properties fields = load(id);
                List<String> transitions = new ArrayList<>();
                String to = null;
                String transition = name.equals("updateItem") ? text(child(operation, "transitionID")) : "0";
                for (String line : Files.readAllLines(new File(folder, "transitions").toPath())) {
                    String[] t = line.split("\\|", -1);
                    if (t[2].equals(fields.getProperty("state"))) {
                        to = t[0].equals(transition) ? t[3] : to;
                        transitions.add("<item xsi:type=\"ns1:Transition\"><transitionID>" + t[0] + "</transitionID><name>"
                                + escape(t[1]) + "</name><fromState>" + escape(t[2]) + "</fromState><toState>"
                                + escape(t[3]) + "</toState>" + array("transitionAttributes", "xsd:string", Arrays.stream(
                                t[4].split(",")).filter(f -> !f.isEmpty()).map(f -> "<item>" + escape(f) + "</item>")
                                .toList()) + "</item>");
                    }
                }
                if (name.equals("getAvailableTransitions")) {
                    value = array("getAvailableTransitionsReturn", "xsd:anyType", transitions);
                }
                else if (!transition.equals("0") && to == null) {
                    throw new IllegalArgumentException("Transition " + transition + " is not available for item " + id);
                }
                else {
                    fields.keySet().removeIf(key -> ((String) key).startsWith("note."));
                    save(id, fields, item);
                    if (to != null) {
                        fields.setProperty("state", to);
                        store(id, fields);
                    }
                    value = item("updateItemReturn", id);
                }
            }
            else if (!name.equals("logout")) {
                throw new IllegalArgumentException("No such operation: " + name);
            }
            body = "<ns1:" + name + "Response xmlns:ns1=\"urn:ttwebservices\">" + value + "</ns1:" + name + "Response>";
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

    private static boolean signsIn(String userAndPassword) throws IOException {
        return Files.readAllLines(new File(folder, "users").toPath()).contains(userAndPassword);
    }

    /** Stores an item with the fields, extended fields and notes of a sent TTItem added to its own. */
    private static void save(String id, Properties fields, Element item) throws IOException {
        int note = 0;
        for (Element field : children(item)) {
            String name = field.getLocalName();
            if (name.equals("extendedFieldList") || name.equals("noteList")) {
                for (Element element : children(field)) {
                    if (name.equals("noteList")) {
                        note++;
                        for (Element part : children(element)) {
                            fields.setProperty("note." + note + "." + part.getLocalName(), text(part));
                        }
                    }
                    else {
                        fields.setProperty("field." + text(child(element, "name")), text(child(element, "value")));
                    }
                }
            }
            else if (!name.equals("genericItem") && !field.getAttributeNS(XSI, "nil").equals("true")) {
                fields.setProperty(name, text(field));
            }
        }
        store(id, fields);
    }

    private static String item(String element, String id) throws IOException {
        Properties fields = load(id);
        StringBuilder xml = new StringBuilder("<" + element + " xsi:type=\"ns1:TTItem\"><genericItem "
                + "xsi:type=\"ns1:Item\"><itemID>1000:" + id + "</itemID><itemName>"
                + escape(fields.getProperty("itemName", "")) + "</itemName></genericItem>");
        List<String> extendedFields = new ArrayList<>();
        List<String> notes = new ArrayList<>();
        for (String name : new TreeSet<>(fields.stringPropertyNames())) {
            String value = escape(fields.getProperty(name));
            if (name.startsWith("field.")) {
                extendedFields.add("<item xsi:type=\"ns1:NameValue\"><name>" + escape(name.substring(6))
                        + "</name><value>" + value + "</value></item>");
            }
            else if (name.matches("note\\.\\d+\\.title")) {
                String note = name.substring(0, name.length() - 5);
                notes.add("<item xsi:type=\"ns1:Note\"><title>" + value + "</title><note>"
                        + escape(fields.getProperty(note + "note", "")) + "</note><accessType "
                        + "xsi:type=\"ns1:AttachmentAccessType\">" + fields.getProperty(note + "accessType",
                        "ATTACHACCESS-DEFAULT") + "</accessType></item>");
            }
            else if (!name.startsWith("note.") && !name.equals("itemName") && !name.equals("project")) {
                xml.append("<" + name + ">" + value + "</" + name + ">");
            }
        }
        return xml.append(array("extendedFieldList", "xsd:anyType", extendedFields))
                .append(array("noteList", "xsd:anyType", notes)).append("</" + element + ">").toString();
    }

    private static String array(String element, String type, List<String> items) {
        return "<" + element + " xsi:type=\"soapenc:Array\" soapenc:arrayType=\"" + type + "[" + items.size() + "]\">"
                + String.join("", items) + "</" + element + ">";
    }

    private static Properties load(String id) throws IOException {
        Properties fields = new Properties();
        try (FileReader reader = new FileReader(new File(folder, "items/" + id), StandardCharsets.UTF_8)) {
            fields.load(reader);
        }
        return fields;
    }

    private static void store(String id, Properties fields) throws IOException {
        File file = new File(folder, "items/" + id);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            fields.store(writer, null);
        }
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
