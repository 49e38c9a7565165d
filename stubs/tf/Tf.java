/*
 * Stand-in for the Team Foundation Server command-line client (tf) and its
 * server, for the subcommands the tfs scripts run. It is not TFS: the server
 * is a plain folder, the one /server:URL names.
 *
 *   tf workspace /new|/delete /noprompt /server:S NAME
 *   tf workfold /map /server:S /workspace:NAME SERVERITEM LOCALFOLDER
 *   tf label /server:S NAME ITEM /recursive [/version:V] [/comment:TEXT]
 *   tf history ITEM /server:S /recursive /noprompt /format:xml|users [/version:V1~V2]
 *       xml: the change sets, newest first, as the XML TfsChangelogXmlFormatter
 *       reads; users: one "USER | yyyy-MM-dd HH:mm:ss Z" line per change set
 *   tf undo /server:S /recursive /noprompt ITEM
 *       undoes the pending changes under ITEM (a server item, or . for the
 *       current folder) in the workspace that maps the current folder
 *
 * A version V is Cn (change set n), Llabel, Dyyyy-MM-ddTHH:mm:ssZ (the last
 * change set at or before that UTC time) or T (the latest).
 *
 * S/changesets/N is change set N: "User:", "Date:" (yyyy-MM-dd HH:mm:ss, UTC),
 * "Work item:" and "Change: TYPE $/ITEM" lines, a blank line, the comment.
 * S/labels/NAME holds "Changeset:", "Scope:" and "Comment:" lines.
 * S/workspaces/NAME holds "map<TAB>SERVERITEM<TAB>LOCALFOLDER" and
 * "pending<TAB>TYPE<TAB>SERVERITEM" lines.
 * Failures go to the error output with exit code 100, as tf's do.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class Tf {

    private static final List<String> OPTIONS = Arrays.asList("new", "delete", "noprompt", "server", "map",
            "workspace", "recursive", "version", "comment", "format");

    private static final Map<String, String> options = new HashMap<>();
    private static final List<String> operands = new ArrayList<>();
    private static File server;

    public static void main(String[] args) throws Exception {
        for (int i = 1; i < args.length; i++) {
            String name = args[i].startsWith("/") ? args[i].substring(1).split(":", 2)[0] : "";
            if (OPTIONS.contains(name)) {
                options.put(name, args[i].contains(":") ? args[i].substring(args[i].indexOf(':') + 1) : "");
            }
            else {
                operands.add(args[i]);
            }
        }
        server = new File(options.get("server"));
        if (!server.isDirectory()) {
            fail("TF30063: could not reach the server " + options.get("server"));
        }
        switch (args[0]) {
            case "workspace": workspace(); break;
            case "workfold": workfold(); break;
            case "label": label(); break;
            case "history": history(); break;
            case "undo": undo(); break;
            default: fail("Unrecognized command: " + args[0]);
        }
    }

    static void fail(String message) {
        System.err.println(message);
        System.exit(100);
    }

    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static List<String> read(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    static void append(File file, String line) throws IOException {
        Files.writeString(file.toPath(), line + "\n", StandardCharsets.UTF_8,
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    static void workspace() throws IOException {
        File file = new File(server, "workspaces/" + operands.get(0));
        if (options.containsKey("new")) {
            if (file.exists()) {
                fail("The workspace " + operands.get(0) + " already exists on " + options.get("server") + ".");
            }
            file.getParentFile().mkdirs();
            file.createNewFile();
            System.out.println("Created workspace " + operands.get(0) + ".");
        }
        else {
            if (!file.delete()) {
                fail("The workspace " + operands.get(0) + " could not be found.");
            }
            System.out.println("Deleted workspace " + operands.get(0) + ".");
        }
    }

    static void workfold() throws IOException {
        File file = new File(server, "workspaces/" + options.get("workspace"));
        if (!file.isFile()) {
            fail("The workspace " + options.get("workspace") + " could not be found.");
        }
        String local = new File(operands.get(1)).getAbsolutePath();
        append(file, "map\t" + operands.get(0) + "\t" + local);
        System.out.println(operands.get(0) + ": " + local);
    }

    /** The change sets by number, each as its field lines, changes, and comment. */
    static TreeMap<Integer, List<String>> changeSets() throws IOException {
        TreeMap<Integer, List<String>> changeSets = new TreeMap<>();
        File[] files = new File(server, "changesets").listFiles();
        for (File file : files != null ? files : new File[0]) {
            changeSets.put(Integer.valueOf(file.getName()), read(file));
        }
        return changeSets;
    }

    static String field(List<String> lines, String name) {
        for (String line : lines) {
            if (line.isEmpty()) {
                break;
            }
            if (line.startsWith(name + ": ")) {
                return line.substring(name.length() + 2);
            }
        }
        return null;
    }

    /** The change set number a version names. */
    static int changeSet(String version, TreeMap<Integer, List<String>> changeSets) throws Exception {
        if (version.startsWith("C")) {
            int number = Integer.parseInt(version.substring(1));
            if (!changeSets.containsKey(number)) {
                fail("The specified changeset " + number + " does not exist.");
            }
            return number;
        }
        if (version.startsWith("L")) {
            File label = new File(server, "labels/" + version.substring(1));
            if (!label.isFile()) {
                fail("The label " + version.substring(1) + " could not be found.");
            }
            return Integer.parseInt(field(read(label), "Changeset"));
        }
        if (version.startsWith("D")) {
            Date date = utc("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(version.substring(1));
            int number = 0;
            for (Map.Entry<Integer, List<String>> changeSet : changeSets.entrySet()) {
                if (!date(changeSet.getValue()).after(date)) {
                    number = changeSet.getKey();
                }
            }
            return number;
        }
        return changeSets.isEmpty() ? 0 : changeSets.lastKey();
    }

    static Date date(List<String> changeSet) throws ParseException {
        return utc("yyyy-MM-dd HH:mm:ss").parse(field(changeSet, "Date"));
    }

    static boolean under(String item, String scope) {
        return item.equalsIgnoreCase(scope) || item.toLowerCase().startsWith(scope.toLowerCase() + "/");
    }

    static void label() throws Exception {
        TreeMap<Integer, List<String>> changeSets = changeSets();
        int number = changeSet(options.getOrDefault("version", "T"), changeSets);
        File file = new File(server, "labels/" + operands.get(0));
        boolean exists = file.isFile();
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "Changeset: " + number + "\nScope: " + operands.get(1) + "\nComment: "
                + options.getOrDefault("comment", "") + "\n", StandardCharsets.UTF_8);
        System.out.println((exists ? "Updated" : "Created") + " label " + operands.get(0) + "@" + operands.get(1)
                + " at changeset " + number);
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void history() throws Exception {
        TreeMap<Integer, List<String>> changeSets = changeSets();
        String[] range = options.getOrDefault("version", "C1~T").split("~");
        int from = range.length > 1 ? changeSet(range[0], changeSets) : 1;
        int to = changeSet(range[range.length - 1], changeSets);
        boolean users = "users".equals(options.get("format"));
        StringBuilder out = new StringBuilder(users ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<history>\n  <change-sets>\n");
        for (Map.Entry<Integer, List<String>> entry : changeSets.descendingMap().entrySet()) {
            List<String> lines = entry.getValue();
            List<String> changes = new ArrayList<>();
            for (String line : lines.subList(0, lines.indexOf("") < 0 ? lines.size() : lines.indexOf(""))) {
                if (line.startsWith("Change: ") && under(line.split(" ", 3)[2], operands.get(0))) {
                    changes.add(line);
                }
            }
            if (entry.getKey() < from || entry.getKey() > to || changes.isEmpty()) {
                continue;
            }
            String date = utc("yyyy-MM-dd HH:mm:ss").format(date(lines)) + " Z";
            if (users) {
                out.append(field(lines, "User")).append(" | ").append(date).append('\n');
                continue;
            }
            String comment = lines.indexOf("") < 0 ? "" : String.join("\n", lines.subList(lines.indexOf("") + 1, lines.size()));
            out.append("    <change-set>\n      <change-id>").append(entry.getKey()).append("</change-id>\n");
            out.append("      <change-user>").append(xml(field(lines, "User"))).append("</change-user>\n");
            out.append("      <change-date>").append(date).append("</change-date>\n");
            out.append("      <change-comment>").append(xml(comment.trim())).append("</change-comment>\n");
            for (String change : changes) {
                String[] parts = change.split(" ", 3);
                out.append("      <change><change-type>").append(xml(parts[1])).append("</change-type><change-item>")
                        .append(xml(parts[2])).append("</change-item></change>\n");
            }
            for (String line : lines) {
                if (line.startsWith("Work item: ")) {
                    out.append("      <work-item>").append(xml(line.substring(11))).append("</work-item>\n");
                }
            }
            out.append("    </change-set>\n");
        }
        System.out.print(users ? out : out.append("  </change-sets>\n</history>\n"));
    }

    static void undo() throws IOException {
        String cwd = new File("").getAbsolutePath();
        File[] workspaces = new File(server, "workspaces").listFiles();
        for (File workspace : workspaces != null ? workspaces : new File[0]) {
            List<String> lines = read(workspace);
            String item = null;
            for (String line : lines) {
                String[] parts = line.split("\t");
                if (parts[0].equals("map") && (cwd + "/").startsWith(parts[2] + "/")) {
                    item = operands.get(0).startsWith("$/") ? operands.get(0) : parts[1] + cwd.substring(parts[2].length());
                }
            }
            if (item != null) {
                StringBuilder kept = new StringBuilder();
                int undone = 0;
                for (String line : lines) {
                    String[] parts = line.split("\t");
                    if (parts[0].equals("pending") && under(parts[2], item)) {
                        System.out.println("Undoing " + parts[1] + ": " + parts[2]);
                        undone++;
                    }
                    else {
                        kept.append(line).append('\n');
                    }
                }
                Files.writeString(workspace.toPath(), kept, StandardCharsets.UTF_8);
                if (undone == 0) {
                    System.out.println("No pending changes were found for " + item + ".");
                }
                return;
            }
        }
        fail("Unable to determine the workspace for " + cwd + ".");
    }
}
