/*
 * Stand-in for the Integrity (MKS) command-line client si and its server, for the integrity
 * driver's scripts. The server is the plain folder HOSTNAME/PORT (--hostname, --port); a project
 * --project=/DIR/NAME.pj is the folder DIR in it:
 *   DIR/NAME.pj          its members, one a line: PATH REV
 *   DIR/labels/LABEL     the members at a checkpoint label, as above
 *   DIR/devpaths/NAME    the members on a development path, as above
 *   DIR/history          the revisions, one a line: PATH REV yyyy-MM-dd HH:mm AUTHOR COMMENT
 *   DIR/PATH;REV         the content of a revision
 *   DIR/locks            the locks, one a line: PATH USER CPID
 *   sandboxes            the registered sandboxes (their .pj files)
 * A sandbox's NAME.pj holds its project, server and label or development path, as properties.
 * Answers only: createsandbox --project=P [--projectRevision=LABEL|--devpath=NAME] DIR,
 * resync --sandbox=S, dropsandbox [--delete=none|members|all] S, lock --project=P --cpid=ID
 * (every member), unlock --project=P (the user's locks), rlog --sandbox=S (the revisions of
 * every member, newest first); each with --hostname, --port and --user.
 */
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

public class Si {

    static Map<String, String> options = new LinkedHashMap<String, String>();

    static List<String> operands = new ArrayList<String>();

    static Path server;

