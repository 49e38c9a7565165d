/*
 * Stand-in for the AccuRev command-line client accurev and its server, for the accurev driver's
 * scripts. The depot is the plain folder named by the command's ACCUREV_HOME environment variable:
 *   streams/NAME     a stream or workspace, as properties: basis (its backing stream), time (its
 *                    time basis, a transaction number; none is "now"), and for a workspace
 *                    type=workspace, storage (its folder), user and hidden; a workspace's time is
 *                    the transaction it is updated to
 *   trans/N/info     transaction N, as properties: stream (where its versions went), type, user,
 *                    time (epoch seconds), comment, issues (issue numbers, comma-separated)
 *   trans/N/PATH     the versions of transaction N (trans/3/src/a.c is /./src/a.c)
 * A stream sees its own versions, then its backing stream's up to its time basis, and so on up.
 * Answers only: chstream -s S [-b B] [-t T], chws -w W -b B, mkstream -s S -b B,
 * pop [-v S -L DIR] [-O] -R ., reactivate wspace W, remove wspace W, update,
 * show [-a] -fx|-fix streams|wspaces, hist -s S -t "T2-T1" -fx  (T: yyyy/MM/dd HH:mm:ss, a
 * transaction number or now).
 */
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Stream;

public class Accurev {

    static Path depot;

    public static void main(String[] args) throws Exception {
        String home = System.getenv("ACCUREV_HOME");
        if (home == null || !new File(home).isDirectory()) {
            fail("Failed to connect to the server: no depot folder in ACCUREV_HOME (" + home + ")");
        }
        depot = Paths.get(home);
        List<String> a = new ArrayList<String>(Arrays.asList(args));
        String sub = a.isEmpty() ? "" : a.remove(0);
        switch (sub) {
            case "chstream": chstream(a); break;
            case "chws": chws(a); break;
            case "mkstream": mkstream(a); break;
            case "pop": pop(a); break;
            case "reactivate": hide(a, false); break;
            case "remove": hide(a, true); break;
            case "update": update(); break;
            case "show": show(a); break;
            case "hist": hist(a); break;
            default: fail("Unknown command: " + sub);
        }
    }

