// Stands in for Visual Studio's devenv, which is not packaged here:
// devenv SOLUTION /build|/rebuild|/clean [CONFIGURATION] [/project NAME].
// It reads the solution file's Project lines and its
// SolutionConfigurationPlatforms, and builds each project (or the one named)
// in the configuration (else the first): a project whose file is missing
// beside the solution fails. Exit code 1 when the solution or the
// configuration is missing, or a project fails.

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Devenv {

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>(List.of(args));
        String only = null;
        int at = rest.indexOf("/project");
        if (at >= 0 && at + 1 < rest.size()) {
            only = rest.remove(at + 1);
            rest.remove(at);
        }
        String verb = null;
        String mode = null;
        String solution = null;
        for (int i = 0; i < rest.size(); i++) {
            String arg = rest.get(i);
            if (arg.equalsIgnoreCase("/build") || arg.equalsIgnoreCase("/rebuild") || arg.equalsIgnoreCase("/clean")) {
                verb = arg.substring(1).toLowerCase();
                if (i + 1 < rest.size() && !rest.get(i + 1).startsWith("/")) {
                    mode = rest.get(++i);
                }
            }
            else {
                solution = arg;
            }
        }
        System.out.println("Microsoft Visual Studio (stand-in)");
        if (verb == null) {
            fail("Invalid command line: give /build, /rebuild or /clean.");
        }
        File file = solution == null ? null : new File(solution);
        if (file == null || !file.isFile()) {
            fail("Invalid file name: " + solution);
        }
        List<String> lines = Files.readAllLines(file.toPath());
        List<String> configurations = new ArrayList<>();
        List<String[]> projects = new ArrayList<>();
        Pattern project = Pattern.compile("^Project\\(\"[^\"]*\"\\) = \"([^\"]*)\", \"([^\"]*)\"");
        boolean inConfigurations = false;
        for (String line : lines) {
            Matcher m = project.matcher(line);
            if (m.find()) {
                projects.add(new String[] {m.group(1), m.group(2)});
            }
            else if (line.contains("GlobalSection(SolutionConfigurationPlatforms)")) {
                inConfigurations = true;
            }
            else if (line.contains("EndGlobalSection")) {
                inConfigurations = false;
            }
            else if (inConfigurations && line.contains("=")) {
                configurations.add(line.substring(0, line.indexOf('=')).trim());
            }
        }
        String configuration = null;
        for (String c : configurations) {
            if (configuration == null && (mode == null || c.equalsIgnoreCase(mode) || c.toLowerCase().startsWith(mode.toLowerCase() + "|"))) {
                configuration = c;
            }
        }
        if (configuration == null) {
            fail("Invalid solution configuration: " + mode);
        }
        String title = verb.equals("rebuild") ? "Rebuild All" : verb.equals("clean") ? "Clean" : "Build";
        int succeeded = 0;
        int failed = 0;
        for (String[] p : projects) {
            if (only != null && !only.equals(p[0])) {
                continue;
            }
            System.out.println("------ " + title + " started: Project: " + p[0] + ", Configuration: "
                    + configuration.replace('|', ' ') + " ------");
            if (new File(file.getAbsoluteFile().getParentFile(), p[1].replace('\\', '/')).isFile()) {
                succeeded++;
            }
            else {
                System.out.println("error : The project file '" + p[1] + "' cannot be found.");
                failed++;
            }
        }
        System.out.println("========== " + title + ": " + succeeded + " succeeded, " + failed
                + " failed, 0 up-to-date, 0 skipped ==========");
        System.exit(failed == 0 ? 0 : 1);
    }

    static void fail(String message) {
        System.out.println(message);
        System.exit(1);
    }
}
