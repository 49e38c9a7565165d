/*
 * Stand-in for the Perforce command-line client p4 and its server, for the
 * perforce driver's scripts. The depot is a plain folder named by the port
 * (-p or P4PORT):
 *   changes/N/change      line 1 user@client, line 2 yyyy/MM/dd HH:mm:ss, then the description
 *   changes/N/PATH        the files submitted in change N (changes/2/depot/a.txt is //depot/a.txt#2
 *                         if it is the second change of that file; the first is an add, others edits)
 *   labels/NAME           a change number: the label holds each file as of that change
 *   clients/NAME          client specs, as `client -i` saved them
 *   have/NAME             the client's have list (//depot/path#rev lines)
 *   users/NAME            the user's password, for login
 *   timezone              optional: the server's time zone id, for "Server date:"
 * Answers only: client -o [-t TEMPLATE] [NAME] | -i | -d NAME, info, login, logout,
 * sync [-f] [-p] [PATH][@REV|#none], changes [-s S] [-m N] [-t] [PATH[@REV,@REV]], describe -s N...
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

public class P4 {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    static Path depot;
    static String client = System.getenv("P4CLIENT");
    static String user = System.getenv("P4USER");
    static String port = System.getenv("P4PORT");
    static Path cwd = Paths.get("").toAbsolutePath();

    /** One submitted change. */
    static class Change {
        int n;
        String user;
        LocalDateTime date;
        List<String> desc = new ArrayList<>();
        Map<String, Path> files = new TreeMap<>();
    }

    static TreeMap<Integer, Change> changes;

    public static void main(String[] args) throws Exception {
        int i = 0;
        for (; i < args.length && args[i].startsWith("-"); i += 2) {
            switch (args[i]) {
                case "-p": port = args[i + 1]; break;
                case "-c": client = args[i + 1]; break;
                case "-u": user = args[i + 1]; break;
                case "-d": cwd = Paths.get(args[i + 1]); break;
                default: break; // -P, -C, -Q: password and charsets
            }
        }
        if (port == null || !Files.isDirectory(Paths.get(port))) {
            fail("Perforce client error:\n\tConnect to server failed; check $P4PORT.\n\tTCP connect to "
                    + port + " failed.");
        }
        depot = Paths.get(port).toAbsolutePath();
        String cmd = i < args.length ? args[i++] : "help";
        List<String> rest = Arrays.asList(args).subList(i, args.length);
        loadChanges();
        switch (cmd) {
            case "client": client(rest); break;
            case "info": info(); break;
            case "login": login(); break;
            case "logout": logout(); break;
            case "sync": sync(rest); break;
            case "changes": changes(rest); break;
            case "describe": describe(rest); break;
            default: fail("Unknown command.  Try 'p4 help' for info.");
        }
    }

    static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    static void loadChanges() throws IOException {
        changes = new TreeMap<>();
        Path dir = depot.resolve("changes");
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> list = Files.list(dir)) {
            for (Path p : (Iterable<Path>) list::iterator) {
                Change c = new Change();
                c.n = Integer.parseInt(p.getFileName().toString());
                List<String> lines = Files.readAllLines(p.resolve("change"));
                c.user = lines.get(0);
                c.date = LocalDateTime.parse(lines.get(1), DATE);
                c.desc.addAll(lines.subList(2, lines.size()));
                try (Stream<Path> walk = Files.walk(p)) {
                    walk.filter(f -> Files.isRegularFile(f) && !f.getParent().equals(p))
                        .forEach(f -> c.files.put("//" + p.relativize(f).toString().replace('\\', '/'), f));
                }
                changes.put(c.n, c);
            }
        }
    }

    /** The revision of the file that change n made, or 0. */
    static int revision(String file, int n) {
        int rev = 0;
        for (Change c : changes.headMap(n, true).values()) {
            if (c.files.containsKey(file)) {
                rev++;
            }
        }
        return rev;
    }

    // ---------------------------------------------------------------- clients

    static Path clientFile(String name) {
        return depot.resolve("clients").resolve(name);
    }

    static String spec(String name) throws IOException {
        Path file = clientFile(name);
        if (Files.isRegularFile(file)) {
            return read(file);
        }
        return "Client:\t" + name + "\n\nOwner:\t" + user + "\n\nRoot:\t" + cwd + "\n\nView:\n\t//depot/... //"
                + name + "/...\n";
    }

    static String field(String spec, String name) {
        for (String line : spec.split("\n")) {
            if (line.startsWith(name + ":")) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    /** The view lines of a spec, each as {depot prefix, client prefix} (mappings end with "..."). */
    static List<String[]> view(String spec) {
        List<String[]> result = new ArrayList<>();
        boolean inView = false;
        for (String line : spec.split("\n")) {
            if (line.startsWith("View:")) {
                inView = true;
            }
            else if (inView && line.startsWith("\t") && line.trim().length() > 0) {
                String[] sides = line.trim().split("\\s+");
                result.add(new String[] { sides[0].replace("...", ""), sides[1].replace("...", "") });
            }
            else if (!line.startsWith("\t")) {
                inView = false;
            }
        }
        return result;
    }

    static void client(List<String> args) throws IOException {
        if (args.contains("-i")) {
            String spec = new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
            String name = field(spec, "Client");
            Files.createDirectories(depot.resolve("clients"));
            Files.write(clientFile(name), spec.getBytes(StandardCharsets.UTF_8));
            System.out.println("Client " + name + " saved.");
        }
        else if (args.contains("-d")) {
            String name = args.get(args.size() - 1);
            if (!Files.deleteIfExists(clientFile(name))) {
                fail("Client '" + name + "' doesn't exist.");
            }
            Files.deleteIfExists(depot.resolve("have").resolve(name));
            System.out.println("Client " + name + " deleted.");
        }
        else {
            String name = client;
            String template = null;
            for (int i = 0; i < args.size(); i++) {
                if (args.get(i).equals("-t")) {
                    template = args.get(++i);
                }
                else if (!args.get(i).startsWith("-")) {
                    name = args.get(i);
                }
            }
            if (template != null) {
                if (!Files.isRegularFile(clientFile(template))) {
                    fail("Client '" + template + "' doesn't exist.");
                }
                System.out.print(spec(template).replace("Client:\t" + template, "Client:\t" + name)
                        .replace("//" + template + "/", "//" + name + "/"));
            }
            else {
                System.out.print(spec(name));
            }
        }
    }

    // ---------------------------------------------------------------- info, login

    static void info() throws IOException {
        Path tz = depot.resolve("timezone");
        ZoneId zone = Files.isRegularFile(tz) ? ZoneId.of(read(tz).trim()) : ZoneId.systemDefault();
        String spec = client == null ? null : spec(client);
        System.out.println("User name: " + user);
        System.out.println("Client name: " + client);
        System.out.println("Client root: " + (spec == null ? null : field(spec, "Root")));
        System.out.println("Current directory: " + cwd);
        System.out.println("Server address: " + port);
        System.out.println("Server root: " + depot);
        System.out.println("Server date: "
                + ZonedDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss Z z")));
        System.out.println("Server version: P4D/stand-in");
    }

    static Path tickets() {
        String env = System.getenv("P4TICKETS");
        return env != null ? Paths.get(env) : Paths.get(System.getProperty("user.home"), ".p4tickets");
    }

    static List<String> otherTickets(String key) throws IOException {
        List<String> result = new ArrayList<>();
        if (Files.isRegularFile(tickets())) {
            for (String line : Files.readAllLines(tickets())) {
                if (!line.startsWith(key)) {
                    result.add(line);
                }
            }
        }
        return result;
    }

    static void login() throws IOException {
        Path password = depot.resolve("users").resolve(String.valueOf(user));
        if (!Files.isRegularFile(password)) {
            System.out.println("'login' not necessary, no password set for this user.");
            return;
        }
        String given = new String(System.in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!given.equals(read(password).trim())) {
            fail("Password invalid.");
        }
        String key = port + "=" + user + ":";
        List<String> lines = otherTickets(key);
        lines.add(key + Integer.toHexString((user + given).hashCode()).toUpperCase());
        Files.write(tickets(), lines);
        System.out.println("User " + user + " logged in.");
    }

    static void logout() throws IOException {
        String key = port + "=" + user + ":";
        List<String> lines = otherTickets(key);
        if (!Files.isRegularFile(tickets()) || Files.readAllLines(tickets()).size() == lines.size()) {
            fail("Perforce password (P4PASSWD) invalid or unset.");
        }
        Files.write(tickets(), lines);
        System.out.println("User " + user + " logged out.");
    }

    // ---------------------------------------------------------------- revisions

    /** Whether change c is at or before the revision spec (@N, @date, @label). */
    static boolean atOrBefore(Change c, String spec) throws IOException {
        Object bound = bound(spec);
        return bound instanceof Integer ? c.n <= (Integer) bound : !c.date.isAfter((LocalDateTime) bound);
    }

    static boolean atOrAfter(Change c, String spec) throws IOException {
        Object bound = bound(spec);
        return bound instanceof Integer ? c.n >= (Integer) bound : !c.date.isBefore((LocalDateTime) bound);
    }

    static Object bound(String spec) throws IOException {
        if (spec.matches("\\d+")) {
            return Integer.valueOf(spec);
        }
        if (spec.matches("\\d{4}/\\d\\d/\\d\\d(:\\d\\d:\\d\\d:\\d\\d)?")) {
            String full = spec.length() == 10 ? spec + " 00:00:00" : spec.substring(0, 10) + " " + spec.substring(11);
            return LocalDateTime.parse(full, DATE);
        }
        Path label = depot.resolve("labels").resolve(spec);
        if (!Files.isRegularFile(label)) {
            fail("Invalid changelist/client/label/date '@" + spec + "'.");
        }
        return Integer.valueOf(read(label).trim());
    }

    /** The depot prefix that a file argument names, through the client view for client paths. */
    static String depotPrefix(String path) throws IOException {
        String prefix = path.replace("...", "");
        if (client != null) {
            for (String[] map : view(spec(client))) {
                if (prefix.startsWith(map[1])) {
                    return map[0] + prefix.substring(map[1].length());
                }
            }
        }
        return prefix;
    }

    /** The local path of a depot file in the client, or null if the view leaves it out. */
    static Path local(String file) throws IOException {
        String spec = spec(client);
        for (String[] map : view(spec)) {
            if (file.startsWith(map[0])) {
                String clientPath = map[1] + file.substring(map[0].length());
                return Paths.get(field(spec, "Root"), clientPath.substring(("//" + client + "/").length()));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- sync

    static void sync(List<String> args) throws IOException {
        boolean force = args.contains("-f");
        boolean populate = args.contains("-p");
        String arg = args.isEmpty() || args.get(args.size() - 1).startsWith("-") ? "" : args.get(args.size() - 1);
        int at = arg.indexOf('@') >= 0 ? arg.indexOf('@') : arg.indexOf('#');
        String path = at >= 0 ? arg.substring(0, at) : arg;
        String rev = at >= 0 ? arg.substring(at) : "#head";
        String prefix = depotPrefix(path.isEmpty() ? "//" + client + "/..." : path);

        Map<String, Integer> target = new TreeMap<>();
        if (!rev.equals("#none")) {
            for (Change c : changes.values()) {
                if (rev.equals("#head") || atOrBefore(c, rev.substring(1))) {
                    for (String file : c.files.keySet()) {
                        if (file.startsWith(prefix) && local(file) != null) {
                            target.put(file, revision(file, c.n));
                        }
                    }
                }
            }
        }
        Path haveFile = depot.resolve("have").resolve(client);
        Map<String, Integer> have = new TreeMap<>();
        if (Files.isRegularFile(haveFile)) {
            for (String line : Files.readAllLines(haveFile)) {
                have.put(line.substring(0, line.indexOf('#')), Integer.valueOf(line.substring(line.indexOf('#') + 1)));
            }
        }
        TreeSet<String> files = new TreeSet<>(target.keySet());
        for (String file : have.keySet()) {
            if (file.startsWith(prefix)) {
                files.add(file);
            }
        }
        boolean any = false;
        for (String file : files) {
            Integer want = target.get(file);
            Integer had = have.get(file);
            Path local = local(file);
            if (want == null) {
                Files.deleteIfExists(local);
                System.out.println(file + "#" + had + " - deleted as " + local);
                if (!populate) {
                    have.remove(file);
                }
            }
            else if (force || !want.equals(had)) {
                Files.createDirectories(local.getParent());
                Files.copy(content(file, want), local, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                String how = had == null ? "added as" : had.equals(want) ? "refreshing" : "updating";
                System.out.println(file + "#" + want + " - " + how + " " + local);
                if (!populate) {
                    have.put(file, want);
                }
            }
            else {
                continue;
            }
            any = true;
        }
        if (!any) {
            System.err.println((arg.isEmpty() ? "//" + client + "/..." : arg) + " - file(s) up-to-date.");
        }
        List<String> lines = new ArrayList<>();
        have.forEach((file, r) -> lines.add(file + "#" + r));
        Files.createDirectories(haveFile.getParent());
        Files.write(haveFile, lines);
    }

    static Path content(String file, int rev) {
        int seen = 0;
        for (Change c : changes.values()) {
            if (c.files.containsKey(file) && ++seen == rev) {
                return c.files.get(file);
            }
        }
        throw new IllegalStateException(file + "#" + rev);
    }

    // ---------------------------------------------------------------- changes, describe

    static void changes(List<String> args) throws IOException {
        int max = args.contains("-m") ? Integer.parseInt(args.get(args.indexOf("-m") + 1)) : Integer.MAX_VALUE;
        boolean time = args.contains("-t");
        String arg = "";
        for (int i = 0; i < args.size(); i++) {
            if (args.get(i).equals("-m") || args.get(i).equals("-s")) {
                i++;
            }
            else if (!args.get(i).startsWith("-")) {
                arg = args.get(i);
            }
        }
        int at = arg.indexOf('@');
        String prefix = depotPrefix(at >= 0 ? arg.substring(0, at) : arg);
        String[] range = at >= 0 ? arg.substring(at + 1).split(",@?") : new String[0];
        for (Change c : changes.descendingMap().values()) {
            if (max <= 0) {
                break;
            }
            boolean inRange = range.length == 0
                    || (range.length == 1 ? atOrBefore(c, range[0]) : atOrAfter(c, range[0]) && atOrBefore(c, range[1]));
            if (inRange && c.files.keySet().stream().anyMatch(f -> f.startsWith(prefix))) {
                String date = c.date.format(DATE);
                String desc = c.desc.isEmpty() ? "" : c.desc.get(0);
                System.out.println("Change " + c.n + " on " + (time ? date : date.substring(0, 10)) + " by " + c.user
                        + " '" + (desc.length() > 31 ? desc.substring(0, 31) : desc) + " '");
                max--;
            }
        }
    }

    static void describe(List<String> args) {
        boolean failed = false;
        for (String arg : args) {
            if (arg.startsWith("-")) {
                continue;
            }
            Change c = changes.get(Integer.valueOf(arg));
            if (c == null) {
                System.err.println(arg + " - no such changelist.");
                failed = true;
                continue;
            }
            System.out.println("Change " + c.n + " by " + c.user + " on " + c.date.format(DATE) + "\n");
            for (String line : c.desc) {
                System.out.println("\t" + line);
            }
            System.out.println("\nAffected files ...\n");
            for (String file : c.files.keySet()) {
                int rev = revision(file, c.n);
                System.out.println("... " + file + "#" + rev + " " + (rev == 1 ? "add" : "edit"));
            }
            System.out.println();
        }
        if (failed) {
            System.exit(1);
        }
    }
}
