/*
 * Stand-in for the SourceGear Vault command-line client (vault) and its server, for the vault
 * driver's scripts. The server is a plain folder named by -host; each repository is a folder in it:
 *   REPOSITORY/tx/N      transaction N: line 1 the user, line 2 yyyy-MM-dd HH:mm:ss, line 3 the
 *                        comment, then the items it changed ($/path/file), one a line; an item's
 *                        first transaction adds it, later ones check it in
 *   REPOSITORY/labels/L  the labels that LABEL applied (path, version, comment)
 * A folder's version is the number of transactions that changed something under it.
 * Answers only, with its XML output: HISTORY, VERSIONHISTORY (-begindate, -enddate, -rowlimit)
 * and LABEL [-comment C] PATH NAME.
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class Vault {

    /** One transaction. */
    static class Tx {
        int id;
        String user;
        Date date;
        String comment;
        List<String> items = new ArrayList<>();
    }

    static final SimpleDateFormat OUT_DATE = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        List<String> rest = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("-ssl")) {
                options.put("-ssl", "");
            }
            else if (args[i].startsWith("-")) {
                options.put(args[i].toLowerCase(), args[++i]);
            }
            else {
                rest.add(args[i]);
            }
        }
        String command = args.length > 0 ? args[0].toUpperCase() : "";
        String host = options.get("-host");
        if (host == null || !Files.isDirectory(Paths.get(host))) {
            fail("Could not connect to server " + host);
        }
        Path repository = Paths.get(host, String.valueOf(options.get("-repository")));
        if (!Files.isDirectory(repository)) {
            fail("Repository " + options.get("-repository") + " not found");
        }
        TreeMap<Integer, Tx> txs = load(repository);
        String path = rest.isEmpty() ? "$" : rest.get(0).replaceAll("/$", "");
        StringBuilder out = new StringBuilder("<vault>\n");
        if (command.equals("HISTORY") || command.equals("VERSIONHISTORY")) {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date begin = options.containsKey("-begindate") ? in.parse(options.get("-begindate")) : new Date(0);
            Date end = options.containsKey("-enddate") ? in.parse(options.get("-enddate")) : new Date();
            int rows = Integer.parseInt(options.getOrDefault("-rowlimit", "1000"));
            rows = rows <= 0 ? Integer.MAX_VALUE : rows;
            out.append("  <history>\n");
            for (Tx tx : txs.descendingMap().values()) {
                if (tx.date.before(begin) || tx.date.after(end)) {
                    continue;
                }
                for (String item : tx.items) {
                    if (rows > 0 && (item.equals(path) || item.startsWith(path + "/"))) {
                        String date = OUT_DATE.format(tx.date);
                        if (command.equals("VERSIONHISTORY")) {
                            out.append("    <item version=\"" + version(txs, path, tx.id) + "\" date=\"" + date
                                + "\" user=\"" + xml(tx.user) + "\" comment=\"" + xml(tx.comment) + "\" txid=\""
                                + tx.id + "\" />\n");
                            rows--;
                            break;
                        }
                        int version = version(txs, item, tx.id);
                        out.append("    <item txid=\"" + tx.id + "\" date=\"" + date + "\" name=\"" + xml(item)
                            + "\" typeName=\"" + (version == 1 ? "Added" : "CheckIn") + "\" version=\"" + version
                            + "\" user=\"" + xml(tx.user) + "\" actionString=\"" + (version == 1 ? "Added" : "Checked In")
                            + "\" comment=\"" + xml(tx.comment) + "\" />\n");
                        rows--;
                    }
                }
            }
            out.append("  </history>\n");
        }
        else if (command.equals("LABEL") && rest.size() == 2) {
            Path label = repository.resolve("labels").resolve(rest.get(1));
            if (Files.exists(label)) {
                fail("Label " + rest.get(1) + " already exists");
            }
            Files.createDirectories(label.getParent());
            Files.write(label, (path + "\n" + version(txs, path, Integer.MAX_VALUE) + "\n"
                + options.getOrDefault("-comment", "") + "\n").getBytes(StandardCharsets.UTF_8));
        }
        else {
            fail("Invalid command: " + String.join(" ", args));
        }
        System.out.print(out + "  <result success=\"yes\" />\n</vault>\n");
    }

    /** The number of transactions up to the given one that changed the item or something under it. */
    static int version(TreeMap<Integer, Tx> txs, String item, int upTo) {
        int result = 0;
        for (Tx tx : txs.headMap(upTo, true).values()) {
            if (tx.items.stream().anyMatch(i -> i.equals(item) || i.startsWith(item + "/") || item.equals("$"))) {
                result++;
            }
        }
        return result;
    }

    static TreeMap<Integer, Tx> load(Path repository) throws Exception {
        TreeMap<Integer, Tx> result = new TreeMap<>();
        Path dir = repository.resolve("tx");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> list = Files.list(dir)) {
                for (Path file : (Iterable<Path>) list::iterator) {
                    List<String> lines = Files.readAllLines(file);
                    Tx tx = new Tx();
                    tx.id = Integer.parseInt(file.getFileName().toString());
                    tx.user = lines.get(0);
                    tx.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lines.get(1));
                    tx.comment = lines.get(2);
                    tx.items.addAll(lines.subList(3, lines.size()));
                    result.put(tx.id, tx);
                }
            }
        }
        return result;
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void fail(String message) {
        System.out.print("<vault>\n  <error>\n" + xml(message) + "\n  </error>\n  <result success=\"no\" />\n</vault>\n");
        System.exit(1);
    }
}
