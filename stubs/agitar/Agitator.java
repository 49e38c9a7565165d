// Stands in for AgitarOne's agitator, which is not to be had here:
// agitator [-dashboard] -project PROJECT [-classlist NAMES | -classregex REGEX] [-loglevel LEVEL]
//   [-config] [-basecheckpoint NAME] [-solvinglevel 1|2|3] [-timelimit SECONDS]
//   [-reachtimelimit] [-mergecoverage]
// The project is a folder (relative to the current one); its classes are the
// *.java files under it, named by their package line. -config needs the
// project's agitar.config, -basecheckpoint a folder checkpoints/NAME in it. It
// agitates the listed classes (comma or space separated), those matching the
// regex, or all, and reports each with its method count; -dashboard reports
// them into the dashboard PROJECT/dashboard/index.html instead. Exit code 1 on a bad
// argument, a missing project, config, checkpoint or listed class, or no class.

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Agitator {

    private static final List<String> LEVELS = List.of("FINE", "INFO", "STATUS", "WARNING", "SEVERE");

    private static final Pattern PACKAGE = Pattern.compile("(?m)^\\s*package\\s+([\\w.]+)\\s*;");

    private static final Pattern METHOD = Pattern.compile("(?m)^\\s*(?:(?:public|protected|private|static|final|"
            + "synchronized|abstract)\\s+)*[\\w<>\\[\\]?.]+(?:,\\s*[\\w<>\\[\\]?.]+)*\\s+"
            + "(?!(?:if|for|while|switch|catch|new|return)\\b)\\w+\\s*\\([^)]*\\)\\s*(?:throws [\\w., ]+)?\\{");

    public static void main(String[] args) throws IOException {
        System.out.println("AgitarOne agitator (stand-in)");
        String project = null;
        String classList = null;
        String classRegex = null;
        List<String> settings = new ArrayList<>();
        boolean config = false;
        boolean dashboard = false;
        String checkpoint = null;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            switch (arg) {
                case "-dashboard" -> dashboard = true;
                case "-config", "-reachtimelimit", "-mergecoverage" -> {
                    config |= arg.equals("-config");
                    settings.add(arg.substring(1));
                }
                case "-project", "-classlist", "-classregex", "-loglevel", "-basecheckpoint", "-solvinglevel",
                        "-timelimit" -> {
                    if (i + 1 == args.length) {
                        fail("Missing value for " + arg);
                    }
                    String value = args[++i];
                    switch (arg) {
                        case "-project" -> project = value;
                        case "-classlist" -> classList = value;
                        case "-classregex" -> classRegex = value;
                        case "-basecheckpoint" -> checkpoint = value;
                        case "-loglevel" -> check(LEVELS.contains(value), "Unknown log level: " + value);
                        case "-solvinglevel" -> check(value.matches("[123]"), "Unknown solving level: " + value);
                        default -> check(value.matches("\\d+"), "Not a number of seconds: " + value);
                    }
                    if (!arg.equals("-project") && !arg.equals("-classlist") && !arg.equals("-classregex")) {
                        settings.add(arg.substring(1) + "=" + value);
                    }
                }
                default -> fail("Unknown argument: " + arg);
            }
        }
        check(project != null, "No project given (-project)");
        File dir = new File(project);
        check(dir.isDirectory(), "Project not found: " + project);
        check(!config || new File(dir, "agitar.config").isFile(), "Project config not found: " + project + "/agitar.config");
        check(checkpoint == null || new File(dir, "checkpoints/" + checkpoint).isDirectory(),
                "Checkpoint not found: " + checkpoint);

        Map<String, String> classes = new TreeMap<>();
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                String source = Files.readString(file);
                Matcher m = PACKAGE.matcher(source);
                String name = file.getFileName().toString().replaceFirst("\\.java$", "");
                classes.put(m.find() ? m.group(1) + "." + name : name, source);
            }
        }
        List<String> chosen = new ArrayList<>();
        if (classList != null) {
            for (String name : classList.trim().split("[,\\s]+")) {
                check(classes.containsKey(name), "Class not found in project " + project + ": " + name);
                chosen.add(name);
            }
        }
        else {
            Pattern regex = classRegex == null ? null : Pattern.compile(classRegex);
            classes.keySet().stream().filter(c -> regex == null || regex.matcher(c).matches()).forEach(chosen::add);
        }
        check(!chosen.isEmpty(), "No classes to agitate in project " + project);

        System.out.println("Project: " + project + " (" + classes.size() + " classes)");
        System.out.println("Settings: " + (settings.isEmpty() ? "defaults" : String.join(" ", settings)));
        int methods = 0;
        StringBuilder report = new StringBuilder("<html><body><h1>Dashboard: " + project + "</h1>\n<table>\n"
                + "<tr><th>Class</th><th>Methods</th></tr>\n");
        for (String name : chosen) {
            int count = 0;
            Matcher m = METHOD.matcher(classes.get(name));
            while (m.find()) {
                count++;
            }
            methods += count;
            System.out.println((dashboard ? "Reported " : "Agitated ") + name + ": " + count + " methods");
            report.append("<tr><td>" + name + "</td><td>" + count + "</td></tr>\n");
        }
        if (dashboard) {
            File file = new File(dir, "dashboard/index.html");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), report + "</table>\n</body></html>\n");
            System.out.println("Dashboard written to " + file.getPath() + ": " + chosen.size() + " classes, "
                    + methods + " methods");
            return;
        }
        System.out.println("Agitation complete: " + chosen.size() + " classes, " + methods + " methods");
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            fail(message);
        }
    }

    private static void fail(String message) {
        System.out.println("Error: " + message);
        System.exit(1);
    }
}