    public static void main(String[] args) throws Exception {
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                int eq = args[i].indexOf('=');
                options.put(eq < 0 ? args[i].substring(2) : args[i].substring(2, eq),
                        eq < 0 ? "" : args[i].substring(eq + 1));
            }
            else {
                operands.add(args[i]);
            }
        }
        String host = options.get("hostname");
        String port = options.get("port");
        if (host == null || port == null || !Files.isDirectory(Paths.get(host, port))) {
            fail("Cannot connect to the server " + host + ":" + port);
        }
        server = Paths.get(host, port);
        switch (args.length > 0 ? args[0] : "") {
            case "createsandbox": createsandbox(); break;
            case "resync": resync(); break;
            case "dropsandbox": dropsandbox(); break;
            case "lock": lock(); break;
            case "unlock": unlock(); break;
            case "rlog": rlog(); break;
            default: fail("Unknown command: " + (args.length > 0 ? args[0] : ""));
        }
    }

    static void fail(String message) {
        System.err.println("*** " + message);
        System.exit(1);
    }

    static String required(String name) {
        String value = options.get(name);
        if (value == null || value.isEmpty()) {
            fail("Specify --" + name);
        }
        return value;
    }

    static Path project(String name) {
        Path file = server.resolve(name.replaceFirst("^/+", ""));
        if (!Files.isRegularFile(file)) {
            fail("The project " + name + " does not exist");
        }
        return file;
    }

    /** The members of a configuration: path to revision. */
    static Map<String, String> members(Path list) throws IOException {
        if (!Files.isRegularFile(list)) {
            fail("No such label or development path: " + list.getFileName());
        }
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String line : Files.readAllLines(list)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2) {
                result.put(f[0], f[1]);
            }
        }
        return result;
    }

    static Properties load(Path file) throws IOException {
        Properties p = new Properties();
        try (FileReader in = new FileReader(file.toFile())) {
            p.load(in);
        }
        return p;
    }

    static List<String> registered() throws IOException {
        Path file = server.resolve("sandboxes");
        return Files.exists(file) ? new ArrayList<String>(Files.readAllLines(file)) : new ArrayList<String>();
    }

    static void register(List<String> sandboxes) throws IOException {
        Files.write(server.resolve("sandboxes"), sandboxes);
    }

    /** The sandbox file named by --sandbox or the operand, which must be registered. */
    static Path sandbox() throws IOException {
        String name = options.containsKey("sandbox") ? options.get("sandbox") : operands.isEmpty() ? null : operands.get(0);
        if (name == null || !registered().contains(Paths.get(name).toAbsolutePath().toString())) {
            fail(name + " is not a registered sandbox");
        }
        return Paths.get(name).toAbsolutePath();
    }

    /** The members list a sandbox follows. */
    static Path configuration(Properties sandbox) {
        Path project = server.resolve(sandbox.getProperty("project").replaceFirst("^/+", ""));
        if (sandbox.getProperty("label") != null) {
            return project.resolveSibling("labels").resolve(sandbox.getProperty("label"));
        }
        if (sandbox.getProperty("devpath") != null) {
            return project.resolveSibling("devpaths").resolve(sandbox.getProperty("devpath"));
        }
        return project;
    }

    static void populate(Path sandbox) throws IOException {
        Path config = configuration(load(sandbox));
        Path project = server.resolve(load(sandbox).getProperty("project").replaceFirst("^/+", ""));
        for (Map.Entry<String, String> m : members(config).entrySet()) {
            Path target = sandbox.resolveSibling(m.getKey());
            Files.createDirectories(target.getParent());
            Files.copy(project.resolveSibling(m.getKey() + ";" + m.getValue()), target, StandardCopyOption.REPLACE_EXISTING);
            System.out.println(target + " " + m.getValue());
        }
    }

    static void createsandbox() throws IOException {
        String name = required("project");
        Path project = project(name);
        if (operands.isEmpty()) {
            fail("Specify the sandbox folder");
        }
        Properties p = new Properties();
        p.setProperty("project", name);
        p.setProperty("server", server.toString());
        if (options.get("projectRevision") != null) {
            p.setProperty("label", options.get("projectRevision"));
        }
        else if (options.get("devpath") != null) {
            p.setProperty("devpath", options.get("devpath"));
        }
        members(configuration(p));
        Path sandbox = Paths.get(operands.get(0)).toAbsolutePath().resolve(project.getFileName());
        Files.createDirectories(sandbox.getParent());
        try (FileWriter out = new FileWriter(sandbox.toFile())) {
            p.store(out, null);
        }
        List<String> sandboxes = registered();
        sandboxes.add(sandbox.toString());
        register(sandboxes);
        System.out.println("Creating sandbox " + sandbox + " for " + name);
        populate(sandbox);
    }

    static void resync() throws IOException {
        Path sandbox = sandbox();
        System.out.println("Resynchronizing " + sandbox);
        populate(sandbox);
    }

    static void dropsandbox() throws IOException {
        Path sandbox = sandbox();
        String delete = options.getOrDefault("delete", "none");
        if (delete.equals("all")) {
            try (Stream<Path> files = Files.walk(sandbox.getParent())) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        else if (delete.equals("members")) {
            for (String path : members(configuration(load(sandbox))).keySet()) {
                Files.deleteIfExists(sandbox.resolveSibling(path));
            }
            Files.delete(sandbox);
        }
        List<String> sandboxes = registered();
        sandboxes.remove(sandbox.toString());
        register(sandboxes);
        System.out.println("Dropped sandbox " + sandbox + " (deleted: " + delete + ")");
    }

    static List<String[]> locks(Path project) throws IOException {
        List<String[]> result = new ArrayList<String[]>();
        Path file = project.resolveSibling("locks");
        for (String line : Files.exists(file) ? Files.readAllLines(file) : new ArrayList<String>()) {
            result.add(line.split(" "));
        }
        return result;
    }

    static void saveLocks(Path project, List<String[]> locks) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String[] lock : locks) {
            lines.add(String.join(" ", lock));
        }
        Files.write(project.resolveSibling("locks"), lines);
    }

    static void lock() throws IOException {
        Path project = project(required("project"));
        String user = required("user");
        String cpid = required("cpid");
        List<String[]> locks = locks(project);
        for (String path : members(project).keySet()) {
            for (String[] lock : locks) {
                if (lock[0].equals(path) && !lock[1].equals(user)) {
                    fail(path + " is locked by " + lock[1]);
                }
            }
        }
        for (String path : members(project).keySet()) {
            locks.add(new String[] { path, user, cpid });
            System.out.println("Locked " + path + " for " + user + " (" + cpid + ")");
        }
        saveLocks(project, locks);
    }

    static void unlock() throws IOException {
        Path project = project(required("project"));
        String user = required("user");
        List<String[]> kept = new ArrayList<String[]>();
        for (String[] lock : locks(project)) {
            if (lock[1].equals(user)) {
                System.out.println("Unlocked " + lock[0]);
            }
            else {
                kept.add(lock);
            }
        }
        saveLocks(project, kept);
    }

    static void rlog() throws Exception {
        Path sandbox = sandbox();
        Path project = server.resolve(load(sandbox).getProperty("project").replaceFirst("^/+", ""));
        List<String[]> history = new ArrayList<String[]>();
        for (String line : Files.readAllLines(project.resolveSibling("history"))) {
            String[] f = line.trim().split("\\s+", 6);
            if (f.length >= 5) {
                history.add(f);
            }
        }
        history.sort(Comparator.comparing((String[] f) -> f[2] + " " + f[3]).reversed());
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat out = new SimpleDateFormat("MMM dd, yyyy - hh:mm a", Locale.ENGLISH);
        for (Map.Entry<String, String> m : members(configuration(load(sandbox))).entrySet()) {
            System.out.println("member name: " + m.getKey() + ";\tworking file: " + sandbox.resolveSibling(m.getKey()));
            System.out.println("head:\t" + m.getValue());
            System.out.println("description:");
            for (String[] f : history) {
                if (f[0].equals(m.getKey())) {
                    System.out.println("----------------------------");
                    System.out.println("revision " + f[1]);
                    System.out.println("date: " + out.format(in.parse(f[2] + " " + f[3])) + ";  author: " + f[4]
                        + ";  state: Exp;");
                    System.out.println(f.length > 5 ? f[5] : "");
                }
            }
            System.out.println("===============================================================================");
        }
    }
}
