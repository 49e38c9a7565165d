/*
 * Stand-in for the Dimensions command-line client dmcli and its server, for the dimensions
 * driver's scripts: dmcli -user U -pass P -host HOST -dbname DB [-dsn DSN] "COMMAND". The
 * database is the plain folder HOST/DB; each work set or baseline (PRODUCT:NAME) is a folder in it:
 *   PRODUCT:NAME/items       its item revisions, one a line: PATH;REV USER yyyy-MM-dd HH:mm:ss STATUS
 *   PRODUCT:NAME/PATH;REV    the content of a revision
 *   PRODUCT:NAME/status      a baseline's status
 * Answers only: DOWNLOAD /WORKSET="W"|/BASELINE="B" /USER_DIRECTORY="DIR" (the latest revision
 * of each item), ABL "B" /STATUS="S", LWSD /WORKSET="W" /ITEMS /RECURSIVE (the latest revision
 * of each item, by directory, as the driver's change-log formatter reads it).
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Dmcli {

    static Path database;

    public static void main(String[] args) throws Exception {
        String host = null;
        String db = null;
        StringBuilder command = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-") && i + 1 < args.length) {
                host = args[i].equals("-host") ? args[i + 1] : host;
                db = args[i].equals("-dbname") ? args[i + 1] : db;
                i++;
            }
            else {
                command.append(args[i]).append(' ');
            }
        }
        if (host == null || db == null || !Files.isDirectory(Paths.get(host, db))) {
            fail("Unable to connect to database " + db + " on " + host);
        }
        database = Paths.get(host, db);
        List<String> words = split(command.toString());
        String verb = words.isEmpty() ? "" : words.remove(0).toUpperCase();
        switch (verb) {
            case "DOWNLOAD": download(words); break;
            case "ABL": abl(words); break;
            case "LWSD": lwsd(words); break;
            default: fail("Unknown command: " + verb);
        }
        System.out.println("Operation completed");
    }

    static void fail(String message) {
        System.out.println("Error: " + message);
        System.exit(1);
    }

    /** Splits a Dimensions command at blanks outside double quotes, dropping the quotes. */
    static List<String> split(String command) {
        List<String> result = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        for (char c : (command + " ").toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            }
            else if (c == ' ' && !quoted) {
                if (word.length() > 0) {
                    result.add(word.toString());
                }
                word.setLength(0);
            }
            else {
                word.append(c);
            }
        }
        return result;
    }

    static String qualifier(List<String> words, String name) {
        for (String word : words) {
            if (word.toUpperCase().startsWith("/" + name + "=")) {
                return word.substring(name.length() + 2);
            }
        }
        return null;
    }

    static Path spec(String name) {
        if (name == null || !Files.isDirectory(database.resolve(name))) {
            fail("Work set or baseline \"" + name + "\" not found");
        }
        return database.resolve(name);
    }

    /** The latest revision of each item: path to its line's fields (PATH;REV USER DATE TIME STATUS). */
    static Map<String, String[]> latest(Path spec) throws IOException {
        Map<String, String[]> result = new TreeMap<String, String[]>();
        for (String line : Files.readAllLines(spec.resolve("items"))) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 5) {
                String path = fields[0].substring(0, fields[0].lastIndexOf(';'));
                String[] old = result.get(path);
                if (old == null || rev(old) < rev(fields)) {
                    result.put(path, fields);
                }
            }
        }
        return result;
    }

    static int rev(String[] fields) {
        return Integer.parseInt(fields[0].substring(fields[0].lastIndexOf(';') + 1));
    }

    static void download(List<String> words) throws IOException {
        String name = qualifier(words, "BASELINE") != null ? qualifier(words, "BASELINE") : qualifier(words, "WORKSET");
        Path spec = spec(name);
        String dir = qualifier(words, "USER_DIRECTORY");
        if (dir == null) {
            fail("Specify /USER_DIRECTORY");
        }
        for (Map.Entry<String, String[]> item : latest(spec).entrySet()) {
            Path target = Paths.get(dir, item.getKey());
            Files.createDirectories(target.toAbsolutePath().getParent());
            Files.copy(spec.resolve(item.getValue()[0]), target, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Downloaded " + item.getValue()[0] + " to " + target);
        }
    }

    static void abl(List<String> words) throws IOException {
        String status = qualifier(words, "STATUS");
        if (words.isEmpty() || status == null) {
            fail("Specify a baseline and /STATUS");
        }
        Files.write(spec(words.get(0)).resolve("status"), (status + "\n").getBytes());
        System.out.println("Actioned baseline \"" + words.get(0) + "\" to " + status);
    }

    static void lwsd(List<String> words) throws Exception {
        String name = qualifier(words, "WORKSET");
        Path spec = spec(name);
        Map<String, String[]> items = latest(spec);
        Map<String, List<String[]>> byDirectory = new TreeMap<String, List<String[]>>();
        for (Map.Entry<String, String[]> item : items.entrySet()) {
            String path = "/" + item.getKey();
            byDirectory.computeIfAbsent(path.substring(0, path.lastIndexOf('/') + 1), d -> new ArrayList<String[]>())
                       .add(item.getValue());
        }
        String product = name.substring(0, name.indexOf(':') + 1);
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat out = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        System.out.println("Work Set Directory listing of " + name);
        System.out.println("Special: none");
        System.out.println("ITEMS");
        System.out.println("Number of Items: " + items.size());
        for (Map.Entry<String, List<String[]>> dir : byDirectory.entrySet()) {
            System.out.println(dir.getKey() + ":");
            System.out.println();
            for (String[] f : dir.getValue()) {
                String file = f[0].substring(f[0].lastIndexOf('/') + 1, f[0].lastIndexOf(';'));
                System.out.println("  " + f[1] + "  " + out.format(in.parse(f[2] + " " + f[3])) + "  " + f[4]
                    + "  \"" + product + file.toUpperCase() + "-SRC;" + rev(f) + "\"  " + file);
            }
        }
    }
}
