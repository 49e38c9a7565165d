/*
 * Stand-in for the HTTP side of the build server. It is not the server: it
 * listens on 127.0.0.1 and keeps what agents post (log uploads, file
 * transfers) in a folder.
 *
 *   receive PORT FOLDER TOKEN
 *
 * A POST whose headers do not carry TOKEN is refused with 401. Each file part
 * of a multipart POST to /PATH is kept as FOLDER/PATH/NAME, NAME being the
 * part's name; each request is listed in FOLDER/requests.log.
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
        if ("POST".equals(exchange.getRequestMethod())) {
            boolean authorized = exchange.getRequestHeaders().values().stream()
                    .anyMatch(values -> values.contains(token));
            status = authorized ? 200 : 401;
            if (authorized) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                keepParts(new File(folder, path), type, body);
            }
            try (FileWriter log = new FileWriter(new File(folder, "requests.log"), true)) {
                log.write("POST " + path + " " + status + "\n");
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static void keepParts(File dir, String contentType, byte[] body) throws IOException {
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundaryMatcher.find()) {
            return;
        }
        byte[] boundary = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find() && headers.contains("filename=")) {
                File target = new File(dir, name.group(1));
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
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