    static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }

    static String option(List<String> args, String name) {
        int i = args.indexOf(name);
        return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : null;
    }

    static String required(List<String> args, String name) {
        String value = option(args, name);
        if (value == null) {
            fail("Expected " + name + " and a value");
        }
        return value;
    }

    static Path streamFile(String name) {
        return depot.resolve("streams").resolve(name);
    }

    static Properties load(Path file) throws IOException {
        Properties p = new Properties();
        try (FileReader in = new FileReader(file.toFile())) {
            p.load(in);
        }
        return p;
    }

    static Properties stream(String name) throws IOException {
        if (name == null || !Files.isRegularFile(streamFile(name))) {
            fail("Unknown stream or ref: " + name);
        }
        return load(streamFile(name));
    }

    static void save(String name, Properties p) throws IOException {
        Files.createDirectories(depot.resolve("streams"));
        try (FileWriter out = new FileWriter(streamFile(name).toFile())) {
            p.store(out, null);
        }
    }

    static TreeMap<Integer, Properties> transactions() throws IOException {
        TreeMap<Integer, Properties> result = new TreeMap<Integer, Properties>();
        File[] dirs = depot.resolve("trans").toFile().listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            result.put(Integer.valueOf(dir.getName()), load(dir.toPath().resolve("info")));
        }
        return result;
    }

    static int highest() throws IOException {
        TreeMap<Integer, Properties> all = transactions();
        return all.isEmpty() ? 0 : all.lastKey();
    }

    /** Turns a time spec into a transaction number: the last one at or before a date. */
    static String transaction(String spec) throws Exception {
        if (spec.equals("now") || spec.matches("\\d+")) {
            return spec;
        }
        long seconds = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(spec).getTime() / 1000;
        int result = 0;
        for (Map.Entry<Integer, Properties> t : transactions().entrySet()) {
            if (Long.parseLong(t.getValue().getProperty("time")) <= seconds) {
                result = t.getKey();
            }
        }
        return String.valueOf(result);
    }

    /** The versions a stream sees: path to the transaction holding it. */
    static Map<String, Integer> versions(String name) throws IOException {
        Map<String, Integer> result = new TreeMap<String, Integer>();
        TreeMap<Integer, Properties> all = transactions();
        int limit = Integer.MAX_VALUE;
        while (name != null) {
            Properties s = stream(name);
            Map<String, Integer> own = new TreeMap<String, Integer>();
            for (Map.Entry<Integer, Properties> t : all.headMap(limit, true).entrySet()) {
                if (name.equals(t.getValue().getProperty("stream"))) {
                    for (String path : paths(t.getKey())) {
                        own.put(path, t.getKey());
                    }
                }
            }
            own.keySet().removeAll(result.keySet());
            result.putAll(own);
            String time = s.getProperty("time");
            if (time != null && !time.equals("now")) {
                limit = Math.min(limit, Integer.parseInt(time));
            }
            name = s.getProperty("basis");
        }
        return result;
    }

    static List<String> paths(int transaction) throws IOException {
        Path dir = depot.resolve("trans").resolve(String.valueOf(transaction));
        List<String> result = new ArrayList<String>();
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(f -> Files.isRegularFile(f) && !f.equals(dir.resolve("info"))).sorted()
                 .forEach(f -> result.add(dir.relativize(f).toString().replace(File.separatorChar, '/')));
        }
        return result;
    }

    static Path version(int transaction, String path) {
        return depot.resolve("trans").resolve(String.valueOf(transaction)).resolve(path);
    }

    static void chstream(List<String> args) throws Exception {
        String name = required(args, "-s");
        Properties s = stream(name);
        String basis = option(args, "-b");
        if (basis != null) {
            stream(basis);
            s.setProperty("basis", basis);
        }
        String time = option(args, "-t");
        if (time != null) {
            s.setProperty("time", transaction(time));
        }
        save(name, s);
        System.out.println("Changed stream " + name);
    }

    static void chws(List<String> args) throws Exception {
        String name = required(args, "-w");
        Properties w = stream(name);
        if (!"workspace".equals(w.getProperty("type"))) {
            fail(name + " is not a workspace");
        }
        String basis = required(args, "-b");
        stream(basis);
        w.setProperty("basis", basis);
        save(name, w);
        System.out.println("Changed workspace " + name);
    }

    static void mkstream(List<String> args) throws Exception {
        String name = required(args, "-s");
        String basis = required(args, "-b");
        stream(basis);
        if (Files.exists(streamFile(name))) {
            fail("Name already exists: " + name);
        }
        Properties s = new Properties();
        s.setProperty("basis", basis);
        save(name, s);
        System.out.println("Created stream " + name);
    }

    static void hide(List<String> args, boolean hidden) throws Exception {
        if (args.size() != 2 || !args.get(0).equals("wspace")) {
            fail("Expected: wspace NAME");
        }
        Properties w = stream(args.get(1));
        if (!"workspace".equals(w.getProperty("type"))) {
            fail(args.get(1) + " is not a workspace");
        }
        w.setProperty("hidden", String.valueOf(hidden));
        save(args.get(1), w);
        System.out.println((hidden ? "Removed" : "Reactivated") + " workspace " + args.get(1));
    }

    /** The workspace whose storage holds the current folder. */
    static String workspace() throws IOException {
        Path here = Paths.get("").toAbsolutePath().toRealPath();
        File[] files = depot.resolve("streams").toFile().listFiles();
        for (File file : files == null ? new File[0] : files) {
            Properties w = load(file.toPath());
            String storage = w.getProperty("storage");
            if ("workspace".equals(w.getProperty("type")) && storage != null && Files.isDirectory(Paths.get(storage))
                    && here.startsWith(Paths.get(storage).toRealPath())) {
                return file.getName();
            }
        }
        fail("You are not in a directory associated with a workspace");
        return null;
    }

    static void write(int transaction, String path, Path target, String verb) throws IOException {
        Files.createDirectories(target.getParent());
        Files.copy(version(transaction, path), target, StandardCopyOption.REPLACE_EXISTING);
        System.out.println(verb + " element /./" + path);
    }

    static void pop(List<String> args) throws Exception {
        if (!args.contains("-R")) {
            fail("Expected -R");
        }
        String name = option(args, "-v");
        Path target;
        if (name != null) {
            target = Paths.get(required(args, "-L"));
        }
        else {
            name = workspace();
            target = Paths.get(stream(name).getProperty("storage"));
        }
        for (Map.Entry<String, Integer> v : versions(name).entrySet()) {
            Path file = target.resolve(v.getKey());
            if (args.contains("-O") || !Files.exists(file)) {
                write(v.getValue(), v.getKey(), file, "Populating");
            }
        }
    }

    static void update() throws Exception {
        String name = workspace();
        Properties w = stream(name);
        Path storage = Paths.get(w.getProperty("storage"));
        Map<String, Integer> before = versions(name);
        w.setProperty("time", String.valueOf(highest()));
        save(name, w);
        for (Map.Entry<String, Integer> v : versions(name).entrySet()) {
            Path file = storage.resolve(v.getKey());
            Integer old = before.get(v.getKey());
            if (Files.exists(file) && old != null
                    && Files.mismatch(file, version(old, v.getKey())) != -1) {
                System.out.println("Skipping modified element /./" + v.getKey());
            }
            else if (!v.getValue().equals(old) || !Files.exists(file)) {
                write(v.getValue(), v.getKey(), file, "Updating");
            }
        }
        System.out.println("Updated workspace " + name + " to transaction " + w.getProperty("time"));
    }

    static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static void show(List<String> args) throws IOException {
        String what = args.isEmpty() ? "" : args.get(args.size() - 1);
        boolean all = args.contains("-fix");
        if (!all && !args.contains("-fx")) {
            fail("Only -fx and -fix are answered");
        }
        File[] files = depot.resolve("streams").toFile().listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        if (what.equals("streams")) {
            out.append("<streams>\n");
            for (File file : files) {
                Properties s = load(file.toPath());
                if (all || !Boolean.parseBoolean(s.getProperty("hidden"))) {
                    out.append("  <stream name=\"").append(xml(file.getName()))
                       .append("\" basis=\"").append(xml(s.getProperty("basis")))
                       .append("\" depotName=\"").append(xml(depot.getFileName().toString()))
                       .append("\" type=\"").append(s.getProperty("type", "normal")).append("\"/>\n");
                }
            }
            out.append("</streams>\n");
        }
        else if (what.equals("wspaces")) {
            out.append("<AcResponse Command=\"show wspaces\">\n");
            for (File file : files) {
                Properties w = load(file.toPath());
                boolean hidden = Boolean.parseBoolean(w.getProperty("hidden"));
                if ("workspace".equals(w.getProperty("type")) && (all || !hidden)) {
                    out.append("  <Element Name=\"").append(xml(file.getName()))
                       .append("\" Storage=\"").append(xml(w.getProperty("storage")))
                       .append("\" Stream=\"").append(xml(w.getProperty("basis")))
                       .append("\" user_name=\"").append(xml(w.getProperty("user")))
                       .append(hidden ? "\" hidden=\"true" : "").append("\"/>\n");
                }
            }
            out.append("</AcResponse>\n");
        }
        else {
            fail("Only streams and wspaces are answered");
        }
        System.out.print(out);
    }

    static void hist(List<String> args) throws Exception {
        String name = required(args, "-s");
        stream(name);
        if (!args.contains("-fx")) {
            fail("Only -fx is answered");
        }
        String[] range = required(args, "-t").split("-");
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long to = format.parse(range[0]).getTime() / 1000;
        long from = range.length > 1 ? format.parse(range[1]).getTime() / 1000 : to;
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        out.append("<AcResponse Command=\"hist\">\n");
        for (Map.Entry<Integer, Properties> t : transactions().descendingMap().entrySet()) {
            Properties p = t.getValue();
            long time = Long.parseLong(p.getProperty("time"));
            if (name.equals(p.getProperty("stream")) && time >= from && time <= to) {
                out.append("  <transaction id=\"").append(t.getKey())
                   .append("\" type=\"").append(xml(p.getProperty("type", "promote")))
                   .append("\" time=\"").append(time)
                   .append("\" user=\"").append(xml(p.getProperty("user"))).append("\">\n");
                out.append("    <comment>").append(xml(p.getProperty("comment"))).append("</comment>\n");
                for (String path : paths(t.getKey())) {
                    out.append("    <version path=\"/./").append(xml(path))
                       .append("\" virtual=\"").append(xml(name)).append('/').append(t.getKey()).append("\">");
                    for (String issue : p.getProperty("issues", "").split(",")) {
                        if (!issue.trim().isEmpty()) {
                            out.append("<issueNum>").append(xml(issue.trim())).append("</issueNum>");
                        }
                    }
                    out.append("</version>\n");
                }
                out.append("  </transaction>\n");
            }
        }
        out.append("</AcResponse>\n");
        System.out.print(out);
    }
}
