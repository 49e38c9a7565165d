/*
 * Stand-in for a Bugzilla server. It is not Bugzilla: it listens on 127.0.0.1
 * and answers show_bug.cgi?ctype=xml&id=ID&id=ID... with the bugs of a folder
 * as Bugzilla's XML view, DOCTYPE and comments included.
 *
 *   bugzilla PORT FOLDER      (PORT 0 takes a free port; the first line printed names it)
 *
 * FOLDER/ID is bug ID: "field: value" lines (short_desc, product, component,
 * version, rep_platform, op_sys, bug_status, resolution, priority,
 * bug_severity, target_milestone, reporter, assigned_to), a blank line, then
 * its comments, each started by a line "-- WHO yyyy-MM-dd HH:mm:ss". The
 * first comment's time is the bug's creation_ts, the last one's its delta_ts.
 * An id with no file is answered as Bugzilla does, by <bug error="NotFound">.
 * The DOCTYPE names the server's page.cgi?id=bugzilla.dtd, which it does not
 * serve.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class Bugzilla {

    private static File folder;

    private static String urlBase;

    public static void main(String[] args) throws IOException {
        folder = new File(args[1]).getAbsoluteFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", Bugzilla::handle);
        server.start();
        urlBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.out.println("serving " + urlBase + " from " + folder);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = new byte[0];
        int status = 404;
        if (exchange.getRequestURI().getPath().equals("/show_bug.cgi") && query != null
                && query.contains("ctype=xml")) {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n");
            xml.append("<!DOCTYPE bugzilla SYSTEM \"").append(urlBase).append("page.cgi?id=bugzilla.dtd\">\n\n");
            xml.append("<bugzilla version=\"3.6\" urlbase=\"").append(urlBase).append("\">\n");
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("id=")) {
                    appendBug(xml, URLDecoder.decode(parameter.substring(3), StandardCharsets.UTF_8));
                }
            }
            xml.append("</bugzilla>\n");
            body = xml.toString().getBytes(StandardCharsets.UTF_8);
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void appendBug(StringBuilder xml, String id) throws IOException {
        File file = new File(folder, id);
        if (!file.isFile()) {
            xml.append("  <bug error=\"NotFound\">\n    <bug_id>").append(escape(id)).append("</bug_id>\n  </bug>\n");
            return;
        }
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        int i = 0;
        StringBuilder fields = new StringBuilder();
        for (; i < lines.size() && !lines.get(i).isEmpty(); i++) {
            String[] field = lines.get(i).split(":\\s*", 2);
            element(fields, field[0], field[1]);
        }
        StringBuilder comments = new StringBuilder();
        String first = null;
        String last = null;
        StringBuilder text = null;
        for (i++; i <= lines.size(); i++) {
            String line = i < lines.size() ? lines.get(i) : null;
            if (text != null && (line == null || line.startsWith("-- "))) {
                element(comments, "thetext", text.toString().trim());
                comments.append("    </long_desc>\n");
                text = null;
            }
            if (line != null && line.startsWith("-- ")) {
                String[] header = line.substring(3).split(" ", 2);
                first = first == null ? header[1] : first;
                last = header[1];
                comments.append("    <long_desc isprivate=\"0\">\n");
                element(comments, "who", header[0]);
                element(comments, "bug_when", header[1] + " +0000");
                text = new StringBuilder();
            }
            else if (text != null) {
                text.append(line).append('\n');
            }
        }
        xml.append("  <bug>\n");
        element(xml, "bug_id", id);
        if (first != null) {
            element(xml, "creation_ts", first + " +0000");
            element(xml, "delta_ts", last + " +0000");
        }
        xml.append(fields).append(comments).append("  </bug>\n");
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append("    <").append(name).append('>').append(escape(value)).append("</").append(name).append(">\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
