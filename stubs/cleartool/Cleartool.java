/*
 * Stand-in for IBM Rational ClearCase's cleartool, for the vcsdriver3 ClearCase
 * drivers: only the subcommands and options their scripts run. Its state is the
 * plain folder named by the environment variable CLEARCASE_REGISTRY:
 *
 *   TAG/history            a VOB whose tag is /TAG (vobs/proj for /vobs/proj): one
 *                          event a line, tab-separated: yyyyMMdd.HHmmss, user,
 *                          operation (mkelem, mkbranch, checkin, "mklabel L",
 *                          "rmlabel L"), element@@version-or-branch (the element's
 *                          path in the VOB), comment (\n for a new line); oldest first
 *   TAG/ELEMENT@@VERSION   the content of a checked-in version (empty if missing)
 *   TAG/lbtype/L           a label type ("global" in it when made so)
 *   locks                  the locked object selectors, one a line
 *   views/VIEW/root        the view's folder; a VOB's elements are at root + tag
 *   views/VIEW/config_spec its config spec: element rules (pattern *, /path/... or
 *                          a path; selector CHECKEDOUT, BRANCH/LATEST, .../BRANCH/LATEST,
 *                          a version or a label; -time), time/end time blocks, load rules
 *   views/VIEW/snapshot    present for a snapshot view; its files are loaded by
 *                          setcs and update, and listed in views/VIEW/loaded
 *                          ("/tag/element TAB version" lines)
 *   views/VIEW/checkouts   the view's checkouts, "/tag/element@@/branch/CHECKEDOUT" lines
 *   views/VIEW/storage     the view storage folder made by mkview
 *   views/VIEW/stream      a UCM view's stream (stream:S@/PVOB): it sees the versions of
 *                          the activities of the stream and of its foundation baselines,
 *                          the latest of each element
 *   PVOB/stream/S          a UCM stream: "baseline B" (foundation), "recommended B" and
 *                          "activity A" (its own) lines
 *   PVOB/baseline/B        a baseline: "component /COMPONENT-ROOT" and "activity A" lines
 *   PVOB/activity/A        an activity: its headline, then its versions (/tag/element@@version)
 *
 * A dynamic view's folder holds only its view-private files and checked-out copies.
 * Dates in options and config specs are dd-MMM-yyyy.HH:mm:ss. -fmt takes \n, \t
 * and %o %Nd %u %Xn %l %e %Nc %[activity]p %[found_bls]Xp.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Cleartool {

    /** An event of an element's history. */
    record Event(String vob, String date, String user, String op, String elem, String version, String comment) {
        String path() {
            return vob + "/" + elem;
        }
    }

    static final Set<String> VALUED = Set.of("-since", "-branch", "-fmt", "-tag", "-vws", "-stgloc",
            "-host", "-hpath", "-gpath", "-c", "-stream", "-view", "-baseline");

    static Path registry;
    static Map<String, String> opts = new HashMap<>();
    static Set<String> flags = new LinkedHashSet<>();
    static List<String> names = new ArrayList<>();
    static int exit = 0;

    public static void main(String[] args) throws Exception {
        String home = System.getenv("CLEARCASE_REGISTRY");
        if (home == null || args.length == 0) {
            fail("Unable to contact the registry: CLEARCASE_REGISTRY is not set");
        }
        registry = Paths.get(home).toAbsolutePath();
        for (int i = 1; i < args.length; i++) {
            if (VALUED.contains(args[i]) && i + 1 < args.length) {
                opts.put(args[i], args[++i]);
            }
            else if (args[i].startsWith("-")) {
                flags.add(args[i]);
            }
            else {
                names.add(args[i]);
            }
        }
        switch (args[0]) {
            case "lshistory" -> lshistory();
            case "mklbtype" -> mklbtype();
            case "mklabel" -> mklabel();
            case "lock", "unlock" -> lock(args[0].equals("lock"));
            case "ls" -> lsViewOnly();
            case "unco" -> unco();
            case "lsview" -> lsview();
            case "mkview" -> mkview();
            case "rmview" -> rmview();
            case "catcs" -> System.out.print(read(viewDir(currentView()).resolve("config_spec")));
            case "setcs" -> setcs();
            case "update" -> update();
            case "rebase" -> rebase();
            case "lsstream" -> lsstream();
            case "diffbl" -> diffbl();
            case "describe" -> describe();
            case "mkbl" -> mkbl();
            default -> fail("Unrecognized command: \"" + args[0] + "\"");
        }
        System.exit(exit);
    }

    // ---- subcommands ----

    /** lshistory -recurse [-since DATE] [-branch BRANCH] [-fmt FMT] PNAME...: newest first. */
    static void lshistory() throws IOException {
        String since = opts.containsKey("-since") ? ccDate(opts.get("-since")) : "";
        String fmt = opts.getOrDefault("-fmt", "%Nd %u %e \"%Xn\"\\n");
        List<Event> events = new ArrayList<>();
        for (String name : names) {
            String view = viewOf(abs(name));
            String under = tagPath(view, abs(name));
            for (String vob : vobs()) {
                for (Event e : history(vob)) {
                    if (under(e.path(), under) && e.date().compareTo(since) >= 0 && (!opts.containsKey("-branch")
                            || (e.version() + "/").contains("/" + opts.get("-branch") + "/"))) {
                        events.add(e);
                    }
                }
            }
            events.sort(Comparator.comparing(Event::date).reversed());
            String root = root(view).toString();
            for (Event e : events) {
                System.out.print(fmt(fmt, key -> value(e, root, key)));
            }
            events.clear();
        }
    }

    /** mklbtype [-global] [-nc] NAME@VOBTAG. */
    static void mklbtype() throws IOException {
        for (String name : names) {
            String[] type = name.split("@", 2);
            Path file = registry.resolve(type[1].substring(1)).resolve("lbtype").resolve(type[0]);
            if (!Files.isDirectory(file.getParent().getParent())) {
                error("Unable to find VOB \"" + type[1] + "\".");
            }
            else if (Files.exists(file)) {
                error("Name \"" + type[0] + "\" already exists.");
            }
            else {
                Files.createDirectories(file.getParent());
                Files.writeString(file, flags.contains("-global") ? "global\n" : "");
                System.out.println("Created label type \"" + type[0] + "\".");
            }
        }
    }

    /** mklabel -recurse [-c COMMENT | -nc] LABEL PNAME...: labels the versions the view selects. */
    static void mklabel() throws IOException {
        String label = names.get(0);
        for (String name : names.subList(1, names.size())) {
            String view = viewOf(abs(name));
            String under = tagPath(view, abs(name));
            for (Map.Entry<String, String> version : selected(view).entrySet()) {
                String vob = vobOf(version.getKey());
                if (!under(version.getKey(), under)) {
                    continue;
                }
                if (!Files.exists(registry.resolve(vob.substring(1)).resolve("lbtype").resolve(label))) {
                    fail("Label type not found: \"" + label + "\".");
                }
                if (!labels(vob, version.getKey().substring(vob.length() + 1), version.getValue()).contains(label)) {
                    append(new Event(vob, now(), user(), "mklabel " + label,
                            version.getKey().substring(vob.length() + 1), version.getValue(),
                            opts.getOrDefault("-c", "")));
                    System.out.println("Created label \"" + label + "\" on \"" + root(view) + version.getKey()
                            + "\" version \"" + version.getValue() + "\".");
                }
            }
        }
    }

    /** lock|unlock [-nc] OBJECT-SELECTOR... */
    static void lock(boolean lock) throws IOException {
        Path file = registry.resolve("locks");
        List<String> locks = lines(file);
        for (String name : names) {
            if (lock == locks.contains(name)) {
                error("Object " + (lock ? "is already locked" : "is not locked") + ": \"" + name + "\".");
            }
            else {
                if (lock) {
                    locks.add(name);
                }
                else {
                    locks.remove(name);
                }
                System.out.println((lock ? "Locked" : "Unlocked") + " \"" + name + "\".");
            }
        }
        write(file, locks);
    }

    /** ls -recurse -view_only -short PNAME: checkouts, then view-private files. */
    static void lsViewOnly() throws IOException {
        Path dir = abs(names.get(0));
        String view = viewOf(dir);
        Path root = root(view);
        String under = tagPath(view, dir);
        Set<String> elements = new LinkedHashSet<>(loaded(view).keySet());
        for (String checkout : lines(viewDir(view).resolve("checkouts"))) {
            String path = checkout.substring(0, checkout.indexOf("@@"));
            if (under(path, under)) {
                System.out.println(root + checkout);
            }
            elements.add(path);
        }
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                    if (!elements.contains("/" + root.relativize(file))) {
                        System.out.println(file);
                    }
                }
            }
        }
    }

    /** unco -rm PNAME...: drops the checkout and its copy; a snapshot view gets its loaded version back. */
    static void unco() throws IOException {
        for (String name : names) {
            Path file = abs(name);
            String view = viewOf(file);
            String path = tagPath(view, file);
            List<String> checkouts = lines(viewDir(view).resolve("checkouts"));
            if (!checkouts.removeIf(c -> c.startsWith(path + "@@"))) {
                error("Element \"" + file + "\" is not checked out.");
                continue;
            }
            write(viewDir(view).resolve("checkouts"), checkouts);
            Files.deleteIfExists(file);
            String version = loaded(view).get(path);
            if (version != null) {
                load(file, path, version);
            }
            System.out.println("Checkout cancelled for \"" + file + "\".");
        }
    }

    /** lsview -short TAG. */
    static void lsview() {
        if (Files.isDirectory(viewDir(names.get(0)))) {
            System.out.println(names.get(0));
        }
        else {
            fail("No matching entries found for view tag \"" + names.get(0) + "\".");
        }
    }

    /** mkview -snapshot [-tag TAG] [-stream S] (-vws STORAGE | -stgloc X) [-host H -hpath P -gpath G] PATH. */
    static void mkview() throws IOException {
        Path path = abs(names.get(0));
        String tag = opts.getOrDefault("-tag", path.getFileName().toString());
        if (Files.exists(viewDir(tag))) {
            fail("View tag \"" + tag + "\" already exists.");
        }
        if (Files.exists(path)) {
            fail("Snapshot view path \"" + path + "\" already exists.");
        }
        Files.createDirectories(path);
        Files.createDirectories(viewDir(tag));
        Files.writeString(viewDir(tag).resolve("root"), path.toRealPath() + "\n");
        Files.writeString(viewDir(tag).resolve("snapshot"), "");
        Files.writeString(viewDir(tag).resolve("config_spec"), "element * CHECKEDOUT\nelement * /main/LATEST\n");
        if (opts.containsKey("-stream")) {
            String stream = selector("stream", opts.get("-stream"), null);
            Files.writeString(viewDir(tag).resolve("stream"), stream + "\n");
            List<String> loads = new ArrayList<>();
            for (String baseline : entries(stream, "baseline")) {
                entries(baseline, "component").forEach(c -> loads.add("load " + c));
            }
            write(viewDir(tag).resolve("config_spec"), loads);
        }
        if (opts.containsKey("-vws")) {
            Files.createDirectories(abs(opts.get("-vws")));
            Files.writeString(viewDir(tag).resolve("storage"), abs(opts.get("-vws")) + "\n");
        }
        System.out.println("Created view.\nCreated snapshot view directory \"" + path + "\".");
    }

    /** rmview [-force] (-tag TAG | VIEW-STORAGE | SNAPSHOT-VIEW-PATH). */
    static void rmview() throws IOException {
        String tag = opts.get("-tag");
        if (tag == null) {
            Path path = abs(names.get(0));
            for (String view : views()) {
                if (path.equals(root(view)) || path.toString().equals(read(viewDir(view).resolve("storage")).trim())) {
                    tag = view;
                }
            }
        }
        if (tag == null || !Files.isDirectory(viewDir(tag))) {
            fail("Unable to find view \"" + (tag != null ? tag : names.get(0)) + "\".");
        }
        String storage = read(viewDir(tag).resolve("storage")).trim();
        if (!storage.isEmpty()) {
            delete(Paths.get(storage));
        }
        delete(viewDir(tag));
        System.out.println("Removed view \"" + tag + "\".");
    }

    /** setcs FILE: a snapshot view asks before it drops loaded files, then is updated. */
    static void setcs() throws IOException {
        String view = currentView();
        Path configSpec = viewDir(view).resolve("config_spec");
        String old = read(configSpec);
        Files.writeString(configSpec, read(abs(names.get(0))));
        if (Files.exists(viewDir(view).resolve("snapshot"))) {
            Set<String> gone = new LinkedHashSet<>(loaded(view).keySet());
            gone.removeAll(loadSet(view).keySet());
            if (!gone.isEmpty()) {
                System.out.println(gone.size() + " loaded objects are not selected by the new config spec and"
                        + " will be eliminated from the view. Continue? [no]");
                String answer = new BufferedReader(new InputStreamReader(System.in)).readLine();
                if (answer == null || !answer.trim().startsWith("y")) {
                    Files.writeString(configSpec, old);
                    fail("Config spec not set.");
                }
            }
            update(view);
        }
    }

    /** update [-force] [-overwrite] [-add_loadrules] [PNAME...]. */
    static void update() throws IOException {
        String view = names.isEmpty() ? currentView() : viewOf(abs(names.get(0)));
        if (flags.contains("-add_loadrules")) {
            List<String> configSpec = lines(viewDir(view).resolve("config_spec"));
            for (String name : names) {
                configSpec.add("load " + tagPath(view, abs(name)));
            }
            write(viewDir(view).resolve("config_spec"), configSpec);
        }
        update(view);
    }

    /** rebase [-view TAG] [-stream S] (-baseline B,... | -recommended) -complete [-force]. */
    static void rebase() throws IOException {
        String view = opts.containsKey("-view") ? currentView() : viewAt(abs("."));
        String stream = opts.containsKey("-stream") ? selector("stream", opts.get("-stream"), null)
                : read(viewDir(currentView()).resolve("stream")).trim();
        if (lines(registry.resolve("locks")).contains(stream)) {
            fail("Unable to rebase stream \"" + stream + "\": it is locked.");
        }
        List<String> baselines = opts.containsKey("-baseline") ? Arrays.asList(opts.get("-baseline").split(","))
                : entries(stream, "recommended");
        List<String> lines = lines(object(stream));
        for (String name : baselines) {
            String baseline = selector("baseline", name, stream);
            if (!Files.exists(object(baseline))) {
                fail("Baseline not found: \"" + name + "\".");
            }
            List<String> component = entries(baseline, "component");
            lines.removeIf(l -> l.startsWith("baseline ")
                    && entries(selector("baseline", l.substring(9), stream), "component").equals(component));
            lines.add(0, "baseline " + baseline.substring(9, baseline.indexOf('@')));
            System.out.println("Advancing to baseline \"" + baseline + "\" of component \""
                    + String.join(", ", component) + "\".");
        }
        write(object(stream), lines);
        if (view != null && Files.exists(viewDir(view).resolve("snapshot"))) {
            update(view);
        }
        System.out.println("Rebase completed.");
    }

    /** lsstream [-cview | -view TAG] -fmt FMT [STREAM]. */
    static void lsstream() throws IOException {
        String stream = !names.isEmpty() ? selector("stream", names.get(0), null)
                : read(viewDir(currentView()).resolve("stream")).trim();
        if (!Files.exists(object(stream))) {
            fail("Stream not found: \"" + stream + "\".");
        }
        System.out.print(fmt(opts.getOrDefault("-fmt", "%n\\n"), key -> switch (key) {
            case "n" -> stream.substring(7, stream.indexOf('@'));
            case "[found_bls]Xp" -> entries(stream, "baseline").stream()
                    .collect(Collectors.joining(" "));
            default -> "";
        }));
    }

    /** diffbl -versions BASELINE BASELINE: the activities of each side only, with their versions. */
    static void diffbl() throws IOException {
        String one = selector("baseline", names.get(0), null);
        String two = selector("baseline", names.get(1), null);
        String view = viewAt(abs("."));
        String prefix = view != null ? root(view).toString() : "";
        System.out.println("Comparing the following:\n  " + one.substring(9) + "\n  " + two.substring(9)
                + "\nDifferences:");
        for (String[] side : new String[][] {{">>", two, one}, {"<<", one, two}}) {
            for (String activity : entries(side[1], "activity")) {
                if (!entries(side[2], "activity").contains(activity)) {
                    List<String> lines = lines(object(activity));
                    System.out.println(side[0] + " " + activity.substring(9) + " \"" + lines.get(0) + "\"");
                    lines.subList(1, lines.size()).forEach(v -> System.out.println("  " + prefix + v));
                }
            }
        }
    }

    /** describe -fmt FMT VERSION...: versions as ELEMENT-PNAME@@VERSION. */
    static void describe() throws IOException {
        for (String name : names) {
            Path file = abs(name.substring(0, name.indexOf("@@")));
            String view = viewAt(file);
            String path = view != null ? tagPath(view, file) : file.toString();
            String version = name.substring(name.indexOf("@@") + 2);
            String vob = vobOf(path);
            Event found = null;
            for (Event e : vob == null ? List.<Event>of() : history(vob)) {
                found = e.op().equals("checkin") && e.path().equals(path) && e.version().equals(version) ? e : found;
            }
            if (found == null) {
                error("Unable to access \"" + name + "\": No such file or directory.");
                continue;
            }
            Event e = found;
            String prefix = view != null ? root(view).toString() : "";
            System.out.print(fmt(opts.getOrDefault("-fmt", "version \"%Xn\"\\n"), key -> value(e, prefix, key)));
        }
    }

    /** mkbl [-nc] [-full] (-stream S | -view TAG) NAME: a baseline of all the stream sees. */
    static void mkbl() throws IOException {
        String stream = opts.containsKey("-stream") ? selector("stream", opts.get("-stream"), null)
                : read(viewDir(currentView()).resolve("stream")).trim();
        String baseline = selector("baseline", names.get(0), stream);
        if (Files.exists(object(baseline))) {
            fail("Baseline \"" + baseline + "\" already exists.");
        }
        List<String> lines = new ArrayList<>();
        for (String foundation : entries(stream, "baseline")) {
            entries(selector("baseline", foundation, stream), "component").forEach(c -> lines.add("component " + c));
        }
        activities(stream).forEach(a -> lines.add("activity " + a.substring(9, a.indexOf('@'))));
        Files.createDirectories(object(baseline).getParent());
        write(object(baseline), lines);
        System.out.println("Created baseline \"" + names.get(0) + "\" in component \""
                + String.join(", ", lines.stream().filter(l -> l.startsWith("component "))
                        .map(l -> l.substring(10)).toList()) + "\".");
    }

    // ---- UCM objects ----

    /** A selector in full: KIND:NAME@/PVOB, the PVOB of another object when it names none. */
    static String selector(String kind, String name, String of) {
        String full = name.startsWith(kind + ":") ? name : kind + ":" + name;
        if (!full.contains("@") && of == null) {
            fail("Unable to determine the project VOB of \"" + name + "\".");
        }
        return full.contains("@") ? full : full + of.substring(of.indexOf('@'));
    }

    /** The file of a UCM object: PVOB/KIND/NAME. */
    static Path object(String selector) {
        String[] parts = selector.split("[:@]", 3);
        return registry.resolve(parts[2].substring(1)).resolve(parts[0]).resolve(parts[1]);
    }

    /** The values of an object's lines of a kind, as full selectors for baselines and activities. */
    static List<String> entries(String selector, String kind) {
        try {
            return lines(object(selector)).stream().filter(l -> l.startsWith(kind + " "))
                    .map(l -> l.substring(kind.length() + 1))
                    .map(v -> kind.equals("baseline") || kind.equals("recommended") || kind.equals("activity")
                            ? selector(kind.equals("activity") ? "activity" : "baseline", v, selector) : v)
                    .collect(Collectors.toList());
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The activities a stream sees: its foundation baselines' and its own. */
    static List<String> activities(String stream) {
        List<String> result = new ArrayList<>();
        for (String baseline : entries(stream, "baseline")) {
            result.addAll(entries(baseline, "activity"));
        }
        result.addAll(entries(stream, "activity"));
        return result.stream().distinct().toList();
    }

    /** The name of the activity whose change set holds a version (/tag/element@@version). */
    static String activityOf(String version) {
        try (Stream<Path> files = Files.walk(registry, 4)) {
            for (Path file : files.filter(f -> f.getParent().getFileName().toString().equals("activity")).toList()) {
                if (lines(file).contains(version)) {
                    return file.getFileName().toString();
                }
            }
            return "";
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- views and loading ----

    static void update(String view) throws IOException {
        Path root = root(view);
        Map<String, String> before = loaded(view);
        Map<String, String> after = loadSet(view);
        for (String path : before.keySet()) {
            if (!after.containsKey(path)) {
                Files.deleteIfExists(root.resolve(path.substring(1)));
                System.out.println("Unloaded \"" + path.substring(1) + "\".");
            }
        }
        for (Map.Entry<String, String> version : after.entrySet()) {
            if (!version.getValue().equals(before.get(version.getKey()))) {
                long size = load(root.resolve(version.getKey().substring(1)), version.getKey(), version.getValue());
                System.out.println("Loading \"" + version.getKey().substring(1) + "\" (" + size + " bytes).");
            }
        }
        write(viewDir(view).resolve("loaded"), after.entrySet().stream()
                .map(e -> e.getKey() + "\t" + e.getValue()).collect(Collectors.toList()));
        System.out.println("Done loading \"" + root + "\" (" + after.size() + " objects).");
    }

    static long load(Path file, String path, String version) throws IOException {
        String vob = vobOf(path);
        Path content = registry.resolve(vob.substring(1)).resolve(path.substring(vob.length() + 1) + "@@" + version);
        Files.createDirectories(file.getParent());
        Files.write(file, Files.exists(content) ? Files.readAllBytes(content) : new byte[0]);
        return Files.size(file);
    }

    /** The versions the view's config spec selects, by element path (/tag/element). */
    static Map<String, String> selected(String view) throws IOException {
        String stream = read(viewDir(view).resolve("stream")).trim();
        if (!stream.isEmpty()) {
            Set<String> visible = new LinkedHashSet<>();
            for (String activity : activities(stream)) {
                visible.addAll(lines(object(activity)).subList(1, lines(object(activity)).size()));
            }
            Map<String, String> result = new TreeMap<>();
            for (String vob : vobs()) {
                for (Event e : history(vob)) {
                    if (e.op().equals("checkin") && visible.contains(e.path() + "@@" + e.version())) {
                        result.put(e.path(), e.version());
                    }
                }
            }
            return result;
        }
        List<String[]> rules = new ArrayList<>();
        String time = null;
        for (String line : lines(viewDir(view).resolve("config_spec"))) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            if (words[0].equals("time")) {
                time = ccDate(words[1]);
            }
            else if (words[0].equals("end")) {
                time = null;
            }
            else if (words[0].equals("element")) {
                int at = Arrays.asList(words).indexOf("-time");
                rules.add(new String[] {words[1], words[2], at > 0 ? ccDate(words[at + 1]) : time});
            }
        }
        Map<String, String> result = new TreeMap<>();
        for (String vob : vobs()) {
            for (String elem : history(vob).stream().map(Event::elem).distinct().toList()) {
                String path = vob + "/" + elem;
                for (String[] rule : rules) {
                    String version = rule[0].equals("*") || rule[0].equals(path)
                            || rule[0].endsWith("/...") && path.startsWith(rule[0].substring(0, rule[0].length() - 3))
                            ? version(vob, elem, rule[1], rule[2]) : null;
                    if (version != null) {
                        result.put(path, version);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /** The version a config spec selector picks for an element; a LATEST one as of a date (null for now). */
    static String version(String vob, String elem, String selector, String time) throws IOException {
        String found = null;
        for (Event e : history(vob)) {
            if (!e.elem().equals(elem) || time != null && selector.endsWith("/LATEST") && e.date().compareTo(time) > 0) {
                continue;
            }
            if (e.op().equals("checkin") && selector.endsWith("/LATEST")) {
                String branch = selector.substring(0, selector.length() - "/LATEST".length());
                String on = e.version().substring(0, e.version().lastIndexOf('/'));
                if (branch.startsWith("...") ? on.endsWith(branch.substring(3)) : on.equals(branch)) {
                    found = e.version();
                }
            }
            else if (e.op().equals("checkin") && e.version().equals(selector)
                    || e.op().equals("mklabel " + selector)) {
                found = e.version();
            }
            else if (e.op().equals("rmlabel " + selector) && e.version().equals(found)) {
                found = null;
            }
        }
        return found;
    }

    /** The selected versions under the view's load rules. */
    static Map<String, String> loadSet(String view) throws IOException {
        List<String> loads = lines(viewDir(view).resolve("config_spec")).stream()
                .filter(l -> l.trim().startsWith("load ")).map(l -> l.trim().substring(5).trim()).toList();
        Map<String, String> result = new TreeMap<>();
        selected(view).forEach((path, version) -> {
            if (loads.stream().anyMatch(load -> under(path, load))) {
                result.put(path, version);
            }
        });
        return result;
    }

    static Map<String, String> loaded(String view) throws IOException {
        Map<String, String> result = new TreeMap<>();
        for (String line : lines(viewDir(view).resolve("loaded"))) {
            result.put(line.split("\t")[0], line.split("\t")[1]);
        }
        return result;
    }

    static List<String> views() throws IOException {
        if (!Files.isDirectory(registry.resolve("views"))) {
            return List.of();
        }
        try (Stream<Path> views = Files.list(registry.resolve("views"))) {
            return views.map(v -> v.getFileName().toString()).sorted().toList();
        }
    }

    static Path viewDir(String view) {
        return registry.resolve("views").resolve(view);
    }

    static Path root(String view) throws IOException {
        return Paths.get(read(viewDir(view).resolve("root")).trim());
    }

    static String viewAt(Path path) throws IOException {
        for (String view : views()) {
            if (path.startsWith(root(view))) {
                return view;
            }
        }
        return null;
    }

    static String viewOf(Path path) throws IOException {
        String view = viewAt(path);
        if (view == null) {
            fail("Unable to determine view for \"" + path + "\".");
        }
        return view;
    }

    static String currentView() throws IOException {
        String tag = opts.containsKey("-tag") ? opts.get("-tag") : opts.get("-view");
        return tag != null ? tag : viewOf(abs("."));
    }

    /** The path of a file of a view from the VOB tags' root: /vobs/proj/src. */
    static String tagPath(String view, Path path) throws IOException {
        return "/" + root(view).relativize(path).toString();
    }

    // ---- VOBs ----

    static List<String> vobs() throws IOException {
        try (Stream<Path> files = Files.walk(registry, 4)) {
            return files.filter(f -> f.getFileName().toString().equals("history") && !f.startsWith(viewDir("")))
                    .map(f -> "/" + registry.relativize(f.getParent())).sorted().toList();
        }
    }

    static String vobOf(String path) throws IOException {
        for (String vob : vobs()) {
            if (under(path, vob)) {
                return vob;
            }
        }
        return null;
    }

    static List<Event> history(String vob) throws IOException {
        List<Event> result = new ArrayList<>();
        for (String line : lines(registry.resolve(vob.substring(1)).resolve("history"))) {
            String[] f = line.split("\t", -1);
            String[] object = f[3].split("@@", 2);
            result.add(new Event(vob, f[0], f[1], f[2], object[0], object[1],
                    f.length > 4 ? f[4].replace("\\n", "\n") : ""));
        }
        return result;
    }

    static void append(Event e) throws IOException {
        Files.writeString(registry.resolve(e.vob().substring(1)).resolve("history"),
                String.join("\t", e.date(), e.user(), e.op(), e.elem() + "@@" + e.version(),
                        e.comment().replace("\n", "\\n")) + "\n", StandardOpenOption.APPEND);
    }

    static List<String> labels(String vob, String elem, String version) throws IOException {
        List<String> result = new ArrayList<>();
        for (Event e : history(vob)) {
            if (e.elem().equals(elem) && e.version().equals(version) && e.op().startsWith("mklabel ")) {
                result.add(e.op().substring(8));
            }
            else if (e.elem().equals(elem) && e.version().equals(version) && e.op().startsWith("rmlabel ")) {
                result.remove(e.op().substring(8));
            }
        }
        return result;
    }

    // ---- -fmt ----

    static String fmt(String fmt, Function<String, String> value) {
        Matcher m = Pattern.compile("\\\\(.)|%(\\[\\w+\\])?([NX]?[a-z])").matcher(fmt);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String text = m.group(1) == null ? value.apply(m.group().substring(1))
                    : m.group(1).equals("n") ? "\n" : m.group(1).equals("t") ? "\t" : m.group(1);
            m.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String value(Event e, String root, String key) {
        String op = e.op().split(" ")[0];
        String label = e.op().contains(" ") ? e.op().substring(e.op().indexOf(' ') + 1) : "";
        try {
            return switch (key) {
                case "o" -> op;
                case "Nd" -> e.date();
                case "u" -> e.user();
                case "Xn" -> root + e.path() + "@@" + e.version();
                case "Nc" -> e.comment();
                case "[activity]p" -> activityOf(e.path() + "@@" + e.version());
                case "l" -> op.equals("checkin") || op.endsWith("label")
                        ? list(labels(e.vob(), e.elem(), e.version())) : "";
                case "e" -> switch (op) {
                    case "checkin" -> "create version";
                    case "mkbranch" -> "create branch";
                    case "mkelem" -> "create file element";
                    case "mklabel" -> "make label \"" + label + "\" on version";
                    case "rmlabel" -> "remove label \"" + label + "\" from version";
                    default -> op;
                };
                default -> "";
            };
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    // ---- helpers ----

    static String list(List<String> labels) {
        return labels.isEmpty() ? "" : "(" + String.join(", ", labels) + ")";
    }

    static String ccDate(String date) {
        try {
            return new SimpleDateFormat("yyyyMMdd.HHmmss").format(
                    new SimpleDateFormat("dd-MMM-yyyy.HH:mm:ss", Locale.US).parse(date));
        }
        catch (ParseException e) {
            fail("Bad date-time: \"" + date + "\".");
            return null;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMdd.HHmmss").format(new Date());
    }

    static String user() {
        return System.getProperty("user.name");
    }

    static boolean under(String path, String dir) {
        return dir.equals("/") || path.equals(dir) || path.startsWith(dir + "/");
    }

    static Path abs(String name) {
        return Paths.get(name).toAbsolutePath().normalize();
    }

    static String read(Path file) throws IOException {
        return Files.exists(file) ? Files.readString(file) : "";
    }

    static List<String> lines(Path file) throws IOException {
        return Files.exists(file) ? new ArrayList<>(Files.readAllLines(file).stream()
                .filter(l -> !l.isEmpty()).toList()) : new ArrayList<>();
    }

    static void write(Path file, List<String> lines) throws IOException {
        Files.write(file, lines);
    }

    static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }

    static void error(String message) {
        System.err.println("cleartool: Error: " + message);
        exit = 1;
    }

    static void fail(String message) {
        error(message);
        System.exit(1);
    }
}
