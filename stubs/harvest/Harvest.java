/*
 * Stands in for the CA Harvest SCM command-line tools the harvest scripts run, which are not
 * packaged here: hco, hci, hpp, hdp, happ, hsv and htakess (each a wrapper passing its name first).
 * The broker (-b) is a plain folder; a project (-en) is a folder in it holding:
 *   states            the states of the life cycle, in promotion order, one a line
 *   packages/NAME     the state the package is in
 *   groups/NAME       the packages of a package group, one a line
 *   versions          one version a line, tab-separated: view path, item name, version number, tag
 *                     (N normal, R reserved), package, modifier, date (yyyy-MM-dd HH:mm:ss), description
 *   data/PATH/NAME/V  the content of version V of item PATH/NAME
 *   approvals         what happ recorded: package, state, user, approved|rejected, comment
 *   snapshots/NAME    a snapshot taken by htakess: "# visible=true|false", then view path, name, version
 * A version is in the view of a state when its package is in that state or a later one. Answers:
 *   hco -br|-up [-p PKG] [-po] [-ss SNAPSHOT] [-vn N] [-op p|pc|as] -cp DIR -vp PATH -s PATTERN...
 *   hci -p PKG [-de TEXT] -cp DIR -vp PATH -s PATTERN...   (reserved items, and new ones)
 *   hpp|hdp PKG...    happ -a|-rj [-c TEXT] PKG...
 *   hsv -vp PATH [-p PKG] -s PATTERN...   (the report goes to hsv.log, or -o FILE; dates MM/dd/yyyy HH:mm:ss)
 *   htakess -ss NAME [-vp PATH] [-p PKG] [-pg GROUP] [-ve] [-ib] [-ts MM/dd/yyyy HH:mm:ss]
 * all with -b BROKER -en PROJECT -st STATE [-usr USER] [-pw PASSWORD] [-pn PROCESS]. Exit code 1
 * when the project, state, package or snapshot is wrong or an item cannot be checked in.
 */
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class Harvest {

    static final SimpleDateFormat STORED = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final SimpleDateFormat REPORT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    static final String SEP = "     ";

    static Map<String, String> opts = new HashMap<>();
    static List<String> patterns = new ArrayList<>();
    static List<String> names = new ArrayList<>();
    static File project;
    static List<String> states;
    static List<String[]> versions = new ArrayList<>();
    static int errors;

    public static void main(String[] args) throws Exception {
        String tool = args[0];
        for (int i = 1; i < args.length; i++) {
            if (args[i].matches("-(br|up|po|a|rj|ve|ib)")) {
                opts.put(args[i], "");
            }
            else if (args[i].equals("-s")) {
                patterns.add(args[++i].replace(".", "\\.").replace("*", ".*").replace("?", "."));
            }
            else if (args[i].startsWith("-")) {
                opts.put(args[i], args[++i]);
            }
            else {
                names.add(args[i]);
            }
        }
        project = new File(opts.getOrDefault("-b", ""), opts.getOrDefault("-en", ""));
        if (!new File(project, "states").isFile()) {
            fail("E03020003: Project " + opts.get("-en") + " not found on broker " + opts.get("-b"));
        }
        states = Files.readAllLines(new File(project, "states").toPath());
        if (!states.contains(opts.get("-st"))) {
            fail("E03020004: State " + opts.get("-st") + " not found in project " + opts.get("-en"));
        }
        File file = new File(project, "versions");
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath())) {
                versions.add(line.split("\t", -1));
            }
        }
        switch (tool) {
            case "hco": checkOut(); break;
            case "hci": checkIn(); break;
            case "hpp": move(1, "promoted"); break;
            case "hdp": move(-1, "demoted"); break;
            case "happ": approve(); break;
            case "hsv": report(); break;
            case "htakess": snapshot(); break;
            default: fail("unknown command " + tool);
        }
        System.exit(errors > 0 ? 1 : 0);
    }

    static void fail(String message) {
        System.out.println(message);
        System.exit(1);
    }

    static String packageState(String pkg) throws Exception {
        File file = new File(project, "packages/" + pkg);
        return file.isFile() ? Files.readAllLines(file.toPath()).get(0).trim() : null;
    }

    /** Whether a version's package is in the given state or a later one. */
    static boolean inView(String[] v) throws Exception {
        String state = packageState(v[4]);
        return state != null && states.indexOf(state) >= states.indexOf(opts.get("-st"));
    }

    /** Whether a version's item is under the view path (any path without -vp) and matches -s. */
    static boolean selected(String[] v, String viewPath) {
        boolean under = viewPath == null || v[0].equals(viewPath) || v[0].startsWith(viewPath + "/");
        return under && (patterns.isEmpty() || patterns.stream().anyMatch(v[1]::matches));
    }

    static String checkedPackage() throws Exception {
        String pkg = opts.get("-p");
        if (pkg == null || !opts.get("-st").equals(packageState(pkg))) {
            fail("E03060019: Package " + pkg + " is not in state " + opts.get("-st"));
        }
        return pkg;
    }

    static void checkOut() throws Exception {
        boolean update = opts.containsKey("-up");
        String pkg = update ? checkedPackage() : opts.get("-p");
        List<String> snapshot = null;
        if (opts.containsKey("-ss")) {
            File file = new File(project, "snapshots/" + opts.get("-ss"));
            if (!file.isFile()) {
                fail("E03020010: Snapshot " + opts.get("-ss") + " not found");
            }
            snapshot = Files.readAllLines(file.toPath());
        }
        int max = opts.containsKey("-vn") ? Integer.parseInt(opts.get("-vn")) : Integer.MAX_VALUE;
        Map<String, String[]> latest = new TreeMap<>();
        for (String[] v : versions) {
            boolean candidate = snapshot != null ? snapshot.contains(v[0] + "\t" + v[1] + "\t" + v[2])
                : !v[3].equals("R") && inView(v);
            if (candidate && selected(v, opts.get("-vp")) && Integer.parseInt(v[2]) <= max
                    && (!opts.containsKey("-po") || v[4].equals(pkg))) {
                latest.put(v[0] + "/" + v[1], v);
            }
        }
        String vp = opts.getOrDefault("-vp", "");
        String structure = opts.getOrDefault("-op", "pc");
        for (String[] v : latest.values()) {
            String sub = v[0].length() > vp.length() ? v[0].substring(vp.length() + 1) + "/" : "";
            File target = new File(opts.getOrDefault("-cp", "."), (structure.equals("as") ? "" : sub) + v[1]);
            if (update && reservation(v[0], v[1]) != null) {
                System.out.println("E03060021: " + v[0] + "/" + v[1] + " is already reserved");
                errors++;
                continue;
            }
            target.getParentFile().mkdirs();
            Files.copy(data(v).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (update) {
                add(v[0], v[1], Integer.parseInt(v[2]) + 1, "R", pkg, "", Files.readAllBytes(target.toPath()));
            }
            System.out.println("I00060040: " + v[0] + "/" + v[1] + ";" + v[2] + " checked out to " + target);
        }
        if (update) {
            save();
        }
        System.out.println("Checkout has been executed successfully: " + latest.size() + " item(s).");
    }

    static String[] reservation(String path, String name) {
        for (String[] v : versions) {
            if (v[0].equals(path) && v[1].equals(name) && v[3].equals("R")) {
                return v;
            }
        }
        return null;
    }

    static File data(String[] v) {
        return new File(project, "data" + v[0] + "/" + v[1] + "/" + v[2]);
    }

    static void add(String path, String name, int number, String tag, String pkg, String description, byte[] content)
            throws Exception {
        String[] v = {path, name, String.valueOf(number), tag, pkg, opts.getOrDefault("-usr", ""),
            STORED.format(new Date()), description};
        versions.add(v);
        data(v).getParentFile().mkdirs();
        Files.write(data(v).toPath(), content);
    }

    static void checkIn() throws Exception {
        String pkg = checkedPackage();
        Path client = new File(opts.getOrDefault("-cp", ".")).toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(client)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        for (Path file : files) {
            Path dir = client.relativize(file).getParent();
            String path = opts.get("-vp") + (dir == null ? "" : "/" + dir.toString().replace(File.separatorChar, '/'));
            String name = file.getFileName().toString();
            if (!selected(new String[] {path, name}, null)) {
                continue;
            }
            String[] reserved = reservation(path, name);
            boolean known = versions.stream().anyMatch(v -> v[0].equals(path) && v[1].equals(name));
            if (reserved != null && reserved[4].equals(pkg)) {
                versions.remove(reserved);
                add(path, name, Integer.parseInt(reserved[2]), "N", pkg, opts.getOrDefault("-de", ""),
                    Files.readAllBytes(file));
            }
            else if (!known) {
                add(path, name, 0, "N", pkg, opts.getOrDefault("-de", ""), Files.readAllBytes(file));
            }
            else {
                System.out.println("E03060022: " + path + "/" + name + " is not reserved for update in package " + pkg);
                errors++;
                continue;
            }
            System.out.println("I00060052: " + path + "/" + name + " checked in to package " + pkg);
        }
        save();
    }

    static void save() throws Exception {
        StringBuilder text = new StringBuilder();
        for (String[] v : versions) {
            text.append(String.join("\t", v)).append('\n');
        }
        Files.write(new File(project, "versions").toPath(), text.toString().getBytes());
    }

    static void move(int step, String done) throws Exception {
        for (String pkg : names) {
            String state = packageState(pkg);
            int next = states.indexOf(opts.get("-st")) + step;
            if (!opts.get("-st").equals(state) || next < 0 || next >= states.size()) {
                System.out.println("E03060019: Package " + pkg + " cannot be " + done + " from state " + opts.get("-st"));
                errors++;
            }
            else {
                Files.write(new File(project, "packages/" + pkg).toPath(), (states.get(next) + "\n").getBytes());
                System.out.println("I00060063: Package " + pkg + " " + done + " from " + state + " to " + states.get(next));
            }
        }
    }

    static void approve() throws Exception {
        String verdict = opts.containsKey("-rj") ? "rejected" : "approved";
        for (String pkg : names) {
            if (!opts.get("-st").equals(packageState(pkg))) {
                System.out.println("E03060019: Package " + pkg + " is not in state " + opts.get("-st"));
                errors++;
                continue;
            }
            String line = String.join("\t", pkg, opts.get("-st"), opts.getOrDefault("-usr", ""), verdict,
                opts.getOrDefault("-c", "")) + "\n";
            Files.write(new File(project, "approvals").toPath(), line.getBytes(),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.println("I00060070: Package " + pkg + " " + verdict + " in state " + opts.get("-st"));
        }
    }

    static void report() throws Exception {
        File log = new File(opts.getOrDefault("-o", "hsv.log"));
        int count = 0;
        try (PrintStream out = new PrintStream(log)) {
            out.println("Select Version report: project " + opts.get("-en") + ", state " + opts.get("-st"));
            out.println(String.join(SEP, "Name", "Path", "Version", "Tag", "Package", "Modifier", "Modified") + SEP);
            out.println("--------------------------------------------------------------------------");
            for (String[] v : versions) {
                if (inView(v) && selected(v, opts.get("-vp"))
                        && (!opts.containsKey("-p") || v[4].equals(opts.get("-p")))) {
                    out.println(String.join(SEP, v[1], v[0], v[2], v[3], v[4], v[5],
                        REPORT.format(STORED.parse(v[6]))) + SEP);
                    count++;
                }
            }
            out.println();
        }
        System.out.println("I00060080: " + count + " version(s) reported to " + log.getPath());
    }

    static void snapshot() throws Exception {
        File file = new File(project, "snapshots/" + opts.get("-ss"));
        if (opts.get("-ss") == null || file.exists()) {
            fail("E03020011: Snapshot " + opts.get("-ss") + " exists already or has no name");
        }
        List<String> packages = new ArrayList<>();
        if (opts.containsKey("-p")) {
            packages.add(opts.get("-p"));
        }
        if (opts.containsKey("-pg")) {
            packages.addAll(Files.readAllLines(new File(project, "groups/" + opts.get("-pg")).toPath()));
        }
        Date until = opts.containsKey("-ts") ? REPORT.parse(opts.get("-ts")) : new Date();
        Map<String, String[]> taken = new LinkedHashMap<>();
        Map<String, String[]> baseline = new LinkedHashMap<>();
        for (String[] v : versions) {
            if (!v[3].equals("R") && inView(v) && selected(v, opts.get("-vp")) && !STORED.parse(v[6]).after(until)) {
                (packages.isEmpty() || packages.contains(v[4]) ? taken : baseline).put(v[0] + "\t" + v[1], v);
            }
        }
        if (opts.containsKey("-ib")) {
            baseline.keySet().removeAll(taken.keySet());
            taken.putAll(baseline);
        }
        StringBuilder text = new StringBuilder("# visible=" + opts.containsKey("-ve") + "\n");
        for (String[] v : taken.values()) {
            text.append(v[0]).append('\t').append(v[1]).append('\t').append(v[2]).append('\n');
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes());
        System.out.println("I00060090: Snapshot " + opts.get("-ss") + " taken with " + taken.size() + " version(s)");
    }
}
