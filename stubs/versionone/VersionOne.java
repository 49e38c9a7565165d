/*
 * Stand-in for a VersionOne server. It is not VersionOne: it listens on
 * 127.0.0.1 and answers the requests the VersionOne Java API client makes for
 * the versionone commands, from the assets of a folder.
 *
 *   versionone PORT FOLDER      (PORT 0 takes a free port; the first line printed names it)
 *
 * The server URL is http://127.0.0.1:PORT/. It serves
 *   GET  meta.v1/TYPE                    the asset type, its attributes and operations
 *   GET  rest-1.v1/New/TYPE?ctx=OID      a new asset in the context OID (its Scope, or its Asset)
 *   GET  rest-1.v1/Data/TYPE?sel=..&where=ATTR='V','V'..   the assets whose ATTR is one of the Vs
 *   POST rest-1.v1/Data/TYPE[/ID]        creates (numbering defects D-ID and stories B-ID) or updates
 *   POST rest-1.v1/Data/TYPE/ID?op=Inactivate   closes it (AssetState 128)
 * FOLDER/TYPE/ID is the asset TYPE:ID, a properties file of its attributes;
 * a relation's value is the OID it points to (Status=StoryStatus:134).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VersionOne {

    /** The attributes of each asset type: NAME for text, NAME>TYPE for a relation to TYPE (NAME> to any). */
    private static final Properties TYPES = new Properties();
    static {
        String workitem = "Number Name Description Status>StoryStatus Scope>Scope";
        TYPES.setProperty("Defect", workitem + " FixedInBuild Timebox>Timebox Team>Team Parent>Theme"
                + " ResolutionReason>DefectResolution Resolution");
        TYPES.setProperty("Story", workitem);
        TYPES.setProperty("Note", "Name Content Asset>");
        for (String named : new String[] {"Scope", "Timebox", "Team", "Theme", "StoryStatus", "DefectResolution"}) {
            TYPES.setProperty(named, "Name");
        }
    }

    private static File folder;

    public static void main(String[] args) throws IOException {
        folder = new File(args[1]).getAbsoluteFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", VersionOne::handle);
        server.start();
        System.out.println("serving http://127.0.0.1:" + server.getAddress().getPort() + "/ from " + folder);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getRawQuery();
        String xml;
        int status = 200;
        try {
            if (path[1].equals("meta.v1")) {
                xml = meta(path[2]);
            }
            else if (path[2].equals("New")) {
                String context = param(query, "ctx");
                xml = "<Asset href=\"/rest-1.v1/New/" + path[3] + "\" id=\"NULL\"><Relation name=\""
                        + (context.startsWith("Scope:") ? "Scope" : "Asset") + "\" act=\"set\"><Asset idref=\""
                        + context + "\"/></Relation></Asset>";
            }
            else if (exchange.getRequestMethod().equals("GET")) {
                xml = find(path[3], param(query, "sel"), param(query, "where"));
            }
            else {
                String id = path.length > 4 ? path[4] : String.valueOf(nextId());
                Properties asset = load(path[3], id);
                if ("Inactivate".equals(param(query, "op"))) {
                    asset.setProperty("AssetState", "128");
                }
                else {
                    update(path[3], id, asset, exchange);
                }
                store(path[3], id, asset);
                xml = "<Asset href=\"/rest-1.v1/Data/" + path[3] + "/" + id + "\" id=\"" + path[3] + ":" + id + "\"/>";
            }
        }
        catch (Exception e) {
            status = 400;
            xml = "<Error>" + escape(String.valueOf(e)) + "</Error>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String meta(String type) {
        StringBuilder xml = new StringBuilder("<AssetType name=\"" + type + "\" token=\"" + type + "\">");
        for (String attribute : TYPES.getProperty(type).split(" ")) {
            String[] parts = attribute.split(">");
            xml.append("<AttributeDefinition name=\"").append(parts[0]).append("\" token=\"").append(type).append('.')
                    .append(parts[0]).append("\" attributetype=\"").append(attribute.contains(">") ? "Relation" : "Text")
                    .append("\" isreadonly=\"False\" isrequired=\"False\" ismultivalue=\"False\">");
            if (parts.length > 1) {
                xml.append("<RelatedAsset nameref=\"").append(parts[1]).append("\"/>");
            }
            xml.append("</AttributeDefinition>");
        }
        if (type.equals("Defect") || type.equals("Story")) {
            xml.append("<Operation name=\"Inactivate\" token=\"").append(type).append(".Inactivate\"/>");
        }
        return xml.append("</AssetType>").toString();
    }

    private static String find(String type, String selection, String where) throws IOException {
        Matcher term = Pattern.compile("(?:\\w+\\.)?(\\w+)=((?:'(?:[^']|'')*',?)+)").matcher(where == null ? "" : where);
        List<String> values = new ArrayList<>();
        if (term.matches()) {
            Matcher value = Pattern.compile("'((?:[^']|'')*)'").matcher(term.group(2));
            while (value.find()) {
                values.add(value.group(1).replace("''", "'"));
            }
        }
        StringBuilder xml = new StringBuilder();
        int total = 0;
        String[] ids = new File(folder, type).list();
        for (String id : ids == null ? new String[0] : ids) {
            Properties asset = load(type, id);
            if (term.matches() && !values.contains(asset.getProperty(term.group(1), ""))) {
                continue;
            }
            xml.append(asset(type, id, asset, selection));
            total++;
        }
        return "<Assets total=\"" + total + "\" pageSize=\"2147483647\" pageStart=\"0\">" + xml + "</Assets>";
    }

    private static String asset(String type, String id, Properties asset, String selection) {
        StringBuilder xml = new StringBuilder("<Asset href=\"/rest-1.v1/Data/" + type + "/" + id + "\" id=\"" + type + ":" + id + "\">");
        for (String name : selection == null ? new String[0] : selection.split(",")) {
            name = name.substring(name.indexOf('.') + 1);
            String value = asset.getProperty(name);
            if ((" " + TYPES.getProperty(type) + " ").contains(" " + name + ">")) {
                xml.append("<Relation name=\"").append(name).append("\">");
                if (value != null) {
                    xml.append("<Asset idref=\"").append(value).append("\"/>");
                }
                xml.append("</Relation>");
            }
            else {
                xml.append("<Attribute name=\"").append(name).append("\">").append(escape(value == null ? "" : value))
                        .append("</Attribute>");
            }
        }
        return xml.append("</Asset>").toString();
    }

    private static void update(String type, String id, Properties asset, HttpExchange exchange) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody())
                .getDocumentElement();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                Element child = (Element) children.item(i);
                NodeList related = child.getElementsByTagName("Asset");
                String value = related.getLength() > 0 ? ((Element) related.item(0)).getAttribute("idref")
                        : child.getTextContent();
                asset.setProperty(child.getAttribute("name"), value);
            }
        }
        if (!asset.containsKey("Number") && (type.equals("Defect") || type.equals("Story"))) {
            asset.setProperty("Number", (type.equals("Defect") ? "D-" : "B-") + String.format("%05d", Integer.parseInt(id)));
        }
    }

    private static int nextId() {
        int id = 1000;
        for (File type : folder.listFiles()) {
            for (String name : type.list()) {
                id = Math.max(id, Integer.parseInt(name));
            }
        }
        return id + 1;
    }

    private static Properties load(String type, String id) throws IOException {
        Properties asset = new Properties();
        File file = new File(folder, type + "/" + id);
        if (file.exists()) {
            try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
                asset.load(reader);
            }
        }
        return asset;
    }

    private static void store(String type, String id, Properties asset) throws IOException {
        new File(folder, type).mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, type + "/" + id), StandardCharsets.UTF_8)) {
            asset.store(writer, null);
        }
    }

    private static String param(String query, String name) {
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith(name + "=")) {
                return URLDecoder.decode(parameter.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
