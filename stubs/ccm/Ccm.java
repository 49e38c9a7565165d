/*
 * Stands in for the CM Synergy client and engine (ccm), which is not packaged here. The database
 * (ccm start -d) is a plain folder:
 *   sessions/N        a session started by ccm start: user, role, host, ... (a properties file)
 *   projects/NAME~V   a project version (properties): owner, status (working|released), release,
 *                     purpose, baseline (the project spec it was checked out from), tasks (its
 *                     reconfigure properties: task numbers, comma-separated), members (object
 *                     versions PATH~V, comma-separated), wa (its work area)
 *   tasks/N           a task (properties): owner, status, completion_date (yyyy-MM-dd HH:mm:ss),
 *                     task_synopsis, release, objects (PATH~V, comma-separated)
 *   objects/PATH~V    the content of an object version
 *   baselines/NAME    a baseline (properties): project, release, purpose, members
 * The session token ccm start prints (localhost:N:DATABASE) is the CCM_ADDR of the other commands.
 * Answers only:
 *   start -d DB -n USER -pw PASSWORD [-h HOST] [-r ROLE] [-u DIR] [-rc] [-nogui] [-m] [-q] | stop
 *   query -u -f FORMAT "COND and COND..."  (COND: attr='value', attr>time('yyyy/MM/dd HH:mm:ss'),
 *         attr<=time(...), has_baseline_project('SPEC'), is_task_in_rp_of('SPEC'); types project, task)
 *   task -show objects -u -f FORMAT N
 *   checkout -p SPEC [-to VERSION] [-purpose P] [-release R] [-versions V] [-path DIR] [-reconf]
 *   reconfigure -p SPEC [-recurse] | sync -p SPEC [-recurse] | reconfigure_properties -refresh SPEC
 *   baseline -create NAME -p SPEC [-release R] [-purpose P]
 * Dates print as "EEE, MMM dd, yyyy hh:mm:ss a". Exit code 1 on a wrong database, session,
 * project, task or baseline, or a project that is not working.
 */
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ccm {

    static final SimpleDateFormat STORED = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    static final SimpleDateFormat SHOWN = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm:ss a");
    static final Pattern CONDITION = Pattern.compile(
        "(\\w+)\\s*(=|>|<=)\\s*(?:time\\()?'([^']*)'\\)?|(\\w+)\\('([^']*)'\\)");

    static File db;
    static Properties session;
    static Map<String, String> opts = new HashMap<>();
    static List<String> args = new ArrayList<>();

    public static void main(String[] argv) throws Exception {
        for (int i = 1; i < argv.length; i++) {
            if (argv[i].matches("-(nogui|m|q|rc|u|recurse|refresh|reconf|create|show)")
                    && !(argv[0].equals("start") && argv[i].equals("-u"))) {
                opts.put(argv[i], argv[i].equals("-show") || argv[i].equals("-create") ? argv[++i] : "");
            }
            else if (argv[i].startsWith("-")) {
                opts.put(argv[i], argv[++i]);
            }
            else {
                args.add(argv[i]);
            }
        }
        if (argv[0].equals("start")) {
            start();
            return;
        }
        String addr = System.getenv("CCM_ADDR");
        String[] parts = addr == null ? new String[0] : addr.split(":", 3);
        if (parts.length == 3) {
            db = new File(parts[2]);
            File file = new File(db, "sessions/" + parts[1]);
            session = file.isFile() ? load(file) : null;
        }
        if (session == null) {
            fail("No session is running at CCM_ADDR " + addr);
        }
        switch (argv[0]) {
            case "stop": new File(db, "sessions/" + parts[1]).delete(); System.out.println("Stopping " + addr); break;
            case "query": query(); break;
            case "task": showTask(); break;
            case "checkout": checkout(); break;
            case "reconfigure": reconfigure(working(opts.get("-p"))); break;
            case "sync": sync(working(opts.get("-p"))); break;
            case "reconfigure_properties": refresh(working(args.get(0))); break;
            case "baseline": baseline(); break;
            default: fail("Unknown command " + argv[0]);
        }
    }

    static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }

    static Properties load(File file) throws Exception {
        Properties result = new Properties();
        try (FileReader in = new FileReader(file)) {
            result.load(in);
        }
        return result;
    }

    static void store(Properties properties, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            properties.store(out, null);
        }
    }

    static List<String> list(String text) {
        return text == null || text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(",")));
    }

    static void start() throws Exception {
        db = new File(opts.getOrDefault("-d", ""));
        if (!db.isDirectory()) {
            fail("Database " + db + " not found");
        }
        File sessions = new File(db, "sessions");
        sessions.mkdirs();
        int n = 1;
        while (new File(sessions, String.valueOf(n)).exists()) {
            n++;
        }
        Properties properties = new Properties();
        properties.setProperty("user", opts.getOrDefault("-n", System.getProperty("user.name")));
        properties.setProperty("role", opts.getOrDefault("-r", "developer"));
        properties.setProperty("host", opts.getOrDefault("-h", "localhost"));
        properties.setProperty("remote_client", String.valueOf(opts.containsKey("-rc")));
        store(properties, new File(sessions, String.valueOf(n)));
        System.out.println("Starting Synergy session for " + properties.getProperty("user") + " on " + db);
        System.out.println("localhost:" + n + ":" + db.getAbsolutePath());
    }

    static String spec(String spec) {
        return spec.replaceFirst(":project:1$", "");
    }

    static File projectFile(String spec) {
        return new File(db, "projects/" + spec(spec));
    }

    static Properties project(String spec) throws Exception {
        if (spec == null || !projectFile(spec).isFile()) {
            fail("Project " + spec + " does not exist");
        }
        return load(projectFile(spec));
    }

    static String working(String spec) throws Exception {
        if (!"working".equals(project(spec).getProperty("status"))) {
            fail("Project " + spec + " is not a working project");
        }
        return spec;
    }

    /** The projects or tasks of the database, each as its attributes. */
    static List<Map<String, Object>> objects(String type) throws Exception {
        List<Map<String, Object>> result = new ArrayList<>();
        File[] files = new File(db, type.equals("task") ? "tasks" : "projects").listFiles();
        for (File file : files == null ? new File[0] : files) {
            Map<String, Object> attributes = new LinkedHashMap<>();
            load(file).forEach((k, v) -> attributes.put((String) k, v));
            if (type.equals("task")) {
                attributes.put("displayname", file.getName());
                attributes.put("completion_date", STORED.parse((String) attributes.get("completion_date")));
            }
            else {
                attributes.put("objectname", file.getName() + ":project:1");
                attributes.put("name", file.getName().split("~")[0]);
                attributes.put("version", file.getName().split("~")[1]);
            }
            attributes.put("type", type);
            result.add(attributes);
        }
        result.sort((a, b) -> String.format("%9s", a.get("displayname")).compareTo(String.format("%9s", b.get("displayname"))));
        return result;
    }

    static boolean matches(Map<String, Object> object, String condition) throws Exception {
        Matcher m = CONDITION.matcher(condition.trim());
        if (!m.matches()) {
            fail("Cannot read the query condition " + condition);
        }
        if (m.group(4) != null) {
            Properties project = project(m.group(5));
            return m.group(4).equals("has_baseline_project")
                ? spec(m.group(5)).equals(spec(String.valueOf(object.get("baseline"))))
                : list(project.getProperty("tasks")).contains(object.get("displayname"));
        }
        Object value = object.get(m.group(1));
        if (m.group(2).equals("=")) {
            return m.group(3).equals(value);
        }
        int c = ((Date) value).compareTo(TIME.parse(m.group(3)));
        return m.group(2).equals(">") ? c > 0 : c <= 0;
    }

    static String format(String format, Map<String, Object> object) {
        Matcher m = Pattern.compile("%(\\w+)").matcher(format);
        StringBuilder line = new StringBuilder();
        while (m.find()) {
            Object value = object.get(m.group(1));
            m.appendReplacement(line, Matcher.quoteReplacement(
                value instanceof Date ? SHOWN.format((Date) value) : value == null ? "<void>" : value.toString()));
        }
        return m.appendTail(line).toString();
    }

    static void query() throws Exception {
        String[] conditions = args.get(0).split(" and ");
        Matcher type = Pattern.compile("type\\s*=\\s*'(\\w+)'").matcher(args.get(0));
        for (Map<String, Object> object : objects(type.find() ? type.group(1) : "project")) {
            boolean all = true;
            for (String condition : conditions) {
                all = all && matches(object, condition);
            }
            if (all) {
                System.out.println(format(opts.getOrDefault("-f", "%objectname"), object));
            }
        }
    }

    static void showTask() throws Exception {
        File file = new File(db, "tasks/" + args.get(0));
        if (!file.isFile()) {
            fail("Task " + args.get(0) + " does not exist");
        }
        Properties task = load(file);
        for (String object : list(task.getProperty("objects"))) {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("name", new File(object.split("~")[0]).getName());
            attributes.put("version", object.split("~")[1]);
            attributes.put("status", "completed".equals(task.getProperty("status")) ? "integrate" : "working");
            attributes.put("modify_time", STORED.parse(task.getProperty("completion_date")));
            System.out.println(format(opts.getOrDefault("-f", "%name~%version"), attributes));
        }
    }

    static void checkout() throws Exception {
        String from = opts.get("-p");
        Properties project = project(from);
        String name = spec(from).split("~")[0];
        String version = opts.getOrDefault("-to", session.getProperty("user"));
        String spec = name + "~" + version;
        if (projectFile(spec).exists()) {
            fail("Project " + spec + " already exists");
        }
        project.setProperty("owner", session.getProperty("user"));
        project.setProperty("status", "working");
        project.setProperty("baseline", from);
        project.setProperty("wa", new File(opts.getOrDefault("-path", name + "~" + version)).getAbsolutePath());
        for (String option : new String[] {"purpose", "release", "versions"}) {
            if (opts.containsKey("-" + option)) {
                project.setProperty(option, opts.get("-" + option));
            }
        }
        store(project, projectFile(spec));
        System.out.println("Checked out project " + spec + ":project:1 from " + from);
        if (opts.containsKey("-reconf")) {
            reconfigure(spec);
        }
        else {
            sync(spec);
        }
    }

    static void reconfigure(String spec) throws Exception {
        Properties project = project(spec);
        String baseline = project.getProperty("baseline");
        Map<String, String> members = new LinkedHashMap<>();
        for (String member : list((baseline != null ? project(baseline) : project).getProperty("members"))) {
            members.put(member.split("~")[0], member);
        }
        for (String task : list(project.getProperty("tasks"))) {
            for (String object : list(load(new File(db, "tasks/" + task)).getProperty("objects"))) {
                String old = members.put(object.split("~")[0], object);
                System.out.println("Task " + task + ": " + object + (old != null ? " replaces " + old : " added"));
            }
        }
        project.setProperty("members", String.join(",", members.values()));
        store(project, projectFile(spec));
        System.out.println("Reconfigured project " + spec + ": " + members.size() + " members");
        sync(spec);
    }

    static void sync(String spec) throws Exception {
        Properties project = project(spec);
        File wa = new File(project.getProperty("wa"));
        for (String member : list(project.getProperty("members"))) {
            File target = new File(wa, member.split("~")[0]);
            target.getParentFile().mkdirs();
            Files.copy(new File(db, "objects/" + member).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("Synchronized work area " + wa + " of project " + spec);
    }

    static void refresh(String spec) throws Exception {
        Properties project = project(spec);
        List<String> tasks = new ArrayList<>();
        for (Map<String, Object> task : objects("task")) {
            if ("completed".equals(task.get("status")) && String.valueOf(task.get("release")).equals(project.getProperty("release"))) {
                tasks.add((String) task.get("displayname"));
            }
        }
        project.setProperty("tasks", String.join(",", tasks));
        store(project, projectFile(spec));
        System.out.println("Refreshed the reconfigure properties of " + spec + ": tasks " + tasks);
    }

    static void baseline() throws Exception {
        File file = new File(db, "baselines/" + opts.get("-create"));
        if (file.exists()) {
            fail("Baseline " + opts.get("-create") + " already exists");
        }
        Properties project = project(opts.get("-p"));
        Properties baseline = new Properties();
        baseline.setProperty("project", opts.get("-p"));
        baseline.setProperty("members", project.getProperty("members", ""));
        baseline.setProperty("release", opts.getOrDefault("-release", project.getProperty("release", "")));
        baseline.setProperty("purpose", opts.getOrDefault("-purpose", ""));
        store(baseline, file);
        System.out.println("Created baseline " + opts.get("-create") + " of project " + opts.get("-p"));
    }
}
