/*
 * Stand-in for the HTTP side of the build server. It is not the server: it
 * listens on 127.0.0.1, keeps what agents post (log uploads, file transfers)
 * in a folder and serves plug-in archives from it.
 *
 *   receive PORT FOLDER TOKEN
 *
 * A request whose headers do not carry TOKEN is refused with 401. Each file
 * part of a multipart POST to /PATH is kept as FOLDER/PATH/NAME, NAME being the
 * part's name, or as FOLDER/PATH/BASE/NAME when a storeBase part names BASE.
 * GET /plugins/ID/VERSION answers FOLDER/plugins/ID/VERSION.zip (404 when there
 * is none). Each request is listed in FOLDER/requests.log.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Receiver {

    private static File folder;

    private static String token;

    public static void main(String[] args) throws IOException {
        folder = new File(args[1]).getAbsoluteFile();
        token = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", Receiver::handle);
        server.start();
        System.out.println("receiving on 127.0.0.1:" + server.getAddress().getPort() + " into " + folder);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        boolean authorized = exchange.getRequestHeaders().values().stream()
                .anyMatch(values -> values.contains(token));
        byte[] answer = null;
        if ("POST".equals(method)) {
            status = authorized ? 200 : 401;
            if (authorized) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                keepParts(new File(folder, path), type, body);
            }
        }
        else if ("GET".equals(method) && path.startsWith("/plugins/")) {
            File archive = new File(folder, path + ".zip");
            status = !authorized ? 401 : archive.isFile() ? 200 : 404;
            if (status == 200) {
                answer = Files.readAllBytes(archive.toPath());
            }
        }
        try (FileWriter log = new FileWriter(new File(folder, "requests.log"), true)) {
            log.write(method + " " + path + " " + status + "\n");
        }
        exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
        if (answer != null) {
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    private static void keepParts(File dir, String contentType, byte[] body) throws IOException {
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundaryMatcher.find()) {
            return;
        }
        byte[] boundary = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        File base = dir;
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                if (headers.contains("filename=")) {
                    File target = new File(base, name.group(1));
                    target.getParentFile().mkdirs();
                    Files.write(target.toPath(), content);
                }
                else if ("storeBase".equals(name.group(1))) {
                    base = new File(dir, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
