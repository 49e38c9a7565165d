/*
 * Stand-in for Visual SourceSafe's command line (ss), for the vss driver's scripts. The database is
 * a plain folder named by SSDIR:
 *   users                   optional: "name password" lines; when present, -Yname,password must match one
 *   PROJECT/.../FILE/N      version N of a file: line 1 the user, line 2 yyyy-MM-dd HH:mm, then the
 *                           comment (version 1 is "Created", later ones "Checked in $/PROJECT")
 *   PROJECT/.../FILE/label-NAME   a label on the file: the user, the date, then the label comment
 * Answers only: History $/PROJECT [-R] [-VdLATER~EARLIER] [-Yuser,password] [-I-], newest first.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class SS {

    public static void main(String[] args) throws Exception {
        String dir = System.getenv("SSDIR");
        if (dir == null || !Files.isDirectory(Paths.get(dir))) {
            fail("Unable to open the SourceSafe database in " + dir);
        }
        Path root = Paths.get(dir);
        String project = null;
        String user = System.getenv("SSUSER");
        String password = System.getenv("SSPWD");
        boolean recursive = false;
        LocalDateTime later = LocalDateTime.MAX;
        LocalDateTime earlier = LocalDateTime.MIN;
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("-Y")) {
                String[] login = args[i].substring(2).split(",", 2);
                user = login[0];
                password = login.length > 1 ? login[1] : "";
            }
            else if (args[i].equalsIgnoreCase("-R")) {
                recursive = true;
            }
            else if (args[i].startsWith("-Vd")) {
                String[] range = args[i].substring(3).split("~");
                later = date(range[0]);
                earlier = range.length > 1 ? date(range[1]) : earlier;
            }
            else if (!args[i].startsWith("-")) {
                project = args[i];
            }
        }
        Path users = root.resolve("users");
        if (Files.isRegularFile(users) && !Files.readAllLines(users).contains(user + " " + password)) {
            fail("Invalid SourceSafe username or password");
        }
        if (args.length == 0 || !args[0].equalsIgnoreCase("History") || project == null) {
            fail("Invalid command");
        }
        Path projectDir = root.resolve(project.replaceFirst("^\\$/?", ""));
        if (!Files.isDirectory(projectDir)) {
            fail(project + " is not an existing filename or project");
        }

        List<String[]> entries = new ArrayList<>(); // date, text
        try (Stream<Path> walk = Files.walk(projectDir, recursive ? Integer.MAX_VALUE : 2)) {
            for (Path file : (Iterable<Path>) walk::iterator) {
                String name = file.getFileName().toString();
                if (!Files.isRegularFile(file) || !(name.matches("\\d+") || name.startsWith("label-"))) {
                    continue;
                }
                List<String> lines = Files.readAllLines(file);
                LocalDateTime when = LocalDateTime.parse(lines.get(1), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                String item = file.getParent().getFileName().toString();
                String stamp = String.format("User: %-13sDate: %8s   Time: %6s\n", lines.get(0),
                    when.format(DateTimeFormatter.ofPattern("M/d/yy")),
                    when.format(DateTimeFormatter.ofPattern("h:mma")).toLowerCase().replaceAll("m$", ""));
                String comment = String.join("\n", lines.subList(2, lines.size())).trim();
                StringBuilder text = new StringBuilder();
                if (name.startsWith("label-")) {
                    text.append("**********************\nLabel: \"").append(name.substring(6)).append("\"\n")
                        .append(stamp).append("Labeled\n");
                    if (!comment.isEmpty()) {
                        text.append("Label comment: ").append(comment).append('\n');
                    }
                }
                else {
                    String parent = "$/" + root.relativize(file.getParent().getParent()).toString().replace('\\', '/');
                    text.append("*****  ").append(item).append("  *****\nVersion ").append(name).append('\n')
                        .append(stamp).append(name.equals("1") ? "Created" : "Checked in " + parent).append('\n');
                    if (!comment.isEmpty()) {
                        text.append("Comment: ").append(comment).append('\n');
                    }
                }
                if (!when.isAfter(later) && !when.isBefore(earlier)) {
                    entries.add(new String[] { when + " " + name, text.toString() });
                }
            }
        }
        entries.sort((a, b) -> b[0].compareTo(a[0]));
        StringBuilder out = new StringBuilder("History of " + project + " ...\n\n");
        for (String[] entry : entries) {
            out.append(entry[1]).append('\n');
        }
        System.out.print(out);
    }

    /** Parses an ss date: M/d/yy[yy][;h:mm[a|p]]. */
    static LocalDateTime date(String text) {
        Matcher m = Pattern.compile("(\\d+)/(\\d+)/(\\d+)(?:;(\\d+):(\\d+)([ap])?)?", Pattern.CASE_INSENSITIVE)
            .matcher(text);
        if (!m.lookingAt()) {
            fail("Invalid date string: \"" + text + "\"");
        }
        int year = Integer.parseInt(m.group(3));
        int hour = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        if (m.group(6) != null) {
            hour = hour % 12 + (m.group(6).equalsIgnoreCase("p") ? 12 : 0);
        }
        return LocalDateTime.of(year < 100 ? 2000 + year : year, Integer.parseInt(m.group(1)),
            Integer.parseInt(m.group(2)), hour, m.group(5) == null ? 0 : Integer.parseInt(m.group(5)));
    }

    static void fail(String message) {
        System.out.println(message);
        System.exit(100);
    }
}
